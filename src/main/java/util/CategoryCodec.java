/*
 * Small static helpers for the screens. encode and parseCategories form a pair: one turns the
 * preference category slots into a single string, the other turns it back.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.widget.Toast;

/**
 * Helpers shared by the screens: the category codes of the preferences, toasts, times and screen
 * sizes.
 */
public abstract class CategoryCodec {

    /**
     * Joins the non-empty categories with '+', the separator VrtsMultiSpinner splits on.
     */
    public static StringBuilder encode(StringBuilder[] categories) {
        StringBuilder codes = new StringBuilder(500);
        for (StringBuilder category : categories) {
            // Null and empty slots are dropped, so [a, "", null, b] gives "a+b", and the original
            // slot positions are lost.
            if (category != null && category.length() > 0) {
                if (codes.length() > 0) codes.append('+');
                codes.append(category);
            }
        }
        return codes;
    }

    /**
     * Splits codes made by encode back into 20 builders; slots without a category stay empty.
     */
    public static StringBuilder[] parseCategories(StringBuilder codes) {
        StringBuilder[] categories = new StringBuilder[20];
        // Parts beyond the twentieth are dropped, and a category that contains '+' comes back
        // split in two. Every slot is a new builder and never null, so "a+b" gives "a", "b" and 18
        // empty builders.
        String[] parts = codes.length() > 0 ? codes.toString().split("\\+") : new String[0];
        for (int i = 0; i < 20; i++) {
            categories[i] = new StringBuilder(100);
            if (i < parts.length) categories[i].append(parts[i]);
        }
        return categories;
    }

    public static void showToast(Activity activity, StringBuilder title, StringBuilder message) {
        Toast.makeText(activity, title + "\n" + message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a time in ms as minutes and seconds, e.g. 75000 gives "1:15".
     */
    public static String formatTime(long ms) {
        // Integer division drops partial seconds, and minutes never wrap into hours: 75999 ms
        // gives "1:15" and 3600000 ms gives "60:00".
        long seconds = ms / 1000;
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel. For example, 3
        // dp at density 2.625 is 7.875, which gives 8 where truncation alone would give 7.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Point getScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static double getScreenInches(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Dividing pixels by dots per inch on each axis gives inches, and hypot then gives the
        // diagonal. For example, 1200 by 1600 px at 400 dpi both ways is hypot(3, 4), which is 5
        // inches.
        return Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
    }

    public static Spanned toDisplayText(String html) {
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }
}
