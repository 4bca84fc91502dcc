/*
 * Runnable that re-registers the given helper by MSISDN on whichever thread runs it.
 */
package com.melnerel.authlib;

final class MsisdnFallbackTask implements Runnable {
    final AuthHelper helper;
    MsisdnFallbackTask(AuthHelper helper){
        this.helper = helper;
    }
    @Override
    public final void run() {
        helper.register(AuthHelper.METHOD_MSISDN);
    }
}
