/*
 * Four comparison operations on nullable strings, implemented plainly and with non-breaking-space
 * handling in this package.
 */
package unnamed;

import android.support.annotation.Nullable;

interface StringMatcher {
    boolean startsWith(@Nullable String src, @Nullable String prefix);

    boolean equals(@Nullable String s1, @Nullable String s2);

    boolean endsWith(@Nullable String src, @Nullable String suffix);

    int lastIndexOf(@Nullable String src, @Nullable String part);
}
