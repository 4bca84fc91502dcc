/*
 * Forwards download progress by passing each onProgress value, together with the
 * ServerBookDownloadTask$1 instance given to the constructor, to that type's static
 * _lambda$ZT4X3kBboM6hmm8LEpvAr20kJ1A method.
 */
package com.zalratec.books.api;

import com.zalratec.books.utils.files.LocalFilesManagerCommon;

public final /* synthetic */ class _$$Lambda$ServerBookDownloadTask$1$ZT4X3kBboM6hmm8LEpvAr20kJ1A implements LocalFilesManagerCommon.IProgressListener {
    private final /* synthetic */ ServerBookDownloadTask$1 f$0;

    public /* synthetic */ _$$Lambda$ServerBookDownloadTask$1$ZT4X3kBboM6hmm8LEpvAr20kJ1A(ServerBookDownloadTask$1 serverBookDownloadTask$1) {
        this.f$0 = serverBookDownloadTask$1;
    }

    @Override
    public final void onProgress(int i) {
        ServerBookDownloadTask$1._lambda$ZT4X3kBboM6hmm8LEpvAr20kJ1A(this.f$0, i);
    }
}
