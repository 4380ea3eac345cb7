/*
 * Normalises free text in one pass; a null text throws NullPointerException at trim.
 */
package v3;

public abstract class TextCleaner {

    /**
     * Trims the text and collapses each run of white space, line breaks included, to one space.
     */
    public static String clean(String text) {
        return text.trim().replaceAll("\\s+", " ");
    }
}
