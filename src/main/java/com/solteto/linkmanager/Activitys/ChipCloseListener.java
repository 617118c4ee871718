/*
 * Handles a tap on a category chip's close icon. It removes the name from the activity's list and
 * the chip from the group, marks the data as changed, and offers undo through a snackbar. The
 * UndoRemoveListener reads this object's fields to restore the same name and the same chip view.
 */
package com.solteto.linkmanager.Activitys;

import android.graphics.Color;
import android.view.View;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.snackbar.Snackbar;
import com.solteto.linkmanager.R;

class ChipCloseListener implements View.OnClickListener {
    final Categories categories;
    final String categoryName;
    final ChipGroup chipGroup;
    final Chip chip;

    ChipCloseListener(Categories categories, String categoryName, ChipGroup chipGroup, Chip chip) {
        this.categories = categories;
        this.categoryName = categoryName;
        this.chipGroup = chipGroup;
        this.chip = chip;
    }

    @Override
    public void onClick(View view) {
        // List.remove(Object) removes only the first entry equal to this name.
        categories.categories.remove(categoryName);
        chipGroup.removeView(chip);
        Snackbar snackbar =
                Snackbar.make(categories.findViewById(R.id.relative_layout),
                        categories.getString(R.string.category_removed), Snackbar.LENGTH_LONG);
        // Undo gets this listener so it can reach the activity, the name and the chip without
        // copying them.
        snackbar.setAction(categories.getString(R.string.undo), new UndoRemoveListener(this));
        snackbar.setActionTextColor(Color.parseColor("#E94E4E"));
        snackbar.show();
        // Setting the flag makes the activity's onPause write the shortened list to disk.
        categories.dataChanged = true;
        if (categories.categories.size() == 0) {
            chipGroup.setVisibility(View.GONE);
            categories.findViewById(R.id.category_text).setVisibility(View.VISIBLE);
        }
    }
}
