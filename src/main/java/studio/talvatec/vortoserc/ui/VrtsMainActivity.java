/*
 * Runs the word-search game's single activity, which shows one numbered screen at a time in a
 * single fragment container: 0 splash, 1 puzzle, 2 best score, 4 preferences, 5 info and 7 colour
 * picker. showScreen swaps the fragment and sets currentScreen, and onPrepareOptionsMenu decides
 * from that code which menu items are visible. Settings live in public fields: loadPreferences
 * reads them from the default SharedPreferences, savePreferences writes them back and
 * savePreferencesToViewModel copies them into the WordSearchState view model. Puzzle generation
 * and vocabulary import report back through static flags on WordSearchGenerator and
 * VocabularyImporter. A 50 ms polling loop checks those flags; onResume starts the loop and
 * onPause stops it. Interstitial ads are loaded, shown after a found word and reloaded after a
 * growing delay, and an in-app rating flow is requested 3 s after creation.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;

import dialog.ConsentDialog;
import app.vocab.HighScores;
import app.vocab.LanguageList;
import app.vocab.LanguageUtils;
import app.vocab.VocabularyImporter;
import app.vocab.VortoDatabase;
import app.vocab.WordSearchGenerator;
import studio.talvatec.vortoserc.R;
import tasks.CategoryLoader;
import tasks.DifficultyLoader;
import tasks.LayoutGenerator;
import tasks.PendingImport;
import tasks.PuzzleGenerator;
import tasks.SessionTracker;
import util.CategoryCodec;
import util.FontScale;

/**
 * Of the listener callbacks it receives, onActionSelected and onCancelRequested are the two marked
 * as overrides; onClick is registered as a click listener but has an empty body.
 */
public class VrtsMainActivity extends AppCompatActivity implements
  View.OnClickListener, ConsentDialog.ConsentListener,
  InfoFragment.InfoListener {

  private int defaultScreen = 1;
  /**
   * Code of the screen now in the container, or -1 until showScreen first runs;
   * onPrepareOptionsMenu, onBackPressed and the cancel and confirm menu items all branch on it.
   */
  private int currentScreen = -1;

  private TextView actionBarTime;
  private Menu optionsMenu;
  private SharedPreferences preferences;
  private CircularProgressView progressView;
  private DifficultyLoader scoreLoader;
  private LinearLayout fragmentsLayout;
  private LinearLayout adBannerContainer;
  /**
   * Static, so it is shared by every instance of the activity and outlives recreation;
   * onActionSelected overwrites it on each call.
   */
  private static int lastActionCode = 8;
  private static String interstitialAdUnitId = "ca-app-pub-0000000000000000/0000000000";
  /**
   * Set in findViews; showScreen always passes it to replaceFragment as the target container.
   */
  private int fragmentContainerId = 0;
  private FrameLayout fragmentContainer;
  private TextView fragmentHeader;
  private SplashFragment plonsFragment;
  private PuzzleGenerator puzzleGenerator;
  private LayoutGenerator layoutGenerator;
  private CategoryLoader categoryLoader;
  private PendingImport pendingImport;
  private SessionTracker wordsLoader;
  private Fragment currentFragment = null;
  private WordSearchFragment puzzleFragment;
  private Time currentTime = new Time();
  /**
   * The menu's confirm branch replaces this with the fragment found under the tag "bestescore",
   * which is null when that screen is not shown.
   */
  private BesteScoreFragment scoreFragmentRef = new BesteScoreFragment();
  private PreferencesFragment preferencesFragmentRef = new PreferencesFragment();
  private InfoFragment infoFragmentRef = new InfoFragment();
  private ColorPickerDialog colorFragment;
  private ReviewManager reviewManager;
  private ReviewInfo reviewInfo;
  private AdView bannerAd;
  private WordSearchState viewModel;
  private com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd;
  private int pendingCounter = 0;
  private int lastActionArgument = -1;
  private int stars;
  private int minFontSize = 16;
  private FrameLayout contentFrame;
  private StringBuilder dateStamp = new StringBuilder(50);
  private boolean wordsChanged = false;
  private boolean hasWarning = false;
  private boolean hasOpenPuzzle = false;
  private boolean wasPaused = false;
  private boolean hasPendingToast = false;
  /**
   * Set by handleGameResult when the generator reports state 3; the delayed post in
   * returnToPreviousScreen reads it 200 ms later and starts no new puzzle while it is true.
   */
  private boolean gameQueued = false;
  private boolean hasSavedState = false;
  /**
   * True from onSaveInstanceState until the next onCreate; while it is set, replaceFragment
   * commits with state loss allowed.
   */
  private boolean stateSaved = false;
  /**
   * Set in onCreate: true when the device's current orientation already matches the one
   * landscapeMode requests, otherwise false, and then onCreate starts the score and layout
   * loaders.
   */
  private boolean compactLayout = true;
  private boolean skipReturnCheck = false;
  private StringBuilder summaryBuilder = new StringBuilder(100);
  public StringBuilder reportBuilder = new StringBuilder(200);
  /**
   * Holds every delayed UI post (label changes, the auto-start of a puzzle, the ad reload and the
   * rating check), so the single removeCallbacksAndMessages call in onDestroy drops them all.
   */
  private Handler uiHandler = new Handler();
  private Point screenSize = new Point();
  private int screenWidth = 800;
  private int screenHeight = 600;
  public double screenInches = 4.00;
  public boolean isLargeScreen = false;
  public int gridWidth = 256;
  public int gridHeight = 256;
  public int gridColumns = 0;
  public int gridRows = 0;
  public int maxFontSize = 16;
  public int letterSize = 16;
  public int hintSize = 16;
  private boolean hintsAvailable = false;
  public int difficulty = 3;
  public int questionMarkMode = 0;
  public int descriptionMode = 0;
  public StringBuilder languageBuilder = new StringBuilder(20);
  public StringBuilder categoriesBuilder = new StringBuilder(500);
  /**
   * Colours as stored in preferences; loadPreferences copies them into backgroundColor and
   * letterColor, which the colour picker edits and savePreferences writes back.
   */
  public int backgroundColorSetting = Color.WHITE;
  public int letterColorSetting = Color.BLACK;
  public boolean markingFound = true;
  public int fontSizeAdjust = 0;
  public boolean interstitialEnabled = false;
  /**
   * loadPreferences clears 20 builders and then replaces the array with the result of
   * CategoryCodec.parseCategories, so the array's length is set by that parser.
   */
  public StringBuilder[] categoryBuilders = new StringBuilder[20];
  public boolean allCategories = true;
  public boolean landscapeMode = true;
  /**
   * Stored flag that limits the screen-size choice of landscapeMode in onCreate to the first run.
   */
  private boolean sizeDetermined = false;
  public StringBuilder selectionPathBuilder = new StringBuilder(200);
  public StringBuilder searchPathBuilder = new StringBuilder(200);
  public boolean readPermissionGranted = false;
  public boolean tutorialSeen = false;
  public boolean filePickerAgreed = false;
  public int backgroundColor = Color.WHITE;
  public int letterColor = Color.BLACK;
  private int pickerColor = Color.WHITE;
  public int pickerTarget = 1; // 1 = achtergrondkleur; 2 = letterkleur
  /**
   * Day number from FontScale.toDayNumber; loadPreferences falls back to today, and the save in
   * onCreate stores that value, so the 7-day wait in requestReview counts from the first launch.
   */
  public int firstDay = 7;
  /**
   * loadPreferences replaces this with the stored count, or 0 when none is stored; onCreate adds
   * one on every creation, recreation included.
   */
  public int usageCount = 10;
  public boolean ratingFailed = false;
  public boolean ratingPassed = false;
  private boolean referrerChecked = false;
  private StringBuilder titleBuilder = new StringBuilder(50);
  private StringBuilder toastTitleBuilder = new StringBuilder(100);
  private StringBuilder toastMessageBuilder = new StringBuilder(200);

  private boolean exampleAdShown = false;
  private CountDownTimer adTimer = null;
  private CountDownTimer interstitialTimer = null;

  /**
   * Kept separate from uiHandler so that onPause can stop the polling loop without dropping the
   * other delayed posts.
   */
  private Handler delayHandler = new Handler();
  private Runnable checkRunnable = new Runnable() {
    @Override
    public void run() {
      // Each 50 ms tick checks the board-ready, game-result and import-ready flags in that order
      // and then posts itself again, so the loop runs until onPause removes it.
      handleGameQueued();
      handleGameResult();
      handleImportResult();
      delayHandler.postDelayed(checkRunnable, 50);
    }
  };

  // Base delay plus a random extra of up to 100 percent
  private int computeDelay() {
    // Example: with an interstitial count of 2 the base is 3,600,000 ms, and a random value of 50
    // adds 1,800,000 for 5,400,000 ms; with a count of 0 and a random value of 0 the result is
    // 600,000 ms.
    int baseDelay;
    if (viewModel.getInterstitialCount() > 0) {
      baseDelay = viewModel.getInterstitialCount() * 1800000;
    } else {
      baseDelay = 600000;
    }
    int randomPercent = FontScale.randomInRange(0, 100);
    int timingVariation = randomPercent * baseDelay / 100;
    // A random value of 0 gives a variation of 0, and the base is then returned unchanged.
    if (timingVariation > 0) {
      return (baseDelay + timingVariation);
    } else {
      return baseDelay;
    }
  }


  private void loadColorPicker() {

    // The picker is found by the tag that showScreen gives it in case 7; if it is not found, both
    // colours stay as they were.
    colorFragment = (ColorPickerDialog)getSupportFragmentManager().findFragmentByTag("kleurkiezer");
    if (colorFragment != null) {
      // pickerTarget decides which working colour takes the picked value: 1 selects the
      // background, and any other value selects the letters.
      if (pickerTarget == 1) {
        backgroundColor = colorFragment.getColor();
      } else {
        letterColor = colorFragment.getColor();
      }
    }
  }

  private void handleGameResult() {

    if (WordSearchGenerator.loaded) {
      // State 3 marks a game that is ready; returnToPreviousScreen then shows the puzzle, while
      // any other state clears gameQueued so the delayed auto-start there can run.
      if (WordSearchGenerator.state == 3) {
        gameQueued = true;
      } else {
        gameQueued = false;
      }
      returnToPreviousScreen();
      setProgressVisible(false);
      // Resetting the flag makes sure each completed load is handled by a single tick of the
      // polling loop.
      WordSearchGenerator.resetLoaded();
    }
  }

  private void handleImportResult() {

    if (VocabularyImporter.ready) {
        // The toast shows VocabularyImporter.entryCount followed by the new-words text, for
        // example "12" and that text.
        VocabularyImporter.finishImport();
        setProgressVisible(false);
        toastTitleBuilder.setLength(0);
        toastTitleBuilder.append(getText(R.string.toast_import_gereed));
        toastMessageBuilder.setLength(0);
        toastMessageBuilder.append(String.valueOf(VocabularyImporter.entryCount) + " " + getText(R.string.toast_import_nieuwe_woorden));
        CategoryCodec.showToast(VrtsMainActivity.this, toastTitleBuilder, toastMessageBuilder);
    }
  }

  private void handleGameQueued() {

    // Like handleGameResult, but returnToPreviousScreen decides from WordSearchGenerator.state and
    // not from gameQueued.
    if (WordSearchGenerator.boardReady) {
      returnToPreviousScreen();
      setProgressVisible(false);
      WordSearchGenerator.resetBoardReady();
    }
  }

  private void enableHomeButton() {

    // Needs the action bar, so it can only run once the content view is set, which findViews
    // requires anyway.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
  }

  private void shareApp() {

    // Sends a plain-text share with the app name as subject and an intro text plus the store page
    // as body, through a chooser titled by a resource string.
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.putExtra(Intent.EXTRA_SUBJECT,
      getResources().getString(R.string.app_name));
    sendIntent.putExtra(Intent.EXTRA_TEXT,
      getResources().getString(R.string.info_delen_intro_voor_link) + " " +
        "https://play.google.com/store/apps/details?id=studio.talvatec.vortoserc" + " ");
    sendIntent.setType("text/plain");
    startActivity(Intent.createChooser(sendIntent,
      getResources().getString(R.string.info_delen_via)));
  }

  private void loadPreferences() {

    // Every field is overwritten with its stored value or a default; because onResume and
    // onPrepareOptionsMenu call this method, a field change that has not been stored with
    // savePreferences is lost at the next menu preparation.
    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    difficulty = preferences.getInt("moeilijkheid", 3);
    questionMarkMode = preferences.getInt("fractievraagtekens", 0);
    descriptionMode = preferences.getInt("omschrijving", 0);
    languageBuilder.setLength(0);
    languageBuilder.append(preferences.getString("taal", ""));

    // An empty stored language is filled from LanguageList.selected; if that is empty too, a
    // SessionTracker session is started and the builder stays empty.
    if (languageBuilder.length() == 0) {
      if (LanguageList.selected.length() > 0) {
        languageBuilder.append(LanguageList.selected);

      } else {
        wordsLoader = new SessionTracker();
        wordsLoader.startSession();
      }
    }
    categoriesBuilder.setLength(0);
    categoriesBuilder.append(preferences.getString("categorien", ""));

    for (int c = 0; c < 20; c++) {

      // Clears the old builders before the parser replaces the array, so any code still holding
      // the previous array sees them empty.
      if (categoryBuilders[c] != null) {
        categoryBuilders[c].setLength(0);
      }
    }
    categoryBuilders = CategoryCodec.parseCategories(categoriesBuilder);

    allCategories = preferences.getBoolean("allecategorien", true);
    backgroundColorSetting = preferences.getInt("achtergrondkleur", Color.WHITE);
    letterColorSetting = preferences.getInt("letterkleur", Color.BLACK);
    markingFound = preferences.getBoolean("markeringgevonden", true);
    fontSizeAdjust = preferences.getInt("fontsizeaanpassing", 0);

    gridWidth = preferences.getInt("breedteraster", 400);
    gridHeight = preferences.getInt("hoogteraster", 400);
    gridColumns = preferences.getInt("kolommenraster", 10);
    gridRows = preferences.getInt("rijenraster", 10);
    interstitialEnabled = preferences.getBoolean("interstitialadvertenties", true);
    landscapeMode = preferences.getBoolean("schermorientatie", true);
    sizeDetermined = preferences.getBoolean("afmetingbepaald", false);
    // The working colours are reset to the stored ones on each load.
    backgroundColor = backgroundColorSetting;
    letterColor = letterColorSetting;

    selectionPathBuilder.setLength(0);
    selectionPathBuilder.append(preferences.getString("vrts_selectiepad", ""));
    searchPathBuilder.setLength(0);
    searchPathBuilder.append(preferences.getString("vrts_zoekpad", ""));
    readPermissionGranted = preferences.getBoolean("vrts_toestemming_lezen", false);
    tutorialSeen = preferences.getBoolean("vrts_uitleg_begrepen", false);
    filePickerAgreed = preferences.getBoolean("vrts_file_picker_akkoord", false);
    firstDay = preferences.getInt("vrts_eerste_dag", FontScale.toDayNumber(LocalDate.now()));
    usageCount = preferences.getInt("vrts_keren_gebruikt", 0);
    ratingFailed = preferences.getBoolean("vrts_beoordeling_mislukt", false);
    ratingPassed = preferences.getBoolean("vrts_beoordeling_gelukt", false);
    referrerChecked = preferences.getBoolean("vrts_checkedInstallReferrer", false);

  }

  private void onReviewInfoReady(Task<ReviewInfo> task) {

    // Does nothing when the request failed. On success the rating flow is launched, and its
    // completion, whether or not the user rated, sets ratingPassed, stores it and hides the rating
    // option through the view model.
    if (task.isSuccessful()) {
      reviewInfo = task.getResult();
      Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
      flow.addOnFailureListener(new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {

          return;
        }
      });
      flow.addOnCompleteListener(new OnCompleteListener<Void>() {
        @Override
        public void onComplete(Task<Void> task) {

          ratingPassed = true;
          savePreferences();
          viewModel.setRatingHidden(ratingPassed);
        }
      });
    }
  }

  private void startNewGame() {

    // While WordSearchGenerator.finished is false, the player must answer a consent dialog first;
    // otherwise a new puzzle starts at once.
    if (!WordSearchGenerator.finished) {
      showConsentDialog();
    } else {
      startNewPuzzle();
    }
  }

  private void savePreferencesToViewModel() {
    // The view model gets the stored colour settings for both the settings and the working
    // colours, and ratingPassed as its rating-hidden flag.
    viewModel.setDifficulty(difficulty);
    viewModel.setQuestionMarkMode(questionMarkMode);
    viewModel.setDescriptionMode(descriptionMode);
    viewModel.setLanguage(languageBuilder.toString());
    viewModel.setCategories(categoriesBuilder.toString());
    viewModel.setCategoryBuilders(categoryBuilders);
    viewModel.setAllCategories(allCategories);
    viewModel.setBackgroundColorSetting(backgroundColorSetting);
    viewModel.setLetterColorSetting(letterColorSetting);
    viewModel.setMarkingFound(markingFound);
    viewModel.setFontSizeAdjust(fontSizeAdjust);
    viewModel.setInterstitialEnabled(interstitialEnabled);
    viewModel.setLandscapeMode(landscapeMode);
    viewModel.setSizeDetermined(sizeDetermined);
    viewModel.setBackgroundColor(backgroundColorSetting);
    viewModel.setLetterColor(letterColorSetting);
    viewModel.setSelectionPath(selectionPathBuilder.toString());
    viewModel.setSearchPath(searchPathBuilder.toString());
    viewModel.setReadPermissionGranted(readPermissionGranted);
    viewModel.setTutorialSeen(tutorialSeen);
    viewModel.setFilePickerAgreed(filePickerAgreed);
    viewModel.setRatingHidden(ratingPassed);
  }

  private void findViews() {

    // Must run after setContentView; every view here is looked up in the
    // main_vortoserc_een_fragment layout.
    contentFrame = (FrameLayout)findViewById(R.id.content_frame);
    fragmentsLayout = (LinearLayout)findViewById(R.id.fragmenten);
    fragmentContainerId = R.id.fragment_een_container;
    fragmentContainer = (FrameLayout)findViewById(R.id.fragment_een_container);
    fragmentHeader = (TextView)findViewById(R.id.fragment_een_header);
    adBannerContainer = (LinearLayout)findViewById(R.id.llyAdBanner);
    progressView = (CircularProgressView)findViewById(R.id.ronde_voortgangs_view);
    enableHomeButton();
  }

  @Override
  public void onClick(View v) {

  }

  private void restartApp() {

    // Deletes the saved game and then launches this app's package through
    // LanguageUtils.launchPackage.
    WordSearchGenerator.deleteSavedGame();
    LanguageUtils.launchPackage(this, "studio.talvatec.vortoserc");
  }

  private void showImportStarted() {
    toastTitleBuilder.setLength(0);
    toastTitleBuilder.append(getText(R.string.toast_import_gestart));
    toastMessageBuilder.setLength(0);
    toastMessageBuilder.append(getText(R.string.toast_import_wachten));
    CategoryCodec.showToast(VrtsMainActivity.this, toastTitleBuilder, toastMessageBuilder);
  }

  private void showTimeLabel() {

    if (actionBarTime != null) {
      actionBarTime.setText(getText(R.string.action_tijd));
    }
  }

  private void clearTimeLabel() {

    if (actionBarTime != null) {
      actionBarTime.setText("");
    }
  }

  private void showScreen(int code, int def) {

    // currentFragment is reset before the switch; codes 3 and 6 have no case, so for them only
    // currentScreen, the timer and the time label change.
    currentScreen = code;
    currentFragment = null;

    // The game timer runs only while the puzzle screen (code 1) is shown; every other code stops
    // it and blanks the time label.
    if (code == 1) {
      WordSearchGenerator.startTimer();

    } else {
      WordSearchGenerator.stopTimer();
      clearTimeLabel();
    }
    switch (currentScreen) {

      case 0:
        refreshOptionsMenu(1, 0, 0, code, def, false);
        currentFragment = new SplashFragment();
        fragmentHeader.setVisibility(View.GONE);
        // The tags given here ("plons", "puzzel", "bestescore", "voorkeuren", "kleurkiezer") are
        // the ones that loadPlonsFragment, loadPuzzleFragment, loadColorPicker and the menu
        // handlers look up later.
        replaceFragment(currentFragment, fragmentContainerId, "plons");
        break;

      case 1:
        currentFragment = WordSearchFragment.newInstance(landscapeMode);
        fragmentHeader.setVisibility(View.GONE);
        replaceFragment(currentFragment, fragmentContainerId, "puzzel");
        refreshOptionsMenu(1, 0, 0, code, def, false);
        break;

      case 2:
        currentFragment = BesteScoreFragment.newInstance(WordSearchGenerator.elapsedTime, difficulty, fontSizeAdjust);
        fragmentHeader.setVisibility(View.VISIBLE);
        fragmentHeader.setText(getString(R.string.fragment_beste_score));
        replaceFragment(currentFragment, fragmentContainerId, "bestescore");
        refreshOptionsMenu(1, 6, 5, code, def, true);
        break;

      case 4:
        currentFragment = PreferencesFragment.newInstance(difficulty, descriptionMode, questionMarkMode, languageBuilder, categoryBuilders, allCategories, backgroundColor, letterColor, markingFound, fontSizeAdjust, interstitialEnabled, landscapeMode);
        fragmentHeader.setVisibility(View.VISIBLE);
        fragmentHeader.setText(getString(R.string.fragment_voorkeuren));
        replaceFragment(currentFragment, fragmentContainerId, "voorkeuren");
        refreshOptionsMenu(1, 6, 5, code, def, true);
        break;

      case 5:
        currentFragment = new InfoFragment();
        fragmentHeader.setVisibility(View.VISIBLE);
        fragmentHeader.setText(getString(R.string.fragment_info));
        replaceFragment(currentFragment, fragmentContainerId, "info");
        refreshOptionsMenu(1, 0, 6, code, def, true);
        break;

      case 7:
        fragmentHeader.setVisibility(View.VISIBLE);
        fragmentHeader.setText(getString(R.string.fragment_info));

        // The picker starts from the working colour named by pickerTarget, and the header names
        // which colour is being picked.
        if (pickerTarget == 1) {
          fragmentHeader.setText(getResources().getString(R.string.fragment_kleurkiezer_achtergrond));
          pickerColor = backgroundColor;

        } else {
          fragmentHeader.setText(getResources().getString(R.string.fragment_kleurkiezer_letters));
          pickerColor = letterColor;
        }
        currentFragment = ColorPickerDialog.newInstance(
          pickerColor, pickerTarget);
        replaceFragment(currentFragment, fragmentContainerId, "kleurkiezer");
        refreshOptionsMenu(1, 6, 5, code, def, true);
        break;
    }
  }

  private void showConsentDialog() {

    FragmentManager fragmentManager = getSupportFragmentManager();
    // Shown under the tag "nieuwspeldialoog"; the dialog's answer comes back through the listener
    // callbacks.
    DialogFragment newDialogFragment = ConsentDialog.newInstance(getString(R.string.animatie_toestemming_dialoog_titel));
    newDialogFragment.show(fragmentManager, "nieuwspeldialoog");

  }

  private void setProgressVisible(Boolean visible) {

    // The spinner changes at once, but the time label changes 1500 ms later; earlier posts are not
    // cancelled, so quick toggles apply in the order they were posted.
    if (visible) {
      progressView.setVisibility(View.VISIBLE);
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {

          showTimeLabel();
        }
      }, 1500);

    } else {
      progressView.setVisibility(View.GONE);
      uiHandler.postDelayed(new Runnable() {
        @Override
        public void run() {

          clearTimeLabel();
        }
      }, 1500);
    }
  }

  private void returnToPreviousScreen() {

    // State 3 means a game is ready, so the puzzle screen is shown. Otherwise the splash screen is
    // shown, and unless the state is 2 or skipReturnCheck is set, a new puzzle starts 200 ms later
    // if gameQueued is still false by then.
    if (WordSearchGenerator.state == 3) {
      showScreen(1, 2);
      skipReturnCheck = false;

    } else {

      if (currentScreen != 0) {
        showScreen(0, 2);
      }

      if (WordSearchGenerator.state != 2 && !skipReturnCheck) {
        uiHandler.postDelayed(new Runnable() {
          @Override
          public void run() {
            if (!gameQueued) {
              startNewPuzzle();
            }
          }
        }, 200);
      }
    }
  }

  private void loadInterstitialAd() {

    // Cleared first, so scheduleInterstitialAd skips showing while a load is pending.
    interstitialAd = null;
    AdRequest adRequest = new AdRequest.Builder().build();
    com.google.android.gms.ads.interstitial.InterstitialAd.load(this, interstitialAdUnitId, adRequest,
     new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
      @Override
      public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd ad) {
        interstitialAd = ad;
        // Marks an ad as available; onWordFound schedules it only while this flag is set.
        viewModel.setInterstitialLoaded(true);
        interstitialAd.setFullScreenContentCallback(new com.google.android.gms.ads.FullScreenContentCallback() {
          @Override
          public void onAdDismissedFullScreenContent() {
            // After a dismissal the next ad is loaded after the delay from computeDelay, which
            // grows with the number of ads shown.
            interstitialAd = null;
            uiHandler.postDelayed(new Runnable() {
              @Override
              public void run() {
                loadInterstitialAd();
              }
            }, computeDelay());
          }

          @Override
          public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
            // A failed show or a show that has started only drops the reference; it does not
            // reload here, and only a dismissal triggers the next load.
            interstitialAd = null;
          }

          @Override
          public void onAdShowedFullScreenContent() {
            interstitialAd = null;
          }
        });
      }
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        // A failed load is not retried from here.
        interstitialAd = null;
      }
    });
  }
  
  private void replaceFragment(Fragment fragment, int container, String tag) {

    FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
    tx.replace(container, fragment, tag);
    // Every screen change goes on the back stack, so the super.onBackPressed call in onBackPressed
    // pops the previous fragment.
    tx.addToBackStack(null);
    // commit throws IllegalStateException after onSaveInstanceState, which is why stateSaved
    // switches to commitAllowingStateLoss.
    if (stateSaved) {
      tx.commitAllowingStateLoss();

    } else {
      tx.commit();
    }
  }

  private void refreshOptionsMenu(int def, int def1, int def2, int code, int def3, Boolean transactionActive) {

    // Only invalidates the menu once onCreateOptionsMenu has stored it; onPrepareOptionsMenu then
    // picks the items from currentScreen, and the arguments do not affect the result.
    if (optionsMenu != null) {

      invalidateOptionsMenu();
    }
  }

  public void requestReview(boolean checkRequirements) {

    // With checks on, the flow is skipped once a rating has passed, or until 7 days have gone by
    // since firstDay with at least 10 uses. Example: firstDay 100 and today 106 gives 6 and
    // returns; on day 107 with 10 uses the request goes ahead.
    if (checkRequirements) {
      if (ratingPassed) {
        return;
      }
      long today = FontScale.toDayNumber(LocalDate.now());

      if (today - firstDay < 7 || usageCount < 10) {
        return;
      }

    }
    VrtsMainActivity activity = this;

    Task<ReviewInfo> request = reviewManager.requestReviewFlow();
    // The result is handled in onReviewInfoReady; a failure is ignored and nothing is stored.
    request.addOnCompleteListener(task -> activity.onReviewInfoReady(task));
    request.addOnFailureListener(new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {

        return;
      }
    });
  }

  public void onContainerSized(int containerWidth, int containerHeight) {

    // The values read from the container are overwritten below in both orientation branches, so
    // the arguments decide the stored size.
    gridWidth = fragmentContainer.getWidth();

    if (Build.MODEL.equals("Kindle Fire")) {
      gridHeight = Math.min(fragmentContainer.getHeight(), 811);

    } else {
      gridHeight = fragmentContainer.getHeight();
    }
    int spUiFootprint = CategoryCodec.dpToPx(this, 60);
    int adBannerHeight = CategoryCodec.dpToPx(this, 150);

    // With landscapeMode set, 60 dp is taken off the height; otherwise 150 dp is taken off the
    // width. Example: if dpToPx returns 120 for 60 dp, a 1080 x 1600 container gives a 1080 x 1480
    // grid.
    if (landscapeMode) {
      gridHeight = containerHeight - spUiFootprint;
      gridWidth = containerWidth;

    } else {
      gridWidth = containerWidth - adBannerHeight;
      gridHeight = containerHeight;
    }
    WordSearchGenerator.variant = fontSizeAdjust;
    // Stores the new grid size at once, so the next loadPreferences does not overwrite it.
    savePreferences();
  }

  public void savePreferences() {

    preferences = PreferenceManager.getDefaultSharedPreferences(this);
    // Writes the working colours, not the settings fields, under the colour keys. apply writes in
    // the background, but later reads through the same SharedPreferences see the new values.
    SharedPreferences.Editor editor = preferences.edit();
    editor.putInt("moeilijkheid", difficulty);
    editor.putInt("fractievraagtekens", questionMarkMode);
    editor.putInt("omschrijving", descriptionMode);
    editor.putString("taal", languageBuilder.toString());
    editor.putString("categorien", categoriesBuilder.toString());
    editor.putBoolean("allecategorien", allCategories);
    editor.putInt("achtergrondkleur", backgroundColor);
    editor.putInt("letterkleur", letterColor);
    editor.putBoolean("markeringgevonden", markingFound);
    editor.putInt("fontsizeaanpassing", fontSizeAdjust);
    editor.putInt("breedteraster", gridWidth);
    editor.putInt("hoogteraster", gridHeight);
    editor.putInt("kolommenraster", gridColumns);
    editor.putInt("rijenraster", gridRows);
    editor.putBoolean("interstitialadvertenties", interstitialEnabled);
    editor.putBoolean("schermorientatie", landscapeMode);
    editor.putBoolean("afmetingbepaald", sizeDetermined);
    editor.putString("vrts_selectiepad", selectionPathBuilder.toString());
    editor.putString("vrts_zoekpad", searchPathBuilder.toString());
    editor.putBoolean("vrts_toestemming_lezen", readPermissionGranted);
    editor.putBoolean("vrts_uitleg_begrepen", tutorialSeen);
    editor.putBoolean("vrts_file_picker_akkoord", filePickerAgreed);
    editor.putInt("vrts_eerste_dag", firstDay);
    editor.putInt("vrts_keren_gebruikt", usageCount);
    editor.putBoolean("vrts_beoordeling_mislukt", ratingFailed);
    editor.putBoolean("vrts_beoordeling_gelukt", ratingPassed);
    editor.putBoolean("vrts_checkedInstallReferrer", referrerChecked);
    editor.apply();
  }

  public void onWordFound() {

    // An ad is scheduled only while the view model marks one as loaded, and scheduleInterstitialAd
    // clears that mark, so one load is shown at most once.
    if (viewModel.isInterstitialLoaded()) {
      scheduleInterstitialAd();
    }
    // A new CategoryLoader is started for every found word.
    categoryLoader = new CategoryLoader();
    categoryLoader.load();
  }

  public void onGridHidden() {

    // The score is computed before the state changes; it comes from the puzzle's difficulty,
    // description mode and question count, and the time only counts in qualifiesForTop.
    int scoreCandidate = LanguageUtils.computeScore(WordSearchGenerator.difficulty,
      WordSearchGenerator.descriptionMode, WordSearchGenerator.questionCount);
    WordSearchGenerator.stopTimer();
    // State 1 is set so that later calls to startNewPuzzle and returnToPreviousScreen do not treat
    // this game as ready or as being generated.
    WordSearchGenerator.state = 1;

    if (HighScores.qualifiesForTop(WordSearchGenerator.elapsedTime.intValue(), scoreCandidate)) {
      showScreen(2, 2);

    } else {
      startNewPuzzle();
    }
  }

  public void showColorPickerFor(int target) {

    // pickerTarget must be set before showScreen(7), which reads it to choose the starting colour
    // and the header.
    pickerTarget = target;
    showScreen(7, 2);
  }

  public void startNewPuzzle() {

    // A missing language is taken from LanguageList.selected, and allCategories is forced on,
    // since the stored categories may not fit that language.
    if (languageBuilder.length() == 0) {
      languageBuilder.append(LanguageList.selected);
      allCategories = true;

    }
    // No new generator starts while the state is 2; the spinner shown here is hidden by the
    // polling loop once a generator flag is set.
    if (WordSearchGenerator.state != 2) {
      puzzleGenerator = new PuzzleGenerator(difficulty, fontSizeAdjust, questionMarkMode,
        descriptionMode, gridHeight, gridWidth, screenInches, languageBuilder, categoryBuilders,
        allCategories);
      puzzleGenerator.generate();
      setProgressVisible(true);
    }
    // The splash screen covers the container while the puzzle is being built.
    if (currentScreen != 0) {
      showScreen(0, 2);
    }
  }

  @Override
  public void onActionSelected(int code, int arg) {

    lastActionCode = code;
    lastActionArgument = arg;

    switch (lastActionCode) {

      case 5:
        // Under code 5, argument 5 shares the app and argument 6 asks for a rating without the day
        // and usage checks; any other argument does nothing.
        switch (lastActionArgument) {

          case 5:
            shareApp();
            break;
          case 6:
            requestReview(false);
            break;
        }
        break;

      case 4:
        if (lastActionArgument == 2) {
          // refreshHintFlag changes hintsAvailable only for code 8, so for code 4 only the save
          // has an effect.
          refreshHintFlag(4);
          savePreferences();
        }
        break;
      case 8:
        if (lastActionArgument == 2) {
          refreshHintFlag(8);
          savePreferences();
        }
        break;
    }
  }

  @Override
  public void onCancelRequested(int mode) {

    if (mode == 2) {

      // A new puzzle starts only when no puzzle is open, the state is not 2 and hasWarning is off;
      // in every other case the player gets the same warning toast.
      if (!hasOpenPuzzle && WordSearchGenerator.state != 2) {

        if (hasWarning) {

          toastTitleBuilder.setLength(0);
          toastTitleBuilder.append(getText(R.string.toast_warning));
          toastMessageBuilder.setLength(0);
          toastMessageBuilder.append(getText(R.string.toast_herstellen_puzzel_bezig));

          CategoryCodec.showToast(VrtsMainActivity.this, toastTitleBuilder, toastMessageBuilder);

        } else {

          startNewPuzzle();
        }

      } else {

        toastTitleBuilder.setLength(0);
        toastTitleBuilder.append(getText(R.string.toast_warning));
        toastMessageBuilder.setLength(0);
        toastMessageBuilder.append(getText(R.string.toast_herstellen_puzzel_bezig));
        CategoryCodec.showToast(VrtsMainActivity.this, toastTitleBuilder, toastMessageBuilder);
      }
    }
  }

  public void updateTimeLabel() {

    // elapsedTime holds the time of earlier runs; while the timer runs, the time since startTime
    // is added. Example: 60000 ms stored and 30 s since start gives 90000 ms to format.
    long updated = WordSearchGenerator.elapsedTime;

    if (WordSearchGenerator.timing) {
      currentTime.setToNow();
      updated = updated + currentTime.toMillis(true)
        - WordSearchGenerator.startTime.toMillis(true);
    }
    if (actionBarTime != null) {
      actionBarTime.setText(CategoryCodec.formatTime(updated));
    }
  }

  private void refreshHintFlag(int code) {

    if (code == 8) {
      // Only code 8 copies the view model's done flag into hintsAvailable; other codes leave it as
      // it is.
      hintsAvailable = viewModel.isDone();
    }
  }

  /**
   * Shows the loaded ad after an 1800 ms countdown. onPause cancels that countdown. It raises the
   * interstitial count that computeDelay multiplies and clears the loaded flag, so the same load is
   * not scheduled twice.
   */
  public void scheduleInterstitialAd() {

    if (interstitialAd != null) {

      interstitialTimer = new CountDownTimer(1800, 500) {

        @Override
        public void onFinish() {
          // Uses the interstitialAd field as it is when the countdown ends.
          interstitialAd.show(VrtsMainActivity.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
      };
      interstitialTimer.start();
      viewModel.incrementInterstitialCount();
      viewModel.setInterstitialLoaded(false);
    }
  }

  public void applyBackgroundColors(boolean orientationChanged) {

    // A change of orientation restarts the whole app, dropping the saved game; otherwise the new
    // background is painted and the puzzle screen, if shown, is rebuilt so that it picks up the
    // colours.
    if (orientationChanged) {
      restartApp();

    } else {
      fragmentsLayout.setBackgroundColor(backgroundColor);
      adBannerContainer.setBackgroundColor(backgroundColor);
      if (currentScreen == 1) { // 1 = scherm met puzzel

        showScreen(1, 2);
      }
    }
  }

  private void launchFilePicker() {

    // Opens the system document picker filtered to OpenDocument spreadsheet files.
    filePickerLauncher.launch(new String[] { "application/vnd.oasis.opendocument.spreadsheet" });
  }

  private void importFile() {
    launchFilePicker();
  }

  /**
   * Registered in a field initialiser, because registerForActivityResult has to run before the
   * activity is started.
   */
  ActivityResultLauncher<String[]> filePickerLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(),
    new ActivityResultCallback<Uri>() {
      @Override
      public void onActivityResult(Uri result) {

        // Backing out of the picker gives no file, and nothing is imported.
        if (result == null) return;
        // The import runs as a PendingImport; handleImportResult in the polling loop later hides
        // the spinner and reports the entry count.
        pendingImport = new PendingImport(result);
        pendingImport.execute();
        showImportStarted();
        setProgressVisible(true);
      }
    });

  /**
   * Only request 2 with RESULT_OK and data starts an import.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    switch (requestCode) {

      case (2):
        // Starts the same import and toast as the OpenDocument launcher, but through the older
        // request-code path.
        if (resultCode == RESULT_OK && data != null) {
          Uri fileUri = data.getData();
          pendingImport = new PendingImport(fileUri);
          pendingImport.execute();
          toastTitleBuilder.setLength(0);
          toastTitleBuilder.append(getText(R.string.toast_import_gestart));
          toastMessageBuilder.setLength(0);
          toastMessageBuilder.append(getText(R.string.toast_import_wachten));
          CategoryCodec.showToast(this, toastTitleBuilder, toastMessageBuilder);
          setProgressVisible(true);
        }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration updatedConfig) {

    super.onConfigurationChanged(updatedConfig);
  }

  @Override
  public void onBackPressed() {

    // super pops the fragment back stack first; screens 0 and 1 then finish the activity, and
    // other screens go back through returnToPreviousScreen.
    super.onBackPressed();
    if (currentScreen < 2) {
      finish();
    } else {
      returnToPreviousScreen();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {

    // The view model must exist before loadPreferences and savePreferencesToViewModel, which fill
    // it.
    viewModel = new ViewModelProvider(this).get(WordSearchState.class);
    loadPreferences();
    savePreferencesToViewModel();
    reviewManager = ReviewManagerFactory.create(this);
    // Counts every creation, rotation included, and stores it straight away for the rating check.
    usageCount++;
    savePreferences();
    screenSize = CategoryCodec.getScreenSize(this);
    screenWidth = screenSize.x;
    screenHeight = screenSize.y;

    // Width in pixels from CategoryCodec.getScreenSize; 720 or more marks a large screen.
    if (screenWidth >= 720) {
      isLargeScreen = true;

    } else {
      isLargeScreen = false;
    }
    screenInches = CategoryCodec.getScreenInches(this);

    // Runs once, when the size has not been decided and a diagonal is known: under 6.10 inches
    // sets landscapeMode, for example 5.5 gives true and 6.5 gives false.
    if (!sizeDetermined && !Double.isNaN(screenInches)) {

      if (Double.compare(screenInches, 6.10) < 0) {
        landscapeMode = true;
      } else {
        landscapeMode = false;
      }
      sizeDetermined = true;
      savePreferences();
    }
    if (!landscapeMode
      && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
      || landscapeMode
      && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

      compactLayout = true;

    } else {
      compactLayout = false;
    }

    // landscapeMode true asks for a sensor portrait orientation and false for sensor landscape;
    // this is set before super.onCreate and setContentView.
    if (landscapeMode) {

      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_vortoserc_een_fragment);
    findViews();
    // Views must be found before the action bar view and the loaders below use them.
    onLayoutReady();

    loadInterstitialAd();

    // MobileAds is initialised only on a fresh start; a recreation only restores exampleAdShown
    // from the bundle.
    if (savedInstanceState != null) {
      exampleAdShown = savedInstanceState.getBoolean("volbeeldadvertentie");
    } else {
      MobileAds.initialize(this, new OnInitializationCompleteListener() {
        @Override
        public void onInitializationComplete(InitializationStatus initializationStatus) {

        }
      });
    }
    stateSaved = false;

    ActionBar actionBar = getSupportActionBar();
    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
      ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    // The custom action-bar view holds the time label that showTimeLabel, clearTimeLabel and
    // updateTimeLabel write to.
    View customNav = LayoutInflater.from(this).inflate(R.layout.actionbar_tijd, null);
    actionBarTime = (TextView)customNav.findViewById(R.id.tv_actionbar_tijd);
    actionBar.setDisplayShowCustomEnabled(true);
    actionBar.setCustomView(customNav, layoutParams);

    titleBuilder.setLength(0);
    titleBuilder.append(getSupportActionBar().getTitle());

      // An empty or null-string title falls back to the app name.
      if (titleBuilder.length() == 0 || LanguageUtils.isNullString(titleBuilder)) {
      titleBuilder.setLength(0);
      titleBuilder.append(getText(R.string.app_name));
    }

    if (!compactLayout) {
      // These loaders start only when compactLayout is false, and the progress spinner covers
      // them.
      scoreLoader = new DifficultyLoader(difficulty);
      scoreLoader.load();
      layoutGenerator = new LayoutGenerator(gridWidth, gridHeight, screenInches);
      layoutGenerator.layout();
      setProgressVisible(true);
    }
    // The review request with checks runs 3000 ms after creation, unless the activity is gone by
    // then.
    uiHandler.postDelayed(new Runnable() {
       @Override
       public void run() {
        requestReview(true);
       }
    }, 3000);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    // Stored so that refreshOptionsMenu can tell whether a menu exists yet.
    optionsMenu = menu;
    getMenuInflater().inflate(R.menu.main_activity_actions, menu);

    return true;
  }

  /**
   * Only adTimer and the posts of uiHandler are cancelled here; onPause already cancels
   * interstitialTimer.
   */
  @Override
  protected void onDestroy() {

    // Passing null removes every pending post of uiHandler, including the delayed rating check and
    // the ad reload.
    uiHandler.removeCallbacksAndMessages(null);
    if (bannerAd != null) {
      bannerAd.destroy();
    }
    if (adTimer != null) {
      adTimer.cancel();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()) {

      case R.id.action_nieuw_spel:
        startNewGame();
        break;

      case R.id.action_import:
        importFile();
        break;

      case R.id.action_voorkeuren:
        showScreen(4, 2);
        break;

      case R.id.action_info:
        showScreen(5, 2);
        break;

      case R.id.action_annuleren:

        // Cancel on the best-score screen starts the next puzzle without saving; on the picker it
        // takes the picker's colour through loadColorPicker and goes back to preferences.
        if (currentScreen == 2) {

          startNewPuzzle();

        } else if (currentScreen == 4) {
          returnToPreviousScreen();

        } else if (currentScreen == 7) {
          loadColorPicker();
          showScreen(4, 2);

        } else {
          returnToPreviousScreen();
        }
        break;

      case R.id.action_bevestigen:
        if (currentScreen == 4) {
          // The preferences fragment saves its own settings before the screen is left.
          preferencesFragmentRef = (PreferencesFragment)getSupportFragmentManager().findFragmentByTag("voorkeuren");

          if (preferencesFragmentRef != null) {
            preferencesFragmentRef.saveSettings();
          }
          returnToPreviousScreen();

        } else if (currentScreen == 2) {
          dateStamp.setLength(0);
          // The date stamp is the local time at confirmation, stored with the score.
          dateStamp.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
          scoreFragmentRef = (BesteScoreFragment)getSupportFragmentManager().findFragmentByTag("bestescore");

          if (scoreFragmentRef != null) {

            // The score is derived from the played puzzle's difficulty, description mode and
            // question-mark mode, as onGridHidden qualified it, not from the time.
            stars = LanguageUtils.computeScore(WordSearchGenerator.difficulty, WordSearchGenerator.descriptionMode, WordSearchGenerator.questionCount);
            // The row gets the player's name and time from the fragment, the played puzzle's
            // settings, the grid size and the number of generator entries; the score loader then
            // refreshes.
            VortoDatabase.insertScore(scoreFragmentRef.getPlayerName(), dateStamp,
              WordSearchGenerator.difficulty, WordSearchGenerator.descriptionMode, WordSearchGenerator.questionCount, stars, gridColumns, gridRows,
              WordSearchGenerator.entries.size(), scoreFragmentRef.getTime());
            scoreLoader = new DifficultyLoader(difficulty);
            scoreLoader.load();
          }
          startNewPuzzle();

        } else if (currentScreen == 3) {

        } else if (currentScreen == 7) {
          loadColorPicker();
          showScreen(4, 2);

        } else if (currentScreen == 6) {

          // Same choice as in onCancelRequested: a new puzzle only when none is open, the state is
          // not 2 and no warning is pending.
          if (!hasOpenPuzzle && WordSearchGenerator.state != 2) {

            if (hasWarning) {

              toastTitleBuilder.setLength(0);
              toastTitleBuilder.append(getText(R.string.toast_warning));
              toastMessageBuilder.setLength(0);
              toastMessageBuilder.append(getText(R.string.toast_herstellen_puzzel_bezig));
              CategoryCodec.showToast(VrtsMainActivity.this, toastTitleBuilder, toastMessageBuilder);

            } else {
              startNewPuzzle();
            }

          } else {

            toastTitleBuilder.setLength(0);
            toastTitleBuilder.append(getText(R.string.toast_warning));
            toastMessageBuilder.setLength(0);
            toastMessageBuilder.append(getText(R.string.toast_herstellen_puzzel_bezig));
            CategoryCodec.showToast(VrtsMainActivity.this, toastTitleBuilder, toastMessageBuilder);
          }
        }
        break;

      case android.R.id.home:
        break;

      default:
        return super.onOptionsItemSelected(item);
    }
    return true;
  }

  @Override
  public void onPause() {

    if (bannerAd != null) {
      bannerAd.pause();
    }
    super.onPause();
    // The game clock stops and the polling loop is dropped, so no generator or import flags are
    // handled until onResume starts the loop again.
    WordSearchGenerator.stopTimer();
    delayHandler.removeCallbacksAndMessages(null);

    // Cancelling the countdown keeps the ad from being shown over another app.
    if (interstitialTimer != null) {
      interstitialTimer.cancel();
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    MenuItem newGameItem = menu.findItem(R.id.action_nieuw_spel);
    MenuItem importItem = menu.findItem(R.id.action_import);
    MenuItem confirmItem = menu.findItem(R.id.action_bevestigen);
    MenuItem cancelItem = menu.findItem(R.id.action_annuleren);
    MenuItem preferencesItem = menu.findItem(R.id.action_voorkeuren);
    MenuItem infoItem = menu.findItem(R.id.action_info);

    // Codes 2, 3 and 6 show confirm and cancel; codes 4, 5 and 7 show cancel only; codes 0 and 1
    // show new game and info, and code 1 adds import and preferences.
    switch (currentScreen) {

      case 0:
        newGameItem.setVisible(true);
        importItem.setVisible(false);
        confirmItem.setVisible(false);
        cancelItem.setVisible(false);
        preferencesItem.setVisible(false);
        infoItem.setVisible(true);
        break;

      case 1:
        newGameItem.setVisible(true);
        importItem.setVisible(true);
        confirmItem.setVisible(false);
        cancelItem.setVisible(false);
        preferencesItem.setVisible(true);
        infoItem.setVisible(true);
        break;

      case 2:
        newGameItem.setVisible(false);
        importItem.setVisible(false);
        confirmItem.setVisible(true);
        cancelItem.setVisible(true);
        preferencesItem.setVisible(false);
        infoItem.setVisible(false);
        break;

      case 3:
        newGameItem.setVisible(false);
        importItem.setVisible(false);
        confirmItem.setVisible(true);
        cancelItem.setVisible(true);
        preferencesItem.setVisible(false);
        infoItem.setVisible(false);
        break;

      case 4:
        newGameItem.setVisible(false);
        importItem.setVisible(false);
        confirmItem.setVisible(false);
        cancelItem.setVisible(true);
        preferencesItem.setVisible(false);
        infoItem.setVisible(false);
        break;

      case 5:
        newGameItem.setVisible(false);
        importItem.setVisible(false);
        confirmItem.setVisible(false);
        cancelItem.setVisible(true);
        preferencesItem.setVisible(false);
        infoItem.setVisible(false);
        break;

      case 6:
        newGameItem.setVisible(false);
        importItem.setVisible(false);
        confirmItem.setVisible(true);
        cancelItem.setVisible(true);
        preferencesItem.setVisible(false);
        infoItem.setVisible(false);
        break;

      case 7:
        newGameItem.setVisible(false);
        importItem.setVisible(false);
        confirmItem.setVisible(false);
        cancelItem.setVisible(true);
        preferencesItem.setVisible(false);
        infoItem.setVisible(false);
        break;
    }
    // Runs on every menu preparation, so fields are reset to their stored values.
    loadPreferences();

    return true;
  }

  @Override
  public void onResume() {

    loadPreferences();
    invalidateOptionsMenu();
    // Preferences are reloaded before the menu is rebuilt and polling restarts;
    // returnToPreviousScreen then chooses the screen from the generator state.
    super.onResume();

    if (bannerAd != null) {
      bannerAd.resume();
    }
    delayHandler.postDelayed(checkRunnable, 50);
    returnToPreviousScreen();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedState) {

    // Set before the bundle is written, so any later fragment change commits with state loss
    // allowed.
    stateSaved = true;
    savedState.putBoolean("volbeeldadvertentie", exampleAdShown);
    super.onSaveInstanceState(savedState);
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  public void onLayoutReady() {

  }

  public void loadPlonsFragment() {

    // Null when no fragment with the tag "plons" is attached, for example when another screen has
    // replaced it.
    plonsFragment = (SplashFragment)getSupportFragmentManager().findFragmentByTag("plons");
  }

  public void loadPuzzleFragment() {

    // Null unless the puzzle screen has put a fragment under the tag "puzzel".
    puzzleFragment = (WordSearchFragment)getSupportFragmentManager().findFragmentByTag("puzzel");
  }
}
