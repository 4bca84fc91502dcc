package com.zalratec.books.gui.fragments;

/**
 * Receives the volume keys from the reader activity. The argument is the key event's action or
 * repeat count; returning true consumes the key.
 */
public interface IVolumeKeysPressListener {
    boolean onVolumeUpPressed(int repeatCount);

    boolean onVolumeDownPressed(int repeatCount);
}
