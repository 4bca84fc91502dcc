package unnamed;

/**
 * Builds dialogs associated with book deleting operation.
 */
public class BookDeleteDialogsCreator extends BookDeleteDialogsCreatorBase {

    /**
     * Protected, so only subclasses or this package can create instances.
     */
    protected BookDeleteDialogsCreator() {
        super();
    }

}
