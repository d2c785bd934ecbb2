/*
 * Handles popup menu clicks for ScalesActivity. An item whose title equals the refresh string
 * reloads the activity's scale fragment, and every click is reported as handled.
 */
package pt.jul.ship.safety.ui.activities;

import android.view.MenuItem;
import android.widget.PopupMenu;

import pt.jul.ship.safety.R;

class ScalesRefreshMenuListener implements PopupMenu.OnMenuItemClickListener {
    final ScalesActivity activity;

    ScalesRefreshMenuListener(ScalesActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getTitle().equals(this.activity.getString(R.string.refresh))) {
            this.activity.scaleFragment.refreshScalesFromRefreshButton();
        }
        return true;
    }
}
