/*
 * Lets the user pick a color by touching a vertical hue strip and a saturation/brightness square.
 * Both write into one shared three-element HSV array. newInstance records the starting color and
 * kind, and onCreateView converts that color to HSV, finds the views and wires the touch
 * listeners. A one-shot layout listener then places the hue cursor and the square's target once
 * sizes are known. Each touch updates the array, moves its marker and repaints the new-color
 * swatch from getColor, while the old-color swatch keeps the starting color.
 */
package studio.talvatec.vortoserc.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import studio.talvatec.vortoserc.R;

/**
 * HSV color editor with a vertical hue slider and a saturation/brightness square. All state is
 * static, so a new instance overwrites the one before it. On pause the color goes to backgroundColor
 * when colorKind is 1, otherwise to letterColor.
 */
public class ColorPickerDialog extends DialogFragment{
	/**
	 * Written both here and into the arguments bundle, so onCreate can reload it when the fragment
	 * is recreated.
	 */
	private static int initialColor = -1; // Default wit
	private static int colorKind = 0;
	/**
	 * Hue in degrees within [0,360), saturation and brightness within [0,1], the layout
	 * Color.colorToHSV and Color.HSVToColor use; filled in onCreateView and changed by the touch
	 * listeners.
	 */
	private static float[] hsv = new float[3];

	private static View hueSlider = null;
	private static VrtsKleurKiesView satBriView = null;
	private static ImageView cursor = null;
	private static View oldColorView = null;
	private static View newColorView = null;
	private static ImageView targetView = null;
	private static ViewGroup container = null;
	private static AlertDialog dialog = null;

	private VrtsMainActivity activity = null;

	/**
	 * The statics are set at once as well as stored in the bundle, so they already hold these
	 * values when onCreateView runs; the bundle copy is what the framework keeps across
	 * recreation.
	 */
	public static ColorPickerDialog newInstance(int initialColor,int colorKind) {
		ColorPickerDialog fragment = new ColorPickerDialog();
		Bundle args = new Bundle();
		args.putInt("kleur"     , initialColor);
		ColorPickerDialog.initialColor =initialColor;

		args.putInt("kleursoort", colorKind);
		ColorPickerDialog.colorKind=colorKind;
		fragment.setArguments(args);
		return fragment;
	}

	private void setupListeners(View root) {
 		hueSlider.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// DOWN, MOVE and UP are all handled, so a tap, a drag and the final lift each set
				// the hue; other actions such as CANCEL return false.
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
					float y = event.getY();
					if (y < 0f) {
						y = 0f;
					}
					// Only y strictly above the height is clamped, to just under it, giving a hue
					// a hair above 0; y equal to the height maps to exactly 0.
					if (y > getHueSlider().getMeasuredHeight()) {
						y = getHueSlider().getMeasuredHeight() - 0.001f;
					}
					// The top of the strip maps to 360 and the bottom to 0, e.g. height 300 and y
					// 75 give 360 - 1.2 * 75 = 270.
					float hue = 360f - 360f / getHueSlider().getMeasuredHeight() * y;
					// 360 and 0 are the same hue, and the wrap keeps hsv[0] in [0,360).
					if (hue == 360f) {
						hue = 0;
					}
					// The hue goes into the shared array first, so the square redrawn by setHue
					// and the swatch color from getColor both use it.
					setHueOf(ColorPickerDialog.this, hue);
					getSatBriView().setHue(getHueOf(ColorPickerDialog.this));
					updateHueCursor();
					getNewColorView().setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});
		satBriView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_UP) {
					float x = event.getX();
					float y = event.getY();
					if (x < 0f) {
						x = 0f;
					}
					if (x > getSatBriView().getMeasuredWidth()) {
						x = getSatBriView().getMeasuredWidth();
					}
					if (y < 0f) {
						y = 0f;
					}
					if (y > getSatBriView().getMeasuredHeight()) {
						y = getSatBriView().getMeasuredHeight();
					}
					// The left edge is saturation 0 and the right edge 1; the top is brightness 1
					// and the bottom 0, e.g. a 200 by 200 square touched at (50,150) gives sat
					// 0.25 and bri 1 - 150/200 = 0.25.
					float sat = 1f / getSatBriView().getMeasuredWidth() * x;
					float bri = 1f - 1f / getSatBriView().getMeasuredHeight() * y;
					setSaturationOf(ColorPickerDialog.this, sat);
					setBrightnessOf(ColorPickerDialog.this, bri);
					updateSatBriTarget();
					getNewColorView().setBackgroundColor(getColor());
					return true;
				}
				return false;
			}
		});

		// Measured sizes and positions are zero before layout, so the markers are placed after the
		// first global layout; the listener removes itself, so this runs once per view.
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                updateHueCursor();
                updateSatBriTarget();
                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
	}

	/**
	 * Must run after hsv has been filled, because its last step pushes the current hue into the
	 * square.
	 */
	private void findViews(View root) {
		hueSlider = root.findViewById(R.id.kleurkiezer_viewHue);
		satBriView = (VrtsKleurKiesView) root.findViewById(R.id.kleurkiezer_viewSatBri);
		cursor = (ImageView) root.findViewById(R.id.kleurkiezer_cursor);
		oldColorView = root.findViewById(R.id.kleurkiezer_oude_kleur);
		newColorView = root.findViewById(R.id.kleurkiezer_nieuwe_kleur);
		oldColorView.setBackgroundColor(initialColor);
		newColorView.setBackgroundColor(initialColor);
		targetView = (ImageView) root.findViewById(R.id.kleurkiezer_target);
		container = (ViewGroup) root.findViewById(R.id.kleurkiezer_viewContainer);
		satBriView.setHue(getHue());
	}

    protected void updateHueCursor() {
        // Inverse of the hue touch mapping: hue 270 on a 300-pixel strip gives top 300 - 270 * 300
        // / 360 = 75. Hue 0 would give the full height, so it is moved to the top, matching the
        // wrap in the touch listener.
        float top = hueSlider.getMeasuredHeight()-getHue()*hueSlider.getMeasuredHeight()/360;
        if (top == hueSlider.getMeasuredHeight()) {
            top = 0;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursor.getLayoutParams();
        // The container's padding and half the cursor's size are subtracted, so the cursor's
        // centre sits on the strip's left edge at the hue's height.
        params.leftMargin = (int) (hueSlider.getLeft()-Math.floor(cursor.getMeasuredWidth()/2)-container.getPaddingLeft());
        params.topMargin = (int) (hueSlider.getTop()+top-Math.floor(cursor.getMeasuredHeight()/2)-container.getPaddingTop());
        cursor.setLayoutParams(params);
    }

    protected void updateSatBriTarget() {
        // Inverse of the square's touch mapping, e.g. sat 0.25 and bri 0.25 on a 200 by 200 square
        // give left 50 and top 150; the target is then centred the same way as the hue cursor.
        float left = getSaturation()*satBriView.getMeasuredWidth();
        float top = (1-getBrightness())*satBriView.getMeasuredHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) targetView.getLayoutParams();
        params.leftMargin = (int) (satBriView.getLeft()+left-Math.floor(targetView.getMeasuredWidth()/2)-container.getPaddingLeft());
        params.topMargin = (int) (satBriView.getTop()+top-Math.floor(targetView.getMeasuredHeight()/2)-container.getPaddingTop());
        targetView.setLayoutParams(params);
    }

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast requires the host to be VrtsMainActivity; any other host throws
		// ClassCastException here.
		activity = (VrtsMainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The statics are reloaded from the arguments only when the fragment is being recreated;
		// on a fresh creation newInstance has already set them.
		if (savedInstanceState != null) {
			initialColor = getArguments().getInt("kleur");
			colorKind    = getArguments().getInt("kleursoort");
		}
		setStyle(DialogFragment.STYLE_NORMAL, R.style.TalvatecTheme);
		setCancelable(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View dialogView = inflater.inflate(R.layout.fragment_kleurkiezer, container, false);
		// Converting here makes each new view start from initialColor, replacing whatever the
		// shared array held.
		Color.colorToHSV(initialColor, hsv);
		findViews(dialogView);
		setupListeners(dialogView);
		return dialogView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The static views go with this screen, so they keep no ended activity alive.
		hueSlider = satBriView = null;
		cursor = targetView = null;
		oldColorView = newColorView = container = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (activity != null) {
			// getColor reads the shared array, so whatever it holds at pause time is written, with
			// no separate confirm step in this class.
			if (colorKind == 1) {
				activity.backgroundColor = getColor();
			} else {
				activity.letterColor = getColor();
			}
		}
	}

	private float getHue() {
		return hsv[0];
	}

	private void setHue(float hue) {
		hsv[0] = hue;
	}

	private float getSaturation() {
		return hsv[1];
	}

	private void setSaturation(float sat) {
		hsv[1] = sat;
	}

	private float getBrightness() {
		return hsv[2];
	}

	private void setBrightness(float bri) {
		hsv[2] = bri;
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	/**
	 * Static forwarders used by the anonymous listeners; since hsv is static, the instance passed
	 * only routes the call.
	 */
	private static float getHueOf(ColorPickerDialog that) {
		return that.getHue();
	}

	private static void setHueOf(ColorPickerDialog that, float hue) {
		that.setHue(hue);
	}

	private static void setSaturationOf(ColorPickerDialog that, float sat) {
		that.setSaturation(sat);
	}

	private static void setBrightnessOf(ColorPickerDialog that, float bri) {
		that.setBrightness(bri);
	}

	private static View getHueSlider() {
		return hueSlider;
	}

	private static View getNewColorView() {
		return newColorView;
	}

	private static VrtsKleurKiesView getSatBriView() {
		return satBriView;
	}

	@Override
	public AlertDialog getDialog() {
		return dialog;
	}
}
