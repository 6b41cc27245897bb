/*
 * Shows one news entry in full. onCreateView inflates the layout, stores the current activity and
 * blocks NEWS notifications until onDestroyView unblocks them. onStart then fills the image,
 * caption, title, timestamp, author, text and source from mNews, hiding each view whose value is
 * empty. mNews comes from the constructor, from a deep-link id loaded through the DAO, or from the
 * id saved in the instance state and reloaded in onActivityCreated, which runs before onStart.
 * Tapping the image opens a PictureFragment and tapping the source opens a WebViewFragment; if
 * mNews is null at onStart, errorHandling runs instead.
 */
package net.caldetra.mea.view.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.util.Date;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.controll.NotificationController;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.settings.AppSettings;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * This class is used to display the News detail text
 */
public class NewsDetailsFragment extends MeaFragment {

    private static final String TAG = "NewsDetailsFragment";

    /**
     * Entry being shown, or null until a deep link or restored state supplies it; every branch of
     * onStart reads it.
     */
    private News mNews;
    /**
     * Set in onCreateView and used in onStart for the tracker context and as the Glide context.
     */
    private Activity act;
    /**
     * Root view inflated in onCreateView; onStart looks up every child view through it.
     */
    private View mLayout;
    /**
     * Static, so one name is shared by every instance: setName on any instance changes what
     * getName returns on all of them.
     */
    private static String mName;

    public NewsDetailsFragment() {

    }

    public NewsDetailsFragment(News news) {
        super();
        this.mNews = news;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Turned off for the life of this view and restored to true in onDestroyView.
        allowEnableMenu = false;

        act = Controller.getInstance().getCurrentActivity();

        mLayout = inflater.inflate(R.layout.news_detail, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
        this.enableSaveScrollViewPosition((ScrollView) mLayout.findViewById(R.id.newsDetailScrollView));

        // Paired with the unblock in onDestroyView, so NEWS notifications stay suppressed only
        // while this view exists.
        NotificationController.getInstance().blockNotifications(NotificationConst.eNotificationType.NEWS);

        return mLayout;
    }


    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        if (mNews != null) {

            // Marks the entry read only on its first display, not on every restart.
            if (mNews.getIsRead() == false) {
                UserDataHelper.markNewsAsRead(mNews);
            }

            mPiwikTracker.trackScreenView("news-detail/" + mNews.getId(), mNews.getTitle(), act.getApplicationContext());
            setTitle(mNews.getTitle());
            enableBackButton();

            if (!Utils.hasContent(mNews.getPhotoPath())) {
                mLayout.findViewById(R.id.newsImgLayout).setVisibility(View.GONE);
            } else {
                // The image is two thirds of the screen width tall, with integer division first: a
                // width of 1080 gives 1080 / 3 * 2 = 720, and 1000 gives 333 * 2 = 666.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        AppSettings.screenWidth / 3 * 2
                );
                ImageView newsImageView = (ImageView) mLayout.findViewById(R.id.newsImg);
                newsImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                newsImageView.setLayoutParams(params);
                MeaGlide.with(act)
                        .load(mNews.getPhotoPath())
                        .apply(new RequestOptions().placeholder(R.drawable.placeholder_image))
                        .into(new DrawableImageViewTarget(newsImageView));

                newsImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty caption is passed when the entry has no photo title.
                        mViewController.changeFragment(new PictureFragment(mNews.getPhotoPath(), (Utils.hasContent(mNews.getPhotoTitle())) ? mNews.getPhotoTitle() : ""), true, true);
                    }
                });

                // Check caption img
                if (!Utils.hasContent(mNews.getPhotoTitle())) {
                    mLayout.findViewById(R.id.newsImgTitle).setVisibility(View.GONE);
                } else {
                    MeaRegularTextView newsImgTitle = (MeaRegularTextView) mLayout.findViewById(R.id.newsImgTitle);
                    newsImgTitle.setText(mNews.getPhotoTitle());
                    newsImgTitle.setTextColor(mColors.getFontColor());
                }
            }
            // Check title
            if (Utils.hasContent(mNews.getTitle())) {
                MeaRegularTextView tvNewsDetailsTitle = ((MeaRegularTextView) mLayout.findViewById(R.id.tvNewsDetailsTitle));
                tvNewsDetailsTitle.setText(mNews.getTitle());
                tvNewsDetailsTitle.setTextColor(mColors.getFontColor());
                tvNewsDetailsTitle.setTypeface(TypeFaces.mBold);

            } else {
                mLayout.findViewById(R.id.tvNewsDetailsTitle).setVisibility(View.GONE);
            }

            // Check time
            if (mNews.getUnix_ts() > 0) {


                MeaRegularTextView timestampTextView = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsDetailsTimestamp);
                timestampTextView.setTextColor(mColors.getLighterFontColor());

                String originTimeFormat = Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(mNews.getUnix_ts()));
                timestampTextView.setText(Utils.changeTimeformatForToday(originTimeFormat,false));
            } else {
                mLayout.findViewById(R.id.tvNewsDetailsTimestamp).setVisibility(View.GONE);
            }

            // Check author
            if (Utils.hasContent(mNews.getAuthor())) {
                MeaRegularTextView tvNewsAuthor = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsAuthor);
                tvNewsAuthor.setText(L.get(LKey.NEWS_LBL_AUTHOR) + ": " + mNews.getAuthor());
                tvNewsAuthor.setTextColor(mColors.getLighterFontColor());
            } else {
                mLayout.findViewById(R.id.tvNewsAuthor).setVisibility(View.GONE);
            }

            // Check text
            if (Utils.hasContent(mNews.getText())) {
                MeaRegularTextView tvNewsDetailsText = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsDetailsText);
                tvNewsDetailsText.setLinkTextColor(mColors.getCorporateLinkColor());
                // The entry id is passed along with the text to Utils.prepareContent.
                tvNewsDetailsText.setText(Utils.prepareContent(mNews.getText(), mNews.getId()));

                // Link taps in the body go through LinkToWebView, which receives labels built from
                // the news id and the current convention.
                tvNewsDetailsText.setMovementMethod(new LinkToWebView(getFragmentManager(), "News: " + mNews.getId(), "ConventionId: " +
                        mGlobalPreferences.getCurrentConventionString()
                ));
                tvNewsDetailsText.setTextColor(mColors.getFontColor());
            } else {
                mLayout.findViewById(R.id.tvNewsDetailsText).setVisibility(View.GONE);
            }

            // Check source
            if (Utils.hasContent(mNews.getSource())) {
                MeaRegularTextView tvNewsSource = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsSource);
                MeaRegularTextView tvNewsSourceLabel = (MeaRegularTextView) mLayout.findViewById(R.id.tvNewsSourceLabel);
                tvNewsSourceLabel.setText(L.get(LKey.NEWS_LBL_SOURCE) + ": ");

                tvNewsSourceLabel.setTextColor(mColors.getLighterFontColor());
                tvNewsSource.setText(mNews.getSource());
                tvNewsSource.setTextColor(mColors.getCorporateLinkColor());
                tvNewsSource.disableColorChange();

                // The source string is opened as given in a WebViewFragment.
                tvNewsSource.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mViewController.changeFragment(new WebViewFragment(mNews.getSource(), true), true, true);
                    }
                });



            } else {
                mLayout.findViewById(R.id.tvNewsSourceLabel).setVisibility(View.GONE);
                mLayout.findViewById(R.id.tvNewsSource).setVisibility(View.GONE);
            }
        } else {
            // Reached when no entry was passed in, deep-linked or restored.
            errorHandling();
        }
    }

    @Override
    protected void handleBackButton() {
        // With an empty back stack, for example after opening this screen straight from a deep
        // link, back goes to the news list instead of the default behavior.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            mViewController.changeFragment(new NewsFragment(), false, false);
        } else {
            super.handleBackButton();
        }
    }

    @Override
    public boolean initDeepLinkParams(String deepLinkText) {
        // Expects the id as the second "/" segment: "news/42" loads entry 42. Fewer than two
        // segments or a non-numeric id returns false; a found id returns true even if the DAO
        // yields no row, and a null mNews then reaches errorHandling in onStart.
        String[] arrayElements = deepLinkText.split("/");

        if (arrayElements.length > 1) {
            long newsId;
            try {
                newsId = Long.parseLong(arrayElements[1]);
            } catch (Exception ex) {
                Log.w(TAG, "initDeepLinkParams - Can not parse long values.");
                return false;
            }

            mNews = DatabaseController.mDaoSession.getNewsDao().load(newsId);
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return NewsDetailsFragment.mName;
    }

    @Override
    public void setName(String name) {
        NewsDetailsFragment.mName = name;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mNews != null) {
            // Only the id is saved; onActivityCreated reloads the entry from the database with it.
            outState.putLong("newsID", mNews.getId());
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // When mNews was null at save time the key is absent, and Bundle.getLong then returns
            // 0 as the id.
            mNews = mDaoSession.getNewsDao().load(savedInstanceState.getLong("newsID"));
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the block and menu change made in onCreateView before the view is torn down.
        NotificationController.getInstance().unblockNotifications(NotificationConst.eNotificationType.NEWS);
        allowEnableMenu = true;
        super.onDestroyView();
    }
}
