/*
 * Handles the save button of the new-category dialog. A non-empty entry is added to the activity's
 * category list, both chip groups are rebuilt, and the whole list is written as JSON to the
 * opener's file; then the keyboard is hidden and the dialog closed. An empty entry only shows an
 * error on the input layout and leaves the dialog open.
 */
package com.solteto.linkmanager.Activitys;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solteto.linkmanager.R;

import java.util.Objects;

class CategorySaveClickListener implements View.OnClickListener {
    final CategoryDialogOpener dialogOpener;
    final TextInputEditText categoryEdit;
    final AlertDialog dialog;
    final TextInputLayout layout;

    CategorySaveClickListener(CategoryDialogOpener categoryDialogOpener, TextInputEditText textInputEditText, AlertDialog alertDialog, TextInputLayout textInputLayout) {
        dialogOpener = categoryDialogOpener;
        categoryEdit = textInputEditText;
        dialog = alertDialog;
        layout = textInputLayout;
    }

    @Override
    public void onClick(View view) {
        String newCategory = Objects.requireNonNull(categoryEdit.getText()).toString();
        // Only an empty string is rejected; whitespace-only text and duplicates of existing
        // categories are accepted as they are.
        if (newCategory.length() > 0) {
            dialogOpener.linkAct.categories.add(newCategory);
            dialogOpener.linkAct.refreshCategoryChips();
            dialogOpener.linkAct.refreshSubCategoryChips();
            Gson gson = new Gson();
            // The refresh calls above sort the shared list in place, so the JSON written here is
            // already in sorted order.
            String jsonString = gson.toJson(dialogOpener.linkAct.categories, new CategoryListTypeToken().getType());
            dialogOpener.linkAct.saveJsonFile(dialogOpener.file, jsonString);
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) dialogOpener.linkAct.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            dialog.dismiss();
        } else {
            layout.setError(dialogOpener.linkAct.getString(R.string.error_category));
        }
    }
}
