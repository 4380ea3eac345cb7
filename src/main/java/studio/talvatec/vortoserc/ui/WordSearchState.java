/*
 * Holds the screen's settings and flags in a ViewModel, so they outlast activity re-creation
 * within the same scope. Text settings live in preallocated StringBuilders, which the set methods
 * clear and refill instead of replacing, so any reference held to one of them sees the new text.
 * Other values are plain fields changed by one-line setters. Many of them are also public, so
 * callers may write them directly, while the private flags are read through getters.
 */
package studio.talvatec.vortoserc.ui;

import android.graphics.Color;

import androidx.lifecycle.ViewModel;

/**
 * ViewModel holding screen state.
 */
public class WordSearchState extends ViewModel {

    private int interstitialCount = 0;
    private boolean pendingFlag = false;
    private boolean interstitialLoaded = false;
    public int difficulty = 3;
    public int questionMarkMode = 0;
    public int descriptionMode = 0;
    public StringBuilder language = new StringBuilder(20);
    public StringBuilder categories = new StringBuilder(500);
    public int backgroundColorSetting = -1;
    public int letterColorSetting = Color.BLACK;
    public boolean markingFound = true;
    public int fontSizeAdjust = 0;
    public boolean interstitialEnabled = false;
    /**
     * Slots start as null and are created only when setCategoryBuilders first writes them.
     */
    public StringBuilder[] categoryBuilders = new StringBuilder[20];
    public boolean allCategories = true;
    public boolean landscapeMode = true;
    private boolean sizeDetermined = false;
    public StringBuilder selectionPath = new StringBuilder(200);
    public StringBuilder searchPath = new StringBuilder(200);
    public boolean readPermissionGranted = false;
    public boolean tutorialSeen = false;
    public boolean filePickerAgreed = false;
    public int backgroundColor = -1;
    public int letterColor = Color.BLACK;
    private int defaultColor = Color.WHITE;
    public int scale = 1;
    private boolean done = false;
    private boolean ratingHidden = false;

    public void setSelectionPath(String text) {
        // Clearing and then appending keeps the same buffer object. A null argument would be
        // appended as the four characters "null", and the same holds for the other text setters.
        selectionPath.setLength(0);
        selectionPath.append(text);
    }

    public void setSearchPath(String text) {
        searchPath.setLength(0);
        searchPath.append(text);
    }

    public void setLanguage(String text) {
        language.setLength(0);
        language.append(text);
    }

    /**
     * Copies the given texts into the category buffers; a null or empty array resets them.
     * @param builders Array of StringBuilder, one for each category.
     */
    public void setCategoryBuilders(StringBuilder[] builders) {
        if (builders == null || builders.length == 0) {
            // A reset allocates a new array of 20 null slots. Any buffers a caller already took
            // from the old array keep their old text and are no longer part of this state.
            categoryBuilders = new StringBuilder[20];
            return;
        }
        int builderCount = builders.length;
        // At most 20 entries fit: a longer array throws ArrayIndexOutOfBoundsException. Slots past
        // builders.length keep their previous text.
        for (int i = 0; i < builderCount; i++) {
            // A slot is allocated on its first write and reused afterwards, so later calls refill
            // the same buffer in place.
            if (categoryBuilders[i] == null) {
                categoryBuilders[i] = new StringBuilder(20);
            }
            categoryBuilders[i].setLength(0);
            StringBuilder category = builders[i];
            // A null entry leaves that slot as an empty buffer.
            if (category != null) {
                // The text is copied through toString, so later edits to the caller's builder do
                // not change this state.
                categoryBuilders[i].append(category.toString());
            }
        }
    }

    public void setCategories(String text) {
        categories.setLength(0);
        categories.append(text);
    }

    public void setReadPermissionGranted(boolean value) {
        this.readPermissionGranted = value;
    }

    public void setTutorialSeen(boolean value) {
        this.tutorialSeen = value;
    }

    public void setSizeDetermined(boolean sizeDetermined) {
        this.sizeDetermined = sizeDetermined;
    }

    public void setLandscapeMode(boolean landscapeMode) {
        this.landscapeMode = landscapeMode;
    }

    // --- Getters ---

    public int getInterstitialCount() {
        return interstitialCount;
    }

    public boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public boolean isRatingHidden() {
        return ratingHidden;
    }

    public boolean isDone() {
        return done;
    }

    // --- Setters and incrementers ---

    public void incrementInterstitialCount() {
        // The count only rises while this ViewModel lives, and it has no upper bound here.
        interstitialCount++;
    }

    /**
     * Sets only the applied colour; backgroundColorSetting, like letterColorSetting beside
     * letterColor, is a separate field with its own setter, and nothing here keeps the pairs in
     * step.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundColorSetting(int index) {
        this.backgroundColorSetting = index;
    }

    public void setInterstitialLoaded(boolean value) {
        this.interstitialLoaded = value;
    }

    public void setAllCategories(boolean value) {
        this.allCategories = value;
    }

    public void setRatingHidden(boolean value) {
        this.ratingHidden = value;
    }

    public void setQuestionMarkMode(int value) {
        this.questionMarkMode = value;
    }

    public void setInterstitialEnabled(boolean value) {
        this.interstitialEnabled = value;
    }

    public void setLetterColorSetting(int value) {
        this.letterColorSetting = value;
    }

    public void setLetterColor(int value) {
        this.letterColor = value;
    }

    public void setMarkingFound(boolean value) {
        this.markingFound = value;
    }

    public void setDifficulty(int value) {
        this.difficulty = value;
    }

    public void setDescriptionMode(int value) {
        this.descriptionMode = value;
    }

    public void setFilePickerAgreed(boolean value) {
        this.filePickerAgreed = value;
    }

    public void setFontSizeAdjust(int value) {
        this.fontSizeAdjust = value;
    }
}
