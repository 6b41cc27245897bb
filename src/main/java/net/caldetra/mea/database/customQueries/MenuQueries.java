/*
 * Builds raw SQL over the menu_items table to load a convention's menu for the current login
 * state, and looks up single menu labels from that same result. getBaseQueryCursor is the one
 * query builder. When a user is logged in, it joins the item-to-user-group link table and keeps
 * items visible to everyone, to logged-in users or to one of the user's groups. When nobody is
 * logged in, it keeps items visible to everyone or to logged-out users. getMenu turns each row
 * into a MenuItems object, while the three label lookups run the same query and filter its rows in
 * Java; counting and deleting use greenDAO query builders instead.
 */
package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.caldetra.mea.constants.Const;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;
import net.caldetra.mea.model.greenDao.MenuItemsHaveUserGroupDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.util.Log;

public class MenuQueries extends BaseQueries {

    private final static String TAG = "MenuQueries";

    private static MenuQueries sInstance;

    /**
     * DAO handles are taken once in the constructor from the session DatabaseController returns,
     * and getBaseQueryCursor runs its raw SQL on that session's database.
     */
    private DaoSession mDaoSession;
    private MenuItemsDao mMenuItemsDao;
    private MenuItemsHaveUserGroupDao mMenuItemsHaveUserGroupDao;

    /**
     * Any parent id other than these two sentinels is bound as an exact parentId match in
     * getBaseQueryCursor.
     */
    private long NO_PARNET = -1; // represents all topLevelSidebar Items, there is no parent
    private long ANY_PARENT = 0; // parentId is ignored in query


    public MenuQueries (){
        mDaoSession = DatabaseController.getDaoSession();
        mMenuItemsDao = mDaoSession.getMenuItemsDao();
        mMenuItemsHaveUserGroupDao = mDaoSession.getMenuItemsHaveUserGroupDao();
    }

    /**
     * Creates the shared instance on the first call and returns the same one afterwards; the
     * constructor reads the DAO session at that moment, so DatabaseController must already hold a
     * session.
     */
    public static MenuQueries getInstance(){
        if ( sInstance == null ) {
            sInstance = new MenuQueries();
        }
        return sInstance;
    }

    /**
     * Returns an unread cursor over the matching rows, ordered by sort; the caller owns it and
     * must close it. The SQL text and the params array are built side by side, so each '?' added
     * to the query must have its value at the same position in params.
     */
    private Cursor getBaseQueryCursor(long conventionId, long parentId){
        Cursor cursor;

        String selectQuery;

        String[] params;

        if(UserManager.INSTANCE.isLoggedIn()){
            // Group ids of the logged-in user from getUserGroupsLong; each non-null one becomes an
            // extra IN placeholder below.
            List userGroupLongList = new ArrayList();
            userGroupLongList.addAll(getUserGroupsLong());

            // LEFT OUTER JOIN keeps items that have no group link row; their link columns come
            // back NULL, which the final 'IS NULL' branch admits.
            selectQuery = " SELECT * FROM menu_items LEFT OUTER JOIN MenuItems_have_UserGroup ON menu_items."
                    + MenuItemsDao.Properties.MenuItemId.columnName
                    + " = MenuItems_have_UserGroup."
                    + MenuItemsHaveUserGroupDao.Properties.MenuItems_id.columnName;

            selectQuery = selectQuery + " WHERE menu_items."
                    + MenuItemsDao.Properties.Convention_id.columnName  + " =? ";

            if (parentId != NO_PARNET && parentId !=ANY_PARENT){
                selectQuery = selectQuery + " AND menu_items."
                        + MenuItemsDao.Properties.ParentId.columnName  + " =? ";
            } else if(parentId == NO_PARNET) {
                selectQuery = selectQuery + " AND menu_items."
                        + MenuItemsDao.Properties.ParentId.columnName  + " IS NULL" ;
            }

            // Logged-in users accept three visibility values: for everyone, for logged-in users
            // and for groups.
            selectQuery = selectQuery + " AND (menu_items."
                    + MenuItemsDao.Properties.Visibility.columnName  + " =?  OR menu_items."
                    + MenuItemsDao.Properties.Visibility.columnName  + " =? OR menu_items."
                    + MenuItemsDao.Properties.Visibility.columnName  + "=?) ";


            // The IN list opened here is closed after the loop, which appends one placeholder per
            // group; one more placeholder is then added for the '-1' entry.
            selectQuery = selectQuery + " AND (MenuItems_have_UserGroup."
                    + MenuItemsHaveUserGroupDao.Properties.UserGroup_id.columnName
                    + " IN (";

            // The order of params mirrors the SQL: convention, optional parent, three
            // visibilities, then the IN values. Example: a specific parent and two groups give an
            // 8-slot array and 'IN (?,?,?)', binding -1, g1 and g2.
            if (parentId != NO_PARNET && parentId !=ANY_PARENT){
                params = new String[6 + userGroupLongList.size()];
                params[0] = String.valueOf(conventionId);
                params[1] = String.valueOf(parentId);
                params[2] = String.valueOf(Const.MENU_VISIBILITY_FOR_ALL);
                params[3] = String.valueOf(Const.MENU_VISIBILITY_FOR_LOGGED_IN);
                params[4] = String.valueOf(Const.MENU_VISIBILITY_FOR_GROUPS);
                params[5] = "-1"; // for no group entry

                for(int i = 6, j = 0; i < params.length; i++) {
                    if(j < userGroupLongList.size() && userGroupLongList.get(j) != null){
                        selectQuery = selectQuery + "?,";
                        params[i] = String.valueOf(userGroupLongList.get(j));
                        j++;
                    }

                }

            } else {

                // Without a parent placeholder every slot shifts one place left; with no groups
                // the array has 5 slots and the list is 'IN (?)', bound to -1 alone.
                params = new String[5 + userGroupLongList.size()];
                params[0] = String.valueOf(conventionId);
                params[1] = String.valueOf(Const.MENU_VISIBILITY_FOR_ALL);
                params[2] = String.valueOf(Const.MENU_VISIBILITY_FOR_LOGGED_IN);
                params[3] = String.valueOf(Const.MENU_VISIBILITY_FOR_GROUPS);
                params[4] = "-1"; // for no group entry

                for(int i = 5, j = 0; i < params.length; i++) {
                    if(j < userGroupLongList.size() && userGroupLongList.get(j) != null){
                        selectQuery = selectQuery + "?,";
                        params[i] = String.valueOf(userGroupLongList.get(j));
                        j++;
                    }
                }
            }

            selectQuery = selectQuery + "?";

            if (selectQuery.endsWith(",")) {
                selectQuery = selectQuery.substring(0, selectQuery.length() - 1);
            }

            selectQuery = selectQuery + ") OR MenuItems_have_UserGroup."
                    + MenuItemsHaveUserGroupDao.Properties.UserGroup_id.columnName + " IS NULL)";     // also include items without user groups

            // Grouping by item id yields one row per menu item, since an item linked to several of
            // the user's groups would otherwise appear once per matching link row.
            selectQuery = selectQuery + " GROUP BY menu_items."
                    + MenuItemsDao.Properties.MenuItemId.columnName;

            selectQuery = selectQuery + " ORDER BY " + MenuItemsDao.Properties.Sort.columnName;
            cursor = mDaoSession.getDatabase().rawQuery(selectQuery, params);
        }  else {

            // The logged-out path has no join and no group filter, only visibility for everyone or
            // for logged-out users; params hold 4 values with a specific parent, otherwise 3.
            if (parentId != NO_PARNET && parentId !=ANY_PARENT){
                params = new String[] {String.valueOf(conventionId), String.valueOf(parentId), String.valueOf(Const.MENU_VISIBILITY_FOR_ALL), String.valueOf(Const.MENU_VISIBILITY_FOR_LOGGED_OUT)};
            } else {
                params = new String[] {String.valueOf(conventionId), String.valueOf(Const.MENU_VISIBILITY_FOR_ALL), String.valueOf(Const.MENU_VISIBILITY_FOR_LOGGED_OUT)};
            }
            selectQuery = " SELECT * FROM menu_items WHERE menu_items."
                    + MenuItemsDao.Properties.Convention_id.columnName  + " =? ";

            if (parentId != NO_PARNET && parentId !=ANY_PARENT){
                selectQuery = selectQuery + " AND menu_items."
                        + MenuItemsDao.Properties.ParentId.columnName  + " =? ";
            } else if(parentId == NO_PARNET) {

                selectQuery = selectQuery + " AND menu_items."
                        + MenuItemsDao.Properties.ParentId.columnName  + " IS NULL";
            }

            selectQuery = selectQuery + " AND (menu_items."
                    + MenuItemsDao.Properties.Visibility.columnName  + " =?  OR menu_items."
                    + MenuItemsDao.Properties.Visibility.columnName  + " =? ) ";

            selectQuery = selectQuery + " ORDER BY " + MenuItemsDao.Properties.Sort.columnName;

            cursor = mDaoSession.getDatabase().rawQuery(selectQuery, params);
        }

        return cursor;
    }

    /**
     * Reads every row of the base query into a new MenuItems and keeps the query's sort order; it
     * returns an empty list when nothing matches and closes the cursor itself.
     */
    public List<MenuItems> getMenu(long conventionId, long parentId) {

        Cursor cursor = getBaseQueryCursor(conventionId, parentId);

        List<MenuItems> menuItemsList = new ArrayList<>();
        MenuItems menuItems;

        if (cursor.moveToFirst()){
            do {
                menuItems = new MenuItems();

                // Columns are read by position from SELECT *. Because menu_items comes first in
                // the FROM clause, its columns come first and the joined link-table columns follow
                // them, so these indexes hold in both branches. Index 12 is the
                // multiple-related-ids column and 13 the parent id.
                menuItems.setMenuItemId(cursor.getLong(0));
                menuItems.setSort(cursor.getInt(1));
                menuItems.setKey(cursor.getString(2));
                menuItems.setType(cursor.getString(3));
                menuItems.setLabel(cursor.getString(4));
                menuItems.setVisibility(cursor.getInt(5));
                menuItems.setSrc(cursor.getString(6));
                menuItems.setExtern(cursor.getString(7));
                menuItems.setSession(cursor.getString(8));
                menuItems.setUrl(cursor.getString(9));
                menuItems.setIcon(cursor.getString(10));
                menuItems.setRelatedId(cursor.getLong(11));
                menuItems.setParentId(cursor.getLong(13));
                menuItems.setMultipleRelatedIds(cursor.getString(12));
                menuItems.setJson(cursor.getString(14));

                menuItemsList.add(menuItems);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return menuItemsList;

    }

    /**
     * Returns the label of the first top-level item of the current convention whose key equals
     * key, in sort order, or "" when none matches. Only items without a parent are searched,
     * because NO_PARNET is passed.
     */
    public String getMenuItemNameByKey(String key){
        Cursor cursor = getBaseQueryCursor(GlobalPreferences.getInstance().getCurrentConventionLong(), NO_PARNET);

        List<MenuItems> menuItemsList = new ArrayList<>();
        MenuItems menuItems;

        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(2).equals(key)){
                    menuItems = new MenuItems();

                    menuItems.setMenuItemId(cursor.getLong(0));
                    menuItems.setSort(cursor.getInt(1));
                    menuItems.setKey(cursor.getString(2));
                    menuItems.setType(cursor.getString(3));
                    menuItems.setLabel(cursor.getString(4));
                    menuItems.setVisibility(cursor.getInt(5));
                    menuItems.setSrc(cursor.getString(6));
                    menuItems.setExtern(cursor.getString(7));
                    menuItems.setSession(cursor.getString(8));
                    menuItems.setUrl(cursor.getString(9));
                    menuItems.setIcon(cursor.getString(10));
                    menuItems.setRelatedId(cursor.getLong(11));
                    menuItems.setParentId(cursor.getLong(13));
                    menuItems.setMultipleRelatedIds(cursor.getString(12));
                    menuItems.setJson(cursor.getString(14));

                    menuItemsList.add(menuItems);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        if(menuItemsList.size() > 0){
            return menuItemsList.get(0).getLabel();
        } else {
            return "";
        }
    }

    /**
     * Searches items at every level (ANY_PARENT) and matches when the url column contains deeplink
     * as a substring, so a short deeplink can match several items; the first in sort order wins,
     * and "" is returned if none matches.
     */
    public String getMenuItemNameByDeeplink(String deeplink){
        Cursor cursor = getBaseQueryCursor(GlobalPreferences.getInstance().getCurrentConventionLong(), ANY_PARENT);

        List<MenuItems> menuItemsList = new ArrayList<>();
        MenuItems menuItems;

        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(9) != null && cursor.getString(9).contains(deeplink)){
                    menuItems = new MenuItems();

                    menuItems.setMenuItemId(cursor.getLong(0));
                    menuItems.setSort(cursor.getInt(1));
                    menuItems.setKey(cursor.getString(2));
                    menuItems.setType(cursor.getString(3));
                    menuItems.setLabel(cursor.getString(4));
                    menuItems.setVisibility(cursor.getInt(5));
                    menuItems.setSrc(cursor.getString(6));
                    menuItems.setExtern(cursor.getString(7));
                    menuItems.setSession(cursor.getString(8));
                    menuItems.setUrl(cursor.getString(9));
                    menuItems.setIcon(cursor.getString(10));
                    menuItems.setRelatedId(cursor.getLong(11));
                    menuItems.setParentId(cursor.getLong(13));
                    menuItems.setMultipleRelatedIds(cursor.getString(12));
                    menuItems.setJson(cursor.getString(14));

                    menuItemsList.add(menuItems);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        if(menuItemsList.size() > 0){
            return menuItemsList.get(0).getLabel();
        } else {
            return "";
        }
    }

    /**
     * Like getMenuItemNameByKey but over all levels, and it needs both the key and the related id
     * (column 11) to match.
     */
    public String getMenuItemNameByKeyAndId(String key, long Id){
        Cursor cursor = getBaseQueryCursor(GlobalPreferences.getInstance().getCurrentConventionLong(), ANY_PARENT);

        List<MenuItems> menuItemsList = new ArrayList<>();
        MenuItems menuItems;

        if (cursor.moveToFirst()){
            do {
                if (cursor.getString(2).equals(key) && cursor.getLong(11) == Id){
                    menuItems = new MenuItems();

                    menuItems.setMenuItemId(cursor.getLong(0));
                    menuItems.setSort(cursor.getInt(1));
                    menuItems.setKey(cursor.getString(2));
                    menuItems.setType(cursor.getString(3));
                    menuItems.setLabel(cursor.getString(4));
                    menuItems.setVisibility(cursor.getInt(5));
                    menuItems.setSrc(cursor.getString(6));
                    menuItems.setExtern(cursor.getString(7));
                    menuItems.setSession(cursor.getString(8));
                    menuItems.setUrl(cursor.getString(9));
                    menuItems.setIcon(cursor.getString(10));
                    menuItems.setRelatedId(cursor.getLong(11));
                    menuItems.setParentId(cursor.getLong(13));
                    menuItems.setMultipleRelatedIds(cursor.getString(12));
                    menuItems.setJson(cursor.getString(14));

                    menuItemsList.add(menuItems);
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        if(menuItemsList.size() > 0){
            return menuItemsList.get(0).getLabel();
        } else {
            return "";
        }
    }

    /**
     * Loads every MenuItems entity of the convention through greenDAO and returns the list size;
     * login state and visibility are not applied here.
     */
    public int getMenuItemCount(long conventionId){
        List<MenuItems> menuItemsList = mMenuItemsDao.queryBuilder()
                .where((MenuItemsDao.Properties.Convention_id.eq(conventionId)))
                .build()
                .list();

        return menuItemsList.size();
    }

    private boolean isMenuDataAvailable(long conventionId){

        if(getMenuItemCount(conventionId) == 0){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs only when the convention has menu items. Link rows are removed before the menu items,
     * and both are bulk deletes that leave entities already cached in the DAOs' identity scope
     * attached.
     */
    public void deleteMenuItemsForConvention(long conventionId) {

        if(isMenuDataAvailable(conventionId)){
            Log.b(TAG, "delete existing menu");
            mMenuItemsHaveUserGroupDao.queryBuilder()
                    .where(MenuItemsHaveUserGroupDao.Properties.Convention_id.eq(conventionId))
                    .buildDelete()
                    .executeDeleteWithoutDetachingEntities();

        mMenuItemsDao.queryBuilder()
                .where(MenuItemsDao.Properties.Convention_id.eq(conventionId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
        }

    }
}
