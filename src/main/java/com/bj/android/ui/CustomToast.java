package com.bj.android.ui;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast helper whose makeText also shows the toast.
 */
public class CustomToast {

    public static Toast makeText(Context context, String text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
        return toast;
    }
}
