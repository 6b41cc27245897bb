/*
 * Runs the profile fetch, then the chat overview fetch, then, only when a chat-sync migration is
 * pending, a sync of already-read messages, and reports the outcome through RequestFeedback. The
 * listener is held in one shared field, so a new sendProfileRequest sends the result of a chain
 * still running to the newer listener.
 */
package net.caldetra.mea.util

import java.util.ArrayList

import net.caldetra.mea.controll.refac.ChatController
import net.caldetra.mea.controll.refac.user.ProfileController
import net.caldetra.mea.database.customQueries.ChatQueries
import net.caldetra.mea.model.refac.chat.ChatResponse
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences

object EnterConventionProfileHelper {
    private var mFeedback: RequestFeedback? = null
    private val TAG = EnterConventionProfileHelper::class.java.simpleName

    fun sendProfileRequest(feedback: RequestFeedback?) {
        Log.d(TAG, "sendProfileRequest")
        mFeedback = feedback
        // The chat overview request runs only after the profile fetch succeeds; a failure reports
        // onFailed.
        ProfileController.fetchConventionProfile({ sendChatOverviewRequest() }, { _, _, _ -> mFeedback?.onFailed() }, eLoadingType.NOTIFICATION)
    }

    internal fun sendChatOverviewRequest() {
        Log.d(TAG, "sendChatOverviewRequest")
        ChatController.fetchChatOverview(
                { chatResponses: ArrayList<ChatResponse> ->
                    if (GlobalPreferences.getInstance().needChatSyncMig()) {
                        // Collects every partner from the overview, then the read message ids of
                        // each partner's conversation; with partners A and B the synced list is
                        // A's read ids followed by B's.
                        val readMsgList = ArrayList<Long>()
                        val chatPartnerList = ArrayList<String?>()

                        for (chatResponse in chatResponses) {
                            chatPartnerList.add(chatResponse.partner)
                        }

                        for (chatPartner in chatPartnerList) {
                            readMsgList.addAll(ChatQueries.getInstance().getListOfReadMsgFromConversation(chatPartner))
                        }

                        syncChatMsgAfterMig(readMsgList)
                    } else {
                        // Without migration, success is reported immediately after the overview
                        // arrives.
                        mFeedback?.onSuccess()
                    }
                }, { mFeedback?.onFailed() })
    }

    internal fun syncChatMsgAfterMig(readMsgIds: List<Long>) {
        Log.d(TAG, "syncChatMsgAfterMig")
        // On the migration path, onSuccess is reported by this sync, not by the overview.
        ChatController.syncChatForMessages(readMsgIds, { mFeedback?.onSuccess() }, { mFeedback?.onFailed() })
    }

    interface RequestFeedback {
        fun onSuccess()
        fun onFailed()
    }

}
