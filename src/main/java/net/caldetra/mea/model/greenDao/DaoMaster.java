/*
 * Ties together every DAO of schema version 1: it creates or drops every table, registers each DAO
 * class so that new sessions get a config per table, and supplies open helpers that build the
 * schema when a database is first opened. A typical path starts with an OpenHelper opening the
 * database, which runs onCreate and createAllTables for a new file. A DaoMaster is then built on
 * that database, and newSession gives access to the DAOs. SCHEMA_VERSION goes both to the base
 * class and to the helpers; raising it makes the helper run onUpgrade on existing databases, and
 * DevOpenHelper handles that by dropping and recreating every table.
 */
package net.caldetra.mea.model.greenDao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helper keeps this number with the database file, and a database stored with a lower
     * number goes through onUpgrade when opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // Each DAO creates only its own table; with ifNotExists true every statement becomes
        // CREATE TABLE IF NOT EXISTS, so the call can be repeated on a database that already has
        // some of the tables.
        BlockDao.createTable(db, ifNotExists);
        DayDao.createTable(db, ifNotExists);
        EventDao.createTable(db, ifNotExists);
        BlockCategoryDao.createTable(db, ifNotExists);
        BlockHaveBlockCategoryDao.createTable(db, ifNotExists);
        BlockHaveUserGroupDao.createTable(db, ifNotExists);
        ConventionDao.createTable(db, ifNotExists);
        PersonListConfigurationDao.createTable(db, ifNotExists);
        UserGroupDao.createTable(db, ifNotExists);
        PersonDao.createTable(db, ifNotExists);
        ConventionProfileDao.createTable(db, ifNotExists);
        MetaFieldsDao.createTable(db, ifNotExists);
        MetaFieldOptionsDao.createTable(db, ifNotExists);
        PersonMetaFieldsDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        PhotoAlbumDao.createTable(db, ifNotExists);
        PhotoHavePhotoAlbumDao.createTable(db, ifNotExists);
        WallOfIdeaDao.createTable(db, ifNotExists);
        WoiPostDao.createTable(db, ifNotExists);
        AnswerDao.createTable(db, ifNotExists);
        QuestionDao.createTable(db, ifNotExists);
        SurveyDao.createTable(db, ifNotExists);
        EventsHaveVotingsDao.createTable(db, ifNotExists);
        BeaconRegionDao.createTable(db, ifNotExists);
        ChatDao.createTable(db, ifNotExists);
        ColorsDao.createTable(db, ifNotExists);
        ContextHintDao.createTable(db, ifNotExists);
        ContextHintHaveUserGroupDao.createTable(db, ifNotExists);
        ConventionHasPersonGroupsDao.createTable(db, ifNotExists);
        CustomEventDao.createTable(db, ifNotExists);
        CustomPageDao.createTable(db, ifNotExists);
        DashboardItemsDao.createTable(db, ifNotExists);
        DocumentDao.createTable(db, ifNotExists);
        DocumentHaveUserGroupDao.createTable(db, ifNotExists);
        EventRatingDao.createTable(db, ifNotExists);
        EventsHaveQuizDao.createTable(db, ifNotExists);
        EventsHaveSpeakersDao.createTable(db, ifNotExists);
        EventsHaveWallsDao.createTable(db, ifNotExists);
        ExhibitorDao.createTable(db, ifNotExists);
        ExhibitorHaveDocumentDao.createTable(db, ifNotExists);
        ExhibitorHaveEventDao.createTable(db, ifNotExists);
        ExhibitorHaveGoodsGroupsDao.createTable(db, ifNotExists);
        GoodsGroupsDao.createTable(db, ifNotExists);
        GroupIsInGroupDao.createTable(db, ifNotExists);
        LanguagesDao.createTable(db, ifNotExists);
        LeadQuestionDao.createTable(db, ifNotExists);
        LeadQuestionOptionDao.createTable(db, ifNotExists);
        LocationsDao.createTable(db, ifNotExists);
        MatchingListDao.createTable(db, ifNotExists);
        MatchingListHaveUserGroupDao.createTable(db, ifNotExists);
        MenuItemsDao.createTable(db, ifNotExists);
        MenuItemsHaveUserGroupDao.createTable(db, ifNotExists);
        NewsDao.createTable(db, ifNotExists);
        NewsHaveUserGroupDao.createTable(db, ifNotExists);
        NomineeCategoryDao.createTable(db, ifNotExists);
        NomineeDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        NotificationsDao.createTable(db, ifNotExists);
        NotificationsHaveUserGroupDao.createTable(db, ifNotExists);
        PersonHasGroupsDao.createTable(db, ifNotExists);
        PersonHasTagsDao.createTable(db, ifNotExists);
        PersonListSyncDao.createTable(db, ifNotExists);
        PoiDao.createTable(db, ifNotExists);
        PoiLayerDao.createTable(db, ifNotExists);
        ProductDao.createTable(db, ifNotExists);
        QuizDao.createTable(db, ifNotExists);
        QuizHaveUserGroupDao.createTable(db, ifNotExists);
        ReminderDao.createTable(db, ifNotExists);
        SAMLDao.createTable(db, ifNotExists);
        SponsorCategoryDao.createTable(db, ifNotExists);
        SponsorDao.createTable(db, ifNotExists);
        TagDao.createTable(db, ifNotExists);
        TicketDao.createTable(db, ifNotExists);
        WhiteListEntryDao.createTable(db, ifNotExists);
        WoiLikeDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Same list and order as createAllTables; with ifExists true a table that is already
        // missing is skipped instead of failing the whole sequence.
        BlockDao.dropTable(db, ifExists);
        DayDao.dropTable(db, ifExists);
        EventDao.dropTable(db, ifExists);
        BlockCategoryDao.dropTable(db, ifExists);
        BlockHaveBlockCategoryDao.dropTable(db, ifExists);
        BlockHaveUserGroupDao.dropTable(db, ifExists);
        ConventionDao.dropTable(db, ifExists);
        PersonListConfigurationDao.dropTable(db, ifExists);
        UserGroupDao.dropTable(db, ifExists);
        PersonDao.dropTable(db, ifExists);
        ConventionProfileDao.dropTable(db, ifExists);
        MetaFieldsDao.dropTable(db, ifExists);
        MetaFieldOptionsDao.dropTable(db, ifExists);
        PersonMetaFieldsDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        PhotoAlbumDao.dropTable(db, ifExists);
        PhotoHavePhotoAlbumDao.dropTable(db, ifExists);
        WallOfIdeaDao.dropTable(db, ifExists);
        WoiPostDao.dropTable(db, ifExists);
        AnswerDao.dropTable(db, ifExists);
        QuestionDao.dropTable(db, ifExists);
        SurveyDao.dropTable(db, ifExists);
        EventsHaveVotingsDao.dropTable(db, ifExists);
        BeaconRegionDao.dropTable(db, ifExists);
        ChatDao.dropTable(db, ifExists);
        ColorsDao.dropTable(db, ifExists);
        ContextHintDao.dropTable(db, ifExists);
        ContextHintHaveUserGroupDao.dropTable(db, ifExists);
        ConventionHasPersonGroupsDao.dropTable(db, ifExists);
        CustomEventDao.dropTable(db, ifExists);
        CustomPageDao.dropTable(db, ifExists);
        DashboardItemsDao.dropTable(db, ifExists);
        DocumentDao.dropTable(db, ifExists);
        DocumentHaveUserGroupDao.dropTable(db, ifExists);
        EventRatingDao.dropTable(db, ifExists);
        EventsHaveQuizDao.dropTable(db, ifExists);
        EventsHaveSpeakersDao.dropTable(db, ifExists);
        EventsHaveWallsDao.dropTable(db, ifExists);
        ExhibitorDao.dropTable(db, ifExists);
        ExhibitorHaveDocumentDao.dropTable(db, ifExists);
        ExhibitorHaveEventDao.dropTable(db, ifExists);
        ExhibitorHaveGoodsGroupsDao.dropTable(db, ifExists);
        GoodsGroupsDao.dropTable(db, ifExists);
        GroupIsInGroupDao.dropTable(db, ifExists);
        LanguagesDao.dropTable(db, ifExists);
        LeadQuestionDao.dropTable(db, ifExists);
        LeadQuestionOptionDao.dropTable(db, ifExists);
        LocationsDao.dropTable(db, ifExists);
        MatchingListDao.dropTable(db, ifExists);
        MatchingListHaveUserGroupDao.dropTable(db, ifExists);
        MenuItemsDao.dropTable(db, ifExists);
        MenuItemsHaveUserGroupDao.dropTable(db, ifExists);
        NewsDao.dropTable(db, ifExists);
        NewsHaveUserGroupDao.dropTable(db, ifExists);
        NomineeCategoryDao.dropTable(db, ifExists);
        NomineeDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        NotificationsDao.dropTable(db, ifExists);
        NotificationsHaveUserGroupDao.dropTable(db, ifExists);
        PersonHasGroupsDao.dropTable(db, ifExists);
        PersonHasTagsDao.dropTable(db, ifExists);
        PersonListSyncDao.dropTable(db, ifExists);
        PoiDao.dropTable(db, ifExists);
        PoiLayerDao.dropTable(db, ifExists);
        ProductDao.dropTable(db, ifExists);
        QuizDao.dropTable(db, ifExists);
        QuizHaveUserGroupDao.dropTable(db, ifExists);
        ReminderDao.dropTable(db, ifExists);
        SAMLDao.dropTable(db, ifExists);
        SponsorCategoryDao.dropTable(db, ifExists);
        SponsorDao.dropTable(db, ifExists);
        TagDao.dropTable(db, ifExists);
        TicketDao.dropTable(db, ifExists);
        WhiteListEntryDao.dropTable(db, ifExists);
        WoiLikeDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // getWritableDb opens or creates the file; it runs onCreate for a new database, or
        // DevOpenHelper.onUpgrade, which erases every row, when the stored version is older.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        // Wraps the opened database and registers every DAO class, and newSession then builds a
        // session with a per-session identity scope.
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps a plain android SQLiteDatabase in greenDAO's StandardDatabase, so both
        // constructors end up in the Database-based one.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        // The base class keeps db and the schema version; each registerDaoClass call that follows
        // adds a DaoConfig for one DAO to daoConfigMap, which newSession hands to every
        // DaoSession.
        super(db, SCHEMA_VERSION);
        // Registered in the same order as the tables in createAllTables; a new DAO class has to be
        // added here as well as in both table methods.
        registerDaoClass(BlockDao.class);
        registerDaoClass(DayDao.class);
        registerDaoClass(EventDao.class);
        registerDaoClass(BlockCategoryDao.class);
        registerDaoClass(BlockHaveBlockCategoryDao.class);
        registerDaoClass(BlockHaveUserGroupDao.class);
        registerDaoClass(ConventionDao.class);
        registerDaoClass(PersonListConfigurationDao.class);
        registerDaoClass(UserGroupDao.class);
        registerDaoClass(PersonDao.class);
        registerDaoClass(ConventionProfileDao.class);
        registerDaoClass(MetaFieldsDao.class);
        registerDaoClass(MetaFieldOptionsDao.class);
        registerDaoClass(PersonMetaFieldsDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(PhotoAlbumDao.class);
        registerDaoClass(PhotoHavePhotoAlbumDao.class);
        registerDaoClass(WallOfIdeaDao.class);
        registerDaoClass(WoiPostDao.class);
        registerDaoClass(AnswerDao.class);
        registerDaoClass(QuestionDao.class);
        registerDaoClass(SurveyDao.class);
        registerDaoClass(EventsHaveVotingsDao.class);
        registerDaoClass(BeaconRegionDao.class);
        registerDaoClass(ChatDao.class);
        registerDaoClass(ColorsDao.class);
        registerDaoClass(ContextHintDao.class);
        registerDaoClass(ContextHintHaveUserGroupDao.class);
        registerDaoClass(ConventionHasPersonGroupsDao.class);
        registerDaoClass(CustomEventDao.class);
        registerDaoClass(CustomPageDao.class);
        registerDaoClass(DashboardItemsDao.class);
        registerDaoClass(DocumentDao.class);
        registerDaoClass(DocumentHaveUserGroupDao.class);
        registerDaoClass(EventRatingDao.class);
        registerDaoClass(EventsHaveQuizDao.class);
        registerDaoClass(EventsHaveSpeakersDao.class);
        registerDaoClass(EventsHaveWallsDao.class);
        registerDaoClass(ExhibitorDao.class);
        registerDaoClass(ExhibitorHaveDocumentDao.class);
        registerDaoClass(ExhibitorHaveEventDao.class);
        registerDaoClass(ExhibitorHaveGoodsGroupsDao.class);
        registerDaoClass(GoodsGroupsDao.class);
        registerDaoClass(GroupIsInGroupDao.class);
        registerDaoClass(LanguagesDao.class);
        registerDaoClass(LeadQuestionDao.class);
        registerDaoClass(LeadQuestionOptionDao.class);
        registerDaoClass(LocationsDao.class);
        registerDaoClass(MatchingListDao.class);
        registerDaoClass(MatchingListHaveUserGroupDao.class);
        registerDaoClass(MenuItemsDao.class);
        registerDaoClass(MenuItemsHaveUserGroupDao.class);
        registerDaoClass(NewsDao.class);
        registerDaoClass(NewsHaveUserGroupDao.class);
        registerDaoClass(NomineeCategoryDao.class);
        registerDaoClass(NomineeDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(NotificationsDao.class);
        registerDaoClass(NotificationsHaveUserGroupDao.class);
        registerDaoClass(PersonHasGroupsDao.class);
        registerDaoClass(PersonHasTagsDao.class);
        registerDaoClass(PersonListSyncDao.class);
        registerDaoClass(PoiDao.class);
        registerDaoClass(PoiLayerDao.class);
        registerDaoClass(ProductDao.class);
        registerDaoClass(QuizDao.class);
        registerDaoClass(QuizHaveUserGroupDao.class);
        registerDaoClass(ReminderDao.class);
        registerDaoClass(SAMLDao.class);
        registerDaoClass(SponsorCategoryDao.class);
        registerDaoClass(SponsorDao.class);
        registerDaoClass(TagDao.class);
        registerDaoClass(TicketDao.class);
        registerDaoClass(WhiteListEntryDao.class);
        registerDaoClass(WoiLikeDao.class);
    }

    public DaoSession newSession() {
        // IdentityScopeType.Session keeps one cached instance per key for the life of the session,
        // so loading the same row twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope; for example, IdentityScopeType.None gives a
        // fresh object on every load.
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)} -
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        /**
         * Passes SCHEMA_VERSION so that on open the helper compares it with the version stored in
         * the file.
         */
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /**
         * The CursorFactory overload passes a caller-supplied cursor factory through to the
         * platform helper.
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // Logs under the tag greenDAO, for example "Creating tables for schema version 1".
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a new database, where no table exists
            // yet; if one did exist, its CREATE would fail.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        /**
         * Keeps onCreate from OpenHelper and adds only the drop-and-recreate upgrade.
         */
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Behaves the same for any version pair, for example 1 to 2, and migrates no data.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Passes ifExists true so that a table missing from the old schema does not stop the
            // drop.
            dropAllTables(db, true);
            // Recreates the schema through OpenHelper.onCreate, leaving every table empty.
            onCreate(db);
        }
    }

}
