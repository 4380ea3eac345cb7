/*
 * Draws a decorative letter grid. On every onDraw it sizes the grid from the view size, a density
 * factor and the "letterSize" preference, fills the cells with individually coloured text, and
 * reserves nine cells on the middle row for the letters of "VORTOSERC". Those nine cells are
 * collected into word in column order while the grid is walked; then a thick rounded stroke is
 * drawn through their centres and the nine letters are drawn over it. initPaints, run from the
 * constructor, sets up the paints, clears the word cells and picks the stroke colour once, so that
 * colour stays the same across redraws.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

import app.vocab.WordEntry;

public class VrtsPlonsSchermView extends View {
  private Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int scale,
    scaledLetterSize,
    letterSize,
    cellWidth, cellHeight,
    offsetX, offsetY,
    spacingX, spacingY,
    sizeStep,
    startRow, startColumn,
    centerRow, centerColumn,
    lastIndex;
  public int columns, rows;
  private boolean initialized;
  private PointF lastPoint;
  private Path path;
  private Random random = new Random();  
  private int matchIndex, randomIndex, alphabetLength = 26;
  private StringBuilder cellLetter = new StringBuilder(1);
  private int[] columnIndices = new int[9];
  private int[] rowIndices = new int[9];
  private char[] letters = new char[9];
  private WordEntry word;
  private int lineColor = Color.LTGRAY,
    accentColor = Color.LTGRAY;
  
  //***********************************************************************
  
  public VrtsPlonsSchermView(
      final Context context,
      final AttributeSet attrs) {
    super(context, attrs);
    initPaints();
  }

  public void initPaints() {
    initialized = true;
    letterPaint = new Paint();
    letterPaint.setAntiAlias(true);
    letterPaint.setColor(Color.WHITE);
    letterPaint.setTextAlign(Paint.Align.CENTER);
    
    linePaint.setAntiAlias(true);
    linePaint.setColor(Color.WHITE);
    linePaint.setTextAlign(Paint.Align.CENTER);
    
    fillPaint.setColor(Color.WHITE);
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.STROKE);
    fillPaint.setStrokeJoin(Paint.Join.ROUND);
    fillPaint.setStrokeCap(Paint.Cap.ROUND);
    // -1 marks "no word cell"; isWordCell checks only the first entry and skips its search until
    // onDraw has placed the word.
    for (int i=0; i<9; i++) {
      columnIndices[i] = -1; 
      rowIndices[i] = -1;
    }
    lineColor = RandomColors.randomColor(150, true);
    path = new Path();
    word = new WordEntry();
    word.length = 0;
    word.color = lineColor; 
    alphabetLength = 97;
  }
  
  
  /**
   * Each cell is cellWidth wide with spacingX on both sides, so column c starts at offsetX + c *
   * (cellWidth + 2 * spacingX); adding spacingX and half a cell gives the centre, and rows work
   * the same way.
   */
  private PointF cellCenter(final int column, final int row) {
    final PointF pt = new PointF();
    pt.x = (float) offsetX + (float) ((column * 2 + 1) * spacingX
        + (column + 0.5) * cellWidth);
    pt.y = (float) offsetY + (float) ((row * 2 + 1) * spacingY
        + (row + 0.5) * cellHeight);
    return pt;
  }

  private Boolean isWordCell(
      final int column, final int row) {
    Boolean result = false;
    if (columnIndices[0] > -1) for (int i = 0; i < 9; i++) {
      if (columnIndices[i] == column
          && rowIndices[i] == row) {
        result = true;
        // matchIndex is left at the last hit as a side effect.
        matchIndex = i;
        break;
      }
    }
    return result;
  }

  private void drawPath(
      final Canvas canvas, 
      final WordEntry word, 
      final int color,
      final Boolean isSelected) {
    if (isSelected) fillPaint.setColor(word.color);
    else fillPaint.setColor(color);
    // Rewinding clears the previous draw's segments so the path does not grow with each frame.
    path.rewind();
    for (int j = 0; j < word.length; j++) {
      lastPoint = cellCenter(word.cols[j], word.rows[j]);
      if (j == 0) path.moveTo(lastPoint.x, lastPoint.y);
      else path.lineTo(lastPoint.x, lastPoint.y);
    }
    canvas.drawPath(path, fillPaint); 
  }

  private void recordPoint(
      final int column, 
      final int row) {
    // Points beyond the capacity of word.cols are dropped instead of overflowing the array.
    if (word != null 
        && word.length > -1
        && word.length < word.cols.length) {
      word.cols[word.length] = column;
      word.rows[word.length] = row;
      word.length++;
    }
  }
  
  // caps the drawing height on a Kindle Fire
  private int getKindleFireHackedHeight() {
    if (Build.MODEL.equals("Kindle Fire"))
      return Math.min(getHeight(), 811);
    // All grid height math goes through this method, so on the matched model the grid is laid out
    // in at most 811 pixels.
    return getHeight();
  }
  
  @Override
  protected void onDraw(
      final Canvas canvas) {
    // scale is the square of the view area divided by 200000, truncated. A 480 x 800 view gives
    // (384000 / 200000)^2 = 3.69, so 3, and any view under 200000 pixels falls back to 1.
    scale = (int) (Math.pow(getWidth()
        * getKindleFireHackedHeight(), 2d) / Math.pow(200000d, 2d));
    if (scale < 1) scale = 1; 
    
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
    String letterSizeStr = prefs.getString("letterSize", "0");

    // A stored value that is not an integer makes parseInt throw NumberFormatException.
    letterSize = Integer.parseInt(letterSizeStr);
    scaledLetterSize = letterSize * scale;

    Rect rect;
    sizeStep = 0; // helps determine grid size based both on letter size and screen size
    do {
      //get dp (pixels)
      spacingX = (int) ((8 + sizeStep + (scaledLetterSize / 2)) * getResources().getDisplayMetrics().density + 0.5f);
      spacingY = (int) ((7 + sizeStep + (scaledLetterSize / 2)) * getResources().getDisplayMetrics().density + 0.5f);
      float density = getResources().getDisplayMetrics().density;
      int literSize = (int) (density * (scaledLetterSize + (sizeStep + 25)) + 0.5f);
      int strokeSize = literSize - 5;
      letterPaint.setTextSize(literSize);
      letterPaint.setStrokeWidth(strokeSize);
       
      linePaint.setTextSize(literSize);
      linePaint.setStrokeWidth(strokeSize);
       
      fillPaint.setStrokeWidth(literSize);
      rect = new Rect();
      letterPaint.getTextBounds("", 0, 0, rect);
      cellWidth = rect.width();
      cellHeight = rect.height();
      columns = getWidth() / (cellWidth + spacingX * 2);
      rows = getKindleFireHackedHeight() / (cellHeight + spacingY * 2);
      // Each pass enlarges spacing and text by two units, so the loop ends once the grid is no
      // more than 28 cells in either direction.
      sizeStep += 2;
    } while (columns > 28 || rows > 28);

    // Half of the width left over after whole cells becomes the left margin, centring the grid;
    // offsetY does the same vertically.
    offsetX = (getWidth() - (columns * (cellWidth + spacingX * 2))) / 2;
    offsetY = (getKindleFireHackedHeight() - (rows * (cellHeight + spacingY * 2))) / 2;

    // set up the first word
    if (columns > 9 && rows > 3) {
      // The rounded half gives the centre. With 20 columns and 11 rows, the word runs over columns
      // 6 to 14 on row 6.
      centerColumn = (int) (columns / 2f + 0.5f);
      startColumn = centerColumn - 4;
      centerRow = (int) (rows / 2f + 0.5f);
      startRow = centerRow;
      for (int i = 0; i < 9; i++) {
        columnIndices[i] = startColumn + i;
        rowIndices[i] = startRow;
        letters[i] = "VORTOSERC".charAt(i); 
      }
    }

    // word is emptied before the walk, so every draw rebuilds it from scratch.
    lastIndex = -1;
    word.length = 0;
    canvas.drawColor(Color.WHITE);
    
    // init the cells starting at left top; a cell's letter is cut from the empty literal, so it
    // stays blank
    for (int column = 0; column < columns; column++) 
      for (int row = 0; row < rows; row++) 
        if (isWordCell(column, row))
          recordPoint(column, row);
        else {
          randomIndex = random.nextInt(alphabetLength);
          cellLetter.replace(0, 1,
              "".substring(0, 0));
          // A fresh colour is requested for every non-word cell on every draw, so the background
          // changes on each redraw.
          letterPaint.setColor(RandomColors.randomColor(150,
              Boolean.TRUE));
          drawLetter(canvas, cellLetter.toString(), column, row, letterPaint);
        }

    // and draw it here so as not to clobber the
    // fill when path is in progress and interleaving grid
    drawPath(canvas, word, lineColor, false);
    String letter;
    
    for (int i = 0; i < 9; i++) {
      letter = Character.toString(letters[i]);
      // Letters are drawn with linePaint after the path so they sit on top of the stroke.
      drawLetter(canvas, letter, word.cols[i], word.rows[i], linePaint);
    }
  }

  private void drawLetter(
      final Canvas canvas, 
      final String letter, 
      final int x, 
      final int y, 
      final Paint paint) {
    // The horizontal centre matches cellCenter, but y is the bottom of the cell because drawText
    // takes a baseline.
    canvas.drawText(letter, (float) ((x * 2 + 1) * spacingX
        + (x + 0.5) * cellWidth) + offsetX, (y * 2 + 1) * spacingY
        + (y + 1) * cellHeight + offsetY, paint);
  }  

}
