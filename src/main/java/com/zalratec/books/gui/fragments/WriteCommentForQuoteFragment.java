/*
 * Dialog for writing a comment on a quote. newInstance stores optional starting text, and
 * onCreateDialog puts it in the input with the cursor at the end. The keyboard opens once the
 * activity is created. Save and the keyboard's Done action pass the text to the parent fragment
 * when it implements IEnteredTextResultListener, then close the keyboard and dismiss. Cancel only
 * closes. onDismiss also closes the keyboard, so every way out hides it.
 */
package com.zalratec.books.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zalratec.books.R;
import com.zalratec.books.utils.SoftwareKeyboardUtils;

public class WriteCommentForQuoteFragment extends DialogFragment {
  private static final String TAG = "WriteCommentForQuoteFragment";
  private final SoftwareKeyboardUtils keyboardUtils = new SoftwareKeyboardUtils();
  private EditText commentInput;

  @NonNull
  public static WriteCommentForQuoteFragment newInstance(@Nullable String initialText) {
    Bundle bundle = new Bundle();

    // Null or empty text is not stored, so the key is missing and the input starts blank.
    if (!TextUtils.isEmpty(initialText)) {
      bundle.putString("initial_text", initialText);
    }

    WriteCommentForQuoteFragment fragment = new WriteCommentForQuoteFragment();
    fragment.setArguments(bundle);

    return fragment;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (getActivity() != null && getActivity().getWindow() != null) {
      // The flag is set on the hosting activity's window, not the dialog's, and nothing here
      // clears it.
      getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    Dialog dialog = new Dialog(getContext(), R.style.AddCommentDialogFragmentTheme);
    dialog.setContentView(R.layout.fragment_write_comment_for_quote_dialog);

    commentInput = (EditText) dialog.findViewById(R.id.edQuoteComment);

    if (getArguments() != null) {
      String initialText = getArguments().getString("initial_text");

      if (!TextUtils.isEmpty(initialText)) {
        commentInput.setText(initialText);
      }
    }

    // Puts the cursor after any initial text; with no text the length is 0.
    commentInput.setSelection(commentInput.getText().length());
    commentInput.setOnEditorActionListener(this::onEditorAction);

    TextView cancelButton = (TextView) dialog.findViewById(R.id.tvCancel);
    cancelButton.setOnClickListener(this::onCancelClicked);

    TextView saveButton = (TextView) dialog.findViewById(R.id.tvSaveQuoteComment);
    saveButton.setOnClickListener(this::onSaveClicked);

    return dialog;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Runs after onCreateDialog, so getDialog returns the dialog built there.
    keyboardUtils.openKeyboardForDialog(getDialog());
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    closeKeyboard();
    super.onDismiss(dialog);
  }

  private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    // Returning true consumes Done; any other action returns false and is left to the editor.
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      submitText();
      return true;
    }

    return false;
  }

  private void onCancelClicked(View view) {
    closeAndDismiss();
  }

  private void onSaveClicked(View view) {
    submitText();
  }

  private void submitText() {
    String inputText = commentInput.getText().toString();
    Fragment parent = getParentFragment();

    // If the parent fragment is missing or is not a listener, the text is dropped but the dialog
    // still closes. Empty input is passed as "", not null.
    if (parent != null && parent instanceof IEnteredTextResultListener) {
      ((IEnteredTextResultListener) parent).onTextEntered(inputText);
    }

    closeAndDismiss();
  }

  private void closeKeyboard() {
    keyboardUtils.closeKeyboardForDialog(getDialog());
  }

  private void closeAndDismiss() {
    // The keyboard is closed while the dialog still exists; onDismiss then closes it once more.
    closeKeyboard();
    dismissAllowingStateLoss();
  }

  public interface IEnteredTextResultListener {
    void onTextEntered(@Nullable String textInput);
  }
}
