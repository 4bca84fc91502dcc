/*
 * Keeps back-press delegates in the order they were added, skipping nulls and duplicates, so the
 * most recently added delegate can be found with getLastAddedDelegate. Removing a delegate drops
 * it wherever it sits.
 */
package com.zalratec.books.gui.misc;

import android.support.annotation.Nullable;

import com.zalratec.books.gui.activities.IBackButtonPressDelegatesHolder;

import java.util.Deque;
import java.util.LinkedList;

public class BackPressDelegatesStack implements IBackButtonPressDelegatesHolder {
  private final Deque<IBackButtonPressDelegate> delegates = new LinkedList<>();

  @Nullable
  public IBackButtonPressDelegate getLastAddedDelegate() {
    // Returns null when no delegate is held.
    return delegates.peekLast();
  }

  @Override
  public void addBackPressDelegate(@Nullable IBackButtonPressDelegate delegate) {
    if (delegate != null && !delegates.contains(delegate)) {
      delegates.add(delegate);
    }
  }

  @Override
  public void removeBackPressDelegate(@Nullable IBackButtonPressDelegate delegate) {
    if (delegate != null) {
      delegates.remove(delegate);
    }
  }
}
