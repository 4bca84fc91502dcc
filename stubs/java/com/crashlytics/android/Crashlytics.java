package com.crashlytics.android;

/**
 * Stand-in for the Crashlytics crash reporting kit (not served by any registry here): it reports
 * nothing.
 */
public class Crashlytics {
}
