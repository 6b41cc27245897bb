/*
 * A custom ConstraintLayout that shows one video area, filled either by an ExoPlayer stream or by
 * a YouTube fragment, and switches between them by toggling child view visibility. Each get/set
 * pair finds its child by id on every call and maps visibility to a Boolean. playStream tears down
 * the old player, builds a new one, binds it to the PlayerView and prepares the URI.
 * playYoutubeVideo needs initializeView to have stored a FragmentManager first. A player listener
 * ties the progress bar to the buffering state, and releaseAll frees the player.
 */
package net.caldetra.mea.view.fragments.videoPlayer

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.support.constraint.ConstraintLayout
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar

import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util

import kotlin.properties.Delegates

import net.caldetra.mea.R
import net.caldetra.mea.controll.ViewController
import net.caldetra.mea.view.fragments.YoutubeFragment

/**
 * Child views are looked up by id from the inflated layout, so the ids used below must exist
 * inside this view, or the non-null typed lookups throw.
 */
class VideoPlayerViewImpl : ConstraintLayout, IVideoPlayerView {

    companion object
    private var mListener: IVideoPlayerView.IVideoPlayerViewListener? = null
    private var mPlayerHandler: Handler? = null
    private val mContext: Context
    private var mPlayer: SimpleExoPlayer? = null
    private var mFragmentManager: FragmentManager? = null
    private var mBandwidthMeter: DefaultBandwidthMeter? = null

    constructor(mContext: Context) : this(mContext, null, 0)
    constructor(mContext: Context, attrs: AttributeSet?) : this(mContext, attrs, 0)
    /**
     * The shorter constructors pass null attributes and a zero style to this one, which keeps the
     * context for building players and data sources.
     */
    constructor(mContext: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(mContext, attrs, defStyleAttr) {
        this.mContext = mContext
    }

    override fun getViewListener(): IVideoPlayerView.IVideoPlayerViewListener? {
        return mListener
    }

    override fun setViewListener(viewListener: IVideoPlayerView.IVideoPlayerViewListener?) {
        mListener = viewListener
    }

    override fun getTitleBarShown(): Boolean {
        val titlebarLayout: LinearLayout = findViewById<LinearLayout>(R.id.titlebarLayout)

        // Only VISIBLE counts as shown, so a child set to INVISIBLE elsewhere reads as false here.
        return if (titlebarLayout.visibility == View.VISIBLE) true else false
    }

    override fun setTitleBarShown(titleBarShown: Boolean) {
        val titlebarLayout: LinearLayout = findViewById<LinearLayout>(R.id.titlebarLayout)

        // GONE rather than INVISIBLE, so a hidden title bar takes no layout space.
        titlebarLayout.visibility = if (titleBarShown) View.VISIBLE else View.GONE
    }

    override fun getPlayerViewShown(): Boolean {
        val exoPlayerView: PlayerView = findViewById<PlayerView>(R.id.exoPlayerView)

        return if (exoPlayerView.visibility == View.VISIBLE) true else false
    }

    override fun setPlayerViewShown(playerViewShown: Boolean) {
        val exoPlayerView: PlayerView = findViewById<PlayerView>(R.id.exoPlayerView)

        exoPlayerView.visibility = if (playerViewShown) View.VISIBLE else View.GONE
    }

    override fun getYoutubeViewShown(): Boolean {
        val youtubeContainer: FrameLayout = findViewById<FrameLayout>(R.id.youtubeContainer)

        return if (youtubeContainer.visibility == View.VISIBLE) true else false
    }

    override fun setYoutubeViewShown(youtubeViewShown: Boolean) {
        val youtubeContainer: FrameLayout = findViewById<FrameLayout>(R.id.youtubeContainer)

        youtubeContainer.visibility = if (youtubeViewShown) View.VISIBLE else View.GONE
    }

    override fun getProgressShown(): Boolean {
        val videoPlayerProgress: ProgressBar = findViewById(R.id.videoPlayerProgress)

        return if (videoPlayerProgress.visibility == View.VISIBLE) true else false
    }

    override fun setProgressShown(progressShown: Boolean) {
        val videoPlayerProgress: ProgressBar = findViewById(R.id.videoPlayerProgress)

        videoPlayerProgress.visibility = if (progressShown) View.VISIBLE else View.GONE
    }

    var mText: String by Delegates.observable("") {
        prop, old, new ->
    }

    override fun initializeView(fragmentManager: FragmentManager?) {
        this.mFragmentManager = fragmentManager
    }

    override fun playStream(uri: Uri) {
        // Showing the player hides the YouTube container, so the two never appear together through
        // these methods.
        setPlayerViewShown(true)
        setYoutubeViewShown(false)

        // Each call builds a new player, so the previous one is released first.
        releasePlayer()
        initializePlayer()

        // mBandwidthMeter was just set by initializePlayer, which is why the non-null assertion
        // holds here. The same meter is given to the data source and to adaptive track selection,
        // so bytes loaded feed the bandwidth estimate.
        val mediaDataSourceFactory = DefaultDataSourceFactory(mContext, Util.getUserAgent(context, mContext.getString(R.string.app_name)), mBandwidthMeter!!)
        // ExtractorMediaSource handles plain media files, not DASH or HLS manifests.
        val mediaSource = ExtractorMediaSource.Factory(mediaDataSourceFactory).createMediaSource(uri)
        // Because playWhenReady was set true, playback starts by itself once enough data is
        // buffered.
        mPlayer?.prepare(mediaSource)
    }

    override fun playYoutubeVideo(videoId: String) {
        setPlayerViewShown(false)
        setYoutubeViewShown(true)

        val youtubeFragment = YoutubeFragment.newInstance(videoId)
        // initializeView must have been called with a non-null manager before this point, or the
        // assertion throws. Each call replaces any fragment already in the container.
        val youtubeFragmentTransaction: FragmentTransaction = mFragmentManager!!.beginTransaction().replace(net.caldetra.mea.cfg.R.id.youtubeContainer, youtubeFragment)

        // The transaction is handed to ViewController to commit instead of being committed here.
        ViewController.getInstance().performFragmentTransaction(youtubeFragmentTransaction)
    }

    /**
     * Only the ExoPlayer is released; any YouTube fragment stays in the container.
     */
    override fun releaseAll() {
        releasePlayer()
    }

    /**
     * Every call creates a fresh handler, bandwidth meter, track selector and player, then
     * attaches the listener and binds the player to the PlayerView so it renders there.
     */
    private fun initializePlayer() {
        mPlayerHandler = Handler()
        mBandwidthMeter = DefaultBandwidthMeter()
        val videoTrackSelectorFactory: TrackSelection.Factory = AdaptiveTrackSelection.Factory(mBandwidthMeter!!)
        val mTrackSelector: DefaultTrackSelector = DefaultTrackSelector(videoTrackSelectorFactory)
        mPlayer = ExoPlayerFactory.newSimpleInstance(context, mTrackSelector)
        mPlayer?.playWhenReady = true

        mPlayer?.addListener(mPlayerListener)
        findViewById<PlayerView>(R.id.exoPlayerView).player = mPlayer
    }

    private fun releasePlayer() {
        // Before the first playStream no player exists, so the ?. call does nothing; after release
        // the field still points to the released instance until initializePlayer replaces it.
        mPlayer?.release()
    }

    /**
     * Shows the progress bar only in STATE_BUFFERING; for example, going from BUFFERING to READY
     * or ENDED, or to IDLE, hides it again.
     */
    private val mPlayerListener: Player.DefaultEventListener = object : Player.DefaultEventListener() {
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            super.onPlayerStateChanged(playWhenReady, playbackState)

            when (playbackState) {
                Player.STATE_BUFFERING -> {
                    setProgressShown(true)
                }
                else -> {
                   setProgressShown(false)
                }
            }
        }
    }

}
