/*
 * Displays the current convention's tags as toggleable chip-style checkboxes in a FlowLayout and
 * stores the checked ones as PersonHasTags rows for the signed-in person. fillTags must run first:
 * getSelectedTagsCount and saveTags cast every container child to CheckBox, and saveTags reads the
 * Tag that fillTags attached with setTag. An optional listener is told about each check change.
 * The class also sizes and tints a RatingBar used as an indicator.
 */
package net.caldetra.mea.util;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.view.customViews.FlowLayout;

public class TagHelper {
    private static final String TAG = "TagHelper";

    private Activity mActivity;
    private GlobalPreferences mGlobalPreferences;
    private MeaColor mColors;
    /**
     * Optional callback invoked after each user check change. It may be null.
     */
    private OnChangedListener mListener;
    /**
     * Session captured at construction and used by saveTags.
     */
    private DaoSession mDaoSession;

    public void setOnChangedListener(OnChangedListener onChangedListener) {
        mListener = onChangedListener;
    }

    public void removeOnChangedListener() {
        mListener = null;
    }

    public interface OnChangedListener {
        void onChanged();
    }

    public TagHelper(Activity activity){
        mActivity = activity;
        mGlobalPreferences = GlobalPreferences.getInstance();
        mColors = MeaColor.getInstance();
        mDaoSession = DatabaseController.mDaoSession;
    }

    /**
     * Returns every tag whose convention id equals the currently selected convention, in database
     * order.
     */
    private List<Tag> loadTags(){
        return DatabaseController.mDaoSession.getTagDao()
                .queryBuilder()
                .where(TagDao.Properties.Convention_id.eq(mGlobalPreferences.getCurrentConventionLong()))
                .list();
    }

    /**
     * Parses an XML resource as a GradientDrawable and strokes it in the link color, 1 px wide on
     * tablets and 2 px otherwise. Any exception is swallowed, so the result is null if parsing or
     * the cast failed. The parser is always closed in finally.
     */
    private Drawable loadCheckboxResource(int resourceId){
        Resources res = mActivity.getResources();
        GradientDrawable checkbox = null;
        XmlResourceParser checkboxXml = null;

        try {
            checkboxXml = res.getXml(resourceId);
            checkbox = (GradientDrawable) Drawable.createFromXml(res, checkboxXml);

            if (Utils.isTablet(mActivity)) {
                checkbox.setStroke(1, mColors.getCorporateLinkColor());
            } else {
                checkbox.setStroke(2, mColors.getCorporateLinkColor());
            }
        } catch (Exception ignored) {
        } finally {
            if (checkboxXml != null) {
                checkboxXml.close();
            }
        }

        return checkbox;
    }

    /**
     * Checked chips get the contrast color on the filled corporate background. Unchecked chips get
     * the corporate color on the faint tint.
     */
    private void setCheckboxTextColor(CheckBox checkbox){
        if (checkbox.isChecked()) {
            checkbox.setTextColor(mColors.getCorporateContrastColor());
        } else {
            checkbox.setTextColor(mColors.getCorporateBackgroundColor());
        }
    }

    public void fillTags(final FlowLayout container, final List<Tag> selectedTags){
        // Existing views are removed so repeated calls rebuild the chips instead of appending
        // duplicates.
        container.removeAllViews();

        List<Tag> tags = loadTags();

        //order tags
        Collections.sort(tags, new Comparator<Tag>() {
            @Override
            public int compare(Tag tag, Tag t1) {
                if (tag.getId() == t1.getId()) {
                    return 0;
                }

                return (tag.getId() < t1.getId() ? -1 : 1);
            }
        });

        for (final Tag t : tags) {
            final CheckBox checkbox = new CheckBox(mActivity);

            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            int padding = (int) Utils.convertDpToPixel(4);
            checkbox.setPadding(padding, padding, padding, padding);
            checkbox.setLayoutParams(lp);
            checkbox.setTextColor(mColors.getFontColor());
            // A transparent button drawable hides the default check mark, so only the background
            // selector shows the state.
            checkbox.setButtonDrawable(android.R.color.transparent);
            checkbox.setTypeface(TypeFaces.mBold);

            checkbox.setTag(t);
            checkbox.setText(t.getName());
            checkbox.setTextSize(12);
            checkbox.setMaxLines(1);
            checkbox.setEllipsize(TextUtils.TruncateAt.END);
            checkbox.setGravity(4);

            // Unchecked fill: the corporate background color at 10% alpha.
            int backgroundColor = mColors.changeAlpha(mColors.getCorporateBackgroundColor(), 0.1f);

            StateListDrawable bgSelector = new StateListDrawable();
            // Each checkbox loads its own drawables so that recoloring one chip does not affect
            // others. The stroke set while loading is replaced by the 1 dp strokes below.
            GradientDrawable checked = (GradientDrawable) loadCheckboxResource(R.xml.checked_checkbox);
            GradientDrawable unchecked = (GradientDrawable) loadCheckboxResource(R.xml.unchecked_checkbox);

            checked.setColor(mColors.getCorporateBackgroundColor());
            checked.setStroke((int) Utils.convertDpToPixel(1), mColors.getCorporateBackgroundColor());

            unchecked.setColor(backgroundColor);
            unchecked.setStroke((int) Utils.convertDpToPixel(1), backgroundColor);

            bgSelector.addState(new int[]{android.R.attr.state_checked}, checked);
            // The minus sign negates the state, so this entry matches every not-checked state.
            bgSelector.addState(new int[]{-android.R.attr.state_checked}, unchecked);

            // setup the background drawable
            checkbox.setBackground(bgSelector);

            // A tag is pre-checked when any selected tag has the same id. This happens before the
            // change listener is attached, so the initial setChecked does not trigger onChanged.
            if (selectedTags != null && !selectedTags.isEmpty()) {
                for (Tag selectedTag : selectedTags) {
                    if (selectedTag.getId() == t.getId()) {
                        checkbox.setChecked(true);
                        break;
                    }
                }
            }

            setCheckboxTextColor(checkbox);

            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Keeps the text color in step with the new state before notifying the
                    // optional listener.
                    setCheckboxTextColor(checkbox);

                    if (mListener != null){
                        mListener.onChanged();
                    }
                }
            });

            container.addView(checkbox);
        }
    }

    public void adjustTagsIndicator(RatingBar indicator){
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding at the default density yields the image's unscaled pixel size. That height is
        // then treated as dp, so a 24-pixel-high image sets the indicator height to
        // convertDpToPixel(24).
        options.inTargetDensity = DisplayMetrics.DENSITY_DEFAULT;
        Bitmap layerBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.checkmark, options);

        int bitmapHeight = layerBitmap.getHeight();

        RelativeLayout.LayoutParams ratingBarParams = (RelativeLayout.LayoutParams) indicator.getLayoutParams();

        ratingBarParams.height = (int) Utils.convertDpToPixel(bitmapHeight);

        indicator.setLayoutParams(ratingBarParams);
    }

    /**
     * The first two layers of the progress drawable get the background color, or the fail color
     * when invalid is true. The third layer always gets the success color.
     */
    public void setTagsIndicatorColor(RatingBar indicator, boolean invalid){
        LayerDrawable stars = (LayerDrawable) indicator.getProgressDrawable();

        if (!invalid) {
            stars.getDrawable(0).setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(mColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        } else {
            stars.getDrawable(0).setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
            stars.getDrawable(1).setColorFilter(mActivity.getResources().getColor(R.color.failColor), PorterDuff.Mode.SRC_ATOP);
        }

        int successColor = mActivity.getResources().getColor(R.color.successColor);

        stars.getDrawable(2).setColorFilter(successColor, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Counts the checked chips. Every child is assumed to be a CheckBox as created by fillTags.
     */
    public int getSelectedTagsCount(FlowLayout container){
        int count = 0;
        for (int x = 0; x < container.getChildCount(); x++){
            CheckBox checkbox = (CheckBox) container.getChildAt(x);
            if (checkbox.isChecked()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Collects the checked tags as id strings and as new PersonHasTags rows. It then deletes all
     * existing rows for this person, convention and tag type, and inserts the new rows. With
     * nothing checked, the old rows are still deleted and an empty list is returned.
     */
    public ArrayList<String> saveTags(FlowLayout container, String tagType){
        String accountId = UserPreferences.INSTANCE.getProfile().getPersonId();
        Long conventionId = mGlobalPreferences.getCurrentConventionLong();
        ArrayList<String> selectedTagsIds = new ArrayList<String>();
        PersonHasTagsDao phtDao = mDaoSession.getPersonHasTagsDao();
        List<PersonHasTags> tags = new ArrayList<>();
        for (int x = 0; x < container.getChildCount(); x++){
            CheckBox checkbox = (CheckBox) container.getChildAt(x);

            if (checkbox.isChecked()) {
                Tag t = (Tag) checkbox.getTag();
                selectedTagsIds.add(String.valueOf(t.getId()));
                tags.add(new PersonHasTags(accountId, t.getId(), tagType, conventionId));
            }
        }
        // delete all old related-tags..

        phtDao.queryBuilder()
                .where(PersonHasTagsDao.Properties.Person_id.eq(accountId),
                        PersonHasTagsDao.Properties.Convention_id.eq(conventionId),
                        PersonHasTagsDao.Properties.Tag_type.eq(tagType))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();

        // insertInTx writes all collected rows in a single transaction.
        phtDao.insertInTx(tags);

        return selectedTagsIds;
    }

}
