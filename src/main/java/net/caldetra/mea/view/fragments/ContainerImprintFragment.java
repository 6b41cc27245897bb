/*
 * Shows one legal page of the container on a white background. onCreateView only inflates the
 * layout. onStart reads IMPRINT_ID from the arguments and fills the layout each time the fragment
 * starts. Imprint, privacy and terms get a title plus one string resource as text; licenses get a
 * list of libraries read from raw resources in place of the text. The back arrow hands over to the
 * activity's back handling.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.view.adapter.LibrariesAdapter;
import net.caldetra.mea.view.adapter.LibrariesContainerAdapter;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

/**
 * Legal page of the multi-event container, outside any event, in the container's fixed colours.
 * The argument IMPRINT_ID picks the page: 0 imprint, 1 privacy, 2 terms, 5 licenses of the
 * libraries the app uses.
 */
public class ContainerImprintFragment extends Fragment {

    private static final String TAG = "ContainerImprintFragment";
    /**
     * Values of the IMPRINT_ID argument; any value other than 1, 2 and 5 shows the imprint.
     */
    private static final int IMPRINT = 0;
    private static final int PRIVACY = 1;
    private static final int TERMS = 2;
    private static final int LICENSES = 5;

    /**
     * Kept from onCreateView so that onStart can look up its children.
     */
    private View mLayout;

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        mLayout = inflater.inflate(R.layout.container_imprint_fragment, container, false);
        mLayout.setBackgroundColor(Color.WHITE);
        return mLayout;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Missing arguments or a missing key give the imprint.
        int imprintId = getArguments() != null ? getArguments().getInt("IMPRINT_ID", IMPRINT) : IMPRINT;
        int meaBlue = getResources().getColor(R.color.meaBlue);
        int black = getResources().getColor(R.color.black);

        ImageView back = mLayout.findViewById(R.id.backButton);
        back.setColorFilter(meaBlue);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        MeaRegularTextView title = mLayout.findViewById(R.id.title);
        title.setTypeface(TypeFaces.mBold);
        title.setTextColor(black);

        if (imprintId == LICENSES) {
            title.setText(R.string.licenses);
            // The licenses page hides the scroll view with the text and shows the list in its
            // place.
            mLayout.findViewById(R.id.containerImprintScrollView).setVisibility(View.GONE);
            ListView list = mLayout.findViewById(R.id.containerLibrariesList);
            list.setVisibility(View.VISIBLE);
            list.setDivider(new ColorDrawable(getResources().getColor(R.color.pebbleGrey)));
            // The dimension is truncated to whole pixels.
            list.setDividerHeight((int) getResources().getDimension(R.dimen.listDeviderHeight));
            list.setAdapter(new LibrariesContainerAdapter(getActivity(), R.layout.item_library, loadLibraries()));
            return;
        }

        MeaRegularTextView text = mLayout.findViewById(R.id.containerImprintText);
        text.setTextColor(black);
        // Links inside the text resources take the blue colour.
        text.setLinkTextColor(meaBlue);
        switch (imprintId) {
            case PRIVACY:
                title.setText(R.string.privacy);
                text.setText(R.string.container_privacy_text);
                break;
            case TERMS:
                title.setText(R.string.terms);
                text.setText(R.string.container_terms_text);
                break;
            // Also covers IMPRINT and any unknown id.
            default:
                title.setText(R.string.imprint);
                text.setText(R.string.container_imprint_text);
                break;
        }
    }

    /**
     * The libraries described by the raw resources named "library_*", read with the parser of
     * LibrariesFragment and sorted by name.
     */
    private List<LibrariesContainerAdapter.Library> loadLibraries() {
        // Used only for its parseLibrary method.
        LibrariesFragment parser = new LibrariesFragment();
        List<LibrariesContainerAdapter.Library> libraries = new ArrayList<>();
        // Scans the generated R.raw class by reflection, so a raw resource whose name starts with
        // library_ is listed without further registration.
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith("library_")) {
                try {
                    // R.raw fields are static, so getInt(null) yields the resource id.
                    LibrariesAdapter.Library library = parser.parseLibrary(getResources().openRawResource(field.getInt(null)));
                    libraries.add(new LibrariesContainerAdapter.Library(library.getName(), library.getAuthor(),
                            library.getDescription(), library.getLicense(), library.getLink()));
                } catch (XmlPullParserException | IOException | IllegalAccessException e) {
                    // A file that fails to parse is logged and skipped, so the list can be shorter
                    // than the number of library_ resources.
                    Log.e(TAG, "library " + field.getName() + " could not be read");
                }
            }
        }
        // Case is ignored: "alpha" sorts before "Beta".
        Collections.sort(libraries, new Comparator<LibrariesContainerAdapter.Library>() {
            @Override
            public int compare(LibrariesContainerAdapter.Library first, LibrariesContainerAdapter.Library second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return libraries;
    }
}
