/*
 * Shows a floating dialog for editing a book's title and authors, with the presenter holding the
 * state. newInstance packs the book and a comma-separated authors string into the arguments, and
 * onCreate hands them to the presenter on first creation. onCreateDialog builds the views and
 * forwards every keystroke and button press to the presenter. The presenter drives the dialog back
 * through fillBookDetailsFields, updateActionButtons, applyChanges and closeScreen.
 */
package com.zalratec.books.gui.fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.arellomobile.mvp.presenter.InjectPresenter;
import com.zalratec.books.R;
import com.zalratec.books.data.ICallbackResultListener;
import com.zalratec.books.data.book.BookInfo;
import com.zalratec.books.mvp.presenters.EditBookDetailsPresenter;
import com.zalratec.books.mvp.views.IEditBookDetailsMvpView;
import com.zalratec.books.utils.SoftwareKeyboardUtils;

import java.io.Serializable;
import java.util.List;

public class EditBookDetailsFragment extends MvpAppCompatDialogFragment
        implements IEditBookDetailsMvpView {

    private static final String TAG = "EditBookDetailsFragment";

    @InjectPresenter
    EditBookDetailsPresenter presenter;

    private TextInputLayout titleInputLayout;
    private EditText titleEditText;
    private TextInputLayout authorInputLayout;
    private EditText authorEditText;

    private TextView okButton;
    /**
     * Stays 0 until onCreateDialog reads the real value from resources.
     */
    private float disabledButtonAlpha = 0;

    public EditBookDetailsFragment() {
        // Required empty public constructor
    }

    public static EditBookDetailsFragment newInstance(@NonNull BookInfo book) {
        List<String> authorsList = book.getAuthors();

        // A book with no author list gets an empty authors string.
        String authorsStr = "";
        if (authorsList != null) {
            // The list's toString form is stripped of its brackets, so ["A", "B"] becomes "[A, B]"
            // and then "A, B".
            authorsStr = authorsList.toString();
            authorsStr = authorsStr.replace("[", "");
            authorsStr = authorsStr.replace("]", "");
        }

        Bundle args = new Bundle();
        args.putSerializable("book_info", book);
        args.putString("book_authors", authorsStr);

        EditBookDetailsFragment fragment = new EditBookDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();

        // Runs only on first creation. On restore the presenter is not re-initialised, so it keeps
        // the edits made so far.
        if (savedInstanceState == null && args != null){
            Serializable extra = args.getSerializable("book_info");

            if (extra instanceof BookInfo) {
                BookInfo book = (BookInfo) extra;

                String authorsStr = args.getString("book_authors");
                if (authorsStr != null) {
                    new StringBuilder("onCreate: book = ").append(book.toString());
                    presenter.init(book, book.getTitle(), authorsStr);
                }
            }

            // If the argument was not a BookInfo or had no authors string, the presenter still has
            // no book and the dialog closes at once.
            if (presenter.getBook() == null) {
                closeScreen();
            }
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog =  new Dialog(getContext(), R.style.DialogFragmentThemeFloat);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.fragment_edit_book_title_author);

        titleInputLayout = dialog.findViewById(R.id.input_title);
        titleEditText = dialog.findViewById(R.id.book_title);
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including text set by fillBookDetailsFields, sends the whole
                // current title to the presenter.
                String title = titleEditText.getText().toString();
                presenter.onChangeTitle(title);
            }
        });

        authorInputLayout = dialog.findViewById(R.id.input_author);
        authorEditText = dialog.findViewById(R.id.book_author);
        authorEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Sends the whole authors text on each change, the same way as the title.
                String authors = authorEditText.getText().toString();
                presenter.onChangeAuthors(authors);
            }
        });

        okButton = dialog.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this::onOkButtonClick);

        TextView cancelButton = dialog.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this::onCancelButtonClick);

        TypedValue disabledAlphaValue = new TypedValue();
        // The alpha is stored as a float dimen resource, so it is read through TypedValue rather
        // than as a pixel size.
        getResources().getValue(R.dimen.alpha_disabled_dialog_button, disabledAlphaValue, true);
        disabledButtonAlpha = disabledAlphaValue.getFloat();
        // Makes the starting alpha match whatever enabled state the layout gave the button.
        okButton.setAlpha(okButton.isEnabled() ? 1f : disabledButtonAlpha);

        // Called last so that any view method it triggers finds every field already assigned.
        presenter.onDialogCreate();

        return dialog;
    }

    private void onOkButtonClick(View view) {
        // Both fields are read at click time, so the presenter gets exactly what is on screen.
        String title = titleEditText.getText().toString();
        String authors = authorEditText.getText().toString();
        presenter.onOkClicked(title, authors);
    }

    private void onCancelButtonClick(View view) {
        presenter.onCancelClicked();
    }

    @Override
    public void fillBookDetailsFields(@NonNull String title, @NonNull String authors) {
        // Hint animation is switched off while the text is set in code, so the label jumps
        // straight to its floating place instead of animating. It is switched back on for the
        // user's own edits.
        titleInputLayout.setHintAnimationEnabled(false);
        titleEditText.setText(title);
        titleInputLayout.setHintAnimationEnabled(true);

        authorInputLayout.setHintAnimationEnabled(false);
        authorEditText.setText(authors);
        authorInputLayout.setHintAnimationEnabled(true);
    }

    @Override
    public void applyChanges(@NonNull BookInfo book) {
        // The result reaches the parent only if that parent implements ICallbackResultListener;
        // otherwise nothing is delivered.
        if (getParentFragment() instanceof ICallbackResultListener){
            ICallbackResultListener listener = (ICallbackResultListener) getParentFragment();
            listener.onResult(book);
        }
    }

    @Override
    public void updateActionButtons(@NonNull String title, @NonNull String authors) {
        // Only the title decides the state; authors are not checked. For example, title ""
        // disables OK and dims it to disabledButtonAlpha, and "Dune" enables it at alpha 1.
        boolean isOkEnabled = !(
                TextUtils.isEmpty(title));

        // The button is touched only when its state actually changes.
        if (okButton.isEnabled() != isOkEnabled) {
            okButton.setEnabled(isOkEnabled);
            okButton.setAlpha(isOkEnabled ? 1f : disabledButtonAlpha);
        }
    }

    @Override
    public void closeScreen() {
        // The keyboard is closed through the title field when it has focus, otherwise through the
        // author field.
        EditText editText = titleEditText.hasFocus() ? titleEditText : authorEditText;
        new SoftwareKeyboardUtils().closeKeyboard(editText, getActivity());
        // Dismissing while allowing state loss lets this run even from onCreate or after the state
        // has been saved.
        super.dismissAllowingStateLoss();
    }
}
