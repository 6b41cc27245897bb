/*
 * Replaces a convention's stored main menu with the one in a JSON payload. importMenu first writes
 * the appearance colours as Colors rows, then deletes the convention's old menu items and inserts
 * the nested entries as MenuItems rows with their user-group links. The convention id and payload
 * timestamp sit in static fields that the helper methods read, and each helper sets the timestamp
 * back to empty when it catches an error. Each item gets a random id that no stored or queued item
 * already uses. If the main menu fragment is already set up, it is rebuilt on the UI thread
 * afterwards.
 */
package net.caldetra.mea.database;

import android.graphics.Color;

import com.joshdholtz.sentry.Sentry;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.database.customQueries.MenuQueries;
import net.caldetra.mea.model.greenDao.Colors;
import net.caldetra.mea.model.greenDao.ColorsDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.model.greenDao.MenuItems;
import net.caldetra.mea.model.greenDao.MenuItemsDao;
import net.caldetra.mea.model.greenDao.MenuItemsHaveUserGroup;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.util.MeaColor;
import net.caldetra.mea.util.Utils;
import net.caldetra.mea.view.fragments.MainMenuFragment;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuData {

    private static final String TAG = "Menu Import";

    private static MenuData sInstance;
    private static DaoSession sDaoSession;
    /**
     * Convention id of the running import; every colour, item and group row written by the helpers
     * is tagged with it.
     */
    private static long sConventionId;
    private static long sImportStart;
    private static Random sRandom;
    private static GlobalPreferences sMenuPreferences;
    /**
     * The timestamp saved at the end of importMenu. Any caught error in importMenu or its helpers
     * sets it to empty, so an empty timestamp is what gets stored.
     */
    private static String sTimestamp;


    public static MenuData getInstance(){
        if( sInstance == null ){
            sInstance = new MenuData();
        }
        return sInstance;
    }

    /**
     * Each construction overwrites the static session, random source and preferences, which all
     * instances share.
     */
    public MenuData(){
        sDaoSession = DatabaseController.getDaoSession();
        this.sRandom = new Random();
        this.sMenuPreferences = GlobalPreferences.getInstance();
    }

    /**
     * Returns false only when the payload has a non-empty timestamp equal to the stored one.
     * Otherwise it returns true, even after a caught exception. conventionId is unboxed into the
     * static field before the try block, so a null argument throws out of this method.
     */
    public boolean importMenu(JSONObject output, Long conventionId){

        Sentry.addBreadcrumb("Imports", "import menu " + conventionId);
        sImportStart = System.currentTimeMillis();
        Log.b(TAG, "-------------start menu import----------------");
        sConventionId = conventionId;
        try {
            //extract timestamp
            sTimestamp = "";
            // The stored timestamp is consulted only when the payload has a non-empty one; a
            // payload without a timestamp is always imported and stores an empty one.
            if( output.has("timestamp") && output.optString("timestamp", null) != null && !output.getString("timestamp").isEmpty() ){
                // An unchanged timestamp ends the import before anything is deleted or written,
                // and leaves the stored timestamp as it was.
                if (sMenuPreferences.getMenuTimestamp().equals(output.getString("timestamp"))) {
                    Log.b(TAG, " no update since last import : elapsed time " + String.valueOf(System.currentTimeMillis() - sImportStart));
                    return false;
                }
                sTimestamp = output.getString("timestamp");
            }
            // A missing 'appearance' object or 'entries' array throws here, so the catch below is
            // reached before the old items are deleted.
            JSONObject jsonAppearance = output.getJSONObject("appearance");
            importMenuAppearance(jsonAppearance);

            JSONArray menuitems = output.getJSONArray("entries");
            // Deleting first also means checkDb in generateLongId no longer sees this convention's
            // old ids.
            MenuQueries.getInstance().deleteMenuItemsForConvention(sConventionId);
            // -1 marks the top level, whose items are written without a parent id.
            insertMenuGreenDao(menuitems, -1);
            // The rebuild happens only if a convention is selected and the fragment was set up.
            // resetMenu, reset and setupMenu then run in that order on the UI thread, because
            // Android views may only be touched there.
            if(GlobalPreferences.getInstance().getCurrentConventionLong() != null && MainMenuFragment.isMainMenuFragmentInitialized() ){
                Utils.runInUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainMenuFragment.getInstance().resetMenu();
                        MainMenuFragment.reset();
                        MainMenuFragment.getInstance().setupMenu();
                    }
                });

            }
        } catch (Exception e) {
            // This also discards a timestamp taken earlier in this run, so a failed import stores
            // an empty one.
            sTimestamp = "";
            Log.e( TAG, "error during menu import");
        }

        sMenuPreferences.setMenuTimestamp(sTimestamp, String.valueOf(sConventionId));
        Log.b(TAG, " end of menu import : elapsed time " + String.valueOf(System.currentTimeMillis() - sImportStart));
        return true;
    }

    /**
     * Builds every colour row before writing any. If Color.parseColor rejects one value, the whole
     * set is skipped, the stored colours and MeaColor are left alone, and the import timestamp is
     * cleared. Missing keys use the hex defaults shown. A missing active text colour falls back to
     * the corporate background colour.
     */
    private void importMenuAppearance(JSONObject jsonData){
        try
        {
            List<Colors> colorsList = new ArrayList<>();
            ColorsDao mColorsDao = DatabaseController.getDaoSession().getColorsDao();
            final String customColor = jsonData.optString("active_text_color", "");
            int colorActiveText;

            if (!customColor.isEmpty()) {
                colorActiveText = Color.parseColor(customColor);
            } else {
                colorActiveText = MeaColor.getInstance().getCorporateBackgroundColor();
            }

            colorsList.add(new Colors(null, "menu_background_color", Color.parseColor(jsonData.optString("background_color", "#ffffff")), sConventionId));
            colorsList.add(new Colors(null, "menu_text_color", Color.parseColor(jsonData.optString("text_color", "#000000")), sConventionId));
            colorsList.add(new Colors(null, "menu_dropdown_bg_color", Color.parseColor(jsonData.optString("dropdown_background_color", "#ceced0")), sConventionId));
            colorsList.add(new Colors(null, "menu_active_background_color", Color.parseColor(jsonData.optString("active_background_color", "#ceced0")), sConventionId));
            colorsList.add(new Colors(null, "menu_active_text_color", colorActiveText, sConventionId));
            // Without an indicator color no row is written, and MeaColor keeps its indicator color.
            if (!jsonData.optString("indicator_color", "").isEmpty()) {
                colorsList.add(new Colors(null, "menu_indicator_color", Color.parseColor(jsonData.optString("indicator_color", "")), sConventionId));
            }
            colorsList.add(new Colors(null, "menu_divider_color", Color.parseColor(jsonData.optString("divider_color", "#ceced0")), sConventionId));
            // MeaColor is told to refresh only after the write has succeeded.
            mColorsDao.insertOrReplaceInTx(colorsList);
            MeaColor.getInstance().updateMainMenuColors();
        }catch (Exception e ){
            sTimestamp = "";
            Log.e( TAG, "error during menu appearance import");
        }
    }


    /**
     * Turns one JSON array level into MenuItems rows, using parentId as the parent link. A nested
     * 'entries' array recurses with the new item's id, so each child level is written in its own
     * transaction before the level that holds its parent. An entry that throws, for example one
     * with no 'type' or with a non-integer 'visibility', is dropped silently. Only a failure in
     * the two batch inserts clears the import timestamp.
     */
    private void insertMenuGreenDao(JSONArray jsonData, long parentId){
        try {
            List<MenuItems> menuEntries = new ArrayList<>();
            List<MenuItemsHaveUserGroup> menuItemsHaveUserGroups = new ArrayList<>();
            for(int i = 0; i < jsonData.length(); i++){
                try{
                    MenuItems tmpMenuItems = new MenuItems();
                    long id = generateLongId(menuEntries);

                    try {
                        JSONObject jsonObject = jsonData.getJSONObject(i);
                        tmpMenuItems.setMenuItemId(id);
                        // Sort follows the JSON index, including gaps: for entries [a, broken, c],
                        // the kept items get sort 0 and 2.
                        tmpMenuItems.setSort(i);

                        if(parentId != -1)
                            tmpMenuItems.setParentId(parentId);

                        tmpMenuItems.setType(jsonObject.getString("type"));
                        tmpMenuItems.setVisibility(jsonObject.getInt("visibility"));
                        tmpMenuItems.setRelatedId(jsonObject.optLong("id", -1));
                        tmpMenuItems.setConvention_id(sConventionId);

                        tmpMenuItems.setMultipleRelatedIds(jsonObject.optString("ids", ""));

                        if(jsonObject.has("key"))
                            tmpMenuItems.setKey(jsonObject.getString("key"));

                        if(jsonObject.has("label"))
                            tmpMenuItems.setLabel(jsonObject.getString("label"));
                        if(jsonObject.has("icon")  && !jsonObject.isNull("icon"))
                            tmpMenuItems.setIcon(jsonObject.optString("icon", null));

                        //extern for link or image type
                        if(tmpMenuItems.getType().equals("link") || tmpMenuItems.getType().equals("image")){
                            tmpMenuItems.setExtern(jsonObject.optString("extern", "no"));
                            tmpMenuItems.setSession(jsonObject.optString("session", "no"));
                            tmpMenuItems.setUrl(jsonObject.optString("url", null));
                        }

                        // Agenda options are stored as one JSON string, with a default for each
                        // flag. A missing or non-array 'days' or 'categories' becomes the string
                        // 'null', not JSON null.
                        if(tmpMenuItems.getType().equals("agenda")){
                            JSONObject json = new JSONObject();
                            json.put("type", jsonObject.optString("type", "agenda"));
                            json.put("appointment", jsonObject.optString("appointment", "yes"));
                            json.put("export", jsonObject.optString("export", "yes"));
                            json.put("planner", jsonObject.optString("planner", "no"));
                            json.put("filter", jsonObject.optString("filter", "yes"));
                            json.put("days", jsonObject.optJSONArray("days") == null ? "null" : jsonObject.optJSONArray("days"));
                            json.put("categories", jsonObject.optJSONArray("categories") == null ? "null" : jsonObject.optJSONArray("categories"));
                            json.put("booking", jsonObject.optString("booking", "no"));
                            json.put("subsessions", jsonObject.optString("subsessions", "yes"));
                            tmpMenuItems.setJson(json.toString());
                        }
                        if(tmpMenuItems.getType().equals("person_list")){
                            JSONObject json = new JSONObject();
                            json.put("id", jsonObject.optLong("id", -1));
                            json.put("filter", jsonObject.optString("filter", "yes"));
                            json.put("matchmaking", jsonObject.optString("matchmaking", "yes"));
                            tmpMenuItems.setJson(json.toString());
                        }

                        if(tmpMenuItems.getType().equals("image")){
                            tmpMenuItems.setSrc(jsonObject.optString("src", null));
                        }

                        // Each group value goes through toString and Long.parseLong, so both
                        // numbers and numeric strings are accepted; a non-numeric value throws and
                        // drops this menu item.
                        if(jsonObject.has("groups") && !jsonObject.isNull("groups") ){
                            JSONArray groups = jsonObject.getJSONArray("groups");
                            for( int j = 0; j < groups.length(); j++){
                                MenuItemsHaveUserGroup menuItemsHaveUserGroup = new MenuItemsHaveUserGroup();
                                menuItemsHaveUserGroup.setMenuItems_id(id);
                                menuItemsHaveUserGroup.setUserGroup_id(Long.parseLong(groups.get(j).toString()));
                                menuItemsHaveUserGroup.setConvention_id(sConventionId);
                                menuItemsHaveUserGroups.add(menuItemsHaveUserGroup);
                            }
                        }
                        // The recursive call writes the children before this item is added to
                        // menuEntries, so child rows reach the database ahead of their parent's
                        // row.
                        if(jsonObject.has("entries")){
                            JSONArray entries = jsonObject.getJSONArray("entries");
                            insertMenuGreenDao(entries, tmpMenuItems.getMenuItemId());
                        }
                        menuEntries.add(tmpMenuItems);
                    }catch (Exception e) {
                    }
                }catch (Exception e){
                }
            }
            sDaoSession.getMenuItemsDao().insertInTx(menuEntries);
            sDaoSession.getMenuItemsHaveUserGroupDao().insertInTx(menuItemsHaveUserGroups);
        }catch (Exception e){
            sTimestamp = "";
            Log.e(TAG, "error during menu data import");
        }
    }

    /**
     * Draws a non-negative id from nextInt. A negative draw is negated in long arithmetic, so -5
     * becomes 5 and Integer.MIN_VALUE becomes 2147483648 without overflow. It redraws until
     * checkDb and checkList both accept the id, which costs one database query per draw.
     */
    private long generateLongId(List<MenuItems> menuEntries){
        long id = sRandom.nextInt();
        if(id < 0)
            id = id * (-1);
        while(!checkDb(id) || !checkList(id, menuEntries)){
            id = sRandom.nextInt();
            if(id < 0)
                id = id * (-1);
        }
        return id;
    }

    /**
     * True when no stored MenuItems row of any convention uses this menuItemId.
     */
    private boolean checkDb(long menuItemId){
        if(sDaoSession.getMenuItemsDao().queryBuilder().where(MenuItemsDao.Properties.MenuItemId.eq(menuItemId)).build().list().size() == 0)
            return true;
        return false;
    }

    /**
     * Scans the batch queued for the current level; true when no queued item uses the id.
     */
    private boolean checkList(long menuItemId, List<MenuItems> menuEntries){
        boolean available = true;
        for(MenuItems menuItem : menuEntries){
            if(menuItem.getMenuItemId() == menuItemId){
                available = false;
                break;
            }
        }
        return available;
    }

}
