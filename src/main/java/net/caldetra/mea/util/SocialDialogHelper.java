/*
 * Builds the two dialogs for a profile's Xing or LinkedIn link, both assembled through
 * MeaDialogHelper. createDialog lets the user enter or change the link and checks it against that
 * site's pattern when the positive button is pressed. A match is written into the Profile;
 * otherwise the dialog stays open with an error text. createDeleteDialog shows the link's last
 * path segment, and on confirmation it sets the stored link to an empty string. In both dialogs
 * the caller's DialogCallback runs after the dialog's own handling.
 */
package net.caldetra.mea.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.regex.Pattern;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.activities.BasicActivity;
import net.caldetra.mea.view.customViews.editText.MeaRegularEditText;
import net.caldetra.mea.view.customViews.text.MeaIcoMoonTextView;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class SocialDialogHelper {

    private static final String TAG = "SocialDialogHelper";

    /**
     * Color source taken once when the class loads and reused by both dialogs.
     */
    private static MeaColor mColors = MeaColor.getInstance();

    public enum eSOCIAL {XING, LINKEDIN}

    private static final Pattern linkedInRegex = Pattern.compile("http(s)?:\\/\\/([w]{3}\\.)?linkedin\\.com\\/in\\/([a-zA-Z0-9-]{5,30})\\/?");

    private static final Pattern xingRegex = Pattern.compile("http(s)?:\\/\\/([w]{3}\\.)?xing\\.com\\/profile\\/([a-zA-Z0-9-_]*)\\/?");


    /**
     * Returns the dialog from MeaDialogHelper.createDialog without showing it; the given callback
     * runs only after the input is accepted or the user cancels.
     */
    public static Dialog createDialog(final eSOCIAL type, final Profile user, final MeaDialogHelper.DialogCallback callback) {

        final Context ctx = Controller.getInstance().getCurrentActivity();
        String title = "";
        String buttonText = "";

        final View viewContainer = LayoutInflater.from(ctx).inflate(R.layout.dialog_social_connect, null, false);
        final MeaRegularEditText socialLinkEdit = viewContainer.findViewById(R.id.socialLinkEdit);
        final MeaIcoMoonTextView deleteIcon = viewContainer.findViewById(R.id.deleteIcon);
        final MeaRegularTextView errorLabel = viewContainer.findViewById(R.id.errorLabel);
        final LinearLayout layout = viewContainer.findViewById(R.id.openBrowser);
        final MeaMediumTextView openBrowserLabel = viewContainer.findViewById(R.id.openBrowserLabel);
        final MeaIcoMoonTextView arrowIcon = viewContainer.findViewById(R.id.arrowIcon);

        socialLinkEdit.setHintTextColor(mColors.getLighterFontColor());
        socialLinkEdit.setBackgroundColor(Color.WHITE);
        errorLabel.setTextColor(ctx.getColor(R.color.failColor));
        openBrowserLabel.setTextColor(mColors.getCorporateLinkColor());
        arrowIcon.setTextColor(mColors.getCorporateLinkColor());

        // Only afterTextChanged acts: the clear icon shows while the field has text and hides once
        // it is empty.
        socialLinkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if(socialLinkEdit.length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                } else {
                    deleteIcon.setVisibility(View.GONE);
                }
            }
        });

        // Title and button wording depend on whether the profile already holds a link for this
        // network; the field is then prefilled with that value.
        switch (type) {
            case XING:
                if (user.getPersonXing() != null && !user.getPersonXing().isEmpty()) {
                    title = L.get(LKey.USER_LBL_HEADLINE_EDIT_XING);
                    buttonText = L.get(LKey.GENERAL_BTN_CHANGE);
                } else {
                    title = L.get(LKey.USER_LBL_HEADLINE_ADD_XING);
                    buttonText = L.get(LKey.GENERAL_BTN_LINK);
                }
                socialLinkEdit.setHint("https://www.xing.com/profile/beispiel");
                openBrowserLabel.setText(L.get(LKey.USER_LBL_OPEN_XING));
                // Tapping the row passes the site's address to ViewController.changeFragment.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewController.getInstance().changeFragment("https://xing.de", true, false, false);
                    }
                });
                socialLinkEdit.setText(user.getPersonXing());
                break;

            case LINKEDIN:
                if (user.getPersonLinkedIn() != null && !user.getPersonLinkedIn().isEmpty()) {
                    title = L.get(LKey.USER_LBL_HEADLINE_EDIT_LINKEDIN);
                    buttonText = L.get(LKey.GENERAL_BTN_CHANGE);
                } else {
                    title = L.get(LKey.USER_LBL_HEADLINE_ADD_LINKEDIN);
                    buttonText = L.get(LKey.GENERAL_BTN_LINK);
                }
                socialLinkEdit.setHint("https://www.linkedIn.com/in/beispiel");
                openBrowserLabel.setText(L.get(LKey.USER_LBL_OPEN_LINKEDIN));
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ViewController.getInstance().changeFragment("https://linkedin.com", true, false, false);
                    }
                });
                socialLinkEdit.setText(user.getPersonLinkedIn());
                break;
        }

        deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                socialLinkEdit.setText("");
            }
        });


        // The helper is configured through chained setters first; createDialog is called last with
        // only the callback.
        final MeaDialogHelper helper = MeaDialogHelper.get();
        helper.setTitle(title)
                .setMessage(L.get(LKey.USER_LBL_EDIT_LINK))
                .setContentView(viewContainer)
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL))
                .setPositiveButton(buttonText);

        MeaDialogHelper.DialogCallback dialogCallback = new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                boolean validUrl = false;

                // matches() must cover the whole entered text, so leading spaces or extra text
                // make the link invalid.
                if (type.equals(eSOCIAL.XING)) {
                    validUrl = xingRegex.matcher(socialLinkEdit.getText()).matches();
                } else {
                    validUrl = linkedInRegex.matcher(socialLinkEdit.getText()).matches();
                }

                // Chooses between the empty and invalid-URL messages; whitespace-only input is not
                // empty and so gets the invalid message.
                boolean emptyString = socialLinkEdit.getText().toString().isEmpty();

                if (validUrl) {
                    // A valid link lets the dialog close, hides any earlier error, stores the text
                    // on the profile, closes the keyboard and then notifies the caller.
                    helper.blockDismiss(false);
                    errorLabel.setVisibility(View.GONE);
                    if (type.equals(eSOCIAL.XING)) {
                        user.setPersonXing(socialLinkEdit.getText().toString());
                    } else {
                        user.setPersonLinkedIn(socialLinkEdit.getText().toString());
                    }
                    if (viewContainer != null) {
                        InputMethodManager inputManager = (InputMethodManager)
                                ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
                    }
                    if (callback != null) {
                        callback.onPositiveButtonClicked();
                    }
                } else {
                    // An invalid link keeps the dialog open and leaves the profile unchanged.
                    helper.blockDismiss(true);
                    // check if empty
                    if (emptyString) {
                        errorLabel.setText(L.get(LKey.USER_LBL_EMPTY_URL));
                    } else {
                        errorLabel.setText(L.get(LKey.USER_LBL_INVALID_URL));
                    }
                    errorLabel.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                // Cancelling always lets the dialog close and drops the edited text.
                helper.blockDismiss(false);
                if (viewContainer != null) {
                    InputMethodManager inputManager = (InputMethodManager)
                            ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
                }
                if (callback != null) {
                    callback.onNegativeButtonClicked();
                }
            }
        };

        return MeaDialogHelper.createDialog(dialogCallback);
    }

    /**
     * Reads the profile's current link for the chosen network to show which link would be removed.
     */
    public static Dialog createDeleteDialog(final eSOCIAL type, final Profile user, final MeaDialogHelper.DialogCallback callback) {
        String description = "";

        final BasicActivity currentActivity = Controller.getInstance().getCurrentActivity();
        // The content is one centered row, a 25dp icon then the link label, with 10dp between them
        // and 20dp of padding below.
        final LinearLayout layout = new LinearLayout(currentActivity);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0,0, 0, (int)Utils.convertDpToPixel(20));
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setBackgroundColor(Color.WHITE);
        layout.setGravity(Gravity.CENTER);

        final ImageView icon = new ImageView(currentActivity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)Utils.convertDpToPixel(25), (int)Utils.convertDpToPixel(25));
        params.setMargins(0,0,(int)Utils.convertDpToPixel(10),0);
        icon.setLayoutParams(params);

        String[] splitedLink = {};

        switch (type) {
            case XING:
                icon.setImageResource(R.drawable.xing);
                splitedLink = user.getPersonXing().split("/");
                description = L.get(LKey.USER_LBL_DELETE_XING_LINK);
                break;

            case LINKEDIN:
                icon.setImageResource(R.drawable.linkedin);
                splitedLink = user.getPersonLinkedIn().split("/");
                description = L.get(LKey.USER_LBL_DELETE_LINKEDIN_LINK);
                break;
        }

        layout.addView(icon);

        final MeaRegularTextView linkText = new MeaRegularTextView(currentActivity);
        linkText.setTextColor(mColors.getFontColor());
        linkText.setTextSize(14);
        linkText.setText("/" + splitedLink[splitedLink.length-1]);
        linkText.setIncludeFontPadding(false);
        linkText.setHeight((int)Utils.convertDpToPixel(25));
        linkText.setGravity(Gravity.CENTER);
        layout.addView(linkText);

        MeaDialogHelper.DialogCallback dialogCallback = new MeaDialogHelper.DialogCallback() {
            @Override
            public void onPositiveButtonClicked() {
                // The link is cleared to an empty string rather than null, and createDialog treats
                // an empty string as no link and offers the add wording.
                if (type.equals(eSOCIAL.XING)) {
                    user.setPersonXing("");
                } else {
                    user.setPersonLinkedIn("");
                }
                if (callback != null) {
                    callback.onPositiveButtonClicked();
                }
            }

            @Override
            public void onNegativeButtonClicked() {
                if (callback != null) {
                    callback.onNegativeButtonClicked();
                }
            }
        };

        MeaDialogHelper.get()
                .setTitle(L.get(LKey.USER_LBL_HEADLINE_DELETE_LINK))
                .setMessage(description)
                .setContentView(layout)
                .setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL))
                .setPositiveButton(L.get(LKey.GENERAL_BTN_DELETE));
        return MeaDialogHelper.createDialog(dialogCallback);
    }
}
