/*
 * Shows the result of a finished puzzle: the elapsed time, a difficulty icon, a star rating, the
 * list of best scores and a name field capped at 20 characters. newInstance stores time,
 * difficulty and text size both in the argument bundle and in static fields shared by every
 * instance. onCreate reads time and difficulty back from the bundle. onCreateView then inflates
 * the layout, binds the views and fills them. The host reads the result back through getPlayerName
 * and getTime.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.vocab.LanguageUtils;
import app.vocab.WordSearchGenerator;

import studio.talvatec.vortoserc.R;

import util.CategoryCodec;

public class BesteScoreFragment extends Fragment {
    private static int textSize = 16;

    /**
     * Each value goes to the bundle, which the framework keeps when it recreates the fragment, and
     * also to a static field, so the last call decides what every instance reads from the statics.
     */
    public static BesteScoreFragment newInstance(long theTime, int difficulty, int textSize) {
        BesteScoreFragment ds = new BesteScoreFragment();
        Bundle args = new Bundle();
        args.putLong("tijd", theTime);
        time = theTime;
        args.putInt("moeilijkheid", difficulty);
        BesteScoreFragment.difficulty = difficulty;
        args.putInt("lettergrootte", textSize);
        BesteScoreFragment.textSize = textSize;
        ds.setArguments(args);
        return ds;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring from the bundle lets the statics follow this instance after recreation; a
        // fragment not built through newInstance has no arguments, and getArguments() then returns
        // null here.
        time = getArguments().getLong("tijd");
        difficulty = getArguments().getInt("moeilijkheid");
    }

    private EditText nameInput;
    private TextView bestTimeText;
    private StringBuilder titleBuilder = new StringBuilder(50);
    private StringBuilder timeBuilder = new StringBuilder(20);
    private StringBuilder scoreBuilder = new StringBuilder(100);
    private StringBuilder dateBuilder = new StringBuilder(200);
    private StringBuilder nameBuilder = new StringBuilder(200);
    private Boolean saved = false;
    private LinearLayout bestTimesSection;
    private static long time;
    private static int difficulty = 3;
    private RatingBar starsBar;
    private ImageView difficultyIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_beste_score, container, false);
        // bindViews must run first, because updateDifficultyView reads the fields it assigns.
        bindViews(view);
        updateDifficultyView(view);
        return view;
    }

    private void bindViews(View view) {
        difficultyIcon = view.findViewById(R.id.imvDialogScoreMoeilijkheidsgraad);
        bestTimesSection = view.findViewById(R.id.score_beste_tijden_sectie);
        bestTimeText = view.findViewById(R.id.beste_score_tijd);
        nameInput = view.findViewById(R.id.beste_score_naam);
        starsBar = view.findViewById(R.id.beste_score_sterren);
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        nameInput.setFilters(filterArray);
        nameInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Als de gebeurtenisactie KEY_DOWN is en de KEY_ENTER is ingedrukt, wordt de toets afgevangen
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Returning true consumes Enter, so it never reaches the text field and the
                    // name stays on one line; every other key returns false and is handled
                    // normally.
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view may not exist yet, so the check skips this; otherwise the soft keyboard is
        // closed when the fragment leaves the foreground.
        if (nameInput != null)
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
    }

    /**
     * The same builder is cleared and refilled on each call, so a reference kept from an earlier
     * call changes with it; an empty field falls back to the device model name.
     */
    public StringBuilder getPlayerName() {
        nameBuilder.setLength(0);
        if (nameInput.getText().toString().length() == 0)
            nameBuilder.append(Build.MODEL);
        else
            nameBuilder.append(nameInput.getText().toString());
        return nameBuilder;
    }

    public long getTime() {
        return time;
    }

    //updateMoeilijkheidWeergave
    private void updateDifficultyView(View view) {
        // Levels 1 to 3 give three stars, 4 gives four and 5 gives five; any other value gets the
        // level 3 icon and three stars.
        switch (difficulty) {
            case 1:
                difficultyIcon.setImageResource((R.mipmap.ic_action_moeilijkheid_1));
                starsBar.setNumStars(3);
                break;
            case 2:
                difficultyIcon.setImageResource((R.mipmap.ic_action_moeilijkheid_2));
                starsBar.setNumStars(3);
                break;
            case 3:
                difficultyIcon.setImageResource((R.mipmap.ic_action_moeilijkheid_3));
                starsBar.setNumStars(3);
                break;
            case 4:
                difficultyIcon.setImageResource((R.mipmap.ic_action_moeilijkheid_4));
                starsBar.setNumStars(4);
                break;
            case 5:
                difficultyIcon.setImageResource((R.mipmap.ic_action_moeilijkheid_5));
                starsBar.setNumStars(5);
                break;
            default:
                difficultyIcon.setImageResource((R.mipmap.ic_action_moeilijkheid_3));
                starsBar.setNumStars(3);
                break;

        }

        LanguageUtils.showBestScores(this.bestTimesSection, getActivity());
        this.bestTimeText.setText(CategoryCodec.formatTime(time));

        // The star count set in the switch is replaced here, based on WordSearchGenerator's static
        // difficulty, so only the icon still comes from this fragment's difficulty.
        starsBar.setNumStars(LanguageUtils.starsForScore(WordSearchGenerator.difficulty));
        starsBar.setRating(LanguageUtils.computeScore(WordSearchGenerator.difficulty, WordSearchGenerator.descriptionMode, WordSearchGenerator.questionCount));
    }
}
