/*
 * Shows the same heading-plus-libraries layout as LibrariesAdapter, but opens a
 * LibraryDetailContainerFragment on tap. Colours are fixed resource colours and the heading text
 * comes from a string resource. Both are read from the activity the Controller reports as current,
 * not from the constructor's context. The row count is the list size plus one, and both getItem
 * and getView shift positions above 0 down by one. Recycled rows are reset in both branches of
 * getView. This adapter extends BaseAdapter directly, so no touch-colour animation is attached.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.view.fragments.LibraryDetailContainerFragment;

/**
 * Adapter for the list of libraries with their licenses.
 */
public class LibrariesContainerAdapter extends BaseAdapter {
    private static final String TAG = "LibrariesAdapter";
    /**
     * May be null, in which case getCount reports no rows at all.
     */
    private List<Library> mLibrariesList;
    private int mLayoutResourceId;
    private LayoutInflater mInflater;
    protected ViewController mViewController = ViewController.getInstance();

    /**
     * Creates the adapter.
     *
     * @param layoutResourceId Layout-Resource ID.
     * @param LibrariesList    List.
     */
    public LibrariesContainerAdapter(final Activity context,
                                     final int layoutResourceId, final List<Library> LibrariesList) {
        mLibrariesList = LibrariesList;
        mLayoutResourceId = layoutResourceId;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Child views of one row, kept as the row's tag so recycled rows reuse them.
     */
    static class ViewHolder {
        TextView name;
        TextView author;
        ImageView arrowIcon;
        RelativeLayout listEntry;
    }


    public int getCount() {
        // For example, 2 libraries give 3 rows: the heading plus 2 entries.
        return mLibrariesList != null ? mLibrariesList.size()+1 : 0;
    }

    public Object getItem(int position) {
        // Position is shifted for the heading here, like getView; the heading row gives null.
        if (mLibrariesList != null && position > 0 && mLibrariesList.size() >= position) {
            return mLibrariesList.get(position-1);
        } else {
            return null;
        }
    }

    /**
     * Every row reports id 0.
     */
    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        // These colours are resolved on every getView call from the Controller's current activity,
        // so one must be set whenever rows are drawn.
        final int meaBlueCol = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue);
        final int blackCol = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.black);
        final int pebbleGrey = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.pebbleGrey);

        View row = convertView;
        ViewHolder viewHolder;

        // Inflates only when there is no recycled row to reuse.
        if (row == null) {
            row = mInflater.inflate(mLayoutResourceId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) row.findViewById(net.caldetra.mea.cfg.R.id.name);
            // name is looked up in the cfg R class, the other ids in net.caldetra.mea.R.
            viewHolder.author = (TextView) row.findViewById(R.id.author);
            viewHolder.arrowIcon = (ImageView) row.findViewById(R.id.arrowIcon);
            viewHolder.listEntry = (RelativeLayout) row.findViewById(R.id.listEntryLinLayout);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // The heading wraps to two lines and has no arrow, author or click listener; all of these
        // are reset because the row may have been a library row before.
        if(position == 0){
            viewHolder.name.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license_text));
            viewHolder.name.setTextColor(blackCol);
            viewHolder.name.setMaxLines(2);
            viewHolder.name.setSingleLine(false);
            viewHolder.arrowIcon.setVisibility(View.GONE);
            viewHolder.author.setVisibility(View.GONE);
            viewHolder.listEntry.setOnClickListener(null);
            viewHolder.listEntry.setBackgroundColor(Color.WHITE);
        } else {
            final Library library = mLibrariesList.get(position-1);

            // Undoes the heading branch's hiding when a former heading row is reused for a
            // library.
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.name.setText(library.getName());
            viewHolder.name.setTextColor(blackCol);
            viewHolder.name.setMaxLines(1);
            viewHolder.name.setSingleLine(true);
            viewHolder.author.setText(library.getAuthor());
            viewHolder.author.setTextColor(pebbleGrey);
            viewHolder.arrowIcon.setColorFilter(meaBlueCol);
            // Each bind sets a new listener with this row's library, replacing the one from any
            // earlier use of the view.
            viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.changeFragment(new LibraryDetailContainerFragment(
                            library.getName(),
                            library.getAuthor(),
                            library.getDescription(),
                            library.getLicense(),
                            library.getLink()
                    ), true, true);
                }
            });
            // Library rows share the heading's white background, so only the text and arrow tell
            // them apart.
            viewHolder.listEntry.setBackgroundColor(Color.WHITE);
        }

        return row;
    }

    /**
     * Libraries.
     */
    public static class Library {
        /**
         * A separate type from LibrariesAdapter.Library with the same five string fields, set in
         * the constructor and read through the getters.
         */
        String mName;
        String mAuthor;
        String mDescription;
        String mLicense;
        String mLink;

        public Library(String name, String author, String description, String license, String link){
            mName = name;
            mAuthor = author;
            mDescription = description;
            mLicense = license;
            mLink = link;
        }

        public String getName() {
            return mName;
        }

        public String getAuthor() {
            return mAuthor;
        }

        public String getDescription() {
            return mDescription;
        }

        public String getLicense() {
            return mLicense;
        }

        public String getLink() {
            return mLink;
        }
    }
}
