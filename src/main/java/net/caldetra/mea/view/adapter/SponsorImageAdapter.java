/*
 * Shows the sponsor logos of one category as cells of a GridView and makes each linked logo
 * clickable. refreshData loads the sponsors through SponsorQueries, then configGridView sets the
 * column count and the cell size and padding from the display size code. getView reads those
 * values when it builds a new cell. A click either sends a custom-schema link to ViewController as
 * a deep link or asks it to change the fragment. If ViewController reports an invalid link,
 * handleError shows a toast and sends a Sentry warning.
 */
package net.caldetra.mea.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.joshdholtz.sentry.Sentry;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.database.customQueries.SponsorQueries;
import net.caldetra.mea.interfaces.LinkNotifier;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class SponsorImageAdapter extends BaseAdapter {
    private final static String TAG = "SponsorImageAdapter";

    private Context mContext;
    private Activity mActivity;
    private List<Sponsor> mSponsorsList;
    private long mCatId;
    private GridView mParent;
    /**
     * Size code read by configGridView: "s", "m" and "l" are handled, and any other value gives
     * two columns of square cells.
     */
    private String mDisplaySponsor;
    /**
     * Cell size computed by configGridView; getView copies it onto an image view only when it
     * inflates a new cell, so recycled cells keep the size they were built with.
     */
    private AbsListView.LayoutParams mParams;
    private int mTopBottomPadding;
    private int mLeftRightPadding;

    /**
     * The application context is used only for resources, while the activity is kept for inflating
     * views and for the tablet check; the data is loaded before the constructor returns.
     */
    public SponsorImageAdapter(Activity activity, long catId, GridView parent, String displaySponsor) {
        mCatId = catId;
        mActivity = activity;
        mContext = mActivity.getApplicationContext();

        mParent = parent;
        mSponsorsList = new ArrayList<Sponsor>();
        mDisplaySponsor = displaySponsor;
        refreshData();
    }

    /**
     * Empties and refills the list in place, then reconfigures the grid before notifying it, so
     * rebound cells see the new sizes.
     */
    public void refreshData(){
        mSponsorsList.clear();

        mSponsorsList.addAll(SponsorQueries.getInstance().getSponsorByCategoryId(mCatId));

        configGridView();

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list is created in the constructor, so this falls back to 0 only if that assignment
        // is skipped.
        if(mSponsorsList != null){
            return mSponsorsList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns null only for an empty list; any other position is passed straight to List.get.
        if(mSponsorsList.size() != 0){
            return mSponsorsList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell sponsors apart.
        return 0;
    }


    //Configs the GridView based on the size preference and given columnWidth value
    private void configGridView() {

        // Square cells at the current column width; this is the size used by "s", "l" and the
        // default case.
        mParams =
                new AbsListView.LayoutParams(getColumnWidth(), getColumnWidth());

        switch (mDisplaySponsor) {
            case "s":
                //3 columns on tablets, 2 otherwise
                if (Utils.isTablet(mActivity)) {
                    mParent.setNumColumns(3);
                } else {
                    mParent.setNumColumns(2);
                }
                break;
            case "m":
                //1 column with full width and half height
                mParent.setNumColumns(1);

                // Example: column width 600 and a margin dimension of 20 px give margin 10 and a
                // cell height of 600/2 - 10 = 290.
                int margin = mContext.getResources().getDimensionPixelSize(R.dimen.sponsorImageBoxMargin)/2;

                mParams =
                        new AbsListView.LayoutParams(getColumnWidth(), getColumnWidth()/2 - margin);
                break;
            case "l":
                //1 Column with Full Width
                mParent.setNumColumns(1);
                break;
            default:
                mParent.setNumColumns(2);
        }

        //Place some Padding in the Image
        mTopBottomPadding = (int) (mParams.height * .15);
        mLeftRightPadding = (int) (mParams.width * .075);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        //Recalculate column width when the first item is drawn
        if (pos == 0) {
            // Re-running the configuration whenever position 0 is bound makes the sizes follow the
            // grid's current column width.
            configGridView();
        }

        // The cell's sponsor is captured by the click listener below, so the error report names
        // the sponsor whose logo was tapped.
        Sponsor sponsor = mSponsorsList.get(pos);

        ViewHolder holder;

        if (convertView == null) {
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_sponsor, parent, false);

            holder = new ViewHolder();

            // Applied only here, on inflation.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mParams.width, mParams.height);
            holder.img = (ImageView) convertView.findViewById(R.id.sponsorImg);
            holder.img.setBackgroundResource(R.drawable.sponsor_rounded_corner);
            holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            holder.img.setPadding(mLeftRightPadding, mTopBottomPadding, mLeftRightPadding, mTopBottomPadding);
            holder.img.setAdjustViewBounds(true);

            holder.img.setLayoutParams(params);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //Show Sponsors Logo
        if (!sponsor.getPic().equals("null")) {
            MeaGlide.with(convertView.getContext())
                    .load(sponsor.getPic())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder).dontAnimate())
                    .into(holder.img);
        } else {
            holder.img.setImageResource(R.drawable.logoplatzhalter);
        }

        holder.img.setContentDescription(sponsor.getTitle());

        // Check if sponsor is linked somewhere
        if (sponsor.getLink() != null && !sponsor.getLink().isEmpty() && !sponsor.getLink().equals("null")) {
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ViewController vcontroller = ViewController.getInstance();

                    // Registered on every click, so the notifier carries the id of the sponsor
                    // that was tapped.
                    vcontroller.setLinkNotifier(new LinkNotifier() {
                        @Override
                        public void invalidLink(String message, Exception ... e) {
                            SponsorImageAdapter.this.handleError(message, sponsor.getId(),e);
                        }
                    });

                    // Links containing the app's custom schema string are treated as in-app deep
                    // links; all other links go to changeFragment.
                    String CUSTOM_SCHEMA = mActivity.getResources().getString(R.string.custom_schema);
                    if (sponsor.getLink().contains(CUSTOM_SCHEMA)) {
                        // Everything after the first "://" is passed on; a link containing the
                        // custom schema without "://" is ignored.
                        String[] linkString = sponsor.getLink().split("://");
                        if (linkString.length > 1) {
                            vcontroller.deepLinkNavigation(linkString[1]);
                        }
                    } else {
                        vcontroller.changeFragment(sponsor.getLink(), false, false, true);
                    }
                }
            });
        } else {
            // Clears a listener left by an earlier sponsor when a recycled cell is bound to an
            // unlinked one.
            holder.img.setOnClickListener(null);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView img;
    }

    /**
     * GridView.getColumnWidth is public from API 16 (JELLY_BEAN); older platforms read the field
     * by reflection.
     */
    private int getColumnWidth()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return mParent.getColumnWidth();
        } else {
            return reflectColumnWidthFromParent();
        }
    }

    /**
     * Tries the exact field name first, then any declared field whose name contains it; if both
     * fail, 0 is returned, which makes the cells zero-sized.
     */
    private int reflectColumnWidthFromParent()
    {
        int columnWidth = 0;
        try
        {
            Field mColumnWidth = GridView.class.getDeclaredField("mColumnWidth");
            mColumnWidth.setAccessible(true);
            columnWidth = (Integer) mColumnWidth.get(mParent);
            mColumnWidth.setAccessible(false);
        }
        catch (Exception e1)
        {
            Log.e(TAG, "could find field - mColumnWidth from gridview class");
            try
            {
                Log.e(TAG, "traverse all fields of gridview class");
                Field[] declaredFields = GridView.class.getDeclaredFields();
                for (Field declaredField : declaredFields)
                {
                    if (declaredField.getName().contains("mColumnWidth"))
                    {
                        declaredField.setAccessible(true);
                        columnWidth = (Integer) declaredField.get(mParent);
                        declaredField.setAccessible(false);
                        break;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "error while access origin class field via reflection");
            }
        }
        return columnWidth;
    }

    /**
     * The toast is shown on the controller's current activity and only shows the localized error
     * title; the details go to Sentry.
     */
    private void handleError(String message, long id, Exception ... e){
        // Warning message
        Toast.makeText(Controller.getInstance().getCurrentActivity(), L.get(LKey.ALERT_TITLE_ERROR), Toast.LENGTH_SHORT).show();

        // Error logging
        StringBuilder stringBuilder = new StringBuilder();

        StringBuilder meta = new StringBuilder()
                .append("Sponsor: " + id)
                .append("Convention id: " + GlobalPreferences.getInstance().getCurrentConventionString())
                .append("\n" + message + "\n");

        // e is a varargs array, which is empty rather than null when no exceptions are passed, so
        // the loop simply does not run.
        if(e != null) {
            for(Exception exception : e) {
                stringBuilder.append(exception + "\n");
                for(int i = 0; i < exception.getStackTrace().length; i++){
                    stringBuilder.append(exception.getStackTrace()[i] + "\n");
                }
            }
        }

        // Sent at WARNING level, with the sponsor id, the convention, the message, and each
        // exception followed by its stack frames.
        Sentry.SentryEventBuilder event = new Sentry.SentryEventBuilder()
                .setMessage("Invalid link: " + meta + stringBuilder)
                .setLevel(Sentry.SentryEventLevel.WARNING);
        Sentry.captureEvent(event);
    }
}
