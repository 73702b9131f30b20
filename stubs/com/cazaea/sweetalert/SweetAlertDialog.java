/**
 * Stand-in for SweetAlertDialog (com.cazaea.sweetalert; the library is not served here): a plain
 * AlertDialog with a title and a content text. The type given to the constructor decides its
 * look: 5 (progress) shows a spinner and no buttons; every other type shows a confirm button, and
 * a cancel button once a cancel listener is set. A button calls its listener with the dialog, or
 * just closes the dialog when no listener is set.
 */
package com.cazaea.sweetalert;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

public class SweetAlertDialog extends AlertDialog {

    /** Called when one of the dialog's buttons is pressed. */
    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private static final int PROGRESS_TYPE = 5;

    private final int alertType;
    private OnSweetClickListener confirmClickListener;
    private OnSweetClickListener cancelClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        this.alertType = alertType;
    }

    public SweetAlertDialog setTitleText(String text) {
        setTitle(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        setMessage(text);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        this.confirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views and buttons must be in place before AlertDialog builds its content.
        if (alertType == PROGRESS_TYPE) {
            ProgressBar spinner = new ProgressBar(getContext());
            int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
            spinner.setPadding(pad, pad, pad, pad);
            setView(spinner);
        } else {
            setButton(BUTTON_POSITIVE, getContext().getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (confirmClickListener != null) {
                                confirmClickListener.onClick(SweetAlertDialog.this);
                            } else {
                                dismiss();
                            }
                        }
                    });
            if (cancelClickListener != null) {
                setButton(BUTTON_NEGATIVE, getContext().getString(android.R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                cancelClickListener.onClick(SweetAlertDialog.this);
                            }
                        });
            }
        }
        super.onCreate(savedInstanceState);
    }
}
