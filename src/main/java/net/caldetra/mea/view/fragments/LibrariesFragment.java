/*
 * Shows the credits for bundled libraries as a list. On first view creation addLibraries scans
 * R.raw by reflection for every resource whose name starts with "library_", parses each as a small
 * XML document into a Library and sorts the result by name, ignoring case. onStart binds that list
 * to a ListView styled with the theme colours. Because the list is filled only while empty,
 * recreating the view reuses the entries already parsed.
 */
package net.caldetra.mea.view.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.adapter.LibrariesAdapter;
import net.caldetra.mea.view.adapter.LibrariesAdapter.Library;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LibrariesFragment extends MeaFragment {
	private static final String TAG = "LibrariesFragment";

    private View mLayout;
    /**
     * Static, so the name set on one instance is returned by all instances.
     */
    private static String mName;

	private List<Library> mLibrariesList = new ArrayList<Library>();

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public void setName(String name) {
		mName = name;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup viewGroup,
							 Bundle savedInstanceState) {

		Log.d(TAG, "onCreateView");
		mLayout = inflater.inflate(R.layout.libraries, viewGroup, false);
		mLayout.setBackgroundColor(mColors.getBackgroundColor());

		// Only the first view creation parses the raw resources; later ones keep the existing
		// list.
		if (mLibrariesList.isEmpty()) {
			addLibraries();
		}

		return mLayout;
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart");
		ListView list = (ListView) mLayout.findViewById(R.id.lvLibrariesListView);
		enableSaveListViewPosition(list);

		list.setDivider(new ColorDrawable(mColors.getSeparatorColor()));
		list.setDividerHeight((int) mActivity.getResources().getDimension(R.dimen.listDeviderHeight));

		list.setAdapter(new LibrariesAdapter(mActivity, R.layout.item_library, mLibrariesList));
		list.setBackgroundColor(mColors.getLighterBackgroundColor());


		super.onStart();
	}

	@Override
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView");

		super.onDestroyView();
	}


	/**
	 * Expects a root library element whose children name, author, description, license and link
	 * may come in any order; unknown children are skipped with their subtrees and missing ones
	 * stay null. The stream is closed whether parsing succeeds or throws.
	 */
	public Library parseLibrary(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces off, require and getName compare plain tag names.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			parser.require(XmlPullParser.START_TAG, null, "library");

			String name = null;
			String author = null;
			String description = null;
			String license = null;
			String link = null;

			// Stops at the first END_TAG reached here, which is the closing library tag, because
			// each reader and skip consume their child up to its own end tag.
			while (parser.next() != XmlPullParser.END_TAG) {

				// Whitespace and other non-start events between children are passed over.
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}

				switch (parser.getName()) {
					case "name":
						name = readName(parser);
						break;
					case "description":
						description = readDescription(parser);
						break;
					case "license":
						license =  readLicense(parser);
						break;
					case "link":
						link = readLink(parser);
						break;
					case "author":
						author = readAuthor(parser);
						break;
					default:
						skip(parser);
				}
			}

			return new Library(name, author, description, license, link);
		} finally {
			in.close();
		}
	}

	private String readName(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "name");
		String name = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "name");

		return name;
	}

	private String readAuthor(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "author");
		String author = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "author");

		return author;
	}

	private String readDescription(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "description");
		String desc = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "description");

		return desc;
	}

	private String readLicense(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "license");
		String license = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "license");

		return license;
	}

	private String readLink(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.require(XmlPullParser.START_TAG, null, "link");
		String link = readText(parser);
		parser.require(XmlPullParser.END_TAG, null, "link");

		return link;
	}



	/**
	 * Returns the element's text, or "" when the next event is not text, as for an empty link
	 * element; after text it moves to the closing tag, which the caller's require then checks.
	 */
	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}

		return result;
	}

	// skips the current element together with all of its nested elements
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must start on a start tag; depth counts open elements, e.g. a containing an empty b goes
		// 1, 2, 1, 0 and stops on the closing a.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}

		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_TAG:
					depth--;
					break;
			}
		}
	}

	public void addLibraries() {
		// Every raw resource is a public static field of R.raw, so the field names are the
		// resource names.
		Field[] fields =  R.raw.class.getFields();

		for(Field field : fields) {
			String fieldName = field.getName();

			if(fieldName.startsWith("library_")) {
				try {
					// The ID is resolved from the name; a resource that fails to read or parse is
					// printed and left out of the list.
					InputStream rawResource = getResources().openRawResource(getResources().getIdentifier(fieldName, "raw", mActivity.getPackageName()));
					Library library = parseLibrary(rawResource);
					mLibrariesList.add(library);
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
			 // Case-insensitive, so "okhttp" sorts before "Picasso".
			 Collections.sort(mLibrariesList, new Comparator<Library>() {
				 @Override
				 public int compare(Library item1, Library item2) {
					 return item1.getName().compareToIgnoreCase(item2.getName());
				 }
			 });
	}
}
