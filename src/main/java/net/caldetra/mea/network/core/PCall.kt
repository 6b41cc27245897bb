/*
 * Wraps a Retrofit call with caller-supplied handlers and runs it as a blocking request that
 * reports an eExecutionResult. Callers chain onPreSuccess, onSuccess and onError, add
 * onExecutionError separately, and then pass the wrapper to NetworkController through enqueue. A
 * successful body goes through the pre-success hook on the executing thread before the success
 * handler is dispatched as a coroutine. HTTP errors are parsed into a PError and stored in
 * errorResult, and exceptions thrown by the request are classified and reported to the
 * execution-error handler. initForReUse clones the underlying call so the same wrapper and its
 * handlers can run again.
 */
package net.caldetra.mea.network.core

import com.google.gson.Gson

import java.io.IOException
import java.net.SocketTimeoutException

import kotlin.coroutines.experimental.CoroutineContext

import kotlinx.coroutines.experimental.CoroutineScope
import kotlinx.coroutines.experimental.Dispatchers
import kotlinx.coroutines.experimental.GlobalScope
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.Main
import kotlinx.coroutines.experimental.android.UI

import net.caldetra.mea.model.refac.PError

import retrofit2.Call
import retrofit2.Response

class PCall<T>(var apiCall: Call<T>) {

    companion object {
        val gson = Gson()
    }

    var startTime: Long = 0
    var endTime: Long = 0
    var addTime:Long = 0


    var loadingOptions = LoadingOptions.default()
    /**
     * The getter always reads loadingOptions.type, so the setter must write the value through to
     * loadingOptions for it to take effect.
     */
    var loadingType: eLoadingType = eLoadingType.VIEW
        get() = loadingOptions.type
        set(type) {
            field = type
            loadingOptions.type = field
        }

    var errorResult: ErrorResult? = null
    /**
     * Set at the start of execute, even when the request then throws. Only initForReUse clears it.
     */
    var alreadyExecuted: Boolean = false
        private set

    var preSuccessCallback: PreSuccessCallback<T>? = null
    var successCallback: SuccessCallback<T>? = null
    var errorCallback: ErrorCallback? = null
    var executionErrorCallback: ExecutionErrorCallback? = null

    var canTriggerSessionRecovery : Boolean = true


    /**
     * The force flag only chooses NetworkController.forceEnqueue over NetworkController.enqueue.
     */
    fun enqueue(force: Boolean = false) {
        if (force) {
            NetworkController.forceEnqueue(this)
        } else {
            NetworkController.enqueue(this)
        }
    }

    @Throws(IOException::class)
    fun execute(): eExecutionResult {
        val response: Response<T>
        try {
            alreadyExecuted = true
            response = apiCall.execute()
        } catch (e: Throwable) {
            e.printStackTrace()
            // The order of these checks decides the result. A timeout wins over cancellation, and
            // the internet check runs last. For example, a non-timeout failure on a call that was
            // not canceled, with no connectivity, yields NO_INTERNET.
            when {
                e is SocketTimeoutException -> {
                    executionErrorCallback?.onError(eExecutionError.TIMEOUT)
                    return eExecutionResult.TIMEOUT
                }
                apiCall.isCanceled -> {
                    executionErrorCallback?.onError(eExecutionError.CANCELED)
                    return eExecutionResult.CANCELED
                }
                RestClient.hasInternetAccess() -> {
                    executionErrorCallback?.onError(eExecutionError.SERVER_ERROR)
                    return eExecutionResult.SERVER_ERROR
                }
                else -> {
                    executionErrorCallback?.onError(eExecutionError.NO_INTERNET)
                    return eExecutionResult.NO_INTERNET
                }
            }
        }

        if (response != null) {
            if (response.isSuccessful) {
                // A successful response with a null body fires no success handler but still
                // returns OK.
                response.body()?.let {
                    // The elvis operator falls back to the raw body both when there is no hook and
                    // when the hook returns null. A hook therefore replaces the body but cannot
                    // suppress delivery.
                    var processedData: T? = preSuccessCallback?.onPreSuccess(response.code(), it) ?: it
                    processedData?.let { processedData ->
                        launch(UI) {
                            successCallback?.onSuccess(response.code(), processedData)
                        }
                    }
                }
                return eExecutionResult.OK
            } else {     // HTTP called successful, error from server
                // Reading the error body here can throw IOException out of execute.
                handleHttpError(response)
                return eExecutionResult.HTTP_ERROR
            }
        }
        return eExecutionResult.UNKNOWN
    }


    fun initForReUse() {
        // A Retrofit Call can be executed only once, so a clone with the same request is needed
        // before running again. The registered handlers are kept.
        apiCall = apiCall.clone()
        alreadyExecuted = false
    }




    /**
     * The handler runs synchronously on whatever thread calls execute, not on a coroutine context.
     */
    fun onPreSuccess(handler: (Int, T) -> T?) = apply {
        this.preSuccessCallback = object : PreSuccessCallback<T> {
            override fun onPreSuccess(httpStatusCode: Int, data: T): T? {
                return handler(httpStatusCode, data)
            }
        }
    }

    /**
     * The handler is launched in GlobalScope on the given context, Main by default, so it is not
     * tied to any caller's lifecycle.
     */
    fun onSuccess(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(Int, T) -> Unit) = apply {
        this.successCallback = object : SuccessCallback<T> {
            override fun onSuccess(httpStatusCode: Int, data: T) {
                GlobalScope.launch(context) {
                    handler(httpStatusCode, data)
                }
            }
        }
    }

    fun onError(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(Int, PError?, Boolean) -> Unit) = apply {
        this.errorCallback = object : ErrorCallback {
            override fun onError(httpStatusCode: Int, error: PError?, alreadyHandled: Boolean) {
                GlobalScope.launch(context) {
                    handler(httpStatusCode, error, alreadyHandled)
                }
            }
        }
    }

    /**
     * Unlike the other registration methods, this one returns Unit rather than this, so it cannot
     * be chained.
     */
    fun onExecutionError(context: CoroutineContext = Dispatchers.Main, handler: suspend CoroutineScope.(eExecutionError) -> Unit) {
        this.executionErrorCallback = object : ExecutionErrorCallback {
            override fun onError(error: eExecutionError) {
                GlobalScope.launch(context) {
                    handler(error)
                }
            }
        }
    }




    private fun setErrorResult(httpCode: Int, error: PError?) {
        this.errorResult = ErrorResult(httpCode, error)
    }

    @Throws(IOException::class)
    private fun handleHttpError(response: Response<T>) {
        val httpStatusCode = response.code()
        // The error body is asserted non-null. string() consumes the body, so it can be read only
        // once.
        val errorBody = response.errorBody()!!
        val errorString = errorBody.string()

        var pError: PError? = null
        val isNonStandardHttpError = NetworkController.isNonStandardHttpError(httpStatusCode)
        val hasDynamicError = NetworkController.hasDynamicHttpError(httpStatusCode)

        try {
            pError = gson.fromJson(errorString, PError::class.java)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        setErrorResult(httpStatusCode, pError)

        // The error callback fires only for non-standard codes that have no dynamic handling; every
        // other HTTP error only records errorResult for the caller to inspect.
        if (isNonStandardHttpError && !hasDynamicError) {
            GlobalScope.launch(Dispatchers.Main) {
                // alreadyHandled is always false from this path.
                errorCallback?.onError(httpStatusCode, pError, false)
            }
        }
    }


    interface PreSuccessCallback<T> {
        fun onPreSuccess(httpStatusCode: Int, data: T): T?
    }

    interface SuccessCallback<T> {
        fun onSuccess(httpStatusCode: Int, data: T)
    }

    interface ErrorCallback {
        fun onError(httpStatusCode: Int, error: PError?, alreadyHandled: Boolean)
    }

    interface ExecutionErrorCallback {
        fun onError(error: eExecutionError)
    }

}
