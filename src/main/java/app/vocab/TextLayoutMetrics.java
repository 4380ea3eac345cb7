/*
 * Sizes a letter grid to fit a content area in pixels. computeLayout clears earlier results,
 * derives a scale and spacings, then grows padding and font size until at most 30 columns and 30
 * rows fit. Results stay in the public static fields, so each call replaces the previous layout.
 */
package app.vocab;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;

public abstract class TextLayoutMetrics {
  private static final int lettAstkr = 25;
  private static final int lettAwdth = 25;
  private static final int linSpce = 7;
  private static final int margin = 0;
  private static final int spce = 8;
  private static final double wdth = 1.3;

  public static int textSize = 15;
  public static int paddingX;
  public static int columnCount = 0;
  public static int rowCount = 0;
  public static int paddingY;
  public static int cellWidth = 0;
  public static int diagonal = 0;
  public static int cellHeight = 0;
  public static int textWidth = 0;
  public static int textHeight = 0;
  public static int offsetX = 0;
  public static int offsetY = 0;

  public static int baseSize;
  private static float cellSpacing;
  private static float strokeWidth;
  private static float textSpacing;
  private static float lineSpacing;
  private static int scale;
  private static int step;
  private static Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private static Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  // Reset all text layout calculation values
  private static void reset() {
    columnCount = 0;
    rowCount = 0;
    cellWidth = 0;
    diagonal = 0;
    cellHeight = 0;
    offsetX = 0;
    offsetY = 0;
    textHeight = 0;
    textWidth = 0;
    scale = 0;
    step = 0;
    paddingX = 0;
    paddingY = 0;
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  }

  public static void computeLayout(Context ctx, int contentWidth, int contentHeight, double factor, int occurrences) {
    // Reset layout
    reset();

    // Static variables
    baseSize = WordSearchGenerator.variant;
    // Rounds factor/4 to the nearest integer, e.g. factor 6 gives (int)(1.5+0.5) = 2; factors
    // below 2 give 0, which is raised to 1.
    scale = (int) (factor / 4 + 0.5);
    if (scale < 1) {
      scale = 1;
    }
    cellSpacing = baseSize * lettAwdth / 100f;
    strokeWidth = scale * cellSpacing;
    textSpacing = baseSize * spce * scale / 100f;
    lineSpacing = baseSize * linSpce * scale / 100f;
    step = 0;

    // Grow paddings and font size until the grid has at most 30 columns and rows
    do {
      // Sizes are in dp, converted to pixels with the display density and rounded by adding 0.5;
      // step adds 2 dp per pass.
      paddingX = (int) (ctx.getResources().getDisplayMetrics().density * (step + spce * scale + textSpacing + (margin / 2)) + 0.5f);
      paddingY = (int) (ctx.getResources().getDisplayMetrics().density * (step + linSpce * scale + textSpacing + (margin / 2)) + 0.5f);
      textSize = (int) (ctx.getResources().getDisplayMetrics().density * (strokeWidth + step + lettAstkr * scale) + 0.5f);
      textPaint.setTextSize(textSize);
      textPaint.setStrokeWidth(textSize - 5);
      strokePaint.setStrokeWidth(textSize - 5);
      Rect bounds = new Rect();
      // The bounds of the letter O serve as the size of every letter.
      textPaint.getTextBounds("O", 0, 1, bounds);
      textWidth = bounds.width();
      textHeight = bounds.height();
      // A column pitch is the text width plus padding on both sides, e.g. 1080 px with padding 20
      // and text 30 gives 1080/70 = 15.
      columnCount = contentWidth / (paddingX * 2 + textWidth);
      rowCount = contentHeight / (paddingY * 2 + textHeight);
      step = step + 2;
    } while (columnCount > 30 || rowCount > 30);

    // Set grid values
    cellWidth = (int) (paddingX * wdth + textWidth);
    cellHeight = (int) (paddingY * wdth + textHeight);
    diagonal = (int) (Math.sqrt(Math.pow(cellWidth, 2) + Math.pow(cellHeight, 2)));
    // Centers the grid, e.g. 1080 - 15*70 = 30 left over gives offset 15.
    offsetX = (contentWidth - columnCount * (textWidth + paddingX * 2)) / 2;
    offsetY = (contentHeight - rowCount * (textHeight + paddingY * 2)) / 2;
  }
}
