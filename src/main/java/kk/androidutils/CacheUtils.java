/*
 * Keeps a single bitmap memory cache, keyed by string and held in a static field. It is sized to
 * one eighth of the VM's maximum heap in kilobytes. init must run before any other method, because
 * the others use the cache it creates.
 */
package kk.androidutils;

import android.graphics.Bitmap;
import androidx.collection.LruCache;

public class CacheUtils {

	private static LruCache<String, Bitmap> mMemoryCache;

	public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {

		// If the key already has a bitmap, the old one is kept and the new one is ignored.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public static void clear() {
		mMemoryCache.evictAll();
	}

	public static Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public static void init() {
		// Get max available VM memory, exceeding this amount will throw an
		// OutOfMemory exception. Stored in
// kilobytes as LruCache takes an
		// int in its constructor.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
// Use 1/8th of the available memory for this memory cache.
		final int cacheSize = maxMemory / 8;
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
// The cache size will be measured in kilobytes
// rather than number of items.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

}
