/*
 * Joins the two activity interfaces into one type and declares nothing of its own.
 */
package unnamed;

import com.zalratec.books.gui.activities.IActivityCommonMethods;
import com.zalratec.books.gui.activities.IBookOpenSupportingActivity;

public interface IBookOpenActivity extends IActivityCommonMethods, IBookOpenSupportingActivity {
}
