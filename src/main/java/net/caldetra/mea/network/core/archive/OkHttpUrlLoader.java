/*
 * Lets Glide load GlideUrl images through a caller-supplied OkHttp Call.Factory instead of its
 * default network stack. Factory is registered with Glide, and each build returns a loader holding
 * the same client. Each load gets a fresh OkHttpStreamFetcher. The fetcher enqueues an
 * asynchronous call and reports the body stream or an error to Glide's callback on OkHttp's
 * thread. Glide then calls cleanup to close the stream and body, or cancel to abort the call in
 * flight.
 */
package net.caldetra.mea.network.core.archive;

import android.support.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.HttpException;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.util.ContentLengthInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Lets Glide load GlideUrls through an OkHttp client, so image downloads use that client's
 * settings (timeouts) instead of Glide's own HttpURLConnection stack.
 */
public class OkHttpUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Shared by every fetcher this loader creates; the loader never closes it.
     */
    private final Call.Factory mClient;

    public OkHttpUrlLoader(@NonNull Call.Factory client) {
        mClient = client;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull GlideUrl model, int width, int height, @NonNull Options options) {
        // The GlideUrl itself is the cache key for this load, and a new fetcher is made per
        // request.
        return new LoadData<>(model, new OkHttpStreamFetcher(mClient, model));
    }

    @Override
    public boolean handles(@NonNull GlideUrl model) {
        // Accepts every GlideUrl, so this loader takes all GlideUrl to InputStream loads it is
        // registered for.
        return true;
    }

    /** Registered with Glide's registry for GlideUrl to InputStream. */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private final Call.Factory mClient;

        public Factory(@NonNull Call.Factory client) {
            mClient = client;
        }

        @NonNull
        @Override
        public ModelLoader<GlideUrl, InputStream> build(@NonNull MultiModelLoaderFactory multiFactory) {
            // Every loader built reuses the client given to the Factory, so they share its
            // connections and settings.
            return new OkHttpUrlLoader(mClient);
        }

        @Override
        public void teardown() {
            // the client belongs to the caller
        }
    }

    /** Fetches one url: enqueues the request and hands the body stream to Glide. */
    static class OkHttpStreamFetcher implements DataFetcher<InputStream>, Callback {

        private final Call.Factory mClient;
        private final GlideUrl mUrl;
        private InputStream mStream;
        private ResponseBody mBody;
        private DataCallback<? super InputStream> mCallback;
        /**
         * Volatile because Glide may call cancel from another thread while loadData is assigning
         * the call.
         */
        private volatile Call mCall;

        OkHttpStreamFetcher(Call.Factory client, GlideUrl url) {
            mClient = client;
            mUrl = url;
        }

        @Override
        public void loadData(@NonNull Priority priority, @NonNull DataCallback<? super InputStream> callback) {
            Request.Builder builder = new Request.Builder().url(mUrl.toStringUrl());
            // Copies the GlideUrl's headers onto the request, so headers set on the GlideUrl reach
            // the server.
            for (Map.Entry<String, String> header : mUrl.getHeaders().entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            // Set before enqueue, so the callback is already in place when OkHttp's thread reports
            // back.
            mCallback = callback;
            mCall = mClient.newCall(builder.build());
            // Asynchronous: onFailure or onResponse runs later on an OkHttp dispatcher thread, and
            // loadData returns at once.
            mCall.enqueue(this);
        }

        @Override
        public void onFailure(@NonNull Call call, @NonNull IOException e) {
            mCallback.onLoadFailed(e);
        }

        @Override
        public void onResponse(@NonNull Call call, @NonNull Response response) {
            // The body is kept even for a failed status, so cleanup can still close it.
            mBody = response.body();
            if (response.isSuccessful() && mBody != null) {
                // Wraps the stream with the reported length, which is -1 when the server sends
                // none.
                mStream = ContentLengthInputStream.obtain(mBody.byteStream(), mBody.contentLength());
                mCallback.onDataReady(mStream);
            } else {
                // A non-2xx status or a missing body becomes an HttpException carrying the status
                // code.
                mCallback.onLoadFailed(new HttpException(response.message(), response.code()));
            }
        }

        @Override
        public void cleanup() {
            // Closes the wrapped stream first, then the body below, so both are released even when
            // the stream is null.
            try {
                if (mStream != null) {
                    mStream.close();
                }
            } catch (IOException ignored) {
                // nothing left to release
            }
            if (mBody != null) {
                mBody.close();
            }
            // Dropping the callback stops this fetcher from holding Glide's callback after the
            // load ends.
            mCallback = null;
        }

        @Override
        public void cancel() {
            // Reads the volatile field once, so the null check and cancel act on the same Call.
            Call call = mCall;
            if (call != null) {
                call.cancel();
            }
        }

        @NonNull
        @Override
        public Class<InputStream> getDataClass() {
            return InputStream.class;
        }

        @NonNull
        @Override
        public DataSource getDataSource() {
            // REMOTE tells Glide the data came over the network, which Glide weighs when deciding
            // what to keep in its disk cache.
            return DataSource.REMOTE;
        }
    }
}
