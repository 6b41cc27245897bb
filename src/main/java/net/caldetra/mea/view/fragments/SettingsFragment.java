/*
 * Builds and runs a settings screen that can be shown as a dialog, with rows for language, push
 * notifications, usage tracking, beacons and version info, all wired up again each time onStart
 * runs. The toggles write their state straight into GlobalPreferences. Picking a new language
 * resets some stored timestamps, updates the push registration, and then either re-enters the
 * current convention or reloads the global config. Tapping the offline version row starts a chain
 * of requests (config, offline data, persons, versions), where each step starts the next only on
 * success and all of them share one reload spinner. After a successful sync, onStart is called
 * again so the rows show the new values.
 */
package net.caldetra.mea.view.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.Date;
import java.util.Locale;

import net.caldetra.mea.Main;
import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.controll.FCMController;
import net.caldetra.mea.controll.ViewController;
import net.caldetra.mea.controll.refac.ConfigController;
import net.caldetra.mea.controll.refac.OfflineDataController;
import net.caldetra.mea.controll.refac.PersonController;
import net.caldetra.mea.controll.refac.VersionController;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.LanguageQueries;
import net.caldetra.mea.database.customQueries.PersonQueries;
import net.caldetra.mea.interfaces.LanguageListener;
import net.caldetra.mea.interfaces.ModalListener;
import net.caldetra.mea.network.core.eLoadingType;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.EnterConventionHelper;
import net.caldetra.mea.util.LanguageDialogHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.MeaToggle;
import net.caldetra.mea.view.customViews.text.MeaRegularTextView;
import net.caldetra.mea.view.fragments.convention.ConventionController;

/**
 * onCreateView must run before onStart because every view lookup in onStart and in the sync
 * callbacks goes through mLayout.
 */
public class SettingsFragment extends MeaFragment {

	private static final String TAG = "SettingsFragment";
    /**
     * Caches getDialog() at view creation; the close button calls getDialog() again instead of
     * reading this field.
     */
    private Dialog dialog;

    /**
     * Root of the inflated settings layout, used for all findViewById calls, including those in
     * asynchronous request callbacks.
     */
    private View mLayout;
    /**
     * Only assigned when beacons are enabled; it is handed to PositioningFragment so the beacon
     * switch can re-read the controller state after that screen is closed.
     */
    private DialogInterface.OnDismissListener mOnDismissListenerBeacons;

    /**
     * Optional; when it is set, onDismiss notifies it before the rest of the dismissal work.
     */
    private ModalListener mModalListener;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment framework attaches the returned view
		// itself.
		mLayout = inflater.inflate(R.layout.settings_fragment, container, false);
		mLayout.setBackgroundColor(mColors.getBackgroundColor());

        // getDialog() returns null when the fragment is not being shown as a dialog, so this field
        // can be null.
        dialog = getDialog();

        // The leave-instance row is hidden unconditionally on this screen.
        mLayout.findViewById(R.id.leaveInstanceLayout).setVisibility(View.GONE);

		return mLayout;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every onStart, so a call to onStart at the end of reloadConfig or a sync also
		// clears any spinner left visible.
		mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);
		setTitle(L.get(LKey.SETTINGS_NAV_ITEM_TITLE));
		disableMenuButton();
		// Close button: only acts when a dialog exists. It dismisses the dialog, re-enables the
		// menu button, and calls onResume on the current fragment directly when that fragment is a
		// DashboardFragment.
		enableLeftMultiPurposeButton(R.drawable.close_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getDialog() != null) {
                    getDialog().dismiss();
                    enableMenuButton();

                    if(ViewController.getCurrentFragment() instanceof DashboardFragment){
                        ViewController.getCurrentFragment().onResume();
                    }
                }
            }
        });

		// Language
		MeaRegularTextView languagesLabel = (MeaRegularTextView) mLayout.findViewById(R.id.languagesLabel);
		RelativeLayout languageLayout = (RelativeLayout) mLayout.findViewById(R.id.languageLayout);
		MeaRegularTextView currentLanguageName = (MeaRegularTextView) mLayout.findViewById(R.id.currentLanguageName);
		ImageView currentLanguageFlag = (ImageView) mLayout.findViewById(R.id.currentLanguageFlag);
		ImageView arrowIcon = (ImageView) mLayout.findViewById(R.id.arrowIcon);

		// An empty current convention string means the global language list is counted; otherwise
		// the convention's list is. The count replaces the "%@" placeholder, so with 3 languages
		// the label ends in "3".
		if (mGlobalPreferences.getCurrentConventionString().isEmpty()) {

			languagesLabel.setText(L.get(LKey.SETTINGS_LBL_LANGUAGES).replace("%@", ""+LanguageQueries.getInstance().getGlobalLanguages().size()));

		} else {

			languagesLabel.setText(L.get(LKey.SETTINGS_LBL_LANGUAGES).replace("%@", ""+LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size()));
		}

		languagesLabel.setTextColor(mColors.getLighterFontColor());

		languageLayout.setBackgroundColor(mColors.getLighterBackgroundColor());

        languageLayout.setOnClickListener(new View.OnClickListener() {

            // Guards against opening a second language dialog from rapid taps. It is reset by a
            // timer 1000 ms later, not when the dialog closes.
            boolean isOpen = false;

            @Override
            public void onClick(View view) {

                // Same condition as the arrow check further down: the dialog opens only when the
                // active scope offers more than one language, so with a single language a tap does
                // nothing.
                if (((!mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size() > 1) ||
                        (mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getGlobalLanguages().size() > 1)) &&
                        !isOpen) {

                    isOpen = true;

                    LanguageDialogHelper.createDialog(new LanguageListener() {

                                                          @Override
                                                          public void onSelectedLanguage(String languageCode) {

                                                              // only when a new language is selected we have to update the menu,
                                                              // push and app info
                                                              if (mGlobalPreferences.hasLanguageChanged(mGlobalPreferences.getCurrentConventionString())) {
                                                                  // These resets and the push registration update
                                                                  // happen only when hasLanguageChanged reports a
                                                                  // change, so choosing the same language again does
                                                                  // nothing.
                                                                  GlobalPreferences.getInstance().setMenuTimestamp("-1L", mGlobalPreferences.getCurrentConventionString());
                                                                  GlobalPreferences.getInstance().setNotificationTimestamp("", mGlobalPreferences.getCurrentConventionString());
                                                                  FCMController.INSTANCE.updateCMSRegistration();

                                                                  // Inside a convention, this settings dialog is
                                                                  // dismissed and the convention is entered again with
                                                                  // the new language. Outside one, reloadConfig
                                                                  // fetches the global config and rebuilds this
                                                                  // screen.
                                                                  if (!mGlobalPreferences.getCurrentConventionString().isEmpty()) {

                                                                      dismiss();

                                                                      EnterConventionHelper.INSTANCE.enterConvention(mGlobalPreferences.getCurrentConventionLong());
                                                                  } else {

                                                                      reloadConfig();
                                                                  }
                                                              }
                                                          }
                                                      },
                                                      mGlobalPreferences.getCurrentConventionString(),
                                                      ""
                    ).show();

                    // new Handler() binds to the looper of the calling thread; here that is the UI
                    // thread running onClick, so the reset also runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            isOpen = false;
                        }
                    }, 1000);
                }
            }
        });

		Locale locale = new Locale(mGlobalPreferences.getCurrentLanguage());
		locale.getDisplayLanguage(new Locale(mGlobalPreferences.getCurrentLanguage()));

		// Shows the language name in that language itself, followed by the upper-cased code. For
		// example, code "de" gives "Deutsch (DE)".
		currentLanguageName.setText(locale.getDisplayLanguage(new Locale(mGlobalPreferences.getCurrentLanguage())) + " (" + mGlobalPreferences.getCurrentLanguage().toUpperCase() + ")");
		currentLanguageName.setTextColor(mColors.getFontColor());

		// The flag drawable is looked up by the lower-cased language code.
		currentLanguageFlag.setImageResource(Utils.getFlagDrawableFromName(mGlobalPreferences.getCurrentLanguage().toLowerCase()));

		// When a choice exists, the arrow is tinted with the corporate color. Otherwise the arrow
		// is hidden and the flag gets a 16 dp right margin to fill the arrow's place.
		if ((!mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getConventionLanguages(mGlobalPreferences.getCurrentConventionString()).size() > 1) ||
				(mGlobalPreferences.getCurrentConventionString().isEmpty() && LanguageQueries.getInstance().getGlobalLanguages().size() > 1)) {

			arrowIcon.setColorFilter(mColors.getCorporateBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
		} else {

			arrowIcon.setVisibility(View.GONE);
			((RelativeLayout.LayoutParams) currentLanguageFlag.getLayoutParams()).rightMargin = (int) Utils.convertDpToPixel(16);
		}
		// Language
		////////////////////////////////////////////////////////////////////////
		// Notifications
		MeaRegularTextView notificationsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.notificationsLabel);
		RelativeLayout notificationLayout = (RelativeLayout) mLayout.findViewById(R.id.notificationLayout);
		MeaRegularTextView notificationsAllowLabel = (MeaRegularTextView) mLayout.findViewById(R.id.notificationsAllowLabel);
		final MeaToggle notificationsSwitch = (MeaToggle) mLayout.findViewById(R.id.notificationsSwitch);

		notificationsLabel.setText(L.get(LKey.SETTINGS_LBL_NOTIFICATIONS));
		notificationsLabel.setTextColor(mColors.getLighterFontColor());

		notificationLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		// A tap anywhere on the row flips the switch, so the whole row acts as the toggle.
		notificationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (notificationsSwitch.isChecked()) {

					notificationsSwitch.setChecked(false);
				} else {

					notificationsSwitch.setChecked(true);
				}
			}
		});

		notificationsAllowLabel.setText(L.get(LKey.SETTINGS_LBL_NOTIFICATIONS_DESC));
		notificationsAllowLabel.setTextColor(mColors.getFontColor());

		// The initial state is set before the change listener is attached below, so setting it
		// here does not write back to the preferences.
		if(mGlobalPreferences.getUserEnabledPush()) {
			notificationsSwitch.setChecked(true);
		} else {
			notificationsSwitch.setChecked(false);
		}

		notificationsSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
		notificationsSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
		notificationsSwitch.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
			@Override
			public void OnCheckChange(boolean isChecked) {

				// Each change is written through to the preferences right away; there is no save
				// step.
				mGlobalPreferences.setUserEnabledPush(isChecked);
			}
		});
		// Notifications
		////////////////////////////////////////////////////////////////////////
		// Statistics
		MeaRegularTextView statisticsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.statisticsLabel);
		RelativeLayout statisticsLayout = (RelativeLayout) mLayout.findViewById(R.id.statisticsLayout);
		MeaRegularTextView statisticsSendLabel = (MeaRegularTextView) mLayout.findViewById(R.id.statisticsSendLabel);
		final MeaToggle statisticsSwitch = (MeaToggle) mLayout.findViewById(R.id.statisticsSwitch);

		statisticsLabel.setText(L.get(LKey.SETTINGS_LBL_USER_DATA));
		statisticsLabel.setTextColor(mColors.getLighterFontColor());

		statisticsLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		statisticsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (statisticsSwitch.isChecked()) {

					statisticsSwitch.setChecked(false);
				} else {

					statisticsSwitch.setChecked(true);
				}
			}
		});

		statisticsSendLabel.setText(L.get(LKey.SETTINGS_LBL_USER_DATA_DESC));
		statisticsSendLabel.setTextColor(mColors.getFontColor());

		// Seeded from the stored tracking flag before the listener is registered, as with the
		// notifications switch.
		if(mGlobalPreferences.getUserEnabledTracking()) {
			statisticsSwitch.setChecked(true);
		} else {
			statisticsSwitch.setChecked(false);
		}

		statisticsSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
		statisticsSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
		statisticsSwitch.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
			@Override
			public void OnCheckChange(boolean isChecked) {

				// Written through on each change, like the push flag.
				mGlobalPreferences.setUserEnabledTracking(isChecked);
			}
		});
		// Statistics
		////////////////////////////////////////////////////////////////////////
		// iBeacon
		MeaRegularTextView iBeaconLabel = (MeaRegularTextView) mLayout.findViewById(R.id.iBeaconLabel);
		RelativeLayout iBeaconLayout = (RelativeLayout) mLayout.findViewById(R.id.iBeaconLayout);
		MeaRegularTextView iBeaconHintLabel = (MeaRegularTextView) mLayout.findViewById(R.id.iBeaconHintLabel);
		final MeaToggle iBeaconSwitch = (MeaToggle) mLayout.findViewById(R.id.iBeaconSwitch);

		iBeaconLabel.setText(L.get(LKey.SETTINGS_LBL_IBEACON));
		iBeaconLabel.setTextColor(mColors.getLighterFontColor());

		iBeaconLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		iBeaconLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (iBeaconSwitch.isChecked()) {

					iBeaconSwitch.setChecked(false);
				} else {

					iBeaconSwitch.setChecked(true);
				}
			}
		});

		iBeaconHintLabel.setText(L.get(LKey.SETTINGS_LBL_IBEACON_DESC));
		iBeaconHintLabel.setTextColor(mColors.getFontColor());

		// The whole beacon section appears only when beacons are enabled; otherwise its label and
		// row are hidden.
		if(mGlobalPreferences.isBeaconEnabled()) {

			// Waits 1500 ms after PositioningFragment is dismissed, then sets the switch from
			// whether the beacon controller was actually initialized. The switch therefore ends up
			// showing the outcome, not just the tap.
			mOnDismissListenerBeacons = new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(final DialogInterface dialog) {

					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							if (((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()) {
								iBeaconSwitch.setChecked(true);
							} else {
								iBeaconSwitch.setChecked(false);
							}
						}
					}, 1500);
				}
			};

			// The initial switch state comes from the live controller state in Main, not from a
			// stored preference.
			if (((Main) Controller.getInstance().getCurrentApplication()).isBeaconControllerInit()) {

				iBeaconSwitch.setChecked(true);
			} else {

				iBeaconSwitch.setChecked(false);
			}

			iBeaconSwitch.setPositiveText(L.get(LKey.GENERAL_LBL_YES));
			iBeaconSwitch.setNegativeText(L.get(LKey.GENERAL_LBL_NO));
			iBeaconSwitch.setOnCheckChangeListener(new MeaToggle.OnCheckChangeListener() {
				@Override
				public void OnCheckChange(final boolean checked) {

					// Turning the switch on opens PositioningFragment with the dismiss listener
					// above. Turning it off releases the beacon controller at once.
					if (checked) {

						mViewController.addFragment(new PositioningFragment(mOnDismissListenerBeacons), false, false, false);
					} else {
						((Main)Controller.getInstance().getCurrentApplication()).releaseBeaconController();
					}
				}
			});
		} else {

			iBeaconLabel.setVisibility(View.GONE);
			iBeaconLayout.setVisibility(View.GONE);
		}
		// iBeacon
		////////////////////////////////////////////////////////////////////////
		// Versions
		MeaRegularTextView versionsLabel = (MeaRegularTextView) mLayout.findViewById(R.id.versionsLabel);
		RelativeLayout meaVersionLayout = (RelativeLayout) mLayout.findViewById(R.id.meaVersionLayout);
		MeaRegularTextView meaVersionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.meaVersionLabel);
		MeaRegularTextView meaVersion = (MeaRegularTextView) mLayout.findViewById(R.id.meaVersion);
		RelativeLayout offlineVersionLayout = (RelativeLayout) mLayout.findViewById(R.id.offlineVersionLayout);
		MeaRegularTextView offlineVersionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.offlineVersionLabel);
		MeaRegularTextView offlineVersion = (MeaRegularTextView) mLayout.findViewById(R.id.offlineVersion);
		RelativeLayout configVersionLayout = (RelativeLayout) mLayout.findViewById(R.id.configVersionLayout);
		MeaRegularTextView configVersionLabel = (MeaRegularTextView) mLayout.findViewById(R.id.configVersionLabel);
		MeaRegularTextView configVersion = (MeaRegularTextView) mLayout.findViewById(R.id.configVersion);

		versionsLabel.setText(L.get(LKey.SETTINGS_LBL_VERSIONS));
		versionsLabel.setTextColor(mColors.getLighterFontColor());

		meaVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		meaVersionLabel.setText(L.get(LKey.SETTINGS_LBL_APP_VERSIONS));
		meaVersionLabel.setTextColor(mColors.getFontColor());

		// Shows the version name followed by the version code, for example "2.1 (45)". If the
		// package lookup throws NameNotFoundException, "-" is shown instead.
		try {
			PackageInfo pInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
			meaVersion.setText(pInfo.versionName + " (" + pInfo.versionCode + ")");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			meaVersion.setText("-");
		}
		meaVersion.setTextColor(mColors.getLighterFontColor());

		// The offline version row and the last-sync label are shown only when the current
		// convention string is not empty.
		if(!mGlobalPreferences.getCurrentConventionString().isEmpty()) {

			offlineVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
			offlineVersionLabel.setText(L.get(LKey.SETTINGS_LBL_OFFLINE_VERSIONS));
			offlineVersionLabel.setTextColor(mColors.getFontColor());
			offlineVersion.setText(String.valueOf(mGlobalPreferences.getVersionOffline()));
			offlineVersion.setTextColor(mColors.getLighterFontColor());

			// Manual sync: resets the stored menu timestamp and the person-list sync timestamp for
			// the current convention to "-1", then starts the request chain with
			// makeConfigRequest.
			offlineVersionLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Toast.makeText(mActivity, "Synchronization started", Toast.LENGTH_SHORT).show();
					mGlobalPreferences.setMenuTimestamp("-1", mGlobalPreferences.getCurrentConventionString());
					new PersonQueries().insertOrUpdateTimestampOfPersonListSync(mGlobalPreferences.getCurrentConventionLong(), "-1");
					makeConfigRequest();
				}
			});

			// Last success sync
			MeaRegularTextView lastSuccessSyncLabel = (MeaRegularTextView) mLayout.findViewById(R.id.lastSuccessSyncLabel);
			lastSuccessSyncLabel.setVisibility(View.VISIBLE);
			lastSuccessSyncLabel.setTextColor(mColors.getLighterFontColor());

			// The stored offline timestamp is read as milliseconds since the epoch, formatted with
			// ORIGIN_DATE_TIME_FORMAT, converted to the dateTime display format, and appended to
			// the label.
			lastSuccessSyncLabel.setText(L.get(LKey.WEATHER_LBL_LAST_UPDATE) + Format.convert(Format.ORIGIN_DATE_TIME_FORMAT.format(new Date(mGlobalPreferences.getVersionOfflineTimestamp())), Format.eDateTimeFormats.dateTime));
			// Last success sync
		} else {

			offlineVersionLayout.setVisibility(View.GONE);

			mLayout.findViewById(R.id.lastSuccessSyncLabel).setVisibility(View.GONE);
		}

		configVersionLayout.setBackgroundColor(mColors.getLighterBackgroundColor());
		configVersionLabel.setText(L.get(LKey.SETTINGS_LBL_CONFIG_VERSIONS));
		configVersionLabel.setTextColor(mColors.getFontColor());
		// The config version row is shown whether or not a convention is set.
		configVersion.setText(String.valueOf(mGlobalPreferences.getVersionConfig()));
		configVersion.setTextColor(mColors.getLighterFontColor());
		// Versions
		////////////////////////////////////////////////////////////////////////
	}

	@Override
	public void onDismiss(DialogInterface dialog) {

		// The modal listener is told first, then the inherited dismiss listener, and only after
		// that does super.onDismiss run.
		if (mModalListener != null) {

			mModalListener.onModalIsClosed();
		}

		getOnDismissListener().onDismiss(dialog);
		super.onDismiss(dialog);

		// These inherited flags are set back to true after dismissal, before the status bar is
		// recolored.
		allowEnableMenu = true;
		allowColoringStatusBarByParent = true;

		super.coloringStatusBar();
		// MainMenuFragment.getInstance() is called only when isMainMenuFragmentInitialized()
		// returns true.
		if(MainMenuFragment.isMainMenuFragmentInitialized()){
			MainMenuFragment.getInstance().resetActiveEntry();
		}
	}

	@Override
	public String getName() {
		// Always returns an empty name; setName below ignores its argument.
		return "";
	}

	@Override
	public void setName(String name) {

	}

	/**
	 * Replaces any earlier listener. It must be set before dismissal to receive onModalIsClosed.
	 */
	public void setModalListener(ModalListener modalListener) {

		mModalListener = modalListener;
	}

	/**
	 * First step of the manual sync chain. The spinner is shown after the request is issued and
	 * hidden if a request of the chain fails. On success it stays visible until the version step
	 * finishes.
	 */
	private void makeConfigRequest() {

		ConfigController.INSTANCE.fetchGlobalConfig(
				configResponse -> {
					// On success, the chain moves on to the offline data step.
					makeOfflineRequest();
					return null;
				},
				() -> {
					// A config failure only hides the spinner and shows no failure toast, unlike
					// the later steps, which go through onSyncFailed.
					mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);
					return null;
				}
		);

		mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.VISIBLE);
	}

	/**
	 * Second step of the sync chain. On error the chain stops, the spinner is hidden and a
	 * failure message is shown.
	 */
	private void makeOfflineRequest() {

		// Fetches offline data for the current convention string read from GlobalPreferences.
		OfflineDataController.INSTANCE.fetchOfflineData(
				GlobalPreferences.getInstance().getCurrentConventionString(),
                eLoadingType.VIEW,
				result -> {
					// On success, the chain moves on to the person step.
					makePersonRequest();
					return null;
				},
				error -> {
					onSyncFailed();
					return null;
				}
		);
	}

	/**
	 * Third step of the sync chain: fetches persons for the current convention. Success moves on
	 * to the version step; failure ends the chain through onSyncFailed.
	 */
	private void makePersonRequest() {

		PersonController.INSTANCE.fetchPersons(
				mGlobalPreferences.getCurrentConventionString(),
				result -> {
					makeVersionRequest();
					return null;
				},
				error -> {
					onSyncFailed();
					return null;
				}
		);
	}

	/**
	 * Final step of the sync chain. With an empty convention string it fetches global versions,
	 * otherwise that convention's versions. Both branches handle success and failure the same way.
	 */
	private void makeVersionRequest() {
		if(mGlobalPreferences.getCurrentConventionString().isEmpty()) {
			VersionController.INSTANCE.fetchGlobalVersions(
					response -> {

						// User data is synced only for a logged-in user; otherwise this step is
						// skipped.
						if (UserManager.INSTANCE.isLoggedIn()) UserDataController.INSTANCE.syncUserData();

						Toast.makeText(mActivity, "Synchronization finished", Toast.LENGTH_SHORT).show();
						mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);

						// Re-runs the full setup so the rows show the freshly stored version
						// numbers and timestamp. The view click listeners are set again, replacing
						// the earlier ones.
						onStart();
						return null;
					},
					error -> {
						onSyncFailed();
						return null;
					}
			);
		} else {
			VersionController.INSTANCE.fetchConventionVersions(
					mGlobalPreferences.getCurrentConventionString(),
					response -> {

						// Same success handling as the global branch: sync user data if logged in,
						// show the toast, hide the spinner, rebuild the rows.
						if (UserManager.INSTANCE.isLoggedIn()) UserDataController.INSTANCE.syncUserData();

						Toast.makeText(mActivity, "Synchronization finished", Toast.LENGTH_SHORT).show();
						mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);

						onStart();
						return null;
					},
					error -> {
						onSyncFailed();
						return null;
					}
			);
		}
	}

	/**
	 * Shared failure end for the offline, person and version steps: hides the spinner and shows a
	 * short failure toast.
	 */
	private void onSyncFailed() {
		mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.GONE);
		Toast.makeText(mActivity, "Synchronization failed", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called after a language change outside a convention. It shows the spinner, fetches the
	 * global config, and on success starts a convention fetch whose result is ignored.
	 */
	private void reloadConfig() {

		mLayout.findViewById(R.id.reloadSpinner).setVisibility(View.VISIBLE);
		ConfigController.INSTANCE.fetchGlobalConfig(configResponse -> {
			ConventionController.INSTANCE.fetchConventions(
					conventionTemps -> null
			);
			// onStart is called right after fetchConventions is started, without waiting for its
			// callback. onStart hides the spinner and rebuilds the rows.
			onStart();
			return null;
		});
	}
}
