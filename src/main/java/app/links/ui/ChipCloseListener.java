/*
 * Handles the close icon on a category chip by dropping the category from the fragment's list and
 * its chip from the group. It then offers an undo snackbar and marks the fragment dirty, so its
 * onPause rewrites the categories file.
 */
package app.links.ui;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.solteto.linkmanager.R;

class ChipCloseListener implements View.OnClickListener {
    final Chip chip;
    final String text;
    final ChipGroup group;
    final CategoriesFragment fragment;

    ChipCloseListener(CategoriesFragment fragment, String text, ChipGroup group, Chip chip) {
        this.fragment = fragment;
        this.text = text;
        this.group = group;
        this.chip = chip;
    }

    @Override
    public void onClick(View v) {
        // List.remove(Object) drops only the first equal entry, so with duplicate category names
        // one copy stays.
        fragment.categories.remove(text);
        group.removeView(chip);

        Snackbar snackbar = Snackbar.make(fragment.contentLayout, fragment.getString(R.string.category_removed), Snackbar.LENGTH_LONG);
        snackbar.setAction(fragment.getString(R.string.undo), new UndoListener(this));
        snackbar.setActionTextColor(Color.parseColor("#E94E4E"));
        snackbar.show();
        fragment.dirty = true;

        // Once the last category is gone, the empty message replaces the chip group.
        if (fragment.categories.size() == 0) {
            group.setVisibility(View.GONE);
            fragment.emptyText.setVisibility(View.VISIBLE);
        }
    }
}
