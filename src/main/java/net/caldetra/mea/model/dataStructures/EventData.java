package net.caldetra.mea.model.dataStructures;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.SpeakerComparator;

/**
 * All data for an event. This includes an event itself, its block and day, custom-event,
 * bookmark information and general booked information.
 * For a custom-event a dummy event and block are created.
 * Class fields contain formatted and combined data of the greenDAO entities for convenience.
 */
public abstract class EventData{
	private static final String TAG = EventData.class.getSimpleName();

	// handles
	public Day mDay;	
	public Event mEvent;
	public Block mBlock; 
	public boolean mIsInPlaner;
	public boolean mIsBooked;
	public boolean isBookingDisabled;
	public boolean isBookingClosed;
	public boolean mIsBookedAble;
	public boolean mIsCustomEvent;
	
	public String mStartTime;
	public String mEndTime;
	public String mRoom;
	public int speakerListSize;

	
	private static final int TIME_STANDARD_LENGTH = 8;
	private static final int TIME_SECONDS_LENGTH = 3;
	
	
	/**
	 * Combined string of all speakers of an event,
	 * each with the initial of the first name and the last name.
	 */
	
	public String mSpeakers;
	
	public String speakerStringExport;
	
	public String blockCategoriesString;
	
	public List<BlockCategory> blockCategories = new ArrayList<BlockCategory>();
	
	public String mSearchTerm = null;
	
	
	private boolean isRunning = false;
	private boolean isPast = false;
	private boolean isUpcoming = false;
	
	public EventData(Day day, Block block, Event event, boolean inPlaner){
		mDay = day;
		mBlock = block;
		mEvent = event;
		// The lowercased name is taken before the search term can wrap the name in bold tags, so
		// matching runs on the plain name.
		String nameCons = mEvent.getName().toLowerCase();

		
		// initSearchTerm is abstract and runs here, before the subclass constructor has set its
		// own fields; an override must not depend on them.
		mSearchTerm = initSearchTerm();
		
		// Highlight the event name if it contains the search term
		if(mSearchTerm != null){
			if(nameCons.contains(mSearchTerm.toLowerCase())){
				mEvent.setName("<b>"+ mEvent.getName() + "</b>");
			}
		}

		// Collection of event BlockCategories.
		for( BlockHaveBlockCategory bhbc: mBlock.getHaveBlockCategory() ){
			blockCategories.add(bhbc.getBlockCategory());
		}
		
		// Compile a list of all blockCategories to display them in the Event list.
		StringBuilder tempString = new StringBuilder();
		// A null category is skipped, and the separator is only placed between appended names.
		for(int i=0; i< blockCategories.size(); i++){
			if(blockCategories.get(i) != null){
				if(tempString.length() > 0){
					tempString.append(", ");
				}
				tempString.append(blockCategories.get(i).getName());
			}
		}
		blockCategoriesString = tempString.toString();
		

		
		mIsInPlaner = inPlaner;
		
		// The booked status also depends on the booking field, which has to be validated.
		mIsBooked = mBlock.getIsBooked() && Utils.hasContent(mBlock.getBooking()) && (mBlock.getBooking().equals("disabled") != true);
		
		// Only "closed" or "disabled" make the block not bookable; any other value, empty
		// included, leaves it bookable.
		if(Utils.hasContent(mBlock.getBooking()) && (mBlock.getBooking().equals("closed") || mBlock.getBooking().equals("disabled"))){
			isBookingDisabled = (mBlock.getBooking().equals("disabled")) ? true : false;		
			isBookingClosed = (mBlock.getBooking().equals("closed")) ? true : false;		

			mIsBookedAble = false;
		}else{
			mIsBookedAble = true;
		}
		
		mStartTime = mBlock.getStart();
		mEndTime = mBlock.getEnd();
		mRoom = mBlock.getRoom();

		if(mStartTime != null){
			// Times of exactly eight characters lose the seconds, e.g. "09:30:00" becomes "09:30";
			// other lengths are kept as given.
			mStartTime = removeSeconds(mStartTime);
		}
		
		if(mEndTime != null){
			mEndTime = removeSeconds(mEndTime);
		}
		
        // The speaker relation is reset so the list below is reloaded for this event rather than
        // reused from a cached copy.
        mEvent.resetEventsHaveSpeakersList();
		setEventStates();
		
		List<Person> speaker = new ArrayList<Person>();
	
		List<EventsHaveSpeakers> eventsHaveSpeakers = mEvent.getEventsHaveSpeakersList();
		int sizeCons = eventsHaveSpeakers.size();
		// Sorting happens in place on the list the event returns.
		Collections.sort(eventsHaveSpeakers, new SpeakerComparator());

		// The count includes null speakers and speakers without both names, so it can exceed the
		// names shown.
		speakerListSize = sizeCons;
		
		for( int i=0; i < sizeCons; i++){
			speaker.add(eventsHaveSpeakers.get(i).getPerson());
		}
		
		// Combined list of speaker names
		StringBuilder mSpeakersTemp = new StringBuilder();
		StringBuilder mSpeakersTemp2 = new StringBuilder();

		for(int i = 0; i < sizeCons; i++){
			// Skip missing speakers
			if(speaker.get(i) != null){
				String title = speaker.get(i).getTitle();

				String firstname = speaker.get(i).getFirstname();
				String lastname =  speaker.get(i).getLastname();
				// A null first or last name stays null here, and the speaker is skipped by the
				// content check below.
				String firstnameCons = firstname != null ? firstname.toLowerCase() : null;
				String lastnameCons = lastname != null ? lastname.toLowerCase() : null;

				if(Utils.hasContent(firstname) && Utils.hasContent(lastname)){
					// 1. If mSearchTerm is defined
					// 2. If firstname or lastname of the current speaker contains mSearchTerm
					// 3. Then the speaker's name is bolded in the list.
					if(mSearchTerm != null && (firstnameCons.contains(mSearchTerm.toLowerCase()) || lastnameCons.contains(mSearchTerm.toLowerCase()))){
						// A null or empty title is left out.
						if(title != null && title.isEmpty() == false){
							mSpeakersTemp.append(title+" ");
							mSpeakersTemp2.append(title+" ");
						}

						mSpeakersTemp.append("<b>");
						mSpeakersTemp.append(firstname.substring(0, 1));
						mSpeakersTemp.append(". ");
						mSpeakersTemp.append(lastname);
						mSpeakersTemp.append("</b>");

						mSpeakersTemp2.append("<b>");
						mSpeakersTemp2.append(firstname);
						mSpeakersTemp2.append(" ");
						mSpeakersTemp2.append(lastname);
						mSpeakersTemp2.append("</b>");
					}else{
						if(title != null && title.isEmpty() == false){
							mSpeakersTemp.append(title+" ");
							mSpeakersTemp2.append(title+" ");
						}

						mSpeakersTemp.append(firstname.substring(0, 1));
						mSpeakersTemp.append(". ");
						mSpeakersTemp.append(lastname);

						mSpeakersTemp2.append(firstname);
						mSpeakersTemp2.append(" ");
						mSpeakersTemp2.append(lastname);
					}

					// Add commas to the list ...
					if(i != sizeCons-1){
						mSpeakersTemp.append(", ");
						mSpeakersTemp2.append(", ");
					}
				}
			}
		}

		// Remove last comma
        if (mSpeakersTemp.toString().endsWith(", ")) {
            mSpeakers = mSpeakersTemp.toString().substring(0, mSpeakersTemp.length() - 2);
        } else {
            mSpeakers= mSpeakersTemp.toString();
        }

        speakerStringExport = mSpeakersTemp2.toString(); 
	}
	
	public EventData(Day day, CustomEvent customEvent){
		mDay = day;
		mCustomEvent = customEvent;

		mIsInPlaner = true;
		mIsCustomEvent = true;
		mIsBooked = false;
		mIsBookedAble = false;

		// Seconds are appended only to the start time, e.g. "14:05" becomes "14:05:00"; the end
		// time keeps whatever format it had.
		mStartTime = customEvent.getStart() + ":00";
		mEndTime = customEvent.getEnd();
		
		mSearchTerm = initSearchTerm();
		
		// Any time format other than "24" re-parses both times; on a parse error the times keep
		// their previous text.
		if(!GlobalPreferences.getInstance().getTimeFormat().equals(Format.H24)){
			try {
				// convert start time
				mStartTime = Format.createSimpleDateFormat("HH:mm:ss").format(Format.TIME_FORMAT_GER.parse(mStartTime));

				// convert end time
				if(mEndTime != null){
					mEndTime = Format.createSimpleDateFormat("HH:mm:ss").format(Format.TIME_FORMAT_GER.parse(mEndTime));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		// Any AM or PM marker is cut off with everything after it, e.g. "02:05 PM" becomes "02:05
		// ".
		if(mStartTime.contains("AM")){
			mStartTime = mStartTime.substring(0,mStartTime.indexOf("AM"));
		}
		
		if(mStartTime.contains("PM")){
			mStartTime = mStartTime.substring(0,mStartTime.indexOf("PM"));
		}
		
		if(mEndTime != null) {
			if (mEndTime.contains("AM")) {
				mEndTime = mEndTime.substring(0, mEndTime.indexOf("AM"));
			}

			if (mEndTime.contains("PM")) {
				mEndTime = mEndTime.substring(0, mEndTime.indexOf("PM"));
			}
		}
		
		// Since an event is the main handle we should create a dummy event, 
		// to make displaying the customEvents along with other event integrate
		// more smoothly.
		mEvent = new Event();
		// The dummy event and block let custom events go through the same display and state code
		// as real events.
		mEvent.setConvention_id(customEvent.getConvention_id());
		mEvent.setName(customEvent.getTitle());
		mEvent.setDesc(customEvent.getDescription());
		mEvent.setIsInPlanner(true); // custom events are always in the planner.
		mEvent.setType("event");
		mBlock = new Block();
		// the block for the event. Used to display time and room.
		mBlock.setRoom("");
		mBlock.setInPlaner(true);
		mBlock.setStart(mStartTime);
		mBlock.setEnd(mEndTime);
		mRoom = "";

		String eventNameTemp = mEvent.getName().toLowerCase();
		if(mSearchTerm != null && eventNameTemp.contains(mSearchTerm.toLowerCase())){
			mEvent.setName("<b>"+mEvent.getName()+"</b>");
		}
		
		// This must follow the dummy block setup because setEventStates reads start and end from
		// mBlock.
		setEventStates();
	}
	

	
	private void setEventStates(){
				
		Date startDate = null;
		Date endDate = null;
		
		try {
			// parse start and end date and call isInTime to check whether the event is past, running or upcoming
			startDate = Format.ORIGIN_DATE_TIME_FORMAT_NO_SECONDS.parse(mDay.getDay_date() + " " + mBlock.getStart());
			
			if(!Utils.hasContent(mBlock.getEnd())){
				// A block without an end is treated as lasting until 24:00 of its day.
				endDate = Format.ORIGIN_DATE_TIME_FORMAT_NO_SECONDS.parse(mDay.getDay_date() + " " + "24:00");
			}else{
				endDate = Format.ORIGIN_DATE_TIME_FORMAT_NO_SECONDS.parse(mDay.getDay_date() + " " + mBlock.getEnd());
			}
				
			// isInTime returns 0 for past, 1 for running, 2 for upcoming and -1 on error; on
			// error, or on a parse error, all three state flags stay false.
			switch(Utils.isInTime(startDate, endDate)){
			case 0:
				isPast = true;
				break;
			case 1:
				isRunning = true;
				break;
			case 2:
				isUpcoming = true;
				break;
			case -1:
				Log.e(TAG, "error while isInTime from Utils");
				break;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		
	}
	
	/**
	 * This constructor leaves all handles null, so setEventStates and the state getters reflect
	 * only the defaults.
	 */
	public EventData(){
		mSearchTerm = initSearchTerm();
	}
	
	
	public boolean isPast(){
		return isPast;
	}
	
	public boolean isUpcoming(){
		return isUpcoming;
	}
	
	public boolean isRunning(){
		return isRunning;
	}
	
	private String removeSeconds(String time){
		int endSub;
		// The literal text "null" is returned unchanged, so it is never shortened.
		if(time.equals("null")){
			return time;
		}else{
			int length = time.length();
			
			if(length == TIME_STANDARD_LENGTH){
				endSub = length - TIME_SECONDS_LENGTH;
				return time.substring(0, endSub);
			}
			
			return time;
		}		 	
	}
	
	public CustomEvent mCustomEvent;
	/**
	 * Returns the search term used to highlight names, or null if there is none.
	 */
	public abstract String initSearchTerm();
}
