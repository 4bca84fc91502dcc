/*
 * Dialog that offers to open an incoming file in an external PDF reader, or to install that reader
 * from Google Play. The file's Intent travels in the arguments as an intent-scheme URI string and
 * is parsed back in onCreateDialog. Each onStart checks whether the reader is installed, sets the
 * title and button text to match, and fills in a missing mimetype from the file extension. The
 * cancelHintEnabled flag decides whether onDismiss shows an install or open hint and logs a cancel
 * event.
 */
package com.zalratec.books.gui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalratec.books.App;
import com.zalratec.books.R;
import com.zalratec.books.data.PdfAppParams;
import com.zalratec.books.gui.misc.PdfReaderAppController;
import com.zalratec.books.utils.InterAppUtils;
import com.zalratec.books.utils.StatisticsHelper;

import java.net.URISyntaxException;

/**
 * Диалоговое окно с рекламой
 */
public class PromoDialogFragment extends DialogFragment {

    private static final String logTag = "PromoDialogFragment";

    private static final String ARG_STRING_INCOMING_INTENT = "incoming_file_intent_uri";
    private static final String ARG_LONG_BOOK_ID = "book_id";
    private static final String ARG_INT_PDF_READER_REQUEST_CODE = "pdf_reader_request_code";

    public static PromoDialogFragment newInstance(@NonNull final Intent incomingIntent,
                                                  final int pdfReaderRequestCode,
                                                  long bookId) {
        Bundle args = new Bundle();
        // An Intent is stored as a URI string so that it fits in the Bundle; onCreateDialog parses
        // it with the same flag.
        args.putString(ARG_STRING_INCOMING_INTENT, incomingIntent.toUri(Intent.URI_INTENT_SCHEME));
        args.putLong(ARG_LONG_BOOK_ID, bookId);
        args.putInt(ARG_INT_PDF_READER_REQUEST_CODE, pdfReaderRequestCode);

        PromoDialogFragment fragment = new PromoDialogFragment();

        fragment.setArguments(args);
        return fragment;
    }

    private Intent incomingIntent;

    private final InterAppUtils interAppUtils = new InterAppUtils();
    private boolean pdfReaderInstalled = false;
    private String pdfReaderPackageName;
    private boolean cancelHintEnabled = true;
    /**
     * -1 means no book is linked, and onActionClicked then skips recording reading history.
     */
    private long bookId = -1;
    /**
     * Default request code, kept if the argument is missing.
     */
    private int pdfReaderRequestCode = 1010;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext(), R.style.PromoDialogFragmentTheme);

        dialog.setCancelable(true);
        dialog.setContentView(R.layout.fragment_cross_promo_dialog);

        // обработка аргументов
        if (getArguments() != null) {
            String uri = getArguments().getString(ARG_STRING_INCOMING_INTENT);
            if (uri != null) {
                try {
                    incomingIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                } catch (URISyntaxException e) {
                    // An unparseable intent closes the dialog right away.
                    dismissAllowingStateLoss();
                }
            }

            bookId = getArguments().getLong(ARG_LONG_BOOK_ID, -1);
            pdfReaderRequestCode = getArguments().getInt(ARG_INT_PDF_READER_REQUEST_CODE,
                    pdfReaderRequestCode);
        }

        dialog.findViewById(R.id.tvCancel).setOnClickListener(this::onCancelClicked);

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Installation is checked on every start, so coming back from Google Play after installing
        // switches the labels to the open variant.
        Dialog alertDialog = getDialog();

        if (getContext() == null)
            return;

        pdfReaderPackageName = getString(R.string.pdf_reader_package_name);
        pdfReaderInstalled = interAppUtils.isAppInstalled(getContext(), pdfReaderPackageName);


        TextView tvTitle = alertDialog.findViewById(R.id.tvPdfPromoTitle);
        TextView tvAction = alertDialog.findViewById(R.id.tvYes);

        tvTitle.setText(pdfReaderInstalled ? R.string.tvPdfPromoTitle_open : R.string.tvPdfPromoTitle_install);
        tvAction.setText(pdfReaderInstalled ? R.string.tvYes_open : R.string.tvYes_install);


        // Only an intent with data and no explicit type gets a type inferred from the file
        // extension.
        if (incomingIntent.getType() == null &&
                incomingIntent.getData() != null) {
            String path = incomingIntent.getData().getPath();

            if (path != null) {
                int lastDotPos = path.lastIndexOf('.');

                // Requiring a dot after index 0 skips paths without a dot; for example
                // "/sdcard/book.pdf" yields the extension "pdf", which PdfAppParams maps to a
                // mimetype.
                if (lastDotPos > 0) {
                    String extension = path.substring(lastDotPos + 1);
                    incomingIntent.setDataAndType(incomingIntent.getData(),
                            new PdfAppParams(getContext()).getMimetype(extension));
                }
            }
        }


        // The action button gets a handler only once a mimetype is known.
        if (incomingIntent.getType() != null) {

            // назначаем обработчик нажатия пользователем кнопки открытия файла или
            // загрузки приложения из Google Play
            tvAction.setOnClickListener(this::onActionClicked);
        } else {
            // файл не распознан
            String msg = "Не удалось распознать mimetype файла для открытия PDF Reader";
            new StatisticsHelper().logError(msg, "" + incomingIntent);
            Toast.makeText(getContext(), R.string.err_failed_to_open_pdf_file, Toast.LENGTH_LONG).show();
            // Cleared before dismissing so that onDismiss neither shows the hint nor logs a cancel
            // for a file that could not be recognised.
            cancelHintEnabled = false;
            dismissAllowingStateLoss();
            return;
        }

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Shows the hint and logs "Отмена" for every dismissal (cancel button, back, outside tap)
        // unless the action button or an unrecognised mimetype cleared cancelHintEnabled.
        if (getContext() != null && cancelHintEnabled) {
            // The hint is formatted with the reader's display name and differs depending on
            // whether the reader is installed.
            int msgArgResId = pdfReaderInstalled ? R.string.msg_hint_open_promo_app
                    : R.string.msg_hint_install_promo_app;
            String msgArg = getString(R.string.tvPdfReaderName);
            Toast.makeText(getContext(), getString(msgArgResId, msgArg), Toast.LENGTH_LONG).show();
        }

        String logContent = "";

        if (cancelHintEnabled) {
            logContent = "Отмена";
            new StatisticsHelper().logPdfBannerEvent(logContent);
        }
    }


    private void onCancelClicked(View view) {
        dismissAllowingStateLoss();
    }

    private void onActionClicked(View view) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Cleared first so that the dismissal that follows counts as an action, not a cancel.
        cancelHintEnabled = false;
        String logContent = "";

        if (pdfReaderInstalled) {
            // Reading history is recorded only when the application is App and a book id was
            // given.
            if (view.getContext().getApplicationContext() instanceof App && bookId != -1) {
                App application = (App) view.getContext().getApplicationContext();
                application.getBookManager().saveLastActionDateTimeAsync(view.getContext(),
                        bookId, System.currentTimeMillis(), null);
                application.getOpenedBooksHistory().addLastReadBook(bookId);
            }

            PdfReaderAppController pdfController = new PdfReaderAppController(activity.getApplicationContext());
            pdfController.passFileIntentToPDFReader(activity, pdfReaderRequestCode, incomingIntent);
            dismissAllowingStateLoss();
            logContent = "Переход в pdf-ридер";

        } else {
            interAppUtils.openPlayStore(getContext(), pdfReaderPackageName);
            logContent = "Переход в Google Play";
        }

        new StatisticsHelper().logPdfBannerEvent(logContent);
    }
}
