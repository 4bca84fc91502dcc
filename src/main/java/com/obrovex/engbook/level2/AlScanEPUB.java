/*
 * Adds no behaviour of its own: initState only runs the inherited setup, so it scans exactly as
 * AlScan does.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlScanEPUB extends AlScan {

	@Override
	public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
		super.initState(bookOptions, aFiles, preferenceOptions);
	}
}
