package unnamed;

import com.zalratec.books.interactors.alertdialogs.BookDeleteDialogsCreatorCommon;

/**
 * Base class for building dialogs associated with book deleting operation.
 */
class BookDeleteDialogsCreatorBase extends BookDeleteDialogsCreatorCommon {
}
