/*
 * Keeps decoded bitmaps keyed by URL in one process-wide LRU cache, capped at one eighth of the
 * VM's maximum heap in kilobytes. get drops recycled bitmaps it finds, and put stores a bitmap
 * only when no live one is already cached for that URL.
 */
package net.nend.android.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ImageCache {
    private static final int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024);
    private static final int cacheSize = maxKb / 8;
    private static LruCache<String,Bitmap> cache = new LruCache<String,Bitmap>(cacheSize) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Entry weight is counted in KB, the same unit as cacheSize, so the cap and the
            // entries are measured alike.
            return bitmap.getByteCount() / 1024;
        }
    };

    public static Bitmap get(String url) {
        Bitmap bitmap = cache.get(url);
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(url);
            bitmap = null;
        }
        return bitmap;
    }

    public static void put(String url, Bitmap bitmap) {
        Bitmap old = get(url);
        if (old == null || old.isRecycled()) {
            cache.put(url, bitmap);
        }
    }
}
