/*
 * Keeps a static registry of convention-state listeners and passes convention changes on to them,
 * and offers static actions to leave for the global view and to reset one convention's sync state.
 * The listener methods share one list guarded by the class lock. leaveToGlobal clears the current
 * convention and shows the overview fragment, and resetConventionState marks one convention's
 * stored versions and sync flags as not yet synced.
 */
package net.caldetra.mea.controll;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.caldetra.mea.R;
import net.caldetra.mea.interfaces.ConventionListener;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.SentryHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.view.fragments.convention.overview.ConventionOverviewFragment;

public class ConventionController
{
	private static final String TAG = ConventionController.class.getSimpleName();
	/**
	 * Nulls and duplicates are never added, so each listener is called at most once per change.
	 */
	private static       List<ConventionListener.ConventionState> conventionStateList = new ArrayList<>();

	private ConventionController()
	{
		//utility class
	}

	public static synchronized void addConventionStateListener(ConventionListener.ConventionState conventionState)
	{
		if (conventionState == null || conventionStateList.contains(conventionState))
		{
			return;
		}
		conventionStateList.add(conventionState);
	}

	public static synchronized void removeConventionStateListener(ConventionListener.ConventionState conventionState)
	{
		if (conventionState == null || !conventionStateList.contains(conventionState))
		{
			return;
		}
		conventionStateList.remove(conventionState);
	}

	public static synchronized void clearConventionStateListener()
	{
		if (conventionStateList != null)
		{
			conventionStateList.clear();
		}
	}

	public static synchronized boolean hasConventionStateListener(ConventionListener.ConventionState conventionState)
	{
		return conventionState != null && conventionStateList != null && conventionStateList.contains(conventionState);
	}

	/**
	 * Calls listeners in registration order while holding the class lock; a callback must not add
	 * or remove listeners, because changing the ArrayList during this loop throws
	 * ConcurrentModificationException.
	 */
	public static synchronized void conventionStateHasChanged(@Nullable Long previousConventionId, @Nullable Long conventionId)
	{
		for (ConventionListener.ConventionState conventionState : conventionStateList)
		{
			if (conventionState != null)
			{
				conventionState.onConventionStateChanged(previousConventionId, conventionId);
			}
		}
	}

	public static void leaveCurrentConvention()
	{

	}

	/**
	 * Does nothing when the overview fragment is already shown; the state is reset before the
	 * transaction, so the new overview starts with no current convention and with localization and
	 * colors reset.
	 */
	public static void leaveToGlobal()
	{
		Log.e(TAG, "leaveToGlobal");
		if (ViewController.getCurrentFragment() instanceof ConventionOverviewFragment)
		{
			Log.e(TAG, "#### already on conventionOverview");
			return;
		}

		ViewController.getInstance().closeMenu();
        L.resetLocalization();
        GlobalPreferences.getInstance().clearConventionHistory();
        GlobalPreferences.getInstance().setCurrentConvention("");
        MeaColor.getInstance().updateAll();

		FragmentTransaction transaction = ViewController.getFragmentManager().beginTransaction();
		transaction.replace(R.id.mainView, new ConventionOverviewFragment());
		transaction.setCustomAnimations(ViewController.LEAVE_FRAGMENT_ANIMATION[0], ViewController.LEAVE_FRAGMENT_ANIMATION[1], ViewController.LEAVE_FRAGMENT_ANIMATION[2], ViewController.LEAVE_FRAGMENT_ANIMATION[3]);
		ViewController.getInstance().performFragmentTransaction(transaction, true);
	}


	/**
	 * Nothing happens when Utils.hasContent rejects the id. Otherwise the id must be a decimal
	 * number, since Long.valueOf throws NumberFormatException for anything else.
	 */
	public static void resetConventionState(@NonNull final String conventionId)
	{
		if (Utils.hasContent(conventionId))
		{
			Log.e(TAG, "########## resetConventionState " + conventionId + " ###########");
			SentryHelper.BreadCrumbBuilder breadCrumbBuilder = new SentryHelper.BreadCrumbBuilder();
			breadCrumbBuilder.add("resetConventionState for conventionId: " + conventionId);

			// -1 for both the config and offline versions, together with a false sync flag, marks
			// this convention as needing a full sync.
			GlobalPreferences.getInstance().setVersionConfig(-1, conventionId);
			GlobalPreferences.getInstance().setVersionOffline(-1, conventionId);
			GlobalPreferences.getInstance().setConventionSync(false, conventionId);

			GlobalPreferences.getInstance().resetConventionConfigSync(new ArrayList<Long>(Arrays.asList(new Long[]{Long.valueOf(conventionId)})));

			// This progress reset is global, not tied to conventionId.
			GlobalPreferences.getInstance().setSyncProgressOfflineData(0);
		}
	}
}
