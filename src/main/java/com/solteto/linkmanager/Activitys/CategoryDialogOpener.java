/*
 * Opens the dialog for adding a category when its view is clicked, and connects the dialog's
 * buttons to the save and cancel listeners. Both listeners receive this opener, and through it
 * they reach the activity and the categories file it was built with. Each click creates a new
 * dialog and new listeners.
 */
package com.solteto.linkmanager.Activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.solteto.linkmanager.R;

import java.io.File;
import java.util.Objects;

class CategoryDialogOpener implements View.OnClickListener {
    final LinkAct linkAct;
    final File file;

    CategoryDialogOpener(LinkAct linkAct, File file) {
        this.linkAct = linkAct;
        this.file = file;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(linkAct);
        builder.setView(R.layout.dialog_category);
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        // show() must come before the findViewById calls, because an AlertDialog installs its
        // custom view only when it is shown, and earlier lookups would find nothing.
        dialog.show();
        final TextInputLayout layout = dialog.findViewById(R.id.new_label_text);
        final TextInputEditText categoryEdit = dialog.findViewById(R.id.CategoryTextEdit);
        categoryEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            public void afterTextChanged(Editable editable) {
                // Any edit clears the error that the save listener sets for an empty entry.
                layout.setError(null);
            }
        });
        ((View) Objects.requireNonNull(dialog.findViewById(R.id.ok))).setOnClickListener(new CategorySaveClickListener(this, categoryEdit, dialog, layout));
        ((View) Objects.requireNonNull(dialog.findViewById(R.id.undo))).setOnClickListener(new CategoryCancelClickListener(this, dialog));
    }
}
