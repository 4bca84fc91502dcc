/*
 * Compares strings like PlainStringMatcher, but first reconciles non-breaking spaces that follow
 * line breaks. Each of the four operations passes its arguments through normalizePair, which finds
 * the line break used by the first string and, when one string has no such spaces, removes them
 * from the other. It then delegates to the plain comparison.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class NbspAwareStringMatcher extends PlainStringMatcher {

    private static final String TAG = "uv";

    @Override
    public final boolean startsWith(@Nullable String src, @Nullable String prefix) {
        Pair pair = normalizePair(src, prefix);
        return super.startsWith((String) pair.first, (String) pair.second);
    }

    @Override
    public final boolean equals(@Nullable String s1, @Nullable String s2) {
        Pair pair = normalizePair(s1, s2);
        return super.equals((String) pair.first, (String) pair.second);
    }

    @Override
    public final boolean endsWith(@Nullable String src, @Nullable String suffix) {
        Pair pair = normalizePair(src, suffix);
        return super.endsWith((String) pair.first, (String) pair.second);
    }

    @Override
    public final int lastIndexOf(@Nullable String src, @Nullable String part) {
        Pair pair = normalizePair(src, part);
        return super.lastIndexOf((String) pair.first, (String) pair.second);
    }

    // When only one string has no non-breaking spaces after its line breaks, strips them from the other.
    private static Pair<String> normalizePair(@Nullable String src, @Nullable String part) {
        Pair<String> p = new Pair(src, part, (byte) 0);
        if (src != null && part != null) {
            String lineBreak = detectLineBreak(src);
            String s;
            if (needsNbspFix(src, lineBreak)) {
                s = stripNbspAfter(part, lineBreak);
                if (s.length() != part.length()) {
                    p = new Pair(src, s, (byte) 0);
                }
            } else if (needsNbspFix(part, lineBreak)) {
                s = stripNbspAfter(src, lineBreak);
                if (s.length() != src.length()) {
                    p = new Pair(s, part, (byte) 0);
                }
            }
        }

        return p;
    }

    // Returns the line break used in the string, or null if it has none.
    @Nullable
    private static String detectLineBreak(@NonNull String str) {
        String lineBreak = null;
        int lf = str.indexOf('\n');
        int cr = str.indexOf('\r');
        if (lf >= 0) {
            lineBreak = "\n";
            // Only the first LF is examined: "a\n\rb" gives "\n\r", CRLF text such as "a\r\nb"
            // gives "\n", and "\r" is returned only when there is no LF.
            if (lf + 1 < str.length()) {
                String s = str.substring(lf, lf + 2);
                if (s.charAt(1) == '\r') {
                    lineBreak = s;
                }
            }
        } else if (cr >= 0) {
            lineBreak = "\r";
        }

        return lineBreak;
    }

    private static boolean needsNbspFix(@NonNull String src, @Nullable String lineBreak) {
        // A string without line breaks yields a null break and never needs fixing, so
        // stripNbspAfter is only reached with a non-null break.
        return lineBreak != null && !containsNbspVariant(src, lineBreak);
    }

    private static boolean containsNbspVariant(@NonNull String src, @NonNull String lineBreak) {
        return stripNbspAfter(src, lineBreak).length() != src.length();
    }

    // Removes every non-breaking space that directly follows a line break.
    private static String stripNbspAfter(@NonNull String src, String lineBreak) {
        String test = src;

        String result;
        while (true) {
            // Repeats until the length stops shrinking, because one pass leaves a second space
            // behind: "\n" plus two spaces becomes "\n" plus one, then "\n".
            result = test.replace(lineBreak + "\u00a0", lineBreak);
            if (result.length() == test.length()) {
                return result;
            }
            test = result;
        }
    }

    static final class Pair<T> {
        final T first;
        final T second;

        /**
         * Accepts any objects and casts them to T unchecked; the byte argument is not used.
         */
        Pair(Object o1, Object o2, byte dummy) {
            this((T) o1, (T) o2);
        }

        private Pair(@Nullable T _1, @Nullable T _2) {
            first = _1;
            second = _2;
        }
    }
}
