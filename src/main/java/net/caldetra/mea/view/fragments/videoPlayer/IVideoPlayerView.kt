package net.caldetra.mea.view.fragments.videoPlayer

import android.net.Uri
import android.support.v4.app.FragmentManager

/**
 * Contract for the video player view. It covers setup with an optional fragment manager, playing
 * either a stream URI or a YouTube video id, and releasing resources. It also has get/set pairs
 * for the listener and four visibility flags.
 */
interface IVideoPlayerView{
    fun initializeView(fragmentManager: FragmentManager?)
    fun playStream(uri: Uri)
    fun playYoutubeVideo(videoId: String)
    fun releaseAll()
    fun getViewListener(): IVideoPlayerViewListener?
    fun setViewListener(viewListener: IVideoPlayerViewListener?)
    fun getProgressShown(): Boolean
    fun setProgressShown(progressShown: Boolean)
    fun getTitleBarShown(): Boolean
    fun setTitleBarShown(titleBarShown: Boolean)
    fun getPlayerViewShown(): Boolean
    fun setPlayerViewShown(playerViewShown: Boolean)
    fun getYoutubeViewShown(): Boolean
    fun setYoutubeViewShown(youtubeViewShown: Boolean)
    /**
     * Declares no callbacks.
     */
    interface IVideoPlayerViewListener{
    }
}
