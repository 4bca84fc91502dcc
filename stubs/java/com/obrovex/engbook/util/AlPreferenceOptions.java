package com.obrovex.engbook.util;

/**
 * Stand-in for the embedded book engine, written from its callers: the reading profile (font,
 * colours, margins) that the app sets and the engine lays pages out with. Sizes are in pixels,
 * colours are ARGB.
 */
public class AlPreferenceOptions {
    /** A font family: one of the engine's asset fonts, or a system family. */
    public String fontName = null;
    public int fontSize = 36;
    /** Extra pixels between lines. */
    public int interline = 0;
    public int marginLeft = 16;
    public int marginRight = 16;
    public int marginTop = 16;
    public int marginBottom = 16;
    public int colorText = 0xff000000;
    public int colorBack = 0xffffffff;
    public int colorSelect = 0x8033b5e5;
    public int colorQuote = 0x60ffc000;
    public boolean wordWrap = true;
    public boolean twoColumns = false;
    /** Pages are joined into one scroll: no top and bottom margins. */
    public boolean verticalMode = false;
}
