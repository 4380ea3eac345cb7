/*
 * Shows the splash layout, and 200 ms after the view is created reports the splash frame's width
 * and height to VrtsMainActivity through onContainerSized. Once the activity is created, it calls
 * loadPlonsFragment on the activity. Pending callbacks are cleared in onDestroy.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import studio.talvatec.vortoserc.R;

public class SplashFragment extends Fragment {
	private int width;
	private int height;
	private VrtsPlonsSchermView splashView;
	private FrameLayout splashLayout;
	private Handler handler = new Handler();
	private Context context;
	private int frameCount = 14;

	private void reportSize() {
		// Sizes are read from the frame as laid out at that moment; if layout has not happened
		// within the delay, both are 0.
		width = splashLayout.getWidth();
		height = splashLayout.getHeight();
		((VrtsMainActivity) getActivity()).onContainerSized(width, height);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((VrtsMainActivity) getActivity()).loadPlonsFragment();
		context = (VrtsMainActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent, so the root element's layout_* attributes are not applied.
		View view = inflater.inflate(R.layout.fragment_plons, null);
		splashLayout = (FrameLayout) view.findViewById(R.id.splash);
		splashView = (VrtsPlonsSchermView) view.findViewById(R.id.splashView);

		// Geef de afmetingen na 200 ms door aan de activity
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				reportSize();
			}
		}, 200);
		return view;
	}

	@Override
	public void onDestroy() {
		// Removing all callbacks keeps a pending size report from running after the fragment is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		super.onSaveInstanceState(savedState);
	}
}
