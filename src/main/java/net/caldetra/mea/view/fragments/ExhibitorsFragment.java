/*
 * Shows the exhibitor list, optionally narrowed to one goods group, with a toggle between all
 * exhibitors and favourites and a title-bar search. The constructor or a restored bundle sets the
 * goods group, the dashboard flag and the selection. onStart then looks up the views, builds the
 * adapter, styles the toggle and calls updateView. updateView sorts the adapter for the current
 * selection and shows either the list or a placeholder. Toggle clicks, query changes and back
 * presses change mCurrentSelection or the adapter filter, then redraw through radioButtonSelection
 * and updateView.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.SearchView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.interfaces.SearchNotifier;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.ExhibitorListViewAdapter;
import net.caldetra.mea.view.customViews.MeaListView;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ExhibitorsFragment extends MeaFragment implements SearchView.OnQueryTextListener, BackButtonListener
{
  private static final String TAG = "ExhibitorsFragment";
  /**
   * Each instance keeps its own title, which it shows in onStart.
   */
  private String mName;
  /**
   * Zero means no goods group: the filter bar stays hidden, and unless opened from the dashboard
   * the title bar gets the menu button instead of back.
   */
  private long mGoodsGroupId = 0;
  /**
   * Set when opened from the dashboard; it forces the back button even when there is no goods
   * group.
   */
  private boolean mFromDash = false;
  /**
   * Static, so the selection is shared by all instances and carries over from one instance to the
   * next; 0 shows all exhibitors A–Z, Const.SHOW_EXHIBITOR_FAVORITE shows favourites.
   */
  private static int mCurrentSelection = 0;
  private IOnResume iOnResume;
  private MeaListView mExhibitorList;

  private MeaLightTextView mFavPlaceHolder;
  private ExhibitorListViewAdapter mExhibitorsAdapter;
  private View mExhibitorLayout;
  private MeaLightTextView mButtonAZ;
  private MeaLightTextView mButtonFav;

  /**
   * The framework needs a no-argument constructor to re-create the fragment; the fields then come
   * from the bundle in onActivityCreated or keep their defaults.
   */
  public ExhibitorsFragment ()
  {
  }
	

  public ExhibitorsFragment (long goodsGroupId, boolean fromDash, int currentSelection)
  {
    mGoodsGroupId = goodsGroupId;

    mFromDash = fromDash;

    // Only the two known selections are accepted; any other value leaves the static selection as a
    // previous instance left it.
    if (currentSelection == 0 || currentSelection == Const.SHOW_EXHIBITOR_FAVORITE)
      mCurrentSelection = currentSelection;
  }


  @Override
  public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState)
  {
    Log.d(TAG, "onCreateView");

    // Inflated without attaching; the returned view becomes getView(), which every lookup in
    // onStart relies on.
    mExhibitorLayout = inflater.inflate(R.layout.exhibitors, container, false);
    mExhibitorLayout.setBackgroundColor(mColors.getBackgroundColor());

    return mExhibitorLayout;
  }


  @Override
  public void onStart()
  {
    Log.d(TAG, "onStart");

    mPiwikTracker.trackScreenView("exhibitors", null, mActivity.getApplicationContext());
    setTitle(mName);

    // Only the top-level list (no goods group, not from the dashboard) gets the menu button;
    // goodsGroupId 7, or fromDash true, gives the back button instead.
    if (mGoodsGroupId == 0 && !mFromDash)
    {
      enableMenuButton();
    }
    else
    {
      enableBackButton();
    }

    // The sort bar is handed to the search helper only when favourites mode is on, because
    // configureExhibitorLayout hides it otherwise.
    if (mGlobalPreferences.getExhibitorsListFavEnabled())
    {
      enableSearchButtonTitlebar(this, (LinearLayout)mExhibitorLayout.findViewById(R.id.exhibitorSortLayout), new SearchNotifier() {
        @Override public void searchIsEnabled() { }
        @Override public void searchIsDisabled() { }
      });
    }
    else
    {
      enableSearchButtonTitlebar(this, null, new SearchNotifier() {
        @Override public void searchIsEnabled() { }
        @Override public void searchIsDisabled() { }
      });
    }


    mExhibitorList = (MeaListView) getView().findViewById (R.id.exhibitorListView);
    mExhibitorList.setBackgroundColor(mColors.getLighterBackgroundColor());

    mExhibitorList.getDivider().setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
    // The divider height comes from a dimension resource and is truncated to whole pixels.
    mExhibitorList.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));

    enableSaveListViewPosition(mExhibitorList);
    // Text filtering is enabled so the adapter's Filter can narrow the list as the query changes.
    mExhibitorList.setTextFilterEnabled (true);

    mFavPlaceHolder = (MeaLightTextView)(getView().findViewById(R.id.favPlaceHolder));
    mFavPlaceHolder.setText(L.get(LKey.EXHIBITOR_LBL_PLACEHOLDER_FAVORITES));

    mExhibitorsAdapter = new ExhibitorListViewAdapter(mActivity
        , R.layout.item_exhibitor
        , getFragmentManager()
        , mGoodsGroupId);

    mExhibitorsAdapter.setBackgroundColor(mColors.getLighterBackgroundColor());

    // Lets the adapter make the fragment run its onResume again.
    iOnResume = new IOnResume()
    {
      @Override
      public void callOnResume()
      {
        onResume();
      }
    };

    mExhibitorsAdapter.setOnResumeNotifier(iOnResume);


    SearchView searchView = (SearchView) getView ().findViewById(R.id.search_view);

    // SearchView's inner text field has no public id, so it is found by the platform resource
    // name. Its current text is applied at once so any query left in the field still filters the
    // new adapter.
    AutoCompleteTextView searchTextView =
        (AutoCompleteTextView) searchView.findViewById(searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
    mExhibitorsAdapter.getFilter ().filter(searchTextView.getText ());

    // Without a goods group the filter bar stays hidden; otherwise updateView shows and fills it.
    if (mGoodsGroupId == 0)
      getView().findViewById(R.id.exhibitorFilterLayout).setVisibility(View.GONE);

    getView().findViewById(R.id.exhibitorSortLayout).setBackgroundColor(mColors.getCorporateBackgroundColor());
    ((LinearLayout)getView().findViewById(R.id.exhibitorsSortRadioGroup)).getBackground()
      .setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);


    mButtonAZ = ((MeaLightTextView)getView().findViewById(R.id.exhibitorsSortAZ));
    // The counts are read once here: 42 exhibitors, 3 of them favourites, label the buttons "All
    // (42)" and "Favorites (3)" in the localized text. Nothing else in this class updates them.
    mButtonAZ.setText(L.get(LKey.EXHIBITOR_LBL_ALL) + " (" + mExhibitorsAdapter.getListSize(false) + ")");
    mButtonAZ.setEllipsize(TextUtils.TruncateAt.END);
    mButtonAZ.setSingleLine(true);

    mButtonFav = ((MeaLightTextView)getView().findViewById(R.id.exhibitorsFavourite));
    mButtonFav.setText(L.get(LKey.EXHIBITOR_LBL_FAVORITES) + " (" + mExhibitorsAdapter.getListSize(true) + ")");
    mButtonFav.setEllipsize(TextUtils.TruncateAt.END);
    mButtonFav.setSingleLine(true);

    // The two buttons act as a radio pair: each sets the selection, restyles both buttons and
    // redraws the list.
    mButtonAZ.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick (View v)
      {
          mCurrentSelection = 0;
          radioButtonSelection();
          updateView();
      }
    });
    mButtonFav.setOnClickListener(new View.OnClickListener() {
      @Override
      public  void onClick(View v)
      {
          mCurrentSelection = Const.SHOW_EXHIBITOR_FAVORITE;
          radioButtonSelection();
          updateView();
      }
    });

    // Order matters: the buttons, the list and the adapter must be assigned above before
    // radioButtonSelection, configureExhibitorLayout and updateView use them.
    radioButtonSelection();

    // Filter UI Elements
    configureExhibitorLayout();
    updateView();

    // Registered here and removed in onDestroyView, so back presses reach backButtonPressed only
    // while the view exists.
    mActivity.setBackButtonListener(this);
    super.onStart ();
  }

  @Override
  public void onDestroyView()
  {
    Log.d(TAG, "onDestroyView");

    mActivity.removeBackButtonListener(this);

    super.onDestroyView();
  }


  @Override
  public String getName()
  {
    return mName;
  }

  @Override
  public void setName(String name)
  {
    mName = name;
  }

  /**
   * Redraws for the current selection: the adapter is sorted by the selection value and set on the
   * list only when it has rows; otherwise the placeholder replaces the list.
   */
  private void updateView ()
  {
    Log.d(TAG, "updateView");

    if (mGoodsGroupId != 0)
    {
      getView().findViewById(R.id.exhibitorFilterLayout).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.exhibitorFilterLayout).setBackgroundColor(mColors.getCorporateBackgroundColor());

      MeaRegularTextView filterValue = (MeaRegularTextView)getView().findViewById(R.id.exhibitorFilter);
      MeaLightTextView filterLabel = (MeaLightTextView)getView().findViewById(R.id.exhibitorFilterLabel);

      filterLabel.setText(L.get(LKey.EXHIBITOR_LBL_SELECTED_GOODS_GROUPS));
      filterLabel.setTextColor(mColors.getCorporateContrastColor());

      // Loads the goods group from the database by id on every redraw to show its name.
      filterValue.setText (mDaoSession.getGoodsGroupsDao ().load (mGoodsGroupId).getName ());
      filterValue.setTextColor(mColors.getCorporateContrastColor());
    }

    if (mCurrentSelection == 0)
    {
      mExhibitorsAdapter.sortBy(0);
      // Fast scroll is turned on only for the A–Z order.
      mExhibitorList.setFastScrollEnabled(true);

      if(mExhibitorsAdapter.isEmpty()){
        mExhibitorList.setVisibility(View.GONE);
        mFavPlaceHolder.setVisibility(View.VISIBLE);
      }else{
        mFavPlaceHolder.setVisibility(View.GONE);
        mExhibitorList.setVisibility(View.VISIBLE);
        mExhibitorList.setAdapter(mExhibitorsAdapter);
      }
    }
    else if (mCurrentSelection == Const.SHOW_EXHIBITOR_FAVORITE)
    {
      mExhibitorsAdapter.sortBy(Const.SHOW_EXHIBITOR_FAVORITE);

      if(mExhibitorsAdapter.isEmpty()){
        mFavPlaceHolder.setVisibility(View.VISIBLE);
        mExhibitorList.setVisibility(View.GONE);

        // If FavMode was disabled, and Adapter is empty, we default back to default selection
        if (!mGlobalPreferences.getExhibitorsListFavEnabled())
          mCurrentSelection = 0;
      }else {
        mFavPlaceHolder.setVisibility(View.GONE);
        mExhibitorList.setVisibility(View.VISIBLE);
        mExhibitorList.setAdapter(mExhibitorsAdapter);
      }
    }
  }

  /**
   * The checked button gets the corporate background colour as text on a contrast-tinted checked
   * drawable, and the unchecked one the reverse. In A–Z mode with favourites off, the favourites
   * button is left unstyled, since configureExhibitorLayout hides it.
   */
  private void radioButtonSelection()
  {
    if (mCurrentSelection == 0)
    {
      mButtonAZ.setTextColor(mColors.getCorporateBackgroundColor());
      mButtonAZ.setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
      mButtonAZ.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

      if (mGlobalPreferences.getExhibitorsListFavEnabled())
      {
        mButtonFav.setTextColor(mColors.getCorporateContrastColor());
        mButtonFav.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
        mButtonFav.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
      }
    }
    else if (mCurrentSelection == Const.SHOW_EXHIBITOR_FAVORITE)
    {
      mButtonAZ.setTextColor(mColors.getCorporateContrastColor());
      mButtonAZ.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
      mButtonAZ.getBackground().setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

      mButtonFav.setTextColor(mColors.getCorporateBackgroundColor());
      mButtonFav.setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
      mButtonFav.getBackground().setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);
    }
  }

  /**
   * With favourites off, both the favourites button and the whole sort bar are hidden, leaving
   * only the list.
   */
  private void configureExhibitorLayout()
  {
    if (!mGlobalPreferences.getExhibitorsListFavEnabled()) {
      mButtonFav.setVisibility(View.GONE);
      mExhibitorLayout.findViewById(R.id.exhibitorSortLayout).setVisibility(View.GONE);
    }
  }







  @Override
  public boolean onQueryTextSubmit(String s)
  {
    // Returning false leaves submit handling to SearchView; filtering already happens on each text
    // change.
    return false;
  }

  @Override public boolean onQueryTextChange(String s)
  {
    // An empty query restores the full list and fast scroll.
    if (TextUtils.isEmpty (s))
    {
      mExhibitorsAdapter.getFilter ().filter ("");
      mExhibitorList.setFastScrollEnabled(true);
    }
    else
    {
      //If fav mode is selected, and search is initiated, switch to all
      if (mCurrentSelection == Const.SHOW_EXHIBITOR_FAVORITE)
      {
        mCurrentSelection = 0;
        radioButtonSelection();
        updateView();
      }

      // Fast scroll stays off until the query is cleared here or in backButtonPressed.
      mExhibitorsAdapter.getFilter ().filter (s.toString ());
      mExhibitorList.setFastScrollEnabled(false);
    }

    // Returning true tells SearchView the change was handled.
    return true;
  }




  @Override
  public void backButtonPressed()
  {
    // If the search bar is open, close it and reset the filter instead of leaving the screen
    if (mExhibitorLayout.findViewById(R.id.searchButtonLayout).getVisibility() == View.VISIBLE)
    {
      mExhibitorsAdapter.getFilter().filter("");
      mExhibitorList.setFastScrollEnabled(true);
      // The sort bar is shown again only in favourites mode, matching configureExhibitorLayout,
      // which hid it otherwise.
      if (mGlobalPreferences.getExhibitorsListFavEnabled())
        mExhibitorLayout.findViewById(R.id.exhibitorSortLayout).setVisibility(View.VISIBLE);
      disableSearchButton();
    }
    else
    {
      mActivity.handleBackButton();
    }
  }


  /**
   * Only non-default values are written; onActivityCreated reads each key with the same default,
   * so missing keys restore 0, false and 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (mGoodsGroupId != 0)
      outState.putLong("goodsGroupId", mGoodsGroupId);
    if (mFromDash)
      outState.putBoolean("fromDash", mFromDash);
    if (mCurrentSelection != 0)
      outState.putInt("currentSelection", mCurrentSelection);
  }

  /**
   * Runs before onStart, so restored values are in place when onStart builds the list and toggle;
   * the shared static selection is overwritten as well.
   */
  @Override public void onActivityCreated (@Nullable Bundle savedInstanceState)
  {
    super.onActivityCreated (savedInstanceState);
    if (savedInstanceState != null)
    {
      mGoodsGroupId = savedInstanceState.getLong("goodsGroupId", 0);
      mFromDash = savedInstanceState.getBoolean("fromDash", false);
      mCurrentSelection = savedInstanceState.getInt("currentSelection", 0);
    }
  }
}

// EOF
