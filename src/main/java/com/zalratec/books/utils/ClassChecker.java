/*
 * Checks that a wrapped object's runtime class extends or implements given types, throwing a
 * RuntimeException that names the object and the failing type. The single-type form returns the
 * checker for chaining, while the varargs form stops at the first failure.
 */
package com.zalratec.books.utils;

import android.support.annotation.NonNull;

public class ClassChecker {

    private final Object target;

    public ClassChecker(@NonNull Object target) {
        this.target = target;
    }

    @NonNull
    public ClassChecker insureExtendsOrImplements(@NonNull Class<?> clazz) {

        checkType(clazz);

        return this;
    }

    public void insureExtendsOrImplements(Class<?>...types) {

        for (Class<?> cls : types) {
            checkType(cls);
        }
    }

    private void checkType(Class<?> cls) {
        if (!cls.isAssignableFrom(target.getClass())) {
            throw new RuntimeException(target.toString()
                    + " must implement " + cls.getSimpleName());
        }
    }

}
