package unnamed;

/**
 * Performs page actions triggered by taps.
 */
public interface TapActionListener {

    /**
     * Called when a tap should switch the page.
     */
    boolean onSwitchByTap();

    /**
     * Called when user taps on an internal link.
     *
     * @param pageIndex target of the link
     */
    boolean onLocalLinkTapped(int pageIndex);
}
