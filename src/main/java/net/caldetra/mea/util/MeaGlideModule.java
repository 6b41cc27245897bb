/*
 * Configures Glide so that image data fetched through an OkHttp-backed URL loader is stored
 * encrypted in a size-limited disk cache and decrypted when read back. applyOptions sets up the
 * disk cache directory, a memory cache and bitmap pool scaled by device RAM, and the default
 * request options. registerComponents then prepends GlideEncoder, which encrypts InputStream data
 * before it is written to a cache file, and GlideResourceDecoder, which decrypts a File into a
 * downsampled Bitmap. The memory cache and bitmap pool are kept in static fields so that
 * onTrimMem, checkMem and clearGlideMemCache can report on and empty them, and these static
 * methods need applyOptions to have run first.
 */
package net.caldetra.mea.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Encoder;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

import net.caldetra.mea.Environment;
import net.caldetra.mea.controll.Controller;
import net.caldetra.mea.image.ImageUtils;
import net.caldetra.mea.network.core.archive.OkHttpUrlLoader;
import net.caldetra.mea.settings.AppSettings;

import okhttp3.OkHttpClient;

import org.keyczar.exceptions.KeyczarException;

@GlideModule
public class MeaGlideModule extends AppGlideModule
{

    /**
     * Name of the subfolder that DiskLruCacheFactory creates inside the GlideCache directory to
     * hold the cache files.
     */
    public static final String FOLDER_NAME = "glide-disk-cache";
    /**
     * Size limit handed to DiskLruCacheFactory, 1024 * 1024 * 100 = 104,857,600 bytes; least
     * recently used entries are evicted once it is exceeded.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100; //100mb
    /**
     * Factor applied to the calculated memory cache and bitmap pool sizes on devices that are not
     * low-RAM.
     */
    private static final float cacheMultiplier = 3f;

    private static final String TAG = "MeaGlideModule";

    /**
     * Static so that the static trim and logging methods reach the same cache that applyOptions
     * hands to Glide; it stays null until applyOptions runs.
     */
    private static LruResourceCache memCache;

    /**
     * Bitmap pool handed to Glide in applyOptions, kept statically so clearGlideMemCache can empty
     * it.
     */
    private static LruBitmapPool lruBitmapPool;

    private GlideBuilder glideBuilder;

    private MemoryCache memoryCache;

    private MemorySizeCalculator memorySizeCalculator;

    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Root directory for the disk cache; missing parent directories are created before the
        // path is given to DiskLruCacheFactory, which places FOLDER_NAME inside it.
        File cacheDirLocation = new File( AppSettings.rootDir + "/CachedPictures//GlideCache/" );

        if( !cacheDirLocation.exists() )
        {
            cacheDirLocation.mkdirs();
        }

        // Any throwable that escapes a task on the source executor is logged with its message and
        // its stack trace is printed.
        GlideExecutor.UncaughtThrowableStrategy threadStrategy = new GlideExecutor.UncaughtThrowableStrategy()
        {
            @Override
            public void handle( Throwable t )
            {
                Log.w( TAG, "handle " + t.getMessage() );
                t.printStackTrace();
            }
        };

        // Glide's calculator derives default sizes from the device's memory; the sizes are scaled
        // below.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(context).build();
        int memCacheSize = calculator.getMemoryCacheSize();
        int bitmapPoolSize = calculator.getBitmapPoolSize();

        // Low-RAM devices keep the calculated size, and others get three times it, so a calculated
        // 20 MB becomes a 60 MB cache; the long cast truncates the float product.
        memCache = new LruResourceCache( Environment.isLowRamDevice() ? memCacheSize : (long) (memCacheSize * cacheMultiplier) );
        // Logs each resource evicted from the memory cache together with its size in bytes.
        memCache.setResourceRemovedListener( new MemoryCache.ResourceRemovedListener() {

            @Override
            public void onResourceRemoved( @NonNull Resource<?> removed ) {

                Log.w( TAG, "onResourceRemoved " + removed.toString() );
                Log.w( TAG, "" + removed.getSize() );
            }
        });

        // The bitmap pool follows the same low-RAM rule as the memory cache.
        lruBitmapPool = new LruBitmapPool( Environment.isLowRamDevice() ? bitmapPoolSize : (long) (bitmapPoolSize * cacheMultiplier) );

        builder.setDiskCache( new DiskLruCacheFactory( cacheDirLocation.getAbsolutePath(), FOLDER_NAME, DISK_CACHE_SIZE) );
        // DATA keeps the fetched source data in the disk cache rather than decoded bitmaps, so the
        // cache entries are written and read back through the encoder and decoder registered in
        // registerComponents.
        builder.setDefaultRequestOptions( new RequestOptions().diskCacheStrategy( DiskCacheStrategy.DATA ).format( DecodeFormat.DEFAULT) );
        builder.setSourceExecutor( GlideExecutor.newSourceExecutor( threadStrategy ) );
        builder.setMemoryCache( memCache );
        builder.setBitmapPool( lruBitmapPool );
    }

    /**
     * Every trim level leads to the same full clear of the memory cache and bitmap pool.
     */
    public static void onTrimMem( int level )
    {
        clearGlideMemCache();
    }

    /**
     * Returning false stops Glide from scanning the manifest for modules, so this annotated module
     * alone supplies the configuration.
     */
    @Override
    public boolean isManifestParsingEnabled()
    {
        return false;
    }

    /**
     * Prepending puts the encoder and decoder ahead of Glide's built-in ones, so InputStream data
     * written to the disk cache is encrypted and File to Bitmap decodes are decrypted first. The
     * OkHttp client allows 30 seconds each to connect, read and write, and the loader built from
     * it replaces the registered GlideUrl to InputStream loaders.
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry)
    {
        //register encoder
        glide.getRegistry().prepend( InputStream.class, new GlideEncoder() );

        //register resource decoder
        glide.getRegistry().prepend( File.class, Bitmap.class, new GlideResourceDecoder() );

        //register okHttp Client
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout( 30, TimeUnit.SECONDS )
                .readTimeout( 30, TimeUnit.SECONDS )
                .writeTimeout( 30, TimeUnit.SECONDS )
                .build();

        OkHttpUrlLoader.Factory factory = new OkHttpUrlLoader.Factory( client );

        //register okHttp ModelLoader
        glide.getRegistry().replace( GlideUrl.class, InputStream.class, factory );
    }

    /**
     * Encrypts source data before Glide writes it to a disk cache file; the stream is turned into
     * one byte array first, so the whole image is in memory at once.
     */
    public static class GlideEncoder implements Encoder<InputStream>
    {

        private static final String TAG = "MeaGlideModule$GlideEncoder";

        /**
         * Returns true only after the encrypted bytes are written, flushed and closed. An
         * IOException or KeyczarException prints its stack trace and returns false, which Glide
         * treats as a failed cache write.
         */
        @Override
        public boolean encode( @NonNull InputStream data, @NonNull File file, @NonNull Options options )
        {
            try
            {
                byte[] encrypted = KeyczarHelper.getEncryptedByteArray( Utils.inputStreamToByteArray( data ) );

                // If encryption fails, this line is never reached and no file is written. A write
                // error returns false, and the stream is closed in that case too.
                FileOutputStream fileOutputStream = new FileOutputStream( file );
                try
                {
                    fileOutputStream.write( encrypted );
                    fileOutputStream.flush();
                }
                finally
                {
                    fileOutputStream.close();
                }

                return true;
            }
            catch ( IOException e )
            {
                e.printStackTrace();
            }
            catch( KeyczarException e )
            {
                e.printStackTrace();
            }

            return false;
        }
    }

    /**
     * Decrypts a disk cache file and decodes it into a Bitmap scaled toward the requested width
     * and height.
     */
    public static class GlideResourceDecoder implements ResourceDecoder<File, Bitmap>
    {

        private static final String TAG = "MeaGlideModule$GlideResourceDecoder";

        @Nullable
        @Override
        public Resource<Bitmap> decode( @NonNull File source, int width, int height, @NonNull Options options ) throws IOException
        {
            InputStream is = null;
            ByteArrayOutputStream baos = null;
            BitmapResource resource = null;

            try
            {
                // Copies the whole file into memory in 4096-byte chunks, and read returns -1 at
                // end of file. A read error still closes both streams in finally and then leaves
                // the method as its declared IOException.
                byte[] buffer = new byte[ 4096 ];
                int len = 0;

                baos = new ByteArrayOutputStream();
                is = new FileInputStream( source );

                while( (len = is.read(buffer)) != -1 )
                {
                    baos.write( buffer, 0, len );
                }
            }
            finally
            {
                if( baos != null )
                {
                    try
                    {
                        baos.close();
                    }
                    catch ( IOException e )
                    {
                        e.printStackTrace();
                    }
                }
                if( is != null )
                {
                    try
                    {
                        is.close();
                    }
                    catch(IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            try
            {
                // ByteArrayOutputStream.close has no effect, so its bytes are still readable here
                // after the finally block has closed it.
                byte[] dec = KeyczarHelper.getDecryptedByteArray( baos.toByteArray() );

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // The first pass only fills outWidth and outHeight and allocates no pixels, so the
                // sample size can be chosen before the real decode.
                opts.inJustDecodeBounds = true;

                BitmapFactory.decodeByteArray( dec, 0, dec.length, opts );

                // inSampleSize divides each dimension by that factor: if calculateInSampleSize
                // returns 4, a 4000x3000 image decodes to 1000x750.
                opts.inSampleSize = ImageUtils.calculateInSampleSize( opts, width, height );
                opts.inJustDecodeBounds = false;

                // decodeByteArray returns null when the decrypted bytes are not a decodable image.
                Bitmap b = BitmapFactory.decodeByteArray( dec, 0, dec.length, opts );

                // Ties the resource to Glide's shared pool, so the bitmap can go back into it when
                // the resource is released.
                BitmapPool bitmapPool = Glide.get( Controller.getInstance().getCurrentApplication() ).getBitmapPool();

                // BitmapResource.obtain returns null for a null bitmap, so a failed decode makes
                // this method return null.
                resource = BitmapResource.obtain( b, bitmapPool );
            }
            catch ( KeyczarException e )
            {
                // A decryption failure also leaves resource null, which tells Glide this decoder
                // produced nothing.
                e.printStackTrace();
            }

            return resource;
        }

        /**
         * Claims every File, so as a prepended decoder it is tried first for any File to Bitmap
         * decode.
         */
        @Override
        public boolean handles( @NonNull File source, @NonNull Options options ) throws IOException
        {
            return true;
        }
    }


/**
 * Fetcher created by GlideModelLoader for each String model, keeping that string for loadData.
 */
private static final class GlideDataFetcher implements DataFetcher<ByteBuffer> {
  /**
   * Used for log messages.
   */
  private static final String TAG = "MeaGlideModule$GlideDataFetcher";
  private final String model;

  /**
   * Constructor for our {@link DataFetcher} implementation.
   *
   * @param model Data object for this implementation.
   */
  public GlideDataFetcher(String model) {
    this.model = model;
  }

  @Override
  public void loadData(@NonNull Priority priority,
                       @NonNull final DataCallback<? super ByteBuffer> callback) {
    Log.e(TAG, "### loadData: "+model);
  }

  @Override
  public void cleanup() {}

  @Override
  public void cancel() {}

  /**
   * The type of data this implementation loads.
   *
   * @return The type of data this implementation loads.
   */
  @NonNull
  @Override
  public Class<ByteBuffer> getDataClass() {
    return ByteBuffer.class;
  }

  /**
   * Returns the type of data source to the callback.
   *
   * @return The type of data source to the callback.
   */
  @NonNull
  @Override
  public DataSource getDataSource() {
    // REMOTE tells Glide the data comes from off the device.
    return DataSource.REMOTE;
  }
}

    /**
     * Turns any String model into a ByteBuffer load keyed by the string itself.
     */
    private static final class GlideModelLoader implements ModelLoader<String, ByteBuffer> {
        /**
         * Used for log messages.
         */
        private static final String TAG = "MeaGlideModule$GlideModelLoader";

        public GlideModelLoader() {
        }

        @Nullable
        @Override
        public LoadData<ByteBuffer> buildLoadData(@NonNull String model, int width, int height,
                                                  @NonNull Options options) {

            Log.e(TAG, "buildLoadData");
            Log.w(TAG, "height " + height);
            Log.w(TAG, "width " + width);
            Log.e(TAG, "options " + options.toString());

            // ObjectKey compares the model strings with equals, so two requests for the same
            // string get the same cache key.
            return new LoadData<>(new ObjectKey(model), new GlideDataFetcher(model));
        }

        /**
         * Accepts every String model and logs each one.
         */
        @Override
        public boolean handles(@NonNull String model) {
            Log.e(TAG, "handles " + model);

            return true;
        }
    }

    /**
     * Builds a new GlideModelLoader on every build call; teardown has nothing to release.
     */
    private static final class GlideModelLoaderFactory
            implements ModelLoaderFactory<String, ByteBuffer> {
        /**
         * Used for log messages.
         */
        private static final String TAG = "MeaGlideModule$GlideModelLoaderFactory";

        @NonNull
        @Override
        public ModelLoader<String, ByteBuffer> build(@NonNull MultiModelLoaderFactory factory) {
            Log.e(TAG, "build");
            return new GlideModelLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Logs the memory cache size in whole megabytes; integer division drops the remainder, so
     * 5,500,000 bytes logs as 5.
     */
    public static void checkMem()
    {
        Log.i( TAG, "Glide Memory Cache Size: " + memCache.getCurrentSize() / (1024*1024) );
    }

    /**
     * Logs the size before and after clearing. Glide.clearMemory empties the memory cache and
     * bitmap pool Glide holds, which applyOptions set to memCache and lruBitmapPool, and the
     * direct clears act on those same objects. Both fields are assigned only in applyOptions, so
     * it must run first.
     */
    public static void clearGlideMemCache()
    {
        Glide glide = Glide.get( Controller.getInstance().getCurrentApplication() );

        checkMem();

        glide.clearMemory();
        memCache.clearMemory();
        lruBitmapPool.clearMemory();

        checkMem();
    }

}
