/*
 * Adapts a decryptor of the other engine API to the AlFileDecrypt type this engine takes,
 * forwarding open, read, close and extension calls to the wrapped object. realOpen copies the size
 * only when the delegate returns 0, and each read first seeks the delegate to the inherited pos,
 * so reads follow that position rather than the delegate's own.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.obrovex.engbookv1.forpublic.AlFileDecrypt;

final class DecryptingFileAdapter extends AlFileDecrypt {
    private final com.obrovex.engbook.forpublic.AlFileDecrypt delegate;

    DecryptingFileAdapter(@NonNull final com.obrovex.engbook.forpublic.AlFileDecrypt delegate) {
        // Size stays 0 until a successful realOpen.
        this.size = 0;
        this.delegate = delegate;
    }

    @Override
    public final int realOpen(String fileName) {
        final int result = delegate.realOpen(fileName);
        if (result == 0) this.size = delegate.getSize();
        return result;
    }

    @Override
    public final void close() {
        delegate.close();
    }

    @Override
    public final int read(byte[] b, int off, int len) {
        delegate.seek(pos);
        return delegate.read(b, off, len);
    }

    @Override
    public final String getOutFileExt() {
        return delegate.getOutFileExt();
    }
}
