/*
 * Holds one static menu fragment and builds its rows from the stored menu items. setupMenu builds
 * at once when the view exists. Otherwise it marks the setup as pending and puts the fragment into
 * nav_view, and onCreateView then builds it. buildMenu reads the top-level items and one level of
 * children, then updates the rows, the profile head and the badges, and calls the registered
 * notifiers. mEntries holds that tree. mVisibleEntries is the flat row list that MenuAdapter
 * draws, with the children of expanded parents placed after them. mExpanded, mCounters and
 * mActiveKey decide how each row looks.
 */
package net.caldetra.mea.view.fragments;

import android.animation.ValueAnimator;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.ChatQueries;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.database.customQueries.NewsQueries;
import net.caldetra.mea.database.customQueries.NotificationQueries;
import net.caldetra.mea.interfaces.UpdateColorsNotifier;
import net.caldetra.mea.interfaces.menu.MenuSetupNotifier;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * The side menu of the current convention, built from the stored menu items (MenuQueries). Entries
 * with sub items open and close in place; a tap on any other entry opens the screen that
 * ViewController.fragmentFactory gives for it. One instance lives in the activity's nav_view;
 * reset() drops it, and the next getInstance().setupMenu() puts a new one there.
 */
public class MainMenuFragment extends Fragment implements UpdateColorsNotifier {
    private static final String TAG = MainMenuFragment.class.getSimpleName();

    /**
     * The parent id that asks getMenu for the top-level items.
     */
    private static final long TOP_LEVEL = -1;

    /**
     * Set by getInstance, or by onCreate when the framework restores a menu fragment.
     */
    private static MainMenuFragment sInstance;
    /**
     * True after a successful build, until reset or resetMenu. Callers check it before updating
     * the menu head.
     */
    private static boolean sMenuCreated = false;
    /**
     * Guarded by its own lock. notifyMenuCreated calls a copy, so a notifier may add or remove
     * itself during its callback.
     */
    private static final List<MenuSetupNotifier> sMenuNotifiers = new ArrayList<>();

    /**
     * True from setupMenu until a build finishes or fails. resetMenu also clears it.
     */
    private boolean mMenuSetupRunning = false;
    /**
     * Set when a build is asked for before the view exists. onCreateView uses it up.
     */
    private boolean mSetupPending = false;

    private final List<MenuEntry> mEntries = new ArrayList<>();
    /**
     * The index here equals the list position, which both the click listener and the adapter rely
     * on.
     */
    private final List<MenuEntry> mVisibleEntries = new ArrayList<>();
    /**
     * Ids of expanded parents. buildMenu keeps them, so open groups stay open after a rebuild;
     * only resetMenu clears them.
     */
    private final Set<Long> mExpanded = new HashSet<>();
    /**
     * Maps a menu key to its unread count. It is only swapped whole, on the UI thread.
     */
    private final Map<String, Integer> mCounters = new HashMap<>();
    /**
     * Key of the highlighted row. Null highlights none.
     */
    private String mActiveKey;

    private View mLayout;
    private ListView mMenuList;
    private MenuAdapter mAdapter;

    /**
     * Counts again whenever the menu opens: notifications pulled since the last count (the
     * dashboard's pull) update no badge themselves.
     */
    private final DrawerLayout.DrawerListener mRecountOnOpen = new DrawerLayout.SimpleDrawerListener() {
        @Override
        public void onDrawerOpened(@NonNull View drawerView) {
            updateMenuCounter();
        }
    };

    /**
     * Created lazily, and the same instance is returned until reset() or a restored fragment
     * replaces it.
     */
    public static synchronized MainMenuFragment getInstance() {
        if (sInstance == null) {
            sInstance = new MainMenuFragment();
        }
        return sInstance;
    }

    public static boolean isMainMenuFragmentInitialized() {
        return sInstance != null;
    }

    public static boolean checkMenuCreated() {
        return sMenuCreated;
    }

    /**
     * Drops the instance; the next getInstance() makes a new, empty menu.
     */
    public static synchronized void reset() {
        // Notifiers stay registered; only clearMenuNotifiers drops them.
        sInstance = null;
        sMenuCreated = false;
    }

    public static void addMenuNotifier(MenuSetupNotifier notifier) {
        synchronized (sMenuNotifiers) {
            // Null and duplicate notifiers are skipped, so each one is called once per build.
            if (notifier != null && !sMenuNotifiers.contains(notifier)) {
                sMenuNotifiers.add(notifier);
            }
        }
    }

    public static void removeMenuNotifier(MenuSetupNotifier notifier) {
        synchronized (sMenuNotifiers) {
            sMenuNotifiers.remove(notifier);
        }
    }

    public static void clearMenuNotifiers() {
        synchronized (sMenuNotifiers) {
            sMenuNotifiers.clear();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A menu restored with its activity takes over as the instance.
        if (sInstance != this) {
            sInstance = this;
            // Example: the activity is recreated after a menu was built. sMenuCreated is true, so
            // the restored fragment marks a pending build and onCreateView builds it. The |= never
            // clears a pending flag that is already set.
            mSetupPending |= sMenuCreated;  // a setupMenu that put this menu in nav_view stays pending
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.main_menu_fragment, container, false);
        mMenuList = mLayout.findViewById(R.id.menuList);
        mAdapter = new MenuAdapter();
        mMenuList.setAdapter(mAdapter);
        mMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter counts mVisibleEntries, so the position indexes straight into it.
                onEntryClicked(mVisibleEntries.get(position));
            }
        });
        mLayout.findViewById(R.id.menuProfileLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile head is not a menu row, so no row stays highlighted while the
                // profile is open.
                resetActiveEntry();
                MeaFragment profile = ViewController.getInstance().fragmentFactory("feature", "profile", "", null, true);
                // on the back stack, as the profile deep link puts it: logout pops it with its sub-screens
                ViewController.getInstance().changeFragment(profile, true, false);
            }
        });
        // Paired with the removal in onDestroyView, so a destroyed view gets no color updates.
        MeaColor.getInstance().addUpdateColorsNotifier(this);
        updateColorsOnViews();
        // The listener is added only when the activity has a drawer_layout.
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.addDrawerListener(mRecountOnOpen);
        }

        // Builds when a setup is pending or a menu had already been built, for example when the
        // view is recreated. Otherwise it shows the rows already in mEntries, which may be none.
        if (mSetupPending || sMenuCreated) {
            mSetupPending = false;
            buildMenu();
        } else {
            refreshVisibleEntries();
        }
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        MeaColor.getInstance().removeUpdateColorsNotifier(this);
        DrawerLayout drawer = getActivity().findViewById(R.id.drawer_layout);
        if (drawer != null) {
            drawer.removeDrawerListener(mRecountOnOpen);
        }
        // With mLayout null, a later setupMenu takes the pending path, and the UI-thread updates
        // return early.
        mLayout = null;
        mMenuList = null;
        super.onDestroyView();
    }

    public boolean isMenuSetupRunning() {
        return mMenuSetupRunning;
    }

    /**
     * Builds the menu of the current convention. A menu that is not in nav_view yet is put there
     * first and built once its view exists.
     */
    public void setupMenu() {
        mMenuSetupRunning = true;
        // The view exists, so the build runs at once on the calling thread.
        if (mLayout != null) {
            buildMenu();
            return;
        }

        mSetupPending = true;
        FragmentManager fragmentManager = ViewController.getFragmentManager();
        // An added fragment only needs the pending flag, because its onCreateView will build.
        // Without a fragment manager the setup stays pending.
        if (!isAdded() && fragmentManager != null) {
            ViewController.getInstance().performFragmentTransaction(
                    fragmentManager.beginTransaction().replace(R.id.nav_view, this), true);
        }
    }

    /**
     * Empties the menu; the entries come back with the next setupMenu.
     */
    public void resetMenu() {
        mEntries.clear();
        mExpanded.clear();
        mCounters.clear();
        mActiveKey = null;
        // Listeners are not notified; the next successful build notifies them.
        sMenuCreated = false;
        mMenuSetupRunning = false;
        refreshVisibleEntries();
    }

    private void buildMenu() {
        // Without a convention no items are read, yet the empty menu counts as created and
        // notifiers hear of success.
        Long conventionId = GlobalPreferences.getInstance().getCurrentConventionLong();
        try {
            // Only one level of children is read, so child rows never have children of their own.
            mEntries.clear();
            if (conventionId != null) {
                MenuQueries menuQueries = MenuQueries.getInstance();
                for (MenuItems item : menuQueries.getMenu(conventionId, TOP_LEVEL)) {
                    MenuEntry entry = new MenuEntry(item, false);
                    for (MenuItems child : menuQueries.getMenu(conventionId, item.getMenuItemId())) {
                        entry.children.add(new MenuEntry(child, true));
                    }
                    mEntries.add(entry);
                }
            }
            // The flags are set before the view updates and the notifiers run, so code called from
            // them sees a finished menu.
            sMenuCreated = true;
            mMenuSetupRunning = false;

            refreshVisibleEntries();
            updateProfileInformation();
            updateMenuCounter();
            notifyMenuCreated(true);
        } catch (Exception e) {
            Log.e(TAG, "menu setup failed " + e);
            mMenuSetupRunning = false;
            notifyMenuCreated(false);
        }
    }

    private void notifyMenuCreated(boolean created) {
        List<MenuSetupNotifier> notifiers;
        synchronized (sMenuNotifiers) {
            notifiers = new ArrayList<>(sMenuNotifiers);
        }
        for (MenuSetupNotifier notifier : notifiers) {
            if (created) {
                notifier.menuIsCreated();
            } else {
                notifier.menuSetupError();
            }
        }
    }

    private void refreshVisibleEntries() {
        mVisibleEntries.clear();
        for (MenuEntry entry : mEntries) {
            mVisibleEntries.add(entry);
            // Example: entries A (children a1, a2) and B, with A's id in mExpanded, give the rows
            // A, a1, a2, B.
            if (mExpanded.contains(entry.item.getMenuItemId())) {
                mVisibleEntries.addAll(entry.children);
            }
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void onEntryClicked(MenuEntry entry) {
        // A parent row only opens or closes its children; it never opens a screen.
        if (!entry.children.isEmpty()) {
            long id = entry.item.getMenuItemId();
            // remove returns false when the id was not expanded, so one tap opens a group and the
            // next tap closes it.
            if (!mExpanded.remove(id)) {
                mExpanded.add(id);
            }
            refreshVisibleEntries();
            return;
        }

        MenuItems item = entry.item;
        ViewController viewController = ViewController.getInstance();
        String type = item.getType();

        // URLs in the app's custom schema go through deep-link navigation. Other URLs go to
        // changeFragment with the extern and session flags; only the value "yes" counts as true.
        if (type.equals("link") || type.equals("image")) {
            String url = item.getUrl();
            if (!Utils.hasContent(url)) {
                viewController.noContent();
            } else if (url.startsWith(getResources().getString(R.string.custom_schema))) {
                viewController.closeMenu();
                viewController.deepLinkNavigation(url);
            } else {
                setActiveEntry(item.getKey());
                viewController.changeFragment(url, "yes".equals(item.getExtern()), "yes".equals(item.getSession()), false);
            }
            return;
        }

        // An item without a key uses its type as the key.
        MeaFragment fragment = viewController.fragmentFactory(type, item.getKey() != null ? item.getKey() : type, item.getLabel(), getArgument(item), true);
        if (fragment == null) {
            viewController.noContent();
            return;
        }

        // Settings does not take the highlight, so the entry that was highlighted before stays
        // highlighted.
        if (!(fragment instanceof SettingsFragment)) {
            setActiveEntry(item.getKey());
        }
        if (fragment instanceof GenericCustomPageFragment) {
            viewController.changeToCustomPageFragment((GenericCustomPageFragment) fragment);
        } else if (fragment instanceof ApprovalFragment) {
            viewController.closeMenu();
            // a dialog: its buttons dismiss it, and the screen beneath gets its menu back as after Settings
            viewController.addFragment(new ApprovalFragment(ViewController.getCurrentFragment().getOnDismissListener(), viewController), false, false, false);
        } else {
            // the appointment form's Cancel and Create pop the back stack
            viewController.changeFragment(fragment, fragment instanceof ProfileFragment || fragment instanceof CustomScheduleFragment, false);
        }
    }

    /**
     * The argument fragmentFactory expects for each menu type.
     */
    private Object getArgument(MenuItems item) {
        Long relatedId = item.getRelatedId();
        // Both null and -1 mean there is no related id.
        boolean hasRelatedId = relatedId != null && relatedId != -1;
        switch (item.getType()) {
            case "agenda":
            case "person_list":
                return item.getJson();
            case "wall_of_idea":
            case "voting":
                return relatedId;
            case "page":
            case "matchmaking-list":
                // For example, a related id of 42 is passed as the text "42".
                return String.valueOf(relatedId);
            case "feature":
                return null;
            default:
                // Multiple related ids win over a single related id.
                if (Utils.hasContent(item.getMultipleRelatedIds())) {
                    return item.getMultipleRelatedIds();
                }
                // For example, a related id of -1 gives null.
                return hasRelatedId ? String.valueOf(relatedId) : null;
        }
    }

    private void setActiveEntry(String key) {
        mActiveKey = key;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks the entry with this key as the open screen, e.g. after a deep link.
     */
    public void setActiveStateForEntry(String key) {
        setActiveEntry(key);
    }

    public void resetActiveEntry() {
        setActiveEntry(null);
    }

    /**
     * Counts the unread news, chats and notifications again for the badges of their entries.
     */
    public void updateMenuCounter() {
        // Without a convention the badges keep their old counts.
        if (GlobalPreferences.getInstance().getCurrentConventionLong() == null) {
            return;
        }
        // The queries run on the calling thread, and only the swap and redraw go to the UI thread.
        // If one query throws, the counts already gathered are still shown and the rest lose their
        // badge.
        final Map<String, Integer> counters = new HashMap<>();
        try {
            counters.put("news", NewsQueries.getInstance().getUnreadMessages());
            counters.put("chat", ChatQueries.getInstance().getUnreadMsgCountForMenu());
            // The keys must equal the menu items' keys; the adapter shows a badge only for a row
            // whose key has a count above zero.
            counters.put("notification-center", NotificationQueries.getInstance().getUnreadNotifications().size());
        } catch (Exception e) {
            Log.e(TAG, "menu counter failed " + e);
        }
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                mCounters.clear();
                mCounters.putAll(counters);
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Shows the user's name and picture in the menu head; hidden for guests.
     */
    public void updateProfileInformation() {
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                // The view can be gone by the time this runnable runs.
                if (mLayout == null) {
                    return;
                }
                View profileLayout = mLayout.findViewById(R.id.menuProfileLayout);
                // Logged-out users, or a missing profile, hide the whole head.
                Profile profile = UserManager.INSTANCE.isLoggedIn() ? UserPreferences.INSTANCE.getProfile() : null;
                if (profile == null) {
                    profileLayout.setVisibility(View.GONE);
                    return;
                }
                profileLayout.setVisibility(View.VISIBLE);

                // Missing name parts become empty, and trim drops the extra space: a profile with
                // only the first name "Ann" shows "Ann".
                String firstName = profile.getFirstName() != null ? profile.getFirstName() : "";
                String lastName = profile.getLastName() != null ? profile.getLastName() : "";
                ((MeaRegularTextView) mLayout.findViewById(R.id.menuProfileName)).setText((firstName + " " + lastName).trim());

                ImageView image = mLayout.findViewById(R.id.menuProfileImage);
                MeaGlide.with(MainMenuFragment.this).load(profile.getThumbnail()).into(image);

                // Shows the stored points and rank directly, without animation.
                showGamification(profile.getMemberPoints(), profile.getMemberRank());
            }
        });
    }

    /**
     * Counts the score shown in the menu head up (or down) from the old value to the stored one.
     */
    public void updateGamification(int oldScore, final int oldRank) {
        Utils.runInUiThread(new Runnable() {
            @Override
            public void run() {
                Profile profile = UserPreferences.INSTANCE.getProfile();
                if (mLayout == null || profile == null) {
                    return;
                }
                final int rank = profile.getMemberRank();
                // Example: oldScore 120 and 150 stored points count 120 up to 150 over 1000 ms.
                // The rank shows oldRank until the last frame (fraction 1), then the stored rank.
                ValueAnimator animator = ValueAnimator.ofInt(oldScore, profile.getMemberPoints());
                animator.setDuration(1000);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        showGamification((Integer) animation.getAnimatedValue(), animation.getAnimatedFraction() < 1f ? oldRank : rank);
                    }
                });
                animator.start();
            }
        });
    }

    private void showGamification(int score, int rank) {
        if (mLayout == null) {
            return;
        }
        MeaRegularTextView gamification = mLayout.findViewById(R.id.menuGamificationText);
        // Checked on every call, so turning ranking off hides the line at the next update.
        if (!GlobalPreferences.getInstance().isRankingEnabled()) {
            gamification.setVisibility(View.GONE);
            return;
        }
        gamification.setVisibility(View.VISIBLE);
        // For example, rank 3 with 150 points shows "#3  150 " followed by the localized points
        // label.
        gamification.setText("#" + rank + "  " + score + " " + L.get(LKey.GAMIFICATION_LBL_POINTS));
    }

    @Override
    public void updateColorsOnViews() {
        if (mLayout == null) {
            return;
        }
        MeaColor colors = MeaColor.getInstance();
        mLayout.setBackgroundColor(colors.getMenuBackgroundColor());
        ((MeaRegularTextView) mLayout.findViewById(R.id.menuProfileName)).setTextColor(colors.getMenuTextColor());
        ((MeaRegularTextView) mLayout.findViewById(R.id.menuGamificationText)).setTextColor(colors.getMenuTextColor());
        // setDivider takes the drawable's intrinsic height, which a ColorDrawable does not have,
        // so the height is set after it.
        mMenuList.setDivider(new ColorDrawable(colors.getMenuDividerColor()));
        mMenuList.setDividerHeight(1);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * One menu row. Only top-level entries get children.
     */
    private static class MenuEntry {
        final MenuItems item;
        final boolean isChild;
        final List<MenuEntry> children = new ArrayList<>();

        MenuEntry(MenuItems item, boolean isChild) {
            this.item = item;
            this.isChild = isChild;
        }
    }

    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mVisibleEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mVisibleEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The menu item id stays the same whether or not groups are expanded.
            return mVisibleEntries.get(position).item.getMenuItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every property below is set on every path and nothing from an
            // earlier row carries over.
            View row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_menu_item, parent, false);
            }
            MenuEntry entry = mVisibleEntries.get(position);
            MeaColor colors = MeaColor.getInstance();
            String key = entry.item.getKey();
            // A row with a null key is never active, even when mActiveKey is null.
            boolean active = key != null && key.equals(mActiveKey);

            int background = entry.isChild ? colors.getMenuDropDownBgColor() : colors.getMenuBackgroundColor();
            int textColor = entry.isChild ? colors.getMenuDropDownTextColor() : colors.getMenuTextColor();
            // Active colors replace both the child and the top-level colors.
            if (active) {
                background = colors.getMenuActiveBgColor();
                textColor = colors.getMenuActiveTextColor();
            }
            row.setBackgroundColor(background);

            View indicator = row.findViewById(R.id.menuItemIndicator);
            indicator.setBackgroundColor(colors.getMenuIndicatorColor());
            indicator.setVisibility(active ? View.VISIBLE : View.INVISIBLE);

            MeaRegularTextView label = row.findViewById(R.id.menuItemLabel);
            label.setText(entry.item.getLabel());
            label.setTextColor(textColor);
            // Child rows are indented 32 dp and top-level rows 16 dp.
            int padding = (int) Utils.convertDpToPixel(entry.isChild ? 32 : 16);
            label.setPadding(padding, label.getPaddingTop(), label.getPaddingRight(), label.getPaddingBottom());

            MeaRegularTextView counter = row.findViewById(R.id.menuItemCounter);
            Integer count = key != null ? mCounters.get(key) : null;
            // A count that is missing or zero hides the badge.
            if (count != null && count > 0) {
                counter.setText(String.valueOf(count));
                counter.setBackgroundColor(colors.getMenuIndicatorColor());
                counter.setVisibility(View.VISIBLE);
            } else {
                counter.setVisibility(View.GONE);
            }
            return row;
        }
    }
}
