/*
 * Measures an ImageView so that, with adjustViewBounds on, the drawable's aspect ratio is kept
 * within the maximum width and height. The overridden setters copy those three settings into
 * fields for onMeasure to read. With adjustViewBounds off, or when the available space already has
 * the drawable's ratio, the drawable size plus padding is resolved the standard way. Otherwise
 * each side is clamped by resolveAdjustedSize, then one side is shrunk to match the ratio and
 * never grown. A missing drawable, or one without an intrinsic size, counts as 1 by 1.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Een ImageView die bij adjustViewBounds de afbeelding binnen de maximale afmetingen
 * schaalt met behoud van de verhouding.
 */
public class VrtsSchaalbareImageView extends ImageView {
    /**
     * These have no initializers, so a value an override stores while the super constructor runs
     * is not reset afterward.
     */
    private boolean adjustViewBounds;
    private int maxWidthLimit;
    private int maxHeightLimit;

    public VrtsSchaalbareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the size with the too-small state bit added when the spec cannot fit it.
     */
    private int resolveDimension(int size, int measureSpec, int childMeasuredState) {
        return resolveSizeAndState(size, measureSpec, childMeasuredState);
    }

    /**
     * Example: desired 300, max 200, AT_MOST 250 gives 200; EXACTLY 400 gives 400, ignoring both
     * desired and max.
     */
    private int resolveAdjustedSize(int desiredSize, int maxSize, int measureSpec) {
        int result = desiredSize;

        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // Gebruikersschalen binnen de maximale grootte
                result = Math.min(desiredSize, maxSize);
                break;
            case MeasureSpec.AT_MOST:
                // Ruimte in het ouderscherm zijde van de meting
                result = Math.min(Math.min(desiredSize, specSize), maxSize);
                break;
            case MeasureSpec.EXACTLY:
                // In het geval de 'ouder uitzicht' specificatie grootte de absolute waarde gebruiken.
                result = specSize;
                break;
        }
        return result;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no drawable set yet, the size is unknown, as for a drawable without one.
        Drawable d = getDrawable();

        int w = d != null ? d.getIntrinsicWidth() : -1;
        int h = d != null ? d.getIntrinsicHeight() : -1;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Drawables report -1 when they have no intrinsic size; clamping to 1 keeps the ratio
        // below from dividing by zero.
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;

        float desiredAspect = (float) w / h;
        boolean resizeWidth = false;
        boolean resizeHeight = false;

        if (this.adjustViewBounds) {
            // Example: a 400 by 200 spec gives 2.0; against a square drawable (1.0) the space is
            // wider, so the width is adjusted.
            float specAspect = (float) widthSize / heightSize;

            if (specAspect > desiredAspect) {
                // De beschikbare ruimte is breder dan de afbeelding: pas de breedte aan.
                resizeWidth = true;
            } else if (specAspect < desiredAspect) {
                // De beschikbare ruimte is smaller dan de afbeelding: pas de hoogte aan.
                resizeHeight = true;
            }
        }

        final int pleft = getPaddingLeft();
        final int pright = getPaddingRight();
        final int ptop = getPaddingTop();
        final int pbottom = getPaddingBottom();

        int widthSizeAndState;
        int heightSizeAndState;

        if (!resizeWidth && !resizeHeight) {
            // The padded drawable size, but no less than the suggested minimum, resolved against
            // each spec.
            int maxWidth = Math.max(w + (pleft + pright), getSuggestedMinimumWidth());
            int maxHeight = Math.max(h + (ptop + pbottom), getSuggestedMinimumHeight());
            widthSizeAndState = this.resolveDimension(maxWidth, widthMeasureSpec, 0);
            heightSizeAndState = this.resolveDimension(maxHeight, heightMeasureSpec, 0);
        } else {
            widthSizeAndState = resolveAdjustedSize(w + pleft + pright, this.maxWidthLimit, widthMeasureSpec);
            heightSizeAndState = resolveAdjustedSize(h + ptop + pbottom, this.maxHeightLimit, heightMeasureSpec);

            if (desiredAspect != 0.0f) {
                // Padding is removed so that the ratio is compared on content only.
                float actualHeight = heightSizeAndState - ptop - pbottom;

                // Pas alleen aan als de verhouding afwijkt van die van de afbeelding
                if (Math.abs((widthSizeAndState - pleft - pright) / actualHeight - desiredAspect) > 0.0000001) {

                    boolean done = false;

                    if (resizeWidth) {
                        // Example: EXACTLY 400 by 200, square drawable, no padding: the content
                        // ratio is 2.0, so newWidth is 200, which fits within 400 and replaces it.
                        int newWidth = (int) (actualHeight * desiredAspect) + pleft + pright;
                        if (newWidth <= widthSizeAndState) {
                            widthSizeAndState = newWidth;
                            done = true;
                        }
                    }

                    if (!done && resizeHeight) {
                        // Example: EXACTLY 200 by 400, square drawable: newHeight is 200 and fits
                        // within 400; a result larger than the clamped height is dropped.
                        int newHeight = (int) ((widthSizeAndState - pleft - pright) / desiredAspect) + ptop + pbottom;
                        if (newHeight <= heightSizeAndState) {
                            heightSizeAndState = newHeight;
                        }
                    }
                }
            }
        }

        setMeasuredDimension(widthSizeAndState, heightSizeAndState);
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        super.setMaxHeight(maxHeight);
        // Kept in a local field so that onMeasure can clamp against it.
        this.maxHeightLimit = maxHeight;
    }

    @Override
    public void setMaxWidth(int maxWidth) {
        super.setMaxWidth(maxWidth);
        this.maxWidthLimit = maxWidth;
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        super.setAdjustViewBounds(adjustViewBounds);
        this.adjustViewBounds = adjustViewBounds;
    }
}
