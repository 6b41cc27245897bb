/*
 * Shows the convention's notifications in a list view and keeps the chosen filter categories in a
 * static list shared by every instance. onStart sets up the filter icon, builds a new adapter and
 * refreshes once from stored data. It then asks the server for notifications and refreshes again
 * when they arrive. updateView is the single refresh step: it shows the number of chosen
 * categories on the filter icon and has the adapter reload.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.NotificationController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.PiwikTracker;
import net.caldetra.mea.view.adapter.NotificationListViewAdapter;

/**
 * The notification inbox of the convention, newest first, narrowed to the categories chosen in
 * NotificationFilterFragment. Opening the screen pulls new notifications from the server; read
 * states set by tapping an entry are sent through sendData.
 */
public class NotificationCenterFragment extends MeaFragment {

    private static final String TAG = "NotificationCenterFragment";

    /**
     * Enum names of the chosen categories; empty shows every category.
     */
    private static List<String> sFilteredList = new ArrayList<>();

    private NotificationListViewAdapter mAdapter;

    public NotificationCenterFragment() {
    }

    /**
     * Returns the live list, not a copy, so changes made by the caller reach the list used here.
     */
    public static List<String> getFilteredList() {
        return sFilteredList;
    }

    public static void setFilteredList(List<String> filteredList) {
        // Stores a copy, so later changes to the caller's list do not alter the filter.
        sFilteredList = new ArrayList<>(filteredList);
    }

    /**
     * Sends the read state of every notification marked "needsync".
     */
    public static void sendData() {
        // Both callbacks return null and ignore the outcome; nothing here retries a failed send.
        NotificationController.INSTANCE.sendNotificationReadStatus(GlobalPreferences.getInstance().getCurrentConventionString(),
                response -> null,
                errorCode -> null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.notification_center, container, false);
        view.setBackgroundColor(mColors.getLighterBackgroundColor());
        return view;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        mPiwikTracker.trackScreenView(PiwikTracker.NOTIFICATION_CENTER, null, mActivity.getApplicationContext());

        setTitle(MenuQueries.getInstance().getMenuItemNameByKey("notification-center"));
        enableMenuButton();

        // The filter screen is added on top of this one; when it is dismissed the menu button
        // comes back and the list refreshes with the new filter.
        enableFilterIcon(v -> mViewController.addFragment(new NotificationFilterFragment(dialog -> {
            enableMenuButton();
            updateView();
        }), true, true, true));

        mAdapter = new NotificationListViewAdapter(mActivity);
        ListView listView = (ListView) getView().findViewById(R.id.notificationListView);
        listView.setAdapter(mAdapter);
        enableSaveListViewPosition(listView);
        updateView();

        // The updateView call above shows what is already stored; this fetch may bring newer
        // entries.
        NotificationController.INSTANCE.fetchNotifications(mGlobalPreferences.getCurrentConventionString(),
                response -> {
                    // The response can arrive after the view is gone, so the refresh is skipped
                    // unless isValidViewState is set.
                    if (isValidViewState) {
                        updateView();
                    }
                    return null;
                },
                errorCode -> null);

        // The base onStart runs last, after the list and adapter exist.
        super.onStart();
    }

    private void updateView() {
        // A count of 0 means no filter, so every category is shown.
        setFilterCounter(sFilteredList.size());
        // The adapter reads the filter list when it refreshes.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
