/*
 * Lists the goods groups of the current convention, sorted by name without regard to case, using a
 * layout resource chosen by the caller. refreshData loads the list from greenDAO, rebuilds an
 * alphabetical indexer from the names in the same order, and notifies the view. It runs from the
 * constructor and can be called again to reload. Tapping a group opens the exhibitors fragment for
 * that group's id.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GoodsGroupsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AlphabeticalIndexerForStringLists;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorsFragment;

public class GoodsGroupsListViewAdapter extends BaseAdapter {

    /**
     * Built from the names in list order, so the indexer's section positions line up with adapter
     * positions; setIndexer can replace it, but the next refreshData overwrites it.
     */
    protected AlphabeticalIndexerForStringLists mGoodsGroupIndexer;
    private List<GoodsGroups> mGoodsGroupsList;
    private int mLayoutResourceId;

    private LayoutInflater mInflater;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    private Activity mActivity;

    public GoodsGroupsListViewAdapter(Activity activity, int layoutResourceId) {
        mLayoutResourceId = layoutResourceId;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();

        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        // Must exist before refreshData, which clears and refills this same list in place.
        mGoodsGroupsList = new ArrayList<>();
        refreshData();
    }

    public void refreshData() {

        mGoodsGroupsList.clear();

        // Only groups whose convention id matches the current convention are loaded. Ordering by
        // lower(name) ignores case, so "banana", "Apple" and "cherry" come out as Apple, banana,
        // cherry.
        mGoodsGroupsList.addAll(DatabaseController.getDaoSession().getGoodsGroupsDao().queryBuilder()
                        .where(GoodsGroupsDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                        .orderRaw(" lower(" + GoodsGroupsDao.Properties.Name.columnName + ")")
                        .build().list()
        );

        // Rebuilt on every reload so the index never points at positions from an older list.
        mGoodsGroupIndexer = new AlphabeticalIndexerForStringLists(getGoodsGroupsNameListForIndexer(mGoodsGroupsList));
        notifyDataSetChanged();
    }

    private List<String> getGoodsGroupsNameListForIndexer(List<GoodsGroups> goodsGroupsList) {
        List<String> nameList = new ArrayList<>();
        for (GoodsGroups goodsGroups : goodsGroupsList) {
            nameList.add(goodsGroups.getName());
        }
        return nameList;
    }

    public AlphabeticalIndexerForStringLists getIndexer() {
        return mGoodsGroupIndexer;
    }

    public void setIndexer(AlphabeticalIndexerForStringLists indexer) {
        this.mGoodsGroupIndexer = indexer;
    }

    @Override
    public int getCount() {
        return mGoodsGroupsList != null ? mGoodsGroupsList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    static class ViewHolder{
        RelativeLayout listEntry;
        MeaRegularTextView listTextView;
        ImageView listArrow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final GoodsGroups currentGoodsGroups = mGoodsGroupsList.get(position);

        final ViewHolder holder;

        if(convertView == null) {

            // The supplied layout must contain goodsGroupItem, goodsGroupName and goodsArrowText,
            // and the arrow must have RelativeLayout parameters for the cast below.
            convertView = mInflater.inflate(mLayoutResourceId, parent, false);

            holder = new ViewHolder();
            holder.listEntry = (RelativeLayout) convertView.findViewById(R.id.goodsGroupItem);
            holder.listTextView = (MeaRegularTextView) convertView.findViewById(R.id.goodsGroupName);
            holder.listArrow = (ImageView) convertView.findViewById(R.id.goodsArrowText);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.listTextView.setText(currentGoodsGroups.getName());

        // The arrow's right margin is set to 40 dp and its other margins to 0 on every bind,
        // whatever the layout declared.
        RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) holder.listArrow.getLayoutParams();
        arrowParams.setMargins(0, 0, (int) Utils.convertDpToPixel(40), 0);
        holder.listArrow.setLayoutParams(arrowParams);

        holder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The exhibitors fragment is opened for this group's id, and its title is taken
                // from the menu item with the key "exhibitors".
                ExhibitorsFragment fragment = new ExhibitorsFragment(currentGoodsGroups.getId(), false, -1);
                fragment.setName(MenuQueries.getInstance().getMenuItemNameByKey("exhibitors"));
                ViewController.getInstance().changeFragment(fragment, true, true);
            }
        });

        return convertView;
    }
}
