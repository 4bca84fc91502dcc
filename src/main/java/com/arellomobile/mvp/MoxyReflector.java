package com.arellomobile.mvp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What Moxy asks of the reflector its annotation processor would generate (no processor runs
 * here): the presenter binders of a view class, the view state of a presenter class and the
 * state strategies. They are found by the names the checked-in binders and providers use:
 * {@code <view class>$$PresentersBinder} and {@code <presenter class>$$ViewStateProvider}.
 */
public final class MoxyReflector {
    private static final Map<Class<?>, List<Object>> sPresenterBinders = new HashMap<>();
    private static final Map<Class<?>, ViewStateProvider> sViewStateProviders = new HashMap<>();
    private static final Map<Class<?>, Object> sStrategies = new HashMap<>();

    /**
     * The binders of the class and of its superclasses, the class's own first; null when none of
     * them injects a presenter.
     */
    public static synchronized List<Object> getPresenterBinders(Class<?> delegated) {
        if (!sPresenterBinders.containsKey(delegated)) {
            List<Object> binders = new ArrayList<>();
            for (Class<?> c = delegated; c != null && c != Object.class; c = c.getSuperclass()) {
                Object binder = newInstance(c.getName() + "$$PresentersBinder");
                if (binder != null) {
                    binders.add(binder);
                }
            }
            sPresenterBinders.put(delegated, binders.isEmpty() ? null : binders);
        }
        return sPresenterBinders.get(delegated);
    }

    /**
     * A new view state for the presenter class (from its own provider or the nearest
     * superclass's); null when it has none.
     */
    public static Object getViewState(Class<?> presenterClass) {
        ViewStateProvider provider;
        synchronized (MoxyReflector.class) {
            if (!sViewStateProviders.containsKey(presenterClass)) {
                provider = null;
                for (Class<?> c = presenterClass; provider == null && c != null && c != Object.class; c = c.getSuperclass()) {
                    provider = (ViewStateProvider) newInstance(c.getName() + "$$ViewStateProvider");
                }
                sViewStateProviders.put(presenterClass, provider);
            }
            provider = sViewStateProviders.get(presenterClass);
        }
        return provider == null ? null : provider.getViewState();
    }

    /**
     * One shared instance of each state strategy.
     */
    public static synchronized Object getStrategy(Class<?> strategyClass) {
        Object strategy = sStrategies.get(strategyClass);
        if (strategy == null) {
            try {
                strategy = strategyClass.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                throw new IllegalArgumentException("Unable to create state strategy: " + strategyClass, e);
            }
            sStrategies.put(strategyClass, strategy);
        }
        return strategy;
    }

    private static Object newInstance(String className) {
        Class<?> c;
        try {
            c = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return null;
        }
        try {
            return c.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException("Unable to create " + className, e);
        }
    }
}
