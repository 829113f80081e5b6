/*
 * Shows a plain progress dialog and closes it again. The caller keeps the returned dialog and
 * passes it to dismiss, which accepts null or an already closed dialog.
 */
package com.tortatix.easdk_base.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

public final class DialogUtils {

    public static Dialog showLoading(Context context) {
        Dialog dialog = new Dialog(context);
        // Not cancelable, so back does not close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(context));
        dialog.show();
        return dialog;
    }

    public static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
