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
    var mViewListener: IVideoPlayerViewListener?
    var mProgressShown: Boolean
    /**
     * Visibility flags for each part of the player screen.
     */
    var mTitleBarShown: Boolean
    var mPlayerViewShown: Boolean
    var mYoutubeViewShown: Boolean
    interface IVideoPlayerViewListener{
    }
}
