/*
 * A splash-screen view type that adds nothing to ISplashScreenCommon's callbacks.
 */
package com.zalratec.books.mvp.views;

@SuppressWarnings("unused")
public interface ISplashScreen extends ISplashScreenCommon {

}
