/*
 * Wraps the chat endpoints of NetworkController.api in PCall requests that are always tagged with
 * the current convention string and run asynchronously through enqueue. Callbacks are set inside
 * onResponse, and most calls use the NOTIFICATION loading type. Chat lists that come back from the
 * server are written to the greenDAO chat table with insertOrReplaceInTx, and then the main menu
 * counter is refreshed if that fragment exists. The two sync calls also clear a pending chat-sync
 * migration flag once they succeed.
 */
package net.caldetra.mea.controll.refac

import net.caldetra.mea.controll.DatabaseController
import net.caldetra.mea.model.greenDao.Chat
import net.caldetra.mea.model.refac.PError
import net.caldetra.mea.model.refac.chat.ChatMessageResponse
import net.caldetra.mea.model.refac.chat.ChatPartnerSync
import net.caldetra.mea.model.refac.chat.ChatResponse
import net.caldetra.mea.model.refac.chat.ChatSyncResult
import net.caldetra.mea.model.refac.chat.TextMessage
import net.caldetra.mea.network.core.NetworkController
import net.caldetra.mea.network.core.PCall
import net.caldetra.mea.network.core.eExecutionError
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.settings.GlobalPreferences
import net.caldetra.mea.view.fragments.MainMenuFragment

object ChatController {
    /**
     * Sends the read message ids, copied into a mutable list for the API. An HTTP error and an
     * execution error both end in the same errorHandler, which takes no arguments, so the caller
     * cannot tell them apart.
     */
    fun syncChatForMessages(readMessages: List<Long>, successHandler:() -> Unit, errorHandler:() -> Unit){
        val call = NetworkController.api.syncChatForMessages(readMessages.toMutableList(), GlobalPreferences.getInstance().currentConventionString)
        PCall(call)
                .onResponse{
                    loadingType = eLoadingType.NOTIFICATION

                    onSuccess { _, _: ChatSyncResult ->
                        if (GlobalPreferences.getInstance().needChatSyncMig()){
                            GlobalPreferences.getInstance().resetChatSyncMig()
                        }

                        successHandler()
                    }
                    onError { _, _: PError?, _ ->
                        errorHandler()
                    }
                    onExecutionError {
                        errorHandler()
                    }
                }
                .enqueue()
    }

    /**
     * No error callbacks are registered and no handler is passed in, so the caller learns nothing
     * about the outcome.
     */
    fun syncChatForPartner(partnerId: String){

        val call = NetworkController.api.syncChatForPartner(ChatPartnerSync(partnerId), GlobalPreferences.getInstance().currentConventionString)
        PCall(call).onResponse{
            loadingType = eLoadingType.NOTIFICATION
            onSuccess { _, _: ChatSyncResult ->
                if (GlobalPreferences.getInstance().needChatSyncMig()){
                    GlobalPreferences.getInstance().resetChatSyncMig()
                }
            }
        }.enqueue()
    }

    /**
     * When errorHandler is null, no error callbacks are registered at all.
     */
    fun fetchChatOverview(successHandler: (ArrayList<ChatResponse>) -> Unit, errorHandler: (() -> Unit)?){
        val call = NetworkController.api.fetchChatOverview(GlobalPreferences.getInstance().currentConventionString)
        PCall(call).onResponse{
            loadingType = eLoadingType.NOTIFICATION

            // stores the received chats before the success handler runs
            onPreSuccess { _: Int, data: ArrayList<ChatResponse> ->
                if( !data.isEmpty() ){
                    val chatDao = DatabaseController.getDaoSession().chatDao
                    val chatEntities: ArrayList<Chat> = arrayListOf()
                    val partners: ArrayList<String> = arrayListOf()

                    data.forEach {
                        // The !! throws if any response has a null partner, which stops the loop
                        // before anything is inserted.
                        partners.add(it.partner!!)
                        chatEntities.add(it.chatEntity)
                    }

                    // Rows with the same key are replaced, and all inserts share a single
                    // transaction.
                    chatDao.insertOrReplaceInTx(chatEntities)

                    // The guard keeps the code from reaching for the fragment singleton before it
                    // has been created.
                    if (MainMenuFragment.isMainMenuFragmentInitialized()) {
                        MainMenuFragment.getInstance().updateMenuCounter()
                    }

                    // Stores the moment of storage in epoch milliseconds under the current
                    // convention, not a time taken from the server.
                    GlobalPreferences.getInstance().setChatTimestamp(System.currentTimeMillis(), GlobalPreferences.getInstance().currentConventionString)
                }

                GlobalPreferences.getInstance().setLastChatPull(GlobalPreferences.getInstance().currentConventionString)
                null
            }

            onSuccess { _, data: ArrayList<ChatResponse> ->
                successHandler(data)
            }

            if (errorHandler != null) {
                onError { _, _: PError?, _ ->
                    errorHandler()
                }
                onExecutionError {
                    errorHandler()
                }
            }
        }.enqueue()
    }

    /**
     * There is no loading type and no error callback. onChatDetailSuccess runs before
     * successHandler, so the handler runs after the database has been updated.
     */
    fun fetchChat(partnerId: String, successHandler: (ArrayList<ChatResponse>) -> Unit){

        val call = NetworkController.api.fetchChat(GlobalPreferences.getInstance().currentConventionString, partnerId)
        PCall(call).onResponse{
            onSuccess { _, data: ArrayList<ChatResponse> ->
                onChatDetailSuccess(data)
                successHandler(data)
            }
        }.enqueue()
    }

    fun sendChatMessage(message: String, partnerId: String, successHandler: (statusCode: Int, response: ChatMessageResponse) -> Unit, errorHandler: (statusCode: Int, response: PError?, connectivityError: Boolean) -> Unit){
        // This local shadows the message parameter. Only its text field is sent.
        val message = TextMessage(message)

        val call = NetworkController.api.sendChatMessage(message.text, GlobalPreferences.getInstance().currentConventionString, partnerId)

        PCall(call).onResponse {
            loadingType = eLoadingType.NOTIFICATION

            onSuccess { statusCode: Int, data: ChatMessageResponse ->
                successHandler(statusCode, data)
            }

            // connectivityError is always false here because the server did answer.
            onError { statusCode: Int, response: PError?, _ ->
                errorHandler(statusCode, response, false)
            }

            // NO_INTERNET, TIMEOUT and SERVER_ERROR reach the caller; CANCELED calls no handler.
            onExecutionError { error: eExecutionError ->
                when(error) {
                    eExecutionError.NO_INTERNET -> {
                        // A status code of 0 marks that there was no HTTP response, and true
                        // reports that the connection failed.
                        errorHandler(0, null, true)
                    }
                    eExecutionError.TIMEOUT, eExecutionError.SERVER_ERROR -> errorHandler(0, null, false)
                }
            }
        }.enqueue()
    }

    /**
     * Unlike the overview path, there is no empty check. An empty list still runs an empty
     * transaction and refreshes the counter, and no timestamps are updated here.
     */
    internal fun onChatDetailSuccess(chats: ArrayList<ChatResponse>){
        val chatDao = DatabaseController.getDaoSession().chatDao
        val chatEntities: ArrayList<Chat> = arrayListOf()

        chats.forEach {
            chatEntities.add(it.chatEntity)
        }

        chatDao.insertOrReplaceInTx(chatEntities)

        if (MainMenuFragment.isMainMenuFragmentInitialized()) {
            MainMenuFragment.getInstance().updateMenuCounter()
        }
    }
}
