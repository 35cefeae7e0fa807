package com.bj.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import gov.ralvonia.stepoutmacau.R;

/**
 * A dialog that shows only a spinning progress indicator.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(new ProgressBar(getContext()));
    }
}
