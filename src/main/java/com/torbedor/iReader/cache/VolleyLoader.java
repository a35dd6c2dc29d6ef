/*
 * Loads bitmaps from app resources, local files or HTTP(S) and keeps decoded results in an
 * in-memory LRU cache sized to an eighth of the heap. The synchronous get methods decode on the
 * calling thread. The listener-based get answers at once on a cache hit; otherwise it runs load on
 * one of three worker threads, caches the result, and posts the outcome to the main thread.
 * setPauseWork holds queued workers before their load step until the pause is cleared.
 */
package com.torbedor.iReader.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.net.HttpChannel;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class VolleyLoader {

    private static volatile VolleyLoader sInstance;

    private final LruCache<String, Bitmap> mCache;
    private final ExecutorService mWorkers = Executors.newFixedThreadPool(3);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private final Object mPauseLock = new Object();
    private boolean mPauseWork;

    private VolleyLoader() {
        // Capacity is counted in kilobytes: a 256 MB heap gives 268435456 / 1024 / 8 = 32768 KB.
        // The min guards the int cast.
        int kilobytes = (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 1024 / 8);
        mCache = new LruCache<String, Bitmap>(kilobytes) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Entries are weighed in KB with a floor of 1. A 100x100 ARGB_8888 bitmap of 40000
                // bytes counts as 39, and tiny bitmaps still take space.
                return Math.max(1, bitmap.getByteCount() / 1024);
            }
        };
    }

    /**
     * Double-checked locking; because sInstance is volatile, no thread sees a partly built loader.
     */
    public static VolleyLoader getInstance() {
        if (sInstance == null) {
            synchronized (VolleyLoader.class) {
                if (sInstance == null) {
                    sInstance = new VolleyLoader();
                }
            }
        }
        return sInstance;
    }

    public void setPauseWork(boolean pause) {
        synchronized (mPauseLock) {
            mPauseWork = pause;
            // Resuming wakes every waiting worker. Pausing only blocks tasks that have not yet
            // reached their load step.
            if (!pause) mPauseLock.notifyAll();
        }
    }

    public void addCache(String key, Bitmap bitmap) {
        // Null keys, null bitmaps and recycled bitmaps are never cached, so callers can pass a
        // failed decode straight in.
        if (key != null && bitmap != null && !bitmap.isRecycled()) {
            mCache.put(key, bitmap);
        }
    }

    public Bitmap getCachedBitmap(String key) {
        if (key == null) return null;
        Bitmap bitmap = mCache.get(key);
        // A bitmap recycled elsewhere after caching can no longer be used, so it is evicted and
        // reported as a miss.
        if (bitmap != null && bitmap.isRecycled()) {
            mCache.remove(key);
            return null;
        }
        return bitmap;
    }

    /**
     * Width and height do not affect the lookup; it returns whatever is cached under the key.
     */
    public Bitmap getCachedBitmap(String key, int width, int height) {
        return getCachedBitmap(key);
    }

    public Bitmap get(Context context, int resId) {
        String key = "res://" + resId;
        Bitmap bitmap = getCachedBitmap(key);
        if (bitmap == null && context != null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
            addCache(key, bitmap);
        }
        return bitmap;
    }

    public Bitmap get(Context context, String path) {
        return get(path, 0, 0);
    }

    /**
     * The cache is keyed by path alone, so the first decoded size is returned for every later
     * width and height. A 0 for either size decodes at full size.
     */
    public Bitmap get(String path, int width, int height) {
        if (TextUtils.isEmpty(path)) return null;
        Bitmap bitmap = getCachedBitmap(path);
        if (bitmap == null) {
            bitmap = decodeFile(path, width, height);
            addCache(path, bitmap);
        }
        return bitmap;
    }

    public void get(String url, String cachePath, ImageListener listener) {
        get(url, cachePath, listener, 0, 0);
    }

    public void get(Object owner, String url, String cachePath, ImageListener listener, int width, int height, int position) {
        get(url, cachePath, listener, width, height);
    }

    public void get(final String url, final String cachePath, final ImageListener listener, final int width, final int height) {
        // The cache key is cachePath when given, else url. The same key is used for the lookup,
        // the stored result and the reported container.
        final String key = TextUtils.isEmpty(cachePath) ? url : cachePath;
        Bitmap cached = getCachedBitmap(key);
        if (cached != null) {
            // On a hit the listener runs synchronously on the caller's thread, with isImmediate
            // true, before get returns.
            if (listener != null) listener.onResponse(new ImageContainer(cached, key), true);
            return;
        }
        mWorkers.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                Throwable cause = null;
                // Waits while work is paused. An interrupt ends the wait early and restores the
                // interrupt flag, and the load then goes ahead anyway.
                synchronized (mPauseLock) {
                    while (mPauseWork) {
                        try {
                            mPauseLock.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                }
                try {
                    bitmap = load(url, cachePath, width, height);
                } catch (Throwable e) {
                    cause = e;
                }
                // The result is cached even when no listener is given, so a call with a null
                // listener acts as a prefetch.
                addCache(key, bitmap);
                if (listener == null) return;
                final Bitmap result = bitmap;
                final Throwable failure = cause;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null bitmap without an exception, as with a missing file, undecodable
                        // data or an empty url, still reaches onErrorResponse with a null cause.
                        if (result != null) {
                            listener.onResponse(new ImageContainer(result, key), false);
                        } else {
                            listener.onErrorResponse(new ErrorVolley(key, failure));
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, String cachePath, int width, int height) throws IOException {
        if (!TextUtils.isEmpty(cachePath) && new File(cachePath).isFile()) {
            return decodeFile(cachePath, width, height);
        }
        if (TextUtils.isEmpty(url)) return null;
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            return decodeFile(url.startsWith("file://") ? url.substring(7) : url, width, height);
        }
        Response response = mClient.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " " + url);
            // Without a cache path, the body is read fully into memory and decoded from the bytes,
            // and nothing is written to disk.
            if (TextUtils.isEmpty(cachePath)) {
                byte[] bytes = response.body().bytes();
                return decode(bytes, width, height);
            }
            File file = new File(cachePath);
            // The body goes to a file returned by HttpChannel.writePart and is then renamed onto
            // cachePath. A failed rename is reported as an IOException.
            File part = HttpChannel.writePart(response, cachePath);
            if (!part.renameTo(file)) throw new IOException("cannot write " + cachePath);
            return decodeFile(cachePath, width, height);
        } finally {
            response.close();
        }
    }

    /**
     * Decodes in two passes: the first reads only the dimensions into options, and the second
     * decodes with the sample size chosen from them. A path that is not a regular file returns
     * null.
     */
    private static Bitmap decodeFile(String path, int width, int height) {
        if (!new File(path).isFile()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static Bitmap decode(byte[] bytes, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = sampleSize(options, width, height);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Finds the largest power of two that keeps both sides at or above the target. For 1000x800
     * with a 200x200 target, the loop takes 2 (500x400), then 4 (250x200), and stops before 8
     * because 125 < 200, so the result is 4. A width or height of 0 keeps 1.
     */
    private static int sampleSize(BitmapFactory.Options options, int width, int height) {
        int sample = 1;
        if (width > 0 && height > 0) {
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        return sample;
    }
}
