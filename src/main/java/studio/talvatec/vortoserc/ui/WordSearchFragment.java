/*
 * Shows the puzzle grid beside a list of words to find, builds that list in code inside a
 * RelativeLayout, and animates each word as it is found. The host VrtsMainActivity supplies the
 * background colour, the landscape flag and callbacks, while WordSearchGenerator's static entries,
 * finished flag and description mode supply the puzzle data. A find arrives through
 * onWordSelected, which pops up the word and rebuilds the list with found words struck through
 * after the rest. Once the puzzle is finished and the pop-up has faded, the saved grid is cleared
 * and the grid fades away. While the fragment is resumed, a handler refreshes the activity's time
 * label every 100 ms.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import app.vocab.WordSearchGenerator;
import studio.talvatec.vortoserc.R;

/**
 * Fragment that shows the word grid and the word list.
 * Supports both vertical and horizontal orientation.
 */
public class WordSearchFragment extends Fragment implements VrtsRasterView.WordFoundListener {

    // --- FIELD DECLARATIONS ---

    public static boolean orientationScreen = true;

    /**
     * Set from the host activity in onActivityCreated and used to load animations and create word
     * views, so those calls need that method to have run first.
     */
    private Context context;
    private View rootView;
    /**
     * Set in onAttach; applyTheme reads colour resources through it, so onAttach must assign it
     * before calling applyTheme.
     */
    private VrtsMainActivity activity;
    private VrtsRasterView gridView;
    private RelativeLayout wordsLayout;
    private TextView wordView, foundView, notificationView;
    private RelativeLayout.LayoutParams wordParams, foundParams;
    /**
     * Placement anchors for the list. anchorView is the last view placed in the single column or
     * in the top row, and rowAnchorView is the last view placed in the second row; both are
     * cleared at the start of every layoutWords run.
     */
    private TextView anchorView, rowAnchorView;
    /**
     * Only one of these two is set by onCreateView, depending on whether the inflated layout's
     * words view is vertical or horizontal.
     */
    private ScrollView verticalWords;
    private HorizontalScrollView horizontalWords;

    // Colors for not found and found words
    private int foundColor = Color.GRAY;
    private int notFoundColor = Color.BLACK;
    private int gridBackground = Color.WHITE;

    // Word list layout
    private int horizontalPadding = 5;
    private int verticalPadding = 8;
    /**
     * Id given to the next generated word view. layoutWords resets it to 100, and the horizontal
     * arrangement tests it (100, 101, even, odd) to choose where each view goes.
     */
    private int nextViewId = 100;
    /**
     * Reused buffer for word text in the vertical list; it is emptied before each word is written.
     */
    private StringBuilder wordBuffer = new StringBuilder(100);
    private int scrollBackground = Color.WHITE;
    private int defaultTextColor = Color.BLACK;
    /**
     * Copied from WordSearchGenerator in onActivityCreated and passed to each entry's getText to
     * choose which text is shown.
     */
    private int descriptionMode = 0;
    /**
     * Static, so one span object is shared by every instance and every view it is set on.
     */
    private final static StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
    private int defaultTextSize = 14;

    // UI Refresh
    private Handler uiHandler = new Handler();
    /**
     * Updates the activity's time label, then reposts itself after 100 ms, so it runs until
     * onPause removes it from uiHandler; onResume starts it with a 1000 ms delay.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            ((VrtsMainActivity) getActivity()).updateTimeLabel();
            uiHandler.postDelayed(refreshRunnable, 100);
        }
    };

    // --- THEMING ---

    private void applyTheme(int scrollBackground) {
        // Picks the light palette when the background's relative luminance (0 for black up to 1
        // for white) is above 0.5. For example, white (1.0) gets the light colours and black (0.0)
        // the dark ones; a luminance of exactly 0.5 also gets the dark set.
        double lum = ColorUtils.calculateLuminance(scrollBackground);
        if (lum > 0.5) {
            // Light background
            foundColor = ContextCompat.getColor(activity, R.color.vortoserc_gevonden_licht);
            notFoundColor = ContextCompat.getColor(activity, R.color.vortoserc_niet_gevonden_licht);
            gridBackground = ContextCompat.getColor(activity, R.color.vortoserc_achtergrond_licht);
        } else {
            // Dark background
            foundColor = ContextCompat.getColor(activity, R.color.vortoserc_gevonden_donker);
            notFoundColor = ContextCompat.getColor(activity, R.color.vortoserc_niet_gevonden_donker);
            gridBackground = ContextCompat.getColor(activity, R.color.vortoserc_achtergrond_donker);
        }
    }

    // --- FACTORY METHOD ---

    public static WordSearchFragment newInstance(boolean orientatiescherm) {
        // Stores the flag in two places: in the arguments, which are kept when the fragment is
        // re-created, and in the static field, which takes effect at once for every instance.
        WordSearchFragment fragment = new WordSearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("orientatiescherm", orientatiescherm);
        orientationScreen = orientatiescherm;
        fragment.setArguments(args);
        return fragment;
    }

    // --- LIFECYCLE METHODS ---

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The activity's loadPuzzleFragment hook runs before context and descriptionMode are set.
        // Then layoutWords builds the list from the generator's current entries, the first build
        // after the view exists.
        super.onActivityCreated(savedInstanceState);
        ((VrtsMainActivity) getActivity()).loadPuzzleFragment();
        context = getActivity();
        descriptionMode = WordSearchGenerator.descriptionMode;
        layoutWords();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The background colour is read once here, so the palette chosen by applyTheme stays fixed
        // for this fragment instance.
        activity = (VrtsMainActivity) getActivity();
        scrollBackground = activity.backgroundColor;
        applyTheme(scrollBackground);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The static flag is restored from the arguments only on re-creation; a fresh instance
        // keeps the value newInstance wrote.
        if (savedInstanceState != null) {
            orientationScreen = getArguments().getBoolean("orientatiescherm");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity's landscape flag picks the horizontal or vertical layout file. The view is
        // inflated without a parent and returned for the framework to attach.
        if (((VrtsMainActivity) getActivity()).landscapeMode) {
            rootView = inflater.inflate(R.layout.fragment_woordzoeker_hor, null);
        } else {
            rootView = inflater.inflate(R.layout.fragment_woordzoeker_vert, null);
        }
        wordsLayout = (RelativeLayout) rootView.findViewById(R.id.wordsList);
        gridView = (VrtsRasterView) rootView.findViewById(R.id.grid);
        notificationView = (TextView) rootView.findViewById(R.id.notification);
        // The type of the words view in the inflated layout decides which scroll container is set.
        // layoutWords later makes the same type test through the activity to choose its
        // arrangement.
        if (rootView.findViewById(R.id.words) instanceof ScrollView) {
            verticalWords = (ScrollView) rootView.findViewById(R.id.words);
            verticalWords.setBackgroundColor(scrollBackground);
        } else {
            horizontalWords = (HorizontalScrollView) rootView.findViewById(R.id.words);
            horizontalWords.setBackgroundColor(scrollBackground);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Passing null removes every pending callback and message on this handler, which stops the
        // self-reposting refresh loop while the fragment is paused.
        uiHandler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHandler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // --- WORD SELECTION AND NOTIFICATION ---

    /**
     * Shows a notification for the given entry and refreshes the word list.
     */
    public void onWordSelected(int entryIndex, int color) {
        // The pop-up starts first, then the list is rebuilt from the entries' current found flags,
        // and only then is the activity told about the find.
        showWordNotification(entryIndex, color);
        layoutWords();
        ((VrtsMainActivity) getActivity()).onWordFound();
    }

    public void fadeOutGrid() {
        Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.fadeout);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the grid's space in the layout, so the word list does not shift.
                // The activity is told only after the animation has ended.
                gridView.setVisibility(View.INVISIBLE);
                ((VrtsMainActivity) getActivity()).onGridHidden();
            }
        });
        gridView.startAnimation(fadeOutAnim);
    }

    public void showWordNotification(int entryIndex, int color) {
        // The view is looked up through the activity on every call, replacing the one stored in
        // onCreateView.
        notificationView = (TextView) getActivity().findViewById(R.id.notification);
        notificationView.setText(WordSearchGenerator.entries.get(entryIndex).word.toString());
        notificationView.setVisibility(View.VISIBLE);
        // ORing in 0xFF000000 forces a fully opaque alpha: an RGB value such as 0x00FF0000 becomes
        // opaque red 0xFFFF0000, and any alpha already in the value is raised to full.
        notificationView.setTextColor(0xFF000000 | color);
        Animation fadeOutAnim = AnimationUtils.loadAnimation(context, R.anim.woord_groter_en_fadeout);
        fadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the enlarge-and-fade animation ends, the pop-up leaves the layout. If the
                // puzzle is finished, the saved "grid" preference is removed with a blocking
                // commit, and only after that does the grid fade.
                notificationView.setVisibility(View.GONE);
                if (WordSearchGenerator.finished) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().remove("grid").commit();
                    fadeOutGrid();
                }
            }
        });
        notificationView.startAnimation(fadeOutAnim);
    }

    // --- WORD LIST LAYOUT ---

    /**
     * Lays out the not-found and found words in the word list.
     * Handles both vertical and horizontal orientation.
     */
    public void layoutWords() {
        // Clear previous views
        wordsLayout.removeAllViews();
        wordsLayout.setBackgroundColor(gridBackground);
        // Converts 3 dp and 2 dp to pixels, rounding to nearest. At density 2.0 this gives
        // (int)6.5 = 6 px horizontally and (int)4.5 = 4 px vertically; at density 1.5 it gives 5
        // px and 3 px.
        horizontalPadding = (int) (0.5f + 3 * getResources().getDisplayMetrics().density);
        verticalPadding = (int) (0.5f + 2 * getResources().getDisplayMetrics().density);
        anchorView = null;
        rowAnchorView = null;
        // Ids restart at 100 on every rebuild because the old views were removed above. With no
        // entries the method stops here, leaving an empty list in the grid background colour.
        nextViewId = 100;
        if (WordSearchGenerator.entries.size() == 0) return;

        // Vertical arrangement: a single right-aligned column in which each view sits below the
        // one before it, with the view given id 100 pinned to the top.
        if (getActivity().findViewById(R.id.words) instanceof ScrollView) {
            // Vertical layout: not found words first
            for (int i = 0; i < WordSearchGenerator.entries.size(); i++) {
                if (WordSearchGenerator.entries.get(i).found) continue;
                wordView = new TextView(context);
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woordenlijst));
                wordBuffer.setLength(0);
                wordBuffer.append(WordSearchGenerator.entries.get(i).getText(descriptionMode).toString());
                wordView.setText(wordBuffer.toString(), TextView.BufferType.SPANNABLE);
                ((Spannable) wordView.getText()).setSpan(strikethroughSpan, 0, wordBuffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                wordView.setText(WordSearchGenerator.entries.get(i).getText(descriptionMode).toString());
                wordView.setGravity(Gravity.CENTER);
                wordView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                wordView.setTextColor(notFoundColor);
                wordParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Only the first view of the whole list gets id 100; every later view, found or
                // not, is chained below anchorView.
                if (nextViewId == 100) {
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    wordView.setLayoutParams(wordParams);
                    wordView.setId(nextViewId);
                    anchorView = wordView;
                } else {
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    wordParams.addRule(RelativeLayout.BELOW, anchorView.getId());
                    wordView.setLayoutParams(wordParams);
                    wordView.setId(nextViewId);
                    anchorView = wordView;
                }
                wordsLayout.addView(wordView);
                nextViewId++;
            }
            // Found words below
            for (int i = 0; i < WordSearchGenerator.entries.size(); i++) {
                // Found entries continue the same id sequence and anchor chain, so they follow the
                // unfound words in the one column, struck through and in the found colour. If
                // every entry is found, the first found word takes id 100 and the top position.
                if (!WordSearchGenerator.entries.get(i).found) continue;
                foundView = new TextView(getActivity());
                foundView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woordenlijst));
                foundView.setText(WordSearchGenerator.entries.get(i).getText(descriptionMode).toString());
                foundView.setGravity(Gravity.CENTER);
                foundView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                foundView.setPaintFlags(foundView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                foundView.setTextColor(foundColor);
                foundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (nextViewId == 100) {
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    foundView.setLayoutParams(foundParams);
                    foundView.setId(nextViewId);
                    anchorView = foundView;
                } else {
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    foundParams.addRule(RelativeLayout.BELOW, anchorView.getId());
                    foundView.setLayoutParams(foundParams);
                    foundView.setId(nextViewId);
                    anchorView = foundView;
                }
                wordsLayout.addView(foundView);
                nextViewId++;
            }
        } else {
            // Horizontal layout: not found words first
            for (int i = 0; i < WordSearchGenerator.entries.size(); i++) {
                if (WordSearchGenerator.entries.get(i).found) continue;
                wordView = new TextView(getActivity());
                wordView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woordenlijst));
                wordView.setText(WordSearchGenerator.entries.get(i).getText(descriptionMode).toString());
                wordView.setGravity(Gravity.CENTER);
                wordView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                wordView.setTextColor(notFoundColor);
                wordParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Horizontal arrangement: words fill two rows, alternating between them. Id 100
                // starts the top row and 101 starts the second row below it; each later even id
                // goes right of the last top-row view, and each odd id goes below that view and
                // right of the last second-row view. With five words, ids 100, 102 and 104 form
                // the top row and 101 and 103 the bottom row.
                if (nextViewId == 100) {
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    wordView.setLayoutParams(wordParams);
                    wordView.setId(nextViewId);
                    anchorView = wordView;
                } else if (nextViewId == 101) {
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    wordParams.addRule(RelativeLayout.BELOW, 100);
                    wordView.setLayoutParams(wordParams);
                    wordView.setId(nextViewId);
                    rowAnchorView = wordView;
                } else if (nextViewId % 2 == 0) {
                    wordParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    wordParams.addRule(RelativeLayout.RIGHT_OF, anchorView.getId());
                    wordView.setLayoutParams(wordParams);
                    wordView.setId(nextViewId);
                    anchorView = wordView;
                } else {
                    // BELOW anchorView puts this view under its top-row partner, whose id is one
                    // less. RIGHT_OF rowAnchorView keeps it after the previous second-row view.
                    wordParams.addRule(RelativeLayout.BELOW, anchorView.getId());
                    wordParams.addRule(RelativeLayout.RIGHT_OF, rowAnchorView.getId());
                    wordView.setLayoutParams(wordParams);
                    wordView.setId(nextViewId);
                    rowAnchorView = wordView;
                }
                wordsLayout.addView(wordView);
                nextViewId++;
            }
            // Found words after, struck through
            for (int i = 0; i < WordSearchGenerator.entries.size(); i++) {
                // Found words continue the alternating two-row sequence after the unfound ones
                // rather than starting a new block. An odd id therefore goes under the preceding
                // even-id view, whichever group that view came from.
                if (!WordSearchGenerator.entries.get(i).found) continue;
                foundView = new TextView(getActivity());
                foundView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.woordenlijst));
                foundView.setText(WordSearchGenerator.entries.get(i).getText(descriptionMode).toString());
                foundView.setGravity(Gravity.CENTER);
                foundView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                foundView.setPaintFlags(foundView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                foundView.setTextColor(foundColor);
                foundParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (nextViewId == 100) {
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    foundView.setLayoutParams(foundParams);
                    foundView.setId(nextViewId);
                    anchorView = foundView;
                } else if (nextViewId == 101) {
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    foundParams.addRule(RelativeLayout.BELOW, 100);
                    foundView.setLayoutParams(foundParams);
                    foundView.setId(nextViewId);
                    rowAnchorView = foundView;
                } else if (nextViewId % 2 == 0) {
                    foundParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    foundParams.addRule(RelativeLayout.RIGHT_OF, anchorView.getId());
                    foundView.setLayoutParams(foundParams);
                    foundView.setId(nextViewId);
                    anchorView = foundView;
                } else {
                    foundParams.addRule(RelativeLayout.BELOW, anchorView.getId());
                    foundParams.addRule(RelativeLayout.RIGHT_OF, rowAnchorView.getId());
                    foundView.setLayoutParams(foundParams);
                    foundView.setId(nextViewId);
                    rowAnchorView = foundView;
                }
                wordsLayout.addView(foundView);
                nextViewId++;
            }
        }
    }
}
