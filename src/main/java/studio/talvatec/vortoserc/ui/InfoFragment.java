/*
 * Shows an information screen with an icon and star rating for the current difficulty, the best
 * scores and a summary of recent imports. It also has buttons for the privacy policy, website,
 * share and rate actions. onCreateView reads the rating-hidden flag from the activity-scoped
 * WordSearchState view model, finds the views and fills them from fields of VrtsMainActivity.
 * Share and rate go to the host through InfoListener, which onAttach requires, and the two web
 * buttons open a URL from string resources. While resumed, a handler polls every 100 ms for a
 * newly loaded import summary.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.button.MaterialButton;

import app.vocab.ImportSummary;
import app.vocab.LanguageUtils;
import u3.ProgressTimer;
import util.CategoryCodec;
import v3.TextCleaner;

import studio.talvatec.vortoserc.R;

public class InfoFragment extends Fragment {

	private RatingBar rbViaSterren = null;
	
	private MaterialButton rateButton = null;
	private ImageButton imbTalvatecStudioCom = null;

	private TextView tvwViaImportsBestanden = null;

	private ProgressTimer pgtDelayedAction = null;

	private boolean ratingHidden = false;
	private Boolean flgPostponedAction = false;

	private Handler tmrUiTimer = new Handler();
	/**
	 * Reposts itself after each run, so the poll repeats every 100 ms until onPause removes the
	 * callbacks.
	 */
	private Runnable uiTimerTask = new Runnable() {
		@Override
		public void run() {
			showImports();
			tmrUiTimer.postDelayed(uiTimerTask, 100);
		}
	};

	/**
	 * Static, so all instances share the last values read from the activity; they are refreshed in
	 * showContent before the rating is computed.
	 */
	private static int descriptionMode = 0;
	private static int questionMarkMode = 0;
	private ImageView imvMoeilijkheidsgraad = null;
	private LinearLayout beste_6_tijden_sectie;

	private InfoListener listener;

	private TextView tvwVeiligUitleg;
	private MaterialButton privacyButton;
	private TextView tvwWebsite;
	private MaterialButton websiteButton;
	private MaterialButton shareButton;

	/**
	 * One listener serves the four buttons, chosen by view id; share sends (5, 5) and rate sends
	 * (5, 6) to the host.
	 */
	private final View.OnClickListener oclButtons = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mbInfoPrivacyBeleid) {
				showWebSite(false);
			} else if (v.getId() == R.id.mbInfoWebsite) {
				showWebSite(true);
			} else if (v.getId() == R.id.mbInfoDelen) {
				listener.onActionSelected(5, 5);
			} else if (v.getId() == R.id.mbInfoBeoordelen) {
				listener.onActionSelected(5, 6);
			}
		}
	};

	private final View.OnClickListener oclTalvatecStudioCom = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.imbInfoTalvatecStudioCom) {
				showWebSite(true);
			}
		}
	};

	public InfoFragment() {
	}

	/**
	 * findViews must have run first, since every view field used here is filled there, and the
	 * host must be a VrtsMainActivity for the casts.
	 */
	private void showContent(View view) {

		difficulty = ((VrtsMainActivity) getActivity()).difficulty;
		// Levels 1 to 5 each have their own icon; any other value falls back to the level-3 icon.
		switch (difficulty) {
			case 1: imvMoeilijkheidsgraad.setImageResource(R.mipmap.ic_action_moeilijkheid_1 );
					break;
			case 2: imvMoeilijkheidsgraad.setImageResource(R.mipmap.ic_action_moeilijkheid_2 );
					break;
			case 3: imvMoeilijkheidsgraad.setImageResource(R.mipmap.ic_action_moeilijkheid_3 );
					break;
			case 4: imvMoeilijkheidsgraad.setImageResource(R.mipmap.ic_action_moeilijkheid_4 );
					break;
			case 5: imvMoeilijkheidsgraad.setImageResource(R.mipmap.ic_action_moeilijkheid_5 );
					break;
			default: imvMoeilijkheidsgraad.setImageResource(R.mipmap.ic_action_moeilijkheid_3 );
		}

		LanguageUtils.showBestScores(beste_6_tijden_sectie,getActivity());
		// The star count depends on difficulty alone. The rating also uses the description
		// and question-mark modes read from the activity.
		rbViaSterren.setNumStars(LanguageUtils.starsForScore(difficulty));
		descriptionMode = ((VrtsMainActivity) getActivity()).descriptionMode;
		questionMarkMode = ((VrtsMainActivity) getActivity()).questionMarkMode;
		rbViaSterren.setRating(LanguageUtils.computeScore(difficulty, descriptionMode, questionMarkMode));
		showImports();

		tvwVeiligUitleg.setText(CategoryCodec.toDisplayText(TextCleaner.clean(getString(R.string.info_veilig))));

		privacyButton.setOnClickListener(oclButtons);

		tvwWebsite.setText(CategoryCodec.toDisplayText(TextCleaner.clean(getString(R.string.info_website))));

		websiteButton.setOnClickListener(oclButtons);

		shareButton.setOnClickListener(oclButtons);

		// The rate button gets its click listener only when shown; the hidden flag comes from the
		// view model read in onCreateView.
		if (ratingHidden) {
			rateButton.setVisibility(View.GONE);
		} else {
			rateButton.setVisibility(View.VISIBLE);
			rateButton.setOnClickListener(oclButtons);
		}

		imbTalvatecStudioCom.setOnClickListener(oclTalvatecStudioCom);
		imbTalvatecStudioCom.setBackground(null);
	}

	/**
	 * true opens the website URL and false the privacy policy URL, both from string resources;
	 * startActivity throws ActivityNotFoundException if no app handles ACTION_VIEW for that URI.
	 */
	private void showWebSite(boolean showWebsite) {
		String strKnopUrl = "", url = "";
		Uri uri = null;

		if(showWebsite) {
			strKnopUrl = getResources().getString(R.string.info_knop_website_url);
			url = strKnopUrl;
		} else {
			strKnopUrl = getResources().getString(R.string.info_knop_privacybeleid_url);
			url = strKnopUrl;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		uri = Uri.parse(url);
		intent.setData(uri);
		startActivity(intent);
	}

	private void findViews(View view) {
		imvMoeilijkheidsgraad = (ImageView) view.findViewById(R.id.imvDialogInfoMoeilijkheidsgraad);
		beste_6_tijden_sectie = (LinearLayout) view.findViewById(R.id.info_beste_tijden_sectie);
		rbViaSterren  = (RatingBar) view.findViewById(R.id.info_sterren);
		tvwViaImportsBestanden = (TextView) view.findViewById(R.id.info_laatste_imports_bestanden);
		tvwVeiligUitleg = (TextView) view.findViewById(R.id.twwInfoVeiligUitleg);
		privacyButton = (MaterialButton) view.findViewById(R.id.mbInfoPrivacyBeleid);
		tvwWebsite = (TextView) view.findViewById(R.id.tvwInfoWebsite);
		imbTalvatecStudioCom =   (ImageButton) view.findViewById(R.id.imbInfoTalvatecStudioCom);
		rateButton = (MaterialButton) view.findViewById(R.id.mbInfoBeoordelen);
		shareButton = (MaterialButton) view.findViewById(R.id.mbInfoDelen);
		websiteButton = (MaterialButton) view.findViewById(R.id.mbInfoWebsite);
	}

	/**
	 * Does nothing until ImportSummary.loaded is set. Then, if any rows were imported, it shows
	 * the HTML summary without trailing whitespace, and in both cases it resets the summary, so
	 * the 100 ms poll renders each load once.
	 */
	private void showImports() {
		if (ImportSummary.loaded) {
			CharSequence lVisText;

			if (ImportSummary.rowCount > 0) {
				lVisText = Html.fromHtml(ImportSummary.html.toString());
				tvwViaImportsBestanden.setText(trimTrailingWhitespace(lVisText));
			}

			ImportSummary.reset();
		}
	}

	/**
	 * Walks back from the end past whitespace, e.g. "ab \n" stops at 'b' with i = 1 and returns
	 * "ab"; an all-whitespace source ends with i = -1 and gives an empty sequence, and null gives
	 * "".
	 */
	private CharSequence trimTrailingWhitespace(CharSequence source) {
		if(source == null)
			return "";

		int i = source.length();

		// loop back to the first non-whitespace character
		while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
		}

		return source.subSequence(0, i+1);
	}


	// Container Activity must implement this interface
	public interface InfoListener {
		/**
		 * Both arguments are plain codes chosen by the caller. This fragment only ever passes
		 * code 5.
		 */
		public void onActionSelected(int code, int arg);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// A host that does not implement InfoListener is rejected when attaching, so listener is
		// non-null from attach until onDetach.
		if(context instanceof InfoListener) {
			listener  = (InfoListener) context;
		}
		else{
			throw new RuntimeException(context.toString()
					+ "Info fragment must implement" +
					" OnFragmentInteractionListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_info, container, false);
		// Scoped to the activity, so the rating-hidden flag is shared with other fragments of the
		// same activity.
		viewModel = new ViewModelProvider(requireActivity()).get(WordSearchState.class);
		if(viewModel!=null)
			ratingHidden= viewModel.isRatingHidden();
		// findViews must come before showContent, which uses the found views.
		findViews(view);
		showContent(view);
		return view;
	}

	/**
	 * onDetach() is called when the fragment is no longer connected to the Activity
	 * any references saved in onAttach should be nulled out here to prevent memory leaks.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the import poll while paused; passing null removes every pending callback and
		// message on this handler.
		tmrUiTimer.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new ProgressTimer is started on each resume, and the import poll restarts, with its
		// first check 100 ms later.
		pgtDelayedAction = new ProgressTimer();
		pgtDelayedAction.start();
		tmrUiTimer.postDelayed(uiTimerTask, 100);
	}
    private boolean wasDelayed = false;
    private static int difficulty;
    private WordSearchState viewModel;
}
