/*
 * Gson model of one chat message from the server, which chatEntity turns into a stored Chat. That
 * getter fills in a missing toID and partner from the logged-in user's person id and copies the
 * fields into a new Chat. It then sets the read flag from readTimestamp and from any copy of the
 * message already stored. Reading chatEntity requires a loaded user profile and a non-null unixTs.
 */
package net.caldetra.mea.model.refac.chat

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.caldetra.mea.database.customQueries.ChatQueries
import net.caldetra.mea.model.greenDao.Chat
import net.caldetra.mea.user.UserPreferences
import net.caldetra.mea.util.Utils

data class ChatResponse(
        @field:Expose
        @field:SerializedName("message_id")
        var messageId: Long = 0) {

    @Expose
    @SerializedName("convention_id")
    var conventionId: Long? = null

    @Expose
    @SerializedName("person_firstname")
    var firstname: String? = null

    @Expose
    @SerializedName("from_id")
    var fromID: String? = null

    @Expose
    @SerializedName("person_lastname")
    var lastname: String? = null

    @Expose
    @SerializedName("partner")
    var partner: String? = null

    // a message with a read timestamp always counts as read
    var readMsg: Boolean = false
        set(read) {
            field = read
            // This check runs after the assignment, so passing false cannot clear the flag while
            // readTimestamp has content.
            if (Utils.hasContent(readTimestamp)) {
                field=true
            }
        }

    @Expose
    @SerializedName("read_timestamp")
    var readTimestamp: String? = null
        set(read_timestamp) {
            field = read_timestamp
            if (Utils.hasContent(readTimestamp)) {
                readMsg = true
            }
        }

    @Expose
    @SerializedName("read_unix_ts")
    var readUnixTs: Long? = null

    @Expose
    @SerializedName("text")
    var text: String? = null

    @Expose
    @SerializedName("timestamp")
    var timestamp: String? = null

    @Expose
    @SerializedName("to_id")
    var toID: String? = null

    @Expose
    @SerializedName("unix_ts")
    var unixTs: Long? = null

    val chatEntity: Chat get() {
        val loginId = UserPreferences.profile!!.personId

        // fill in the missing side of the conversation from the logged-in user
        if (toID == null) {
            // Example: with login id A, fromID A and partner B, toID becomes B; with fromID B,
            // toID becomes A.
            toID = if (fromID == loginId) partner else loginId
        }
        if (partner == null) {
            // This runs after toID may have been filled, so partner is the other person: fromID
            // when it is not the login id, else toID.
            partner = if (fromID != loginId) fromID else toID
        }

        val chat = Chat()
        chat.messageID = messageId
        chat.firstname = firstname
        chat.lastname = lastname
        chat.fromID = fromID
        chat.toID = toID
        // Seconds become milliseconds, so 12 becomes 12000; a null unixTs throws here.
        chat.unix_ts = unixTs!! * 1000
        chat.text = text
        chat.readMsg = readMsg
        chat.partner = partner
        chat.convention_id = conventionId

        // keep a locally stored read state when the server sends no read timestamp
        chat.readMsg = Utils.hasContent(readTimestamp)
        // This can only raise the flag, so a message stored as read stays read when readTimestamp
        // is empty.
        if (ChatQueries.getInstance().doesChatMsgExists(messageId) && !Utils.hasContent(readTimestamp) && ChatQueries.getInstance().isChatMsgRead(messageId)) {
            chat.readMsg = true
        }

        return chat
    }
}
