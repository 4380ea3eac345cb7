/*
 * Fixed-size square swatch. It always measures itself as 48 dp on each side, and on every draw it
 * paints a reused ARGB bitmap with the fill colour, writes a text string roughly centred on it,
 * and copies the bitmap to the canvas origin. setColors changes both colours but does not
 * invalidate, so callers must request a redraw to see the change.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import studio.talvatec.vortoserc.R;

public class VrtsPuzzelKleurenView extends View {
  public int selectedColor = Color.WHITE;
  private int textOffsetX = 0,
    textX = 0, 
    textY = 0, 
    textWidth = 0,
    textAscent = 0, 
    size, 
    textSize,
    fillColor = Color.WHITE; 

  private Paint textPaint;
  private Paint fillPaint;
  private Bitmap canvasBitmap;
  private Bitmap tileBitmap;
  private Rect textBounds;

  public VrtsPuzzelKleurenView(
      final Context context, 
      final AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  private void initView() {
    useSoftwareLayer();
    textBounds = new Rect();
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    float density = getResources().getDisplayMetrics().density;  
    // This converts dp to pixels with rounding; density 1.5, for example, gives 72 pixels. The
    // tile bitmap is created once at this size and reused by each draw.
    size = (int) (density * 48 + 0.5f);

    textSize = (int) (getResources().getDimension(R.dimen.textsize_button));
    fillPaint.setColor(getResources().getColor(R.color.talvatec_icoon_vulling));
    fillPaint.setStyle(Paint.Style.FILL);
    textPaint.setColor(getResources().getColor(R.color.talvatec_icoon_grijs));
    textPaint.setStyle(Paint.Style.FILL);
    float hdpi = getResources().getDimensionPixelSize(R.dimen.puzzel_kleur_letter);
    textPaint.setTextSize(hdpi);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    textPaint.setTextAlign(Paint.Align.LEFT);
    tileBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

  }

  public void setColors(
     final int textPaintColor, 
     final int fillColor) {
    textPaint.setColor(textPaintColor);
    fillPaint.setColor(fillColor);
    // onDraw paints the background from this field, not from fillPaint, so the background stays
    // white until setColors is called.
    this.fillColor = fillColor;
  }

  @Override
  public void onDraw(final Canvas canvas) {
    super.onDraw(canvas);
    final Canvas bufferCanvas = new Canvas();
    canvasBitmap = tileBitmap;
    final String letterString = "";

    textWidth = Math.round(textPaint.measureText(letterString));
    // Integer centring: the text starts half of the free width in from the left edge.
    textX = Math.round((size - textWidth) / 2);
    textPaint.getTextBounds("", 0, 0, textBounds);
    textAscent = textBounds.top * -1 / 2;
    // textAscent is half the text height above the baseline, so the baseline lands below the tile
    // centre by a quarter of that height.
    textY = Math.round((size + textAscent) / 2);
    bufferCanvas.setBitmap(canvasBitmap);
    bufferCanvas.drawColor(fillColor);
    bufferCanvas.drawText(letterString, textOffsetX + textX, textY, textPaint);
    canvas.drawBitmap(canvasBitmap, 0f, 0f, null); 
  }

  private void useSoftwareLayer() {
    setLayerType(View.LAYER_TYPE_SOFTWARE, null);
  }

  @Override
  protected void onMeasure(
      final int widthMeasureSpec, 
      final int heightMeasureSpec) {
    // Parent measure specs are ignored, so the view is always size by size pixels.
    final int width = size, height = size;
    setMeasuredDimension(width, height);
  }

  @Override
  protected void onSizeChanged(
      final int width, 
      final int height,
      final int oldWidth, 
      final int oldHeight) {
  }
}
