/*
 * Sets up the dropdown menu that a fragment's right title-bar button opens, in a full variant and
 * a reduced onboarding variant. Each method builds a pair of slide animations sized by how many
 * optional rows will show. It then makes the title-bar button and the clickToHideMoreButton view
 * toggle moreLayout with those animations. Each row gets text from L.get and a click handler that
 * navigates through ViewController.getInstance() and then slides the menu away. The layout must
 * contain every referenced id, and rows are typed by cast, so a layout without them fails during
 * setup.
 */
package net.caldetra.mea.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import net.caldetra.mea.cfg.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.ImprintFragment;
import net.caldetra.mea.view.fragments.MeaFragment;
import net.caldetra.mea.view.fragments.SettingsFragment;

public class TitlebarMoreButtonHelper {

    /**
     * Full variant, with imprint, privacy, optional terms and cookie, settings and help rows.
     * Every listener captures this call's layout, fragment and animations, so calling again
     * replaces the click listeners on these same views.
     */
    public static void generateDropdown(final View layout, final MeaFragment fragment){
        // The slide distance is a fraction of the parent's height. It starts at 0.5 and loses 0.1
        // for each of the terms and cookie rows hidden below. With both rows hidden it is about
        // 0.3, so the menu enters from 0.3 parent heights above its place.
        float animationEndPosition = 0.5f;

        // Decide wheter Terms should be shown or not
        if (Utils.prepareContent(GlobalPreferences.getInstance().getTerms()).toString().isEmpty()) {
            animationEndPosition -= 0.1f;
        }

        // Decide wheter Cookie should be shown or not
        if (Utils.prepareContent(GlobalPreferences.getInstance().getCookie()).toString().isEmpty()) {
            animationEndPosition -= 0.1f;
        }

        // Moves only on the Y axis, from minus the distance back to the laid-out position, over
        // 300 ms. animTopOut runs the same path in reverse.
        final Animation animTopIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -animationEndPosition, Animation.RELATIVE_TO_PARENT, 0.0f);
        animTopIn.setDuration(300);
        final Animation animTopOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -animationEndPosition);
        animTopOut.setDuration(300);
        // moreLayout and the hide area stay VISIBLE while sliding out and become GONE only when
        // the animation ends, so the menu is seen leaving.
        animTopOut.setAnimationListener( new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                layout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Toggles by visibility: a GONE menu is made visible together with the hide area and slid
        // in, and otherwise the menu is slid out. The menu stays VISIBLE during a slide-out, so a
        // tap at that point starts the slide-out again instead of reopening it.
        fragment.enableRightMultiPurposeButton(net.caldetra.mea.R.drawable.ic_more_vert_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if(moreLayout.getVisibility() == View.GONE){
                    moreLayout.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.VISIBLE);
                    // Drops any slide still running so the new one starts from its own first
                    // frame.
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopIn);
                } else {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });
        // Tapping the hide area only closes the menu and never opens it.
        layout.findViewById(R.id.clickToHideMoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if(moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });


        MeaRegularTextView imprintItem = (MeaRegularTextView)layout.findViewById(R.id.imprintItem);
        imprintItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT));
        imprintItem.disableColorChange();
        imprintItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes true when a current convention string is set and false when it is empty.
                ViewController.getInstance().changeFragment(new ImprintFragment(
                        !GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()), true, true, false);
                // Each row starts navigation first and then slides the menu out, checking VISIBLE
                // so a menu that is already gone is not animated.
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if(moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });


        MeaRegularTextView privacyItem = (MeaRegularTextView)layout.findViewById(R.id.privacyItem);
        privacyItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_POLICY));
        privacyItem.disableColorChange();
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.getInstance().changeFragment(new ImprintFragment(Const.SHOW_POLICY), true, true, false);
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if(moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });


        MeaRegularTextView termsItem = (MeaRegularTextView)layout.findViewById(R.id.termsItem);
        // Uses the same test as the distance adjustment above, which keeps the slide distance
        // matched to the rows shown. When the terms text is empty, the row is hidden and gets no
        // text or click listener.
        if (Utils.prepareContent(GlobalPreferences.getInstance().getTerms()).toString().isEmpty()) {
            termsItem.setVisibility(View.GONE);
        } else {
            termsItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_TERMS));
            termsItem.disableColorChange();
            termsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewController.getInstance().changeFragment(new ImprintFragment(Const.SHOW_TERMS), true, true, false);
                    LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                    if(moreLayout.getVisibility() == View.VISIBLE){
                        moreLayout.clearAnimation();
                        moreLayout.startAnimation(animTopOut);
                    }
                }
            });
        }

        MeaRegularTextView cookieItem = (MeaRegularTextView)layout.findViewById(R.id.cookieItem);
        // Follows the same rule as the terms row, with cookie content and Const.SHOW_COOKIE.
        if (Utils.prepareContent(GlobalPreferences.getInstance().getCookie()).toString().isEmpty()) {
            cookieItem.setVisibility(View.GONE);
        } else {
            cookieItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_COOKIES));
            cookieItem.disableColorChange();
            cookieItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewController.getInstance().changeFragment(new ImprintFragment(Const.SHOW_COOKIE), true, true, false);
                    LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                    if(moreLayout.getVisibility() == View.VISIBLE){
                        moreLayout.clearAnimation();
                        moreLayout.startAnimation(animTopOut);
                    }
                }
            });
        }


        MeaRegularTextView settingsItem = (MeaRegularTextView)layout.findViewById(R.id.settingsItem);
        settingsItem.setText(L.get(LKey.SETTINGS_NAV_ITEM_TITLE));
        settingsItem.disableColorChange();

        // A single instance is created per call before any click, so the same object that is added
        // can later be removed from the ViewController.
        final ModalListener modalListener = new ModalListener() {
            @Override
            public void onModalIsReady() {
            }
            @Override
            public void onModalIsClosed() {
                // Unregisters itself first, so each registration fires at most once.
                ViewController.getInstance().removeModalListener(this);
                // Calls fragment.onStart() again only when hasLanguageChanged("") reports a
                // change.
                if(GlobalPreferences.getInstance().hasLanguageChanged("")){
                    fragment.onStart();
                }
            }
        };

        settingsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close listener is registered only when no convention is current, so with a
                // convention set, closing settings triggers nothing here.
                if(GlobalPreferences.getInstance().getCurrentConventionString().isEmpty()){
                    ViewController.getInstance().addModalListener(modalListener);
                }
                // Settings is opened with addFragment instead of changeFragment, and its last flag
                // is true where the legal rows pass false.
                ViewController.getInstance().addFragment(new SettingsFragment(), true, true, true);
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if(moreLayout.getVisibility() == View.VISIBLE){
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        // This id comes from net.caldetra.mea.R rather than the imported cfg R class, as do the
        // other ids written with the full package.
        MeaRegularTextView helpItem = (MeaRegularTextView)layout.findViewById(net.caldetra.mea.R.id.helpItem);
        helpItem.setText(L.get(LKey.GENERAL_LBL_HELP));
        helpItem.disableColorChange();
        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigates by a URL string instead of a fragment object, with flags true, false,
                // false. Unlike the other rows, it leaves the menu's visibility and animation as
                // they are.
                ViewController.getInstance().changeFragment("https://helpdesk.eventapp.example", true, false, false);
            }
        });
    }

    /**
     * Onboarding variant: it uses the same animation and toggle wiring, but the imprint row always
     * passes false and a realization row is set up. The terms, cookie, settings and license rows
     * are always hidden, and help opens its own URL. It reads fragment.getView(), so it must run
     * after the fragment's view exists.
     */
    public static void generateDropdownOnboarding(final View layout, final MeaFragment fragment){
        // Computed with the same rule as in generateDropdown.
        float animationEndPosition = 0.5f;

        // Decide wheter Terms should be shown or not
        if (Utils.prepareContent(GlobalPreferences.getInstance().getTerms()).toString().isEmpty()) {
            animationEndPosition -= 0.1f;
        }

        // Decide wheter Cookie should be shown or not
        if (Utils.prepareContent(GlobalPreferences.getInstance().getCookie()).toString().isEmpty()) {
            animationEndPosition -= 0.1f;
        }

        final Animation animTopIn = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -animationEndPosition, Animation.RELATIVE_TO_PARENT, 0.0f);
        animTopIn.setDuration(300);
        final Animation animTopOut = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -animationEndPosition);
        animTopOut.setDuration(300);
        animTopOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.findViewById(R.id.moreLayout).setVisibility(View.GONE);
                layout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Sets the icon's content description, the label accessibility services read; the full
        // variant does not set one.
        fragment.getView().findViewById(net.caldetra.mea.R.id.rightMultiPurposeIcon).setContentDescription(L.get(LKey.GENERAL_BTN_MORE));
        fragment.enableRightMultiPurposeButton(net.caldetra.mea.R.drawable.ic_more_vert_white_24dp, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if (moreLayout.getVisibility() == View.GONE) {
                    moreLayout.setVisibility(View.VISIBLE);
                    layout.findViewById(R.id.clickToHideMoreButton).setVisibility(View.VISIBLE);
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopIn);
                } else {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });
        layout.findViewById(R.id.clickToHideMoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });


        MeaRegularTextView imprintItem = (MeaRegularTextView) layout.findViewById(R.id.imprintItem);
        imprintItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_IMPRINT));
        imprintItem.disableColorChange();
        imprintItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always passes false here, while the full variant derives the value from the
                // current convention string.
                ViewController.getInstance().changeFragment(new ImprintFragment(false), true, true, false);
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });


        MeaRegularTextView privacyItem = (MeaRegularTextView) layout.findViewById(R.id.privacyItem);
        privacyItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_POLICY));
        privacyItem.disableColorChange();
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.getInstance().changeFragment(new ImprintFragment(Const.SHOW_POLICY), true, true, false);
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });


        // Only this variant sets up this row, which opens the imprint screen with
        // Const.SHOW_REALIZATION and then slides the menu out.
        MeaRegularTextView realizationItem = (MeaRegularTextView) layout.findViewById(net.caldetra.mea.R.id.realizationItem);
        realizationItem.setText(L.get(LKey.IMPRINT_BTN_SEGMENTED_CONTROL_REALIZATION));
        realizationItem.disableColorChange();
        realizationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.getInstance().changeFragment(new ImprintFragment(Const.SHOW_REALIZATION), true, true, false);
                LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.moreLayout);
                if (moreLayout.getVisibility() == View.VISIBLE) {
                    moreLayout.clearAnimation();
                    moreLayout.startAnimation(animTopOut);
                }
            }
        });

        // These rows are hidden whatever their content, so they get no text or listener.
        layout.findViewById(R.id.termsItem).setVisibility(View.GONE);

        layout.findViewById(R.id.cookieItem).setVisibility(View.GONE);

        layout.findViewById(R.id.settingsItem).setVisibility(View.GONE);

        layout.findViewById(net.caldetra.mea.R.id.licenseItem).setVisibility(View.GONE);

        // Set up like the help row in the full variant, with the same flags and without closing
        // the menu.
        MeaRegularTextView helpItem = (MeaRegularTextView) layout.findViewById(net.caldetra.mea.R.id.helpItem);
        helpItem.setText(L.get(LKey.GENERAL_LBL_HELP));
        helpItem.disableColorChange();
        helpItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewController.getInstance().changeFragment("https://help.eventapp.example", true, false, false);
            }
        });
    }
}
