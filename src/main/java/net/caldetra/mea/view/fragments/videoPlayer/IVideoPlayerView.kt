package net.caldetra.mea.view.fragments.videoPlayer

import android.net.Uri
import android.support.v4.app.FragmentManager

interface IVideoPlayerView{
    fun initializeView(fragmentManager: FragmentManager?)
    fun playStream(uri: Uri)
    fun playYoutubeVideo(videoId: String)
    fun releaseAll()
    /**
     * Listener for view events; the nested interface declares no callbacks yet.
     */
    fun getMViewListener(): IVideoPlayerViewListener?
    fun setMViewListener(viewListener: IVideoPlayerViewListener?)
    fun getMProgressShown(): Boolean
    fun setMProgressShown(progressShown: Boolean)
    /**
     * Visibility flags for each part of the player screen.
     */
    fun getMTitleBarShown(): Boolean
    fun setMTitleBarShown(titleBarShown: Boolean)
    fun getMPlayerViewShown(): Boolean
    fun setMPlayerViewShown(playerViewShown: Boolean)
    fun getMYoutubeViewShown(): Boolean
    fun setMYoutubeViewShown(youtubeViewShown: Boolean)
    interface IVideoPlayerViewListener{
    }
}
