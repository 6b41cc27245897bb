/*
 * Finds one stored CustomPage of the current convention and renders its data through a
 * GenericContentGenerator, or shows a placeholder when the page is missing or empty. The page id
 * comes from the constructor or a deep link. onSaveInstanceState and onCreate carry the id and the
 * back-button flag across recreation. onStart looks the page up again on every start, sets the
 * title and the tracking, and builds content at most once per view. onCreateView and onDestroyView
 * both clear the generator, so each new view is filled again.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.caldetra.mea.R;
import net.caldetra.mea.model.greenDao.CustomPage;
import net.caldetra.mea.model.greenDao.CustomPageDao;
import net.caldetra.mea.util.GenericContentGenerator;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

/**
 * A CMS custom page (headlines, texts, images, videos, maps, buttons), built by
 * GenericContentGenerator from the page's stored elements. The page is named by its id, or by its
 * key, through the constructor or a deep link "page/<id>[/…]".
 */
public class GenericCustomPageFragment extends MeaFragment {

    private static final String TAG = "GenericCustomPageFragment";
    private static final String STATE_CUSTOM_PAGE_ID = "customPageId";
    private static final String STATE_WITH_BACK_BUTTON = "withBackButton";

    /**
     * Set by setName or from the loaded page. It stays at its earlier value (or null) when no page
     * is found, and it becomes the title.
     */
    private String mPageName;
    /**
     * An empty or missing id makes loadPage return null, so the screen shows the placeholder.
     */
    private String mCustomPageId = "";
    private boolean mWithBackButton = false;
    private GenericContentGenerator mGenerator;
    private View mLayout;

    /**
     * Needed when the framework recreates the fragment. The id and the flag then come from the
     * saved state in onCreate.
     */
    public GenericCustomPageFragment() {
    }

    public GenericCustomPageFragment(String customPageId) {
        this(customPageId, false);
    }

    /**
     * withBackButton for pages opened from within another screen, e.g. a product's detail page.
     */
    public GenericCustomPageFragment(String customPageId, boolean withBackButton) {
        mCustomPageId = customPageId;
        mWithBackButton = withBackButton;
    }

    @Override
    public boolean initDeepLinkParams(String deepLinkParams) {
        // For example, "page/42/extra" splits to ["page", "42", "extra"] and sets the id to "42".
        // A bare "page" keeps the id given before.
        String[] params = deepLinkParams.split("/");
        if (params.length > 1) {
            mCustomPageId = params[1];
        }
        // Reports whether a page exists, so a deep link to an unknown page returns false.
        return loadPage() != null;
    }

    /**
     * The page of the current convention with this id, or with this key when it is not a number.
     */
    private CustomPage loadPage() {
        if (!Utils.hasContent(mCustomPageId)) {
            return null;
        }
        String convention = mGlobalPreferences.getCurrentConventionString();
        try {
            // The id is trimmed before it is parsed, so " 42 " matches Page_id 42. A non-number
            // such as "faq" throws NumberFormatException and is looked up as a key instead. The
            // key lookup uses the untrimmed text. unique() expects at most one match.
            return mDaoSession.getCustomPageDao().queryBuilder()
                    .where(CustomPageDao.Properties.Page_id.eq(Long.parseLong(mCustomPageId.trim())),
                            CustomPageDao.Properties.Convention_id.eq(convention))
                    .unique();
        } catch (NumberFormatException e) {
            // Stored keys carry the convention id as suffix (see OfflineData.insertCustomPages).
            return mDaoSession.getCustomPageDao().queryBuilder()
                    .where(CustomPageDao.Properties.Page_key.eq(mCustomPageId + convention),
                            CustomPageDao.Properties.Convention_id.eq(convention))
                    .unique();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Saved values win over the constructor's values, which serve only as defaults here.
            mCustomPageId = savedInstanceState.getString(STATE_CUSTOM_PAGE_ID, mCustomPageId);
            mWithBackButton = savedInstanceState.getBoolean(STATE_WITH_BACK_BUTTON, mWithBackButton);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CUSTOM_PAGE_ID, mCustomPageId);
        outState.putBoolean(STATE_WITH_BACK_BUTTON, mWithBackButton);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.custom_page, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        // A fresh view is empty. Clearing the generator makes onStart build the content into it; a
        // leftover generator would skip that.
        mGenerator = null;
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mWithBackButton) {
            enableBackButton();
        } else {
            enableMenuButton();
        }

        // The page is looked up on every start, so the title follows the stored page name whenever
        // the page exists.
        CustomPage page = loadPage();
        if (page != null) {
            mPageName = page.getPage_name();
        }
        setTitle(mPageName);
        // The id is tracked even when no page is found. In that case the name may be null.
        mPiwikTracker.trackScreenView("page/" + mCustomPageId, mPageName, mActivity.getApplicationContext());

        MeaLightTextView placeholder = mLayout.findViewById(R.id.noCustomPageTextView);
        // Both a missing page and a page with empty data end here, before any generator is made.
        if (page == null || !Utils.hasContent(page.getData())) {
            Log.w(TAG, "no custom page " + mCustomPageId);
            placeholder.setText(L.get(LKey.ALERT_MSG_NO_CONTENT));
            placeholder.setTextColor(mColors.getLighterFontColor());
            placeholder.setVisibility(View.VISIBLE);
            return;
        }
        placeholder.setVisibility(View.GONE);

        // A second onStart on the same view keeps the content already generated instead of adding
        // it again.
        if (mGenerator == null) {
            mGenerator = new GenericContentGenerator((LinearLayout) mLayout.findViewById(R.id.customPageContent), mActivity);
            mGenerator.generateContent(page.getData());
        }
    }

    @Override
    public void onDestroyView() {
        if (mGenerator != null) {
            // Releases the generator's resources while its views still exist. Setting it to null
            // makes the next view build anew.
            mGenerator.freeMemoryOfGenerator();
            mGenerator = null;
        }
        super.onDestroyView();
    }

    @Override
    public String getName() {
        return mPageName;
    }

    @Override
    public void setName(String name) {
        mPageName = name;
    }
}
