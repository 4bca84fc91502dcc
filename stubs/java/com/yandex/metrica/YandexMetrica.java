package com.yandex.metrica;

import android.content.Context;

import java.util.Map;

/**
 * Stand-in for the AppMetrica (YandexMetrica) SDK, which no registry here serves: events are
 * accepted and sent nowhere.
 */
public final class YandexMetrica {
    private YandexMetrica() {
    }

    public static void activate(Context context, String apiKey) {
    }

    public static void reportEvent(String eventName, Map<String, Object> attributes) {
    }
}
