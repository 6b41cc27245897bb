/*
 * Lets the user pick two sets of profile tags, one for what they offer and one for what they
 * search for, and stores the picks in a DynamicProfileData. The fragment has two modes, set by
 * which constructor is used: as a step in the setup flow, or as a standalone editor for the
 * current user's convention profile. onCreateView inflates the layout and onStart fills both tag
 * layouts from PersonQueries and wires up the button. The button writes the tags into mData and
 * saves it. Back presses are handled by backButtonPressed, which is registered through the
 * activity while the fragment is showing.
 */
package net.caldetra.mea.view.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Const;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.BackButtonListener;
import net.caldetra.mea.model.dataStructures.DynamicProfileData;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.refac.PError;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.TagHelper;
import net.caldetra.mea.util.TitlebarMoreButtonHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.builders.DynamicProfileLayoutBuilder;
import net.caldetra.mea.view.customViews.FlowLayout;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;

public class SetupConventionTags extends MeaFragment implements BackButtonListener
{
	/**
	 * Profile being edited: the tag selections are written into it, and it is saved through its
	 * own save call.
	 */
	private DynamicProfileData mData;
	private TagHelper mTagHelper;
	private boolean mFromSetup = false; //true when this fragment is shown from the setup process.

	public SetupConventionTags()
	{
		/*
		If there is no data handed in at creation
		then a new DynamicProfileData gets created
		for the current user's profile in the current convention.
		 */
		DynamicProfileLayoutBuilder dynamicProfileLayoutBuilder = new DynamicProfileLayoutBuilder(mActivity);
		dynamicProfileLayoutBuilder.setPublicAccess(false);

		dynamicProfileLayoutBuilder.setPerson(UserPreferences.INSTANCE.getProfile().getPersonId());
		dynamicProfileLayoutBuilder.setConventionId(mGlobalPreferences.getCurrentConventionString());

		mData = dynamicProfileLayoutBuilder.generateDynamicProfileData();
	}

	public SetupConventionTags(DynamicProfileData data)
	{
		/*
		If there is data handed in at the creation
		then this fragment is part of
		the setup process.
		 */
		mData = data;
		mFromSetup = true;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setName(String mName) {
	}

	@Override
	public void onStart()
	{
		super.onStart();

		mActivity.setBackButtonListener(this);

		// These lookups use mLayout, which is only set in onCreateView, so onStart relies on the
		// view having been created first.
		MeaRegularTextView offerTagsLabelView = (MeaRegularTextView) mLayout.findViewById(R.id.offerTagsLabel);
		MeaRegularTextView offerTagsInfoView = (MeaRegularTextView) mLayout.findViewById(R.id.offerTagsInfo);
		mOfferTagsLayout = (FlowLayout) mLayout.findViewById(R.id.offerTagsLayout);

		MeaRegularTextView searchTagsLabelView = (MeaRegularTextView) mLayout.findViewById(R.id.searchTagsLabel);
		MeaRegularTextView searchTagsInfoView = (MeaRegularTextView) mLayout.findViewById(R.id.searchTagsInfo);
		mSearchTagsLayout = (FlowLayout) mLayout.findViewById(R.id.searchTagsLayout);

		final MeaButton nextButton = (MeaButton) mLayout.findViewById(net.caldetra.mea.cfg.R.id.nextButton);




		setTitle(L.get(LKey.SETUP_NAV_ITEM_TITLE_MATCHMAKING));



		// In setup mode the progress pair depends on two settings: with chat and profile email
		// both off, (1,2) is passed; if either is on, (2,3) is passed.
		if(mFromSetup)
		{
			TitlebarMoreButtonHelper.generateDropdownOnboarding(mLayout, this);
			setBigTitlebarIconAndDesc(R.drawable.matchmaking_header, L.get(LKey.SETUP_LBL_HEADER_MESSAGE_MATCHMAKING));

			if(!mGlobalPreferences.getChatEnabled() && !mGlobalPreferences.getUserProfileEmailEnabled())
			{
				addProgressToBigTitlebar(1,2);
			}
			else
				{
				addProgressToBigTitlebar(2,3);
			}
		}
		else
		{
			lockBigTitlebar();
		}
		disableMenuButton();
		// Change default Callback of left MultiPurposeButton.
		enableLeftMultiPurposeButton(R.drawable.back_icon, new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				backButtonPressed();
			}
		});


		offerTagsLabelView.setText(L.get(LKey.USER_LBL_OWN_TAGS));
		offerTagsLabelView.setTextColor(mColors.getFontColor());

		offerTagsInfoView.setText(L.get(LKey.USER_LBL_OWN_TAGS_INFO));
		offerTagsInfoView.setTextColor((mColors.getLighterFontColor()));

		searchTagsLabelView.setText(L.get(LKey.USER_LBL_SEARCH_TAGS));
		searchTagsLabelView.setTextColor(mColors.getFontColor());

		searchTagsInfoView.setText(L.get(LKey.USER_LBL_SEARCH_TAGS_INFO));
		searchTagsInfoView.setTextColor((mColors.getLighterFontColor()));

		mTagHelper = new TagHelper(mActivity);

		// Tags are loaded by the profile's person id and a kind string. These are the same
		// "ownTag" and "searchTag" strings that saveTags writes back with.
		List<Tag> ownTags = new PersonQueries().getTagsFromPerson(mData.getUserProfile().getPersonId(),"ownTag");
		List<Tag> searchTags = new PersonQueries().getTagsFromPerson(mData.getUserProfile().getPersonId(),"searchTag");



		mTagHelper.fillTags(mOfferTagsLayout, ownTags);
		mTagHelper.fillTags(mSearchTagsLayout, searchTags);

		// In edit mode the button starts dimmed to 0.25 alpha and disabled. The first tag change
		// enables it and clears mSaved, so leaving after that triggers the unsaved-changes dialog.
		if(!mFromSetup) // If not part of the setup process:
		{
			nextButton.setAlpha(0.25F);
			nextButton.setEnabled(false);

			mTagHelper.setOnChangedListener(new TagHelper.OnChangedListener()
			{
				@Override
				public void onChanged()
				{
					nextButton.setAlpha(1.0F);
					nextButton.setEnabled(true);
					mSaved = false;
				}
			});
		}

		mLayout.findViewById(R.id.nextButtonBackground).setBackgroundColor(mColors.getLighterBackgroundColor());

		if(mFromSetup)
		{
			nextButton.setText(L.get(LKey.USER_BTN_FINALIZE));
		}
		else
		{
			nextButton.setText(L.get(LKey.GENERAL_BTN_SAVE));
		}

		// if btn clicked
		nextButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Both layouts are copied into mData before save is called, so the save includes
				// the current selections. The boolean argument is true for the offered list and
				// false for the search list.
				mData.onTagsChanged(mTagHelper.saveTags(mOfferTagsLayout, "ownTag"), true);
				mData.onTagsChanged(mTagHelper.saveTags(mSearchTagsLayout, "searchTag"), false);
				mData.save(new DynamicProfileData.SaveListener()
				{
					@Override
					public void isSaved(final int statuscode, final PError e)
					{
						Utils.runInUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Only the success status does anything. On any other status the
								// screen stays as it is and mSaved keeps its value, so the user
								// can try again.
								if (statuscode == Const.Network.Success)
								{
									if (mFromSetup)
									{
										mViewController.changeFragment(new DashboardFragment(), false, false);
									}
									else
									{
										// mSaved is set before backButtonPressed so that call
										// leaves directly and does not show the unsaved dialog.
										mSaved = true;
										backButtonPressed();
									}
								}
							}
						});
					}
				});
			}
		});
	}

	@Override
	public void backButtonPressed()
	{
		// The listener is removed first. The dialog's Cancel and dismiss paths register it again,
		// while Continue leaves it removed before handling the back navigation.
		mActivity.removeBackButtonListener(this);

		if (mFromSetup)
		{
			// In setup mode, going back keeps the tag edits in mData without saving them, then
			// returns to the profile setup step.
			mData.onTagsChanged(mTagHelper.saveTags(mOfferTagsLayout, "ownTag"), true);
			mData.onTagsChanged(mTagHelper.saveTags(mSearchTagsLayout, "searchTag"), false);

			Bundle bundle = new Bundle();
			bundle.putInt("profileType", SetupProfileFragment.eSetupType.conventionSetup.ordinal());
			// Each flag is true only when the profile field equals "yes" exactly. For example, a
			// chat value of "yes" gives chatFlag true, and "no" gives false.
			bundle.putBoolean("chatFlag", mData.getUserProfile().getChat().equals("yes"));
			bundle.putBoolean("visibleFlag", mData.getUserProfile().getVisible().equals("yes"));
			bundle.putBoolean("emaiLFlag", mData.getUserProfile().getEmailFlag().equals("yes"));

			SetupProfileFragment setupProfileFragment = new
					SetupProfileFragment();

			setupProfileFragment.setArguments(bundle);
			mViewController.changeFragment(setupProfileFragment, false, true, true);
		}
		else if (!mSaved)
		{
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);

			dialogBuilder.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
			dialogBuilder.setMessage(L.get(LKey.USER_ALERT_MSG_UNSAVED))
					.setPositiveButton(L.get(LKey.GENERAL_BTN_CONTINUE), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							mActivity.removeBackButtonListener(SetupConventionTags.this);
							handleBackButton();
						}
					})
					.setNegativeButton(L.get(LKey.GENERAL_BTN_CANCEL), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							// Registering again means the next back press still reaches this
							// fragment after the user chooses to stay.
							mActivity.setBackButtonListener(SetupConventionTags.this);
						}
					})
					.setOnCancelListener(dialog -> mActivity.setBackButtonListener(SetupConventionTags.this));
			dialogBuilder.create().show();
		}
		else
		{
			// With nothing unsaved, the fragment leaves without asking.
			handleBackButton();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registers again after pause. onPause removes the listener and onStart alone would not
		// run again on a plain resume.
		mActivity.setBackButtonListener(this);
	}

	@Override
	public void onPause() {
		// Unregistered on pause so back presses are not sent to this fragment while it is off
		// screen; onStart and onResume register it again.
		mActivity.removeBackButtonListener(this);

		super.onPause();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The view is inflated unattached and kept in mLayout, which onStart uses for every view
		// lookup.
		mLayout = inflater.inflate(R.layout.setup_convention_tags_fragment, container, false);
		mLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

		return mLayout;
	}


	private FlowLayout mOfferTagsLayout, mSearchTagsLayout;
	private View mLayout;
	private ArrayList<String> mOfferTags = new ArrayList<>();
	private ArrayList<String> mSearchTags = new ArrayList<>();
	/**
	 * Starts true, so leaving edit mode without changes needs no confirmation. A tag change sets
	 * it false and a successful save sets it true again.
	 */
	private boolean mSaved = true;
}
