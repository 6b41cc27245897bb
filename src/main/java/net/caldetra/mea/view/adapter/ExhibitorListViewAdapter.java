/*
 * Lists the current convention's exhibitors in a ListView, ordered case-insensitively by name,
 * optionally limited to one goods group and optionally to favorites. sortBy runs the greenDAO
 * queries, stores the category, and rebuilds the alphabetical indexer when sorting by name.
 * refreshData repeats sortBy with the stored category, and the constructor calls it, so data is
 * loaded on creation. getView binds rows from mExhibitorsList and opens ExhibitorDetailsFragment
 * on a tap. The filter reruns a name query on a worker thread, swaps mExhibitorsList on the UI
 * thread and then notifies an optional IOnResume listener.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.interfaces.IOnResume;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AlphabeticalIndexerForStringLists;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ExhibitorDetailsFragment;

import org.greenrobot.greendao.query.QueryBuilder;

public class ExhibitorListViewAdapter extends MeaBaseAdapter implements Filterable {

    /**
     * Row layout inflated in getView; it must contain the exhibitorListEntry, exhibitorLogo and
     * exhibitorName views.
     */
    private int mLayoutResourceId;
    private LayoutInflater mInflater;
    private FragmentManager mFragmentManager;
    /**
     * Optional listener, called after each filter result is published.
     */
    private IOnResume mOnResumeNotifier;
    /**
     * Rows currently shown, read by getCount and getView; sortBy and the filter assign new list
     * objects to it.
     */
    private List<Exhibitor> mExhibitorsList;
    /**
     * Favorites in the same convention and goods-group scope, kept for getListSize(true) even
     * while the full list is shown.
     */
    private List<Exhibitor> mFavExhibitorsList;
    /**
     * Set in sortBy; the filter uses it when no goods group is set, so sortBy must have run first,
     * which the constructor ensures.
     */
    private ExhibitorDao mExhibitorDao;
    /**
     * Last category passed to sortBy and reused by refreshData; starts at 0, the name sort.
     */
    private int mSortBy;
    private GlobalPreferences mGlobalPreferences;
    private Resources mResources;
    private Activity mActivity;
    /**
     * Made fresh in each sortBy. In the branch without a goods group, its conditions accumulate
     * from the full-list query into the favorites query.
     */
    private QueryBuilder<Exhibitor> mQbExhibitor;
    /**
     * 0 means no goods-group limit; any other value joins through ExhibitorHaveGoodsGroups on that
     * id.
     */
    private long mGoodsGroupID;

    /**
     * Built from names only when sorting by name; other categories leave the previous indexer in
     * place, and setIndexer can replace it.
     */
    protected AlphabeticalIndexerForStringLists mExihibtorIndexer;


    public ExhibitorListViewAdapter(Activity activity, int layoutResourceId, FragmentManager fragmentManager, long goodsGroupID){
        mLayoutResourceId = layoutResourceId;
        mFragmentManager = fragmentManager;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mSortBy = 0;
        mActivity = activity;
        mInflater = mActivity.getLayoutInflater();
        mResources = mActivity.getResources();
        mExhibitorsList = new ArrayList<Exhibitor>();
        mFavExhibitorsList = new ArrayList<Exhibitor>();
        mGoodsGroupID = goodsGroupID;
        refreshData();
    }

    public void setOnResumeNotifier (IOnResume notifier){
        mOnResumeNotifier = notifier;
    }

    public void refreshData(){
        sortBy(mSortBy);
    }

    public void sortBy(int category){
        this.mSortBy = category;

        mExhibitorDao = DatabaseController.getDaoSession().getExhibitorDao();
        mQbExhibitor = mExhibitorDao.queryBuilder();

        // With a goods group, one builder serves both queries: the favorites query adds a Favorite
        // condition to the same builder after the full list was read, so it keeps the convention
        // and join conditions.
        if (mGoodsGroupID != 0){
            QueryBuilder<Exhibitor> qbExhibitor = DatabaseController
                    .getDaoSession().getExhibitorDao().queryBuilder();

            qbExhibitor.where(ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));
            qbExhibitor.join(ExhibitorDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id)
                    .where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id.eq(mGoodsGroupID));


            mExhibitorsList = qbExhibitor.orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")").build()
                    .list();

            mFavExhibitorsList = qbExhibitor.orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")").where(ExhibitorDao.Properties.Favorite.eq(true)).build().list();
        } else {
            mExhibitorsList = mQbExhibitor
                    .where(ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                    .orderRaw(" lower(" + ExhibitorDao.Properties.Name.columnName + ")").build().list();

            // mQbExhibitor already carries the convention condition from the query above, so this
            // adds Favorite plus the convention again; both lists share the name order.
            mFavExhibitorsList = mQbExhibitor.where(ExhibitorDao.Properties.Favorite.eq(true),
                    ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                    .orderRaw(" lower(" + ExhibitorDao.Properties.Name.columnName + ")").build().list();
        }

        // 0 = sorted by name, 3 = favorites only
        if(mSortBy == 0) {
            mExihibtorIndexer = new AlphabeticalIndexerForStringLists(getExhibitorNameListForIndexer(mExhibitorsList));
        } else if(mSortBy == Const.SHOW_EXHIBITOR_FAVORITE) {
            // In favorites mode the list just loaded is emptied and the favorites list takes its
            // place; the indexer is not rebuilt here.
            mExhibitorsList.clear();
            mExhibitorsList = mFavExhibitorsList;
        }
    }

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Read before the recycle check so the click listener captures the exhibitor for this
        // position.
        final Exhibitor currentExhibitor = mExhibitorsList.get(i);
        // A new row stores its ViewHolder in the tag, and recycled rows read it back instead of
        // looking the views up again.
        if(view == null) {
            view = mInflater.inflate(mLayoutResourceId, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.listEntry = view.findViewById(R.id.exhibitorListEntry);
            viewHolder.logo = view.findViewById(R.id.exhibitorLogo);
            viewHolder.listTextView = view.findViewById(R.id.exhibitorName);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
		}
        // A picture link holding the text null means no logo. The image is cleared so a recycled
        // row does not keep another exhibitor's logo.
        if (!mExhibitorsList.get(i).getPicturelink().equals("null")) {
            Glide.with(view.getContext()).load(mExhibitorsList.get(i).getPicturelink()).into(viewHolder.logo);
        } else {
            viewHolder.logo.setImageDrawable(null);
        }
        viewHolder.listTextView.setText(mExhibitorsList.get(i).getName());
        final View currentView = view;
        // Set again on every bind so a recycled row opens the exhibitor it now shows. The keyboard
        // is hidden first, and the fragment replaces mainView with a back stack entry, so Back
        // returns to the list.
        viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(currentView, mActivity);
                ExhibitorDetailsFragment exhibitorDetailsFragment = new ExhibitorDetailsFragment(currentExhibitor.getId());

                mFragmentManager
                        .beginTransaction()
                        .replace(R.id.mainView, exhibitorDetailsFragment).addToBackStack("EXHIBITOR_DETAIL").commit();
            }
        });

		// MeaBaseAdapter's getView is called with the bound row, and its return value is ignored.
		super.getView(i, view, viewGroup);
		return view;
	}

    static class ViewHolder{
        LinearLayout listEntry;
        ImageView logo;
        MeaRegularTextView listTextView;
    }

	@Override
	public int getCount() {
		return mExhibitorsList != null ? mExhibitorsList.size() : 0;
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

    /**
     * Names stay in list order, so indexer positions line up with adapter positions.
     */
    private List<String> getExhibitorNameListForIndexer(List<Exhibitor> exhibitor){
        List<String> exhibitorNames = new ArrayList<String>();
        for (Exhibitor currentExhibitor: exhibitor){
            exhibitorNames.add(currentExhibitor.getName());
        }
        return exhibitorNames;
    }

    /**
     * Set at construction, since the first sort is by name (category 0).
     */
    public AlphabeticalIndexerForStringLists getIndexer(){
        return mExihibtorIndexer;
    }

    public void setIndexer (AlphabeticalIndexerForStringLists indexer){
        mExihibtorIndexer = indexer;
    }

    @Override
    public Filter getFilter() {
        // performFiltering only queries; publishResults assigns the result and notifies on the UI
        // thread.
        return new Filter() {
            @Override
            protected void publishResults(CharSequence constraint, FilterResults filterResults) {
                mExhibitorsList = (List<Exhibitor>)filterResults.values;
                notifyDataSetChanged();
                if (mOnResumeNotifier != null){
                    mOnResumeNotifier.callOnResume();
                }
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Exhibitor> exhibitors;

                // A non-empty constraint matches names containing it anywhere through LIKE %text%,
                // which SQLite compares without regard to ASCII case; an empty one reloads the
                // full scoped list. For example, ab matches both Abbott and Kebab.
                if(constraint.length() != 0) {
                    QueryBuilder<Exhibitor> queryBuilder = null;
                    // Without a goods group the mExhibitorDao set by sortBy is used; with one, a
                    // fresh builder joins on mGoodsGroupID.
                    if (mGoodsGroupID == 0){
                        queryBuilder = mExhibitorDao
                                .queryBuilder()
                                .where(ExhibitorDao.Properties.Name.like("%" + constraint + "%"),
                                        ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                                .orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")");

                        exhibitors = queryBuilder.build().list();
                    } else {
                        QueryBuilder<Exhibitor> qbExhibitor = DatabaseController
                                .getDaoSession().getExhibitorDao().queryBuilder();

                        qbExhibitor.where(ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()),
                                ExhibitorDao.Properties.Name.like("%" + constraint + "%"));
                        qbExhibitor.join(ExhibitorDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id)
                                .where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id.eq(mGoodsGroupID));

                        exhibitors = qbExhibitor.orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")").build().list();
                    }
                } else {
                    if (mGoodsGroupID == 0){
                        QueryBuilder<Exhibitor> queryBuilder = mExhibitorDao
                                .queryBuilder().where(ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()))
                                .orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")");
                        exhibitors = queryBuilder.build().list();
                    } else {
                        QueryBuilder<Exhibitor> qbExhibitor = DatabaseController
                                .getDaoSession().getExhibitorDao().queryBuilder();

                        qbExhibitor.where(ExhibitorDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionString()));
                        qbExhibitor.join(ExhibitorDao.Properties.Id, ExhibitorHaveGoodsGroups.class, ExhibitorHaveGoodsGroupsDao.Properties.Exhibitor_id)
                                .where(ExhibitorHaveGoodsGroupsDao.Properties.GoodsGroups_id.eq(mGoodsGroupID));

                        exhibitors = qbExhibitor.orderRaw("lower(" + ExhibitorDao.Properties.Name.columnName + ")").build().list();

                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = exhibitors;
                return filterResults;
            }
        };
    }

    /**
     * The false case returns the size of the shown list, which after filtering or in favorites
     * mode is not the full exhibitor count.
     */
    public int getListSize (boolean isFavoriteList) {
        if(isFavoriteList) {
            return mFavExhibitorsList.size();
        } else {
            return mExhibitorsList.size();
        }
    }
}
