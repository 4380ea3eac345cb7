package studio.talvatec.vortoserc.ui;

import android.graphics.Color;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel holding screen state.
 */
public class WordSearchState extends ViewModel {

    private int count = 0;
    private boolean pendingFlag = false;
    private boolean active = false;
    public int columns = 3;
    public int rows = 0;
    public int offset = 0;
    public StringBuilder header = new StringBuilder(20);
    public StringBuilder body = new StringBuilder(500);
    public int selectedIndex = -1;
    public int textColor = Color.BLACK;
    public boolean visible = true;
    public int scrollPosition = 0;
    public boolean wrapEnabled = false;
    /**
     * Slots start as null and are created only when setCells first writes them.
     */
    public StringBuilder[] cells = new StringBuilder[20];
    public boolean enabled = true;
    public boolean showHints = true;
    private boolean locked = false;
    public StringBuilder topLine = new StringBuilder(200);
    public StringBuilder bottomLine = new StringBuilder(200);
    public boolean bold = false;
    public boolean italic = false;
    public boolean underlined = false;
    public int spacing = -1;
    public int backgroundColor = Color.BLACK;
    private int defaultColor = Color.WHITE;
    public int scale = 1;
    private boolean done = false;
    private boolean hidden = false;

    public void setTopLine(String text) {
        // Reuses the existing buffer instead of allocating a new one. A null text appends the four
        // characters "null".
        topLine.setLength(0);
        topLine.append(text);
    }

    public void setBottomLine(String text) {
        bottomLine.setLength(0);
        bottomLine.append(text);
    }

    public void setHeader(String text) {
        header.setLength(0);
        header.append(text);
    }

    /**
     * Copies the given texts into the cell buffers; a null or empty array resets them.
     * @param cellContents Array of StringBuilder, one for each cell.
     */
    public void setCells(StringBuilder[] cellContents) {
        // A null or empty input replaces the buffers with a new array of 20 null slots, dropping
        // all earlier text.
        if (cellContents == null || cellContents.length == 0) {
            cells = new StringBuilder[20];
            return;
        }
        int cellCount = cellContents.length;
        // At most 20 entries fit: a longer array throws ArrayIndexOutOfBoundsException. Slots past
        // cellContents.length keep their previous text.
        for (int i = 0; i < cellCount; i++) {
            if (cells[i] == null) {
                cells[i] = new StringBuilder(20);
            }
            cells[i].setLength(0);
            StringBuilder cellText = cellContents[i];
            // A null entry leaves that cell as an empty buffer.
            if (cellText != null) {
                cells[i].append(cellText.toString());
            }
        }
    }

    public void setBody(String text) {
        body.setLength(0);
        body.append(text);
    }

    public void setBold(boolean value) {
        this.bold = value;
    }

    public void setItalic(boolean value) {
        this.italic = value;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setShowHints(boolean showHints) {
        this.showHints = showHints;
    }

    // --- Getters ---

    public int getCount() {
        return count;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isDone() {
        return done;
    }

    // --- Setters and incrementers ---

    public void increment() {
        count++;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setActive(boolean value) {
        this.active = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setHidden(boolean value) {
        this.hidden = value;
    }

    public void setRows(int value) {
        this.rows = value;
    }

    public void setWrapEnabled(boolean value) {
        this.wrapEnabled = value;
    }

    public void setTextColor(int value) {
        this.textColor = value;
    }

    public void setBackgroundColor(int value) {
        this.backgroundColor = value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public void setColumns(int value) {
        this.columns = value;
    }

    public void setOffset(int value) {
        this.offset = value;
    }

    public void setUnderlined(boolean value) {
        this.underlined = value;
    }

    public void setScrollPosition(int value) {
        this.scrollPosition = value;
    }
}
