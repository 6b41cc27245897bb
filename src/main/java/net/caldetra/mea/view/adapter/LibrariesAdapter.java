/*
 * Lists the libraries as a heading row followed by one row per library. Tapping a library row
 * opens a LibraryDetailsFragment with that library's fields through the shared ViewController. The
 * row count is the list size plus one, and both getItem and getView map any position p above 0 to
 * list index p-1. Rows are recycled through ViewHolder tags, so each branch of getView resets
 * every property the other branch changes. Colours come from the MeaColor singleton. getView is
 * fully overridden without calling the MeaBaseAdapter version, so the base touch animation is not
 * attached here.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.caldetra.mea.cfg.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.fragments.LibraryDetailsFragment;

public class LibrariesAdapter extends MeaBaseAdapter {
    private static final String TAG = "LibrariesAdapter";
    /**
     * May be null; getCount then reports 0 rows, with no heading either.
     */
    private List<Library> mLibrariesList;
    private int mLayoutResourceId;
    private LayoutInflater mInflater;
    private MeaColor mColors = MeaColor.getInstance();

    protected ViewController mViewController = ViewController.getInstance();

    /**
     * Creates the adapter.
     *
     * @param layoutResourceId Layout-Resource ID.
     * @param LibrariesList    List.
     */
    public LibrariesAdapter(final Activity context,
                            final int layoutResourceId, final List<Library> LibrariesList) {
        mLibrariesList = LibrariesList;
        mLayoutResourceId = layoutResourceId;
        // Taken from the activity passed in and used to inflate every new row.
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches a row's child views; it is stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView name;
        TextView author;
        ImageView arrowIcon;
        RelativeLayout listEntry;
    }


    public int getCount() {
        // For example, 3 libraries give 4 rows: the heading plus 3 entries.
        return mLibrariesList != null ? mLibrariesList.size()+1 : 0;
    }

    public Object getItem(int position) {
        // Row 0 is the heading and has no item; the other rows are shifted by one.
        if (mLibrariesList != null && position > 0 && mLibrariesList.size() >= position) {
            return mLibrariesList.get(position - 1);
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
        View row = convertView;
        ViewHolder viewHolder;

        // Inflates a new row only when the list offers no recycled one to reuse.
        if (row == null) {
            row = mInflater.inflate(mLayoutResourceId, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.name = (TextView) row.findViewById(R.id.name);
            // name comes from the cfg R class while the other views come from net.caldetra.mea.R; the
            // layout must hold all of these ids.
            viewHolder.author = (TextView) row.findViewById(net.caldetra.mea.R.id.author);
            viewHolder.arrowIcon = (ImageView) row.findViewById(net.caldetra.mea.R.id.arrowIcon);
            viewHolder.listEntry = (RelativeLayout) row.findViewById(net.caldetra.mea.R.id.listEntryLinLayout);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        // The heading row wraps to two lines, hides the arrow and author, and drops the click
        // listener. These resets matter because a recycled library row can arrive here.
        if(position == 0){
            viewHolder.name.setText(L.get(LKey.IMPRINT_LBL_LIBRARIES));
            viewHolder.name.setTextColor(mColors.getFontColor());
            viewHolder.name.setMaxLines(2);
            viewHolder.name.setSingleLine(false);
            viewHolder.arrowIcon.setVisibility(View.GONE);
            viewHolder.author.setVisibility(View.GONE);
            viewHolder.listEntry.setOnClickListener(null);
            viewHolder.listEntry.setBackgroundColor(mColors.getBackgroundColor());
        } else {
            final Library library = mLibrariesList.get(position-1);

            // Restores the views the heading branch hid, in case this row was last used as the
            // heading.
            viewHolder.arrowIcon.setVisibility(View.VISIBLE);
            viewHolder.author.setVisibility(View.VISIBLE);

            viewHolder.name.setText(library.getName());
            viewHolder.name.setTextColor(mColors.getFontColor());
            viewHolder.name.setMaxLines(1);
            viewHolder.name.setSingleLine(true);
            viewHolder.author.setText(library.getAuthor());
            viewHolder.author.setTextColor(mColors.getLighterFontColor());

            viewHolder.arrowIcon.setColorFilter(mColors.getCorporateLinkColor());

            // The library is captured per bind, and each bind sets a new listener, so a recycled
            // row opens the library it currently shows.
            viewHolder.listEntry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewController.changeFragment(new LibraryDetailsFragment(
                            library.getName(),
                            library.getAuthor(),
                            library.getDescription(),
                            library.getLicense(),
                            library.getLink()
                    ), true, true);
                }
            });
            // Library rows use the lighter background, while the heading uses the plain background
            // colour.
            viewHolder.listEntry.setBackgroundColor(mColors.getLighterBackgroundColor());

        }

        return row;
    }

    /**
     * Libraries.
     */
    public static class Library {
        /**
         * Holds the five strings shown in the list and passed on to the detail fragment; they are
         * set in the constructor and read through the getters.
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
