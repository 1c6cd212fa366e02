/*
 * Builds a ToolbarClickListener for the activity's tab button at the selected tab's position and
 * runs its click with a null view. A reselect takes the same path, and unselecting does nothing.
 */
package unnamed;

import android.app.ActionBar;
import android.app.FragmentTransaction;

import com.wellatro.photo.ui.content.BaseContentActivity;

/**
 * Action-bar tabs as toolbar buttons: a tap on the tab at position i acts as a click on
 * activity.tabs[i]. A tab tapped again acts again.
 */
public class TabSelectListener implements ActionBar.TabListener {
    private final BaseContentActivity activity;

    public TabSelectListener(BaseContentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        new ToolbarClickListener(activity, activity.tabs[tab.getPosition()]).onClick(null);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        onTabSelected(tab, ft);
    }
}
