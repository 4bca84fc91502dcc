/*
 * After the inherited setup, copies the cover, title, genres and authors from the file object,
 * which must be an AlFilesMOBI. A cover of -1 leaves coverName unset, and mainPartition.size is
 * then set to 1.
 */
package com.obrovex.engbook.level2;

import com.obrovex.engbook.forpublic.AlBookOptions;
import com.obrovex.engbook.level1.AlFiles;
import com.obrovex.engbook.level1.AlFilesMOBI;
import com.obrovex.engbook.util.AlPreferenceOptions;

public class AlScanMOBI extends AlScan {

	@Override
	public void initState(AlBookOptions bookOptions, AlFiles aFiles, AlPreferenceOptions preferenceOptions) {
		super.initState(bookOptions, aFiles, preferenceOptions);

		if (((AlFilesMOBI)this.aFiles).getCover() != -1)
			coverName = Integer.toString(((AlFilesMOBI)this.aFiles).getCover());

		bookTitle = ((AlFilesMOBI)this.aFiles).getTitle();
		bookGenres.addAll(((AlFilesMOBI)this.aFiles).getGanres());
		bookAuthors.addAll(((AlFilesMOBI)this.aFiles).getAuthors());

		mainPartition.size = 1;
	}
}
