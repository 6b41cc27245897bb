/*
 * A fragment that plays one video, either a stream from a URI or a YouTube video by id, picked by
 * the source stored in its arguments by the companion factory methods. onCreate reads those
 * arguments and the start rotation, onCreateView inflates the player view once and reuses it, and
 * onViewCreated starts playback. onStop releases the players and sets a flag that onStart checks
 * so that only streams are restarted. The orientation sensor runs from onResume to onPause. Paging
 * is turned off in onStart and back on in onDestroyView.
 */
package net.caldetra.mea.view.fragments.videoPlayer

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import net.caldetra.mea.R
import net.caldetra.mea.interfaces.OrientationListener
import net.caldetra.mea.settings.AppSettings
import net.caldetra.mea.util.Log
import net.caldetra.mea.util.OrientationSensor
import net.caldetra.mea.util.Utils
import net.caldetra.mea.view.fragments.MeaFragment

class VideoPlayerFragment : MeaFragment() {

    private var mMediaSource = EMediaSource.UNKNOWN
    private var mVideoUri: Uri? = null
    private var mYoutubeId: String? = null
    private var mVideoName = ""
    private var mView: IVideoPlayerView? = null
    /**
     * Read from AppSettings.defaultRotation in onCreate; the listener's three checks are all
     * offsets from this value.
     */
    private var mStartRotation = 0
    private var mOrientationSensor = OrientationSensor.getInstance()
    /**
     * Set by onStop and cleared by onViewCreated and onStart, so each restart path plays the video
     * at most once.
     */
    private var mPlayersReleased = false

    // Rotates the screen with the device relative to the start rotation; the title bar is only shown in portrait
    private val mOrientationListener: OrientationListener = object : OrientationListener{
        override fun orientationChanged(orientation: Int) {
            // Each target is wrapped by Utils.getRotationOnCircle; a reading that matches none of
            // the three leaves the requested orientation unchanged.
            if (orientation == Utils.getRotationOnCircle(mStartRotation + 90)) {
                mView?.setTitleBarShown(false)
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            } else if (orientation == Utils.getRotationOnCircle(mStartRotation)) {
                mView?.setTitleBarShown(true)
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            } else if (orientation == Utils.getRotationOnCircle(mStartRotation - 90)) {
                mView?.setTitleBarShown(false)
                mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
        }

    }

    enum class EMediaSource {
        STREAM,
        YOUTUBE,
        UNKNOWN
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing URI or YouTube id stays null, and handleMediaSource then starts nothing for
        // that source.
        arguments?.let {
            mMediaSource = it.getSerializable(ARG_MEDIA_SOURCE) as EMediaSource
            mVideoName = it.getString(ARG_VIDEO_NAME)
            mVideoUri = it.getParcelable(ARG_VIDEO_URI)
            mYoutubeId = it.getString(ARG_YOUTUBE_ID)
        }

        mStartRotation = AppSettings.defaultRotation
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is kept in a field, so after the view is destroyed and rebuilt the same player
        // view is returned instead of a new inflation.
        if (null == mView) {
            mView = inflater.inflate(R.layout.fragment_video_player, container, false) as VideoPlayerViewImpl
            mView?.run {
                initializeView(childFragmentManager)
                setViewListener(mViewListener)
            }
        }

        return mView as VideoPlayerViewImpl
    }

    /**
     * The listener adds no callbacks; it is only handed to the view.
     */
    private val mViewListener = object : IVideoPlayerView.IVideoPlayerViewListener {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Playback starts right below, so the flag is cleared to stop onStart from starting it a
        // second time. On first display onStart sees false; after a stop without view recreation
        // it sees true and replays a stream.
        mPlayersReleased = false
        handleMediaSource()
    }

    override fun onStart() {
        super.onStart()
        if (mPlayersReleased) {
            mPlayersReleased = false
            if (mMediaSource == EMediaSource.STREAM) handleMediaSource()
        }
        mPiwikTracker.trackScreenView("video", mVideoName, mActivity.applicationContext)
        setTitle(mVideoName)
        enableBackButton()

        // Paging stays off while the player is visible.
        mViewController.setPagingEnabled(false)
    }

    override fun onStop() {
        // Players are released when the fragment stops, before the superclass call. A stream is
        // started again from onStart, or from onViewCreated when the view is recreated.
        mView?.releaseAll()
        mPlayersReleased = true
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        startOrientationTracking()
    }

    override fun onPause() {
        // The sensor is stopped before the reset so a late reading cannot switch orientation again
        // after the pause.
        stopOrientationTracking()
        super.onPause()
    }

    override fun onDestroyView() {
        mViewController.setPagingEnabled(true)
        enableMenuButton()
        super.onDestroyView()
    }

    private fun startOrientationTracking() {
        // Tracking begins from portrait with the title bar shown, the same state
        // stopOrientationTracking leaves behind.
        mView?.setTitleBarShown(true)
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        mOrientationSensor.startSensor(mOrientationListener)
    }

    private fun stopOrientationTracking() {
        mOrientationSensor.stopSensor(mOrientationListener)
        mView?.setTitleBarShown(true)
        mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    private fun handleMediaSource() {
        when (mMediaSource) {
            // A null URI or id skips playback with no log; only UNKNOWN writes a warning.
            EMediaSource.STREAM -> mVideoUri?.let { mView?.playStream(it) }

            EMediaSource.YOUTUBE -> mYoutubeId?.let { mView?.playYoutubeVideo(it) }

            EMediaSource.UNKNOWN -> Log.w(TAG, "Tried to start VideoPlayer but no valid MediaSource was found.")
        }
    }

    /**
     * Returns an empty name, and setName discards whatever it is given.
     */
    override fun getName(): String {
        return ""
    }

    override fun setName(mName: String?) {}

    companion object {
        val TAG = VideoPlayerFragment::class.java.getSimpleName()

        /**
         * Keys carry the class name as a prefix so they stay distinct from other entries in the
         * bundle.
         */
        val ARG_MEDIA_SOURCE = TAG + ".args.mediaSource"
        val ARG_VIDEO_URI = TAG + ".args.videoUri"
        val ARG_VIDEO_NAME = TAG + ".args.videoName"
        val ARG_YOUTUBE_ID = TAG + ".args.youtubeId"

        @JvmStatic
        fun newInstanceForStream(videoUri: Uri, videoName: String): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()
            Bundle().also {
                it.putSerializable(ARG_MEDIA_SOURCE, EMediaSource.STREAM)
                it.putParcelable(ARG_VIDEO_URI, videoUri)
                it.putString(ARG_VIDEO_NAME, videoName)
                fragment.arguments = it
            }
            return fragment
        }

        @JvmStatic
        fun newInstanceForYoutube(youtubeId: String, videoName: String): VideoPlayerFragment {
            val fragment = VideoPlayerFragment()
            Bundle().apply {
                putSerializable(ARG_MEDIA_SOURCE, EMediaSource.YOUTUBE)
                putString(ARG_YOUTUBE_ID, youtubeId)
                putString(ARG_VIDEO_NAME, videoName)
            }.also { fragment.arguments = it }
            return fragment
        }
    }
}
