/*
 * Shows event instances in a RecyclerView built from one flat list of mixed objects: a String is a
 * section header, an Instances entry is an event row, and null is the footer. initLists fills that
 * list from InstanceQueries. It adds a private section and a public section, each only when it has
 * rows and each led by its localized header, and it runs at construction and again from
 * customNotifyDataSetChanged. For String, Instances and null entries, getItemViewType and
 * onBindViewHolder test the same runtime type, so the holder created for a position matches the
 * cast done when binding it. The filter swaps in flat search results, or rebuilds the sections
 * when the query is empty.
 */
package net.caldetra.mea.view.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.database.customQueries.InstanceQueries;
import net.caldetra.mea.model.marketDao.Instances;
import net.caldetra.mea.util.LinkToWebView;
import net.caldetra.mea.util.MeaGlide;
import net.caldetra.mea.util.TypeFaces;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.customViews.RoundedImageViewGlide;
import net.caldetra.mea.view.customViews.text.MeaMediumTextView;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.dialogs.ContainerEnterInstanceDialogHelper;

public class EventListRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
	/**
	 * Display order is list order, and getItemCount is its size; publishResults may replace this
	 * reference with the list built by performFiltering.
	 */
	private List<Object> mInstanceList = new ArrayList<>();

	/**
	 * View type ids shared by getItemViewType and onCreateViewHolder; they only need to be
	 * distinct from each other.
	 */
	public static final int HEADER_LAYOUT = 0;
	public static final int FOOTER_LAYOUT = 1;
	public static final int EVENT_LAYOUT = 2;

	/**
	 * Loading here means the adapter queries the database and reads header strings from
	 * Controller's current activity before it is attached to any RecyclerView.
	 */
	public EventListRecyclerViewAdapter() {
		initLists();
	}

	@Override
	public int getItemViewType(int position) {
		// A null entry skips both instanceof tests and falls through to FOOTER_LAYOUT, as would
		// any entry of another type.
		if (mInstanceList.get(position) != null) {
			if (mInstanceList.get(position) instanceof String) {
				return HEADER_LAYOUT;
			} else if (mInstanceList.get(position) instanceof Instances) {
				return EVENT_LAYOUT;
			}
		}
		return FOOTER_LAYOUT;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Header and footer holders start from an empty LinearLayout that their constructors fill
		// with a text view; only event rows inflate item_instance. An unknown viewType returns
		// null.
		switch (viewType) {
			case HEADER_LAYOUT:
				LinearLayout headView = new LinearLayout(Controller.getInstance().getCurrentActivity());
				headView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				viewHolder = new HeaderViewHolder(headView);
				break;

			case FOOTER_LAYOUT:
				LinearLayout footView = new LinearLayout(Controller.getInstance().getCurrentActivity());
				footView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				viewHolder = new FooterViewHolder(footView);
				break;

			case EVENT_LAYOUT:
				View eventView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_instance, parent, false);
				viewHolder = new InstanceViewHolder(eventView);
				break;
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Same type tests as getItemViewType, so each cast below meets the holder type that
		// onCreateViewHolder made for this position.
		if (mInstanceList.get(position) != null){
			if (mInstanceList.get(position) instanceof String) {
				String headerName = (String)mInstanceList.get(position);
				HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
				headerViewHolder.headerName.setText(headerName);
				headerViewHolder.headerName.setTypeface(TypeFaces.mBold);
			} else if (mInstanceList.get(position) instanceof Instances) {
				final Instances current = (Instances)mInstanceList.get(position);
				InstanceViewHolder instHolder = (InstanceViewHolder)holder;
				// The instance's icon path is appended to a fixed base address; the placeholder
				// shows until loading ends, and dontAnimate turns off Glide's transition when a
				// recycled row swaps images.
				MeaGlide.with(instHolder.instanceIcon.getContext()).load("https://staging-marketplace.example" + current.getIcon())
						.apply(new RequestOptions()
								.placeholder(R.drawable.instance_placeholder)
								.dontAnimate())
						.into(instHolder.instanceIcon);
				instHolder.instanceName.setText(current.getName());
				// The listener is set again on every bind so a recycled row opens the dialog for
				// the instance now bound to it, not the one it first showed.
				instHolder.entry.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ContainerEnterInstanceDialogHelper.createDialog(current.getId()).show();
					}
				});
			}
		} else {
			FooterViewHolder footerViewHolder = (FooterViewHolder)holder;
			// A count of 1 means the list holds only the footer, so the empty-list text is put
			// before the contact text. For example, no private and no public instances give
			// [null], size 1, and a search with no hits gives the same.
			if (getItemCount() == 1) {
				footerViewHolder.footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.list_empty)
						+ "<br/><br/><br/><br/>" + Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
			} else {
				// With rows above the footer, only the contact text is shown.
				footerViewHolder.footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
			}
		}
	}

	@Override
	public int getItemCount() {
		return mInstanceList.size();
	}

	/**
	 * The text set in the constructor is replaced on every bind. The movement method makes links
	 * in the prepared HTML text respond to touch through LinkToWebView.
	 */
	class FooterViewHolder extends RecyclerView.ViewHolder {
		MeaRegularTextView footerName;
		public FooterViewHolder(View footView) {
			super(footView);
			footerName = new MeaRegularTextView(footView.getContext());
			footerName.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
			footerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, footView.getContext().getResources().getDimension(R.dimen.instanceTextSize));
			footerName.setTextColor(footView.getResources().getColor(R.color.pebbleGrey));
			footerName.setLinkTextColor(footView.getResources().getColor(R.color.meaBlue));
			// Horizontal padding comes from the activity margin dimension, with 80dp above and
			// 30dp below the centered text.
			footerName.setPadding((int) footView.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin), (int)Utils.convertDpToPixel(80),
					(int)footView.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin), (int)Utils.convertDpToPixel(30));
			footerName.setGravity(Gravity.CENTER);
			footerName.setLineSpacing(Utils.convertDpToPixel(8), 1f);
			footerName.setMovementMethod(new LinkToWebView(Controller.getInstance().getCurrentActivity().getSupportFragmentManager(), "InstanceList"));
			footerName.setText(Utils.prepareContent(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.create_event_contact)));
			((ViewGroup)footView).addView(footerName);
		}
	}

	/**
	 * One bold black text view whose top padding (instanceHeaderPadding) separates sections; its
	 * text is set per bind.
	 */
	class HeaderViewHolder extends RecyclerView.ViewHolder {
		MeaRegularTextView headerName;
		public HeaderViewHolder(View headView) {
			super(headView);
			headerName = new MeaRegularTextView(headView.getContext());
			headerName.setLayoutParams(new LinearLayout.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
			headerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, headView.getContext().getResources().getDimension(R.dimen.instanceTextSize));
			headerName.setTypeface(TypeFaces.mBold);
			headerName.setTextColor(Color.BLACK);
			headerName.setPadding(0, (int) headView.getContext().getResources().getDimension(R.dimen.instanceHeaderPadding), 0, 0);
			((ViewGroup)headView).addView(headerName);
		}
	}

	/**
	 * Caches the row's views once so binding avoids repeated findViewById; entry is the whole row
	 * and receives the click listener.
	 */
	class InstanceViewHolder extends RecyclerView.ViewHolder {
		MeaMediumTextView instanceName;
		RelativeLayout enterButton;
		RoundedImageViewGlide instanceIcon;
		View entry;

		public InstanceViewHolder(View entry) {
			super(entry);
			this.entry = entry;
			this.instanceName = entry.findViewById(R.id.instanceName);
			this.enterButton = entry.findViewById(R.id.enterButton);
			this.instanceIcon = entry.findViewById(R.id.instanceIcon);
		}
	}

	/**
	 * Rebuilds mInstanceList in place in this order: private section, public section, then the
	 * footer. For example, 2 private and 0 public instances give [my_events header, i1, i2, null],
	 * size 4.
	 */
	private void initLists() {
		List<Instances> instances = InstanceQueries.get().getPrivateInstances();
		List<Instances> publicInstances = InstanceQueries.get().getPublicInstance();
		// Clearing first stops repeat calls from appending a second copy; if the filter had
		// swapped in its own list, that list is the one cleared and refilled.
		mInstanceList.clear();
		if (instances.size() > 0){
			mInstanceList.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.my_events));
			mInstanceList.addAll(instances);
		}
		if (publicInstances.size() > 0){
			mInstanceList.add(Controller.getInstance().getCurrentActivity().getResources().getString(R.string.public_events));
			mInstanceList.addAll(publicInstances);
		}
		// trailing null entry is rendered as the footer
		mInstanceList.add(null);
	}

	/**
	 * Reloads from the database before notifying; notifyDataSetChanged alone would only redraw the
	 * list already held.
	 */
	public void customNotifyDataSetChanged() {
		initLists();
		notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		// A new Filter is returned on each call. performFiltering runs on the Filter's worker
		// thread and publishResults on the UI thread, so mInstanceList is only reassigned on the
		// UI thread.
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				List<Object> results = new ArrayList<>();
				// A non-empty query gives a flat list of matches with no headers, plus null so the
				// footer stays last. With no matches it is just [null], and the footer then shows
				// the empty-list text.
				if (constraint.length() != 0) {
					results.addAll(InstanceQueries.get().searchInstance(constraint.toString()));
					results.add(null);
				} else {
					// No list is returned here; publishResults rebuilds the sectioned list on the
					// UI thread.
					results = null;
				}
				FilterResults filterResults = new FilterResults();
				filterResults.values = results;
				return filterResults;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults filterResults) {
				// Null values stand for the empty query, so the sections are rebuilt; otherwise
				// the worker's list becomes the adapter's list.
				if (filterResults.values == null) {
					initLists();
				} else {
					mInstanceList = (List<Object>)filterResults.values;
				}
				notifyDataSetChanged();
			}
		};
	}
}
