/*
 * Stand-in for ExoPlayer 2.8 (com.google.android.exoplayer2), a media renderer whose served
 * versions do not have the calls this app makes. The factory of data sources
 * a media source would read from, with the user agent it would send.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory {
    private final Context mContext;
    private final String mUserAgent;
    private final DefaultBandwidthMeter mBandwidthMeter;

    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter bandwidthMeter) {
        mContext = context.getApplicationContext();
        mUserAgent = userAgent;
        mBandwidthMeter = bandwidthMeter;
    }
}
