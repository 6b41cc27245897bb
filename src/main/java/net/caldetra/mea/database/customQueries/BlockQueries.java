/*
 * Builds SQL over the schedule tables (blocks, days, events, categories, user-group links,
 * speakers, reminders and custom events) and turns the returned ids into deeply loaded entities or
 * EventData rows for agenda, search and dashboard screens. Most block queries go through
 * getBlockSQL, which fixes the convention and the user-group visibility rule, and then through
 * queryBlockDeep, which reloads each returned id with loadDeep. The agenda, filter and search
 * methods collect top-level items and child blocks separately, sort both by start time and then
 * flatten them so each child follows its parent. BlockFilter turns the selected agenda filters
 * into a WHERE fragment. The dashboard method narrows blocks by clock time using a fixed HH:mm:ss
 * format.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import net.caldetra.mea.constants.Format;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.dataStructures.EventData;
import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.AgendaFilterHelper;
import net.caldetra.mea.util.DateUtil;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.UserDataHelper;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.util.comparators.EventStartTimeComparator;
import net.caldetra.mea.util.localization.L;
import net.caldetra.mea.util.localization.LKey;

/**
 * Singleton query helper; apart from the day join built once it keeps no state of its own, and it
 * reads mGlobalPrefs and getUserGroupsForQueries from BaseQueries.
 */
public class BlockQueries extends BaseQueries {

    private static final String TAG = BlockQueries.class.getSimpleName();
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BlockQueries sInstance;
    /**
     * Inner join from blocks to days on the block's day id, built once and reused by the per-day
     * queries; being an inner join, it drops blocks whose day row is missing.
     */
    private String mDayJoin;

    public static BlockQueries getInstance() {
        if (sInstance == null) sInstance = new BlockQueries();
        return sInstance;
    }

    private BlockQueries() {
        mDayJoin = " INNER JOIN days ON " +
                "blocks." + BlockDao.Properties.Day_id.columnName + " = days." + DayDao.Properties.Id.columnName;
    }

    /**
     * Returns SQL that selects distinct block ids of one convention, limited to blocks linked to
     * one of the user's groups or not linked to any group. The left join gives a NULL group id for
     * ungrouped blocks, which the IS NULL arm admits, and DISTINCT collapses the extra rows of a
     * block with several group links. The join text is placed right after that join, so it must
     * start with a space and a join keyword.
     */
    private String getBlockSQL(String joinStatement, String whereStatement, String orderBy, String... conventionIdParam) {
        // An extra argument overrides the convention, otherwise the current one from
        // GlobalPreferences is used. It is written into the SQL text, not bound, so callers'
        // selection args cover only the placeholders in their own join and where text.
        String conventionId = conventionIdParam != null && conventionIdParam.length > 0 ?
                conventionIdParam[0] : GlobalPreferences.getInstance().getCurrentConventionString();

        String SQL = "SELECT DISTINCT " +
                "blocks." + BlockDao.Properties.Id.columnName + " " +
                "FROM blocks " +
                "LEFT OUTER JOIN Block_have_UserGroup ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = " +
                "Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName +
                joinStatement + " " +
                "WHERE blocks." + BlockDao.Properties.Convention_id.columnName + " =" + conventionId + " AND " +
                "(Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ") OR " +
                "Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        // The where text follows AND, so it must not begin with AND itself, but it may end with a
        // GROUP BY, as getBlockRooms passes.
        if (!whereStatement.isEmpty()) SQL += " AND " + whereStatement;

        // ORDER BY goes last; callers that append GROUP BY to the returned string, as
        // getFilteredBlocks does, pass an empty order so the clauses stay in valid sequence.
        if (!orderBy.isEmpty())
            SQL += " ORDER BY " + orderBy;
        return SQL;
    }

    /**
     * Loads the visible blocks of the current convention whose room equals the given text and
     * wraps them with their own day, event and stored planner flag. No order is requested, so the
     * rows come back in whatever order the database returns them.
     */
    public List<EventData> getEventsByRooms(String room) {
        String SQL = getBlockSQL("",
                BlockDao.Properties.Room.columnName + " =? ",
                "");
        String[] arguments = new String[]{room};

        return createEventData(queryBlockDeep(SQL, arguments));
    }

    /**
     * Builds one day's agenda: top-level blocks and custom events sorted by start, each followed
     * by its child blocks when hasSubSessions is set. A leading null entry is added when
     * addEmptyDay is true, and a jump marker when the day is today. Children are only emitted
     * under a parent found in this day's top-level list.
     */
    public List<EventData> getEventDataByDay(Day day, boolean addEmptyDay, boolean hasSubSessions) {

        List<EventData> result = new ArrayList<>();
        List<EventData> daysAndCustomEvents = new ArrayList<>();
        List<EventData> childrean = new ArrayList<>();

        // Top-level blocks only, meaning a parent id that is SQL NULL or the text 'null'.
        List<Block> blocks = BlockQueries.getInstance().getBlocksByDayId(day.getId());

        for (Block block : blocks) {
            // The planner flag comes from UserDataHelper here, not from the block's stored column
            // as createEventData uses.
            boolean inPlaner = UserDataHelper.isInPlaner(block);
            daysAndCustomEvents.add(new EventData(day, block, block.getEvent(), inPlaner) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            });
        }

        // A null filter list leaves every filter flag off, so getCustomEventsForDay returns all
        // non-deleted custom events of the day with no time condition.
        List<CustomEvent> customEvents = getCustomEventsForDay(null, day.getId());
        for (CustomEvent event : customEvents) {
            daysAndCustomEvents.add(new EventData(day, event) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            });
        }

        if (hasSubSessions) {
            // Only blocks with a real parent id; they are held back and inserted under their
            // parent in the merge loop below.
            List<Block> childBlocks = BlockQueries.getInstance().getAllChildsForDayId(day.getId());

            for (Block block : childBlocks) {
                boolean inPlaner = UserDataHelper.isInPlaner(block);
                childrean.add(new EventData(day, block, block.getEvent(), inPlaner) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                });
            }
        }

        // Children are sorted separately so that, during the merge, the children of each parent
        // come out in start order.
        if (daysAndCustomEvents.size() != 0)
            Collections.sort(daysAndCustomEvents, new EventStartTimeComparator());
        if (childrean.size() != 0) Collections.sort(childrean, new EventStartTimeComparator());

        // The null entry is a placeholder at the head of the list; a jump marker, if any, comes
        // after it.
        if (addEmptyDay) result.add(null);
        // The day is turned into a Date with the user's date format; when that yields null no jump
        // marker is added.
        Date currentDate = DateUtil.INSTANCE.getDateFromDay(day, GlobalPreferences.getInstance().getDateFormat());
        if (currentDate != null && DateUtils.isToday(currentDate.getTime())) {
            result.add(generateJumpToCurrentEvent());
        }

        // Each child is compared with each top-level entry. A child matches when its parent-id
        // text equals the entry's block id as text, for example Parent_id "42" matches a block
        // with id 42.
        for (EventData dailyMeeting : daysAndCustomEvents) {
            result.add(dailyMeeting);

            for (EventData child : childrean) {

                if (child.mBlock.getParent_id().equals(String.valueOf(dailyMeeting.mBlock.getId()))) {
                    result.add(child);
                }
            }
        }

        return result;
    }

    /**
     * Returns visible blocks of a day that have a parent. The != 'null' test also drops rows whose
     * parent id is SQL NULL, because any comparison with NULL yields NULL, which WHERE treats as
     * false.
     */
    public List<Block> getAllChildsForDayId(long dayId) {
        String[] args = new String[]{
                "null",
                String.valueOf(dayId)
        };

        // Placeholder order matches args: first the 'null' parent text, then the day id.
        String where = "blocks." + BlockDao.Properties.Parent_id.columnName + " !=?" +
                " AND days." + DayDao.Properties.Id.columnName + " =?";

        String SQL = getBlockSQL(mDayJoin, where, "");
        return queryBlockDeep(SQL, args);
    }

    /**
     * Returns the visible children of one block in the current convention, ordered by the start
     * column ascending as stored.
     */
    public List<Block> getAllChildsForBlockId(long blockId) {
        String[] args = new String[]{
                String.valueOf(blockId)
        };

        String where = "blocks." + BlockDao.Properties.Parent_id.columnName + " =?";

        String SQL = getBlockSQL("", where, "blocks." + BlockDao.Properties.Start.columnName + " ASC ");
        return queryBlockDeep(SQL, args);
    }

    /**
     * Returns the top-level visible blocks of a day. The first placeholder receives the text
     * 'null' for the parent test and the second the day id, matching args.
     */
    public List<Block> getBlocksByDayId(long dayId) {
        String[] args = new String[]{
                "null",
                String.valueOf(dayId)
        };

        // Top-level blocks may store either SQL NULL or the text 'null' as parent id, so both are
        // accepted.
        String where = "(blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )" +
                " AND days." + DayDao.Properties.Id.columnName + " =?";

        String SQL = getBlockSQL(mDayJoin, where, "");
        return queryBlockDeep(SQL, args);
    }

    /**
     * Builds its own SQL instead of using getBlockSQL, because here the convention is bound as a
     * parameter and the speaker link table needs extra joins. The same convention string fills the
     * first and third placeholders: the block's convention and the speaker link's convention.
     */
    public List<Block> getBlocksForSpeaker(String id) {
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                id,
                mGlobalPrefs.getCurrentConventionString()
        };

        String joins = " LEFT JOIN events ON " +
                "blocks." + BlockDao.Properties.Event_id.columnName + " = events." + EventDao.Properties.Id.columnName + " " +

                "LEFT JOIN Block_have_UserGroup ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = " +
                "Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName + " " +

                "LEFT JOIN events_have_speakers ON " +
                "events." + EventDao.Properties.Id.columnName + " = events_have_speakers." + EventsHaveSpeakersDao.Properties.Event_id.columnName;

        // Although the speaker table is left-joined, requiring its speaker id to equal the
        // argument keeps only blocks whose event has that speaker, so the join behaves like an
        // inner join.
        String where = "blocks." + BlockDao.Properties.Convention_id.columnName + " =?" +
                " AND events_have_speakers." + EventsHaveSpeakersDao.Properties.Speaker_id.columnName + " =?" +
                " AND events_have_speakers." + EventsHaveSpeakersDao.Properties.Convention_id.columnName + " =?";

        where += " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")";
        where += " OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        // DISTINCT collapses the repeated rows that a block gets from several group or speaker
        // links.
        String SQL = "SELECT DISTINCT blocks." + BlockDao.Properties.Id.columnName +
                " FROM blocks" +
                joins +
                " WHERE " + where;

        return queryBlockDeep(SQL, args);
    }


    /* START BlockCategory Queries */

    /***
     * get all blockCategories with blocks where userGroups can be set
     */
    public List<BlockCategory> getBlockCategories() {
        // Links categories to blocks and to their group links; because the where clause tests
        // block columns, a category is returned only when at least one linked block is top-level,
        // in the current convention and visible to the user.
        String joins = " LEFT JOIN Block_have_BlockCategory ON " +
                "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " = Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " " +

                "LEFT JOIN blocks ON " +
                "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " = " +
                "blocks." + BlockDao.Properties.Id.columnName + " " +

                "LEFT JOIN Block_have_UserGroup ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = " +
                "Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName;

        // The ORDER BY on category position is appended inside the where string, because the final
        // SQL ends with that string.
        String where = "blocks." + BlockDao.Properties.Convention_id.columnName + " =?" +
                " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";

        where += " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")";
        where += " OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) ORDER BY BLOCK_CATEGORY." + BlockCategoryDao.Properties.Position.columnName + " ASC";

        // Bound in order: current convention, then the text 'null' for the parent-id test.
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                "null"
        };


        // DISTINCT on the category id leaves one row per category however many blocks and group
        // links match; queryBlockCategoryDeep then reloads each id.
        String SQL = "SELECT DISTINCT " +
                "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " " +
                "FROM BLOCK_CATEGORY" +
                joins + " " +
                "WHERE " + where;

        return queryBlockCategoryDeep(SQL, args);
    }

    /***
     * get the given blockCategories with blocks where userGroups can be set
     */
    public List<BlockCategory> getBlockCategoriesPrefiltered(List<Long> categoryIds) {
        // Same query as getBlockCategories, with an extra IN list restricting the category ids.
        String joins = " LEFT JOIN Block_have_BlockCategory ON " +
                "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " = Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " " +

                "LEFT JOIN blocks ON " +
                "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " = " +
                "blocks." + BlockDao.Properties.Id.columnName + " " +

                "LEFT JOIN Block_have_UserGroup ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = " +
                "Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName;

        String where = "blocks." + BlockDao.Properties.Convention_id.columnName + " =?" +
                " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";

        // Ids are joined with commas and the trailing comma dropped, for example [3, 7] gives
        // "3,7". The list must not be empty: with no ids, substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        String categoryIdsString = "";
        for (Long id : categoryIds) {
            categoryIdsString += id + ",";
        }
        categoryIdsString = categoryIdsString.substring(0, categoryIdsString.length() - 1);

        where += " AND BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " IN (" + categoryIdsString + ")";

        where += " AND (Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")";
        where += " OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL ) ORDER BY BLOCK_CATEGORY." + BlockCategoryDao.Properties.Position.columnName + " ASC";

        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                "null"
        };


        String SQL = "SELECT DISTINCT " +
                "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " " +
                "FROM BLOCK_CATEGORY" +
                joins + " " +
                "WHERE " + where;

        return queryBlockCategoryDeep(SQL, args);
    }

    /* End BlockCategory Queries */

    /***
     * get all blockrooms where userGroups can be set
     */
    public List<Block> getBlockRooms() {
        // A room counts only when it is non-null and differs from the text 'null' and from the
        // empty string, both bound through the two placeholders below.
        String where = "(blocks." + BlockDao.Properties.Room.columnName + " IS NOT NULL AND blocks." + BlockDao.Properties.Room.columnName + " !=? AND blocks." + BlockDao.Properties.Room.columnName + " !=?)";
        // GROUP BY travels inside the where text, so it lands before getBlockSQL's ORDER BY; one
        // block id comes back per distinct room, and which block represents the room is left to
        // SQLite.
        String groupBy = " GROUP BY blocks." + BlockDao.Properties.Room.columnName;

        String[] args = new String[]{
                "null",
                ""
        };

        String orderBy = "blocks." + BlockDao.Properties.Room.columnName + " ASC";
        String SQL = getBlockSQL("", where + groupBy, orderBy);
        return queryBlockDeep(SQL, args);
    }

    /**
     * Gathers candidate blocks according to the tile type, sorts them with BlockOrderComparator,
     * then keeps those matching the time filter "current", "next" or "current+following". Times
     * are compared as clock times of a day only, while the current day decides which day's blocks
     * count as today. Any other filter value returns the sorted candidates unfiltered.
     */
    public List<Block> getBlocksForDashboard(eScheduleTileType type, String tileFilter,
                                             long blockId, long blockCategoryId) {
        DayQueries dayQueries = DayQueries.getInstance();
        List<Block> result = new ArrayList<>();

        List<Block> blockList = new ArrayList<>();
        // Block times and the current time are parsed with the same HH:mm:ss pattern, so all
        // resulting Dates fall on one calendar day and before/after compare clock times only.
        SimpleDateFormat timeFormat = Format.createSimpleDateFormat("HH:mm:ss");
        String currentString = Format.createSimpleDateFormat("HH:mm:ss").format(new Date());

        switch (type) {
            // The current tile forces the "current" filter whatever tileFilter was passed.
            case current:
                blockList.addAll(getCurrentBlocks());
                tileFilter = "current";
                break;
            case myPlaner:
                blockList.addAll(getMyPlaner());
                break;

            // get all blocks of the block category
            case category:
                blockList.addAll(getBlocksByCategoryId(blockCategoryId));
                break;
            case block:
                // A single entry that may be null; the filter loops skip null entries.
                blockList.add(getBlockById(blockId));
                break;

            case all:
                // Top-level blocks whose event type is 'event'; the inner join on events drops
                // blocks without an event.
                String joins = " JOIN events ON " +
                        "blocks." + BlockDao.Properties.Event_id.columnName + " = " +
                        "events." + EventDao.Properties.Id.columnName;
                String where = "events." + EventDao.Properties.Type.columnName + "='event'" +
                        " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + "='null')";

                String SQL = getBlockSQL(joins, where, "");

                Cursor cursor;

                try {
                    // getBlockSQL already writes every value into the text, so no selection args
                    // are bound.
                    cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, new String[]{});

                    if (cursor.moveToFirst()) {
                        do {
                            // Each id is reloaded with queryDeep limited to the current
                            // convention; get(0) throws when nothing comes back, and the catch
                            // below then logs and keeps the blocks loaded so far.
                            Block block = DatabaseController.getDaoSession().getBlockDao().queryDeep(
                                    "WHERE T." + BlockDao.Properties.Convention_id.columnName + " =? AND " +
                                            "T." + BlockDao.Properties.Id.columnName + " =?",
                                    mGlobalPrefs.getCurrentConventionString(),
                                    String.valueOf(cursor.getLong(0))
                            ).get(0);

                            blockList.add(block);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                } catch (Exception e) {
                    Log.e(TAG, "error while selecting blocks by day-id and category-id");
                }
                break;
        }

        // Start time of the first block accepted by the "next" filter; later blocks are kept only
        // when they start at that same time.
        Date earliest = null;
        // Sorting by day date, start, end, event name and room puts the earliest upcoming block
        // first, which the "next" filter depends on.
        Collections.sort(blockList, new BlockOrderComparator());
        // Null when today is not one of the convention's days; each filter below checks for that.
        Day currentDay = DayQueries.getInstance().getCurrentDay();

        // A single-block tile always uses "current+following" and stops after its first match.
        if (type == eScheduleTileType.block) {
            tileFilter = "current+following";
        }

        switch (tileFilter) {
            case "current+following":
                // Keeps today's blocks whose end is still ahead plus every block on one of the
                // following days. Example at 14:30: a block today ending at 15:00 stays, one
                // ending at 14:00 is dropped, and tomorrow's blocks stay whatever their times.
                for (Block block : blockList) {
                    if (block == null) continue;
                    try {
                        Date endBlockDate;
                        if (!Utils.hasContent(block.getEnd())) {
                            // A block without an end time is given "24:00:00", so it counts as
                            // running until the end of the day.
                            endBlockDate = timeFormat.parse("24:00:00");
                        } else {
                            endBlockDate = timeFormat.parse(block.getEnd());
                        }

                        Date currentDate = timeFormat.parse(currentString);

                        // && binds tighter than ||, so the following-days test stands on its own
                        // and admits a block even when there is no current day.
                        if (currentDay != null && block.getDay().getId() == currentDay.getId()
                                && currentDate.before(endBlockDate)
                                || dayQueries.getFollowingDays().contains(block.getDay_id()) ) {
                            result.add(block);
                            // For the single-block tile one match is enough, so the loop ends
                            // here.
                            if (type == eScheduleTileType.block) break;
                        }
                    } catch (Exception ignore) {
                        // End Date could not be parsed
                    }
                }
                break;

            // Keeps today's blocks that have not started yet and blocks on following days, but
            // only those sharing the first start time accepted. Example at 10:15 with today's
            // blocks starting at 10:00, 11:00, 11:00 and 12:00: 10:00 is skipped as started, both
            // 11:00 blocks are kept and 12:00 is skipped.
            case "next":
                for (Block block : blockList) {
                    if (block == null) continue;
                    try {
                        Date startBlockDate = timeFormat.parse(block.getStart());
                        Date currentDate = timeFormat.parse(currentString);

                        // Skips the block unless it is today and still ahead, or lies on a
                        // following day.
                        if ((currentDay == null || !(currentDay.getId() == block.getDay().getId()
                                && currentDate.before(startBlockDate)))
                                && !dayQueries.getFollowingDays().contains(block.getDay().getId()))
                            continue;

                        // first run => set date!
                        // next runs => only continue when hours are the same
                        if ((result.isEmpty() || earliest == null) || startBlockDate.equals(earliest)) {
                            earliest = timeFormat.parse(block.getStart());
                        } else {
                            continue;
                        }
                    } catch (Exception ignore) {
                        // Start Date could not be parsed
                        continue;
                    }
                    try {
                        result.add(block);
                    } catch (Exception e) {
                    }
                }
                break;
            // Keeps only today's blocks with start strictly before now and end strictly after now;
            // a block starting exactly at the current second is not yet counted, and blocks on
            // other days are dropped even when their clock times match.
            case "current":
                for (Block block : blockList) {
                    if (block == null) continue;
                    try {
                        Date endBlockDate;
                        if (!Utils.hasContent(block.getEnd())) {
                            // As in the other filter, a missing end time is read as "24:00:00".
                            endBlockDate = timeFormat.parse("24:00:00");
                        } else {
                            endBlockDate = timeFormat.parse(block.getEnd());
                        }

                        Date startBlockDate = timeFormat.parse(block.getStart());

                        Date currentDate = timeFormat.parse(currentString);

                        if (currentDate.after(startBlockDate) && currentDate.before(endBlockDate)) {
                            // if currentDay equals null then the current day is not a conference day
                            if (currentDay != null && block.getDay().getId() == currentDay.getId()) {
                                result.add(block);
                            }
                        }
                    } catch (Exception ignore) {
                    }
                }
                break;
            // Logs and returns the sorted candidates untouched, for example for a category tile
            // whose filter is none of the three names.
            default:
                Log.e(TAG, "default");
                return blockList;
        }

        return result;
    }

    /**
     * Returns the top-level, 'event'-type blocks of one category on days dated today or later.
     * Inner joins on the category link, days and events drop blocks missing any of them.
     */
    public List<Block> getBlocksByCategoryId(long id) {
        String joins = " JOIN Block_have_BlockCategory ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " " +

                "JOIN days ON " +
                "blocks." + BlockDao.Properties.Day_id.columnName + " = " +
                "days." + DayDao.Properties.Id.columnName + " " +

                "JOIN events ON " +
                "blocks." + BlockDao.Properties.Event_id.columnName + " = " +
                "events." + EventDao.Properties.Id.columnName;

        // The day date is compared as text with today's date formatted by Format.DAY_FORMAT, so
        // this only works as a date comparison when the stored format orders the same way as the
        // dates do.
        String where = "days." + DayDao.Properties.Day_date.columnName + " >= ?" +
                " AND Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Convention_id.columnName + " =?" +
                " AND Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " =?" +
                " AND events." + EventDao.Properties.Type.columnName + "='event'" +
                " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + "='null')";

        // Bound in order: today's date text, the current convention for the category link, then
        // the category id.
        String[] args = new String[]{
                Format.DAY_FORMAT.format(new Date()),
                mGlobalPrefs.getCurrentConventionString(),
                String.valueOf(id)
        };

        String SQL = getBlockSQL(joins, where, "");
        return queryBlockDeep(SQL, args);
    }

    /**
     * Concatenates the filtered agenda of each day in list order, with no null placeholder
     * entries; a jump marker still appears in the section of a day that is today.
     */
    public List<EventData> getExportList(List<AgendaFilterHelper.FilterData> filterList, List<Day> dayList, boolean isFilterActive) {
        List<EventData> result = new ArrayList<>();
        for (Day day : dayList) {
            result.addAll(getEventDataByFilter(filterList,
                    day,
                    false,
                    isFilterActive,
                    true));
        }
        return result;
    }

    /**
     * Filtered version of getEventDataByDay: top-level and child blocks come from
     * getFilteredBlocks, and custom events are added only while no filter is active. The result is
     * flattened the same way, each parent followed by its matching children.
     */
    public List<EventData> getEventDataByFilter(List<AgendaFilterHelper.FilterData> filterList,
                                                Day day,
                                                boolean addEmptyDay,
                                                boolean isFilterActive, boolean isExporting) {
        List<EventData> result = new ArrayList<>();
        // The false flag asks for top-level blocks; the true flag on the next line asks for
        // children that meet the same filters.
        List<EventData> daysAndCustomEvents = getFilteredBlocks(filterList, day.getId(), false);
        List<EventData> children = getFilteredBlocks(filterList, day.getId(), true);

        if (!isFilterActive) {
            List<CustomEvent> customEvents = getCustomEventsForDay(filterList, day.getId());
            for (CustomEvent event : customEvents) {
                daysAndCustomEvents.add(new EventData(day, event) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                });
            }
        }

        // Same head entries as in getEventDataByDay: an optional null placeholder, then the jump
        // marker when the day is today.
        if (addEmptyDay) result.add(null);
        Date currentDate = DateUtil.INSTANCE.getDateFromDay(day, GlobalPreferences.getInstance().getDateFormat());
        if (currentDate != null && DateUtils.isToday(currentDate.getTime())) {
            result.add(generateJumpToCurrentEvent());
        }

        boolean hasRelevantFilter = false;

        // A room, planner, reminder or booking filter can make a child match while its parent does
        // not. A booking filter counts whatever its type, while planner and reminder count only as
        // GENERAL filters.
        for (AgendaFilterHelper.FilterData filter : filterList) {
            if (filter.getType().equals(AgendaFilterHelper.eType.ROOM) ||
                    (filter.getType().equals(AgendaFilterHelper.eType.GENERAL) &&
                            (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_MY_PLANNER)) ||
                                    filter.getName().equals(L.get(LKey.SCHEDULE_LBL_REMINDER)))) ||
                    filter.getName().equals(L.get(LKey.SCHEDULE_LBL_BOOKING))) {
                hasRelevantFilter = true;
                break;
            }
        }

        if (hasRelevantFilter) {
            // Parent ids are kept as text so they compare directly with the children's parent-id
            // strings.
            List<String> seenEvents = new ArrayList<>();

            for (EventData dailyMeeting : daysAndCustomEvents) {
                seenEvents.add(String.valueOf(dailyMeeting.mBlock.getId()));
            }

            for (EventData child : children) {
                if (!seenEvents.contains(child.mBlock.getParent_id())) {
                    // The missing parent is loaded by parsing the child's parent-id text and added
                    // with its own day, event and stored planner flag, so the child still has a
                    // row to appear under.
                    Block parent = DatabaseController.mDaoSession.getBlockDao().load(Long.valueOf(child.mBlock.getParent_id()));
                    daysAndCustomEvents.add(new EventData(parent.getDay(), parent, parent.getEvent(), parent.getInPlaner()) {
                        @Override
                        public String initSearchTerm() {
                            return null;
                        }
                    });
                    // Recording the added parent stops its other matching children from adding it
                    // a second time.
                    seenEvents.add(String.valueOf(parent.getId()));
                }
            }
        }

        // Parents added above are appended at the end, so this sort puts them back in start order
        // before the merge.
        Collections.sort(daysAndCustomEvents, new EventStartTimeComparator());
        Collections.sort(children, new EventStartTimeComparator());

        for (EventData dailyMeeting : daysAndCustomEvents) {
            result.add(dailyMeeting);

            for (EventData child : children) {
                if (child.mBlock.getParent_id().equals(String.valueOf(dailyMeeting.mBlock.getId()))) {
                    result.add(child);
                }
            }
        }

        return result;
    }

    /**
     * Runs a single block query for one day with the clause from BlockFilter, returning either
     * top-level blocks or children. The category and reminder tables are joined only when a filter
     * needs them, because BlockFilter's clause refers to BLOCK_CATEGORY and reminders.
     */
    private List<EventData> getFilteredBlocks(List<AgendaFilterHelper.FilterData> filterList,
                                              long currentDayID, boolean getChildren) {
        String containingFilter = "";
        boolean reminder = false;

        // These local values only decide which extra joins to add; the actual category and
        // reminder conditions are written by BlockFilter.
        for (AgendaFilterHelper.FilterData filter : filterList) {
            switch (filter.getType()) {
                case GENERAL:
                    if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_REMINDER))) {
                        reminder = true;
                    }
                    // On the children query the excludeNonUserRelevantEvents filter also needs the
                    // reminders join, because BlockFilter may then turn its reminder condition on.
                    if (filter.getName().equals("excludeNonUserRelevantEvents") && getChildren) {
                        reminder = true;
                    }
                    break;
                case CATEGORY:
                    containingFilter += "'" + filter.getId() + "',";
                    break;
            }
        }

        if (!containingFilter.isEmpty()) {
            containingFilter = containingFilter.substring(0, containingFilter.length() - 1);
        }

        // BlockFilter adds no placeholders, so these two stay aligned: the day id first, then the
        // text 'null' for the parent test.
        String[] args = new String[]{
                String.valueOf(currentDayID),
                "null"
        };

        String joins = " JOIN events ON " +
                "blocks." + BlockDao.Properties.Event_id.columnName + " = " +
                "events." + EventDao.Properties.Id.columnName + " " +

                "JOIN days ON " +
                "blocks." + BlockDao.Properties.Day_id.columnName + " = " +
                "days." + DayDao.Properties.Id.columnName;

        if (!containingFilter.isEmpty()) {
            joins += " LEFT OUTER JOIN Block_have_BlockCategory ON " +
                    "blocks." + BlockDao.Properties.Id.columnName + " = " +
                    "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " " +

                    "LEFT OUTER JOIN BLOCK_CATEGORY ON " +
                    "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " = " +
                    "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName;
        }

        if (reminder) {
            joins += " LEFT OUTER JOIN reminders ON " +
                    "blocks." + BlockDao.Properties.Id.columnName + " = " +
                    "reminders." + ReminderDao.Properties.Block_id.columnName;
        }

        // The two-argument getWhereClause stores getChildren in BlockFilter's shared flag before
        // building, so excludeNonUserRelevantEvents applies only when loading children.
        String where = "days." + DayDao.Properties.Id.columnName + " =?";
        where += BlockFilter.getWhereClause(filterList, getChildren);

        if (getChildren) {
            where += " AND blocks." + BlockDao.Properties.Parent_id.columnName + " !=? ";
        } else {
            where += " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";
        }

        // GROUP BY on block id is appended after getBlockSQL, which was given an empty ORDER BY;
        // it collapses the extra rows from category and reminder joins to one per block.
        String SQL = getBlockSQL(joins, where, "");
        SQL += " GROUP BY blocks." + BlockDao.Properties.Id.columnName;

        return createEventData(queryBlockDeep(SQL, args));
    }

    /**
     * Searches for blocks by search string
     *
     * @param search               string to search for
     * @param filterCategoryIds    List of category ids to search in. When null or zero -> all categories are being used
     * @param showOnlyUserPlanner  when set only blocks which are in the user planner are found
     * @param showOnlyBookedBlocks when set only booked blocks are found
     */
    public List<EventData> getBlocksBySearch(String search, List<Long> filterCategoryIds,
                                             boolean showOnlyUserPlanner,
                                             boolean showOnlyBookedBlocks) {
        // Requires all words to occur in the same field, with the four fields event name,
        // description, speaker last name and speaker first name as alternatives. Example: "jane
        // keynote" finds an event named "Keynote with Jane", but not one named only "Keynote"
        // whose speaker is Jane.
        List<EventData> result = new ArrayList<>();
        // Splitting on single spaces turns consecutive spaces into empty words, whose pattern '%%'
        // matches any non-null value.
        String[] searchterms = search.split(" ");
        String[] searchtermsedit = new String[searchterms.length];
        for (int i = 0; i < searchterms.length; i++) {
            // sqlEscapeString wraps each pattern in single quotes and doubles embedded quotes, so
            // the words are written into the SQL as literals instead of being bound.
            searchtermsedit[i] = DatabaseUtils.sqlEscapeString("%" + searchterms[i] + "%");
        }
        // Only two placeholders are bound in both generated statements: the convention, then the
        // text 'null' for the parent test.
        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                "null"
        };

        // A null or empty list leaves the string empty, which leaves out both the category joins
        // and the category condition.
        String filterCategoryIdString = "";
        if (filterCategoryIds != null && filterCategoryIds.size() > 0) {
            for (Long id : filterCategoryIds) filterCategoryIdString += id + ",";
            filterCategoryIdString = filterCategoryIdString.substring(0, filterCategoryIdString.length() - 1);
        }


        Cursor cursor = null;
        List<EventData> blocks = new ArrayList<>();
        List<String> parentIds = new ArrayList<>();

        // get all blocks
        try {
            // SELECT DISTINCT * returns the blocks columns first, so index 0 is the block id; the
            // other fixed indexes read below depend on the column order of the joined tables.
            String SQL = getSearchBlocksSQLStatement(false, filterCategoryIdString, showOnlyUserPlanner, showOnlyBookedBlocks, searchtermsedit);
            cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, args);


            if (cursor.moveToFirst()) {

                do {
                    // add all parent blocks to parents list
                    parentIds.add(String.valueOf(cursor.getLong(0)));

                    // Any exception drops the rest of the cursor silently.
                    Day day = DatabaseController.mDaoSession.getDayDao().load(cursor.getLong(13)); //dayid
                    Block block = DatabaseController.mDaoSession.getBlockDao().loadDeep(cursor.getLong(0));
                    Event event = DatabaseController.mDaoSession.getEventDao().loadDeep(cursor.getLong(15));//eventId
                    // The planner flag is read from the cursor row, not from the deep-loaded
                    // block.
                    boolean inPlaner = cursor.getInt(4) == 1;//inplaner

                    // These entries return the raw search text as their search term, while the
                    // custom events and parents added later return null.
                    blocks.add(new EventData(day, block, event, inPlaner) {
                        @Override
                        public String initSearchTerm() {
                            return search;
                        }
                    });
                } while (cursor.moveToNext());
            }
        } catch (Exception ignore) {

        } finally {
            // The same cursor variable is reused for the children query, so this one is closed
            // before it is reassigned.
            if (cursor != null) cursor.close();
        }

        // get all custom events by search term unless only booked blocks should be shown
        if (!showOnlyBookedBlocks) {
            // Custom events reuse the escaped words but match only on title or description, and
            // ignore the category and planner options.
            List<CustomEvent> customEvents = getCustomEventsBySearch(searchtermsedit);
            for (CustomEvent customEvent : customEvents) {
                Day day = DatabaseController.mDaoSession.getDayDao().load(customEvent.getDayId());
                blocks.add(new EventData(day, customEvent) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                });
            }
        }


        // get children by selection
        List<EventData> childrean = new ArrayList<>();
        try {
            // Runs whether or not the first query succeeded; the true flag limits it to blocks
            // that have a parent.
            String SQL = getSearchBlocksSQLStatement(true, filterCategoryIdString, showOnlyUserPlanner, showOnlyBookedBlocks, searchtermsedit);
            cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, args);

            if (cursor.moveToFirst()) {

                do {
                    Day day = DatabaseController.mDaoSession.getDayDao().load(cursor.getLong(13));
                    Block block = DatabaseController.mDaoSession.getBlockDao().loadDeep(cursor.getLong(0));
                    Event event = DatabaseController.mDaoSession.getEventDao().loadDeep(cursor.getLong(12));
                    boolean inPlaner = cursor.getInt(4) == 1;


                    // Children found by the search also carry the raw search text as their term.
                    childrean.add(new EventData(day, block, event, inPlaner) {
                        @Override
                        public String initSearchTerm() {
                            return search;
                        }
                    });
                } while (cursor.moveToNext());
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) cursor.close();
        }

        // merged list to filter out children that have their parent event
        for (EventData child : childrean) {
            // A child whose parent was not itself a hit brings the parent in, loaded by parsing
            // the parent-id text; recording its id afterwards stops other children from adding the
            // same parent.
            if (!parentIds.contains(child.mBlock.getParent_id())) {

                Block parent = DatabaseController.mDaoSession.getBlockDao().load(Long.valueOf(child.mBlock.getParent_id()));
                Day day = parent.getDay();
                Event event = parent.getEvent();
                boolean inPlaner = parent.getInPlaner();
                blocks.add(new EventData(day, parent, event, inPlaner) {
                    @Override
                    public String initSearchTerm() {
                        return null;
                    }
                });

                parentIds.add(String.valueOf(parent.getId()));
            }
        }

        // Parents added for orphan children were appended last, so both lists are sorted by start
        // before the merge.
        Collections.sort(blocks, new EventStartTimeComparator());
        Collections.sort(childrean, new EventStartTimeComparator());

        // Flattens the result: each parent or custom event is followed by the children whose
        // parent-id text equals its block id.
        for (EventData dailyMeeting : blocks) {
            result.add(dailyMeeting);

            for (EventData child : childrean) {
                if (child.mBlock.getParent_id().equals(String.valueOf(dailyMeeting.mBlock.getId()))) {
                    result.add(child);
                }
            }
        }

        return result;
    }

    /**
     * Builds the whole search statement. Speakers and persons are left-joined so events without
     * speakers can still match on name or description; an event with several speakers yields
     * several rows, which the final GROUP BY on block id collapses.
     */
    private String getSearchBlocksSQLStatement(boolean withParentId,
                                               String filterCategoryIdString,
                                               boolean showOnlyUserPlanner,
                                               boolean bookedOnly,
                                               String[] searchtermsedit) {
        // Despite its name this variable holds the complete SELECT and FROM part; the joins are
        // appended to it step by step.
        String joins = "SELECT DISTINCT *" +
                " FROM blocks" +
                " JOIN events ON " +
                "blocks." + BlockDao.Properties.Event_id.columnName + " = " +
                "events." + EventDao.Properties.Id.columnName + " " +
                "JOIN days ON " +
                "blocks." + BlockDao.Properties.Day_id.columnName + " = " +
                "days." + DayDao.Properties.Id.columnName;

        // Category tables are joined only when a category filter is given, since only that
        // condition refers to them.
        if (!filterCategoryIdString.isEmpty()) {
            joins += " LEFT OUTER JOIN Block_have_BlockCategory ON " +
                    "blocks." + BlockDao.Properties.Id.columnName + " = " +
                    "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " " +

                    "LEFT OUTER JOIN BLOCK_CATEGORY ON " +
                    "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " = " +
                    "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName;
        }


        joins += " LEFT OUTER JOIN events_have_speakers ON " +
                "events." + EventDao.Properties.Id.columnName + " = " +
                "events_have_speakers." + EventsHaveSpeakersDao.Properties.Event_id.columnName + " " +

                "LEFT OUTER JOIN person ON " +
                "events_have_speakers." + EventsHaveSpeakersDao.Properties.Speaker_id.columnName + " = " +
                "person." + PersonDao.Properties.ID.columnName + " ";

        // The group link is joined so the visibility test below can admit ungrouped blocks through
        // IS NULL.
        joins += "LEFT OUTER JOIN Block_have_UserGroup ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName;


        String where = "blocks." + BlockDao.Properties.Convention_id.columnName + " =?";

        // Both options add mandatory conditions joined by AND.
        if (bookedOnly) {
            where += " AND (blocks." + BlockDao.Properties.IsBooked.columnName + " =1)";
        }

        if (showOnlyUserPlanner) {
            where += " AND (blocks." + BlockDao.Properties.InPlaner.columnName + " =1)";
        }

        if (!filterCategoryIdString.isEmpty()) {
            // When the category list contains the id 0, uncategorized blocks are included through an
            // OR ... IS NULL group.
            boolean withUncategorized = ("," + filterCategoryIdString + ",").contains(",0,");
            // With the uncategorized id, the IN test and the IS NULL test share one bracket so the
            // OR stays inside the surrounding ANDs. Example: ids "0,5" give AND (BLOCK_CATEGORY id
            // IN (0,5) OR BLOCK_CATEGORY id IS NULL).
            String mergeWith = withUncategorized ? " AND (" : " AND ";
            where += mergeWith + "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " IN (" + filterCategoryIdString + ")";
            if (withUncategorized) where += " OR BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " IS NULL) ";
        }

        where += " AND ( Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")";
        where += " OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        where += " AND (";

        // Within one field the words are joined with AND; the four field groups are joined with OR
        // inside the bracket opened just above.
        for (int i = 0; i < searchtermsedit.length; i++) {
            where += "events." + EventDao.Properties.Name.columnName + " LIKE " + searchtermsedit[i];
            if (i != searchtermsedit.length - 1) where += " AND ";
        }

        where += " OR ";

        for (int i = 0; i < searchtermsedit.length; i++) {
            where += "events." + EventDao.Properties.Desc.columnName + " LIKE " + searchtermsedit[i];
            if (i != searchtermsedit.length - 1) where += " AND ";
        }

        where += " OR ";

        for (int i = 0; i < searchtermsedit.length; i++) {
            where += "person." + PersonDao.Properties.Lastname.columnName + " LIKE " + searchtermsedit[i];
            if (i != searchtermsedit.length - 1) where += " AND ";
        }

        where += " OR ";

        for (int i = 0; i < searchtermsedit.length; i++) {
            where += "person." + PersonDao.Properties.Firstname.columnName + " LIKE " + searchtermsedit[i];
            if (i != searchtermsedit.length - 1) where += " AND ";
        }
        where += ")";

        // The single placeholder here receives the text 'null': not equal for children, equal or
        // SQL NULL for top-level blocks.
        if (withParentId) {
            where += " AND blocks." + BlockDao.Properties.Parent_id.columnName + " !=? ";
        } else {
            where += " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";
        }

        // GROUP BY keeps one row per block despite the speaker and category joins.
        return joins + " WHERE " + where + " GROUP BY blocks." + BlockDao.Properties.Id.columnName;
    }

    public Block getBlockById(long id) {
        // Uses the current convention.
        return getBlockById(id, mGlobalPrefs.getCurrentConventionString());
    }

    /**
     * Looks the id up through getBlockSQL, so the result is null both for an unknown id and for a
     * block hidden from the user's groups or in another convention.
     */
    public Block getBlockById(long id, String conventionId) {
        String where = "blocks." + BlockDao.Properties.Id.columnName + " =?";
        String[] args = new String[]{
                String.valueOf(id)
        };

        String SQL = getBlockSQL("", where, "", conventionId);
        List<Block> results = queryBlockDeep(SQL, args);
        return results != null && results.size() > 0 ? results.get(0) : null;
    }

    /**
     * Returns today's top-level blocks. Without a current day, -1 is bound in place of a day id.
     */
    public List<Block> getCurrentBlocks() {
        Day currentDay = DayQueries.getInstance().getCurrentDay();
        long currentDayId = currentDay != null ? currentDay.getId() : -1;

        // The convention is checked twice: on days through the bound argument and on blocks
        // through getBlockSQL's own condition.
        String where = "days." + DayDao.Properties.Convention_id.columnName + " =? AND " +
                "days." + DayDao.Properties.Id.columnName + " =?" +
                " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + "='null')";

        String joins = " JOIN days ON " +
                "blocks." + BlockDao.Properties.Day_id.columnName + " = " +
                "days." + DayDao.Properties.Id.columnName;

        String[] args = new String[]{
                mGlobalPrefs.getCurrentConventionString(),
                String.valueOf(currentDayId)
        };

        String SQL = getBlockSQL(joins, where, "");
        return queryBlockDeep(SQL, args);
    }

    /**
     * Returns blocks whose stored planner column is 1, both parents and children, in the current
     * convention and visible to the user.
     */
    public List<Block> getMyPlaner() {
        String where = "blocks." + BlockDao.Properties.InPlaner.columnName + " =?";
        String[] args = new String[]{
                "1"
        };

        String SQL = getBlockSQL("", where, "");
        return queryBlockDeep(SQL, args);
    }


    /**
     * Returns the non-deleted custom events of one day in the current convention, narrowed by the
     * running and reminder filters. Bound in order: deleted flag "0", day id, convention, and "0"
     * again for the second deleted test appended below.
     */
    public List<CustomEvent> getCustomEventsForDay(List<AgendaFilterHelper.FilterData> filterList, long dayID) {
        String[] args = new String[]{
                "0",
                String.valueOf(dayID),
                mGlobalPrefs.getCurrentConventionString(),
                "0"

        };

        boolean planned = false;
        boolean bookings = false;
        boolean plannerIsCMS = false;
        boolean running = false;
        boolean reminder = false;
        boolean bookingsIsCMS = false;

        if (filterList != null && filterList.size() > 0) {
            for (AgendaFilterHelper.FilterData filter : filterList) {
                switch (filter.getType()) {
                    case GENERAL:
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_MY_PLANNER))) {
                            plannerIsCMS = filter.isCmsFilter();
                            planned = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_REMINDER))) {
                            reminder = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                            running = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_BOOKING))) {
                            bookingsIsCMS = filter.isCmsFilter();
                            bookings = true;
                        }
                        break;
                }
            }
        }

        List<CustomEvent> result = new ArrayList<>();

        // Returns nothing when a CMS booking filter is set, or when bookings are chosen without
        // running, reminder or a user planner filter. Example: booking plus a user planner filter
        // still queries, booking alone returns an empty list.
        if ((bookings && (!planned || plannerIsCMS) && !running && !reminder) || bookingsIsCMS) {
            return result;
        }

        String SQL = "SELECT CUSTOM_EVENT." + CustomEventDao.Properties.Id.columnName + " FROM CUSTOM_EVENT";
        // Reminders are joined only when needed, because the reminder condition below tests their
        // id.
        if (reminder) {
            SQL += " LEFT OUTER JOIN reminders ON " +
                    "CUSTOM_EVENT." + CustomEventDao.Properties.Id.columnName + " = " +
                    "reminders." + ReminderDao.Properties.CustomEvent_id.columnName;
        }


        String where = "CUSTOM_EVENT." + CustomEventDao.Properties.Deleted.columnName + " =?" +
                " AND CUSTOM_EVENT." + CustomEventDao.Properties.DayId.columnName + " =?";
        where += " AND CUSTOM_EVENT." + CustomEventDao.Properties.Convention_id.columnName + " =?";
        where += " AND CUSTOM_EVENT." + CustomEventDao.Properties.Deleted.columnName + "=? ";

        // Current time in milliseconds, written into the SQL and compared with the start and end
        // columns.
        long now = System.currentTimeMillis();

        // openOR records that an opening bracket was written, so a later condition is joined with
        // OR and a closing bracket is added at the end.
        boolean openOR = false;
        where += " AND ";
        // With a user planner filter, running and reminder add no condition, so every custom event
        // of the day remains.
        if (running && (!planned || plannerIsCMS)) {
            where += " ((CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " <= " + now +
                    " AND CUSTOM_EVENT." + CustomEventDao.Properties.EndUnix.columnName + " > " + now + ") ";
            openOR = true;
        }
        if (reminder && (!planned || plannerIsCMS)) {
            if (openOR) {
                where += " OR ";
            }
            if (!openOR) {
                where += " ( ";
            }
            openOR = true;
            where += " (CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " > " + now + " AND reminders." + ReminderDao.Properties.Id.columnName + " IS NOT NULL) ";
        }

        // Removes the trailing AND left when no time condition was added; with no filters the
        // clause ends at the second deleted test.
        if (where.endsWith(" AND ")) where = where.substring(0, where.lastIndexOf(" AND "));

        if (openOR) where += ")";

        SQL += " WHERE " + where;

        Cursor cursor;

        cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, args);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Each id is reloaded through the DAO; the cursor only supplies ids.
                result.add(DatabaseController.mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Returns non-deleted custom events of the current convention matching the terms. The terms
     * must already be quoted SQL literals, as getBlocksBySearch makes them with sqlEscapeString,
     * because they are written straight after LIKE.
     */
    public List<CustomEvent> getCustomEventsBySearch(String[] searchTerms) {

        String[] args = new String[]{
                "0",
                mGlobalPrefs.getCurrentConventionString()
        };

        Cursor cursor;
        List<CustomEvent> results = new ArrayList<>();

        // Columns are unqualified in the select and first conditions, which works because only one
        // table is queried.
        String SQL = "SELECT " + CustomEventDao.Properties.Id.columnName + " FROM CUSTOM_EVENT";
        String where = " WHERE " + CustomEventDao.Properties.Deleted.columnName + " =?";
        where += " AND " + CustomEventDao.Properties.Convention_id.columnName + " =?" + " AND (";

        // The title and description groups are bracketed, so the deleted and convention checks
        // guard both.
        for (int i = 0; i < searchTerms.length; i++) {
            where += "CUSTOM_EVENT." + CustomEventDao.Properties.Title.columnName + " LIKE " + searchTerms[i];
            if (i != searchTerms.length - 1) where += " AND ";
        }

        where += " OR ";

        for (int i = 0; i < searchTerms.length; i++) {
            where += "CUSTOM_EVENT." + CustomEventDao.Properties.Description.columnName + " LIKE " + searchTerms[i];
            if (i != searchTerms.length - 1) where += " AND ";
        }
        where += ")";

        SQL = SQL + where;

        // There is no try block here, so a query error reaches the caller.
        cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, args);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                results.add(DatabaseController.mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return results;
    }


    /**
     * Concatenates the result for hasSubevents false, which adds no parent condition, and true,
     * which keeps only blocks without a parent; the same block can appear in both parts.
     */
    public List<Block> getAllAccessibleEventData(List<AgendaFilterHelper.FilterData> filterList) {
        List<Block> result = new ArrayList<>();

        result.addAll(getAccessableAllBlocks(filterList, false));
        result.addAll(getAccessableAllBlocks(filterList, true));

        return result;
    }


    /**
     * Returns one visible block per day that meets the filters, because the query is grouped by
     * day id. With hasSubevents true only blocks without a parent qualify, and
     * excludeNonUserRelevantEvents is honoured.
     */
    public List<Block> getAccessableAllBlocks(List<AgendaFilterHelper.FilterData> filterList, boolean hasSubevents) {

        List<EventData> result = new ArrayList<>();

        // These values only decide the extra joins; BlockFilter writes the real category and
        // reminder conditions.
        String containingFilter = "";
        boolean uncategorized = false;
        boolean reminder = false;
        boolean excludeNonUserRevelant = false;

        for (AgendaFilterHelper.FilterData filter : filterList) {
            switch (filter.getType()) {
                case GENERAL:
                    if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_REMINDER))) {
                        reminder = true;
                    }
                    if (filter.getName().equals("excludeNonUserRelevantEvents") && hasSubevents) {
                        excludeNonUserRevelant = true;

                    }
                    break;
                case CATEGORY:
                    if (!filter.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                        containingFilter += "'" + filter.getName() + "',";
                    } else {
                        uncategorized = true;
                    }
                    break;
            }
        }

        if (!containingFilter.isEmpty()) {
            containingFilter = containingFilter.substring(0, containingFilter.length() - 1);
        }

        String joins = " LEFT OUTER JOIN Block_have_UserGroup ON " +
                "blocks." + BlockDao.Properties.Id.columnName + " = " +
                "Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.Block_id.columnName;

        String[] args;

        if (!containingFilter.isEmpty() || uncategorized) {
            joins += " LEFT OUTER JOIN Block_have_BlockCategory ON " +
                    "blocks." + BlockDao.Properties.Id.columnName + " = " +
                    "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.Block_id.columnName + " " +

                    "LEFT OUTER JOIN BLOCK_CATEGORY ON " +
                    "Block_have_BlockCategory." + BlockHaveBlockCategoryDao.Properties.BlockCategory_id.columnName + " = " +
                    "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName;
        }

        // The single placeholder exists only when the parent condition below is added.
        if (hasSubevents) {
            args = new String[]{"null"};
        } else {
            args = new String[]{};
        }

        // The reminders join is also needed for excludeNonUserRelevantEvents, because BlockFilter
        // can then switch its reminder condition on.
        if (reminder || excludeNonUserRevelant) {
            joins += " LEFT OUTER JOIN reminders ON " +
                    "blocks." + BlockDao.Properties.Id.columnName + " = " +
                    "reminders." + ReminderDao.Properties.Block_id.columnName;
        }

        // The convention is written into the text rather than bound, which keeps args limited to
        // the parent-test placeholder.
        String where = "blocks." + BlockDao.Properties.Convention_id.columnName + " =" + GlobalPreferences.getInstance().getCurrentConventionString() + " AND ";

        where += "(Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IN (" + getUserGroupsForQueries() + ")";
        where += " OR Block_have_UserGroup." + BlockHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL )";

        if (hasSubevents) {
            where += " AND (blocks." + BlockDao.Properties.Parent_id.columnName + " IS NULL OR blocks." + BlockDao.Properties.Parent_id.columnName + " =? )";
        }

        where += BlockFilter.getWhereClause(filterList, hasSubevents);

        // queryBlockDeep reads column 0 as the block id, so with SELECT * the first column of the
        // blocks table must be its id.
        String SQL = "SELECT DISTINCT * FROM blocks" + joins + " WHERE " + where;

        // Grouping by day id leaves one row per day; which block represents a day is left to
        // SQLite.
        SQL = SQL + " GROUP BY blocks." + BlockDao.Properties.Day_id.columnName;

        return queryBlockDeep(SQL, args);
    }

    /**
     * Like getCustomEventsForDay but across all days of the convention and grouped by day id, so
     * one custom event id comes back per day. A planner filter here does not switch off the
     * running or reminder conditions.
     */
    public List<CustomEvent> getAllCustomEvents(List<AgendaFilterHelper.FilterData> filterList) {
        String[] args = new String[]{
                "0",
                mGlobalPrefs.getCurrentConventionString(),
        };

        boolean reminder = false;
        boolean running = false;
        boolean bookings = false;
        boolean planned = false;

        if (filterList != null && filterList.size() > 0) {
            for (AgendaFilterHelper.FilterData filter : filterList) {
                switch (filter.getType()) {
                    case GENERAL:
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_REMINDER))) {
                            reminder = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                            running = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_MY_PLANNER))) {
                            planned = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_BOOKING))) {
                            bookings = true;
                        }
                        break;
                }
            }
        }

        List<CustomEvent> result = new ArrayList<>();


        // Bookings alone return nothing; adding reminder, running or planner makes it query, and
        // planner alone adds no time condition.
        if (bookings && !reminder && !running && !planned) {
            return result;
        }

        String SQL = "SELECT CUSTOM_EVENT." + CustomEventDao.Properties.Id.columnName + " FROM CUSTOM_EVENT";

        if (reminder) {
            SQL += " LEFT OUTER JOIN  reminders ON " +
                    "CUSTOM_EVENT." + CustomEventDao.Properties.Id.columnName + " = " +
                    "reminders." + ReminderDao.Properties.CustomEvent_id.columnName;
        }


        // Bound in order: deleted flag "0", then the current convention.
        String where = "CUSTOM_EVENT." + CustomEventDao.Properties.Deleted.columnName + " =?";
        where += " AND CUSTOM_EVENT." + CustomEventDao.Properties.Convention_id.columnName + " =?";

        long now = System.currentTimeMillis();

        boolean openOR = false;
        where += " AND ";
        if (running) {
            where += " ((CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " <= " + now +
                    " AND CUSTOM_EVENT." + CustomEventDao.Properties.EndUnix.columnName + " > " + now + ") ";
            openOR = true;
        }
        if (reminder) {
            if (openOR) {
                where += " OR ";
            }
            if (!openOR) {
                where += " ( ";
            }
            openOR = true;
            where += " (CUSTOM_EVENT." + CustomEventDao.Properties.StartUnix.columnName + " > " + now + " AND reminders." + ReminderDao.Properties.Id.columnName + " IS NOT NULL) ";
        }

        // Drops the trailing AND when neither running nor reminder added a condition.
        if (where.endsWith(" AND ")) where = where.substring(0, where.lastIndexOf(" AND "));

        if (openOR) where += ")";

        SQL = SQL + " WHERE " + where + " GROUP BY " + CustomEventDao.Properties.DayId.columnName;

        Cursor cursor;

        cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, args);

        if (cursor != null && cursor.moveToFirst()) {
            do {
                result.add(DatabaseController.mDaoSession.getCustomEventDao().load(cursor.getLong(0)));
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return result;
    }

    /**
     * Reloads each category id returned by the SQL with queryDeep in the current convention and
     * skips ids with no match. Any exception is logged and the categories gathered so far are
     * returned.
     */
    private List<BlockCategory> queryBlockCategoryDeep(String SQL, String[] selectionArgs) {
        Cursor cursor;
        List<BlockCategory> list = new ArrayList<>();

        try {
            cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    List<BlockCategory> categoryList = DatabaseController.getDaoSession().getBlockCategoryDao().queryDeep("WHERE T." + BlockCategoryDao.Properties.Convention_id.columnName + " =? AND T." +
                                    BlockCategoryDao.Properties.Id.columnName + " =?",
                            mGlobalPrefs.getCurrentConventionString(),
                            String.valueOf(cursor.getLong(0)));

                    if (categoryList != null && categoryList.size() > 0) {
                        list.add(categoryList.get(0));
                    }
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "error while selecting blocks by day-id and category-id");
        }

        return list;
    }

    /**
     * Runs SQL whose first column is a block id and loads each block deeply, in cursor order.
     * Everything is caught, so the list is partial with no log entry.
     */
    private List<Block> queryBlockDeep(String SQL, String[] selectionArgs) {
        Cursor cursor;
        List<Block> list = new ArrayList<>();

        try {
            cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(SQL, selectionArgs);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Block block = DatabaseController.mDaoSession.getBlockDao().loadDeep(cursor.getLong(0));
                    // loadDeep gives null for an id with no row; such ids are skipped, so the list
                    // can be shorter than the cursor, while repeated ids produce repeated entries.
                    if (block != null) list.add(block);
                } while (cursor.moveToNext());
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception ignored) {}

        return list;
    }

    /**
     * Builds a marker row with no day or block, only an Event whose type is "jumpToCurrent"; the
     * agenda methods insert it after the optional null entry when the day is today.
     */
    private EventData generateJumpToCurrentEvent() {
        EventData jumpEvent = new EventData(){
            @Override
            public String initSearchTerm() {
                return null;
            }
        };
        Event event = new Event();
        event.setType("jumpToCurrent");
        jumpEvent.mEvent = event;
        return jumpEvent;

    }

    /**
     * Wraps each block with its own day, event and stored planner flag; the search term of each
     * entry is null.
     */
    private List<EventData> createEventData(List<Block> blockList) {
        List<EventData> eventDataList = new ArrayList<>();
        for (Block block : blockList) {
            eventDataList.add(new EventData(block.getDay(),
                    block,
                    block.getEvent(),
                    block.getInPlaner()) {
                @Override
                public String initSearchTerm() {
                    return null;
                }
            });
        }
        return eventDataList;
    }

    /**
     * Turns agenda filters into a WHERE fragment that starts with AND, for appending to an
     * existing where. It binds no placeholders: rooms are escaped literals and times and category
     * ids are written in, so callers' args stay aligned. The fragment can refer to BLOCK_CATEGORY
     * and reminders, so callers join those tables when such filters are present.
     */
    private static class BlockFilter {

        private static final String TAG = BlockQueries.class.getSimpleName() + "$" + BlockFilter.class.getSimpleName();

        private static final String AND = " AND ";
        private static final String OR = " OR ";

        /**
         * Shared by all calls: the two-argument overload sets it, and the one-argument overload
         * reads whatever value was set last.
         */
        private static boolean subSessions = false;

        static String getWhereClause(List<AgendaFilterHelper.FilterData> filterList, boolean hasSubevents) {
            subSessions = hasSubevents;
            return getWhereClause(filterList);
        }

        static String getWhereClause(List<AgendaFilterHelper.FilterData> filterList) {
            String containingFilter = "";
            String roomFilter = "";
            // Current time in milliseconds, written into the running and reminder conditions.
            long now = System.currentTimeMillis();
            boolean cmsBookings = false;
            boolean cmsPlanned = false;
            boolean excludeNonUserRevelant = false;
            boolean userBookings = false;
            boolean userPlanned = false;
            boolean userReminder = false;
            boolean planned = false;
            boolean bookings = false;
            boolean running = false;
            boolean reminder = false;
            boolean uncategorized = false;

            // For planner and booking filters, the last matching filter in the list decides the
            // CMS flag.
            for (AgendaFilterHelper.FilterData filter : filterList) {
                switch (filter.getType()) {
                    case GENERAL:
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_REMINDER))) {
                            if (!filter.isCmsFilter()) {
                                userReminder = true;
                            }
                            reminder = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_CURRENTLY_RUNNING))) {
                            running = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_MY_PLANNER))) {
                            cmsPlanned = filter.isCmsFilter();
                            if (!cmsPlanned) {
                                userPlanned = true;
                            }
                            planned = true;
                        }
                        if (filter.getName().equals(L.get(LKey.SCHEDULE_LBL_BOOKING))) {
                            cmsBookings = filter.isCmsFilter();
                            if (!cmsBookings) {
                                userBookings = true;
                            }
                            bookings = true;
                        }
                        if (filter.getName().equals("excludeNonUserRelevantEvents") && subSessions) {
                            excludeNonUserRevelant = true;
                        }
                        break;
                    case CATEGORY:
                        if (!filter.getName().equals(AgendaFilterHelper.UNCATEGORIZED_FILTER)) {
                            // Category ids are quoted as text literals, for example ids 3 and 7
                            // give '3','7'.
                            containingFilter += "'" + filter.getId() + "',";
                        } else {
                            uncategorized = true;
                        }
                        break;
                    case ROOM:
                        // Room names are escaped and quoted, so the list can be written into an IN
                        // clause directly.
                        roomFilter += DatabaseUtils.sqlEscapeString(filter.getName()) + ",";
                        break;
                    default:
                        break;
                }
            }

            if (!containingFilter.isEmpty()) {
                containingFilter = containingFilter.substring(0, containingFilter.length() - 1);
            }

            if (!roomFilter.isEmpty()) {
                roomFilter = roomFilter.substring(0, roomFilter.length() - 1);
            }

            // when non user relevant events are excluded, the general filters follow the user's own selections
            if (!cmsBookings && !cmsPlanned && excludeNonUserRevelant) {
                // Example without CMS filters: with none of booking, planner and reminder chosen
                // by the user, all three are switched on; with only the user's planner filter, the
                // steps below leave only planned on.
                if (userBookings) {
                    planned = userPlanned;
                    reminder = userReminder;
                } else {
                    reminder = true;
                    planned = true;
                }

                if (userPlanned) {
                    bookings = userBookings;
                    if (!userReminder) {
                        reminder = false;
                    }
                } else {
                    bookings = true;
                }

                if (userReminder) {
                    if (!userPlanned) {
                        planned = false;
                    }
                    if (!userBookings) {
                        bookings = false;
                    }
                }
            } else if (excludeNonUserRevelant) {
                if (!userBookings) {
                    bookings = false;
                }
                if (!userPlanned) {
                    planned = false;
                }
                if (!userReminder) {
                    reminder = false;
                }
            }

            // Starts as a bare AND, which is stripped again further down if no general condition
            // follows it.
            String where = AND;
            boolean openOR;
            boolean cmsClause;

            // Without CMS filters, booking and planner form one OR group whose bracket stays open
            // for running or reminder. Example with both: AND ((booked =1) OR planned =1 and,
            // later, a closing bracket.
            if (!cmsBookings && !cmsPlanned) {
                if (!bookings && !planned) {
                    openOR = false;
                } else {
                    if (bookings) {
                        where = AND + " ((blocks." + BlockDao.Properties.IsBooked.columnName + " =1)";
                    }
                    if (bookings && planned) {
                        where += OR;
                    }
                    if (!bookings) {
                        where += " ( ";
                    }
                    if (planned) {
                        where += "blocks." + BlockDao.Properties.InPlaner.columnName + " =1 ";
                    }
                    openOR = true;
                }
                cmsClause = false;
            } else {
                if (cmsBookings) {
                    where = AND + " (blocks." + BlockDao.Properties.IsBooked.columnName + " =1)";
                }
                if (cmsBookings && planned && !cmsPlanned) {
                    where += AND + "( blocks." + BlockDao.Properties.InPlaner.columnName + " =1 ";
                    openOR = true;
                } else {
                    openOR = false;
                }
                if (cmsPlanned) {
                    where += (cmsBookings ? AND : "") + "blocks." + BlockDao.Properties.InPlaner.columnName + " =1 ";
                }
                if (cmsPlanned && bookings && !cmsBookings) {
                    where += AND + "((blocks." + BlockDao.Properties.IsBooked.columnName + " =1)";
                    openOR = true;
                }
                cmsClause = true;
            }

            // Running is left out when non-user-relevant events are excluded.
            if (running && !excludeNonUserRevelant) {
                // After a closed CMS clause, a fresh bracket is opened with AND so running forms
                // its own group.
                if (cmsClause && !openOR) {
                    where += AND + " ( ";
                }

                if (openOR) {
                    where += OR;
                }

                if (!openOR && !cmsClause) {
                    where += " ( ";
                }

                where += " (blocks." + BlockDao.Properties.StartUnix.columnName + " <= " + now + AND + "blocks." + BlockDao.Properties.EndUnix.columnName + " > " + now + ") ";
                openOR = true;
                // Clearing cmsClause makes a following reminder condition join the same group with
                // OR instead of opening another bracket.
                cmsClause = false;
            }

            boolean closeOR;
            // closeOR decides whether the bracket opened by any of the steps above gets closed.
            if (reminder) {
                if (cmsClause && !openOR) {
                    where += AND + " ( ";
                }

                if (openOR) {
                    where += OR;
                }

                if (!openOR && !cmsClause) {
                    where += " ( ";
                }

                where += " (blocks." + BlockDao.Properties.StartUnix.columnName + " > " + now + AND + "reminders." + ReminderDao.Properties.Id.columnName + " IS NOT NULL) ";
                closeOR = true;
            } else {
                closeOR = openOR;
            }

            // With no general condition the fragment is just the initial AND, which this reduces
            // to the empty string.
            if (where.endsWith(AND))
                where = where.substring(0, where.lastIndexOf(AND));

            if (closeOR) {
                where += ")";
            }

            // Example: ids 3 and 7 plus the uncategorized filter give AND (BLOCK_CATEGORY id IN
            // ('3','7') OR BLOCK_CATEGORY id IS NULL); uncategorized alone gives just the IS NULL
            // test.
            if (!containingFilter.isEmpty()) {
                where += AND + "(BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " IN (" + containingFilter + ")";

                if (uncategorized) {
                    where += OR + "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " IS NULL) ";
                } else {
                    where += ")";
                }
            } else if (uncategorized) {
                where += AND + "BLOCK_CATEGORY." + BlockCategoryDao.Properties.Id.columnName + " IS NULL";
            }

            if (!roomFilter.isEmpty()) {
                where += AND + "blocks." + BlockDao.Properties.Room.columnName + " IN (" + roomFilter + ")";
            }

            return where;
        }
    }

    /**
     * Orders blocks by day date, then start, then end, then event name and room ignoring case;
     * when either block has no end the end comparison is skipped. Dates and times are compared as
     * strings, so they order correctly only when stored in a fixed-width format.
     */
    private class BlockOrderComparator implements Comparator<Block> {

        @Override
        public int compare(Block block, Block t1) {

            if (block.getDay().getDay_date().compareTo(t1.getDay().getDay_date()) == 0) {
                if (block.getStart().compareTo(t1.getStart()) == 0) {
                    if (!Utils.hasContent(block.getEnd()) || !Utils.hasContent(t1.getEnd())) {
                        if (block.getEvent().getName().compareToIgnoreCase(t1.getEvent().getName()) == 0) {
                            return block.getRoom().compareToIgnoreCase(t1.getRoom());
                        } else {
                            return block.getEvent().getName().compareToIgnoreCase(t1.getEvent().getName());
                        }
                    } else {
                        if (block.getEnd().compareTo(t1.getEnd()) == 0) {
                            if (block.getEvent().getName().compareToIgnoreCase(t1.getEvent().getName()) == 0) {
                                return block.getRoom().compareToIgnoreCase(t1.getRoom());
                            } else {
                                return block.getEvent().getName().compareToIgnoreCase(t1.getEvent().getName());
                            }
                        } else {
                            return block.getEnd().compareTo(t1.getEnd());
                        }
                    }
                } else {
                    return block.getStart().compareTo(t1.getStart());
                }
            } else {
                return block.getDay().getDay_date().compareTo(t1.getDay().getDay_date());
            }
        }
    }

    /**
     * Tile kinds handled by the first switch in getBlocksForDashboard; each picks where the
     * candidate blocks come from.
     */
    public enum eScheduleTileType {
        current,
        myPlaner,
        block,
        category,
        all;
    }
}
