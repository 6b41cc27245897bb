/*
 * Shows a fragment with tweets for the current convention, grouped by hashtag, with up to four tag
 * buttons that act as a radio group. onStart requests the feeds from TwitterController and, in the
 * same call, wires the four buttons and styles the sorting bar. The success callback stores the
 * responses and shows the first hashtag's messages with a footer button. It then calls
 * configureLayout to label or hide buttons for the received count. Button clicks set
 * mCurrentSelection, restyle through radioButtonPress and call updateView. The footer button reads
 * mCurrentSelection to pick which hashtag search to open.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.TwitterController;
import net.caldetra.mea.model.refac.twitter.TwitterMessages;
import net.caldetra.mea.model.refac.twitter.TwitterResponse;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.adapter.TwitterFeedAdapter;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaLightTextView;

public class TwitterFragment extends MeaFragment {

    /**
     * Root view inflated in onCreateView; onStart and configureLayout look up every child view
     * through it, so it must exist before onStart runs.
     */
    private View mLayout;
    /**
     * Kept from onCreateView so onStart can inflate the footer later.
     */
    private LayoutInflater mLayoutInflater;

    //navigation and header
    private static String mName;

    //Twitter and sorting
    private List<TwitterResponse> mTwitterResponse = new ArrayList<>();
    /**
     * Four fixed tag buttons; configureLayout decides which show and which hashtag each carries,
     * and the fourth always maps to the last hashtag.
     */
    private MeaLightTextView mButtonTwitterTag1;
    private MeaLightTextView mButtonTwitterTag2;
    private MeaLightTextView mButtonTwitterTag3;
    private MeaLightTextView mButtonTwitterTag4;
    /**
     * Index of the highlighted button, 0 to 3, which is not always the index into
     * mTwitterResponse; openTwitterWebView maps 3 to the last response index.
     */
    private int mCurrentSelection;
    /**
     * Number of hashtags received; button 4 uses it to compute the last index.
     */
    private int mHashtagCounter;

    /**
     * Feed list; its footer holds the button that opens the hashtag search.
     */
    private ListView mListView;
    private View mTwitterFoot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle inState) {

        // main layout
        mLayoutInflater = inflater;
        mLayout = mLayoutInflater.inflate(R.layout.twitter, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // return main layout
        return mLayout;
    }

    /**
     * Runs on every start, so listeners, footer inflation and the fetch are all repeated each time
     * the fragment becomes visible again.
     */
    @Override
    public void onStart() {

        // piwik tracking
        mPiwikTracker.trackScreenView("twitter-wall", null, mActivity.getApplicationContext());

        // enable the menu button
        enableMenuButton();

        // title of the screen is the fragment name
        setTitle(mName);

        // select the first hashtag
        mCurrentSelection = 0;

        // Looked up here rather than in onCreateView; the callbacks and updateView rely on it
        // being set before the response arrives.
        mListView = mLayout.findViewById(R.id.twitterFeeds);

        // inflate twitter footer
        mTwitterFoot = mLayoutInflater.inflate(R.layout.twitter_footer, mListView, false);

        // The callback runs after onStart has finished, so the buttons and sorting bar configured
        // below already exist when configureLayout runs in it. The callback reads index 0, so it
        // returns early when the response list is empty.
        TwitterController.INSTANCE.fetchTwitter(mGlobalPreferences.getCurrentConventionString(), (twitterResponse -> {
            // Replaces the whole list, so indexes used by buttons and the footer refer to this
            // latest response.
            mTwitterResponse = twitterResponse;
            if (mTwitterResponse.isEmpty()) {
                return null;
            }
            // The title switches from the fragment name to the first hashtag once data exists.
            setTitle(mTwitterResponse.get(0).getHashtag());

            // Overrides the placeholder value 3 set later in onStart, so configureLayout and
            // button 4 work with the real count.
            mHashtagCounter = mTwitterResponse.size();
            mCurrentSelection = 0;

            // declare a twitter feed adapter
            TwitterFeedAdapter mTwitterAdapter = new TwitterFeedAdapter(mActivity, mTwitterResponse.get(0).getMessages().toArray(new TwitterMessages[mTwitterResponse.get(0).getMessages().size()]));

            // Added only when absent, because both this callback and updateView may run more than
            // once on the same list, and a second add would show a second footer.
            if (mListView.getFooterViewsCount() == 0) {
                mListView.addFooterView(mTwitterFoot);
            }

            // Set after the footer is added so the new adapter is shown together with the footer.
            mListView.setAdapter(mTwitterAdapter);

            // The button lives in the footer layout and is found through the list that now holds
            // it.
            MeaButton footerButton = mListView.findViewById(R.id.twiterHomepage);
            footerButton.setText(L.get(LKey.TWITTER_BTN_OPEN_TWITTER));
            // click event for more tweets button at footer
            footerButton.setOnClickListener(view -> {
                // Opens the search for whichever hashtag mCurrentSelection points at when clicked,
                // not the one shown at setup.
                openTwitterWebView();
                return;
            });

            // configure layout depending on how many hashtags were received
            configureLayout();

            // The lambdas return null as their required result; the value is not used here.
            return null;

        }), (integer -> {
            // The failure callback receives an integer and ignores it, so the list, title and
            // buttons keep whatever they showed before.
            return null;
        }));

        //hide sorting bar and set it to corporate colors
        mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.GONE);
        // The bar stays hidden until configureLayout shows it for two or more hashtags.
        mLayout.findViewById(R.id.twitterSortLayout).setBackgroundColor(mColors.getCorporateBackgroundColor());

        mLayout.findViewById(R.id.twitterTagRadioGroup).getBackground()
                .setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        // Placeholder count in effect until the success callback sets the real size; with it,
        // button 4 would request index 2.
        mHashtagCounter = 3;

        mButtonTwitterTag1 = mLayout.findViewById(R.id.twitterTag1);
        mButtonTwitterTag1.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag1.setSingleLine(true);

        // show the first hashtag
        mButtonTwitterTag1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tag button first marks itself selected, then restyles all four, then loads
                // its hashtag; radioButtonPress reads mCurrentSelection, so the order matters.
                mCurrentSelection = 0;
                radioButtonPress();
                updateView(0);
            }
        });

        mButtonTwitterTag2 = mLayout.findViewById(R.id.twitterTag2);
        mButtonTwitterTag2.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag2.setSingleLine(true);

        // show the second hashtag
        mButtonTwitterTag2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSelection = 1;
                radioButtonPress();
                updateView(1);
            }
        });

        mButtonTwitterTag3 = mLayout.findViewById(R.id.twitterTag3);
        mButtonTwitterTag3.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag3.setSingleLine(true);


        // show the third hashtag
        mButtonTwitterTag3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSelection = 2;
                radioButtonPress();
                updateView(2);
            }
        });

        mButtonTwitterTag4 = mLayout.findViewById(R.id.twitterTag4);
        mButtonTwitterTag4.setEllipsize(TextUtils.TruncateAt.END);
        mButtonTwitterTag4.setSingleLine(true);

        // show the last hashtag
        mButtonTwitterTag4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentSelection = 3;
                radioButtonPress();
                // Unlike the other buttons, the index comes from the count: with two hashtags it
                // loads index 1, with four it loads index 3.
                updateView(mHashtagCounter - 1);
            }
        });

        // Applies the initial styling for selection 0 before any data arrives.
        radioButtonPress();

        // end onStart
        super.onStart();
    }

    // fragment name getter
    @Override
    public String getName() {
        // mName is static, so every instance of this fragment shares the name last set through
        // setName.
        return mName;
    }

    // set fragment name
    @Override
    public void setName(String pName) {
        mName = pName;
    }

    // open the twitter search for the selected hashtag in a web view
    private void openTwitterWebView() {

        String mUrl;

        // the last button shows the last hashtag
        if (mCurrentSelection == 3) {
            // Converts the fourth button's position into the last response index and stores it
            // back, so mCurrentSelection no longer holds 3 after this. With three hashtags it
            // becomes 2.
            mCurrentSelection = (mTwitterResponse.size() - 1);
        }

        // The hashtag's own "#" is removed and the query uses the percent-encoded form "%23"
        // instead, so a hashtag "#conf" becomes the query value "%23conf".
        mUrl = "https://twitter.com/search?q=%23" + mTwitterResponse.get(mCurrentSelection).getHashtag().replace("#", "");

        // handle back stack
        FragmentTransaction mFragmentTransaction = getFragmentManager().beginTransaction();
        // The web view replaces the main content and is put on the back stack, so Back returns to
        // this fragment, which runs onStart again.
        mFragmentTransaction.replace(R.id.mainView, new WebViewFragment(mUrl, true));
        mFragmentTransaction.addToBackStack("WEB_VIEW");

        // perform the fragment transaction
        ViewController.getInstance().performFragmentTransaction(mFragmentTransaction);
    }

    // update the listview
    public void updateView(int pIndex) {
        // configure the correct title
        setTitle(mTwitterResponse.get(pIndex).getHashtag());

        // declare a twitter feed adapter
        TwitterFeedAdapter mTwitterAdapter = new TwitterFeedAdapter(mActivity, mTwitterResponse.get(pIndex).getMessages().toArray(new TwitterMessages[mTwitterResponse.get(pIndex).getMessages().size()]));

        // Same guard as in the fetch callback, so switching tags keeps exactly one footer.
        if (mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mTwitterFoot);
        }
        mListView.setAdapter(mTwitterAdapter);

    }

    // hide unused buttons and set hashtags correctly
    private void configureLayout() {

        // Counts other than 1 to 4 match no case, so the buttons keep their layout defaults and no
        // hashtag text is set.
        switch (mHashtagCounter) {
            case 1:
                // With a single hashtag the bar stays hidden; button 1 is still labelled, though
                // it is not visible.
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.GONE);
                mButtonTwitterTag1.setText(mTwitterResponse.get(0).getHashtag());
                break;
            case 2:
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.VISIBLE);
                // Two hashtags use the outer buttons 1 and 4, which carry the rounded end
                // drawables. The last hashtag goes on button 4, which loads index 1 when clicked.
                mButtonTwitterTag2.setVisibility(View.GONE);
                mButtonTwitterTag3.setVisibility(View.GONE);
                mButtonTwitterTag1.setText(mTwitterResponse.get(0).getHashtag());
                mButtonTwitterTag4.setText(mTwitterResponse.get(1).getHashtag());
                break;
            case 3:
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.VISIBLE);
                // For three hashtags only button 3 is hidden: buttons 1, 2 and 4 show indexes 0, 1
                // and 2, and button 4 loads index 2 through mHashtagCounter - 1.
                mButtonTwitterTag3.setVisibility(View.GONE);
                mButtonTwitterTag1.setText(mTwitterResponse.get(0).getHashtag());
                mButtonTwitterTag2.setText(mTwitterResponse.get(1).getHashtag());
                mButtonTwitterTag4.setText(mTwitterResponse.get(2).getHashtag());
                break;
            case 4:
                mLayout.findViewById(R.id.twitterSortLayout).setVisibility(View.VISIBLE);
                mButtonTwitterTag1.setText(mTwitterResponse.get(0).getHashtag());
                mButtonTwitterTag2.setText(mTwitterResponse.get(1).getHashtag());
                mButtonTwitterTag3.setText(mTwitterResponse.get(2).getHashtag());
                mButtonTwitterTag4.setText(mTwitterResponse.get(3).getHashtag());
                break;
        }
    }

    // simulate radiobuttons
    private void radioButtonPress() {

        // The selected button gets corporate background text on a contrast background; the others
        // get the reverse. The outer buttons swap rounded drawables tinted with SRC_ATOP, while
        // the inner two just change plain background colours. A value outside 0 to 3 leaves all
        // styling unchanged.
        if (mCurrentSelection == 0) {
            mButtonTwitterTag1.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_checked);
            mButtonTwitterTag1.getBackground()
                    .setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateContrastColor());
            // The right-edge drawable is reset on every branch because selection 3 replaces it
            // with the checked variant.
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
            mButtonTwitterTag4.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        } else if (mCurrentSelection == 1) {

            mButtonTwitterTag1.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonTwitterTag1.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateContrastColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
            mButtonTwitterTag4.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        } else if (mCurrentSelection == 2) {
            mButtonTwitterTag1.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonTwitterTag1.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateBackgroundColor());
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateContrastColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateContrastColor());
            // With selection 2 the right drawable is the unchecked variant, tinted like the
            // unchecked state, so button 4 looks unselected.
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_unchecked);
            mButtonTwitterTag4.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        } else if (mCurrentSelection == 3) {
            mButtonTwitterTag1.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag1.setBackgroundResource(R.drawable.radio_button_round_edges_left_unchecked);
            mButtonTwitterTag1.getBackground()
                    .setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

            mButtonTwitterTag2.setTextColor(mColors.getCorporateContrastColor());
            mButtonTwitterTag2.setBackgroundColor(mColors.getCorporateBackgroundColor());

            // In this branch button 3 is set to its unselected colours, with the background set
            // before the text colour.
            mButtonTwitterTag3.setBackgroundColor(mColors.getCorporateBackgroundColor());

            mButtonTwitterTag3.setTextColor(mColors.getCorporateContrastColor());

            mButtonTwitterTag4.setTextColor(mColors.getCorporateBackgroundColor());
            // The checked right drawable tinted with the contrast colour marks button 4 as
            // selected, mirroring how button 1 is styled when selection is 0.
            mButtonTwitterTag4.setBackgroundResource(R.drawable.radio_button_round_edges_right_checked);
            mButtonTwitterTag4.getBackground()
                    .setColorFilter(mColors.getCorporateContrastColor(), PorterDuff.Mode.SRC_ATOP);

        }
    }

}
