/*
 * Shows one legal section of the imprint screen, chosen by an id passed in through the fragment
 * arguments. newInstance stores the id, onCreate reads it back, and onCreateView inflates a layout
 * that holds five section scroll views. onStart then fills the text, colours and link handling of
 * every section and calls updateView, which hides all sections and reveals only the one whose id
 * matches. Section texts come from the global preferences or localized strings and pass through
 * Utils.prepareContent, and links in them go through LinkToWebView movement methods. The name
 * behind getName and setName sits in a static field, so all instances share it.
 */
package net.caldetra.mea.view.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ImprintDetailsFragment extends MeaFragment {

    private static final String TAG         = "ImprintDetailsFragment";

    /**
     * Static, so calling setName on any instance changes what getName returns for every instance
     * of this class.
     */
    private static String mName;

    private View mImprintLayout;
    /**
     * Section id that updateView compares against the Const.SHOW_* values; it stays at the int
     * default 0 when the fragment was given no arguments at all.
     */
    private int mImprintId;
    /**
     * These scroll views belong to each instance and are looked up again in every onStart.
     * updateView runs straight after the assignments, so each instance acts on its own layout.
     */
    private ScrollView mImprintScrollView;
    private ScrollView mPolicyScrollView;
    private ScrollView mTermsScrollView;
    private ScrollView mCookieScrollView;
    private ScrollView mRealizationScrollView;
    private DialogInterface.OnDismissListener mOnDismissListenerBeacons;

    /**
     * The id goes into the arguments bundle rather than a field because fragment arguments are
     * kept when the framework recreates the fragment through the empty constructor. onCreate reads
     * it back under the same "IMPRINT_ID" key, so the two key strings must stay identical.
     */
    public static ImprintDetailsFragment newInstance(int imprintId) {
        ImprintDetailsFragment fragment = new ImprintDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("IMPRINT_ID", imprintId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor used when the framework recreates the fragment; the section
     * id reaches the new instance only through the arguments.
     */
    public ImprintDetailsFragment (){}

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // With arguments but no IMPRINT_ID entry the id falls back to Const.SHOW_IMPRINT; with no
        // arguments the previous value, 0 on a fresh instance, is kept.
        if (getArguments() != null) {
            mImprintId = getArguments().getInt("IMPRINT_ID", Const.SHOW_IMPRINT);
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflated without attaching to the container because the fragment manager adds the
        // returned view itself. onStart reads every view through this field, and the lifecycle
        // calls onCreateView first, so the field is set by then.
        mImprintLayout = inflater.inflate(R.layout.imprint_details, container, false);
        mImprintLayout.setBackgroundColor(mColors.getBackgroundColor());

        return mImprintLayout;
    }

    /**
     * Fills all five sections on every start, hidden ones included, and only then lets updateView
     * decide what is visible. Views are looked up again each time, so a layout inflated anew by a
     * later onCreateView is picked up.
     */
    @Override
    public void onStart () {

        Log.d(TAG, "onStart");

        mImprintScrollView = (ScrollView) mImprintLayout.findViewById(R.id.imprint_sv);
        mPolicyScrollView = (ScrollView) mImprintLayout.findViewById(R.id.policy_sv);
        mTermsScrollView = (ScrollView) mImprintLayout.findViewById(R.id.terms_sv);
        mCookieScrollView = (ScrollView) mImprintLayout.findViewById(R.id.cookie_sv);
        mRealizationScrollView = (ScrollView) mImprintLayout.findViewById(R.id.realization_sv);

        // Each text section follows the same steps: link colour, content run through
        // Utils.prepareContent, font colour, then a LinkToWebView built from the fragment manager,
        // a section label and the current convention id. It is installed as the movement method,
        // so touches on links in that text go through it.
        MeaRegularTextView imprint = (MeaRegularTextView) mImprintLayout.findViewById(R.id.imprintText);
        imprint.setLinkTextColor(mColors.getCorporateLinkColor());
        imprint.setText(Utils.prepareContent(
                mGlobalPreferences.getImprint()));
        imprint.setTextColor(mColors.getFontColor());
        imprint.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(),
                "Imprint", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        MeaRegularTextView policy = (MeaRegularTextView) mImprintLayout.findViewById(R.id.policyText);
        policy.setLinkTextColor(mColors.getCorporateLinkColor());
        policy.setText(Utils.prepareContent(
                mGlobalPreferences.getPolicy()));
        policy.setTextColor(mColors.getFontColor());
        policy.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Policy", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        // The piwik headline and text are filled inside the policy section whether or not
        // updateView later makes their piwikLayout container visible.
        MeaIcoMoonTextView piwikIco = (MeaIcoMoonTextView) mImprintLayout.findViewById(R.id.piwikIcon);
        MeaRegularTextView piwikHeadline = (MeaRegularTextView) mImprintLayout.findViewById(R.id.piwikHeadline);
        MeaRegularTextView piwikText = (MeaRegularTextView) mImprintLayout.findViewById(R.id.piwikText);
        piwikIco.setTextColor(mColors.getCorporateLinkColor());
        piwikIco.setText("\uea7a");
        piwikHeadline.setText(
                L.get(LKey.IMPRINT_POLICY_LBL_PIWIK_HEADLINE));
        piwikHeadline.setTextColor(mColors.getCorporateLinkColor());
        piwikText.setTextColor(mColors.getFontColor());
        piwikText.setText(Utils.prepareContent(
                mGlobalPreferences.getPolicyPiwik()));
        piwikText.setLinkTextColor(mColors.getCorporateLinkColor());
        piwikText.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Piwik", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        TextView terms = (TextView) mImprintLayout.findViewById(R.id.termsText);
        terms.setLinkTextColor(mColors.getCorporateLinkColor());
        terms.setText(Utils.prepareContent(
                mGlobalPreferences.getTerms()));
        terms.setTextColor(mColors.getFontColor());
        terms.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Terms", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        TextView cookie = (TextView) mImprintLayout.findViewById(R.id.cookieText);
        cookie.setLinkTextColor(mColors.getCorporateLinkColor());
        cookie.setText(Utils.prepareContent(
                mGlobalPreferences.getCookie()));
        cookie.setTextColor(mColors.getFontColor());
        cookie.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Cookie", "convention id: " + mGlobalPreferences.getCurrentConventionString()));

        // The realization views are searched only inside mRealizationScrollView, so these ids are
        // resolved within that section's subtree and not across the whole layout.
        RelativeLayout meaBranding = (RelativeLayout) mRealizationScrollView.findViewById(R.id.meaBranding);
        ImageView meaIcon = (ImageView) mRealizationScrollView.findViewById(R.id.meaIcon);
        MeaRegularTextView meaLbl = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.meaLabel);
        MeaRegularTextView meaSlogan1 = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.meaSlogan1);
        MeaRegularTextView meaSlogan2 = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.meaSlogan2);
        MeaRegularTextView vendorName = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.caldetraAG);
        MeaIcoMoonTextView officeIco = (MeaIcoMoonTextView) mRealizationScrollView.findViewById(R.id.officeIcon);
        MeaRegularTextView addressText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.officeText);
        MeaIcoMoonTextView contactIco = (MeaIcoMoonTextView) mRealizationScrollView.findViewById(R.id.contactIcon);
        MeaRegularTextView contactText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.contactText);
        MeaIcoMoonTextView webIco = (MeaIcoMoonTextView) mRealizationScrollView.findViewById(R.id.websiteIcon);
        MeaRegularTextView webText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.websiteText);
        MeaIcoMoonTextView ceoIco = (MeaIcoMoonTextView) mRealizationScrollView.findViewById(R.id.ceoIcon);
        MeaRegularTextView ceoText = (MeaRegularTextView) mRealizationScrollView.findViewById(R.id.ceoText);

        // The branding icon, label and both slogans use fixed text and the blue brand colour
        // rather than localized strings or preferences.
        meaIcon.setColorFilter(mColors.getMeaBlueColor());
        meaLbl.setText("Mobile Event App by Sample Vendor Ltd");

        meaSlogan1.setTextColor(mColors.getMeaBlueColor());
        meaSlogan1.setTypeface(TypeFaces.mBold);
        meaSlogan1.setText("Boost engagement. ");

        meaSlogan2.setTextColor(mColors.getMeaBlueColor());
        meaSlogan2.setTypeface(TypeFaces.mBold);
        meaSlogan2.setText("Build excitement.");
        // A tap anywhere on the branding block passes a fixed web address to the view controller's
        // changeFragment with the flags true, false, false.
        meaBranding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewController.changeFragment("https://www.eventvendor.example",true,false,false);
            }
        });

        vendorName.setText("Sample Vendor Ltd");
        vendorName.setTypeface(TypeFaces.mBold);
        vendorName.setTextColor(mColors.getFontColor());
        officeIco.setText("\ue9f4");
        officeIco.setTextColor(mColors.getCorporateLinkColor());
        // Address, contact, web and CEO texts come from localized strings rather than preferences.
        // Only contact, web and CEO get a LinkToWebView, so links in the address text are not
        // routed through one.
        addressText.setText(Utils.prepareContent(
                L.get(LKey.IMPRINT_REALIZATION_LBL_ADDRESS)
        ));
        addressText.setTextColor(mColors.getFontColor());

        contactIco.setText("\ue9ed");
        contactIco.setTextColor(mColors.getCorporateLinkColor());
        contactText.setText(Utils.prepareContent(
                L.get(LKey.IMPRINT_REALIZATION_LBL_CONTACT)
        ));
        contactText.setTextColor(mColors.getFontColor());
        contactText.setLinkTextColor(mColors.getCorporateLinkColor());
        contactText.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Realization", "ConventionId: " +  mGlobalPreferences.getCurrentConventionString()));

        webIco.setText("\ueb10");
        webIco.setTextColor(mColors.getCorporateLinkColor());
        webText.setText(Utils.prepareContent(
                L.get(LKey.IMPRINT_REALIZATION_LBL_WEB)
        ));
        webText.setTextColor(mColors.getFontColor());
        webText.setLinkTextColor(mColors.getCorporateLinkColor());

        // The web text gets its own LinkToWebView instance because openUrlExtern(true) is set on
        // it before it is installed; the contact and CEO texts each keep a separate instance
        // without that call.
        final LinkToWebView webLinkMethod = new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Realization", "ConventionId: " +  mGlobalPreferences.getCurrentConventionString());
        webLinkMethod.openUrlExtern(true);
        webText.setMovementMethod(webLinkMethod);
        // disableColorChange is applied to the web text alone among the texts filled here.
        webText.disableColorChange();

        ceoIco.setText("\uea48");
        ceoIco.setTextColor(mColors.getCorporateLinkColor());
        ceoText.setText(Utils.prepareContent(
                L.get(LKey.IMPRINT_REALIZATION_LBL_CEO)
        ));
        ceoText.setTextColor(mColors.getFontColor());
        ceoText.setLinkTextColor(mColors.getCorporateLinkColor());
        ceoText.setMovementMethod(new LinkToWebView(
                mActivity.getSupportFragmentManager(), "Realization", "ConventionId: " +  mGlobalPreferences.getCurrentConventionString()));

        // updateView runs only after every section is filled and before super.onStart, so the
        // visible section is settled by the time the base class start logic runs.
        updateView();
        super.onStart();
    }

    @Override
    public String getName () {
        return mName;
    }

    @Override
    public void setName (String name) {
        mName = name;
    }

    /**
     * Hides all five sections first, so afterwards exactly one or none is visible, and a repeated
     * onStart can never leave an earlier section showing next to the chosen one.
     */
    private void updateView () {
        Log.d(TAG, "updateView");

        mImprintScrollView.setVisibility(View.GONE);
        mPolicyScrollView.setVisibility(View.GONE);
        mTermsScrollView.setVisibility(View.GONE);
        mCookieScrollView.setVisibility(View.GONE);
        mRealizationScrollView.setVisibility(View.GONE);

        switch (mImprintId) {
            case Const.SHOW_IMPRINT:
                mImprintScrollView.setVisibility(View.VISIBLE);
                break;
            case Const.SHOW_POLICY:
                mPolicyScrollView.setVisibility(View.VISIBLE);

                // The piwik block is revealed only when the stored id is neither "-1" nor empty.
                // For "-1" or "" the block keeps the visibility it was inflated with, while an id
                // such as "12" passes both checks and shows it.
                if (!mGlobalPreferences.getPiwikId().equals("-1") && !mGlobalPreferences.getPiwikId().isEmpty()) {
                    mPolicyScrollView.findViewById(R.id.piwikLayout).setVisibility(View.VISIBLE);
                }
                break;
            case Const.SHOW_TERMS:
                mTermsScrollView.setVisibility(View.VISIBLE);
                break;
            case Const.SHOW_COOKIE:
                mCookieScrollView.setVisibility(View.VISIBLE);
                break;
            case Const.SHOW_REALIZATION:
                mRealizationScrollView.setVisibility(View.VISIBLE);
                break;
            // An id with no matching case, such as Const.SHOW_LIBRARIES, which must differ from
            // the five ids above since all six are distinct case labels in the pager adapter,
            // leaves every section hidden.
            default:
                break;
        }
    }
}
