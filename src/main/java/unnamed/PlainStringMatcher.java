/*
 * Null-tolerant string comparisons: each returns false, or -1 for lastIndexOf, when either string
 * is null or the second string is empty.
 */
package unnamed;

import android.support.annotation.Nullable;

class PlainStringMatcher implements StringMatcher {

    @Override
    public boolean startsWith(@Nullable String src, @Nullable String prefix) {
        return src != null && prefix != null && prefix.length() > 0 && src.startsWith(prefix);
    }

    @Override
    public boolean equals(@Nullable String s1, @Nullable String s2) {
        // Thus equals("", "") is false, and lastIndexOf("abc", "") is -1 rather than the 3 that
        // String.lastIndexOf gives.
        return s1 != null && s2 != null && s2.length() > 0 && s1.equals(s2);
    }

    @Override
    public boolean endsWith(@Nullable String src, @Nullable String suffix) {
        return src != null && suffix != null && suffix.length() > 0 && src.endsWith(suffix);
    }

    @Override
    public int lastIndexOf(@Nullable String src, @Nullable String part) {
        return src != null && part != null && part.length() > 0 ? src.lastIndexOf(part) : -1;
    }
}
