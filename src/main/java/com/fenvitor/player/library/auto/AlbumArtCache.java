/*
 * Serves artwork bitmaps by URL as a singleton. On a cache hit, fetch calls the listener at once
 * on the caller's thread. On a miss, it queues a download on one background thread, decodes the
 * image, and makes two copies: a large image fitted into 800x480 and an icon fitted into 128x128.
 * It stores the pair in an LRU cache limited by bytes and posts the result or the error to the
 * main looper.
 */
package com.fenvitor.player.library.auto;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads artwork for the media session off the main thread, scales it to a large image and an icon,
 * keeps both in a memory cache and calls back on the main thread.
 */
public final class AlbumArtCache {

    private static final String TAG = AlbumArtCache.class.getSimpleName();

    /**
     * Upper bound in bytes; the constructor lowers it further to a quarter of the heap limit.
     */
    private static final int MAX_ALBUM_ART_CACHE_SIZE = 12 * 1024 * 1024; // bytes
    private static final int MAX_ART_WIDTH = 800;
    private static final int MAX_ART_HEIGHT = 480;
    private static final int MAX_ART_WIDTH_ICON = 128;
    private static final int MAX_ART_HEIGHT_ICON = 128;

    /**
     * Slots of the two-element array stored per URL; sizeOf reads both, so every cached array must
     * hold two non-null bitmaps.
     */
    private static final int BIG_BITMAP_INDEX = 0;
    private static final int ICON_BITMAP_INDEX = 1;

    private static final AlbumArtCache instance = new AlbumArtCache();

    private final LruCache<String, Bitmap[]> cache;
    /**
     * With one worker thread, downloads run one after another in the order fetch queued them.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AlbumArtCache getInstance() {
        return instance;
    }

    private AlbumArtCache() {
        // The inner min keeps the int cast from overflowing when maxMemory is huge. Example: a 256
        // MiB heap gives 64 MiB, so the cap stays 12 MiB; a 32 MiB heap gives 8 MiB.
        int maxSize = Math.min(MAX_ALBUM_ART_CACHE_SIZE, (int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 4));
        cache = new LruCache<String, Bitmap[]>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap[] value) {
                // Counts bytes, so eviction matches the byte cap; an 800x480 ARGB_8888 image alone
                // is 1,536,000 bytes.
                return value[BIG_BITMAP_INDEX].getByteCount() + value[ICON_BITMAP_INDEX].getByteCount();
            }
        };
    }

    public void fetch(final String artUrl, final FetchListener listener) {
        // A hit answers synchronously on the calling thread, unlike the miss path, which answers
        // via mainHandler.
        Bitmap[] bitmaps = cache.get(artUrl);
        if (bitmaps != null) {
            listener.onFetched(artUrl, bitmaps[BIG_BITMAP_INDEX], bitmaps[ICON_BITMAP_INDEX]);
            return;
        }
        executor.execute(() -> {
            try {
                Bitmap bitmap = download(artUrl);
                // decodeStream returns null for data it cannot decode; throwing here sends that
                // case to onError.
                if (bitmap == null) {
                    throw new IOException("not an image: " + artUrl);
                }
                // Both sizes come from the same decoded source. When the source already fits,
                // scale returns it unchanged, so big and icon can be one object.
                Bitmap big = scale(bitmap, MAX_ART_WIDTH, MAX_ART_HEIGHT);
                Bitmap icon = scale(bitmap, MAX_ART_WIDTH_ICON, MAX_ART_HEIGHT_ICON);
                final Bitmap[] result = {big, icon};
                cache.put(artUrl, result);
                mainHandler.post(() -> listener.onFetched(artUrl, result[BIG_BITMAP_INDEX], result[ICON_BITMAP_INDEX]));
            } catch (final Exception e) {
                Log.e(TAG, "could not fetch artwork " + artUrl, e);
                mainHandler.post(() -> listener.onError(artUrl, e));
            }
        });
    }

    private static Bitmap download(String artUrl) throws IOException {
        // A URL whose connection is not an HttpURLConnection throws ClassCastException here, which
        // fetch's catch reports.
        HttpURLConnection connection = (HttpURLConnection) new URL(artUrl).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            connection.disconnect();
        }
    }

    private static Bitmap scale(Bitmap source, int maxWidth, int maxHeight) {
        // Taking the smaller ratio keeps the aspect ratio and fits both bounds. Example: 1600x1200
        // gives min(0.5, 0.4) = 0.4, so the large image is 640x480; for the icon, min(0.08, 0.107)
        // = 0.08, giving 128x96.
        double ratio = Math.min(maxWidth / (double) source.getWidth(), maxHeight / (double) source.getHeight());
        // Images are never enlarged. Math.max(1, …) below keeps an extreme aspect ratio from
        // producing a zero-pixel side.
        if (ratio >= 1) {
            return source;
        }
        return Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * ratio)),
                Math.max(1, (int) (source.getHeight() * ratio)), true);
    }

    /**
     * onFetched must be implemented; onError does nothing unless overridden.
     */
    public static abstract class FetchListener {
        public abstract void onFetched(String artUrl, Bitmap bigImage, Bitmap iconImage);

        public void onError(String artUrl, Exception e) {
        }
    }
}
