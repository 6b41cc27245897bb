/*
 * Shows the logged-in user's ticket, either as a page or as a modal. onStart chooses the title-bar
 * button by whether a dialog is attached, and stops with errorHandling when no profile is stored.
 * Otherwise it fills in the name, QR code, ticket code and validity from the profile and from the
 * current convention's ticket configuration. The configuration decides which profile value the QR
 * code encodes, and its start and end give the validity line.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.caldetra.mea.R;
import net.caldetra.mea.database.customQueries.TicketQueries;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.model.refac.profile.Profile;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.util.profile.QRCodeGenerator;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * The user's ticket for the current convention: name, a QR code of the check-in identifier set in
 * the convention's ticket configuration ("person_id" or the ticket code), the ticket code and its
 * validity. Opened from the profile, or as a modal from a deep link / the ticket notification.
 */
public class TicketFragment extends MeaFragment {

    private static final String TAG = "TicketFragment";
    /**
     * The check-in identifier value that puts the person id into the QR code; it is also the
     * default when no identifier is configured.
     */
    private static final String CHECKIN_PERSON_ID = "person_id";

    /**
     * This field is static, so every instance of this class shares one name.
     */
    private static String mName;

    private View mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.ticket_fragment, container, false);
        mLayout.setBackgroundColor(mColors.getBackgroundColor());
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        mPiwikTracker.trackScreenView("profile/ticket", null, mActivity.getApplicationContext());
        setTitle(L.get(LKey.USER_BTN_SHOW_TICKET));

        // A dialog is present only when the ticket is shown as a modal. The modal gets a close
        // icon instead of the menu button, while the profile flow uses a back button.
        if (getDialog() != null) {
            disableMenuButton();
            enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is checked again when the icon is clicked, because it may already
                    // be gone by then.
                    if (getDialog() != null) {
                        getDialog().dismiss();
                    }
                }
            });
        } else {
            enableBackButton();
        }

        Profile profile = UserPreferences.INSTANCE.getProfile();
        // Without a profile there is nothing to show, so the method returns here and leaves the
        // views unfilled.
        if (profile == null) {
            errorHandling();
            return;
        }
        Ticket ticket = new TicketQueries().getTicketConfiguration(mGlobalPreferences.getCurrentConventionString());

        mLayout.findViewById(R.id.ticketLayout).setBackgroundColor(mColors.getLighterBackgroundColor());

        MeaRegularTextView name = mLayout.findViewById(R.id.ticketName);
        name.setTypeface(TypeFaces.mBold);
        name.setTextColor(mColors.getFontColor());
        StringBuilder personName = new StringBuilder();
        if (Utils.hasContent(profile.getPersonTitle())) {
            personName.append(profile.getPersonTitle()).append(" ");
        }
        // The title is optional and brings its own trailing space, giving "title first last" or
        // just "first last"; the first and last names are always joined.
        personName.append(profile.getFirstname()).append(" ").append(profile.getLastname());
        name.setText(personName.toString());

        // When there is no configuration or its identifier is empty, the person id is used. Any
        // identifier other than "person_id" makes the QR code encode the ticket code instead.
        String checkinIdentifier = ticket != null && Utils.hasContent(ticket.getCheckInIdentifier()) ? ticket.getCheckInIdentifier() : CHECKIN_PERSON_ID;
        String code = CHECKIN_PERSON_ID.equals(checkinIdentifier) ? profile.getPersonId() : profile.getPersonTicket();
        ImageView qrImage = mLayout.findViewById(R.id.ticketQrImage);
        new QRCodeGenerator().generate(qrImage, code);

        MeaRegularTextView ticketCode = mLayout.findViewById(R.id.ticketCode);
        ticketCode.setTextColor(mColors.getFontColor());
        // The printed code is the ticket code, whichever value the QR code holds.
        ticketCode.setText(profile.getPersonTicket());

        MeaRegularTextView validity = mLayout.findViewById(R.id.ticketValidity);
        // The validity line shows only when both start and end are set; otherwise it is hidden, so
        // a range with one end missing is never shown.
        if (ticket != null && ticket.getStart() != null && ticket.getEnd() != null) {
            validity.setTextColor(mColors.getLighterFontColor());
            validity.setText(Utils.changeTimeformatForToday(String.valueOf(ticket.getStart()), false)
                    + " - " + Utils.changeTimeformatForToday(String.valueOf(ticket.getEnd()), false));
            validity.setVisibility(View.VISIBLE);
        } else {
            validity.setVisibility(View.GONE);
        }
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }
}
