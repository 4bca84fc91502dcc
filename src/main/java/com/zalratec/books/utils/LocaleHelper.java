/*
 * Checks a language code against the locale list that the constructor reads once from a
 * string-array resource. Entries are lowercased before comparing but the argument is not, so "EN"
 * does not match an "en" entry; getDefaultLocaleLanguage already returns lowercase.
 */
package com.zalratec.books.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import com.zalratec.books.R;

import java.util.Locale;

public class LocaleHelper{
	private String[] locales;

	public LocaleHelper(@NonNull Context context){
		locales = context.getResources().getStringArray(R.array.locales_for_liters_shop);
	}

	public String getDefaultLocaleLanguage(){
		return Locale.getDefault().getLanguage().toLowerCase();
	}

	public boolean isCurrentLocaleAllowedForLitersShop(@NonNull String currentLanguage){
		for(String loc : locales){
			if(currentLanguage.equals(loc.toLowerCase())){
				return true;
			}
		}

		return false;
	}
}
