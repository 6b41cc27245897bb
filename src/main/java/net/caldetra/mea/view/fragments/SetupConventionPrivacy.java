/*
 * Shows the privacy step for the current convention, where the user chooses whether they are
 * visible, whether their email is public and whether chat is active. The screen is reached either
 * during convention onboarding or from the profile view. onCreateView reads the starting flags
 * from the fragment arguments. onStart then builds the whole screen, and in profile mode it
 * replaces those flags with the stored profile values. The visibility toggle drives
 * changeMailAndChatStatus, which enables or greys out the email and chat rows. In onboarding, Next
 * forwards the three toggle states to SetupProfileFragment; in profile mode, Save writes them back
 * as "yes"/"no" strings and goes back on success.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.network.core.Endpoints;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.MeaDialogHelper;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.MeaToggle;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;

public class SetupConventionPrivacy extends MeaFragment implements BackButtonListener {

    /**
     * Starting toggle states. They match the argument defaults in onCreateView, so a fragment
     * created without arguments starts visible, with email private and chat on.
     */
    private boolean mVisible = true;
    private boolean mEmailFlag = false;
    private boolean mChatFlag = true;
    /**
     * True when opened from the profile view rather than the onboarding flow; it selects the
     * branch taken in nearly every part of onStart and in backButtonPressed.
     */
    private boolean mFromProfile = false;

    private View mLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.setup_convention_privacy_fragment, container, false);

        mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        // The keys, "emaiLFlag" included, are the same ones the Next handler writes for
        // SetupProfileFragment; a missing key falls back to the field's default.
        if(getArguments() != null){
            mVisible = getArguments().getBoolean("visibleFlag", true);
            mEmailFlag = getArguments().getBoolean("emaiLFlag", false);
            mChatFlag = getArguments().getBoolean("chatFlag", true);
            mFromProfile = getArguments().getBoolean("fromProfile", false);
        }

        return mLayout;
    }

    /**
     * No name is kept for this fragment: getName always returns null and setName discards its
     * argument.
     */
    @Override
    public String getName() {
        return null;
    }

    @Override
    public void setName(String name) {

    }

    /**
     * All views and listeners are configured here rather than in onCreateView, so they are set up
     * again each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        mActivity.setBackButtonListener(this);
        setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_PRIVACY));
        disableMenuButton();

        // Loads the current user's non-public profile data for the current convention; the same
        // data object is later changed and saved by the Save button in profile mode.
        DynamicProfileLayoutBuilder builder = new DynamicProfileLayoutBuilder(mActivity);
        builder.setPublicAccess(false);
        builder.setPerson(UserPreferences.INSTANCE.getProfile().getPersonId());
        builder.setConventionId(mGlobalPreferences.getCurrentConventionString());

        DynamicProfileData data = builder.generateDynamicProfileData();

        if (!mFromProfile) {
            // setup convention
            setBigTitlebarIconAndDesc(R.drawable.privacy_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_PRIVACY));
            // The progress shows step 0 of 3 when matchmaking is enabled and step 0 of 2
            // otherwise.
            addProgressToBigTitlebar(0, (GlobalPreferences.getInstance().getMatchmakingEnabled() ? 3 : 2));
            TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButtonPressed();
                }
            });

        } else {
            // from profileview
            lockBigTitlebar();
            enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButtonPressed();
                }
            });

            // Only the exact string "yes" counts as true, and any other stored value, such as
            // "no", gives false. This overrides whatever came in the arguments.
            mEmailFlag = data.getUserProfile().getEmailFlag().equals("yes") ? true : false;
            mChatFlag = data.getUserProfile().getChat().equals("yes") ? true : false;
            mVisible = data.getUserProfile().getVisible().equals("yes") ? true : false;
        }

        MeaRegularTextView visibleLabel = (MeaRegularTextView) mLayout.findViewById(R.id.visibleInfoLabel);
        MeaToggle visibleToggle = (MeaToggle) mLayout.findViewById(R.id.visibleToggle);
        MeaRegularTextView emailLabel = (MeaRegularTextView) mLayout.findViewById(R.id.emailInfoLabel);
        MeaToggle emailToggle = (MeaToggle) mLayout.findViewById(R.id.mailToggle);
        MeaRegularTextView chatLabel = (MeaRegularTextView) mLayout.findViewById(R.id.chatInfoLabel);
        MeaToggle chatToggle = (MeaToggle) mLayout.findViewById(R.id.chatToggle);

        MeaRegularTextView infoText = (MeaRegularTextView) mLayout.findViewById(R.id.infoText);
        MeaRegularTextView visibleInfoText = (MeaRegularTextView) mLayout.findViewById(R.id.visibleInfoText);

        MeaButton nextButton = (MeaButton) mLayout.findViewById(net.caldetra.mea.cfg.R.id.nextButton);

        // The email row is shown only when the convention enables profile email and the user has
        // an email address. Otherwise the row is hidden and its toggle forced unchecked, so Next
        // passes false and Save writes "no" for it.
        if (mGlobalPreferences.getUserProfileEmailEnabled() && Utils.hasContent(UserPreferences.INSTANCE.getProfile().getPersonEmail())) {
            emailLabel.setText(L.get(LKey.USER_LBL_MAIL_PUBLIC));
            emailLabel.setTextColor(mColors.getFontColor());
            emailToggle.setBackgroundColor(mColors.getLighterBackgroundColor());
            emailToggle.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
            emailToggle.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
            emailToggle.setChecked(mEmailFlag);

            // In profile mode any toggle change enables the Save button, which starts disabled at
            // 25% opacity.
            if (mFromProfile) {
                emailToggle.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
                    @Override
                    public void OnCheckChange(boolean b) {
                        nextButton.setAlpha(1f);
                        nextButton.setEnabled(true);
                    }
                });
            }
        } else {
            mLayout.findViewById(R.id.emailLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.mailDivider).setVisibility(View.GONE);
            emailToggle.setChecked(false);
        }

        // Same pattern as email: with chat disabled the row is hidden and its toggle unchecked, so
        // chat is sent as off.
        if (mGlobalPreferences.getChatEnabled()) {
            chatLabel.setText(L.get(LKey.USER_LBL_CHAT_ACTIVE));
            chatLabel.setTextColor(mColors.getFontColor());
            chatToggle.setBackgroundColor(mColors.getLighterBackgroundColor());
            chatToggle.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
            chatToggle.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
            chatToggle.setChecked(mChatFlag);

            if (mFromProfile) {
                chatToggle.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
                    @Override
                    public void OnCheckChange(boolean b) {
                        nextButton.setAlpha(1f);
                        nextButton.setEnabled(true);
                    }
                });
            }
        } else {
            mLayout.findViewById(R.id.chatLayout).setVisibility(View.GONE);
            mLayout.findViewById(R.id.chatDivider).setVisibility(View.GONE);
            chatToggle.setChecked(false);
        }

        // The explanatory texts appear only in onboarding; profile mode hides both.
        if (!mFromProfile) {
            infoText.setTextColor(mColors.getLighterFontColor());
            infoText.setText(L.get(LKey.SETUP_LBL_INFO_PRIVACY));

            visibleInfoText.setTextColor(mColors.getLighterFontColor());
            visibleInfoText.setText(L.get(LKey.SETUP_LBL_VISIBLE_TEXT));
        } else {
            infoText.setVisibility(View.GONE);
            visibleInfoText.setVisibility(View.GONE);
        }

        String visibleSwitchText = L.get(LKey.SETUP_LBL_VISIBLE_SWITCH);
        // In profile mode the label drops its final character; for example, a 10-character text
        // shows only its first 9.
        visibleLabel.setText(mFromProfile ? visibleSwitchText.substring(0, visibleSwitchText.length() - 1) : visibleSwitchText);
        visibleLabel.setTextColor(mColors.getFontColor());
        visibleToggle.setBackgroundColor(mColors.getLighterBackgroundColor());
        visibleToggle.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
        visibleToggle.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
        visibleToggle.setChecked(mVisible);

        // speakers and exhibitors of this convention can't switch their visibility
        List<EventsHaveSpeakers> speakerLinks = mDaoSession.getEventsHaveSpeakersDao()
                .queryBuilder()
                .where(EventsHaveSpeakersDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()),
                        EventsHaveSpeakersDao.Properties.Speaker_id.eq(UserPreferences.INSTANCE.getProfile().getPersonId()))
                .build().list();

        // A user counts as an exhibitor when they have a convention profile in this convention
        // whose Exhibitor_id is not the string "null".
        List<ConventionProfile> exhibitorProfiles = mDaoSession.getConventionProfileDao()
                .queryBuilder()
                .where(ConventionProfileDao.Properties.Exhibitor_id.notEq("null"),
                        ConventionProfileDao.Properties.Convention_id.eq(GlobalPreferences.getInstance().getCurrentConventionLong()),
                        ConventionProfileDao.Properties.Person_id.eq(UserPreferences.INSTANCE.getProfile().getPersonId()))
                .list();

        // Either match locks the visibility toggle in its current state. It also makes
        // visibleInfoText visible again with the speaker explanation, even in profile mode where
        // it was hidden above.
        if (!speakerLinks.isEmpty() || !exhibitorProfiles.isEmpty()) {
            visibleToggle.setEnabled(false);
            visibleInfoText.setVisibility(View.VISIBLE);
            visibleInfoText.setText(L.get(LKey.SETUP_LBL_VISIBLE_SWITCH_SPEAKER));
        }

        // Applies the starting visibility, so email and chat begin disabled and greyed when the
        // user is invisible.
        changeMailAndChatStatus(mVisible);

        visibleToggle.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
            @Override
            public void OnCheckChange(boolean b) {

                if (mFromProfile) {
                    // Turning visibility off from the profile asks for confirmation first. The
                    // toggle already shows off, so Cancel sets it back to on, and Apply greys out
                    // email and chat.
                    if (b == false) {
                        String visibleText = L.get(LKey.SETUP_LBL_VISIBLE_TEXT);
                        new MeaDialogHelper()
                                .setTitle(L.get(LKey.ALERT_TITLE_ADVICE))
                                .setMessage(mFromProfile ? visibleText.substring(1, visibleText.length()) : visibleText)
                                .setPositiveButton(L.get(LKey.GENERAL_BTN_APPLY))
                                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL));
                        MeaDialogHelper.createDialog(new MeaDialogHelper.DialogCallback() {
                            @Override
                            public void onPositiveButtonClicked() {
                                changeMailAndChatStatus(false);
                            }

                            @Override
                            public void onNegativeButtonClicked() {
                                visibleToggle.setChecked(true);
                            }
                        }).show();
                    } else {
                        changeMailAndChatStatus(true);
                    }

                } else if (!mFromProfile) {
                    changeMailAndChatStatus(b);
                }

                // Save is enabled on any visibility change, including one that is later cancelled
                // in the dialog.
                if (mFromProfile) {
                    nextButton.setAlpha(1f);
                    nextButton.setEnabled(true);
                }
            }
        });

        // The personal information section appears only in profile mode; its button opens the page
        // at the base URL followed by "/mea/information".
        if (mFromProfile) {
            mLayout.findViewById(R.id.personalInfoLayout).setVisibility(View.VISIBLE);
            MeaRegularTextView personalInfoHeadline = (MeaRegularTextView) mLayout.findViewById(R.id.personalInfoHeadline);
            MeaRegularTextView personalInfoText = (MeaRegularTextView) mLayout.findViewById(R.id.personalInfoText);
            MeaButton personalInfoButton = (MeaButton) mLayout.findViewById(R.id.personalInfoButton);

            personalInfoHeadline.setText(L.get(LKey.SETUP_LBL_PERSONAL_INFO));
            personalInfoHeadline.setTextColor(mColors.getCorporateLinkColor());

            personalInfoText.setText(L.get(LKey.SETUP_LBL_PERSONAL_INFO_DESC));
            personalInfoText.setTextColor(mColors.getLighterFontColor());

            personalInfoButton.setText(L.get(LKey.GENERAL_BTN_SHOW));
            personalInfoButton.setOnClickListener((view) -> {
                mViewController.changeFragment(Endpoints.INSTANCE.getC_BASE_URL() + "/mea/information", true, false, false);
            });

            // match the button width to the visible toggle once it is laid out
            new Handler().postDelayed(() -> {
                // 400 ms is a fixed wait; getWidth returns 0 if the toggle has not been laid out
                // by then.
                personalInfoButton.setWidth(visibleToggle.getWidth());
            }, 400);
        } else {
            mLayout.findViewById(R.id.personalInfoLayout).setVisibility(View.GONE);
        }

        mLayout.findViewById(R.id.nextButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());

        // Save stays disabled until one of the toggle listeners above enables it.
        if (mFromProfile) {
            nextButton.setAlpha(0.25f);
            nextButton.setEnabled(false);
            nextButton.setText(L.get(LKey.GENERAL_BTN_SAVE));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle states are written as "yes"/"no", the same strings read in
                    // profile mode above. A hidden email or chat row writes "no" because its
                    // toggle was unchecked.
                    data.getUserProfile().setChat(chatToggle.isChecked() ? "yes" : "no");
                    data.getUserProfile().setEmailFlag(emailToggle.isChecked() ? "yes" : "no");
                    data.getUserProfile().setVisible(visibleToggle.isChecked() ? "yes" : "no");

                    data.save(new DynamicProfileData.SaveListener() {
                        @Override
                        public void isSaved(int statuscode, PError e) {

                            // The result is handed to the UI thread before any navigation or Toast
                            // happens.
                            Utils.runInUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (statuscode == Const.Network.Success) {
                                        // On success this leaves the screen through
                                        // backButtonPressed, which in profile mode defers to the
                                        // base class back handling.
                                        backButtonPressed();
                                    } else {
                                        Toast.makeText(mActivity, "Something went wrong", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } else {
            nextButton.setText(L.get(LKey.GENERAL_BTN_NEXT));
            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing is saved in onboarding; the chosen flags travel in the bundle to the
                    // next setup step under the same keys this fragment reads.
                    SetupProfileFragment setupProfileFragment = new SetupProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("profileType", SetupProfileFragment.eSetupType.conventionSetup.ordinal());
                    bundle.putBoolean("emaiLFlag", emailToggle.isChecked());
                    bundle.putBoolean("chatFlag", chatToggle.isChecked());
                    bundle.putBoolean("visibleFlag", visibleToggle.isChecked());
                    setupProfileFragment.setArguments(bundle);

                    mViewController.changeFragment(setupProfileFragment, false, true);
                }
            });
        }
    }

    /**
     * Looks the views up again from mLayout so it can be called from the toggle listener and
     * dialog callbacks. It enables a toggle only when its row is shown, using the same conditions
     * as onStart, so hidden rows stay untouched. Disabling a toggle keeps its checked state, and
     * the labels switch between the font color and the separator color.
     */
    private void changeMailAndChatStatus(boolean status) {
        MeaRegularTextView emailLabel = (MeaRegularTextView) mLayout.findViewById(R.id.emailInfoLabel);
        MeaToggle emailToggle = (MeaToggle) mLayout.findViewById(R.id.mailToggle);
        MeaRegularTextView chatLabel = (MeaRegularTextView) mLayout.findViewById(R.id.chatInfoLabel);
        MeaToggle chatToggle = (MeaToggle) mLayout.findViewById(R.id.chatToggle);

        if (mGlobalPreferences.getUserProfileEmailEnabled() && Utils.hasContent(UserPreferences.INSTANCE.getProfile().getPersonEmail())) {
            emailToggle.setEnabled(status);
        }
        if (mGlobalPreferences.getChatEnabled()) {
            chatToggle.setEnabled(status);
        }

        if (status) {
            emailLabel.setTextColor(mColors.getFontColor());
            chatLabel.setTextColor(mColors.getFontColor());
        } else {
            emailLabel.setTextColor(mColors.getSeparatorColor());
            chatLabel.setTextColor(mColors.getSeparatorColor());
        }
    }

    /**
     * Registers again on each resume and unregisters on pause, so the back listener is active only
     * while this fragment is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        mActivity.setBackButtonListener(this);
    }

    @Override
    public void onPause() {
        mActivity.removeBackButtonListener(this);
        super.onPause();
    }

    /**
     * Unregisters first so that later back presses no longer reach this fragment.
     */
    @Override
    public void backButtonPressed() {
        mActivity.removeBackButtonListener(this);
        if (mFromProfile) {
            super.handleBackButton();
        } else {
            // Leaving onboarding sets the current convention to an empty string and shows the
            // convention overview instead of going back.
            mGlobalPreferences.setCurrentConvention("");
            mViewController.changeFragment(new ConventionOverviewFragment(), false, false);
        }
    }
}
