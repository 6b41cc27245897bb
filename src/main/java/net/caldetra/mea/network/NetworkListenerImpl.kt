/*
 * Shows and hides loading feedback for network calls, either as an overlay view inside the current
 * activity or as a status-bar notification, chosen by LoadingOptions.type. onActivityChanged must
 * run for each activity before overlay loading has any effect, because the overlay stays null
 * until then. Overlay changes are posted to the UI coroutine context, while notification changes
 * run on the caller's thread. The two flags record the last shown or hidden state of each kind of
 * feedback.
 */
package net.caldetra.mea.network

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import net.caldetra.mea.Main
import net.caldetra.mea.R
import net.caldetra.mea.network.core.LoadingOptions
import net.caldetra.mea.network.core.NetworkListener
import net.caldetra.mea.network.core.eLoadingType
import net.caldetra.mea.util.Utils
import net.caldetra.mea.util.ViewUtil
import net.caldetra.mea.util.setVisible
import net.caldetra.mea.view.customViews.LoadingOverlay

/**
 * Holds the current activity's overlay view, hence the suppressed leak warning; onActivityChanged
 * replaces it on each switch.
 */
@SuppressLint("StaticFieldLeak")
object NetworkListenerImpl : NetworkListener {

    /**
     * Written only when the overlay exists; view loading calls made while loadingOverlay is null
     * leave it unchanged.
     */
    private var viewVisible: Boolean = false
    private var indicatorVisible: Boolean = false

    /**
     * Null until the first onActivityChanged; until then handleViewLoading does nothing.
     */
    private var loadingOverlay: LoadingOverlay? = null

    override fun onLoading(options: LoadingOptions, enable: Boolean) {
        when (options.type) {
            eLoadingType.NOTIFICATION -> handleIndicatorLoading(options, enable)
            eLoadingType.VIEW -> handleViewInUi(options, enable)
        }
    }

    /**
     * The overlay is inflated with each activity; on later activities the old one is hidden and
     * detached from its old parent, and a new one is added to the new root.
     */
    fun onActivityChanged(activity: AppCompatActivity) {
        // If no root view is found, the overlay is still inflated but never attached.
        val rootView = ViewUtil.getRootView(activity)
        if(loadingOverlay == null){
            // Inflated without a parent so it can be attached to the activity's root view below.
            loadingOverlay = activity.layoutInflater.inflate(R.layout.widget_loading_overlay, null, false) as LoadingOverlay
            loadingOverlay?.setVisible(false)
        } else {
            loadingOverlay?.apply {
                setVisible(false)
                // This is the same overlay as this; it is detached so its old activity's hierarchy
                // no longer holds it.
                val parent = this@NetworkListenerImpl.loadingOverlay?.parent
                if (parent != null) {
                    (parent as ViewGroup).removeViewInLayout(this)
                }
            }
            loadingOverlay = activity.layoutInflater.inflate(R.layout.widget_loading_overlay, null, false) as LoadingOverlay
            loadingOverlay?.setVisible(false)
        }
        rootView?.addView(loadingOverlay)
    }

    private fun handleViewInUi(options: LoadingOptions, enable: Boolean) {
        // onLoading may be called from a background thread, and view properties must be changed on
        // the main thread.
        launch(UI) {
            handleViewLoading(options, enable)
        }
    }

    private fun handleViewLoading(options: LoadingOptions, enable: Boolean) {
        loadingOverlay?.apply {
            // Options are applied only when showing; hiding keeps the previous text and colours
            // and uses GONE, so the overlay takes no layout space.
            if(enable){
                backgroundAlpha = options.bgAlpha
                text = options.loadingText
                indicatorColor = options.indicatorColor
            }
            visibility = if (enable) View.VISIBLE else View.GONE
            viewVisible = enable
        }
    }

    private fun handleIndicatorLoading(options: LoadingOptions, enable: Boolean) {
        val context = Main.context
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
        if(enable){
            val notificationIntent = Intent("Loading indicator intent")
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
            // extras on each call.
            val pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            // In the background nothing is posted and indicatorVisible keeps its old value.
            if(Utils.isInForeground(context)){
                // The channel id is the custom_schema string plus ".1", and the channel below must
                // use the same id.
                val mBuilder = NotificationCompat.Builder(context, "${context.getString(R.string.custom_schema)}.1")
                        .setSmallIcon(R.drawable.bar_spinner)
                        .setContentText(options.loadingText)
                        .setContentIntent(pendingIntent)
                // Notification channels exist only from Android O; creating one that already
                // exists does not duplicate it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    val channel = NotificationChannel("${context.getString(R.string.custom_schema)}.1", "Update", android.app.NotificationManager.IMPORTANCE_DEFAULT)
                                    .apply {
                                        enableVibration(false)
                                        // Vibration, sound and lights are all disabled, so the
                                        // indicator appears silently.
                                        vibrationPattern = longArrayOf(0L)
                                        setSound(null, null)
                                        enableLights(false)
                                    }
                    notificationManager.createNotificationChannel(channel)
                }
                // The fixed id makes repeated shows replace one notification and lets the cancel
                // below remove it.
                notificationManager.notify(R.id.statusBarSpinner, mBuilder.build())
                indicatorVisible = true
            }
        } else {
            // Cancelling runs whatever the foreground state is, so an indicator posted earlier is
            // still removed.
            notificationManager.cancel(R.id.statusBarSpinner)
            indicatorVisible = false
        }
    }
}
