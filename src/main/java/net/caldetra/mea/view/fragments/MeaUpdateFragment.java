/*
 * Builds the update notice from a single mustUpdate argument set by newInstance. onStart fills the
 * title, message and buttons each time it runs. It picks the required or optional message, hides
 * the later button for a required update and, for an optional one, tells the activity the notice
 * was shown. The update button goes through openStore, which tries the configured app link, then a
 * market URI, then the store web page.
 */
package net.caldetra.mea.view.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Modal update notice of the multi-event container, shown when the marketplace reports a newer
 * app version. "Update" opens the store page; an optional update can be postponed with "Later"
 * (offered once per app run), a required one cannot be left.
 */
public class MeaUpdateFragment extends MeaFragment {

    private static final String TAG = "MeaUpdateFragment";
    private static final String MUST_UPDATE = "mustUpdate";

    private View mLayout;

    /**
     * The flag goes into the fragment arguments rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static MeaUpdateFragment newInstance(boolean mustUpdate) {
        MeaUpdateFragment fragment = new MeaUpdateFragment();
        Bundle args = new Bundle();
        args.putBoolean(MUST_UPDATE, mustUpdate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.mea_update_fragment, container, false);
        mLayout.setBackgroundColor(getResources().getColor(R.color.white));
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Missing arguments count as an optional update.
        boolean mustUpdate = getArguments() != null && getArguments().getBoolean(MUST_UPDATE, false);
        int blue = getResources().getColor(R.color.meaBlue);
        int black = getResources().getColor(R.color.black);

        // Only the optional notice is reported to the activity; a required one never marks itself
        // as shown.
        if (!mustUpdate) {
            mActivity.setAppUpdatePossibilityAlreadyShown();
        }

        MeaRegularTextView title = mLayout.findViewById(R.id.updateTitle);
        title.setTypeface(TypeFaces.mBold);
        title.setTextColor(black);
        title.setText(R.string.update_title);

        MeaRegularTextView message = mLayout.findViewById(R.id.updateMessage);
        message.setTextColor(black);
        message.setText(mustUpdate ? R.string.update_must_update : R.string.update_can_update);

        MeaMediumTextView update = mLayout.findViewById(R.id.updateButton);
        update.setText(R.string.update_now);
        update.disableColorChange();
        update.setTextColor(getResources().getColor(R.color.white));
        update.setBackgroundColor(blue);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore();
            }
        });

        MeaMediumTextView later = mLayout.findViewById(R.id.updateLaterButton);
        // For a required update the later button is removed, leaving the update button as the only
        // button.
        later.setVisibility(mustUpdate ? View.GONE : View.VISIBLE);
        later.setText(R.string.update_later);
        later.disableColorChange();
        later.setTextColor(blue);
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void openStore() {
        String link = mGlobalPreferences.getAppLink();
        if (!Utils.hasContent(link)) {
            link = "market://details?id=" + mActivity.getPackageName();
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + mActivity.getPackageName())));
        }
    }

    @Override
    public String getName() {
        // Returns no name; setName below discards any name given.
        return null;
    }

    @Override
    public void setName(String name) {
    }
}
