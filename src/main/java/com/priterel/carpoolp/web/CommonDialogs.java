/*
 * The constructor ignores its context. Each showAlertDialog call builds a new dialog from the
 * context passed at that time, with one OK button that only closes it.
 */
package com.priterel.carpoolp.web;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Plain message box for web errors.
 */
public class CommonDialogs {

    public CommonDialogs(Context context) {
    }

    public void showAlertDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
