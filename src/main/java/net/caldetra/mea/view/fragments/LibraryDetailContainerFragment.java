/*
 * Plain support Fragment that shows one library's name, author, description, license and link on
 * the librariesdetails layout, using its own back button and fixed white, blue and black colours
 * rather than theme colours. Details come from the five-argument constructor and survive
 * recreation through onSaveInstanceState and onCreate under the keys name, author, description,
 * license and link. Resources and navigation go through the current activity held by Controller.
 * onStart fills and styles the views each time the fragment starts.
 */
package net.caldetra.mea.view.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.activities.MainActivity;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class LibraryDetailContainerFragment extends Fragment {
    private View mView;
    private String mName;
    private String mAuthor;
    private String mDescription;
    private String mLicense;
    private String mLink;

    /**
     * The details are held in fields and in the saved state.
     */
    public LibraryDetailContainerFragment(String name, String author, String description, String license, String link) {
        mName = name;
        mAuthor = author;
        mDescription = description;
        mLicense = license;
        mLink = link;
    }

    /**
     * Used when the system recreates the fragment; onCreate then restores the details.
     */
    public LibraryDetailContainerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on first creation, so the constructor's values stay; after recreation through the
        // empty constructor the bundle supplies them.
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
        mView = inflater.inflate(R.layout.librariesdetails, viewGroup, false);
        mView.setBackgroundColor(Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.white));
        // The layout's own title bar is hidden in this fragment.
        mView.findViewById(R.id.meaTitlebar).setVisibility(View.GONE);

        return mView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Colours are read from the current activity's resources on each start.
        int meaBlue = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.meaBlue);
        int black = Controller.getInstance().getCurrentActivity().getResources().getColor(R.color.black);

        ImageView back = (ImageView) mView.findViewById(R.id.backButton);
        back.setColorFilter(meaBlue);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ((MainActivity)Controller.getInstance().getCurrentActivity()).onBackPressed();
            }
        });

        MeaRegularTextView title = (MeaRegularTextView) mView.findViewById(R.id.title);
        title.setTypeface(TypeFaces.mBold);
        title.setText(mName);

        // The author, description and license views hold fixed labels from string resources; the
        // library's own values go into the libraryAuthor, libraryDescription and libraryLicense
        // views.
        TextView authorDescr = (TextView) mView.findViewById(R.id.author);
        authorDescr.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license_author));

        TextView descriptionDescr = (TextView) mView.findViewById(R.id.description);
        descriptionDescr.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license_desc));

        TextView licenseDescr = (TextView) mView.findViewById(R.id.license);
        licenseDescr.setText(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.license));


        TextView authorTitle = (TextView) mView.findViewById(R.id.libraryAuthor);
        authorTitle.setText(mAuthor);
        authorTitle.setTextColor(black);
        authorTitle.setTypeface(TypeFaces.mBold);

        TextView linkTitle = (TextView) mView.findViewById(R.id.libraryLink);
        linkTitle.setText(mLink);
        linkTitle.setTextColor(meaBlue);
        // OR adds underlining while keeping the view's other paint flags.
        linkTitle.setPaintFlags(linkTitle.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkTitle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the stored link text with ACTION_VIEW through the current activity.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(mLink));
                Controller.getInstance().getCurrentActivity().startActivity(i);
            }
        });

        // The same three label views as above, looked up again to style them as black italic.
        TextView author = (TextView) mView.findViewById(R.id.author);
        author.setTextColor(black);
        author.setTypeface(TypeFaces.mItalic);

        TextView description = (TextView) mView.findViewById(R.id.description);
        description.setTextColor(black);
        description.setTypeface(TypeFaces.mItalic);

        TextView license = (TextView) mView.findViewById(R.id.license);
        license.setTextColor(black);
        license.setTypeface(TypeFaces.mItalic);


        TextView descriptionContent = (TextView) mView.findViewById(R.id.libraryDescription);
        // Description and license pass through Utils.prepareContent before being shown.
        descriptionContent.setText(Utils.prepareContent(mDescription));
        descriptionContent.setTextColor(black);

        TextView licenseContent = (TextView) mView.findViewById(R.id.libraryLicense);
        licenseContent.setText(Utils.prepareContent(mLicense));
        licenseContent.setTextColor(black);
    }
}
