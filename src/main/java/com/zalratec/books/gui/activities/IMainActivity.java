/*
 * Marks the main activity type as an IBookOpenActivity, adding no methods.
 */
package com.zalratec.books.gui.activities;

import unnamed.IBookOpenActivity;

public interface IMainActivity extends IBookOpenActivity {
}
