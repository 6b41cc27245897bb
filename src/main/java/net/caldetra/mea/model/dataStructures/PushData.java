/*
 * Turns one push notification, given as a type, a string map of extra fields and an optional
 * message, into a record whose public fields callers read directly. The main constructor copies
 * the map values, defaults missing ids to -1 and stamps the arrival time in seconds. It then
 * builds a link based on the type. For chat pushes it also checks the recipient against the
 * logged-in user and their stored convention profile, and packs the sender and recipient into a
 * JSON object.
 */
package net.caldetra.mea.model.dataStructures;

import java.util.Map;

import net.caldetra.mea.constants.NotificationConst;
import net.caldetra.mea.controll.DatabaseController;
import net.caldetra.mea.model.greenDao.ConventionProfile;
import net.caldetra.mea.model.greenDao.ConventionProfileDao;
import net.caldetra.mea.settings.GlobalPreferences;
import net.caldetra.mea.user.UserManager;
import net.caldetra.mea.user.UserPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class PushData {

    public long timeStamp;

    public NotificationConst.eNotificationType mType;

    public boolean needOfflineSync;
    public boolean needUserDataSync;
    /**
     * True if either sync flag is set.
     */
    public boolean needSync() {
        return needOfflineSync || needUserDataSync;
    }

    public Long mConventionId;
    public Long mInstanceId;
    public String mChatId;
    public String mFromId;
    public String mToId;
    public String mReferenceId; // chat = no ref_id
    public Long mNotificationId; // only chat

    public String mText;
    public String mName;
    public String mMeta;
    public String mLink;

    public String mMessage;
    public String mTitle;
    public String mImagePath = null;
    public String mOriginMsg;

    /**
     * True when the push's convention id differs from the current convention in GlobalPreferences.
     */
    public boolean mToBeSwitch;

    /**
     * Set for a null type, or for a chat push that fails the recipient checks below.
     */
    public boolean inValidPush = false;

    public JSONObject mExtraPushDataJson;


    public PushData(NotificationConst.eNotificationType type, Map<String, String> extraData, String message){
        mType = type;

        // A null type is flagged as invalid.
        inValidPush = mType == null;

        // Chat pushes carry a numeric not_id; other types read reference_id instead, so a chat
        // push leaves mReferenceId null.
        if(mType == NotificationConst.eNotificationType.CHAT){
            mNotificationId = Long.parseLong(extraData.get("not_id"));
        }else{
            mReferenceId = extraData.get("reference_id");
        }

        mChatId = extraData.get("chat_id");

        String tempString;
        // A missing key and a null value both give -1, so mConventionId is never null after this.
        if(!extraData.containsKey("convention_id")){
            mConventionId = -1L;
        }else{
            tempString = extraData.get("convention_id");
            mConventionId = Long.parseLong((tempString == null) ? "-1" : tempString);
        }

        if(!extraData.containsKey("instance_id")){
            mInstanceId = -1L;
        }else{
            tempString = extraData.get("instance_id");
            mInstanceId = Long.parseLong((tempString == null) ? "-1" : tempString);
        }

        mMeta = extraData.get("meta");
        mFromId = extraData.get("from_id");
        mToId = extraData.get("to_id");
        mText = extraData.get("text");
        mName = extraData.get("name");
        mLink = extraData.get("link");

        // Falls back to the text field when no message is passed.
        mMessage = (message == null) ? mText : message;
        mOriginMsg = mMessage;

        // Integer division drops the milliseconds, e.g. 1999 ms becomes 1.
        timeStamp = System.currentTimeMillis()/1000;

        mToBeSwitch = mConventionId != null && !mConventionId.equals(GlobalPreferences.getInstance().getCurrentConventionLong());

        if(mType != null) switch(mType){
            case NEWS:
                // For example, convention 5 and reference 12 give "5/news/12".
                mLink = mConventionId + "/news/" + mReferenceId;
                break;

            case CHAT:
                mOriginMsg = mName + ": " + mMessage;

                // Splits on single spaces: the first part is the first name and the second part,
                // if any, the last name. For example, "Ana Maria Lopez" gives "Ana" and "Maria".
                String[] nameParts = mName.split(" ");
                String firstname = nameParts[0];
                String lastname = nameParts.length > 1 ? nameParts[1] : "";

                mLink = "chat-detail/" + mFromId + "/" + mName;

                mExtraPushDataJson = new JSONObject();

                // Looks up the recipient's profile for this convention; unique() yields null when
                // there is none.
                ConventionProfile profile = DatabaseController.getDaoSession().getConventionProfileDao().queryBuilder()
                        .where(ConventionProfileDao.Properties.Person_id.eq(mToId), ConventionProfileDao.Properties.Convention_id.eq(mConventionId)).unique();


                // The push is invalid without a recipient id, when nobody is logged in, or when
                // the recipient isn't the logged-in user. It is also invalid when there is no
                // profile, or its chat_allowed is null, empty or "no".
                if(mToId == null || mToId.isEmpty()
                        || !UserManager.INSTANCE.isLoggedIn() || !UserPreferences.INSTANCE.getProfile().getPersonId().equals(mToId)
                        || profile == null || profile.getChat_allowed() == null || profile.getChat_allowed().isEmpty() || profile.getChat_allowed().equals("no")){
                    inValidPush = true;
                }

                // The JSON is still filled in when the push was flagged invalid.
                try {

                    mExtraPushDataJson.put("extra_json_type",mType);
                    mExtraPushDataJson.put("chat_id",mChatId);
                    mExtraPushDataJson.put("from_id",mFromId);
                    mExtraPushDataJson.put("from_firstname",firstname);
                    mExtraPushDataJson.put("from_lastname",lastname);
                    mExtraPushDataJson.put("to_id",mToId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
        }

    }

    /**
     * Builds a push with only the type and timestamp set; every other field keeps its default.
     */
    public PushData(NotificationConst.eNotificationType type){
        inValidPush = false;

        mType = type;
        timeStamp = System.currentTimeMillis()/1000;
    }

    public PushData(){

        inValidPush = false;
    }
}
