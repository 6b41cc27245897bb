/*
 * Shows one library's details as a MeaFragment inside the app's navigation: the name becomes the
 * screen title, back is enabled through the base class, labels come from localization keys and
 * colours from mColors. Details come from the five-argument constructor and are saved and restored
 * under the keys name, author, description and license plus link. getName and setName work on the
 * same mName used as the title.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

public class LibraryDetailsFragment extends MeaFragment {
    private static final String TAG = "LibraryDetailsFragment";

    /**
     * Instance field used both as the screen title and as getName's result.
     */
    private String mName;
    private String mAuthor;
    private String mDescription;
    private String mLicense;
    private String mLink;

    private View mView;

    public LibraryDetailsFragment(String name, String author, String description, String license, String link) {
        mName = name;
        mAuthor = author;
        mDescription = description;
        mLicense = license;
        mLink = link;
    }

    /**
     * Used when the system recreates the fragment; onCreate then restores the details.
     */
    public LibraryDetailsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the constructor's values stay; after recreation the bundle
        // fills the fields.
        if (savedInstanceState != null) {
            mName = savedInstanceState.getString("name");
            mAuthor = savedInstanceState.getString("author");
            mDescription = savedInstanceState.getString("description");
            mLicense = savedInstanceState.getString("license");
            mLink = savedInstanceState.getString("link");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match the ones read in onCreate.
        outState.putString("name", mName);
        outState.putString("author", mAuthor);
        outState.putString("description", mDescription);
        outState.putString("license", mLicense);
        outState.putString("link", mLink);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup viewGroup,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mView = inflater.inflate(R.layout.librariesdetails, viewGroup, false);
        mView.setBackgroundColor(mColors.getBackgroundColor());

        return mView;
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        enableBackButton();
        // Set on each start, so a name changed through setName shows the next time the screen
        // starts.
        setTitle(mName);

        TextView authorDescr = (TextView) mView.findViewById(R.id.author);
        // Labels come from localization keys; the library's values go into the separate
        // libraryAuthor, libraryDescription and libraryLicense views.
        authorDescr.setText(L.get(LKey.IMPRINT_LBL_AUTHOR));


        TextView descriptionDescr = (TextView) mView.findViewById(R.id.description);
        descriptionDescr.setText(L.get(LKey.IMPRINT_LBL_DESCRIPTION));

        TextView licenseDescr = (TextView) mView.findViewById(R.id.license);
        licenseDescr.setText(L.get(LKey.IMPRINT_LBL_LICENSE));


        TextView authorTitle = (TextView) mView.findViewById(R.id.libraryAuthor);
        authorTitle.setText(mAuthor);
        authorTitle.setTextColor(mColors.getFontColor());
        authorTitle.setTypeface(TypeFaces.mBold);

        TextView linkTitle = (TextView) mView.findViewById(R.id.libraryLink);
        linkTitle.setText(mLink);
        linkTitle.setTextColor(mColors.getCorporateLinkColor());
        // OR adds underlining while keeping the view's other paint flags.
        linkTitle.setPaintFlags(linkTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the stored link text with ACTION_VIEW from the hosting activity.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                mActivity.startActivity(i);
            }
        });

        // The same three label views as above, looked up again to style them in italic with the
        // theme font colour.
        TextView author = (TextView) mView.findViewById(R.id.author);
        author.setTextColor(mColors.getFontColor());
        author.setTypeface(TypeFaces.mItalic);

        TextView description = (TextView) mView.findViewById(R.id.description);
        description.setTextColor(mColors.getFontColor());
        description.setTypeface(TypeFaces.mItalic);

        TextView license = (TextView) mView.findViewById(R.id.license);
        license.setTextColor(mColors.getFontColor());
        license.setTypeface(TypeFaces.mItalic);


        TextView descriptionContent = (TextView) mView.findViewById(R.id.libraryDescription);
        // Description and license pass through Utils.prepareContent before being shown.
        descriptionContent.setText(Utils.prepareContent(mDescription));
        descriptionContent.setTextColor(mColors.getFontColor());

        TextView licenseContent = (TextView) mView.findViewById(R.id.libraryLicense);
        licenseContent.setText(Utils.prepareContent(mLicense));
        licenseContent.setTextColor(mColors.getFontColor());

        // The base onStart runs last, after every view has been filled.
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView");
        super.onDestroyView();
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
