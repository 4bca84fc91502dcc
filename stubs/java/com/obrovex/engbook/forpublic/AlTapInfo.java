package com.obrovex.engbook.forpublic;

/**
 * Stand-in for the embedded book engine, written from its callers: what lies under a tapped point.
 */
public class AlTapInfo {
    public int pos = -1;
    /** A link inside the book; a footnote is a local link too. */
    public boolean isLocalLink = false;
    public boolean isFootNote = false;
    public boolean isExtLink = false;
    public boolean isImage = false;
    /** The link's target: an id inside the book, or a URL. */
    public String link = null;
    public int linkLocalPosition = -1;
    /** Name of the image, for getImageSource. */
    public String image = null;
}
