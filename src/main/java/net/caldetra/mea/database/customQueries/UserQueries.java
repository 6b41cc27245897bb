/*
 * Keeps the user's own data for a convention in the local database in step with the server, and
 * reports what still has to be sent back. Each update method first clears flags for a convention,
 * then sets them only on ids that exist locally. The custom-event update works the same way,
 * except that it deletes rows instead of clearing flags. Query methods read rows whose sync flag
 * is set, so callers can upload added, removed or deleted items. Raw SQL updates go through
 * rawQuery, so each one steps its cursor to make the statement run.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Utils;

public class UserQueries extends BaseQueries {

	private static final String TAG = "UserQueries";
	private static UserQueries sInstance;

	public static UserQueries getInstance() {
		if (sInstance == null) {
			sInstance = new UserQueries();
		}
		return sInstance;
	}

	private UserQueries() {
	}

	@Override
	public List<Long> getUserGroupsLong() {
		return super.getUserGroupsLong();
	}

	@Override
	public List<String> getUserGroupsString() {
		return super.getUserGroupsString();
	}

	public String getUserGroupsAsString() {
		return getUserGroupsForQueries();
	}

	/**
	 * Replaces the stored custom events of a convention with the server list. The delete also
	 * drops rows flagged deleted or temporary in any convention, so pending local deletions and
	 * drafts are gone afterwards. A null or empty list leaves the convention with no custom
	 * events.
	 */
	public void updateCustomEvents(List<CustomEvent> customEvents, long convention_id) {

		CustomEventDao customEventDao = DatabaseController.mDaoSession.getCustomEventDao();

		customEventDao.queryBuilder()
				.whereOr(CustomEventDao.Properties.Convention_id.eq(convention_id),
						CustomEventDao.Properties.Deleted.eq(1),
						CustomEventDao.Properties.IsTemp.eq(1)
				)
				.buildDelete()
				.executeDeleteWithoutDetachingEntities();

		if(customEvents != null && !customEvents.isEmpty()){
			List<CustomEvent> customEventsToSave = new ArrayList<CustomEvent>();
			for(CustomEvent response : customEvents){
				// Reuses whatever entity the DAO still returns for this id, else starts a new one;
				// every field below is overwritten either way.
				CustomEvent itemToSave = customEventDao.load(response.getId());
				if(itemToSave == null){
					itemToSave = new CustomEvent();
				}

				// The day's date string is the base of both timestamps and is also stored on the
				// event.
				String dayDate = DayQueries.getInstance().getDay(response.getDayId()).getDay_date();

				itemToSave.setId(response.getId());
				itemToSave.setDeleted(false);
				itemToSave.setTitle(response.getTitle());
				itemToSave.setDescription(response.getDescription());
				itemToSave.setStart(response.getStart());
				itemToSave.setEnd(response.getEnd());

				// -1 marks a time that could not be parsed: if the end fails, the start is never
				// tried and both stay -1; if only the start fails, the end keeps its value.
				long endUnix = -1;
				long startUnix = -1;
				try {
					// An event without an end time ends at the close of its day, parsed from
					// dayDate followed by " 24:00:00"; otherwise dayDate is joined with the
					// event's own end, and likewise for the start.
					if(!Utils.hasContent(itemToSave.getEnd())){
						endUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(dayDate + " " + "24:00:00").getTime();
					} else {
						endUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(dayDate + " " + response.getEnd()).getTime();
					}
					startUnix = Format.ORIGIN_DATE_TIME_FORMAT.parse(dayDate + " " + response.getStart()).getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				itemToSave.setStartUnix(startUnix);
				itemToSave.setEndUnix(endUnix);

				itemToSave.setStart(response.getStart());
				itemToSave.setEnd(response.getEnd());
				itemToSave.setDate(dayDate);
				itemToSave.setModifiedUnixTs(response.getModifiedUnixTs());
				itemToSave.setDayId(response.getDayId());
				itemToSave.setConvention_id(convention_id);

				// Cleared flags mark the row as matching the server, so getCustomEvents will not
				// return it for upload.
				itemToSave.setIsTemp(false);
				itemToSave.setNeedSync(false);
				customEventsToSave.add(itemToSave);
			}

			customEventDao.insertOrReplaceInTx(customEventsToSave);
		}

	}

	/**
	 * Scope is the convention held in the global preferences, not a passed-in id.
	 */
	public void resetMyPlannerBlocks() {
		String update = "UPDATE " + "blocks" +
				" SET " + BlockDao.Properties.InPlaner.columnName + "=?"
				+ "," + BlockDao.Properties.NeedPlannerSync.columnName + "=?"
				+ " WHERE " + BlockDao.Properties.Convention_id.columnName + "=?";

		// rawQuery only runs the update once the cursor is moved
		Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0", mGlobalPrefs.getCurrentConventionString()});

		if (cursor != null && cursor.moveToFirst()) {
			// Body is empty on purpose; only the stepping matters.
			do {

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Makes the planner match the server list. Every block of the preference convention is cleared
	 * first. Then each listed id found in convention_id is marked as in the planner, with no
	 * pending sync, and so is its event, if any. Both steps cover the same blocks only when
	 * convention_id is the current convention. Unknown ids are skipped, and a null or empty list
	 * leaves the planner empty.
	 */
	public void updateMyPlanner(List<String> addedIds, long convention_id) {
		resetMyPlannerBlocks();
		if (addedIds != null && !addedIds.isEmpty()) {
			BlockDao blockDao = DatabaseController.mDaoSession.getBlockDao();
			List<Block> blocks = new ArrayList<>();
			List<Event> eventsToUpdate = new ArrayList<>();
			//Update only the available blocks
			for (String id : addedIds) {

				// unique() yields null when no block matches, and the check below skips that id.
				Block block = blockDao.queryBuilder().where(
						BlockDao.Properties.Id.eq(id)
						, BlockDao.Properties.Convention_id.eq(convention_id)
				).unique();

				if (block != null) {

					block.setNeedPlannerSync(false);
					block.setInPlaner(true);
					Event event = block.getEvent();
					if (event != null) {
						event.setIsInPlanner(true);
						eventsToUpdate.add(event);
					}
					blocks.add(block);
				}
			}

			// Events are written before blocks, each list in its own transaction; an empty list
			// skips its write.
			if(!eventsToUpdate.isEmpty()){
				DatabaseController.mDaoSession.getEventDao().updateInTx(eventsToUpdate);
			}
			if (!blocks.isEmpty()) {
				DatabaseController.mDaoSession.getBlockDao().updateInTx(blocks);
			}


		}
	}

	public void resetBookings() {
		String update = "UPDATE " + "blocks" +
				" SET " + BlockDao.Properties.IsBooked.columnName + "=?"
				+ " WHERE " + BlockDao.Properties.Convention_id.columnName + "=?";

		Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(update, new String[]{"0", mGlobalPrefs.getCurrentConventionString()});

		if (cursor != null && cursor.moveToFirst()) {
			do {

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Same reset-then-mark pattern as updateMyPlanner, but for the booked flag only, with no sync
	 * flag or event involved; ids missing from convention_id are skipped.
	 */
	public void updateBookings(List<String> addedIds, long convention_id) {
		resetBookings();
		if (addedIds != null && !addedIds.isEmpty()) {
			BlockDao blockDao = DatabaseController.mDaoSession.getBlockDao();
			List<Block> blocks = new ArrayList<>();

			//Update only the available blocks
			for (String id : addedIds) {
				Block block = blockDao.queryBuilder().where(
						BlockDao.Properties.Id.eq(id)
						, BlockDao.Properties.Convention_id.eq(convention_id)
				).unique();

				if (block != null) {
					block.setIsBooked(true);
					blocks.add(block);
				}
			}

			if (!blocks.isEmpty()) {
				DatabaseController.mDaoSession.getBlockDao().updateInTx(blocks);
			}
		}
	}

	/**
	 * Unlike resetMyPlannerBlocks there is no WHERE clause, so planner flags are cleared on blocks
	 * of every convention.
	 */
	public void resetAllMyPlannerBlocks() {
		String update = "UPDATE " + "blocks" +
				" SET " + BlockDao.Properties.InPlaner.columnName + "=?" + "," + BlockDao.Properties.NeedPlannerSync.columnName + "=?" ;

		Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(update, new String[]{"0", "0"});

		if (cursor != null && cursor.moveToFirst()) {
			do {

			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	/**
	 * Ids of blocks added to the planner locally and not yet synced: in planner = 1 and needs sync
	 * = 1 in the given convention. An empty list means nothing to upload.
	 */
	public List<Long> getAddedMyPlanerBlocks(String convention_id) {

		String select = "SELECT " + BlockDao.Properties.Id.columnName + " FROM " + "blocks"
				+ " WHERE " + BlockDao.Properties.InPlaner.columnName + " =?"
				+ " AND " + BlockDao.Properties.NeedPlannerSync.columnName + " =?";

		select = select + " AND " + BlockDao.Properties.Convention_id.columnName + " =?";

		String[] selectionArgs = new String[]{"1", "1", convention_id };

		Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(select, selectionArgs);
		List<Long> ids = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				ids.add(cursor.getLong(0));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ids;
	}

	/**
	 * Counterpart of getAddedMyPlanerBlocks: needs sync = 1 but in planner = 0, meaning blocks
	 * removed locally and still to report.
	 */
	public List<Long> getRemovedMyPlanerBlocks(String convention_id) {

		String select = "SELECT " + BlockDao.Properties.Id.columnName + " FROM " + "blocks"
				+ " WHERE " + BlockDao.Properties.InPlaner.columnName + " =?"
				+ " AND " + BlockDao.Properties.NeedPlannerSync.columnName + " =?"
				+ " AND " + BlockDao.Properties.Convention_id.columnName + " =?";

		String[] selectionArgs = new String[]{"0", "1", convention_id};

		Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(select, selectionArgs);
		List<Long> ids = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				ids.add(cursor.getLong(0));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return ids;
	}

	/**
	 * Reads ids of events that are not deleted but are flagged for sync, then loads each entity by
	 * id, one lookup per row.
	 */
	public List<CustomEvent> getCustomEvents(String convention_id) {


		String select = "SELECT " + CustomEventDao.Properties.Id.columnName
				+ " FROM " + "CUSTOM_EVENT"
				+ " WHERE " + CustomEventDao.Properties.Deleted.columnName + " =?"
				+ " AND " + CustomEventDao.Properties.NeedSync.columnName + " =? ";

		select = select + " AND " + CustomEventDao.Properties.Convention_id.columnName + " =?";

		String[] selectionArgs = { "0", "1", convention_id };

		Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(select, selectionArgs);
		List<CustomEvent> customEventList = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				customEventList.add(DatabaseController.mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return customEventList;
	}

	/**
	 * Every event of the convention flagged deleted, whatever its sync flag, loaded one by one as
	 * in getCustomEvents.
	 */
	public List<CustomEvent> getDeletedCustomEvents(String convention_id) {


		String select = "SELECT " + CustomEventDao.Properties.Id.columnName
				+ " FROM " + "CUSTOM_EVENT"
				+ " WHERE " + CustomEventDao.Properties.Deleted.columnName + " =?";

		select = select + " AND " + CustomEventDao.Properties.Convention_id.columnName + " =?";

		String[] selectionArgs = new String[]{"1", convention_id };

		Cursor cursor = DatabaseController.getDaoSession().getDatabase().rawQuery(select, selectionArgs);
		List<CustomEvent> customEventList = new ArrayList<>();

		if (cursor != null && cursor.moveToFirst()) {
			do {
				customEventList.add(DatabaseController.mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return customEventList;
	}

	public void deleteAllCustomEvents() {
		CustomEventDao customEventDao = DatabaseController.mDaoSession.getCustomEventDao();
		customEventDao.deleteAll();
	}

	/**
	 * Wipes local user state: planner flags on blocks of all conventions and every custom event.
	 * It then calls the reset methods of the exhibitor, person, note, location, quiz and reminder
	 * query classes and of the global preferences.
	 */
	public void deleteAllUserData() {
		resetAllMyPlannerBlocks();
		deleteAllCustomEvents();
		ExhibitorQueries.getsInstance().resetAllMyExhibitorFavs();
		new PersonQueries().resetMyPersonFavs();
		NoteQueries.getInstance().resetAllMyNotes();
		LocationsQueries.getInstance().resetAllMyLocationVisits();
		QuizQueries.getInstance().resetAllQuizUserdata();
		ReminderQueries.getInstance().deleteRemindersForCurrentUser();

		GlobalPreferences.getInstance().resetAllVersions();
		GlobalPreferences.getInstance().resetAllNotificationTimestamps();
		GlobalPreferences.getInstance().resetUserDataSync();
	}
}
