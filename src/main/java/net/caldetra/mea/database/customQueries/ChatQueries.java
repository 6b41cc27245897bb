package net.caldetra.mea.database.customQueries;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.Chat;
import net.caldetra.mea.model.greenDao.ChatDao;
import net.caldetra.mea.model.greenDao.DaoSession;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;
import net.caldetra.mea.util.Log;
import net.caldetra.mea.view.fragments.MainMenuFragment;

/**
 * Chat queries scoped to the current convention and the logged-in user's person id.
 */
public class ChatQueries extends BaseQueries {
    private static final String TAG = "ChatQueries";
    private static ChatQueries sInstance;

    public static ChatQueries getInstance() {
        if (sInstance == null) {
            sInstance = new ChatQueries();
        }
        return sInstance;
    }

    /**
     * Check if message is already in db
     * @return true if message found in DB
     * false if not
     */
    public boolean doesChatMsgExists(long messageId) {
        Chat queryMessage = DatabaseController.mDaoSession.getChatDao().load(messageId);
        return queryMessage != null;
    }

    /**
     * Check if chat msg has read status
     * @return true if msg has been read
     * false if not
     */
    public boolean isChatMsgRead(long messageId) {
        Chat _queryMessage = DatabaseController.mDaoSession.getChatDao().load(messageId);
        if (_queryMessage != null) {
            return _queryMessage.getReadMsg();
        } else {
            return false;
        }
    }

    /**
     * Counts the conversations that contain unread messages.
     * returns number if logged in
     * returns 0 if nobody is logged
     */
    public int getUnreadMsgCountForMenu() {

        if (UserManager.INSTANCE.isLoggedIn()) {
            DaoSession daoSession = DatabaseController.getDaoSession();
            String myProfileId = UserPreferences.INSTANCE.getProfile().getPersonId();
            // Order must match the six placeholders: sender, read flag, convention for my outgoing
            // messages, then recipient, read flag, convention for incoming ones.
            String[] parameter = {
                    myProfileId,
                    "0",
                    GlobalPreferences.getInstance().getCurrentConventionString(),
                    myProfileId,
                    "0",
                    GlobalPreferences.getInstance().getCurrentConventionString()
            };
            String query = " WHERE "
                    + "(" + ChatDao.Properties.FromID.columnName + " =? " + "  AND " + ChatDao.Properties.ToID.columnName + " = " + ChatDao.Properties.Partner.columnName
                    + " AND " + ChatDao.Properties.ReadMsg.columnName + " =? " + " AND " + ChatDao.Properties.Convention_id.columnName + " =? "
                    + ") OR "
                    + "(" + ChatDao.Properties.FromID.columnName + " = " + ChatDao.Properties.Partner.columnName + " AND " + ChatDao.Properties.ToID.columnName + " =? "
                    + " AND " + ChatDao.Properties.ReadMsg.columnName + " =? " + " AND " + ChatDao.Properties.Convention_id.columnName + " =? " + ")"
                    + " GROUP BY " + ChatDao.Properties.Partner.columnName + " ORDER BY " + ChatDao.Properties.Unix_ts.columnName + " DESC";

            try {
                List<Chat> _chatList = daoSession.getChatDao().queryRaw(query, parameter);
                return _chatList.size();
            } catch (Exception e) {
                Log.e(TAG, "error while selecting unread msg count");
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Ids of messages sent by the partner to me that are still unread. Throws if no profile is
     * stored.
     */
    public List<Long> getUnreadMsgForConversation(String conversationPartner) {
        List<Long> unreadList = new ArrayList<>();
        String myProfileId = UserPreferences.INSTANCE.getProfile().getPersonId();
        String[] parameter = {
                mGlobalPrefs.getCurrentConventionString(),
                conversationPartner,
                myProfileId,
                "0"
        };
        String query = "SELECT " + ChatDao.Properties.MessageID.columnName + " FROM chat WHERE "
                + ChatDao.Properties.Convention_id.columnName + "=? AND "
                + ChatDao.Properties.FromID.columnName + "=? AND "
                + ChatDao.Properties.ToID.columnName + "=? AND "
                + ChatDao.Properties.ReadMsg.columnName + "=?";

        Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(query, parameter);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    unreadList.add(cursor.getLong(0));
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return unreadList;
    }

    public void updateReadStatusForConversation(String conversationPartner) {
        if (UserManager.INSTANCE.isLoggedIn() && UserPreferences.INSTANCE.getProfile() != null) {
            String _myProfileId = UserPreferences.INSTANCE.getProfile().getPersonId();
            // The first argument is the new read value; the rest fill the WHERE placeholders in
            // order, ending with the unread filter, so only unread messages in either direction
            // flip to read.
            String[] parameter = {
                    "1",
                    mGlobalPrefs.getCurrentConventionString(),
                    _myProfileId,
                    conversationPartner,
                    _myProfileId,
                    conversationPartner,
                    "0"
            };

            String query = "UPDATE chat SET " + ChatDao.Properties.ReadMsg.columnName + "=? WHERE "
                    + ChatDao.Properties.Convention_id.columnName + " =? AND ("
                    + "(" + ChatDao.Properties.ToID.columnName + " =? " + " AND " + ChatDao.Properties.FromID.columnName + "=? "
                    + ") OR ("
                    + ChatDao.Properties.FromID.columnName + " =? " + " AND " + ChatDao.Properties.ToID.columnName + "=? " + ")) AND "
                    + ChatDao.Properties.ReadMsg.columnName + "=?";

            // the UPDATE issued through rawQuery only runs once the cursor is stepped
            Cursor c = DatabaseController.mDaoSession.getDatabase().rawQuery(query, parameter);
            if (c != null) {
                if (c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        c.moveToNext();
                    }
                }
                if (!c.isClosed()) {
                    c.close();
                }
            }

            // The menu badge depends on the unread count, so it is refreshed after the update.
            if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                MainMenuFragment.getInstance().updateMenuCounter();
            }
        }
    }

    /**
     * Same query as getUnreadMsgForConversation but with read flag 1, so it returns messages
     * already read.
     */
    public List<Long> getListOfReadMsgFromConversation(String conversationPartner) {
        List<Long> readList = new ArrayList<>();
        String myProfileId = UserPreferences.INSTANCE.getProfile().getPersonId();
        String[] parameter = {
                mGlobalPrefs.getCurrentConventionString(),
                conversationPartner,
                myProfileId,
                "1"
        };
        String query = "SELECT " + ChatDao.Properties.MessageID.columnName + " FROM chat WHERE "
                + ChatDao.Properties.Convention_id.columnName + "=? AND "
                + ChatDao.Properties.FromID.columnName + "=? AND "
                + ChatDao.Properties.ToID.columnName + "=? AND "
                + ChatDao.Properties.ReadMsg.columnName + "=?";

        Cursor cursor = DatabaseController.mDaoSession.getDatabase().rawQuery(query, parameter);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                for (; !cursor.isAfterLast(); cursor.moveToNext()) {
                    readList.add(cursor.getLong(0));
                }
            }
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        return readList;
    }

    /**
     *
     * @param conversationPartner = id of partner
     * @return list of messages from specified person
     */
    public List<Chat> getListOfMsgFromConversation(String conversationPartner) {
        return DatabaseController.mDaoSession.getChatDao().queryBuilder()
                .where(ChatDao.Properties.Partner.eq(conversationPartner), ChatDao.Properties.Convention_id.eq(mGlobalPrefs.getCurrentConventionString())).orderAsc(ChatDao.Properties.Unix_ts).list();
    }

    /**
     * @return one chat message per conversation partner, skipping deleted partners
     */
    public List<Chat> getChatOverview() {
        List<Chat> _chatList = new ArrayList<>();

        if (UserManager.INSTANCE.isLoggedIn()) {
            String myProfileId = UserPreferences.INSTANCE.getProfile().getPersonId();

            String[] parameter = {
                    myProfileId,
                    myProfileId,
                    mGlobalPrefs.getCurrentConventionString()
            };
            String query = " WHERE "
                    + "(("
                    + ChatDao.Properties.FromID.columnName + " =? " + " Or " + ChatDao.Properties.FromID.columnName + " = " + ChatDao.Properties.Partner.columnName
                    + ") AND ("
                    + ChatDao.Properties.ToID.columnName + " =? " + " OR " + ChatDao.Properties.ToID.columnName + " = " + ChatDao.Properties.Partner.columnName
                    + ") AND "
                    + ChatDao.Properties.Convention_id.columnName + " =? "
                    + ") GROUP BY " + ChatDao.Properties.Partner.columnName + " ORDER BY " + ChatDao.Properties.Unix_ts.columnName + " DESC";
            try {
                _chatList = DatabaseController.mDaoSession.getChatDao().queryRaw(query, parameter);

                try {
                    Iterator<Chat> _iterator = _chatList.iterator();
                    while (_iterator.hasNext()) {
                        Chat _chat = _iterator.next();
                        // Entries whose partner profile is missing or marked "yes" as deleted are
                        // dropped; a null deleted value throws and stops the filtering with the
                        // rest kept.
                        if (_chat.getPartnerEntity() == null || _chat.getPartnerEntity().getDeleted().equals("yes")) {
                            _iterator.remove();
                        }
                    }
                } catch (Exception e) {

                }
            } catch (Exception e) {

            }
        }

        return _chatList;
    }

}
