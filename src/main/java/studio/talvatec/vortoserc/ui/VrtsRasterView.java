package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.vocab.TextLayoutMetrics;
import app.vocab.WordEntry;
import app.vocab.WordSearchGenerator;

/**
 * Teken het puzzelraster en verwerk de selecties van de speler.
 *
 * @see VrtsMainActivity
 */
public class VrtsRasterView extends View {
    // Set kleuren voor raster

    private int backgroundColor = Color.rgb(255, 255, 255);
    // Achtergrondraster kleur, inactieve selectie kleur
    private int gridColor; //  Gedaan in code
    // Standaardcijfers kleur
    private int textColor = Color.rgb(0, 0, 0);
    // Heldere willekeurige kleuren voor selecties
    private boolean brightColors = true;

    // Verf om puzzel letters op het scherm te trekken
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Verf om opzoekwoord-route tekenen op het scherm te trekkin
    private final Paint pathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Verf om cursor op het scherm te trekkin
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Cirkelradius voor verf op scherm te trekken
    private float cursorRadius = 10;

    // Toewijzingsvariabele om huidige gebruikerspositie op aanraakscherm op te slaan
    private PointF cellCenter;
    // Huidige kleur van de selectie
    private int currentColor;

    // Raster breedte: aantal kolommen in puzzelrij van zoekpuzzel
    public int columns;
    // Rasterhoogte: aantal rijen in de puzzelkolom van de zoekpuzzel
    public int rows;

    // Afstand tussen horizontale cellen
    private int cellSpacingX;
    // Afstand tussen vrticals cellen
    private int cellSpacingY;

    // Paddingbreedte links van de rasterlijnen
    private int offsetX;
    // Paddinghoogte boven de rasterlijnen
    private int offsetY;

    // Breedte gevuld rasterlijnen verbindingen
    private int cellWidth;
    // Hoogte van gevulde rasterlijnverbindingen
    private int cellHeight;

    // Letter grootte
    private int textSize;
    // Diagonale afstand tussen de cellen
    private int gridSpacing;

    // Woord zoeken enige fragment om te informeren wanneer de speler het woord heeft gevonden
    private WordSearchFragment puzzle;

    // Spel instellingen voor moeilijkheidsgraad en besturing
    private boolean hardMode;
    private int difficulty = 3;

    // Puzzel tabel positie van huidige aanraking op het scherm
    private int cellX;
    private int cellY;

    // basisbreedte en basishoogte van objectvak
    private int baseCellHeight;
    // tekst afstand tekst aan branddoos links
    private int textOffset;

    // ankerpunt woord zoeken om te beginnen met vastleggen van nieuwe selecties
    private int anchorX = 0;
    private int anchorY = 0;

    // co-rdintaten van laatste aanraking op het scherm
    private int lastX = 0;
    private int lastY = 0;

    // Puzzel tabel rij van het object gematched
    private int row = 0;
    // Puzzel tabel kolom van de object gematched
    private int column = 0;
    // Index van het gevonden woord
    private int foundIndex = 0;

    // Interface om event te luisteren voor elke onthulde woord
    public interface WordFoundListener {
    }

    private WordFoundListener listener;

    private PointF lastPoint;
    private Path path;

    // Toewijzingsvariabele om woord selectie en kleur op te slaan
    private WordEntry selection;

    // Maximale selectiegrootte en reeks posities bijgehouden
    public int[] selectedXs = new int[50];
    public int[] selectedYs = new int[50];

    // Middelpunt van de ankercel
    private PointF previousPoint;

    // Richtingen en hun tegengestelde richting
    private int[] dirX = new int[]{1, 1, 0, -1, -1, -1, 0, 1};
    private int[] dirY = new int[]{0, -1, -1, -1, 0, 1, 1, 1};
    /**
     * oppositeDir[i] is (i + 4) mod 8, e.g. 1 (up-right) maps to 5 (down-left).
     */
    private int[] oppositeDir = new int[]{4, 5, 6, 7, 0, 1, 2, 3};

    private float distanceX = 0;
    private float distanceY = 0;

    /**
     * Initialiseer toepassing.
     */
    public VrtsRasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Initialiseer toepassing.
     */
    public void init() {
        // Metrics are copied once; later changes to TextLayoutMetrics reach this view only through
        // another init() call.
        columns = TextLayoutMetrics.columnCount;
        rows = TextLayoutMetrics.rowCount;
        gridSpacing = TextLayoutMetrics.diagonal;
        textOffset = TextLayoutMetrics.cellWidth;
        baseCellHeight = TextLayoutMetrics.baseSize;

        cellSpacingY = TextLayoutMetrics.textHeight;
        cellSpacingX = TextLayoutMetrics.textWidth;
        offsetX = TextLayoutMetrics.offsetX;
        offsetY = TextLayoutMetrics.offsetY;
        cellWidth = TextLayoutMetrics.paddingX;
        cellHeight = TextLayoutMetrics.paddingY;
        textSize = TextLayoutMetrics.textSize;

        // Kleuren uit de hoofdactiviteit
        textColor = ((VrtsMainActivity) getContext()).letterColor;
        backgroundColor = ((VrtsMainActivity) getContext()).backgroundColor;
        brightColors = ((VrtsMainActivity) getContext()).markingFound;

        letterPaint.setAntiAlias(true);
        letterPaint.setColor(textColor);
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTextSize(textSize);
        // Stroke as wide as a letter minus 5 px, e.g. textSize 40 gives 35.
        letterPaint.setStrokeWidth(textSize - 5);

        pathPaint.setColor(Color.WHITE);
        pathPaint.setAntiAlias(true);
        pathPaint.setStyle(Paint.Style.STROKE);
        pathPaint.setStrokeJoin(Paint.Join.ROUND);
        pathPaint.setStrokeCap(Paint.Cap.ROUND);
        pathPaint.setStrokeWidth(textSize - 5);

        cursorPaint.setAntiAlias(true);
        // Cirkel cursor kleur
        cursorPaint.setColor(Color.YELLOW);
        cursorPaint.setStyle(Paint.Style.STROKE);
        // Integer division, e.g. textSize 42 gives a ring width of 8 and a radius of 28.
        cursorPaint.setStrokeWidth(textSize / 5);
        cursorRadius = textSize / 1.5f;

        path = new Path();

        currentColor = RandomColors.randomColor(150, brightColors);
        selection = new WordEntry();
        this.difficulty = WordSearchGenerator.difficulty;
        // Difficulty above 3 means free paths that may bend; 3 and below allow only straight lines
        // from the start cell.
        if (this.difficulty > 3) {
            this.hardMode = true;
        } else {
            this.hardMode = false;
        }
        // Null unless the fragment tagged "puzzel" is already added; a found word would then throw
        // in onTouchEvent.
        puzzle = (WordSearchFragment) ((VrtsMainActivity) getContext()).getSupportFragmentManager().findFragmentByTag("puzzel");
    }

    /**
     * Teken de weergave voor de gebruiker om te spelen.
     *
     * @see WordEntry
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // teken achtergrond
        canvas.drawColor(backgroundColor);

        // Teken alle gevonden woorden op het puzzelbord
        gridColor = Color.LTGRAY;
        // Found words are painted first so the live selection and the letters land on top of them.
        for (int m = 0; m < WordSearchGenerator.entries.size(); m++) {
            if (WordSearchGenerator.entries.get(m).found) {
                drawSelection(canvas, WordSearchGenerator.entries.get(m), gridColor, true);
            }
        }

        // Teken de huidige selectie
        drawSelection(canvas, selection, gridColor, false);

        // Teken de cursor rond de huidige cel
        if (this.cellCenter != null && selection.length > 0)
            canvas.drawCircle(this.cellCenter.x, this.cellCenter.y, cursorRadius, cursorPaint);

        // Teken de puzzel letters om het puzzelbord
        int count = this.columns * this.rows;
        int length = 0;
        if (WordSearchGenerator.gridText != null && WordSearchGenerator.gridText.length() > 0) {
            length = WordSearchGenerator.gridText.length();
        }

        // Cells are row-major: with 10 columns, i = 23 is row 2, column 3. Cells past the end of
        // gridText stay blank.
        for (int i = 0; i < count; i++) {
            row = i / this.columns;
            column = i - (row * this.columns);
            if (i < length) {
                drawLetter(canvas, WordSearchGenerator.gridText.substring(i, i + 1), column, row);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Controleer of er een puzzel is zodat we geen aanraken verspillen
        if (!WordSearchGenerator.hasEntries) return false;

        // Controleer aanvangsaanraking om nieuwe selectie te starten
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!startSelection(event)) return false;
            // A new gesture always starts from one cell, colored with the current color.
            selection.length = 0;
            selection.color = currentColor;
            addCellToSelection();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int entryLength = selection.length;
            if (entryLength > 0) {
                // At 50 cells the selection is cleared and the move refused, so it never grows
                // past 50 entries.
                if (entryLength == 50) {
                    selection.length = 0;
                    return false;
                }
                // Hard mode extends from the last cell. Otherwise cols[1] holds the end cell, or
                // cols[0] while only the start is set.
                if (hardMode) {
                    anchorX = selection.cols[entryLength - 1];
                    anchorY = selection.rows[entryLength - 1];
                } else {
                    if (entryLength > 1) {
                        anchorX = selection.cols[1];
                        anchorY = selection.rows[1];
                    } else {
                        anchorX = selection.cols[0];
                        anchorY = selection.rows[0];
                    }
                }
                previousPoint = cellCenter(anchorX, anchorY);
                // Controleer of de nieuwe cel, gebruik nieuwe anker en cel id
                if (!isTouchNearCell(event)) return false;
                // Staying on the anchor cell consumes the event without changing the selection.
                if (cellX == anchorX && cellY == anchorY) return true;
                addCellToSelection();
                // Selections shorter than 4 cells are never checked as words.
                if (selection.length >= 4) {
                    // Controleer of de huidige selectie een van de woorden is
                    if (hardMode) {
                        foundIndex = WordSearchGenerator.findMatchingEntry(selection);
                    } else {
                        // Alleen rechte selecties van begin- tot eindcel
                        foundIndex = WordSearchGenerator.markFoundWord(selection.cols, selection.rows, selection.color);
                    }
                    // A match gets a fresh color for the next word and clears the selection, so
                    // the same drag cannot match it again.
                    if (foundIndex > -1) {
                        // Meld het gevonden woord aan het puzzelfragment
                        puzzle.onWordSelected(foundIndex, currentColor);
                        // Nieuwe willekeurige kleur voor de volgende selectie
                        currentColor = RandomColors.randomColor(150, brightColors);
                        selection.length = 0;
                    }
                }
                invalidate();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            selection.length = 0;
            invalidate();
        }
        return true;
    }

    // Haal puzzelcel op dichtst bij gebruikersaanraking
    // Controleer door gebruikersselectie te berekenen op tabelposities
    private boolean startSelection(MotionEvent event) {
        // Cell pitch is 2 * cellWidth + cellSpacingX, e.g. 5 and 30 give 40; x 130 with offset 10
        // gives cell 3. Casting truncates toward zero, and the clamps below keep the index inside
        // the grid.
        cellX = (int) ((event.getX() - this.offsetX) / (2 * this.cellWidth + this.cellSpacingX));
        cellX = Math.min(WordSearchGenerator.getBoardWidth() - 1, cellX);
        // Normaliseer tussen 0 en de maximale breedte van de cel
        cellX = Math.max(0, cellX);

        cellY = (int) ((event.getY() - this.offsetY) / (2 * this.cellHeight + this.cellSpacingY));
        // Normaliseer tussen 0 en de maximale hoogte van de cel
        cellY = Math.min(WordSearchGenerator.getBoardHeight() - 1, cellY);
        cellY = Math.max(0, cellY);
        cellCenter = cellCenter(cellX, cellY);
        // Bounds come from WordSearchGenerator, not from columns and rows.
        return WordSearchGenerator.isInBounds(cellX, cellY);
    }

    // Controleer of de gebruiker is verplaatst naar een nieuwe cel
    private boolean isTouchNearCell(MotionEvent event) {
        // Bereken co-rdinaten van de huidige aanraakcel
        cellX = (int) ((event.getX() - offsetX) / (2 * cellWidth + cellSpacingX));
        // Normaliseer tussen 0 en de maximale breedte van de cel
        cellX = Math.min(WordSearchGenerator.getBoardWidth() - 1, cellX);
        cellX = Math.max(0, cellX);

        cellY = (int) ((event.getY() - offsetY) / (2 * cellHeight + cellSpacingY));
        // Normaliseer tussen 0 en de maximale hoogte van de cel
        cellY = Math.min(WordSearchGenerator.getBoardHeight() - 1, cellY);
        cellY = Math.max(0, cellY);

        // Haal het midden van de cel op
        // Controleer of de aanraking dicht genoeg bij het midden ligt
        cellCenter = cellCenter(cellX, cellY);
        distanceX = Math.abs(cellCenter.x - event.getX());
        distanceY = Math.abs(cellCenter.y - event.getY());

        // The touch must be within (0.2 * cellWidth + cellSpacingX) / 2 of the centre on each
        // axis, e.g. 15.5 px for 5 and 30, so a diagonal drag crossing cell corners does not pick
        // up neighbours.
        boolean hasNewCell = (distanceX < (cellWidth * 0.2 + cellSpacingX) / 2) && (distanceY < (cellHeight * 0.2 + cellSpacingY) / 2);

        // Als eenvoudig of eenvoudig + middelmatig, beperk tot verticale, horizontale en hoekige selecties
        if (!hardMode && hasNewCell) {
            // Only the same row, the same column, or an exact 45-degree diagonal from the start
            // cell counts.
            hasNewCell = cellX == selection.cols[0] || cellY == selection.rows[0] || Math.abs(cellX - selection.cols[0]) == Math.abs(cellY - selection.rows[0]);
        }
        if (hasNewCell) hasNewCell = WordSearchGenerator.isInBounds(cellX, cellY);
        return hasNewCell;
    }

    // Haal middelpunt op van cel
    private PointF cellCenter(int col, int row) {
        PointF result = new PointF();
        // Example: column 3, cellWidth 5, spacing 30, offset 10 gives 10 + 35 + 105 = 150.
        result.x = (float) offsetX + (float) ((col * 2 + 1) * cellWidth + (col + 0.5) * cellSpacingX);
        result.y = (float) offsetY + (float) ((row * 2 + 1) * cellHeight + (row + 0.5) * cellSpacingY);
        return result;
    }

    private void addCellToSelection() {
        int entryLength = selection.length;
        // First cell or hard mode: touching a cell already in the path trims back to it, e.g.
        // A,B,C,D then B leaves A,B; otherwise the cell is appended.
        if (hardMode || entryLength <= 0) {
            // Een al gekozen cel kort de selectie in; anders wordt de cel toegevoegd
            int removeIndex = -1;
            for (int i = 0; i < entryLength; i++) {
                if (selection.cols[i] == cellX && selection.rows[i] == cellY) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex > -1) {
                selection.length = removeIndex + 1;
            } else {
                selection.cols[entryLength] = cellX;
                selection.rows[entryLength] = cellY;
                selection.length++;
            }
        } else {
            // Bij eenvoudige en middelmatige modus selecteer je rechte selecties
            // begin- en eindcel bepalen de richting
            selection.cols[1] = cellX;
            selection.rows[1] = cellY;

            // hertel de nieuwe woordselectie af
            if (selection.cols[0] == selection.cols[1]) {
                // Vertical lines count rows; horizontal and diagonal lines count columns, e.g.
                // (2,3) to (5,6) gives 4.
                selection.length = Math.abs(selection.rows[0] - selection.rows[1]) + 1;
            } else {
                selection.length = Math.abs(selection.cols[0] - selection.cols[1]) + 1;
            }
        }
    }


    /**
     * Teken één letter van de puzzel in zijn cel.
     *
     * @see WordSearchGenerator#gridText
     */
    private void drawLetter(Canvas canvas, String text, int col, int row) {
        // drawText takes a baseline, so y sits half a spacing below the cell centre.
        canvas.drawText(text, (float) ((col * 2 + 1) * cellWidth + (col + 0.5) * cellSpacingX) + offsetX, offsetY + (row * 2 + 1) * cellHeight + ((row + 1) * cellSpacingY), letterPaint);
    }

    /**
     * Teken de huidige gebruikerskeuze naar de puzzel
     */
    private void drawSelection(Canvas canvas, WordEntry entry, int color, boolean found) {
        if (found) {
            pathPaint.setColor(entry.color);
        } else {
            pathPaint.setColor(color);
        }
        int count;
        // A live straight-mode selection holds only start and end, so it is drawn as one segment;
        // found entries are drawn through every stored cell.
        if (hardMode || found) {
            count = entry.length;
        } else {
            if (entry.length > 2) {
                count = 2;
            } else {
                count = entry.length;
            }
        }
        // One Path is reused for every draw.
        path.rewind();
        for (int c = 0; c < count; c++) {
            lastPoint = cellCenter(entry.cols[c], entry.rows[c]);
            if (c == 0) {
                path.moveTo(lastPoint.x, lastPoint.y);
            } else {
                path.lineTo(lastPoint.x, lastPoint.y);
            }
        }
        canvas.drawPath(path, pathPaint);
    }

    public void setOnWoordGevondenListener(WordFoundListener listener) {
        this.listener = listener;
    }
}
