/*
 * Builds a form for creating a new custom planner event or viewing and editing an existing one,
 * writes it through the greenDAO CustomEventDao and then starts a user-data sync. The constructors
 * pick the Mode and preload the event and its day's date. onStart wires the views each time the
 * fragment starts, then fills the fields only once, guarded by mFieldInitialized: from the current
 * time in CREATE mode or from the stored event in EDIT mode. The time pickers report into
 * selectedStartTime and selectedEndTime, which updateEvent copies into the event together with the
 * chosen day, and validInputs must pass before insert or insertOrReplace runs and the back stack
 * is popped.
 */
package net.caldetra.mea.view.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.caldetra.mea.R;
import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.refac.user.UserDataController;
import net.caldetra.mea.database.customQueries.DayQueries;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;
import net.caldetra.mea.view.customViews.DateDialog;
import net.caldetra.mea.view.customViews.MeaButton;
import net.caldetra.mea.view.customViews.TimeEdit;

public class CustomScheduleFragment extends MeaFragment {

	/**
	 * Rebuilt in every onStart from the current day list; its selected day takes precedence over
	 * mSelectedDay, both in updateEvent and just before onStart replaces it.
	 */
	private DateDialog mDateDialog;
    private TimeEdit mTimeEditStart;
    private TimeEdit mTimeEditEnd;
    private EditText mEditTitle;
    private EditText mEditNote;
    private TextView mEditDate;

    private MeaButton mCreateButton;
    private MeaButton mSaveButton;

    /**
     * Day the event is saved to; updateEvent dereferences it, so by save time it must be set by
     * the constructor, by defaultInputFields or through the date dialog.
     */
    private Day mSelectedDay;
    /**
     * Only loaded in EDIT mode; the save and delete paths change and persist this same instance.
     */
    private CustomEvent mCurrentEvent;

    private Mode mCurrentMode;

    /**
     * Date string of the event's day in EDIT mode, or of the passed day in CREATE mode (empty when
     * no day was given); defaultInputFields compares it as a string against today's date.
     */
    private String mDefaultDate;

    /**
     * Static, so every instance of this fragment shares the one name set through setName.
     */
    private static String mName;

    /**
     * Taken from the inherited mDaoSession while the instance is being constructed.
     */
    private final CustomEventDao mDao = mDaoSession.getCustomEventDao();
    private static final String TAG = "CustomScheduleFragment";
	private View mCustomScheduleLayout;

	private boolean mComingFromList = false;

	/**
	 * Set by defaultInputFields or initInputFields, so the fields are filled from defaults or from
	 * the stored event only on the first onStart; later onStart calls leave their contents alone.
	 */
	private boolean mFieldInitialized = false;

    /**
     * Stays "NA" only until a time is picked or defaultInputFields or initInputFields runs.
     */
    private String selectedStartTime = "NA"; //If time is NULL on create

    /**
     * Null means no end time: updateEvent then builds the end stamp from 24:00:00 on the selected
     * day, and validInputs skips the order check.
     */
    private String selectedEndTime = null;

	/**
	 * Used when the system recreates the fragment: it opens in CREATE mode with no day.
	 */
	public CustomScheduleFragment(){
        // Delegates with a null Day, so the fragment opens in CREATE mode with an empty
        // mDefaultDate.
        this((Day) null);
    }

	/**
	 * Opens an existing event in EDIT mode; the event with eventID and its day must both exist,
	 * because both loaded objects are dereferenced at once.
	 */
	public CustomScheduleFragment(long eventID, Day selectedDay){
        mCurrentMode = Mode.EDIT;  //Edit == Details ;)
        mCurrentEvent = mDaoSession.getCustomEventDao().load(eventID);
        mDefaultDate = mDaoSession.getDayDao().loadDeep(mCurrentEvent.getDayId()).getDay_date();

        //Remove seconds if this part of day start or end exists
        mCurrentEvent.setStart(removeSeconds(mCurrentEvent.getStart()));
        if(mCurrentEvent.getEnd() != null){
            mCurrentEvent.setEnd(removeSeconds(mCurrentEvent.getEnd()));
        }

        // Kept apart from the event's own day; onCreateView hands it to ScheduleFragment.
        mSelectedDay = selectedDay;
    }

    /**
     * With a null day mDefaultDate is empty, which compares lower than any date string, so
     * defaultInputFields falls back to the first current or upcoming day.
     */
    public CustomScheduleFragment(Day day){
        mCurrentMode = Mode.CREATE;
        mSelectedDay = day;
        mDefaultDate = day != null ? day.getDay_date() : "";
    }

    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	Log.d(TAG, "OnCreateView");
        mCustomScheduleLayout = inflater.inflate(R.layout.custom_schedule, container, false);
        mCustomScheduleLayout.setBackgroundColor(mColors.getBackgroundColor());

        // Tells ScheduleFragment which day it returns to; skipped when no day is known.
        if(mSelectedDay != null) ScheduleFragment.setBackFromEventDetailsTrue(mSelectedDay);

        return mCustomScheduleLayout;
	}
	
	@Override
	public void onResume() {
		disableMenuButton();
		// Pan mode shifts the window so the focused input stays visible above the soft keyboard,
		// without resizing the layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		super.onResume();
	}

	@Override
	public void onPause() {
		enableMenuButton();
		super.onPause();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "OnStart");
		super.onStart();

        // Set to the new-appointment title first; the EDIT branch further down replaces it.
        setTitle(L.get(LKey.PLANNER_NAV_TITLE_NEW_APPOINTMENT));
        final View editButtons = mCustomScheduleLayout.findViewById(R.id.editButtons);

        // Each TimeEdit only reports the picked time through its listener; updateEvent reads the
        // fragment's selectedStartTime and selectedEndTime fields rather than the views.
        mTimeEditStart = new TimeEdit(mActivity, (TextView) mCustomScheduleLayout.findViewById(R.id.editStart), (TextView) mCustomScheduleLayout.findViewById(R.id.startTextView), (RelativeLayout) mCustomScheduleLayout.findViewById(R.id.editStartLayout)); 
        mTimeEditStart.setTextColor(mColors.getFontColor());
    	mTimeEditStart.setTimeEditListener(new TimeEdit.TimeEditListener() {
			@Override
			public void onTimeSelected(String selectedTime) {
				selectedStartTime = selectedTime;
			}
		});
		
        mTimeEditEnd = new TimeEdit(mActivity, (TextView) mCustomScheduleLayout.findViewById(R.id.editEnd), (TextView) mCustomScheduleLayout.findViewById(R.id.endTextView), (RelativeLayout) mCustomScheduleLayout.findViewById(R.id.editEndLayout)); 
        mTimeEditEnd.setTextColor(mColors.getFontColor());
        mTimeEditEnd.setHintTextColor(mColors.getFontColor());
        mTimeEditEnd.setHint(L.get(LKey.PLANNER_LBL_WITHOUT_END_TIME));
    	mTimeEditEnd.setTimeEditListener(new TimeEdit.TimeEditListener() {
			@Override
			public void onTimeSelected(String selectedTime) {
				selectedEndTime = selectedTime;
			}
		});

        mEditDate = (TextView) mCustomScheduleLayout.findViewById(R.id.editDate);
        mEditDate.setTextColor(mColors.getFontColor());
        
        TextView headerText = (TextView) mCustomScheduleLayout.findViewById(R.id.headerText);
        headerText.setText(L.get(LKey.PLANNER_LBL_CREATE_APPOINTMENT));
        headerText.setTextColor(mColors.getFontColor());

        mCreateButton = (MeaButton) mCustomScheduleLayout.findViewById(R.id.addEventButton);
        mCreateButton.setText(L.get(LKey.PLANNER_BTN_CREATE));
        mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// A fresh event is filled from the form, stored with isTemp set and synced; if
            	// validInputs rejects it, the form stays open behind its error toast.
            	CustomEvent e = updateEvent(new CustomEvent());
            	if(validInputs(e)){
	            	e.setIsTemp(true);
	                mDao.insert(e);
	                UserDataController.INSTANCE.syncUserData();
                    mActivity.getSupportFragmentManager().popBackStack();
            	}
            }
        });
        
        mSaveButton = (MeaButton) editButtons.findViewById(R.id.saveButton);
        mSaveButton.setText(L.get(LKey.GENERAL_BTN_SAVE));
        mSaveButton.setTextColor(mColors.getBackgroundColor());
        mSaveButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The loaded event is overwritten in place, so it keeps its key and
            	// insertOrReplace replaces the existing row.
            	mCurrentEvent = updateEvent(mCurrentEvent);
            	if(validInputs(mCurrentEvent)){
	                mDao.insertOrReplace(mCurrentEvent);
	                UserDataController.INSTANCE.syncUserData();
                    mActivity.getSupportFragmentManager().popBackStack();
            	}
            }
        });

        MeaButton deleteButton = (MeaButton) editButtons.findViewById(R.id.deleteButton);
        deleteButton.setText(L.get(LKey.GENERAL_BTN_DELETE));
        deleteButton.setTextColor(mColors.getBackgroundColor());
        deleteButton.getBackground().setColorFilter(mColors.getCorporateLinkColor(), PorterDuff.Mode.SRC_ATOP);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	deleteClick();
            }
        });
        
        // Dialog init
        RelativeLayout editDayLayout = (RelativeLayout) mCustomScheduleLayout.findViewById(R.id.editDayLayout);
		editDayLayout.setBackgroundColor(getContext().getResources().getColor(R.color.white));
		editDayLayout.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
            	mDateDialog.show();			
			}
		});

        /**
         * if no days in the future, disable Create Button
         */
        List<Day> days = DayQueries.getInstance().getCurrentAndFollowingDays();
        // Creating needs at least one current or upcoming day to attach the event to, so an empty
        // list disables the button and dims it to half opacity.
        if(days.size() == 0){
            mCreateButton.setEnabled(false);
            mCreateButton.setAlpha(0.5f);
        } else {
            mCreateButton.setEnabled(true);
            mCreateButton.setAlpha(1f);
        }

        // Keeps the day picked in the old dialog before it is replaced by one built from the fresh
        // day list.
        if (mDateDialog != null && mDateDialog.getSelectedDay() != null) mSelectedDay = mDateDialog.getSelectedDay();
        mDateDialog = new DateDialog(mActivity, days, mEditDate);

        mEditTitle = (EditText) mCustomScheduleLayout.findViewById(R.id.editTitle);
        String titleHint = "<i>" + L.get(LKey.PLANNER_LBL_PLACEHOLDER_TITLE) + "</i>";
        mEditTitle.setHint(Html.fromHtml(titleHint));
        // Re-checks the button on every title change, so clearing the title disables it at once.
        mEditTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				checkButtonClickable();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
		});

        mEditNote = (EditText) mCustomScheduleLayout.findViewById(R.id.editNote);
        String editNoteHint = "<i>" + L.get(LKey.PLANNER_LBL_PLACEHOLDER_NOTE_CONTENT) + "</i>";
        mEditNote.setHint(Html.fromHtml(editNoteHint));
        
        TextView dayText = (TextView) mCustomScheduleLayout.findViewById(R.id.dayTextView);
        dayText.setTextColor(mColors.getCorporateLinkColor());
        dayText.setText(L.get(LKey.PLANNER_LBL_DAY));
        
        TextView startText = (TextView) mCustomScheduleLayout.findViewById(R.id.startTextView);
        startText.setTextColor(mColors.getCorporateLinkColor());
        startText.setText(L.get(LKey.PLANNER_LBL_START_TIME));
        
        TextView endText = (TextView) mCustomScheduleLayout.findViewById(R.id.endTextView);
        endText.setTextColor(mColors.getCorporateLinkColor());
        endText.setText(L.get(LKey.PLANNER_LBL_END_TIME));
        
        mCustomScheduleLayout.findViewById(R.id.textInputsLayout).setBackgroundColor(getContext().getResources().getColor(R.color.white));
        mCustomScheduleLayout.findViewById(R.id.dateWrapper).setBackgroundColor(getContext().getResources().getColor(R.color.white));
        // CREATE shows a cancel button that pops the back stack and hides the keyboard; EDIT hides
        // the create button and header, shows the save/delete row and fills the fields from the
        // stored event.
        if(mCurrentMode.equals(Mode.CREATE)){
            enableLeftMultiPurposeButton(L.get(LKey.GENERAL_BTN_CANCEL), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.getSupportFragmentManager().popBackStack();
            		InputMethodManager imm = (InputMethodManager)mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            		imm.hideSoftInputFromWindow(mCustomScheduleLayout.getWindowToken(), 0);
                }
            });
            if(!mFieldInitialized) defaultInputFields();
        } else {
            setTitle(L.get(LKey.PLANNER_NAV_TITLE_APPOINTMENT_DETAILS));
            enableBackButton();
            mCreateButton.setVisibility(View.GONE);
            editButtons.setVisibility(View.VISIBLE);
            headerText.setVisibility(View.GONE);
            if(!mFieldInitialized) initInputFields();
        }
		disableMenuButton();

        /**
         * Enable, or disable Create Button depending on present data
         */
        checkButtonClickable();
	}

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public void setName(String name){
        mName = name;
    }
	
	public void setComingFromList(boolean isComingFromList){
		mComingFromList = isComingFromList;
	}

    /**
     * Works on the create button in CREATE mode and the save button in EDIT mode, making it
     * clickable only when the trimmed title is non-empty and the date dialog reports enabled. For
     * example a title of three spaces trims to empty, so the button stays unclickable with its
     * background alpha at 100 of 255.
     */
    private void checkButtonClickable(){
        TextView button = mCreateButton;

        if(mCurrentMode == Mode.EDIT){
            button = mSaveButton;
        }

        boolean clickable = true;

        if(mEditTitle.getText().toString().trim().equals("")){
            clickable = false;
        }

        if(!mDateDialog.enabled()){
            clickable = false;
        }

        button.setClickable(clickable);

        if(clickable){
            button.getBackground().setAlpha(255);
        } else {
            button.getBackground().setAlpha(100);
        }
    }

    /**
     * Deletion keeps the row: after the user confirms, the event is flagged deleted, not temporary
     * and needing sync, with a fresh timestamp, then updated in place, a sync is started and the
     * back stack is popped; the negative button only closes the dialog.
     */
    private void deleteClick(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
        alertDialog.setPositiveButton(L.get(LKey.GENERAL_BTN_YES), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                // Unix time in seconds as a string; 1700000000123 ms becomes "1700000000".
                mCurrentEvent.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000L));
                mCurrentEvent.setDeleted(true);
                mCurrentEvent.setIsTemp(false);
                mCurrentEvent.setNeedSync(true);
        		mDao.update(mCurrentEvent);
        		UserDataController.INSTANCE.syncUserData();
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        alertDialog.setNegativeButton(L.get(LKey.GENERAL_BTN_NO), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setMessage(L.get(LKey.PLANNER_ALERT_MSG_DELETE));
        AlertDialog actualDialog = alertDialog.create();
        actualDialog.show();	
	}    
    
    @Override
    protected void handleBackButton(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
        alertDialog.setTitle(L.get(LKey.ALERT_TITLE_ADVICE));
        alertDialog.setPositiveButton(L.get(LKey.GENERAL_BTN_OK), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int which) {
                confirmLeaveClicked();
            }
        });

        alertDialog.setNegativeButton(L.get(LKey.GENERAL_BTN_BACK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.setMessage(L.get(LKey.PLANNER_ALERT_MSG_CONFIRM));
        alertDialog.show();
    }

    private void confirmLeaveClicked(){
        // Checks mCurrentEvent as it was last loaded or saved, not the unsaved contents of the
        // form.
        if(validInputs((mCurrentEvent))) {
        	super.handleBackButton();
        }
    }

    /**
     * Copies the form state into e and builds epoch-millisecond start and end stamps by parsing
     * the selected day's date joined by a space with each time. Without an end time the end is
     * parsed from that date with 24:00:00. On a ParseException the stack trace is printed and any
     * stamp not yet assigned stays -1; the end is parsed before the start, so a bad end time
     * leaves both at -1.
     */
    private CustomEvent updateEvent(CustomEvent e){
        // A day picked in the dialog wins over the day from the constructor or from
        // defaultInputFields.
        if (mDateDialog.getSelectedDay() != null) mSelectedDay = mDateDialog.getSelectedDay();
        e.setDayId(mSelectedDay.getId());
        e.setTitle(mEditTitle.getText().toString());
        e.setDescription(mEditNote.getText().toString());
        e.setDate(mSelectedDay.getDay_date());

        e.setStart(selectedStartTime);
        e.setEnd(selectedEndTime);

        e.setConvention_id(mGlobalPreferences.getCurrentConventionLong());
        e.setDeleted(false);
        e.setNeedSync(true);
        e.setModifiedUnixTs(String.valueOf(System.currentTimeMillis() / 1000L));

        long startUnixTmp = -1;
        long endUnixTmp = -1;

        try {
        	if(!Utils.hasContent(selectedEndTime)){
                endUnixTmp = Format.ORIGIN_DATE_TIME_FORMAT_NO_SECONDS.parse(mSelectedDay.getDay_date() +  " " + 24 + ":" + "00" + ":" + "00").getTime();
            } else {
                endUnixTmp = Format.ORIGIN_DATE_TIME_FORMAT_NO_SECONDS.parse(mSelectedDay.getDay_date() +  " " + selectedEndTime).getTime();
            }
            startUnixTmp = Format.ORIGIN_DATE_TIME_FORMAT_NO_SECONDS.parse(mSelectedDay.getDay_date() +  " " + selectedStartTime).getTime();
        } catch (ParseException e2) {
            e2.printStackTrace();
        }

        e.setStartUnix(startUnixTmp);
        e.setEndUnix(endUnixTmp);
        return e;
    }
    
	/**
	 * Compares only the hours and minutes of start and end, both parsed as HH:mm; an end before
	 * the start shows an error toast and returns false. Equal times pass, so 10:00 to 10:00 is
	 * accepted while 10:00 to 09:45 is rejected. A parse failure is swallowed and leaves that
	 * calendar unchanged.
	 */
	private boolean validInputs(CustomEvent e){
        if(e.getEnd() == null) return true; //If the user leaves "end field" empty, 
        //we don't need to validate anything....

		DateFormat formatter = Format.createSimpleDateFormat("HH:mm");
        Calendar calenderStart = Format.createCalendarInstance();
        Calendar calenderEnd = Format.createCalendarInstance();

        try {
			calenderStart.setTime(formatter.parse(e.getStart()));
			if(Utils.hasContent(e.getEnd())){
				calenderEnd.setTime(formatter.parse(e.getEnd()));
			}
		} catch (ParseException e1) {
		}
        if (calenderEnd.before(calenderStart)) {
        	Toast.makeText(mActivity, L.get(LKey.ALERT_TITLE_ERROR), Toast.LENGTH_SHORT).show();
        	return false;
        }
        return true;
	}

    /**
     * Fills the form from the loaded event and seeds selectedStartTime and selectedEndTime from
     * it, so saving without touching the pickers keeps the stored times; a missing end shows the
     * without-end-time label while selectedEndTime keeps the event's empty or null value.
     */
    private void initInputFields(){
    	mEditTitle.setText(mCurrentEvent.getTitle());
        mEditNote.setText(mCurrentEvent.getDescription());

        mTimeEditStart.setText(mCurrentEvent.getStart());
        mTimeEditEnd.setText(!Utils.hasContent(mCurrentEvent.getEnd()) ? L.get(LKey.PLANNER_LBL_WITHOUT_END_TIME) : mCurrentEvent.getEnd());
        selectedStartTime = mCurrentEvent.getStart();
        selectedEndTime = mCurrentEvent.getEnd();
        mEditDate.setText(Format.convertDayFormat(mDefaultDate));
        mEditDate.setTextColor(mColors.getFontColor());
        mFieldInitialized = true;
    }

	private String convertInputFormat(String dateString){
		Date date = new Date();
        try {
			if(mGlobalPreferences.getDateFormat().equals("DMY")){
				date = Format.DATE_FORMAT_GER.parse(dateString);
			} else {
				date = (Format.DAY_FORMAT_EN).parse(dateString);
			}
		} catch (ParseException e) {
		}
		return Format.DAY_FORMAT.format(date);
	}
	
	/**
	 * Prefills CREATE mode: the start field shows the current time in 24-hour or 12-hour style,
	 * with German or English locale chosen by the date-format preference, while selectedStartTime
	 * always stores 24-hour HH:mm. For example at 14:05 with a non-DMY 12-hour setting the field
	 * shows "2:05 PM" and selectedStartTime is "14:05".
	 */
	private void defaultInputFields(){
        Date date = new Date();

        SimpleDateFormat timeFormat;
        if(mGlobalPreferences.getDateFormat().equals("DMY")){
            if(mGlobalPreferences.getTimeFormat().equals(Format.H24)) {
                timeFormat = Format.createSimpleDateFormat("HH:mm", Locale.GERMAN);
            } else {
                timeFormat = Format.createSimpleDateFormat("h:mm a", Locale.GERMAN);
            }
        } else {
            if(mGlobalPreferences.getTimeFormat().equals(Format.H24)) {
                timeFormat = Format.createSimpleDateFormat("HH:mm", Locale.ENGLISH);
            } else {
                timeFormat = Format.createSimpleDateFormat("h:mm a", Locale.ENGLISH);
            }
        }

        mTimeEditStart.setText(timeFormat.format(date));
        selectedStartTime = Format.createSimpleDateFormat("HH:mm", Locale.ENGLISH).format(date);

        String currentDateString = Format.DAY_FORMAT.format(date);

        // A default day later than today, by string comparison, is kept; otherwise, including an
        // empty default, the first current or upcoming day becomes the default and selected day,
        // and with no such day the date field stays unset.
        if(mDefaultDate.compareTo(currentDateString) > 0){
            mEditDate.setText(Format.convertDayFormat(mDefaultDate));
        } else {
            List<Day> days = DayQueries.getInstance().getCurrentAndFollowingDays();
            if(!days.isEmpty()){
                Day firstUpcomingDay = days.get(0);
                mDefaultDate = firstUpcomingDay.getDay_date();
                mSelectedDay = firstUpcomingDay;
                mEditDate.setText(Format.convertDayFormat(mDefaultDate));
            }
        }

        mFieldInitialized = true;
    }

    /**
     * Method to remove seconds, if this time contains seconds
     */
    private String removeSeconds(String timeWithSeconds){
        // Only strings of exactly eight characters lose their last three, so "09:30:00" becomes
        // "09:30", while "09:30" and "null" come back unchanged.
        int dateLength = timeWithSeconds.length();

        //The "null" string and times without seconds stay untouched
        if(timeWithSeconds.equals("null") || dateLength != 8){
            return timeWithSeconds;
        } else {
            return timeWithSeconds.substring(0, dateLength - 3);
        }
    }
    
    /**
     * EDIT also serves as the details view of an existing event; the mode picks which button
     * checkButtonClickable controls and which fields onStart fills.
     */
    public enum Mode{
        CREATE,
        EDIT;
    }
}
