/*
 * Reverses a chip removal made by ChipCloseListener, using that listener's activity, name and
 * chip.
 */
package com.solteto.linkmanager.Activitys;

import android.view.View;

import com.solteto.linkmanager.R;

class UndoRemoveListener implements View.OnClickListener {
    final ChipCloseListener chipCloseListener;

    UndoRemoveListener(ChipCloseListener chipCloseListener) {
        this.chipCloseListener = chipCloseListener;
    }

    @Override
    public void onClick(View view) {
        // The name is appended at the end of the list, and the chip is added as the group's last
        // view. The sorted order comes back only on the next refreshChips. dataChanged is still
        // true from the removal, so the restored name is saved on pause.
        chipCloseListener.categories.categories.add(chipCloseListener.categoryName);
        chipCloseListener.chipGroup.addView(chipCloseListener.chip);
        if (chipCloseListener.categories.categories.size() > 0) {
            chipCloseListener.chipGroup.setVisibility(View.VISIBLE);
            chipCloseListener.categories.findViewById(R.id.category_text).setVisibility(View.GONE);
        }
    }
}
