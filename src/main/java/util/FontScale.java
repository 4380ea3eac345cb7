/*
 * Static number helpers: bounded random integers, day numbers for dates, and rounding to a step.
 */
package util;

import java.time.LocalDate;
import java.util.Random;

public abstract class FontScale {
    private static final Random random = new Random();

    /**
     * Both bounds are included, so (0, 100) gives 0 to 100.
     */
    public static int randomInRange(int min, int max) {
        // max must not be below min; otherwise the bound passed to nextInt is zero or less, and
        // nextInt throws IllegalArgumentException.
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Days since 1970-01-01, so the difference of two day numbers counts the days between them.
     */
    public static int toDayNumber(LocalDate date) {
        return (int) date.toEpochDay();
    }

    /**
     * Rounds to the nearest multiple of step, e.g. -13 with step 3 gives -12 and 14 gives 15.
     */
    public static int roundToStep(int value, int step) {
        // Math.round rounds halves upward, so 15 with step 10 gives 20 and -15 gives -10.
        return Math.round((float) value / step) * step;
    }
}
