package app.links.ui;

import android.view.View;

/**
 * Undo for a category removal. Appends the text and chip at the end, so sorted
 * order returns only on the next refreshChips.
 */
class UndoListener implements View.OnClickListener {
    final ChipCloseListener l;

    UndoListener(ChipCloseListener l) {
        this.l = l;
    }

    @Override
    public void onClick(View v) {
        l.fragment.categories.add(l.text);
        l.group.addView(l.chip);
        if (l.fragment.categories.size() > 0) {
            l.group.setVisibility(View.VISIBLE);
            l.fragment.emptyText.setVisibility(View.GONE);
        }
    }
}
