/*
 * Builds one greenDAO session over a single Database, holding a DAO and a private DaoConfig for
 * each of 75 entity types. The constructor runs in three fixed phases. First it copies each config
 * from the passed map and gives the copy an identity scope of the requested type. Then it builds
 * each DAO from its copy with a reference back to this session. Last it registers each DAO under
 * its entity class so the inherited generic methods can find it by class. Callers then take DAOs
 * through the getters, and clear() empties every identity scope without touching stored rows.
 */
package net.caldetra.mea.model.greenDao;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import net.caldetra.mea.model.greenDao.Block;
import net.caldetra.mea.model.greenDao.Day;
import net.caldetra.mea.model.greenDao.Event;
import net.caldetra.mea.model.greenDao.BlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategory;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroup;
import net.caldetra.mea.model.greenDao.Convention;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.UserGroup;
import net.caldetra.mea.model.greenDao.Person;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.greenDao.Photo;
import net.caldetra.mea.model.greenDao.PhotoAlbum;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbum;
import net.caldetra.mea.model.greenDao.WallOfIdea;
import net.caldetra.mea.model.greenDao.WoiPost;
import net.caldetra.mea.model.greenDao.Answer;
import net.caldetra.mea.model.greenDao.Question;
import net.caldetra.mea.model.greenDao.Survey;
import net.caldetra.mea.model.greenDao.EventsHaveVotings;
import net.caldetra.mea.model.greenDao.BeaconRegion;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ContextHint;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroup;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroups;
import net.caldetra.mea.model.greenDao.CustomEvent;
import net.caldetra.mea.model.greenDao.CustomPage;
import net.caldetra.mea.model.greenDao.DashboardItems;
import net.caldetra.mea.model.greenDao.Document;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroup;
import net.caldetra.mea.model.greenDao.EventRating;
import net.caldetra.mea.model.greenDao.EventsHaveQuiz;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakers;
import net.caldetra.mea.model.greenDao.EventsHaveWalls;
import net.caldetra.mea.model.greenDao.Exhibitor;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocument;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEvent;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroups;
import net.caldetra.mea.model.greenDao.GoodsGroups;
import net.caldetra.mea.model.greenDao.GroupIsInGroup;
import net.caldetra.mea.model.greenDao.Languages;
import net.caldetra.mea.model.greenDao.LeadQuestion;
import net.caldetra.mea.model.greenDao.LeadQuestionOption;
import net.caldetra.mea.model.greenDao.Locations;
import net.caldetra.mea.model.greenDao.MatchingList;
import net.caldetra.mea.model.greenDao.MatchingListHaveUserGroup;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsHaveUserGroup;
import net.caldetra.mea.model.greenDao.News;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroup;
import net.caldetra.mea.model.greenDao.NomineeCategory;
import net.caldetra.mea.model.greenDao.Nominee;
import net.caldetra.mea.model.greenDao.Note;
import net.caldetra.mea.model.greenDao.Notifications;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroup;
import net.caldetra.mea.model.greenDao.PersonHasGroups;
import net.caldetra.mea.model.greenDao.PersonHasTags;
import net.caldetra.mea.model.greenDao.PersonListSync;
import net.caldetra.mea.model.greenDao.Poi;
import net.caldetra.mea.model.greenDao.PoiLayer;
import net.caldetra.mea.model.greenDao.Product;
import net.caldetra.mea.model.greenDao.Quiz;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroup;
import net.caldetra.mea.model.greenDao.Reminder;
import net.caldetra.mea.model.greenDao.SAML;
import net.caldetra.mea.model.greenDao.SponsorCategory;
import net.caldetra.mea.model.greenDao.Sponsor;
import net.caldetra.mea.model.greenDao.Tag;
import net.caldetra.mea.model.greenDao.Ticket;
import net.caldetra.mea.model.greenDao.WhiteListEntry;
import net.caldetra.mea.model.greenDao.WoiLike;

import net.caldetra.mea.model.greenDao.BlockDao;
import net.caldetra.mea.model.greenDao.DayDao;
import net.caldetra.mea.model.greenDao.EventDao;
import net.caldetra.mea.model.greenDao.BlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveBlockCategoryDao;
import net.caldetra.mea.model.greenDao.BlockHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ConventionDao;
import net.caldetra.mea.model.greenDao.PersonListConfigurationDao;
import net.caldetra.mea.model.greenDao.UserGroupDao;
import net.caldetra.mea.model.greenDao.PersonDao;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.model.greenDao.MetaFieldsDao;
import net.caldetra.mea.model.greenDao.MetaFieldOptionsDao;
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao;
import net.caldetra.mea.model.greenDao.PhotoDao;
import net.caldetra.mea.model.greenDao.PhotoAlbumDao;
import net.caldetra.mea.model.greenDao.PhotoHavePhotoAlbumDao;
import net.caldetra.mea.model.greenDao.WallOfIdeaDao;
import net.caldetra.mea.model.greenDao.WoiPostDao;
import net.caldetra.mea.model.greenDao.AnswerDao;
import net.caldetra.mea.model.greenDao.QuestionDao;
import net.caldetra.mea.model.greenDao.SurveyDao;
import net.caldetra.mea.model.greenDao.EventsHaveVotingsDao;
import net.caldetra.mea.model.greenDao.BeaconRegionDao;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.model.greenDao.ContextHintDao;
import net.caldetra.mea.model.greenDao.ContextHintHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ConventionHasPersonGroupsDao;
import net.caldetra.mea.model.greenDao.CustomEventDao;
import net.caldetra.mea.model.greenDao.CustomPageDao;
import net.caldetra.mea.model.greenDao.DashboardItemsDao;
import net.caldetra.mea.model.greenDao.DocumentDao;
import net.caldetra.mea.model.greenDao.DocumentHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.EventRatingDao;
import net.caldetra.mea.model.greenDao.EventsHaveQuizDao;
import net.caldetra.mea.model.greenDao.EventsHaveSpeakersDao;
import net.caldetra.mea.model.greenDao.EventsHaveWallsDao;
import net.caldetra.mea.model.greenDao.ExhibitorDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveDocumentDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveEventDao;
import net.caldetra.mea.model.greenDao.ExhibitorHaveGoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GoodsGroupsDao;
import net.caldetra.mea.model.greenDao.GroupIsInGroupDao;
import net.caldetra.mea.model.greenDao.LanguagesDao;
import net.caldetra.mea.model.greenDao.LeadQuestionDao;
import net.caldetra.mea.model.greenDao.LeadQuestionOptionDao;
import net.caldetra.mea.model.greenDao.LocationsDao;
import net.caldetra.mea.model.greenDao.MatchingListDao;
import net.caldetra.mea.model.greenDao.MatchingListHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.MenuItemsDao;
import net.caldetra.mea.model.greenDao.MenuItemsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.NewsDao;
import net.caldetra.mea.model.greenDao.NewsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.NomineeCategoryDao;
import net.caldetra.mea.model.greenDao.NomineeDao;
import net.caldetra.mea.model.greenDao.NoteDao;
import net.caldetra.mea.model.greenDao.NotificationsDao;
import net.caldetra.mea.model.greenDao.NotificationsHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.PersonHasGroupsDao;
import net.caldetra.mea.model.greenDao.PersonHasTagsDao;
import net.caldetra.mea.model.greenDao.PersonListSyncDao;
import net.caldetra.mea.model.greenDao.PoiDao;
import net.caldetra.mea.model.greenDao.PoiLayerDao;
import net.caldetra.mea.model.greenDao.ProductDao;
import net.caldetra.mea.model.greenDao.QuizDao;
import net.caldetra.mea.model.greenDao.QuizHaveUserGroupDao;
import net.caldetra.mea.model.greenDao.ReminderDao;
import net.caldetra.mea.model.greenDao.SAMLDao;
import net.caldetra.mea.model.greenDao.SponsorCategoryDao;
import net.caldetra.mea.model.greenDao.SponsorDao;
import net.caldetra.mea.model.greenDao.TagDao;
import net.caldetra.mea.model.greenDao.TicketDao;
import net.caldetra.mea.model.greenDao.WhiteListEntryDao;
import net.caldetra.mea.model.greenDao.WoiLikeDao;

/**
 * {@inheritDoc}
 * 
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-entity configuration copies, one for each of the 75 DAOs below and in the same order.
     * Each is this session's own clone, so it carries the identity scope that the matching DAO
     * caches entities in. clear() reaches those caches only through these fields, which is why
     * they are kept as fields after the DAOs have been built from them.
     */
    private final DaoConfig blockDaoConfig;
    private final DaoConfig dayDaoConfig;
    private final DaoConfig eventDaoConfig;
    private final DaoConfig blockCategoryDaoConfig;
    private final DaoConfig blockHaveBlockCategoryDaoConfig;
    private final DaoConfig blockHaveUserGroupDaoConfig;
    private final DaoConfig conventionDaoConfig;
    private final DaoConfig personListConfigurationDaoConfig;
    private final DaoConfig userGroupDaoConfig;
    private final DaoConfig personDaoConfig;
    private final DaoConfig conventionProfileDaoConfig;
    private final DaoConfig metaFieldsDaoConfig;
    private final DaoConfig metaFieldOptionsDaoConfig;
    private final DaoConfig personMetaFieldsDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig photoAlbumDaoConfig;
    private final DaoConfig photoHavePhotoAlbumDaoConfig;
    private final DaoConfig wallOfIdeaDaoConfig;
    private final DaoConfig woiPostDaoConfig;
    private final DaoConfig answerDaoConfig;
    private final DaoConfig questionDaoConfig;
    private final DaoConfig surveyDaoConfig;
    private final DaoConfig eventsHaveVotingsDaoConfig;
    private final DaoConfig beaconRegionDaoConfig;
    private final DaoConfig chatDaoConfig;
    private final DaoConfig colorsDaoConfig;
    private final DaoConfig contextHintDaoConfig;
    private final DaoConfig contextHintHaveUserGroupDaoConfig;
    private final DaoConfig conventionHasPersonGroupsDaoConfig;
    private final DaoConfig customEventDaoConfig;
    private final DaoConfig customPageDaoConfig;
    private final DaoConfig dashboardItemsDaoConfig;
    private final DaoConfig documentDaoConfig;
    private final DaoConfig documentHaveUserGroupDaoConfig;
    private final DaoConfig eventRatingDaoConfig;
    private final DaoConfig eventsHaveQuizDaoConfig;
    private final DaoConfig eventsHaveSpeakersDaoConfig;
    private final DaoConfig eventsHaveWallsDaoConfig;
    private final DaoConfig exhibitorDaoConfig;
    private final DaoConfig exhibitorHaveDocumentDaoConfig;
    private final DaoConfig exhibitorHaveEventDaoConfig;
    private final DaoConfig exhibitorHaveGoodsGroupsDaoConfig;
    private final DaoConfig goodsGroupsDaoConfig;
    private final DaoConfig groupIsInGroupDaoConfig;
    private final DaoConfig languagesDaoConfig;
    private final DaoConfig leadQuestionDaoConfig;
    private final DaoConfig leadQuestionOptionDaoConfig;
    private final DaoConfig locationsDaoConfig;
    private final DaoConfig matchingListDaoConfig;
    private final DaoConfig matchingListHaveUserGroupDaoConfig;
    private final DaoConfig menuItemsDaoConfig;
    private final DaoConfig menuItemsHaveUserGroupDaoConfig;
    private final DaoConfig newsDaoConfig;
    private final DaoConfig newsHaveUserGroupDaoConfig;
    private final DaoConfig nomineeCategoryDaoConfig;
    private final DaoConfig nomineeDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig notificationsDaoConfig;
    private final DaoConfig notificationsHaveUserGroupDaoConfig;
    private final DaoConfig personHasGroupsDaoConfig;
    private final DaoConfig personHasTagsDaoConfig;
    private final DaoConfig personListSyncDaoConfig;
    private final DaoConfig poiDaoConfig;
    private final DaoConfig poiLayerDaoConfig;
    private final DaoConfig productDaoConfig;
    private final DaoConfig quizDaoConfig;
    private final DaoConfig quizHaveUserGroupDaoConfig;
    private final DaoConfig reminderDaoConfig;
    private final DaoConfig sAMLDaoConfig;
    private final DaoConfig sponsorCategoryDaoConfig;
    private final DaoConfig sponsorDaoConfig;
    private final DaoConfig tagDaoConfig;
    private final DaoConfig ticketDaoConfig;
    private final DaoConfig whiteListEntryDaoConfig;
    /**
     * Adding an entity type touches seven places kept in matching order: a config field here, a
     * DAO field, a clone-and-init block, a construction line, a registerDao call, a
     * clearIdentityScope call and a getter. Leaving out the clearIdentityScope call lets that
     * entity's cache survive clear(). Leaving out registerDao makes the session-level generic
     * methods reject that entity class.
     */
    private final DaoConfig woiLikeDaoConfig;

    /**
     * One DAO per entity type, each final and set exactly once in the constructor, so every getter
     * returns the same non-null instance for the session's whole life. Each DAO works through the
     * config copy of the same name above, and with it through that copy's identity scope.
     */
    private final BlockDao blockDao;
    private final DayDao dayDao;
    private final EventDao eventDao;
    private final BlockCategoryDao blockCategoryDao;
    private final BlockHaveBlockCategoryDao blockHaveBlockCategoryDao;
    private final BlockHaveUserGroupDao blockHaveUserGroupDao;
    private final ConventionDao conventionDao;
    private final PersonListConfigurationDao personListConfigurationDao;
    private final UserGroupDao userGroupDao;
    private final PersonDao personDao;
    private final ConventionProfileDao conventionProfileDao;
    private final MetaFieldsDao metaFieldsDao;
    private final MetaFieldOptionsDao metaFieldOptionsDao;
    private final PersonMetaFieldsDao personMetaFieldsDao;
    private final PhotoDao photoDao;
    private final PhotoAlbumDao photoAlbumDao;
    private final PhotoHavePhotoAlbumDao photoHavePhotoAlbumDao;
    private final WallOfIdeaDao wallOfIdeaDao;
    private final WoiPostDao woiPostDao;
    private final AnswerDao answerDao;
    private final QuestionDao questionDao;
    private final SurveyDao surveyDao;
    private final EventsHaveVotingsDao eventsHaveVotingsDao;
    private final BeaconRegionDao beaconRegionDao;
    private final ChatDao chatDao;
    private final ColorsDao colorsDao;
    private final ContextHintDao contextHintDao;
    private final ContextHintHaveUserGroupDao contextHintHaveUserGroupDao;
    private final ConventionHasPersonGroupsDao conventionHasPersonGroupsDao;
    private final CustomEventDao customEventDao;
    private final CustomPageDao customPageDao;
    private final DashboardItemsDao dashboardItemsDao;
    private final DocumentDao documentDao;
    private final DocumentHaveUserGroupDao documentHaveUserGroupDao;
    private final EventRatingDao eventRatingDao;
    private final EventsHaveQuizDao eventsHaveQuizDao;
    private final EventsHaveSpeakersDao eventsHaveSpeakersDao;
    private final EventsHaveWallsDao eventsHaveWallsDao;
    private final ExhibitorDao exhibitorDao;
    private final ExhibitorHaveDocumentDao exhibitorHaveDocumentDao;
    private final ExhibitorHaveEventDao exhibitorHaveEventDao;
    private final ExhibitorHaveGoodsGroupsDao exhibitorHaveGoodsGroupsDao;
    private final GoodsGroupsDao goodsGroupsDao;
    private final GroupIsInGroupDao groupIsInGroupDao;
    private final LanguagesDao languagesDao;
    private final LeadQuestionDao leadQuestionDao;
    private final LeadQuestionOptionDao leadQuestionOptionDao;
    private final LocationsDao locationsDao;
    private final MatchingListDao matchingListDao;
    private final MatchingListHaveUserGroupDao matchingListHaveUserGroupDao;
    private final MenuItemsDao menuItemsDao;
    private final MenuItemsHaveUserGroupDao menuItemsHaveUserGroupDao;
    private final NewsDao newsDao;
    private final NewsHaveUserGroupDao newsHaveUserGroupDao;
    private final NomineeCategoryDao nomineeCategoryDao;
    private final NomineeDao nomineeDao;
    private final NoteDao noteDao;
    private final NotificationsDao notificationsDao;
    private final NotificationsHaveUserGroupDao notificationsHaveUserGroupDao;
    private final PersonHasGroupsDao personHasGroupsDao;
    private final PersonHasTagsDao personHasTagsDao;
    private final PersonListSyncDao personListSyncDao;
    private final PoiDao poiDao;
    private final PoiLayerDao poiLayerDao;
    private final ProductDao productDao;
    private final QuizDao quizDao;
    private final QuizHaveUserGroupDao quizHaveUserGroupDao;
    private final ReminderDao reminderDao;
    private final SAMLDao sAMLDao;
    private final SponsorCategoryDao sponsorCategoryDao;
    private final SponsorDao sponsorDao;
    private final TagDao tagDao;
    private final TicketDao ticketDao;
    private final WhiteListEntryDao whiteListEntryDao;
    /**
     * Field names are the DAO type name with only the first character lowercased. That is why
     * SAMLDao is held in sAMLDao rather than in a name with the whole prefix lowercased.
     */
    private final WoiLikeDao woiLikeDao;

    /**
     * Expects daoConfigMap to hold an entry for every one of the 75 DAO classes, keyed by DAO
     * class rather than entity class. A missing key makes get return null, and the following
     * clone() then throws NullPointerException, so no session is created at all. The type argument
     * picks one caching mode for every DAO alike; there is no per-entity choice.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The superclass keeps db and sets up the entity-class-to-DAO map that the registerDao
        // calls further down fill. Java requires this call before any field work, and those
        // registrations depend on it having run.
        super(db);

        // Cloning before initIdentityScope places the scope on this session's copy, so the
        // DaoConfig in the map is left as it was, and neither building nor clearing this session
        // changes the map's entries. initIdentityScope must come after the assignment because it
        // acts on the clone just stored in the field.
        blockDaoConfig = daoConfigMap.get(BlockDao.class).clone();
        // Worked case: with IdentityScopeType.Session, loading the Block row with key 7 twice
        // returns one and the same Block object, because the second load finds key 7 in the scope.
        // With IdentityScopeType.None, each load builds a new object. The same rule then holds for
        // every block below, since all receive the same type argument.
        blockDaoConfig.initIdentityScope(type);

        // Each clone-and-init pair reads only its own map entry and writes only its own field. The
        // 75 pairs therefore do not depend on one another, and the only order that matters is
        // clone before init inside a pair.
        dayDaoConfig = daoConfigMap.get(DayDao.class).clone();
        dayDaoConfig.initIdentityScope(type);

        eventDaoConfig = daoConfigMap.get(EventDao.class).clone();
        eventDaoConfig.initIdentityScope(type);

        blockCategoryDaoConfig = daoConfigMap.get(BlockCategoryDao.class).clone();
        blockCategoryDaoConfig.initIdentityScope(type);

        blockHaveBlockCategoryDaoConfig = daoConfigMap.get(BlockHaveBlockCategoryDao.class).clone();
        blockHaveBlockCategoryDaoConfig.initIdentityScope(type);

        blockHaveUserGroupDaoConfig = daoConfigMap.get(BlockHaveUserGroupDao.class).clone();
        blockHaveUserGroupDaoConfig.initIdentityScope(type);

        conventionDaoConfig = daoConfigMap.get(ConventionDao.class).clone();
        conventionDaoConfig.initIdentityScope(type);

        personListConfigurationDaoConfig = daoConfigMap.get(PersonListConfigurationDao.class).clone();
        personListConfigurationDaoConfig.initIdentityScope(type);

        userGroupDaoConfig = daoConfigMap.get(UserGroupDao.class).clone();
        userGroupDaoConfig.initIdentityScope(type);

        personDaoConfig = daoConfigMap.get(PersonDao.class).clone();
        personDaoConfig.initIdentityScope(type);

        conventionProfileDaoConfig = daoConfigMap.get(ConventionProfileDao.class).clone();
        conventionProfileDaoConfig.initIdentityScope(type);

        metaFieldsDaoConfig = daoConfigMap.get(MetaFieldsDao.class).clone();
        metaFieldsDaoConfig.initIdentityScope(type);

        metaFieldOptionsDaoConfig = daoConfigMap.get(MetaFieldOptionsDao.class).clone();
        metaFieldOptionsDaoConfig.initIdentityScope(type);

        personMetaFieldsDaoConfig = daoConfigMap.get(PersonMetaFieldsDao.class).clone();
        personMetaFieldsDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        photoAlbumDaoConfig = daoConfigMap.get(PhotoAlbumDao.class).clone();
        photoAlbumDaoConfig.initIdentityScope(type);

        photoHavePhotoAlbumDaoConfig = daoConfigMap.get(PhotoHavePhotoAlbumDao.class).clone();
        photoHavePhotoAlbumDaoConfig.initIdentityScope(type);

        wallOfIdeaDaoConfig = daoConfigMap.get(WallOfIdeaDao.class).clone();
        wallOfIdeaDaoConfig.initIdentityScope(type);

        woiPostDaoConfig = daoConfigMap.get(WoiPostDao.class).clone();
        woiPostDaoConfig.initIdentityScope(type);

        answerDaoConfig = daoConfigMap.get(AnswerDao.class).clone();
        answerDaoConfig.initIdentityScope(type);

        questionDaoConfig = daoConfigMap.get(QuestionDao.class).clone();
        questionDaoConfig.initIdentityScope(type);

        surveyDaoConfig = daoConfigMap.get(SurveyDao.class).clone();
        surveyDaoConfig.initIdentityScope(type);

        eventsHaveVotingsDaoConfig = daoConfigMap.get(EventsHaveVotingsDao.class).clone();
        eventsHaveVotingsDaoConfig.initIdentityScope(type);

        beaconRegionDaoConfig = daoConfigMap.get(BeaconRegionDao.class).clone();
        beaconRegionDaoConfig.initIdentityScope(type);

        chatDaoConfig = daoConfigMap.get(ChatDao.class).clone();
        chatDaoConfig.initIdentityScope(type);

        colorsDaoConfig = daoConfigMap.get(ColorsDao.class).clone();
        colorsDaoConfig.initIdentityScope(type);

        contextHintDaoConfig = daoConfigMap.get(ContextHintDao.class).clone();
        contextHintDaoConfig.initIdentityScope(type);

        contextHintHaveUserGroupDaoConfig = daoConfigMap.get(ContextHintHaveUserGroupDao.class).clone();
        contextHintHaveUserGroupDaoConfig.initIdentityScope(type);

        conventionHasPersonGroupsDaoConfig = daoConfigMap.get(ConventionHasPersonGroupsDao.class).clone();
        conventionHasPersonGroupsDaoConfig.initIdentityScope(type);

        customEventDaoConfig = daoConfigMap.get(CustomEventDao.class).clone();
        customEventDaoConfig.initIdentityScope(type);

        customPageDaoConfig = daoConfigMap.get(CustomPageDao.class).clone();
        customPageDaoConfig.initIdentityScope(type);

        dashboardItemsDaoConfig = daoConfigMap.get(DashboardItemsDao.class).clone();
        dashboardItemsDaoConfig.initIdentityScope(type);

        documentDaoConfig = daoConfigMap.get(DocumentDao.class).clone();
        documentDaoConfig.initIdentityScope(type);

        documentHaveUserGroupDaoConfig = daoConfigMap.get(DocumentHaveUserGroupDao.class).clone();
        documentHaveUserGroupDaoConfig.initIdentityScope(type);

        eventRatingDaoConfig = daoConfigMap.get(EventRatingDao.class).clone();
        eventRatingDaoConfig.initIdentityScope(type);

        eventsHaveQuizDaoConfig = daoConfigMap.get(EventsHaveQuizDao.class).clone();
        eventsHaveQuizDaoConfig.initIdentityScope(type);

        eventsHaveSpeakersDaoConfig = daoConfigMap.get(EventsHaveSpeakersDao.class).clone();
        eventsHaveSpeakersDaoConfig.initIdentityScope(type);

        eventsHaveWallsDaoConfig = daoConfigMap.get(EventsHaveWallsDao.class).clone();
        eventsHaveWallsDaoConfig.initIdentityScope(type);

        // The map is only looked up by the 75 DAO classes named here and is never iterated. Any
        // extra entries it holds are ignored by this session.
        exhibitorDaoConfig = daoConfigMap.get(ExhibitorDao.class).clone();
        exhibitorDaoConfig.initIdentityScope(type);

        exhibitorHaveDocumentDaoConfig = daoConfigMap.get(ExhibitorHaveDocumentDao.class).clone();
        exhibitorHaveDocumentDaoConfig.initIdentityScope(type);

        exhibitorHaveEventDaoConfig = daoConfigMap.get(ExhibitorHaveEventDao.class).clone();
        exhibitorHaveEventDaoConfig.initIdentityScope(type);

        exhibitorHaveGoodsGroupsDaoConfig = daoConfigMap.get(ExhibitorHaveGoodsGroupsDao.class).clone();
        exhibitorHaveGoodsGroupsDaoConfig.initIdentityScope(type);

        goodsGroupsDaoConfig = daoConfigMap.get(GoodsGroupsDao.class).clone();
        goodsGroupsDaoConfig.initIdentityScope(type);

        groupIsInGroupDaoConfig = daoConfigMap.get(GroupIsInGroupDao.class).clone();
        groupIsInGroupDaoConfig.initIdentityScope(type);

        languagesDaoConfig = daoConfigMap.get(LanguagesDao.class).clone();
        languagesDaoConfig.initIdentityScope(type);

        leadQuestionDaoConfig = daoConfigMap.get(LeadQuestionDao.class).clone();
        leadQuestionDaoConfig.initIdentityScope(type);

        leadQuestionOptionDaoConfig = daoConfigMap.get(LeadQuestionOptionDao.class).clone();
        leadQuestionOptionDaoConfig.initIdentityScope(type);

        locationsDaoConfig = daoConfigMap.get(LocationsDao.class).clone();
        locationsDaoConfig.initIdentityScope(type);

        matchingListDaoConfig = daoConfigMap.get(MatchingListDao.class).clone();
        matchingListDaoConfig.initIdentityScope(type);

        matchingListHaveUserGroupDaoConfig = daoConfigMap.get(MatchingListHaveUserGroupDao.class).clone();
        matchingListHaveUserGroupDaoConfig.initIdentityScope(type);

        menuItemsDaoConfig = daoConfigMap.get(MenuItemsDao.class).clone();
        menuItemsDaoConfig.initIdentityScope(type);

        menuItemsHaveUserGroupDaoConfig = daoConfigMap.get(MenuItemsHaveUserGroupDao.class).clone();
        menuItemsHaveUserGroupDaoConfig.initIdentityScope(type);

        newsDaoConfig = daoConfigMap.get(NewsDao.class).clone();
        newsDaoConfig.initIdentityScope(type);

        newsHaveUserGroupDaoConfig = daoConfigMap.get(NewsHaveUserGroupDao.class).clone();
        newsHaveUserGroupDaoConfig.initIdentityScope(type);

        nomineeCategoryDaoConfig = daoConfigMap.get(NomineeCategoryDao.class).clone();
        nomineeCategoryDaoConfig.initIdentityScope(type);

        nomineeDaoConfig = daoConfigMap.get(NomineeDao.class).clone();
        nomineeDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        notificationsDaoConfig = daoConfigMap.get(NotificationsDao.class).clone();
        notificationsDaoConfig.initIdentityScope(type);

        notificationsHaveUserGroupDaoConfig = daoConfigMap.get(NotificationsHaveUserGroupDao.class).clone();
        notificationsHaveUserGroupDaoConfig.initIdentityScope(type);

        personHasGroupsDaoConfig = daoConfigMap.get(PersonHasGroupsDao.class).clone();
        personHasGroupsDaoConfig.initIdentityScope(type);

        personHasTagsDaoConfig = daoConfigMap.get(PersonHasTagsDao.class).clone();
        personHasTagsDaoConfig.initIdentityScope(type);

        personListSyncDaoConfig = daoConfigMap.get(PersonListSyncDao.class).clone();
        personListSyncDaoConfig.initIdentityScope(type);

        poiDaoConfig = daoConfigMap.get(PoiDao.class).clone();
        poiDaoConfig.initIdentityScope(type);

        poiLayerDaoConfig = daoConfigMap.get(PoiLayerDao.class).clone();
        poiLayerDaoConfig.initIdentityScope(type);

        productDaoConfig = daoConfigMap.get(ProductDao.class).clone();
        productDaoConfig.initIdentityScope(type);

        quizDaoConfig = daoConfigMap.get(QuizDao.class).clone();
        quizDaoConfig.initIdentityScope(type);

        quizHaveUserGroupDaoConfig = daoConfigMap.get(QuizHaveUserGroupDao.class).clone();
        quizHaveUserGroupDaoConfig.initIdentityScope(type);

        reminderDaoConfig = daoConfigMap.get(ReminderDao.class).clone();
        reminderDaoConfig.initIdentityScope(type);

        sAMLDaoConfig = daoConfigMap.get(SAMLDao.class).clone();
        sAMLDaoConfig.initIdentityScope(type);

        sponsorCategoryDaoConfig = daoConfigMap.get(SponsorCategoryDao.class).clone();
        sponsorCategoryDaoConfig.initIdentityScope(type);

        sponsorDaoConfig = daoConfigMap.get(SponsorDao.class).clone();
        sponsorDaoConfig.initIdentityScope(type);

        tagDaoConfig = daoConfigMap.get(TagDao.class).clone();
        tagDaoConfig.initIdentityScope(type);

        ticketDaoConfig = daoConfigMap.get(TicketDao.class).clone();
        ticketDaoConfig.initIdentityScope(type);

        whiteListEntryDaoConfig = daoConfigMap.get(WhiteListEntryDao.class).clone();
        whiteListEntryDaoConfig.initIdentityScope(type);

        // This is the last of the 75 clone-and-init pairs. Every cache exists before the first DAO
        // is constructed below, so each DAO receives a config whose scope is already set up.
        woiLikeDaoConfig = daoConfigMap.get(WoiLikeDao.class).clone();
        woiLikeDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready. Each gets its own config copy, and this
        // session as the second argument gives the DAO a reference back to the session it belongs
        // to. The DAO keeps the very config object stored in the field, which is what later lets
        // clear() empty the DAO's cache through the config alone.
        blockDao = new BlockDao(blockDaoConfig, this);
        dayDao = new DayDao(dayDaoConfig, this);
        eventDao = new EventDao(eventDaoConfig, this);
        blockCategoryDao = new BlockCategoryDao(blockCategoryDaoConfig, this);
        blockHaveBlockCategoryDao = new BlockHaveBlockCategoryDao(blockHaveBlockCategoryDaoConfig, this);
        blockHaveUserGroupDao = new BlockHaveUserGroupDao(blockHaveUserGroupDaoConfig, this);
        conventionDao = new ConventionDao(conventionDaoConfig, this);
        personListConfigurationDao = new PersonListConfigurationDao(personListConfigurationDaoConfig, this);
        userGroupDao = new UserGroupDao(userGroupDaoConfig, this);
        // All configs share the type DaoConfig, so the compiler cannot catch a DAO handed another
        // entity's config here. The pairing rests only on the matching field names, which must be
        // checked by eye when lines are added or moved.
        personDao = new PersonDao(personDaoConfig, this);
        conventionProfileDao = new ConventionProfileDao(conventionProfileDaoConfig, this);
        metaFieldsDao = new MetaFieldsDao(metaFieldsDaoConfig, this);
        metaFieldOptionsDao = new MetaFieldOptionsDao(metaFieldOptionsDaoConfig, this);
        personMetaFieldsDao = new PersonMetaFieldsDao(personMetaFieldsDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        photoAlbumDao = new PhotoAlbumDao(photoAlbumDaoConfig, this);
        photoHavePhotoAlbumDao = new PhotoHavePhotoAlbumDao(photoHavePhotoAlbumDaoConfig, this);
        wallOfIdeaDao = new WallOfIdeaDao(wallOfIdeaDaoConfig, this);
        woiPostDao = new WoiPostDao(woiPostDaoConfig, this);
        answerDao = new AnswerDao(answerDaoConfig, this);
        questionDao = new QuestionDao(questionDaoConfig, this);
        surveyDao = new SurveyDao(surveyDaoConfig, this);
        eventsHaveVotingsDao = new EventsHaveVotingsDao(eventsHaveVotingsDaoConfig, this);
        beaconRegionDao = new BeaconRegionDao(beaconRegionDaoConfig, this);
        chatDao = new ChatDao(chatDaoConfig, this);
        colorsDao = new ColorsDao(colorsDaoConfig, this);
        contextHintDao = new ContextHintDao(contextHintDaoConfig, this);
        contextHintHaveUserGroupDao = new ContextHintHaveUserGroupDao(contextHintHaveUserGroupDaoConfig, this);
        conventionHasPersonGroupsDao = new ConventionHasPersonGroupsDao(conventionHasPersonGroupsDaoConfig, this);
        customEventDao = new CustomEventDao(customEventDaoConfig, this);
        customPageDao = new CustomPageDao(customPageDaoConfig, this);
        dashboardItemsDao = new DashboardItemsDao(dashboardItemsDaoConfig, this);
        documentDao = new DocumentDao(documentDaoConfig, this);
        documentHaveUserGroupDao = new DocumentHaveUserGroupDao(documentHaveUserGroupDaoConfig, this);
        eventRatingDao = new EventRatingDao(eventRatingDaoConfig, this);
        eventsHaveQuizDao = new EventsHaveQuizDao(eventsHaveQuizDaoConfig, this);
        eventsHaveSpeakersDao = new EventsHaveSpeakersDao(eventsHaveSpeakersDaoConfig, this);
        eventsHaveWallsDao = new EventsHaveWallsDao(eventsHaveWallsDaoConfig, this);
        exhibitorDao = new ExhibitorDao(exhibitorDaoConfig, this);
        exhibitorHaveDocumentDao = new ExhibitorHaveDocumentDao(exhibitorHaveDocumentDaoConfig, this);
        exhibitorHaveEventDao = new ExhibitorHaveEventDao(exhibitorHaveEventDaoConfig, this);
        exhibitorHaveGoodsGroupsDao = new ExhibitorHaveGoodsGroupsDao(exhibitorHaveGoodsGroupsDaoConfig, this);
        goodsGroupsDao = new GoodsGroupsDao(goodsGroupsDaoConfig, this);
        groupIsInGroupDao = new GroupIsInGroupDao(groupIsInGroupDaoConfig, this);
        languagesDao = new LanguagesDao(languagesDaoConfig, this);
        leadQuestionDao = new LeadQuestionDao(leadQuestionDaoConfig, this);
        leadQuestionOptionDao = new LeadQuestionOptionDao(leadQuestionOptionDaoConfig, this);
        locationsDao = new LocationsDao(locationsDaoConfig, this);
        matchingListDao = new MatchingListDao(matchingListDaoConfig, this);
        matchingListHaveUserGroupDao = new MatchingListHaveUserGroupDao(matchingListHaveUserGroupDaoConfig, this);
        menuItemsDao = new MenuItemsDao(menuItemsDaoConfig, this);
        menuItemsHaveUserGroupDao = new MenuItemsHaveUserGroupDao(menuItemsHaveUserGroupDaoConfig, this);
        newsDao = new NewsDao(newsDaoConfig, this);
        newsHaveUserGroupDao = new NewsHaveUserGroupDao(newsHaveUserGroupDaoConfig, this);
        nomineeCategoryDao = new NomineeCategoryDao(nomineeCategoryDaoConfig, this);
        nomineeDao = new NomineeDao(nomineeDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        notificationsDao = new NotificationsDao(notificationsDaoConfig, this);
        notificationsHaveUserGroupDao = new NotificationsHaveUserGroupDao(notificationsHaveUserGroupDaoConfig, this);
        personHasGroupsDao = new PersonHasGroupsDao(personHasGroupsDaoConfig, this);
        personHasTagsDao = new PersonHasTagsDao(personHasTagsDaoConfig, this);
        personListSyncDao = new PersonListSyncDao(personListSyncDaoConfig, this);
        poiDao = new PoiDao(poiDaoConfig, this);
        poiLayerDao = new PoiLayerDao(poiLayerDaoConfig, this);
        productDao = new ProductDao(productDaoConfig, this);
        quizDao = new QuizDao(quizDaoConfig, this);
        quizHaveUserGroupDao = new QuizHaveUserGroupDao(quizHaveUserGroupDaoConfig, this);
        reminderDao = new ReminderDao(reminderDaoConfig, this);
        sAMLDao = new SAMLDao(sAMLDaoConfig, this);
        sponsorCategoryDao = new SponsorCategoryDao(sponsorCategoryDaoConfig, this);
        sponsorDao = new SponsorDao(sponsorDaoConfig, this);
        tagDao = new TagDao(tagDaoConfig, this);
        ticketDao = new TicketDao(ticketDaoConfig, this);
        whiteListEntryDao = new WhiteListEntryDao(whiteListEntryDaoConfig, this);
        // After this line all 75 final DAO fields are assigned. From this point on every getter
        // below returns a non-null DAO.
        woiLikeDao = new WoiLikeDao(woiLikeDaoConfig, this);

        // Registration maps each entity class to its DAO inside the superclass. This is how
        // inherited methods that take only an entity, such as insert, update, delete or load by
        // class, pick the right DAO. The lookup uses the exact class object, so an entity class
        // left out of these calls is rejected by those generic methods with a DaoException, even
        // though its DAO still works through its getter.
        registerDao(Block.class, blockDao);
        registerDao(Day.class, dayDao);
        registerDao(Event.class, eventDao);
        registerDao(BlockCategory.class, blockCategoryDao);
        registerDao(BlockHaveBlockCategory.class, blockHaveBlockCategoryDao);
        registerDao(BlockHaveUserGroup.class, blockHaveUserGroupDao);
        registerDao(Convention.class, conventionDao);
        registerDao(PersonListConfiguration.class, personListConfigurationDao);
        registerDao(UserGroup.class, userGroupDao);
        registerDao(Person.class, personDao);
        registerDao(ConventionProfile.class, conventionProfileDao);
        registerDao(MetaFields.class, metaFieldsDao);
        // Unlike the config pairing above, a wrong pairing here does not compile. registerDao ties
        // the type parameter of the entity class to the entity type of the DAO, so for example
        // MetaFieldOptions.class with metaFieldsDao is refused.
        registerDao(MetaFieldOptions.class, metaFieldOptionsDao);
        registerDao(PersonMetaFields.class, personMetaFieldsDao);
        registerDao(Photo.class, photoDao);
        registerDao(PhotoAlbum.class, photoAlbumDao);
        registerDao(PhotoHavePhotoAlbum.class, photoHavePhotoAlbumDao);
        registerDao(WallOfIdea.class, wallOfIdeaDao);
        registerDao(WoiPost.class, woiPostDao);
        registerDao(Answer.class, answerDao);
        registerDao(Question.class, questionDao);
        registerDao(Survey.class, surveyDao);
        registerDao(EventsHaveVotings.class, eventsHaveVotingsDao);
        registerDao(BeaconRegion.class, beaconRegionDao);
        registerDao(Chat.class, chatDao);
        registerDao(Colors.class, colorsDao);
        registerDao(ContextHint.class, contextHintDao);
        registerDao(ContextHintHaveUserGroup.class, contextHintHaveUserGroupDao);
        registerDao(ConventionHasPersonGroups.class, conventionHasPersonGroupsDao);
        registerDao(CustomEvent.class, customEventDao);
        registerDao(CustomPage.class, customPageDao);
        registerDao(DashboardItems.class, dashboardItemsDao);
        registerDao(Document.class, documentDao);
        registerDao(DocumentHaveUserGroup.class, documentHaveUserGroupDao);
        registerDao(EventRating.class, eventRatingDao);
        registerDao(EventsHaveQuiz.class, eventsHaveQuizDao);
        registerDao(EventsHaveSpeakers.class, eventsHaveSpeakersDao);
        registerDao(EventsHaveWalls.class, eventsHaveWallsDao);
        registerDao(Exhibitor.class, exhibitorDao);
        registerDao(ExhibitorHaveDocument.class, exhibitorHaveDocumentDao);
        registerDao(ExhibitorHaveEvent.class, exhibitorHaveEventDao);
        registerDao(ExhibitorHaveGoodsGroups.class, exhibitorHaveGoodsGroupsDao);
        registerDao(GoodsGroups.class, goodsGroupsDao);
        registerDao(GroupIsInGroup.class, groupIsInGroupDao);
        registerDao(Languages.class, languagesDao);
        registerDao(LeadQuestion.class, leadQuestionDao);
        registerDao(LeadQuestionOption.class, leadQuestionOptionDao);
        registerDao(Locations.class, locationsDao);
        registerDao(MatchingList.class, matchingListDao);
        registerDao(MatchingListHaveUserGroup.class, matchingListHaveUserGroupDao);
        registerDao(MenuItems.class, menuItemsDao);
        registerDao(MenuItemsHaveUserGroup.class, menuItemsHaveUserGroupDao);
        registerDao(News.class, newsDao);
        registerDao(NewsHaveUserGroup.class, newsHaveUserGroupDao);
        registerDao(NomineeCategory.class, nomineeCategoryDao);
        registerDao(Nominee.class, nomineeDao);
        registerDao(Note.class, noteDao);
        registerDao(Notifications.class, notificationsDao);
        registerDao(NotificationsHaveUserGroup.class, notificationsHaveUserGroupDao);
        registerDao(PersonHasGroups.class, personHasGroupsDao);
        registerDao(PersonHasTags.class, personHasTagsDao);
        registerDao(PersonListSync.class, personListSyncDao);
        registerDao(Poi.class, poiDao);
        registerDao(PoiLayer.class, poiLayerDao);
        registerDao(Product.class, productDao);
        registerDao(Quiz.class, quizDao);
        registerDao(QuizHaveUserGroup.class, quizHaveUserGroupDao);
        registerDao(Reminder.class, reminderDao);
        registerDao(SAML.class, sAMLDao);
        registerDao(SponsorCategory.class, sponsorCategoryDao);
        registerDao(Sponsor.class, sponsorDao);
        registerDao(Tag.class, tagDao);
        registerDao(Ticket.class, ticketDao);
        registerDao(WhiteListEntry.class, whiteListEntryDao);
        // Each of the 75 entity classes is registered once. This map is keyed by entity class,
        // while daoConfigMap above is keyed by DAO class, so the two lookups reach the same
        // pairing through different keys.
        registerDao(WoiLike.class, woiLikeDao);
    }
    
    /**
     * Empties the identity scope of every one of the 75 configs, so later loads go to the database
     * and build new objects. No rows are deleted or changed. Worked case with a session-scoped
     * cache: an Event with key 5 loaded before clear() and again after it gives two distinct
     * objects, and unsaved edits made to the first do not appear in the second. Entities already
     * held by callers stay usable but are no longer the cached instances.
     */
    public void clear() {
        // Only the configs are touched, not the DAOs. This is enough because each DAO was given
        // exactly this config object in the constructor, so emptying its scope empties the cache
        // that DAO consults.
        blockDaoConfig.clearIdentityScope();
        dayDaoConfig.clearIdentityScope();
        eventDaoConfig.clearIdentityScope();
        blockCategoryDaoConfig.clearIdentityScope();
        blockHaveBlockCategoryDaoConfig.clearIdentityScope();
        blockHaveUserGroupDaoConfig.clearIdentityScope();
        conventionDaoConfig.clearIdentityScope();
        personListConfigurationDaoConfig.clearIdentityScope();
        userGroupDaoConfig.clearIdentityScope();
        personDaoConfig.clearIdentityScope();
        conventionProfileDaoConfig.clearIdentityScope();
        metaFieldsDaoConfig.clearIdentityScope();
        metaFieldOptionsDaoConfig.clearIdentityScope();
        personMetaFieldsDaoConfig.clearIdentityScope();
        photoDaoConfig.clearIdentityScope();
        photoAlbumDaoConfig.clearIdentityScope();
        photoHavePhotoAlbumDaoConfig.clearIdentityScope();
        wallOfIdeaDaoConfig.clearIdentityScope();
        woiPostDaoConfig.clearIdentityScope();
        answerDaoConfig.clearIdentityScope();
        questionDaoConfig.clearIdentityScope();
        surveyDaoConfig.clearIdentityScope();
        eventsHaveVotingsDaoConfig.clearIdentityScope();
        beaconRegionDaoConfig.clearIdentityScope();
        chatDaoConfig.clearIdentityScope();
        colorsDaoConfig.clearIdentityScope();
        contextHintDaoConfig.clearIdentityScope();
        contextHintHaveUserGroupDaoConfig.clearIdentityScope();
        conventionHasPersonGroupsDaoConfig.clearIdentityScope();
        customEventDaoConfig.clearIdentityScope();
        customPageDaoConfig.clearIdentityScope();
        dashboardItemsDaoConfig.clearIdentityScope();
        documentDaoConfig.clearIdentityScope();
        documentHaveUserGroupDaoConfig.clearIdentityScope();
        // The scopes are independent objects, one per config, so the order in which they are
        // emptied has no effect on the result.
        eventRatingDaoConfig.clearIdentityScope();
        eventsHaveQuizDaoConfig.clearIdentityScope();
        eventsHaveSpeakersDaoConfig.clearIdentityScope();
        eventsHaveWallsDaoConfig.clearIdentityScope();
        exhibitorDaoConfig.clearIdentityScope();
        exhibitorHaveDocumentDaoConfig.clearIdentityScope();
        exhibitorHaveEventDaoConfig.clearIdentityScope();
        exhibitorHaveGoodsGroupsDaoConfig.clearIdentityScope();
        goodsGroupsDaoConfig.clearIdentityScope();
        groupIsInGroupDaoConfig.clearIdentityScope();
        languagesDaoConfig.clearIdentityScope();
        leadQuestionDaoConfig.clearIdentityScope();
        leadQuestionOptionDaoConfig.clearIdentityScope();
        locationsDaoConfig.clearIdentityScope();
        matchingListDaoConfig.clearIdentityScope();
        matchingListHaveUserGroupDaoConfig.clearIdentityScope();
        menuItemsDaoConfig.clearIdentityScope();
        menuItemsHaveUserGroupDaoConfig.clearIdentityScope();
        newsDaoConfig.clearIdentityScope();
        newsHaveUserGroupDaoConfig.clearIdentityScope();
        nomineeCategoryDaoConfig.clearIdentityScope();
        nomineeDaoConfig.clearIdentityScope();
        noteDaoConfig.clearIdentityScope();
        notificationsDaoConfig.clearIdentityScope();
        notificationsHaveUserGroupDaoConfig.clearIdentityScope();
        personHasGroupsDaoConfig.clearIdentityScope();
        personHasTagsDaoConfig.clearIdentityScope();
        personListSyncDaoConfig.clearIdentityScope();
        poiDaoConfig.clearIdentityScope();
        poiLayerDaoConfig.clearIdentityScope();
        productDaoConfig.clearIdentityScope();
        quizDaoConfig.clearIdentityScope();
        quizHaveUserGroupDaoConfig.clearIdentityScope();
        reminderDaoConfig.clearIdentityScope();
        sAMLDaoConfig.clearIdentityScope();
        sponsorCategoryDaoConfig.clearIdentityScope();
        sponsorDaoConfig.clearIdentityScope();
        tagDaoConfig.clearIdentityScope();
        ticketDaoConfig.clearIdentityScope();
        whiteListEntryDaoConfig.clearIdentityScope();
        // This is the last of the 75 calls. The list must stay in step with the config fields,
        // since any config left out here keeps its cached objects across clear().
        woiLikeDaoConfig.clearIdentityScope();
    }

    /**
     * Returns the DAO built in the constructor, never a new one. Calls through it use this
     * session's Block cache, so the objects it returns are shared with any other code that loads
     * Block rows through this session.
     */
    public BlockDao getBlockDao() {
        return blockDao;
    }

    public DayDao getDayDao() {
        return dayDao;
    }

    public EventDao getEventDao() {
        return eventDao;
    }

    public BlockCategoryDao getBlockCategoryDao() {
        return blockCategoryDao;
    }

    public BlockHaveBlockCategoryDao getBlockHaveBlockCategoryDao() {
        return blockHaveBlockCategoryDao;
    }

    public BlockHaveUserGroupDao getBlockHaveUserGroupDao() {
        return blockHaveUserGroupDao;
    }

    public ConventionDao getConventionDao() {
        return conventionDao;
    }

    public PersonListConfigurationDao getPersonListConfigurationDao() {
        return personListConfigurationDao;
    }

    public UserGroupDao getUserGroupDao() {
        return userGroupDao;
    }

    /**
     * Obtaining a DAO does no database work of its own; only the calls made on the returned DAO
     * read or write rows. The getter can therefore be called as often as convenient.
     */
    public PersonDao getPersonDao() {
        return personDao;
    }

    public ConventionProfileDao getConventionProfileDao() {
        return conventionProfileDao;
    }

    public MetaFieldsDao getMetaFieldsDao() {
        return metaFieldsDao;
    }

    public MetaFieldOptionsDao getMetaFieldOptionsDao() {
        return metaFieldOptionsDao;
    }

    public PersonMetaFieldsDao getPersonMetaFieldsDao() {
        return personMetaFieldsDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public PhotoAlbumDao getPhotoAlbumDao() {
        return photoAlbumDao;
    }

    public PhotoHavePhotoAlbumDao getPhotoHavePhotoAlbumDao() {
        return photoHavePhotoAlbumDao;
    }

    public WallOfIdeaDao getWallOfIdeaDao() {
        return wallOfIdeaDao;
    }

    public WoiPostDao getWoiPostDao() {
        return woiPostDao;
    }

    public AnswerDao getAnswerDao() {
        return answerDao;
    }

    public QuestionDao getQuestionDao() {
        return questionDao;
    }

    /**
     * Entities produced by queries on this DAO pass through the same session cache as loads by
     * key. A query that returns an already-cached Survey row hands back the cached object rather
     * than a fresh one.
     */
    public SurveyDao getSurveyDao() {
        return surveyDao;
    }

    public EventsHaveVotingsDao getEventsHaveVotingsDao() {
        return eventsHaveVotingsDao;
    }

    public BeaconRegionDao getBeaconRegionDao() {
        return beaconRegionDao;
    }

    public ChatDao getChatDao() {
        return chatDao;
    }

    public ColorsDao getColorsDao() {
        return colorsDao;
    }

    public ContextHintDao getContextHintDao() {
        return contextHintDao;
    }

    public ContextHintHaveUserGroupDao getContextHintHaveUserGroupDao() {
        return contextHintHaveUserGroupDao;
    }

    public ConventionHasPersonGroupsDao getConventionHasPersonGroupsDao() {
        return conventionHasPersonGroupsDao;
    }

    public CustomEventDao getCustomEventDao() {
        return customEventDao;
    }

    public CustomPageDao getCustomPageDao() {
        return customPageDao;
    }

    public DashboardItemsDao getDashboardItemsDao() {
        return dashboardItemsDao;
    }

    /**
     * A DocumentDao taken from another DaoSession has its own cache. The same Document row loaded
     * through both yields two separate objects, and clear() on this session leaves the other
     * session's cache untouched.
     */
    public DocumentDao getDocumentDao() {
        return documentDao;
    }

    public DocumentHaveUserGroupDao getDocumentHaveUserGroupDao() {
        return documentHaveUserGroupDao;
    }

    public EventRatingDao getEventRatingDao() {
        return eventRatingDao;
    }

    public EventsHaveQuizDao getEventsHaveQuizDao() {
        return eventsHaveQuizDao;
    }

    public EventsHaveSpeakersDao getEventsHaveSpeakersDao() {
        return eventsHaveSpeakersDao;
    }

    public EventsHaveWallsDao getEventsHaveWallsDao() {
        return eventsHaveWallsDao;
    }

    public ExhibitorDao getExhibitorDao() {
        return exhibitorDao;
    }

    public ExhibitorHaveDocumentDao getExhibitorHaveDocumentDao() {
        return exhibitorHaveDocumentDao;
    }

    public ExhibitorHaveEventDao getExhibitorHaveEventDao() {
        return exhibitorHaveEventDao;
    }

    public ExhibitorHaveGoodsGroupsDao getExhibitorHaveGoodsGroupsDao() {
        return exhibitorHaveGoodsGroupsDao;
    }

    public GoodsGroupsDao getGoodsGroupsDao() {
        return goodsGroupsDao;
    }

    public GroupIsInGroupDao getGroupIsInGroupDao() {
        return groupIsInGroupDao;
    }

    /**
     * To drop a single object from the cache without emptying all 75 scopes through clear(), the
     * DAO's own detach method can be used on that entity instead.
     */
    public LanguagesDao getLanguagesDao() {
        return languagesDao;
    }

    public LeadQuestionDao getLeadQuestionDao() {
        return leadQuestionDao;
    }

    public LeadQuestionOptionDao getLeadQuestionOptionDao() {
        return leadQuestionOptionDao;
    }

    public LocationsDao getLocationsDao() {
        return locationsDao;
    }

    public MatchingListDao getMatchingListDao() {
        return matchingListDao;
    }

    public MatchingListHaveUserGroupDao getMatchingListHaveUserGroupDao() {
        return matchingListHaveUserGroupDao;
    }

    public MenuItemsDao getMenuItemsDao() {
        return menuItemsDao;
    }

    public MenuItemsHaveUserGroupDao getMenuItemsHaveUserGroupDao() {
        return menuItemsHaveUserGroupDao;
    }

    public NewsDao getNewsDao() {
        return newsDao;
    }

    public NewsHaveUserGroupDao getNewsHaveUserGroupDao() {
        return newsHaveUserGroupDao;
    }

    public NomineeCategoryDao getNomineeCategoryDao() {
        return nomineeCategoryDao;
    }

    public NomineeDao getNomineeDao() {
        return nomineeDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public NotificationsDao getNotificationsDao() {
        return notificationsDao;
    }

    public NotificationsHaveUserGroupDao getNotificationsHaveUserGroupDao() {
        return notificationsHaveUserGroupDao;
    }

    public PersonHasGroupsDao getPersonHasGroupsDao() {
        return personHasGroupsDao;
    }

    public PersonHasTagsDao getPersonHasTagsDao() {
        return personHasTagsDao;
    }

    public PersonListSyncDao getPersonListSyncDao() {
        return personListSyncDao;
    }

    /**
     * This is the same object that was registered for Poi in the constructor. The session-level
     * generic methods and this getter therefore reach one DAO and one cache.
     */
    public PoiDao getPoiDao() {
        return poiDao;
    }

    public PoiLayerDao getPoiLayerDao() {
        return poiLayerDao;
    }

    public ProductDao getProductDao() {
        return productDao;
    }

    public QuizDao getQuizDao() {
        return quizDao;
    }

    public QuizHaveUserGroupDao getQuizHaveUserGroupDao() {
        return quizHaveUserGroupDao;
    }

    public ReminderDao getReminderDao() {
        return reminderDao;
    }

    /**
     * The getter keeps the type name unchanged, while the field lowercases only its first
     * character, as with every other DAO field and getter in this class.
     */
    public SAMLDao getSAMLDao() {
        return sAMLDao;
    }

    public SponsorCategoryDao getSponsorCategoryDao() {
        return sponsorCategoryDao;
    }

    public SponsorDao getSponsorDao() {
        return sponsorDao;
    }

    public TagDao getTagDao() {
        return tagDao;
    }

    public TicketDao getTicketDao() {
        return ticketDao;
    }

    public WhiteListEntryDao getWhiteListEntryDao() {
        return whiteListEntryDao;
    }

    /**
     * No setters or other mutators exist for the DAO or config fields, so the set of DAOs is fixed
     * once the constructor returns. Using a different database or identity scope type needs a new
     * DaoSession.
     */
    public WoiLikeDao getWoiLikeDao() {
        return woiLikeDao;
    }

}
