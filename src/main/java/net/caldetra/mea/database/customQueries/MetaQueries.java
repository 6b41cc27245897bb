/*
 * Reads meta field definitions, their selectable options, per-person values and the person list
 * configuration for a convention. Most lookups accept rows whose convention id equals the given or
 * current one or is NULL, so rows without a convention apply to every convention. Raw SQL is used
 * where results are grouped into maps keyed by field id, and greenDAO query builders handle the
 * rest. The DAOs are taken once from the inherited session in the private constructor, and
 * getInstance creates the single shared instance on first use.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.caldetra.mea.model.greenDao.MetaFieldOptions;
import net.caldetra.mea.model.greenDao.MetaFieldOptionsDao;
import net.caldetra.mea.model.greenDao.MetaFields;
import net.caldetra.mea.model.greenDao.MetaFieldsDao;
import net.caldetra.mea.model.greenDao.PersonListConfiguration;
import net.caldetra.mea.model.greenDao.PersonListConfigurationDao;
import net.caldetra.mea.model.greenDao.PersonMetaFields;
import net.caldetra.mea.model.greenDao.PersonMetaFieldsDao;
import net.caldetra.mea.util.Utils;

import org.greenrobot.greendao.query.QueryBuilder;

public class MetaQueries extends BaseQueries {

    private final static String TAG = "MetaQueries";

    private static MetaQueries instance;

    private MetaFieldsDao metaFieldsDao;
    private PersonMetaFieldsDao personMetaFieldsDao;
    private MetaFieldOptionsDao metaFieldOptionsDao;
    private PersonListConfigurationDao personListConfigurationDao;

    public static MetaQueries getInstance(){
        if ( instance == null ) {
            instance = new MetaQueries();
        }
        return instance;
    }

    private MetaQueries(){

        this.metaFieldOptionsDao = daoSession.getMetaFieldOptionsDao();
        this.metaFieldsDao = daoSession.getMetaFieldsDao();
        this.personMetaFieldsDao = daoSession.getPersonMetaFieldsDao();
        this.personListConfigurationDao = daoSession.getPersonListConfigurationDao();

    }

    public boolean isMetaSystemField(long metaFieldId){
        MetaFields field = metaFieldsDao.load(metaFieldId);
        return field.getIsSystemField();
    }

    public String getMetaFieldPersonKey(long metaFieldId){

        return metaFieldsDao.load(metaFieldId).getPersonKey();

    }

    public MetaFields getMetaFieldById(long id) {
        return metaFieldsDao.load(id);
    }

    public MetaFieldsDao getMetaFieldsDao() {
        return metaFieldsDao;
    }

    public PersonMetaFieldsDao getPersonMetaFieldsDao() {
        return personMetaFieldsDao;
    }


    /**
     * Uses the current convention's id from the global preferences.
     */
    public List<MetaFields> getMetaFields(boolean isPublic) {
        return getMetaFields(isPublic, mGlobalPrefs.getCurrentConventionString());
    }

	/**
	 * Maps each field id to its options, ordered by position. With no optionIds, every option of
	 * the convention (or with no convention) is returned; otherwise only the listed option ids. On
	 * any exception the map is cleared, so callers get either a complete result or an empty one.
	 */
	public HashMap<Long, List<MetaFieldOptions>> getMetaFieldOptions(String cnId, String... optionIds) {
		HashMap<Long, List<MetaFieldOptions>> map = new HashMap<>();
		// convention id first, then the option ids bound to the IN placeholders
		String params[] = new String[optionIds.length + 1];
		params[0] = cnId;
		System.arraycopy(optionIds, 0, params, 1, optionIds.length);

		List<MetaFieldOptions> list = null;
		Long fieldId = null;

		String query =
				" SELECT * FROM META_FIELD_OPTIONS"
						+ " WHERE ("
						+ MetaFieldOptionsDao.Properties.Convention_id.columnName + " =? OR " + MetaFieldOptionsDao.Properties.Convention_id.columnName + " IS NULL ) ";
		// Adds one '?' per option id, matching params[1..n]; for example, three ids give 'IN
		// (?,?,?)'.
		if(optionIds.length > 0){
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < optionIds.length; i++) {
				placeholders.append(i == 0 ? "?" : ",?");
			}
			query += " AND "
			      + MetaFieldOptionsDao.Properties.OptionId.columnName
					+ " IN ("
					+ placeholders
					+ ") ";
		}
		// Ordering by field id keeps each field's rows together, which the grouping loop below
		// relies on.
		query += " ORDER BY " + MetaFieldOptionsDao.Properties.FieldId.columnName + ", "
				+ MetaFieldOptionsDao.Properties.Position.columnName;

		try {
			Cursor cursor = metaFieldOptionsDao.getDatabase().rawQuery(query, params);
			if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
				do {
					// A new field id starts a new list and puts the finished one into the map.
					// Example: rows (field 7, a), (7, b), (9, c) give {7: [a, b], 9: [c]}. Columns
					// are read by each property's ordinal, which matches SELECT * only while the
					// table's column order equals the DAO's property order.
					if (fieldId == null || fieldId != cursor.getLong(MetaFieldOptionsDao.Properties.FieldId.ordinal)) {
						if (fieldId != null && new Utils.Lists<>().hasContent(list)) {
							map.put(fieldId, list);
						}

						fieldId = cursor.getLong(MetaFieldOptionsDao.Properties.FieldId.ordinal);
						list = new ArrayList<>();
					}

					// Each option is loaded again through the DAO by its option id rather than
					// built from the cursor row.
					list.add(metaFieldOptionsDao.load(cursor.getLong(MetaFieldOptionsDao.Properties.OptionId.ordinal)));
				}
				while(cursor.moveToNext());
			}

			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

			// Stores the last group, which never meets a field change inside the loop.
			if (fieldId != null && new Utils.Lists<>().hasContent(list)) {
				map.put(fieldId, list);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			map.clear();
		}

		return map;
	}

	/**
	 * Maps field id to the person's stored value, loaded through the DAO by its data id. Rows
	 * without a convention and rows for cnId both count; if both exist for one field, the row read
	 * later replaces the earlier one, and the query sets no order.
	 */
	public HashMap<Long, PersonMetaFields> getPersonMetaFields(String psId, String cnId) {
		HashMap<Long, PersonMetaFields> map = new HashMap<>();
		String params[] = {cnId, psId};

		String query =
				"SELECT * FROM PERSON_META_FIELDS"
						+ " WHERE ("
						+ PersonMetaFieldsDao.Properties.Convention_id.columnName + " IS NULL OR " + PersonMetaFieldsDao.Properties.Convention_id.columnName + " =? ) AND "
						+ PersonMetaFieldsDao.Properties.Person_id.columnName + " =? ";

		Cursor cursor = personMetaFieldsDao.getDatabase().rawQuery(query, params);
		if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
			do {
				map.put(cursor.getLong(PersonMetaFieldsDao.Properties.FieldId.ordinal), personMetaFieldsDao.load(cursor.getLong(PersonMetaFieldsDao.Properties.DataId.ordinal)));
			}
			while(cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return map;
	}


	/**
	 * The cursor here is closed after reading.
	 */
	public List<Long> getMetaFieldsId(boolean isPublic) {
		List<Long> metaFieldsId = new ArrayList<>();
		// Binds the current convention, then the visibility to match ('public' when isPublic),
		// then '1' for the visible flag.
		String params[] = {mGlobalPrefs.getCurrentConventionString(), isPublic ? "public" : "", "1"};
		// Only the id column is selected, so it is read at index 0. In SQLite an ascending sort
		// puts NULL convention ids first, so fields shared by all conventions come before the
		// current convention's, each group ordered by position.
		String query =
				" SELECT " + MetaFieldsDao.Properties.Id.columnName
						+ " FROM " + MetaFieldsDao.TABLENAME
						+ " WHERE ("
						+ MetaFieldsDao.Properties.Convention_id.columnName + " IS NULL OR " + MetaFieldsDao.Properties.Convention_id.columnName + " =? ) AND "
						+ MetaFieldsDao.Properties.Visibility.columnName + " =? AND "
						+ MetaFieldsDao.Properties.Visible.columnName + " =? "
						+ " ORDER BY " + MetaFieldsDao.Properties.Convention_id.columnName + ", " +  MetaFieldsDao.Properties.Position.columnName;

		Cursor cursor = metaFieldsDao.getDatabase().rawQuery(query, params);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				metaFieldsId.add(cursor.getLong(0));
			}
			while(cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		return metaFieldsId;
	}

    public List<MetaFields> getMetaFields(boolean isPublic, String cnId) {
	    QueryBuilder<MetaFields> metaFieldsQueryBuilder = metaFieldsDao.queryBuilder();

	    // (conventionId = cnId OR conventionId IS NULL) AND visibility != ('private' or '') AND visible AND (type = 'divider' OR NOT isSystemField)

	    metaFieldsQueryBuilder
			    .whereOr( MetaFieldsDao.Properties.Convention_id.eq(cnId), MetaFieldsDao.Properties.Convention_id.isNull() )
			    .where( MetaFieldsDao.Properties.Visibility.notEq( isPublic ? "private" : "" ), MetaFieldsDao.Properties.Visible.eq( true ) )
			    .whereOr( MetaFieldsDao.Properties.Type.eq( "divider" ), MetaFieldsDao.Properties.IsSystemField.eq( false ) )
	            .orderAsc( MetaFieldsDao.Properties.Convention_id, MetaFieldsDao.Properties.Position);

	    // greenDAO joins each where and whereOr call with AND, and the ordering puts fields
	    // without a convention first, as in getMetaFieldsId.
	    return metaFieldsQueryBuilder.list();
    }

	public List<MetaFields> getPrivateAndMetaFields(String cnId, boolean isImportant) {
		QueryBuilder<MetaFields> metaFieldsQueryBuilder = metaFieldsDao.queryBuilder();

		metaFieldsQueryBuilder
				.whereOr( MetaFieldsDao.Properties.Convention_id.eq( cnId ), MetaFieldsDao.Properties.Convention_id.isNull() );

		// Both branches keep only visible fields. When isImportant is false, 'login' fields are
		// dropped as well, and because the SQL is 'type <> login', rows whose type is NULL are
		// dropped too.
		if(isImportant){
			metaFieldsQueryBuilder	.where( MetaFieldsDao.Properties.Visible.eq( true ) );
		} else {
			metaFieldsQueryBuilder	.where( MetaFieldsDao.Properties.Visible.eq( true ),MetaFieldsDao.Properties.Type.notEq( "login" ));
		}

		metaFieldsQueryBuilder
				.orderAsc( MetaFieldsDao.Properties.Convention_id, MetaFieldsDao.Properties.Position);

		return metaFieldsQueryBuilder.list();
	}

    /**
     * unique() gives null when the convention has no configuration and throws if more than one row
     * matches.
     */
    public PersonListConfiguration getPersonListConfiguration(String conventionId) {
        return personListConfigurationDao.queryBuilder()
                .where(
                        PersonListConfigurationDao.Properties.Convention_id.eq(conventionId)
                ).unique();
    }

    /**
     * Matches the person and field among rows with no convention or the current convention;
     * unique() returns null when neither exists and throws if both do.
     */
    public PersonMetaFields getPersonMetaField(String personId, long fieldId) {
        return personMetaFieldsDao.queryBuilder()
                .where(PersonMetaFieldsDao.Properties.Person_id.eq(personId))
                .whereOr(
                        PersonMetaFieldsDao.Properties.Convention_id.isNull(),
                        PersonMetaFieldsDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())
                )
                .where(PersonMetaFieldsDao.Properties.FieldId.eq(fieldId))
                .unique();
    }
}
