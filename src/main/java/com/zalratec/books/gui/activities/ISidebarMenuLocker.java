package com.zalratec.books.gui.activities;

/**
 * This interface is to allow controlling sidebar menu lock state
 */
public interface ISidebarMenuLocker {

    void setSidebarMenuEnabled(boolean isLocked);
}
