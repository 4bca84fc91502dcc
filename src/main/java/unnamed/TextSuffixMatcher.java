/*
 * Tries prefixes of suffix from longest to shortest, one trailing character shorter each step, and
 * returns where the first one that text ends with starts in text, per the comparator's matching.
 * Example: text "hello world" and suffix "world peace" give 6; an empty suffix or no match gives
 * -1.
 */
package unnamed;

import android.support.annotation.NonNull;

/**
 * Finds the longest prefix of one text that another text ends with.
 */
final class TextSuffixMatcher {
    private final StringMatcher comparator;

    TextSuffixMatcher(@NonNull final StringMatcher comparator) {
        this.comparator = comparator;
    }

    final int findMatchOffset(@NonNull final String text, @NonNull final String suffix) {
        StringBuilder builder = new StringBuilder(suffix);
        for (int i = 0; i < suffix.length(); i++) {
            String substring = builder.substring(0, builder.length() - i);
            if (comparator.endsWith(text, substring)) {
                return comparator.lastIndexOf(text, substring);
            }
        }
        return -1;
    }
}
