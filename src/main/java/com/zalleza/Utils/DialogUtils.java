package com.zalleza.Utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

public class DialogUtils {
    /**
     * Shows a message with its title and a button that dismisses it.
     */
    public static void dialog(Context context, String title, String message) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
