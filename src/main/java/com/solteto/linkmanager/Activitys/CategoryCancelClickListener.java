/*
 * Closes the new-category dialog without saving: on a click it hides the soft keyboard for the
 * clicked view's window, then dismisses the dialog.
 */
package com.solteto.linkmanager.Activitys;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

class CategoryCancelClickListener implements View.OnClickListener {
    final CategoryDialogOpener dialogOpener;
    final AlertDialog dialog;

    CategoryCancelClickListener(CategoryDialogOpener categoryDialogOpener, AlertDialog alertDialog) {
        dialogOpener = categoryDialogOpener;
        dialog = alertDialog;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) dialogOpener.linkAct.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Dismissal does not depend on the view, so the dialog closes even when the view is null.
        dialog.dismiss();
    }
}
