/*
 * Collects server base addresses and Retrofit relative path templates in one object. Brace
 * segments such as {convention} are Retrofit path parameters whose names match the PARAM_
 * constants. Most templates embed the literal text of SESSION_PLACEHOLDER as a plain segment
 * rather than a brace parameter. setCmsUrl only writes InstanceSettings, while the URL getters
 * below return fixed values.
 */
package net.caldetra.mea.network.core

import net.caldetra.mea.settings.InstanceSettings

object Endpoints {

    const val DUMMY_BASE_URL = "https://placeholder-server.example"
    const val BASE_URL = "https://cms-server.example"
    const val API_URL = "/conference/api"

    // The stored value is ignored; the getter always returns the built-in server
    var C_BASE_URL = BASE_URL
        get() = BASE_URL

    var SERVER_URL = BASE_URL + API_URL
        get() = BASE_URL + API_URL

    /**
     * Stores the given URL, null included, in InstanceSettings; C_BASE_URL and SERVER_URL do not
     * read it.
     */
    fun setCmsUrl(url: String?) {

        InstanceSettings.currentInstanceUrl = url

    }

    //  Marketplace api
    const val MARKET_BASE_URL = "https://market-server.example"
    const val MARKET_URL = Endpoints.MARKET_BASE_URL + "/api"
    const val MARKET_VERSION = "version"
    const val MARKET_REDEEM = "redeem"
    const val MARKET_INSTANCES = "instance"
    //  Main server api
    const val SESSION_PLACEHOLDER = "aAaAsessionaAaA"
    /**
     * Interpolates SESSION_PLACEHOLDER, giving "me/profile/aAaAsessionaAaA". Later templates spell
     * the same text out literally, so changing the constant's value does not update them.
     */
    const val PROFILE_GLOBAL = "me/profile/${SESSION_PLACEHOLDER}"
    const val PROFILE_CONVENTION = "me/profile/aAaAsessionaAaA/{convention}"
    const val DELETE_ACCOUNT = "me/delete-account/aAaAsessionaAaA"
    const val DELETE_BOOKING = "booking/{convention}/aAaAsessionaAaA/{blockId}"
    const val BOOK_EVENT = "booking/{convention}/aAaAsessionaAaA"

    //  Request parameters
    const val PARAM_PARTNER_ID = "partnerId"
    /**
     * Each PARAM_ value must match the brace name in a template exactly, e.g. "convention" fills
     * {convention}.
     */
    const val PARAM_CONVENTION = "convention"
    const val PARAM_EVENT_ID = "eventId"
    const val PARAM_WALL_ID = "wallId"
    const val PARAM_TIMESTAMP = "timestamp"
    const val PARAM_BLOCK_ID = "blockId"
    const val PARAM_QUIZ_ID = "quiz"
    const val PARAM_VOTING_ID = "votingId"
    const val PARAM_TOKEN = "token"
    const val BEACON_TRACKING = "beacontracking/{convention}/aAaAsessionaAaA"
    const val LOCATION_VISIT = "location-visit/{convention}/aAaAsessionaAaA"
    const val PERSON_TIMESTAMP = "native-persons/{convention}/aAaAsessionaAaA/{timestamp}"
    const val PERSON = "native-persons/{convention}/aAaAsessionaAaA"
    /**
     * Unlike its neighbours, the last segment is the fixed platform name "android".
     */
    const val NOTIFICATION = "notification-center/{convention}/aAaAsessionaAaA/android"
    const val CHATOVERVIEW = "me/messages/aAaAsessionaAaA/{convention}"
    const val CHAT = "me/messages/aAaAsessionaAaA/{convention}/{partnerId}"
    const val WOI = "wall-of-ideas/{convention}/aAaAsessionaAaA/{wallId}"
    const val USER_DATA = "user-data/{convention}/aAaAsessionaAaA"
    const val QUIZ = "quiz/{convention}/aAaAsessionaAaA/{quiz}"
    const val WEATHER = "weather/{convention}/aAaAsessionaAaA"
    const val TWITTER = "twitter/{convention}/aAaAsessionaAaA"
    const val REGISTER_PUSH_SESSION = "push/aAaAsessionaAaA"
    /**
     * Carries only the {token} parameter and no session segment, unlike REGISTER_PUSH_SESSION.
     */
    const val UNREGISTER_PUSH = "push/{token}"
    const val OFFLINE_DATA = "offline/{convention}/aAaAsessionaAaA"
    const val EVENT_CODE = "event-code/aAaAsessionaAaA"
    const val TOKEN_VALIDATION = "token"
    /**
     * The leading slash makes Retrofit resolve this from the host root, dropping any path in the
     * base URL.
     */
    const val AUTHENTICATE = "/authenticate/request/"

    //  Event rating
    const val EVENT_RATING = "eventrating/{convention}/aAaAsessionaAaA"

    //  Event voting
    const val VOTING = "votings/{convention}/aAaAsessionaAaA/{votingId}"
    const val VOTING_FROM_EVENT = "votings/{convention}/aAaAsessionaAaA/{votingId}/{eventId}"
    const val VOTING_SEND = "votings/{convention}/aAaAsessionaAaA"
    const val EVENT_QUESTION = "eventquestion/{convention}/aAaAsessionaAaA"
    const val LEADERBOARD = "ranking/{convention}/aAaAsessionaAaA"
    const val SCAN_PERSON = "personscan/{convention}/aAaAsessionaAaA"
    const val LEAD_CREATE = "lead/create/{convention}/aAaAsessionaAaA"
    /**
     * Also starts with "/", so it resolves from the host root as well, not under the API path.
     */
    const val INFORMATION = "/mea/information"

    //  CONFIGURATIONS
    const val CONVENTION = "convention"
    /**
     * Scoped per convention and session, whereas GLOBAL_VERSION and GLOBAL_CONFIG are bare paths.
     */
    const val CONVENTION_VERSION = "version/{convention}/aAaAsessionaAaA"
    const val CONVENTION_CONFIG = "configuration/{convention}/aAaAsessionaAaA"
    const val GLOBAL_VERSION = "version"
    const val GLOBAL_CONFIG = "configuration"

    //  MEA AUTHENTICATION
    const val REGISTER = "me/register"
    const val RECOVER = "session"
    const val LOGIN = "me/login"
    const val LOGOUT = "me/logout/aAaAsessionaAaA"
    const val ACCOUNT_CHANGE = "me/account/aAaAsessionaAaA"
    const val REGISTER_PUSH = "push"
    const val SYNC_CHAT = "me/syncchat/aAaAsessionaAaA/{convention}"
    const val EMAIL = "email"
    const val PASSWORD = "password"
    const val FORGOT_USERNAME = "forget-username"

    //    TWO FACTOR AUTHENTICATION
    const val TWO_FACTOR = "otp/aAaAsessionaAaA"
    /**
     * TWO_FACTOR includes the session segment; the redeem and resend paths carry none.
     */
    const val TWO_FACTOR_REDEEM = "otp"
    const val TWO_FACTOR_RESEND = "otp/resend"
}
