package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: a font family whose four faces
 * are asset files.
 */
public class AlResourceFont {
    public final String family;
    /** Asset file names of the regular, bold, italic and bold italic faces. */
    public final String[] faces;

    public AlResourceFont(String family, String regular, String bold, String italic, String boldItalic) {
        this.family = family;
        this.faces = new String[] {regular, bold, italic, boldItalic};
    }
}
