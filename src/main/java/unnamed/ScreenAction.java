/*
 * Describes a deferred screen action by an int kind; Kind lists the known kinds, and getValues
 * returns a copy so callers cannot change the array.
 */
package unnamed;

import android.support.annotation.NonNull;

final class ScreenAction {

    @NonNull final int kind;

    ScreenAction(@NonNull int kind) {
        this.kind = kind;
    }

    final static class Kind {
        public static final int SHOW_LIBRARY = 1;

        private static final int[] VALUES = new int[] {
                SHOW_LIBRARY,
        };

        public static int[] getValues() {
            return VALUES.clone();
        }
    }
}
