/*
 * Shows and edits the word-puzzle preferences: difficulty, description interval, question marks,
 * language, categories, colours, font size adjustment, screen orientation and advert type.
 * newInstance copies the current values into both the argument Bundle and static fields,
 * initControls shows them, and saveSettings reads the controls back into VrtsMainActivity and
 * calls its savePreferences. Between onResume and onPause a Handler task polls every 50 ms for the
 * static loaded flags of LanguageList and CategoryStats, fills the matching spinner and resets the
 * flag so each load is used once. Choosing another language starts a LanguageLoader, and the
 * polling then refills the category spinner.
 */
package studio.talvatec.vortoserc.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import studio.talvatec.vortoserc.R;
import tasks.DifficultyLoader;
import tasks.LanguageLoader;
import tasks.SessionTracker;
import util.CategoryCodec;
import util.FontScale;
import app.vocab.CategoryStats;
import app.vocab.LanguageList;
import app.vocab.LanguageUtils;

/**
 * Serves as the item listener for both the language spinner and the category spinner; the
 * preference values live in static fields, so they are shared by every instance and outlive a
 * single view.
 */
public class PreferencesFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	/**
	 * Difficulty from 1 to 5; the spinner position is this value minus one.
	 */
	private static int moeilijkheid = 3;
	private static int omschrijvingIndex;
	/**
	 * Number of question marks, kept as a multiple of 5 so that dividing by 5 gives the spinner
	 * position.
	 */
	private static int vraagtekensValue;
	private static StringBuilder taalCode = new StringBuilder(20); 
	/**
	 * Encoded form of the selected categories, as produced by CategoryCodec.encode and handed to
	 * the category spinner and the main activity.
	 */
	private static StringBuilder categorieCodes = new StringBuilder(500);
	public static StringBuilder categorieBuilders[] = new StringBuilder[20]; // waarde wordt gezet in method newInstance(...)
	public static boolean alleCategorien = true; // standaard waarde 'true'
	private static int achtergrondKleur = Color.WHITE; // standaard
	private static int letterKleur = Color.BLACK; // standaard
	private static boolean markeringInKleur = true;
	private static int fontAanpassing; // mogelijke waarden: '-45' tot en met '+45' iedere 'stap' is 3 (-15, -12, -9, -6, -3, 0, 3, 6, ...)
	public static boolean soortAdvertentie;
	public static boolean orientatieScherm = true;  // standaard
	private static List selectionListA = new ArrayList();
	private static List selectionListB = new ArrayList();
	private Spinner moeilijkheidSpinner;
	private Spinner omschrijvingSpinner;
	private Spinner vraagtekensSpinner;
	private Spinner taalSpinner;
	private VrtsMultiSpinner categorieSpinner;
	private VrtsPuzzelKleurenView puzzelKleurenView;
	private TextView letterKleurView;
	private TextView achtergrondKleurView;
	private CheckBox markeringCheckBox;
	private TextView fontAanpassingLabel;
	private SeekBar fontAanpassingSeekBar; // voortgang is fontAanpassing + 45
	private View markeerEindeView;
	private RadioGroup schermOrientatieGroup;
	private RelativeLayout voorkeurAdvertentieLayout;
	private RadioGroup advertentieGroup;
	private RadioButton staandButton;
	private RadioButton liggendButton;
	private RadioButton bannerButton;
	private RadioButton interstitialButton;
	private VrtsMainActivity mainActivity;
	private Boolean nextLoadingFlag = false;
	private boolean orientationChanged = false;
	private LanguageLoader languageLoader;
	private DifficultyLoader difficultyLoader;
	private SessionTracker sessionTracker;
	/**
	 * Created on the thread that builds the fragment, so refreshTask runs on that thread's looper
	 * and may touch the views.
	 */
	private Handler handler = new Handler();
	// Polls every 50 ms for loaded languages and categories.
	private Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
			// Language first, then categories; each call does nothing until its loaded flag is
			// set, and the task reposts itself until onPause removes it.
			PreferencesFragment.this.setupLanguageSpinner();
			PreferencesFragment.this.loadCategories();
			PreferencesFragment.this.handler.postDelayed(this, 50);
		}
	};
	private StringBuilder scratchBuilder = new StringBuilder(50);
	private StringBuilder cachedLetters = new StringBuilder(50);
	private StringBuilder cachedBackground = new StringBuilder(50);
	private StringBuilder lastLanguage = new StringBuilder(50);        // Language code when the language spinner was filled.
	private int selectedIndex = -1;     

	/**
	 * Looks up every control in the inflated layout; it must run before initControls, which
	 * dereferences these fields.
	 */
	private void bindViews(View layout) { 
		moeilijkheidSpinner = (Spinner) layout.findViewById(R.id.spMoeilijkheidsGraad);
		omschrijvingSpinner = (Spinner) layout.findViewById(R.id.spOmschrijving);
		vraagtekensSpinner = (Spinner) layout.findViewById(R.id.spVraagtekens);
		taalSpinner = (Spinner) layout.findViewById(R.id.spTaal);
		categorieSpinner = (VrtsMultiSpinner) layout.findViewById(R.id.spCategorie);
		// Only the category spinner gets the listener here; the language spinner gets it in
		// setupLanguageSpinner once its adapter exists.
		categorieSpinner.setOnItemSelectedListener(this);
		puzzelKleurenView = (VrtsPuzzelKleurenView) layout.findViewById(R.id.vwPuzzelKleurenIcoon);
		letterKleurView = (TextView) layout.findViewById(R.id.tvwLetterKleur);
		achtergrondKleurView = (TextView) layout.findViewById(R.id.tvwAchtergrondKleur);
		markeringCheckBox = (CheckBox) layout.findViewById(R.id.cbMarkeringKleur);
		fontAanpassingLabel = (TextView) layout.findViewById(R.id.voorkeur_selectie_font_aanpassing_waarde);
		fontAanpassingSeekBar = (SeekBar) layout.findViewById(R.id.skbFontAanpassing);
		markeerEindeView = (View) layout.findViewById(R.id.markeer_einde_kleur_markering_sectie);
		schermOrientatieGroup = (RadioGroup) layout.findViewById(R.id.rgSchermOrientatieKeuze);
		staandButton = (RadioButton) layout.findViewById(R.id.rbStaand);
		liggendButton = (RadioButton) layout.findViewById(R.id.rbLiggend);
		advertentieGroup = (RadioGroup) layout.findViewById(R.id.rgAdvertentieKeuze);
		bannerButton = (RadioButton) layout.findViewById(R.id.rbBanner);
		interstitialButton = (RadioButton) layout.findViewById(R.id.rbInterstitial);
		voorkeurAdvertentieLayout = (RelativeLayout) layout.findViewById(R.id.voorkeur_advertentie_sectie);
	}
	
	private void initControls(View layout) {
		Integer[] thumbs = {
				R.mipmap.ic_action_moeilijkheid_1,
				R.mipmap.ic_action_moeilijkheid_2,
				R.mipmap.ic_action_moeilijkheid_3,
				R.mipmap.ic_action_moeilijkheid_4,
				R.mipmap.ic_action_moeilijkheid_5,
		};
		ImageAdapter moeilijkheidsAdapter = new ImageAdapter(getActivity(), thumbs);
		moeilijkheidSpinner.setAdapter(moeilijkheidsAdapter);
		// Spinner positions start at 0, so difficulty 3 selects position 2.
		moeilijkheidSpinner.setSelection(moeilijkheid - 1);
        ArrayAdapter<CharSequence> omschrijvingsAdapter = ArrayAdapter.createFromResource(
       		 getActivity(), R.array.omschrijvingenInterval, R.layout.talvatec_spinner_text);
		omschrijvingsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		omschrijvingSpinner.setAdapter(omschrijvingsAdapter);
		omschrijvingSpinner.setSelection(omschrijvingIndex);
        ArrayAdapter<CharSequence> vraagtekensAdapter = ArrayAdapter.createFromResource(
       		 getActivity(), R.array.vraagtekensInterval, R.layout.talvatec_spinner_text);
		vraagtekensAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vraagtekensSpinner.setAdapter(vraagtekensAdapter);
		// For example a stored value of 15 selects position 3; saveSettings turns position 3 back
		// into 15.
		vraagtekensSpinner.setSelection(vraagtekensValue/5);
		
		setupPopupBackgrounds();
		
		// The preview and both colour swatches are drawn from the static colours, which reflect
		// the latest colour-picker result.
		puzzelKleurenView.setColors(letterKleur, achtergrondKleur);
        letterKleurView.setBackgroundColor(letterKleur);
        letterKleurView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
        	 // Stores the current choices before the colour picker opens, so edits made so far are
        	 // not lost; the argument 0 selects the letter colour.
        	 saveSettings();
        	 ((VrtsMainActivity) getActivity()).showColorPickerFor(0); // code '0' geldt voor 'letterkleur'
         }
        });
        achtergrondKleurView.setBackgroundColor(achtergrondKleur);
        achtergrondKleurView.setOnClickListener(new View.OnClickListener() {
      	 public void onClick(View v) {
      		 // Same as for the letter colour, with code 1 for the background colour.
      		 saveSettings();
      		 ((VrtsMainActivity) getActivity()).showColorPickerFor(1); // code '1' geldt voor 'achtergrondkleur'
      	 }
       });
		markeringCheckBox.setChecked(markeringInKleur);

		// The seek bar cannot go below zero, so the offset is shifted by 45; an offset of -12
		// gives progress 33.
		fontAanpassingSeekBar.setProgress(fontAanpassing + 45);

		fontAanpassingSeekBar.setOnSeekBarChangeListener(fontSeekListener); // verantwoordelijk voor weergave van aanduiding in de regel !
		fontAanpassingLabel.setText(fontLabel(fontAanpassing));
		// Exactly one orientation radio button is checked, chosen from the static flag.
		if (orientatieScherm) { 
			staandButton.setChecked(true);	
		} else {
			liggendButton.setChecked(true);
		}
		// Both sections are hidden whatever the stored values are; the advert radio buttons are
		// still read in saveSettings.
		markeerEindeView.setVisibility(View.GONE);
		voorkeurAdvertentieLayout.setVisibility(View.GONE);
	}
	
	private void setupPopupBackgrounds() {
		moeilijkheidSpinner.setPopupBackgroundResource(R.color.white);
		omschrijvingSpinner.setPopupBackgroundResource(R.color.white);
		vraagtekensSpinner.setPopupBackgroundResource(R.color.white);
		taalSpinner.setPopupBackgroundResource(R.color.white);
	}

	/**
	 * Creates the fragment and records every current preference twice: in the argument Bundle, so
	 * onCreate can restore it after recreation, and in the static fields that initControls reads
	 * right away. categorieBuilders takes the caller's array itself, so both sides share one
	 * array. The categories go into the Bundle as a single encoded string because the Bundle holds
	 * plain values.
	 */
	public static PreferencesFragment newInstance(int moeilijkheidsGraad, int omschrijvingsInterval, int aantalVraagtekens, 
		StringBuilder taalCodeCurrent, StringBuilder categorieCategoriencodes[],
		boolean alleCategoriencurrent, int achtergrondkleurcurrent, int letterkleurcurrent, boolean markeringInkleurcurrent,
		int fontAanpassingcurrent, boolean soortAdvertentiecurrent, boolean orientatieScherm) {

		PreferencesFragment pf = new PreferencesFragment();
		Bundle args = new Bundle();
		args.putInt("moeilijkheid", moeilijkheidsGraad);
		moeilijkheid = moeilijkheidsGraad;
		args.putInt("omschrijving", omschrijvingsInterval);
		omschrijvingIndex = omschrijvingsInterval;
		args.putInt("vraagtekens", aantalVraagtekens);
		vraagtekensValue = aantalVraagtekens;
		args.putString("taalcode", taalCodeCurrent.toString());
		// Clears before appending so the shared static builder holds only the new code.
		taalCode.setLength(0);
		taalCode.append(taalCodeCurrent);
		args.putString("categorien", CategoryCodec.encode(categorieCategoriencodes).toString());
		categorieBuilders = categorieCategoriencodes;
		categorieCodes.setLength(0);
		categorieCodes.append(CategoryCodec.encode(categorieCategoriencodes));
		args.putBoolean("allecategorien", alleCategoriencurrent);
		alleCategorien = alleCategoriencurrent;
		args.putInt("achtergrondkleur", achtergrondkleurcurrent);
		achtergrondKleur = achtergrondkleurcurrent;
		args.putInt("letterkleur", letterkleurcurrent);
		letterKleur = letterkleurcurrent;
		args.putBoolean("markeringinkleur", markeringInkleurcurrent);
		markeringInKleur = markeringInkleurcurrent;
		args.putInt("fontaanpassing", fontAanpassingcurrent);
		fontAanpassing = fontAanpassingcurrent;
		args.putBoolean("soortadvertentie", soortAdvertentiecurrent);
		soortAdvertentie = soortAdvertentiecurrent;
		args.putBoolean("orientatiescherm", orientatieScherm);
		PreferencesFragment.orientatieScherm = orientatieScherm;
		pf.setArguments(args);
		return pf;
	}
	
	// Fills the language spinner once the language list has been loaded.
	private void setupLanguageSpinner() {
		// The flag comes from the language loader; without it the adapter would be built from an
		// incomplete list.
		if (LanguageList.loaded) {
			ArrayAdapter tadapter = new ArrayAdapter(getActivity(), R.layout.talvatec_spinner_text, LanguageList.languages);
			tadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			taalSpinner.setAdapter(tadapter);
			// Selects the entry for the current code, so the spinner opens on the language in use.
			taalSpinner.setSelection(LanguageList.indexOfCode(taalCode.toString()));
			lastLanguage.setLength(0); // resetten
			// Remembers the code shown when the list was filled; onItemSelected compares against
			// it to detect a real language change.
			lastLanguage.append(taalCode.toString());
			taalSpinner.setOnItemSelectedListener(PreferencesFragment.this);
			// Clears the loaded flag so the next 50 ms poll does not rebuild the adapter and reset
			// the selection.
			LanguageList.reset();
		}
	}

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    	// One listener serves both spinners, so the source is told apart by view id.
    	if (parent.getId() == taalSpinner.getId()) {
    		taalCode.setLength(0);
    		// Relies on LanguageList.codes being in the same order as the languages in the
    		// adapter, so that a position maps to its code.
    		taalCode.append((String) LanguageList.codes.get(position));
    		if (!LanguageUtils.contentEquals(lastLanguage, taalCode)) { 
    			// Indien andere taal-code dan referentie => gebruik nu standaard alle categorieën
    			alleCategorien = true;
    		}
    		// Each selection starts a fresh loader for the chosen code; the polling task then
    		// fills the categories from the result.
    		loadLanguage();
    	} else if (parent.getId() == categorieSpinner.getId()) { 
    			// categorieën worden in saveSettings() uitgelezen
    	}
    }

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
	
    /**
     * Starts a new loader thread each time, keeping only the latest one in languageLoader.
     */
    private void loadLanguage() {
		languageLoader = new LanguageLoader(taalCode.toString());
		languageLoader.start();
	}

    // Fills the category spinner once the categories have been loaded.
	private void loadCategories() {
		// Rebuilds the category items only after a load has finished; resetting the flag
		// afterwards stops the poll from resetting the user's choice every 50 ms.
		if (CategoryStats.loaded) {
			categorieSpinner.setItems(CategoryStats.lines, categorieCodes.toString(),
				alleCategorien, "");
			CategoryStats.reset();
		}
	}
	
	@Override
	public void onAttach(Context activity) { 
	    super.onAttach(activity);
	    // The host must be a VrtsMainActivity, or this cast throws a ClassCastException.
	    mainActivity = (VrtsMainActivity) getActivity();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on recreation are the values read back from the arguments; on a fresh start the
        // static fields set by newInstance already hold them.
        if (savedInstanceState != null) {
        	moeilijkheid = getArguments().getInt("moeilijkheid");
        	omschrijvingIndex = getArguments().getInt("omschrijving");
        	vraagtekensValue = getArguments().getInt("vraagtekens");
    		taalCode.setLength(0);
    		taalCode.append(getArguments().getString("taalcode")); 
    		categorieCodes.setLength(0);
    		categorieCodes.append(getArguments().getString("categorien")); 
    		// Rebuilds the per-category builders from the encoded string, because only the encoded
    		// form was stored in the Bundle.
    		categorieBuilders = CategoryCodec.parseCategories(categorieCodes);
        	alleCategorien = getArguments().getBoolean("allecategorien"); 
    		achtergrondKleur = getArguments().getInt("achtergrondkleur"); 
    		letterKleur = getArguments().getInt("letterkleur"); 
        	markeringInKleur = getArguments().getBoolean("markeringinkleur"); 
        	fontAanpassing = getArguments().getInt("fontaanpassing"); 
        	soortAdvertentie = getArguments().getBoolean("soortadvertentie");  
        	orientatieScherm = getArguments().getBoolean("orientatiescherm");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        
        View layout = inflater.inflate(R.layout.fragment_voorkeuren, container, false);
        
        // The views must be bound before initControls fills them.
        bindViews(layout);

        // Do programmatic initialisations for controls above here  
        initControls(layout);
        
        return layout; 
    }
    
    // Copies the chosen preferences to the main activity and lets it save them.
    public void saveSettings() {
		// Before onAttach there is no activity to write into, so nothing is stored.
		if (mainActivity == null) return;
    	// Turns position 0 to 4 back into difficulty 1 to 5.
    	moeilijkheid = moeilijkheidSpinner.getSelectedItemPosition() + 1;  //  1 tot en met 5
     	// Difficulty data is loaded again only when the value differs from the main activity's, so
     	// repeated saves with the same difficulty cause no reload.
     	if (moeilijkheid != mainActivity.difficulty) { // uit MainActivity
    		difficultyLoader = new DifficultyLoader(moeilijkheid);
    		difficultyLoader.load();
    	}
     	mainActivity.difficulty = moeilijkheid;
     	omschrijvingIndex = omschrijvingSpinner.getSelectedItemPosition();
		mainActivity.descriptionMode = omschrijvingIndex;
		// Position 2, for example, stores 10 question marks.
		vraagtekensValue = (vraagtekensSpinner.getSelectedItemPosition() * 5); // waarden zijn in stapjes van 5
		mainActivity.questionMarkMode = vraagtekensValue;
		// gekozen taal (String)
		mainActivity.languageBuilder.setLength(0); // reset
		mainActivity.languageBuilder.append(taalCode);
		categorieCodes.setLength(0); // reset
		// Makes sure all 20 activity builders exist and are empty before the selected categories
		// are copied in, so no earlier selection survives.
		for (int x = 0; x < 20; x++) {    // max aantal categorieën is 20
			if (mainActivity.categoryBuilders[x] == null) {
				mainActivity.categoryBuilders[x] = new StringBuilder(100);
			} else {
				mainActivity.categoryBuilders[x].setLength(0); // reset
			}
		}
		if (categorieSpinner != null) {
			// An empty spinner means the categories have not been loaded yet, so the code falls
			// back to all categories.
			if (categorieSpinner.getCount() > 0) { // testen of number of items in SpinnerList is groter dan '0' !!!
				if (categorieSpinner.selected[0]) {  // positie 0 staat voor 'alle categorieën'
					alleCategorien = true;
					mainActivity.allCategories = true;
				} else {
					alleCategorien = false;
					mainActivity.allCategories = false;
					int goesI = 0;
					for (int i = 1; i < categorieSpinner.selected.length; i++) {
						// At most 20 selections are copied, matching the size of the activity's
						// builder array.
						if (categorieSpinner.selected[i] && goesI < 20) {
							mainActivity.categoryBuilders[goesI].append((String) CategoryStats.lines.get(i));
							goesI++;
						}
					}
				}
			} else {
				alleCategorien = true;
				mainActivity.allCategories = true;
			}
		} else {
			alleCategorien = true;
			mainActivity.allCategories = true;
		}
		// Encodes the freshly filled builders; on the all-categories path they are all empty.
		categorieCodes.append(CategoryCodec.encode(((VrtsMainActivity) getActivity()).categoryBuilders));
		mainActivity.categoriesBuilder.setLength(0);
		mainActivity.categoriesBuilder.append(categorieCodes);

		// The colours come from the static fields, not from the views, because the colour picker
		// changes them outside this fragment.
		mainActivity.backgroundColor = achtergrondKleur;
		mainActivity.letterColor = letterKleur;
		// Unlike the colours, the marking option is read straight from the checkbox.
		mainActivity.markingFound = markeringCheckBox.isChecked(); // (Boolean)
		((VrtsMainActivity) getActivity()).fontSizeAdjust = fontAanpassing;  // mogelijke waarden: '-45' tot en met '+45' iedere 'stap' is 3 (-15, -12, -9, -6, -3, 0, 3, 6, ...)

      // The staand button decides the flag; liggend or no checked button both give false.
      if (staandButton.isChecked()) {
      	orientatieScherm = true;
      } else {
      	orientatieScherm = false;
      }
      // Must run before mainActivity.landscapeMode is overwritten, or a change could never be detected.
      orientationChanged = mainActivity.landscapeMode != orientatieScherm;
      mainActivity.landscapeMode = orientatieScherm;  // 'true' is 'staand'
      // The interstitial button decides the advert type; anything else gives false.
      if (interstitialButton.isChecked()) {
    	  soortAdvertentie = true;
      } else {
    	  soortAdvertentie = false;
      }
      mainActivity.interstitialEnabled = soortAdvertentie;
      // Saves before applyBackgroundColors, so the new values are already stored when the orientation
      // is applied.
      mainActivity.savePreferences();
      
	    // Update orientation preference:
		mainActivity.applyBackgroundColors(orientationChanged);
    }
    
	@Override
    public void onPause() {
		super.onPause();
		
		// Saves whenever the fragment leaves the screen, so choices made without pressing anything
		// are kept.
		saveSettings();
        
		// A null token removes every pending post, which stops the refreshTask loop.
		handler.removeCallbacksAndMessages(null);
	}
    
    @Override
    public void onResume() {
        super.onResume();
        // A new session tracker starts on every resume.
        sessionTracker = new SessionTracker();
        sessionTracker.startSession();
        // Loads the language data again on every resume, so the polling task below has something
        // to pick up.
        loadLanguage();
        handler.postDelayed(refreshTask, 50);
    }
    
    /**
     * Looks up the label resource for an offset; each multiple of 3 from -45 to +45 has its own
     * string, and any other value, such as 4, falls to the default zero label.
     */
    private String fontLabel(int offset) {
    	String fontSpinnerItem = "";
    	switch (offset) {
    	// -45 -42 -39 -36 -33 -30 -27 -24 -21 -18 -15 -12 -9 -6 -3 0 +3 +6 +9 +12 +15 +18 +21 +24 +27 +30 +33 +36 +39 +42 +45
    	case 0:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_nul);
    		break;
    	case -3:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_3);
    		break;
    	case -6:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_6);
    		break;
    	case -9:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_9);
    		break;
    	case -12:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_12);
    		break;
    	case -15:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_15);
    		break;
    	case -18:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_18);
    		break;
    	case -21:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_21);
    		break;
    	case -24:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_24);
    		break;
    	case -27:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_27);
    		break;
    	case -30:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_30);
    		break;
    	case -33:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_33);
    		break;
    	case -36:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_36);
    		break;
    	case -39:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_39);
    		break;
    	case -42:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_42);
    		break;
    	case -45:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_min_45);
    		break;
    	case 3:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_3);
    		break;
    	case 6:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_6);
    		break;
    	case 9:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_9);
    		break;
    	case 12:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_12);
    		break;
    	case 15:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_15);
    		break;
    	case 18:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_18);
    		break;
    	case 21:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_21);
    		break;
    	case 24:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_24);
    		break;
    	case 27:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_27);
    		break;
    	case 30:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_30);
    		break;
    	case 33:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_33);
    		break;
    	case 36:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_36);
    		break;
    	case 39:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_39);
    		break;
    	case 42:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_42);
    		break;
    	case 45:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_plus_45);
    		break;
    	// Values off the 3-step grid or outside the range show the zero label rather than failing.
    	default:
    		fontSpinnerItem = getResources().getString(R.string.font_aanpassing_nul);
    		break;
    	}
		return fontSpinnerItem;
    }
    	        
    /**
     * Updates the stored offset and its label while the bar moves, and saves on each change.
     */
    private SeekBar.OnSeekBarChangeListener fontSeekListener = new SeekBar.OnSeekBarChangeListener() {
 	   
    	   @Override
 	   public void onStopTrackingTouch(SeekBar seekBar) { 
 	   }
 	
 	   @Override
 	   public void onStartTrackingTouch(SeekBar seekBar) {	   }
 	
 	   @Override
 	   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
 		   // Reacts only to the font seek bar, in case the listener is attached elsewhere.
 		   if (seekBar.getId() == R.id.skbFontAanpassing) {
 			   // Takes the current progress, shifts it back by 45 (progress 33 gives -12), and
 			   // rounds to a multiple of 3 so it matches one of fontLabel's cases.
 			   fontAanpassing = FontScale.roundToStep(fontAanpassingSeekBar.getProgress()-45, 3);
 			   fontAanpassingLabel.setText(fontLabel(fontAanpassing));
 			   // Saving here means every step of a drag is stored immediately, not only when the
 			   // touch ends.
 			   saveSettings();
 		   } 
 	   }
 	}; // end ==> fontSeekListener implements OnSeekBarChangeListener()

   /**
    * Adds nothing to the default teardown; the Handler callbacks are already removed in onPause.
    */
   @Override
   public void onDestroy() { 
       super.onDestroy();
   }

} // end ==> class PreferencesFragment
