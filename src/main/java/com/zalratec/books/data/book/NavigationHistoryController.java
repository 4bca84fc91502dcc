/*
 * Keeps a stack of previously visited pages that expires after a fixed number of ticks. Each
 * pushPage restarts a countdown of 10, each tick decrements it, and reaching zero clears the whole
 * stack.
 */
package com.zalratec.books.data.book;

import android.support.annotation.NonNull;

import java.util.Stack;

public class NavigationHistoryController {
    private static final String logTag = NavigationHistoryController.class.getSimpleName();

    final Stack<NavigationHistoryPageInfo> pageHistory = new Stack<>();

    private final int maxHistorySize;
    /**
     * -1 means no countdown is running, so tick does nothing until the first push.
     */
    private int stepsRemaining = -1;

    NavigationHistoryController() {
        maxHistorySize = 10;
    }

    final void pushPage(@NonNull NavigationHistoryPageInfo pageInfo) {
        stepsRemaining = maxHistorySize;
        pageHistory.push(pageInfo);
    }

    public void removeTopElementFromHistory() {
        if (!pageHistory.isEmpty()) {
            pageHistory.pop();
        }
    }

    final void tick() {
        if (stepsRemaining >= 0) {
            new StringBuilder("i = ").append(stepsRemaining);
            stepsRemaining--;
            // After a push, the tenth tick takes the count from 1 to 0 and clears the stack. The
            // next tick moves it to -1, and later ticks stop changing anything.
            if (stepsRemaining == 0) {
                pageHistory.clear();
            }
        }
    }
}
