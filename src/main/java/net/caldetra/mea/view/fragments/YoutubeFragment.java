package net.caldetra.mea.view.fragments;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import net.caldetra.mea.util.Log;

public class YoutubeFragment extends YouTubePlayerSupportFragment implements YouTubePlayer.OnInitializedListener {

	YouTubePlayer mPlayer;

	final String TAG = "YoutubeFragment";

	/**
	 * Public no-arg constructor, needed when the system recreates the fragment. New instances
	 * come from newInstance, which also starts player initialization.
	 */
	public YoutubeFragment() {
		super();
	}

	public static YoutubeFragment newInstance(String url) {
		Log.d("YoutubeFragment", "Youtube Fragment - new Instance");
		Bundle args = new Bundle();
		args.putString("url", url);
		YoutubeFragment fragment = new YoutubeFragment();
		fragment.setArguments(args);
		// The player initializes as the fragment is created. The video itself loads in
		// onInitializationSuccess.
		fragment.init(); // Initializes player
		return fragment;
	}

	private void init() {
		// Initialize YouTubePlayer with the YouTube API key and register callback.
		this.initialize("YOUR_YOUTUBE_API_KEY", this);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		// If the player could be successfully initialized, load the video
		// by getting the url from our fragment creation arguments
		Log.e(TAG, "onInitializationSuccess");
		mPlayer = player;
		mPlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
		// A restored player keeps its own video and position, so a reload happens only on a fresh
		// start.
		if (!wasRestored) {
			mPlayer.loadVideo(getArguments().getString("url"), 0);
		}
	}

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult error) {
		// If initialization could not be completed, get the result of the operation and show a dialog to inform the user
		error.getErrorDialog(getActivity(), 0).show();
	}

	@Override
	public void onDestroy() {
		// the player may already be gone, so an IllegalStateException is ignored
		Log.e(TAG, "onDestroy");
		// The player is released only if it is playing. A paused player keeps its reference and is
		// not released.
		try {
			// if player is playing, then stop and release it
			if (mPlayer != null)
				if (mPlayer.isPlaying()) {
					mPlayer.pause();
					mPlayer.release();
					mPlayer = null;
				}
		} catch (IllegalStateException e) {
		}
		super.onDestroy();
	}
}
