/*
 * Throttles API calls: enqueue starts a call on a background coroutine while fewer than ten run,
 * else queues it, and a finished call pulls the next queued one. Around each blocking execution,
 * per-loading-type counters drive a loading indicator with a minimum display time. Error handlers
 * decide whether the next call is pulled. An invalid-session response can start recovery, and
 * recovery-capable calls then wait in the queue until sessionRecoveryCallback reports back. State
 * is guarded by locking on this object.
 */
package net.caldetra.mea.network.core

import android.util.SparseArray
import com.joshdholtz.sentry.Sentry
import kotlinx.coroutines.experimental.CoroutineStart
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.async
import net.caldetra.mea.user.UserManager
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.Queue
import java.io.IOException
import java.util.Timer
import kotlin.concurrent.schedule

object NetworkController {

    /**
     * Cleared only by sessionRecoveryCallback or cancelAllRequests; while set, recovery-capable
     * calls are queued instead of started.
     */
    private var isTryingToRecoverSession: Boolean = false

    val api: MeaApi = RestClient.api
    val marketApi: MarketplaceApi = RestClient.marketApi

    /**
     * Counts running calls per loading-type ordinal, so the indicator of a type stays on while any
     * call of that type runs.
     */
    private var runningRequestsCounter = CountSparseArray()

    /**
     * Minimum milliseconds the indicator stays on: a call ending 300 ms after the indicator
     * started schedules a recheck in 700 ms.
     */
    private var minLoadingAnimationTime = 1000

    private var runningAnimationTimes: SparseArray<Long> = SparseArray()

    private var currentConcurrentRequests: Int = 0
    private var maximumConcurrentRequests: Int = 10

    private var callQueue = Queue<PCall<*>>()

    const val TAG = "NetworkController"

    var networkListener: NetworkListener? = null

    val sessionRecoveryCallback = object: SessionRecoveryCallback {
        // Clears the flag under the object lock. On success it restarts the failed call and fills
        // free slots from the queue; on failure it restarts nothing.
        override fun onRecoveryFinished(success: Boolean, callToRedo: PCall<*>?) = synchronized(NetworkController) {
            isTryingToRecoverSession = false
            if(success) callToRedo?.let { call ->
                call.initForReUse()
                convenienceStartRequest(call)
                batchStartRemainingRequests()
            }
        }
    }

    var sessionRecoveryListener: SessionRecoveryListener? = null

    var httpErrorListener: HttpErrorListener? = null

    /**
     * The recovery check comes first, so a recovery-capable call waits even when slots are free;
     * other calls start when under the limit and queue otherwise.
     */
    @Synchronized
    fun enqueue(call: PCall<*>) {
        call.addTime = System.currentTimeMillis()
        if (call.canTriggerSessionRecovery && isTryingToRecoverSession) {
            addCallToQueue(call)
        } else if (canStartRequest()) {
            convenienceStartRequest(call)
        } else {
            addCallToQueue(call)
        }
    }

    /**
     * Starts at once, ignoring both the concurrency limit and the recovery flag.
     */
    fun forceEnqueue(call: PCall<*>) {
        call.addTime = System.currentTimeMillis()
        convenienceStartRequest(call)
    }

    @Synchronized
    fun cancelAllRequests() {
        RestClient.client.cancelAll()
        isTryingToRecoverSession = false
        callQueue = Queue()
    }

    /**
     * Returns true when the code is not among eStandardNetworkCodes; handleHttpError relies on
     * this meaning.
     */
    fun isNonStandardHttpError(httpStatusCode: Int): Boolean {
        return !eStandardNetworkCodes.values().any { it.httpCode == httpStatusCode }
    }

    fun hasDynamicHttpError(httpStatusCode: Int): Boolean {
        return eDynamicNetworkCodes.values().any { it.httpCode == httpStatusCode }
    }

    /**
     * Returns at once; the Deferred from async is discarded, so the caller gets no result.
     */
    private fun convenienceStartRequest(call: PCall<*>) {
        GlobalScope.async(Dispatchers.Default, CoroutineStart.DEFAULT) {
            startRequest(call)
        }
    }

    /**
     * The blocking execute runs outside the lock, and only the bookkeeping around it is
     * synchronized. Counters are lowered before the result is handled, so the finished call's slot
     * is free when the next queued call is pulled.
     */
    @Throws(IOException::class)
    internal fun startRequest(pCall: PCall<*>) {
        pCall.startTime = System.currentTimeMillis()

        onPreRequestExecution(pCall)
        val result = pCall.execute()
        onPostRequestExecution(pCall)
        pCall.endTime = System.currentTimeMillis()

        // Only an HTTP error can yield false, when the call was requeued or handed to recovery;
        // then no queued call is pulled here.
        val canCheckForNextRequest = when (result) {
            eExecutionResult.HTTP_ERROR -> handleHttpError(pCall)
            eExecutionResult.SERVER_ERROR -> handleServerError()
            eExecutionResult.NO_INTERNET -> handleInternetError()
            else -> true
        }


        printAfterInfo(pCall, result)


        if (canCheckForNextRequest) {
            pickNewRequestAndExecute()
        }
    }

    /**
     * The start time is recorded and the listener is told true only when no indicator is on for
     * this type.
     */
    @Synchronized
    private fun onPreRequestExecution(pCall: PCall<*>) {
        val loadingType = pCall.loadingType
        currentConcurrentRequests++
        runningRequestsCounter.countUp(loadingType.ordinal)
        if(!hasAnimationRunning(loadingType)) {
            runningAnimationTimes.put(loadingType.ordinal, System.currentTimeMillis())
            networkListener?.onLoading(pCall.loadingOptions, true)
        }
    }

    /**
     * Hides the indicator only if canStopAnimation allows it; otherwise a timer or a later call of
     * the same type hides it.
     */
    @Synchronized
    private fun onPostRequestExecution(pCall: PCall<*>) {
        val loadingType = pCall.loadingType
        runningRequestsCounter.countDown(loadingType.ordinal)
        currentConcurrentRequests--
        if(canStopAnimation(pCall)) {
            resetAnimationTime(pCall.loadingType)
            networkListener?.onLoading(pCall.loadingOptions, false)
        }
    }

    private fun hasRequestsRunning(loadingType: eLoadingType): Boolean {
        return runningRequestsCounter.getCount(loadingType.ordinal) > 0
    }

    private fun hasAnimationRunning(loadingType: eLoadingType): Boolean {
        return getAnimationTime(loadingType) > 0
    }

    /**
     * Example: with the indicator on since t=0 and the call ending at t=400, this schedules a 600
     * ms timer and returns false. After the minimum time it returns true only when no call of this
     * type runs.
     */
    private fun canStopAnimation(pCall: PCall<*>): Boolean {
        val loadingType = pCall.loadingType
        val animationTime = getAnimationTime(loadingType)
        val delta = System.currentTimeMillis() - animationTime
        if(delta < minLoadingAnimationTime) {
            scheduleAnimationTimer(pCall, minLoadingAnimationTime - delta)
            return false
        }

        return !hasRequestsRunning(loadingType)
    }

    private fun scheduleAnimationTimer(pCall: PCall<*>, timeToWait: Long) {
        var t = Timer()
        t.schedule(timeToWait) {
            // stop the loading animation once the minimum time has passed and no request of this type is running
            synchronized(NetworkController) {
                if (runningRequestsCounter.getCount(pCall.loadingType.ordinal) <= 0) {
                    resetAnimationTime(pCall.loadingType)
                    networkListener?.onLoading(pCall.loadingOptions, false)
                }
            }
        }
    }

    @Synchronized
    internal fun resetAnimationTime(loadingType: eLoadingType) {
        runningAnimationTimes.put(loadingType.ordinal, 0)
    }

    private fun getAnimationTime(loadingType: eLoadingType): Long {
        return runningAnimationTimes.get(loadingType.ordinal)?.toLong() ?: 0L
    }

    private fun canStartRequest(): Boolean {
        return currentConcurrentRequests < maximumConcurrentRequests
    }

    private fun hasRequestsInQueue(): Boolean {
        return callQueue.hasNext()
    }

    private fun addCallToQueue(pCall: PCall<*>) {
        callQueue.enqueue(pCall)
    }

    private fun redoCallAndAddToQueue(pCall: PCall<*>) {
        pCall.initForReUse()
        addCallToQueue(pCall)
    }

    /**
     * Starts one queued call without checking the limit, because callers have just freed a slot or
     * counted free ones. A false result ends the batch loop on an empty queue.
     */
    @Synchronized
    private fun pickNewRequestAndExecute(): Boolean {
        if (hasRequestsInQueue()) {
            val call = callQueue.dequeue()!!
            convenienceStartRequest(call)
            return true
        } else {
            return false
        }
    }

    /**
     * Free slots are computed once, because increments happen later on another thread; the call
     * just restarted by the recovery callback is not counted yet, so one slot is reserved for it.
     */
    @Synchronized
    private fun batchStartRemainingRequests() {
        if (hasRequestsInQueue()) {
            var freeSlots = maximumConcurrentRequests - currentConcurrentRequests - 1
            while (freeSlots > 0 && pickNewRequestAndExecute()) {
                freeSlots--
            }
        }
    }

    /**
     * The flag is set before the listener is called, so calls enqueued in the meantime wait in the
     * queue.
     */
    private fun trySessionRecovery(pCall: PCall<*>) {
        isTryingToRecoverSession = true
        sessionRecoveryListener?.trySessionRecovery(pCall)
    }

    /**
     * Always returns true, so the next queued call is pulled; handleServerError does the same.
     */
    private fun handleInternetError(): Boolean {
        return true
    }

    private fun handleServerError(): Boolean {
        return true
    }

    /**
     * Returns whether the next call may be pulled. For an invalid session on a recovery-capable
     * call, the call is requeued if the user is logged out or recovery is already running, and
     * recovery starts otherwise; both paths return false. On other calls an invalid session
     * reaches errorCallback with no message shown. Other standard codes go to httpErrorListener,
     * dynamic non-standard codes let the listener choose showMessage, and any other code is
     * ignored.
     */
    @Synchronized
    private fun handleHttpError(call: PCall<*>): Boolean {
        val httpCode = call.errorResult?.httpCode!!
        val reason = call.errorResult?.error
        val isStatusCodeNonStandard = this.isNonStandardHttpError(httpCode)
        if (!isStatusCodeNonStandard) {
            if (httpCode == eStandardNetworkCodes.INVALID_SESSION.httpCode) {
                if(call.canTriggerSessionRecovery) {
                    if(!UserManager.isLoggedIn() || isTryingToRecoverSession) {
                        redoCallAndAddToQueue(call)
                        return false
                    } else {
                        trySessionRecovery(call)
                        return false
                    }
                } else {
                    call.errorCallback?.onError(httpCode, reason, false)
                    return true
                }
            } else {
                httpErrorListener?.onHttpError(call)
            }
        } else if (hasDynamicHttpError(httpCode)){
            val showMessage = httpErrorListener?.validateDynamicError(call)!!
            call.errorCallback?.onError(httpCode, reason, showMessage)
        }

        return true
    }

    /**
     * Example: added at 1000, started at 1200 and ended at 1500 gives 200 ms queued, 300 ms
     * executing and 500 ms in full.
     */
    private fun printAfterInfo(pCall: PCall<*>, result: eExecutionResult) {
        val timeInQueue = pCall.startTime - pCall.addTime
        val executionTime = pCall.endTime - pCall.startTime
        val fullTime = timeInQueue + executionTime

        val url = pCall.apiCall.request().url().toString()
        val method = pCall.apiCall.request().method()

        Sentry.addBreadcrumb("Network", "Request on URL $url with method $method executed with $result")

        Log.i(TAG, "-----------------------------------------------------------------------------------------")
        Log.i(TAG, "Request on URL $url with method $method")
        Log.i(TAG, "Request | Time in queue: $timeInQueue | Execution time: $executionTime | Full time: $fullTime")
        Log.i(TAG, "Request Finished with $result")
        Log.i(TAG, "-----------------------------------------------------------------------------------------")
    }

}
