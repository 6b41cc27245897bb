/*
 * Shows a searchable grid of market instances with pull-to-refresh, a header with buttons for
 * entering an event code or opening a scanner, and a slide-down "more" menu that opens info pages.
 * onCreateView inflates the layout, styles the status bar on API 23 and up, and restyles the
 * platform SearchView's inner views. onStart then wires the click and focus listeners, builds the
 * grid adapter and asks MarketController for version and instance data. Search text drives both
 * the adapter's filter and the shared mAbleToRefresh flag, which the refresh listener also reads
 * and sets, so a non-blank query blocks pull-to-refresh until it is cleared.
 */
package net.caldetra.mea.view.fragments;

import android.animation.LayoutTransition;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SearchView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.MarketController;
import net.caldetra.mea.util.AccessibilityHelper;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.adapter.EventListRecyclerViewAdapter;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

/**
 * Registers itself on the search view in onCreateView, so every edit of the query reaches
 * onQueryTextChange.
 */
public class ContainerFragment extends Fragment implements SearchView.OnQueryTextListener{

    private static final String TAG = "ContainerFragment";

    /**
     * Root of the inflated layout. Every later lookup goes through it, so nothing here works
     * before onCreateView has run.
     */
    private View mLayout;
    private EventListRecyclerViewAdapter mEventAdapter;
    private SearchView searchEventView;
    private RelativeLayout headerLayout;
    private ImageView moreButton;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Gate for pull-to-refresh. It is false while a non-blank query is typed or while the
     * post-refresh delay runs, and true otherwise.
     */
    private boolean mAbleToRefresh = true;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.container_fragment, container, false);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M). It makes the status bar
        // icons dark so they stay visible on the white bar. Translucent status is cleared first,
        // because setStatusBarColor has no effect while it is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = Controller.getInstance().getCurrentActivity().getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.WHITE);
            // setSystemUiVisibility replaces the whole flag set rather than adding to it, so any
            // other system UI flags on the decor view are dropped here.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        searchEventView = (SearchView) mLayout.findViewById(R.id.searchEvent);
        headerLayout = (RelativeLayout) mLayout.findViewById(R.id.headerLayout);

        // Drops any focus the search view holds at creation, so the focus listener added in
        // onStart starts from the unfocused header layout.
        if (searchEventView.hasFocus()){
            searchEventView.clearFocus();
        }
        searchEventView.setFocusable(false);

        searchEventView.setOnQueryTextListener(this);
        // Looks up the id of the SearchView's internal text field by its platform resource name.
        // The same lookup below finds the magnifier icon, the close button and the plate.
        int searchEditId = Utils.getAndroidResId(searchEventView, "search_src_text");

        EditText searchEdit = (EditText) searchEventView.findViewById(searchEditId);
        searchEdit.setLongClickable(false);
        // onCreateActionMode returns false, so the selection action mode is never created.
        // Together with disabling long-click, no copy or paste menu opens on the field.
        searchEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) { return false; }
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) { return false; }
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) { return false; }
            @Override
            public void onDestroyActionMode(ActionMode actionMode) { }
        });

        searchEdit.setHintTextColor(searchEventView.getContext().getResources().getColor(R.color.grey155));
        searchEdit.setTextColor(Color.BLACK);
        searchEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);


        // SRC_ATOP keeps each icon's shape and alpha but paints it grey155, matching the hint
        // colour set above.
        ImageView searchViewIconMag = (ImageView) searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_mag_icon"));
        searchViewIconMag.getDrawable().setColorFilter(searchEventView.getContext().getResources().getColor(R.color.grey155), PorterDuff.Mode.SRC_ATOP);
        ImageView searchViewIconClose = (ImageView) searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_close_btn"));
        searchViewIconClose.getDrawable().setColorFilter(searchEventView.getContext().getResources().getColor(R.color.grey155), PorterDuff.Mode.SRC_ATOP);

        // A transparent plate hides the background the platform draws behind the query text.
        View searchPlate = searchEventView.findViewById(Utils.getAndroidResId(searchEventView, "search_plate"));
        searchPlate.setBackgroundColor(searchEventView.getContext().getResources().getColor(R.color.transparent));

        // Run last, after the inner views have been styled, so it reaches every descendant of the
        // search view.
        trimChildMargins(searchEventView);

        //Animation Layout
        RelativeLayout animationLayout = (RelativeLayout) mLayout.findViewById(R.id.animationLayout);
        // Expects animationLayout to carry a LayoutTransition from its XML. The 200 ms applies to
        // child visibility changes inside it.
        LayoutTransition transition = animationLayout.getLayoutTransition();
        transition.setDuration(200);
        return mLayout;
    }

    /**
     * Walks depth-first: each child group is trimmed before the child's own params are touched.
     * Only leftMargin is zeroed, so top, right and bottom margins remain. Padding is cleared on
     * every descendant but not on the view group passed in, so the SearchView keeps its own
     * padding.
     */
    private void trimChildMargins(@NonNull ViewGroup viewGroup) {
        int childCount = viewGroup.getChildCount();
        for (int i=0; i<childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof ViewGroup) {
                ViewGroup childViewGroup = (ViewGroup) child;
                trimChildMargins(childViewGroup);
            }

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                marginLayoutParams.leftMargin = 0;
            }

            child.setPadding(0,0,0,0);
        }
    }

    /**
     * onStart runs on every start of the fragment. Each time it re-attaches the listeners,
     * replaces the adapter with a new one and re-sends both market requests.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Must come first, because it assigns moreButton, which the cancel and focus listeners
        // below use.
        insertMoreFunctionality();
        initSwipeToRefresh();

        final MeaRegularTextView cancelSearch = (MeaRegularTextView) mLayout.findViewById(R.id.cancelSearch);
        cancelSearch.setTextColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue));
        cancelSearch.disableColorChange();
        // setQuery("", false) clears the text without submitting. The change reaches
        // onQueryTextChange as blank, which resets the filter and reopens refresh. The visibility
        // calls restore the header even if the focus listener does not fire.
        cancelSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEventView.setQuery("", false);
                searchEventView.clearFocus();
                headerLayout.setVisibility(View.VISIBLE);
                cancelSearch.setVisibility(View.GONE);
                moreButton.setVisibility(View.VISIBLE);
            }
        });
        searchEventView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus switches to search mode. Losing focus returns to the header only
                // when the query is empty, so with "abc" typed the cancel label stays visible
                // until pressed.
                if (hasFocus){
                    headerLayout.setVisibility(View.GONE);
                    cancelSearch.setVisibility(View.VISIBLE);
                    moreButton.setVisibility(View.GONE);
                }
                else {
                    if (searchEventView.getQuery().length() == 0){
                        headerLayout.setVisibility(View.VISIBLE);
                        cancelSearch.setVisibility(View.GONE);
                        moreButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        ((MeaRegularTextView) mLayout.findViewById(R.id.catalogLabel)).setTypeface(TypeFaces.mBold);

        ((LinearLayout) mLayout.findViewById(R.id.eventCodeButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the dialog for typing an event code, passing null as its only argument.
                ContainerEnterInstanceDialogHelper.createDialog(null).show();
            }
        });
        ImageView vKeyIcon = (ImageView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.keyIcon);
        vKeyIcon.setColorFilter(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue), PorterDuff.Mode.SRC_ATOP);

        ((LinearLayout) mLayout.findViewById(R.id.scannerButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewController.getInstance().changeFragment(new EventCodeScannerFragment(), true, true, false);
            }
        });

        AccessibilityHelper.Companion.blockFocus(mLayout.findViewById(R.id.scannerIcon));

        //eventlist
        RecyclerView eventlistRecyclerView = (RecyclerView) mLayout.findViewById(R.id.eventRecyclerView);

        // The span lookup below reads mEventAdapter at layout time, so it always asks the adapter
        // currently in the field.
        mEventAdapter = new EventListRecyclerViewAdapter();

        // Spannen setup
        final int numColumns = Utils.isTablet(getActivity())? 4: 2;
        GridLayoutManager lLayout = new GridLayoutManager(eventlistRecyclerView.getContext(), numColumns);
        // Event rows (EVENT_LAYOUT) take one column, so on a phone two of them share a row (four on
        // a tablet); every other view type spans the full numColumns width.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Example on a phone (numColumns 2) with view types [other, event, event, event]:
            // position 0 spans 2; positions 1 and 2 take one column each and share a row; position
            // 3 starts the next row alone.
            @Override
            public int getSpanSize(int position) {
                // event rows (EVENT_LAYOUT) take a single column, everything else spans the full row
                switch (mEventAdapter.getItemViewType(position)) {
                    case EventListRecyclerViewAdapter.EVENT_LAYOUT:
                        return 1;
                    default:
                        return numColumns;
                }
            }
        });

        // Left false because the list grows and shrinks as the filter and the fetched data change.
        eventlistRecyclerView.setHasFixedSize(false);
        eventlistRecyclerView.setLayoutManager(lLayout);
        eventlistRecyclerView.setAdapter(mEventAdapter);

        // The version fetch passes no callback, so nothing here reacts to its result. Only the
        // instance fetch drives the spinner and the adapter.
        reqMarketVersion();
        reqMarketInstances();
    }

    private void insertMoreFunctionality(){
        moreButton = (ImageView) mLayout.findViewById(R.id.moreButton);
        moreButton.setColorFilter(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue));

        // animTopIn moves the menu from 40% of the parent's height above its place down to its
        // place, over 300 ms. animTopOut is the reverse.
        final Animation animTopIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -0.4f,Animation.RELATIVE_TO_PARENT, 0.0f
        );
        animTopIn.setDuration(300);
        final Animation animTopOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.4f
        );
        animTopOut.setDuration(300);

        // The menu and its tap-to-close overlay become GONE only when the out-animation ends.
        // Until then moreLayout stays VISIBLE, so a second tap on the more button during that time
        // takes the else branch and restarts the slide-out.
        animTopOut.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                (mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout)).setVisibility(View.GONE);
                mLayout.findViewById(net.caldetra.mea.cfg.R.id.clickToHideMoreButton).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        moreButton.setContentDescription(getResources().getString(R.string.more));
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout moreLayout = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout);

                // Visibility is set before the slide-in starts so the animation is drawn.
                // clearAnimation stops any slide still running before the next one begins.
                if (moreLayout.getVisibility() == View.GONE){
                    moreLayout.setVisibility(View.VISIBLE);
                    mLayout.findViewById(net.caldetra.mea.cfg.R.id.clickToHideMoreButton).setVisibility(View.VISIBLE);
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopIn);
                }
                else {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        // The overlay shown with the menu closes it when tapped. It does nothing if the menu is
        // already gone.
        mLayout.findViewById(net.caldetra.mea.cfg.R.id.clickToHideMoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout moreLayout = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout);

                if (moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView imprintItem = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.imprintItem);
        imprintItem.disableColorChange();
        imprintItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each info item opens ContainerImprintFragment with an "IMPRINT_ID" constant
                // choosing its content: SHOW_IMPRINT here, SHOW_TERMS, SHOW_POLICY and
                // SHOW_LIBRARIES below. It then slides the menu out if it is open.
                ContainerImprintFragment imprintFragment = new ContainerImprintFragment();
                Bundle imprintBundle = new Bundle();
                imprintBundle.putInt("IMPRINT_ID",Const.SHOW_IMPRINT);
                imprintFragment.setArguments(imprintBundle);
                ViewController.getInstance().changeFragment(imprintFragment,true, true, false);

                LinearLayout moreLayout = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout);

                if (moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView termsItem = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.termsItem);
        termsItem.disableColorChange();
        termsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow as the imprint item, with SHOW_TERMS as the argument.
                ContainerImprintFragment imprintFragment = new ContainerImprintFragment();
                Bundle imprintBundle = new Bundle();
                imprintBundle.putInt("IMPRINT_ID",Const.SHOW_TERMS);
                imprintFragment.setArguments(imprintBundle);
                ViewController.getInstance().changeFragment(imprintFragment,true, true, false);

                LinearLayout moreLayout = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout);

                if (moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView privacyItem = (MeaRegularTextView) mLayout.findViewById(net.caldetra.mea.cfg.R.id.privacyItem);
        privacyItem.disableColorChange();
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow, with SHOW_POLICY as the argument.
                ContainerImprintFragment imprintFragment = new ContainerImprintFragment();
                Bundle imprintBundle = new Bundle();
                imprintBundle.putInt("IMPRINT_ID",Const.SHOW_POLICY);
                imprintFragment.setArguments(imprintBundle);
                ViewController.getInstance().changeFragment(imprintFragment,true, true, false);

                LinearLayout moreLayout = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout);

                if (moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        MeaRegularTextView licenseItem = (MeaRegularTextView) mLayout.findViewById(R.id.licenseItem);
        licenseItem.disableColorChange();
        licenseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same flow, with SHOW_LIBRARIES as the argument.
                ContainerImprintFragment imprintFragment = new ContainerImprintFragment();
                Bundle imprintBundle = new Bundle();
                imprintBundle.putInt("IMPRINT_ID",Const.SHOW_LIBRARIES);
                imprintFragment.setArguments(imprintBundle);
                ViewController.getInstance().changeFragment(imprintFragment,true, true, false);

                LinearLayout moreLayout = (LinearLayout) mLayout.findViewById(net.caldetra.mea.cfg.R.id.moreLayout);

                if (moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

    }

    /**
     * Called from onStart after the menu setup. It must run before reqMarketInstances, which uses
     * mSwipeRefreshLayout.
     */
    private void initSwipeToRefresh() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) mLayout.findViewById(R.id.eventSwipeRefresh);

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Example: with "abc" in the search box the flag is false, so a swipe
                        // takes the else branch. The spinner the layout started is switched off,
                        // and nothing is fetched.
                        if (mAbleToRefresh) {
                            mAbleToRefresh = false;
                            // Re-enables refreshing after 60000 ms (one minute) unless a search
                            // query is active; the flag is also
                            // forced back to true whenever the query becomes blank, which can cut
                            // the wait short.
                            mSwipeRefreshLayout.getHandler().postDelayed(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            // Evaluated when the delay ends. If a query was typed
                                            // in the meantime, the flag stays false until that
                                            // query is cleared.
                                            mAbleToRefresh = searchEventView.getQuery().toString().trim().isEmpty();
                                        }
                                    }, Const.PULL_TO_REFRESH_TIMER
                            );
                            // Sets refreshing to true again. The fetch callback turns the spinner
                            // off once data has arrived.
                            reqMarketInstances();
                        } else {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                    }
                }
        );
    }

    private void reqMarketVersion() {
        MarketController.INSTANCE.fetchVersion();
    }

    /**
     * Also called from onStart, so the spinner shows on every start until the first fetch
     * completes.
     */
    private void reqMarketInstances() {
        mSwipeRefreshLayout.setRefreshing(true);
        final ContainerFragment fragment = this;
        // The callback refreshes the adapter, then stops the spinner. It returns null because its
        // type expects a return value.
        MarketController.INSTANCE.fetchInstances(() -> {
            fragment.mEventAdapter.customNotifyDataSetChanged();
            fragment.mSwipeRefreshLayout.setRefreshing(false);
            return null;
        });
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Whitespace-only text counts as blank. For example, "  " sets the flag to true and
        // filters with "". A non-blank query such as " ab" is passed to the filter untrimmed.
        if (s.trim().isEmpty()) {
            mAbleToRefresh = true;
            // The listener is registered in onCreateView, before onStart creates the adapter, so a
            // change can arrive while mEventAdapter is still null.
            if (mEventAdapter != null) {
                mEventAdapter.getFilter().filter("");
            }
        } else {
            mAbleToRefresh = false;
            if (mEventAdapter != null) {
                mEventAdapter.getFilter().filter(s);
            }
        }
        // True marks the change as handled by this listener.
        return true;
    }
}
