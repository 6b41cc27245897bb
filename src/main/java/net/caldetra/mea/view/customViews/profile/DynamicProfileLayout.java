/*
 * Builds a vertical list of the given views and, when the profile data has custom layouts,
 * surrounds it with inflated layout resources. The constructor tags the layout and then takes one
 * of two paths. Without custom layouts, buildLayout just appends the views. With them, the pre
 * layouts go in first from index 0, then buildLayout appends the views, then the post layouts go
 * after the last child. Every inflated view gets a tag and is recorded in tagMap under the index
 * it was inserted at.
 */
package net.caldetra.mea.view.customViews.profile;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;

/**
 * Vertical layout of profile views, optionally surrounded by inflated
 * custom layouts before and after them.
 */
public class DynamicProfileLayout extends LinearLayout {
	private static final String TAG = DynamicProfileLayout.class.getSimpleName();
	/**
	 * Only inflated custom views are recorded, keyed by insertion index; views from the supplied
	 * list never appear here.
	 */
	private HashMap<Integer, View> tagMap = new HashMap();

	public static final String INFLATED_VIEW_TAG = "inflated";
	public static final String VIEW_TAG_SEPARATOR = "-";

	private List<View> mViewList = new ArrayList<>();
	private DynamicProfileData dynamicProfileData;
	private String layoutTag;

	public DynamicProfileLayout(Context context) {
		super(context);
		// This constructor has no profile data, so it only passes a message to
		// DynamicProfileLayoutBuilder.throwException and builds nothing.
		DynamicProfileLayoutBuilder.throwException("use the builder");
	}

	public DynamicProfileLayout(Context context, DynamicProfileData dynamicProfileData, List<View> viewList) {
		super(context);
		this.layoutTag = dynamicProfileData.getLayoutTag();
		this.dynamicProfileData = dynamicProfileData;
		this.mViewList = viewList;
		// With a layout tag of header the tag is DynamicProfileLayout-header; without content it
		// ends in the bare dash.
		setTag(TAG + VIEW_TAG_SEPARATOR + ((Utils.hasContent(layoutTag)) ? layoutTag : ""));
		if (dynamicProfileData.hasCustomLayouts()) {
			inflateCustomLayout();
		} else {
			buildLayout();
		}

	}


	private void inflateCustomLayout() {
		int index = 0;
		// Keys are layout resource ids and values are the names used in each view's tag, taken in
		// the map's iteration order from index 0.
		for (Map.Entry<Integer, String> entry : dynamicProfileData.getPreCustomLayoutIds().entrySet()) {
			View preCustomView = inflate(getContext(), entry.getKey(), null);
			preCustomView.setTag(generateViewTAG(INFLATED_VIEW_TAG, entry.getValue()));
			updateTagMap(index, preCustomView);
			addView(preCustomView, index);
			index++;
		}

		buildLayout();

		// Post layouts start after the pre layouts and the profile views actually added. With 2 pre
		// layouts and 3 added views, the first post layout goes in at index 5.
		index = getChildCount();
		for (Map.Entry<Integer, String> entry : dynamicProfileData.getPostCustomLayoutIds().entrySet()) {
			View postCustomView = inflate(getContext(), entry.getKey(), null);
			postCustomView.setTag(generateViewTAG(INFLATED_VIEW_TAG, entry.getValue()));
			updateTagMap(index, postCustomView);
			addView(postCustomView, index);
			index++;
		}
	}

	/**
	 * Joins the parts that pass Utils.hasContent with dashes; with the two arguments used here,
	 * inflated and header give inflated-header, and a layout tag without content gives inflated-.
	 */
	private String generateViewTAG(String tag, String layoutTag, String... additionalTags) {
		StringBuilder builder = new StringBuilder("");
		if(Utils.hasContent(tag)) {
			builder.append(tag);
			builder.append(VIEW_TAG_SEPARATOR);
		}
		if(Utils.hasContent(layoutTag)) {
			builder.append(layoutTag);
			if(additionalTags.length > 0) {
				builder.append(VIEW_TAG_SEPARATOR);
				for (int i = 0; i < additionalTags.length; i++) {
					builder.append(additionalTags[0]);
					if(additionalTags.length < i + 1) {
						builder.append(VIEW_TAG_SEPARATOR);
					}
				}
			}
		}
		return builder.toString();
	}

	private void updateTagMap(int index, View preCustomView) {
		tagMap.put(index, preCustomView);
	}

	/**
	 * Returns the field itself, so callers see and can change the same map.
	 */
	public HashMap<Integer, View> getTagMap() {
		return tagMap;
	}

	private void buildLayout() {
		this.setOrientation(LinearLayout.VERTICAL);
		final int size = mViewList.size();
		for(int i = 0; i < size; i++) {
			View view = mViewList.get(i);
			// Null entries are skipped, so there can be fewer children than list entries.
			if(view != null) {
				addView(view);

			}
		}
	}

	public DynamicProfileData getDynamicProfileData() {
		return dynamicProfileData;
	}
}
