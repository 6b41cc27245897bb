/*
 * Shows the signed-in user's account screen: photo, name, a logout button and a column of
 * navigation buttons, each revealed and styled by showButton and routed by view id to another
 * fragment. Which buttons appear depends on stored preferences: whether the current convention
 * string is empty, the QR member and matchmaking switches, and whether the profile holds a ticket.
 * All of this is set up in onStart, so it runs again on every start; onCreateView only inflates
 * the layout. initDeepLinkParams reaches the same screens by clicking those buttons in code after
 * a short delay.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.request.RequestOptions;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.refac.user.LoginController;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class ProfileFragment extends MeaFragment {

    private View mLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        mLayout = inflater.inflate(R.layout.profile_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();

        setTitle(L.get(LKey.USER_NAV_ITEM_TITLE));

        // An empty convention string swaps the menu button for a back button. The same empty check
        // also hides the matchmaking and privacy buttons and selects the globalProfile type when
        // the profile is opened.
        if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            disableMenuButton();

            enableBackButton();
        } else {
            enableMenuButton();
        }

        // The remote logout is called only while UserManager reports a login, but internalLogout
        // runs in both cases.
        enableRightMultiPurposeButton(L.get(LKey.USER_BTN_LOGOUT), view -> {

            if (UserManager.INSTANCE.isLoggedIn()) {
                LoginController.INSTANCE.logout(null, null);
            }

            LoginController.INSTANCE.internalLogout();
        });


        DynamicProfileLayoutBuilder builder = new DynamicProfileLayoutBuilder(mActivity);
        builder.setPerson(UserPreferences.INSTANCE.getProfile().getPersonId());
        builder.setConventionId(mGlobalPreferences.getCurrentConventionString());
        builder.setPublicAccess(false);

        Profile profile = UserPreferences.INSTANCE.getProfile();

        RoundedImageViewGlide userImage = mLayout.findViewById(R.id.userImage);
        MeaRegularTextView nameLabel = mLayout.findViewById(R.id.nameLabel);

        // The ticket button appears only for a ticket that is non-null, not the literal text
        // "null" and not blank; "  " keeps it hidden.
        if (profile.getPersonTicket() != null && !profile.getPersonTicket().equals("null") && !profile.getPersonTicket().trim().isEmpty()) {
            showButton(mLayout.findViewById(R.id.myTicketLayout), L.get(LKey.USER_BTN_SHOW_TICKET));
        }

        if (mGlobalPreferences.getQrCodeMemberEnabled()) {
            showButton(mLayout.findViewById(R.id.myBadgeLayout), L.get(LKey.USER_BTN_SHOW_QR));
        }

        // The profile and credentials buttons are always shown, so their layouts always get click
        // listeners.
        showButton(mLayout.findViewById(R.id.profileLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_PROFILE));

        if (!mGlobalPreferences.getCurrentConventionString().isEmpty() && GlobalPreferences.getInstance().getMatchmakingEnabled()) {
            showButton(mLayout.findViewById(R.id.matchmakingLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_MATCHMAKING));
        }

        showButton(mLayout.findViewById(R.id.credentialLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_ACCOUNT));

        if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {
            showButton(mLayout.findViewById(R.id.privacyLayout), L.get(LKey.SETUP_NAV_ITEM_TITLE_PRIVACY));
        }

        // The placeholder drawable shows until Glide has loaded the photo path; dontTransform
        // keeps the image as loaded.
        MeaGlide.with(this)
                .load(profile.getFotoPath())
                .apply(new RequestOptions()
                        .dontAnimate()
                        .dontTransform()
                        .placeholder(R.drawable.profile_placeholder))
                .into(userImage);

        // Tapping the photo acts like the profile button; this works because showButton always
        // sets that layout's listener above.
        userImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLayout.findViewById(R.id.profileLayout).callOnClick();
            }
        });

        String personTitle = profile.getPersonTitle();
        // Title and a space are added only for a non-blank title. Title "Dr", first name "Ana" and
        // last name "Ruiz" give "Dr Ana Ruiz", and a null title gives "Ana Ruiz".
        nameLabel.setText((personTitle == null || personTitle.trim().isEmpty() ? "" : personTitle + " ") + profile.getFirstname() + " " + profile.getLastname());
        nameLabel.setTextColor(mColors.getFontColor());
        nameLabel.setTypeface(TypeFaces.mBold);
    }

    /**
     * Buttons stay hidden and without a listener until this runs. The layout's background must be
     * a LayerDrawable with GradientDrawable layers R.id.border and R.id.background, or the casts
     * below fail.
     */
    private void showButton(LinearLayout pLayout, String pText) {

        ImageView icon = pLayout.findViewById(R.id.icon);
        MeaRegularTextView label = pLayout.findViewById(R.id.label);

        pLayout.setVisibility(View.VISIBLE);

        icon.setColorFilter(mColors.getSeparatorColor(), PorterDuff.Mode.SRC_ATOP);
        label.setTextColor(mColors.getCorporateLinkColor());
        label.setTypeface(TypeFaces.mBold);
        label.setText(pText);

        LayerDrawable drawable = (LayerDrawable) pLayout.getBackground();
        GradientDrawable gradientDrawableBorder = (GradientDrawable) (drawable.findDrawableByLayerId(R.id.border));
        GradientDrawable gradientDrawableBg = (GradientDrawable) (drawable.findDrawableByLayerId(R.id.background));
        gradientDrawableBorder.setColor(mColors.getSeparatorColor());
        gradientDrawableBg.setColor(mColors.getLighterBackgroundColor());


        pLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle;
                // One listener serves all buttons and picks the target by the clicked view's id;
                // ids not listed do nothing.
                switch (v.getId()) {
                    case R.id.myTicketLayout:
                        mViewController.changeFragment(new TicketFragment(), true, true);
                        break;
                    case R.id.myBadgeLayout:
                        mViewController.changeFragment(new QRCodeFragment(), true, true);

                        break;
                    case R.id.matchmakingLayout:
                        mViewController.changeFragment(new SetupConventionTags(), true, true);
                        break;
                    case R.id.credentialLayout:
                        mViewController.changeFragment(new SetupCredentialsFragment(), true, true);
                        break;
                    case R.id.profileLayout:
                        // Passes a setup type as an enum ordinal, which SetupProfileFragment reads
                        // under "profileType".
                        bundle = new Bundle();
                        if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {
                            bundle.putInt("profileType", SetupProfileFragment.eSetupType.globalProfile.ordinal());
                        } else {
                            bundle.putInt("profileType", SetupProfileFragment.eSetupType.conventionProfile.ordinal());
                        }
                        SetupProfileFragment setupProfileFragment = new SetupProfileFragment();
                        setupProfileFragment.setArguments(bundle);
                        mViewController.changeFragment(setupProfileFragment, true, true);
                        break;
                    case R.id.privacyLayout:
                        bundle = new Bundle();
                        // Marks the privacy screen as opened from this profile screen.
                        bundle.putBoolean("fromProfile", true);
                        SetupConventionPrivacy setupConventionPrivacy = new SetupConventionPrivacy();
                        setupConventionPrivacy.setArguments(bundle);
                        mViewController.changeFragment(setupConventionPrivacy, true, true);
                        break;
                }
            }
        });
    }

    @Override
    public boolean initDeepLinkParams(String params) {

        if (params.contains("ticket")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayout.findViewById(R.id.myTicketLayout).callOnClick();
                }
            }, 500);
        }

        if (params.contains("qr-code")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayout.findViewById(R.id.myBadgeLayout).callOnClick();
                }
            }, 500);
        }

        if (params.contains("privacy")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayout.findViewById(R.id.privacyLayout).callOnClick();
                }
            }, 500);
        }

        if (params.contains("edit")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayout.findViewById(R.id.profileLayout).callOnClick();
                }
            }, 500);
        }

        if (params.contains("credentials")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLayout.findViewById(R.id.credentialLayout).callOnClick();
                }
            }, 500);
        }

        if (params.contains("matchmaking")) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Rechecks the same condition under which onStart shows the matchmaking
                    // button.
                    if (!mGlobalPreferences.getCurrentConventionString().isEmpty() && GlobalPreferences.getInstance().getMatchmakingEnabled()) {
                        mLayout.findViewById(R.id.matchmakingLayout).callOnClick();
                    }
                }
            }, 500);
        }
        // The return value is whatever the base class returns for these params.
        return super.initDeepLinkParams(params);
    }


    @Override
    public String getName() {
        // Always null, and setName below ignores its argument.
        return null;
    }

    @Override
    public void setName(String s) {

    }
}
