/*
 * Keeps the title and author text of a book-details edit dialog and writes it back to a BookInfo
 * on confirmation. init has to run first: it sets the book and takes a snapshot of the authors.
 * onDialogCreate fills the view, and onChangeTitle and onChangeAuthors track typing and refresh
 * the action buttons. onOkClicked updates only the fields that differ, then closes the screen in
 * every case.
 */
package com.zalratec.books.mvp.presenters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.arellomobile.mvp.InjectViewState;
import com.arellomobile.mvp.MvpPresenter;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.views.IEditBookDetailsMvpView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

@InjectViewState
public class EditBookDetailsPresenter extends MvpPresenter<IEditBookDetailsMvpView>
{
	@Nullable
	private BookInfo book;
	@NonNull
	private String originalAuthors = "";
	@NonNull
	private String title = "";
	@NonNull
	private String authors = "";

	public void init (@NonNull BookInfo book, @NonNull String title, @NonNull String authors)
	{
		this.book = book;
		this.title = title;
		this.authors = authors;
		this.originalAuthors = authors;
	}

	public void onDialogCreate ()
	{
		getViewState().fillBookDetailsFields(this.title, this.authors);
		getViewState().updateActionButtons(this.title, this.authors);
	}

	public void onOkClicked (@NonNull String title, @NonNull String authors)
	{
		this.title = title;
		this.authors = authors;

		boolean fieldsEdited = false;

		if (book != null && !TextUtils.equals(title, book.getTitle()))
		{
			book.setTitle(this.title);
			fieldsEdited = true;
		}

		// Whitespace at either end does not count as an edit. Example: "A, B,, " splits into "A",
		// " B", "" and " ", which trim to A, B, "" and "". Dropping the empty entries leaves [A,
		// B].
		if (!originalAuthors.trim().equals(authors.trim()))
		{
			String[] authorsArray = this.authors.split(",");
			List<String> authorsList = new ArrayList<>(Arrays.asList(authorsArray));
			for (int i = 0; i < authorsList.size(); i++)
				authorsList.set(i, authorsList.get(i).trim());

			Iterator<String> iter = authorsList.iterator();
			while (iter.hasNext())
			{
				if (TextUtils.isEmpty(iter.next()))
					iter.remove();
			}
			book.setAuthors(authorsList);
			fieldsEdited = true;
		}

		// Only when something changed is the book flagged with setUseBookInfoFromFile(false) and
		// passed to applyChanges. closeScreen runs either way.
		if (fieldsEdited)
		{
			book.setUseBookInfoFromFile(false);
			getViewState().applyChanges(book);
		}
		getViewState().closeScreen();
	}

	public void onCancelClicked ()
	{
		getViewState().closeScreen();
	}

	public void onChangeTitle (@NonNull String title)
	{
		this.title = title;
		getViewState().updateActionButtons(this.title, this.authors);
	}

	public void onChangeAuthors (@NonNull String authors)
	{
		this.authors = authors;
		getViewState().updateActionButtons(this.title, this.authors);
	}

	@Nullable
	public BookInfo getBook ()
	{
		return book;
	}
}
