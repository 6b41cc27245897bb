/*
 * Declares the backend's REST endpoints as a Retrofit service interface. Retrofit builds the
 * implementation at runtime. Each method only describes a request and returns an unexecuted Call,
 * which the caller must execute or enqueue, and a Call runs once unless cloned. Most
 * per-convention paths put the convention in a {convention} parameter. Many also carry the literal
 * segment aAaAsessionaAaA, which is not in braces, so no argument ever fills it. Endpoints typed
 * Call<String> hand back the raw body text for callers to parse.
 */
package net.caldetra.mea.network.core

import java.util.ArrayList

import net.caldetra.mea.model.refac.StatusResponse
import net.caldetra.mea.model.refac.SuccessResponse
import net.caldetra.mea.model.refac.beacon.BeaconTracking
import net.caldetra.mea.model.refac.booking.BookingBlock
import net.caldetra.mea.model.refac.chat.ChatMessageResponse
import net.caldetra.mea.model.refac.chat.ChatPartnerSync
import net.caldetra.mea.model.refac.chat.ChatResponse
import net.caldetra.mea.model.refac.chat.ChatSyncResult
import net.caldetra.mea.model.refac.event.EventQuestionRequest
import net.caldetra.mea.model.refac.event.EventRatingRequest
import net.caldetra.mea.model.refac.eventCode.EventCodeRequest
import net.caldetra.mea.model.refac.eventCode.EventCodeResponse
import net.caldetra.mea.model.refac.general.VersionResponse
import net.caldetra.mea.model.refac.general.register.MailResponse
import net.caldetra.mea.model.refac.general.register.TokenRequest
import net.caldetra.mea.model.refac.general.register.TokenValidationRequest
import net.caldetra.mea.model.refac.general.user.AccountChangeData
import net.caldetra.mea.model.refac.general.user.DeleteAccountRequest
import net.caldetra.mea.model.refac.general.user.MailRequest
import net.caldetra.mea.model.refac.general.user.PasswordRequest
import net.caldetra.mea.model.refac.general.user.UsernameRequest
import net.caldetra.mea.model.refac.lead.LeadRequest
import net.caldetra.mea.model.refac.notification.NotificationReadRequest
import net.caldetra.mea.model.refac.notification.NotificationResponse
import net.caldetra.mea.model.refac.profile.Profile
import net.caldetra.mea.model.refac.profile.ProfileResponse
import net.caldetra.mea.model.refac.profile.ProfileUpdate
import net.caldetra.mea.model.refac.push.PushRegistration
import net.caldetra.mea.model.refac.quiz.QuizAnswer
import net.caldetra.mea.model.refac.quiz.QuizRequest
import net.caldetra.mea.model.refac.quiz.QuizResponse
import net.caldetra.mea.model.refac.recovery.SessionRecoveryResponse
import net.caldetra.mea.model.refac.scanner.ScannedPerson
import net.caldetra.mea.model.refac.scanner.ScannerResponse
import net.caldetra.mea.model.refac.twitter.TwitterResponse
import net.caldetra.mea.model.refac.twofactor.Challenge
import net.caldetra.mea.model.refac.twofactor.ChallengeResponse
import net.caldetra.mea.model.refac.twofactor.PhoneNumber
import net.caldetra.mea.model.refac.twofactor.RedeemableChallenge
import net.caldetra.mea.model.refac.twofactor.RedeemedChallenge
import net.caldetra.mea.model.refac.userdata.fetch.UserDataResponse
import net.caldetra.mea.model.refac.userdata.send.UserDataUpdate
import net.caldetra.mea.model.refac.visit.LocationVisitRequest
import net.caldetra.mea.model.refac.voting.VotingRequest
import net.caldetra.mea.model.refac.voting.VotingSendRequest
import net.caldetra.mea.model.refac.woi.PostData
import net.caldetra.mea.model.refac.woi.PostLike
import net.caldetra.mea.model.refac.woi.PostResponse
import net.caldetra.mea.model.refac.woi.WoiEntry

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Several methods share one path and differ only by HTTP verb or body type, so check the verb
 * together with the path before editing either.
 */
interface MeaApi {

    // ── Session recovery ──

    @FormUrlEncoded
    @POST("session")
    fun recoverSession(@Field("refresh_token") refreshToken: String): Call<SessionRecoveryResponse>

    // ── Auth ──

    @FormUrlEncoded
    @POST("me/login")
    fun login(@Field("username") email: String, @Field("password") password: String): Call<String>

    @FormUrlEncoded
    @POST("me/register")
    fun register(@Field("person_email") email: String): Call<StatusResponse>

    /**
     * Sends a PushRegistration to the plain push path. registerPushWithSession further down sends
     * the same body type to push/aAaAsessionaAaA, and both decode a SuccessResponse.
     */
    @POST("push")
    fun registerPush(@Body push: PushRegistration): Call<SuccessResponse>

    /**
     * PUT on otp redeems a challenge, while requestChallenge POSTs a PhoneNumber to
     * otp/aAaAsessionaAaA and resendChallenge POSTs a Challenge to otp/resend.
     */
    @PUT("otp")
    fun redeemChallenge(@Body response: RedeemableChallenge): Call<RedeemedChallenge>

    /**
     * A GET with no parameters or body, so the request carries only the fixed path.
     */
    @GET("me/logout/aAaAsessionaAaA")
    fun logout(): Call<StatusResponse>

    /**
     * PUT on password sends a PasswordRequest. triggerForgotPassword below POSTs a UsernameRequest
     * to the very same path, so the verb is the only difference in the URL.
     */
    @PUT("password")
    fun sendNewPassword(@Body password: PasswordRequest): Call<StatusResponse>

    /**
     * changeMail and validateToken both decode a MailResponse but hit different paths (email,
     * token) with different bodies.
     */
    @POST("email")
    fun changeMail(@Body body: TokenRequest): Call<MailResponse>

    @POST("otp/aAaAsessionaAaA")
    fun requestChallenge(@Body response: PhoneNumber): Call<ChallengeResponse>

    @POST("otp/resend")
    fun resendChallenge(@Body response: Challenge): Call<StatusResponse>

    @POST("token")
    fun validateToken(@Body body: TokenValidationRequest): Call<MailResponse>

    @POST("me/delete-account/aAaAsessionaAaA")
    fun deleteAccount(@Body deleteRequest: DeleteAccountRequest): Call<StatusResponse>

    @POST("me/account/aAaAsessionaAaA")
    fun changeAccountData(@Body deleteRequest: AccountChangeData): Call<StatusResponse>

    @POST("forget-username")
    fun triggerForgotUsername(@Body mailRequest: MailRequest): Call<StatusResponse>

    @POST("password")
    fun triggerForgotPassword(@Body usernameRequest: UsernameRequest): Call<StatusResponse>

    // ── Config ──

    @GET("convention")
    fun fetchConvention(): Call<String>

    /**
     * Configuration comes back as raw String text, unlike fetchGlobalVersions, which is decoded
     * into VersionResponse.
     */
    @GET("configuration")
    fun fetchGlobalConfiguration(): Call<String>

    @GET("version")
    fun fetchGlobalVersions(): Call<VersionResponse>

    // ── Data + Convention ──

    @GET("version/{convention}/aAaAsessionaAaA")
    fun fetchConventionVersions(@Path("convention") convention: String): Call<VersionResponse>

    /**
     * Per-convention versions of the global calls. Retrofit URL-encodes the convention value, so a
     * slash inside it becomes %2F rather than an extra segment.
     */
    @GET("configuration/{convention}/aAaAsessionaAaA")
    fun fetchConventionConfiguration(@Path("convention") convention: String): Call<String>

    @GET("offline/{convention}/aAaAsessionaAaA")
    fun fetchOfflineData(@Path("convention") convention: String): Call<String>

    /**
     * Global profile calls have no convention. The per-convention ones below append the id after
     * the fixed segment, not before it as most other paths do.
     */
    @GET("me/profile/aAaAsessionaAaA")
    fun fetchGlobalProfile(): Call<Profile>

    @POST("me/profile/aAaAsessionaAaA")
    fun updateGlobalProfile(@Body profileUpdate: ProfileUpdate): Call<ProfileResponse>

    /**
     * The convention here is a Long, turned into text for the path. For example, 42 gives
     * me/profile/aAaAsessionaAaA/42.
     */
    @GET("me/profile/aAaAsessionaAaA/{convention}")
    fun fetchConventionProfile(@Path("convention") convention: Long): Call<Profile>

    /**
     * Retrofit binds arguments by annotation, not position, but Kotlin callers must still pass the
     * body first and the Long id second.
     */
    @POST("me/profile/aAaAsessionaAaA/{convention}")
    fun updateConventionProfile(@Body profileUpdate: ProfileUpdate, @Path("convention") id: Long): Call<ProfileResponse>


    /**
     * DELETE with the push token as a path segment and no body. Reserved characters in the token
     * are percent-encoded.
     */
    @DELETE("push/{token}")
    fun unregisterPush(@Path("token") token: String): Call<StatusResponse>

    @POST("push/aAaAsessionaAaA")
    fun registerPushWithSession(@Body push: PushRegistration): Call<SuccessResponse>

    @GET("ranking/{convention}/aAaAsessionaAaA")
    fun fetchLeaderboard(@Path("convention") convention: String): Call<String>

    @POST("event-code/aAaAsessionaAaA")
    fun redeemEventCode(@Body eventCode: EventCodeRequest): Call<EventCodeResponse>

    /**
     * trackBeacon and scanPerson take the body before the convention, while sendLocationVisit and
     * the two calls after it take the convention first.
     */
    @POST("beacontracking/{convention}/aAaAsessionaAaA")
    fun trackBeacon(@Body beaconTracking: BeaconTracking, @Path("convention") convention: String): Call<StatusResponse>

    @POST("personscan/{convention}/aAaAsessionaAaA")
    fun scanPerson(@Body person: ScannedPerson, @Path("convention") convention: String): Call<ScannerResponse>


    /**
     * These three POSTs return raw String and differ only in path prefix and body type.
     */
    @POST("location-visit/{convention}/aAaAsessionaAaA")
    fun sendLocationVisit(@Path("convention") convention: String, @Body triggerData: LocationVisitRequest): Call<String>

    @POST("eventquestion/{convention}/aAaAsessionaAaA")
    fun sendEventQuestion(@Path("convention") convention: String, @Body triggerData: EventQuestionRequest): Call<String>

    @POST("eventrating/{convention}/aAaAsessionaAaA")
    fun sendEventRating(@Path("convention") convention: String, @Body triggerData: EventRatingRequest): Call<String>


    @GET("twitter/{convention}/aAaAsessionaAaA")
    fun fetchTwitter(@Path("convention") convention: String): Call<MutableList<TwitterResponse>>

    @GET("native-persons/{convention}/aAaAsessionaAaA")
    fun fetchPersons(@Path("convention") convention: String): Call<String>

    /**
     * Same as fetchPersons plus a trailing timestamp segment. The String is inserted URL-encoded,
     * with no format imposed here.
     */
    @GET("native-persons/{convention}/aAaAsessionaAaA/{timestamp}")
    fun fetchPersonsByTimestamp(@Path("convention") convention: String, @Path("timestamp") timestamp: String): Call<String>

    @GET("votings/{convention}/aAaAsessionaAaA/{votingId}")
    fun fetchVoting(@Path("convention") convention: String, @Path("votingId") votingId: Long): Call<VotingRequest>

    /**
     * Extends the fetchVoting path with an eventId. For example, votingId 7 and eventId 3 end the
     * URL with /7/3.
     */
    @GET("votings/{convention}/aAaAsessionaAaA/{votingId}/{eventId}")
    fun fetchVotingFromEvent(@Path("convention") convention: String, @Path("votingId") votingId: Long, @Path("eventId") eventId: Long): Call<VotingRequest>

    /**
     * fetchQuiz GETs and sendQuizAnswer POSTs the same path. The POST decodes a QuizRequest.
     */
    @GET("quiz/{convention}/aAaAsessionaAaA/{quiz}")
    fun fetchQuiz(@Path("convention") convention: String, @Path("quiz") id: Long): Call<QuizResponse>

    @GET("user-data/{convention}/aAaAsessionaAaA")
    fun fetchUserData(@Path("convention") convention: String): Call<UserDataResponse>


    // ----------- CONVENTION POST CALLS ---------------

    @POST("quiz/{convention}/aAaAsessionaAaA/{quiz}")
    fun sendQuizAnswer(@Path("convention") convention: String, @Path("quiz") id: Long, @Body quizAnswer: QuizAnswer): Call<QuizRequest>

    /**
     * Shares its path with fetchUserData, and both decode a UserDataResponse.
     */
    @POST("user-data/{convention}/aAaAsessionaAaA")
    fun sendUserData(@Path("convention") convention: String, @Body triggerData: UserDataUpdate): Call<UserDataResponse>

    /**
     * Unlike the voting fetches, this path has no votingId segment.
     */
    @POST("votings/{convention}/aAaAsessionaAaA")
    fun sendVoting(@Path("convention") convention: String, @Body triggerData: VotingSendRequest): Call<String>





    // ----------- NOTIFICATIONS ---------------


    @POST("notification-center/{convention}/aAaAsessionaAaA/android")
    fun sendNotificationReadStatus(@Path("convention") convention: String, @Body triggerData: NotificationReadRequest): Call<String>

    /**
     * Read status is POSTed to, and notifications fetched from, one path ending in the fixed
     * segment android.
     */
    @GET("notification-center/{convention}/aAaAsessionaAaA/android")
    fun fetchNotification(@Path("convention") convention: String): Call<NotificationResponse>



    // ----------- CREATE LEADS ---------------

    @POST("lead/create/{convention}/aAaAsessionaAaA")
    fun createLead(@Body triggerData: LeadRequest, @Path("convention") convention: String): Call<StatusResponse>


    // ----------- CHATS ---------------


    @POST("me/messages/aAaAsessionaAaA/{convention}/{partnerId}")
    @FormUrlEncoded
    fun sendChatMessage(@Field("text") text: String, @Path("convention") convention: String, @Path("partnerId") partnerId: String): Call<ChatMessageResponse>

    /**
     * fetchChatOverview uses this path without the partnerId segment. sendChatMessage above POSTs
     * the form field text to this exact path.
     */
    @GET("me/messages/aAaAsessionaAaA/{convention}/{partnerId}")
    fun fetchChat(@Path("convention") convention: String, @Path("partnerId") partnerId: String): Call<ArrayList<ChatResponse>>

    @GET("me/messages/aAaAsessionaAaA/{convention}")
    fun fetchChatOverview(@Path("convention") convention: String): Call<ArrayList<ChatResponse>>




    /**
     * syncChatForMessages and syncChatForPartner target the same URL. Only the body differs: a
     * bare list of message ids versus a ChatPartnerSync.
     */
    @POST("me/syncchat/aAaAsessionaAaA/{convention}")
    fun syncChatForMessages(@Body chatMessageIds: MutableList<Long>, @Path("convention") convention: String): Call<ChatSyncResult>


    @POST("me/syncchat/aAaAsessionaAaA/{convention}")
    fun syncChatForPartner(@Body chatPartnerSync: ChatPartnerSync, @Path("convention") convention: String): Call<ChatSyncResult>


    // ----------- WALL OF IDEAS ----------

    @GET("wall-of-ideas/{convention}/aAaAsessionaAaA/{wallId}")
    fun fetchWoiFeed(@Path("convention") convention: String, @Path("wallId") wallId: Long): Call<ArrayList<WoiEntry>>


    /**
     * The same wall-of-ideas URL serves GET to read the feed, POST to add an entry and PUT to like
     * one.
     */
    @POST("wall-of-ideas/{convention}/aAaAsessionaAaA/{wallId}")
    fun postWoiEntry(@Body postData: PostData, @Path("convention") convention: String, @Path("wallId") wallId: Long): Call<PostResponse>


    @PUT("wall-of-ideas/{convention}/aAaAsessionaAaA/{wallId}")
    fun likeWoiEntry(@Body postLike: PostLike, @Path("convention") convention: String, @Path("wallId") wallId: Long): Call<String>


    @GET("weather/{convention}/aAaAsessionaAaA")
    fun fetchWeather(@Path("convention") convention: String): Call<String>

    // ----------- Booking ----------

    @POST("booking/{convention}/aAaAsessionaAaA")
    fun bookEvent(@Body booking: BookingBlock, @Path("convention") convention: String): Call<StatusResponse>


    /**
     * Takes the block id as a String path segment, while bookEvent sends a BookingBlock body to
     * the path without an id.
     */
    @DELETE("booking/{convention}/aAaAsessionaAaA/{blockId}")
    fun deleteBooking(@Path("convention") convention: String, @Path("blockId") id: String): Call<StatusResponse>


}
