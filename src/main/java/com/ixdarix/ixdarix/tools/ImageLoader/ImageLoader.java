/*
 * Puts images into ImageViews. DisplayImage binds the view to a cache key and shows a cached
 * bitmap at once; otherwise a pool thread loads, decodes and caches the image, then posts it to
 * the main thread. The post is applied only if the view is still bound to that key. Posted images
 * are also kept as files in the cache folder and read back before fetching again.
 */
package com.ixdarix.ixdarix.tools.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;



import com.ixdarix.ixdarix.Network.NetworkJob;
import com.ixdarix.ixdarix.Network.NetworkManager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

/**
 * Loads images into ImageViews off the main thread and keeps the decoded bitmaps in a memory
 * cache. One loader per application, from getInstance.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";

	private static ImageLoader instance;
	/**
	 * Static, so the three load threads are shared by every loader, even after getInstance
	 * replaces one.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memoryCache;
	// The request each view was last bound to, so a late image never replaces a newer one.
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * context may be null: a banner message that BookFragment's timer posted just before its
	 * fragment was destroyed still comes in, and then the loader that there is serves it.
	 */
	public static synchronized ImageLoader getInstance(Context context) {
		// Two activities share one application context, so both get the same loader; a different
		// application context replaces the loader and its memory cache. A null context keeps the
		// current loader, or makes one without a context when none exists.
		Context appContext = context == null ? null : context.getApplicationContext();
		if (instance == null || appContext != null && instance.mContext != appContext) {
			instance = new ImageLoader(appContext);
		}
		return instance;
	}

	private ImageLoader(Context context) {
		mContext = context;
		// an eighth of the heap, counted in bytes
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counted in bytes; a 100 x 100 ARGB_8888 bitmap has 400 bytes per row, so it
				// counts 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * Shows the cached image at once, or else defaultImage (if any) until the image is loaded. A
	 * failed load leaves defaultImage in place.
	 */
	public void DisplayImage(DownloadBitmap request) {
		String key = cacheKey(request);
		// Bound before the cache check, so a load still running for the view's earlier key cannot
		// overwrite this image.
		imageViews.put(request.imageview, key);
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			// Sets the view directly, so DisplayImage must be called on the main thread.
			request.imageview.setImageBitmap(cached);
			return;
		}
		if (request.defaultImage != 0) {
			request.imageview.setImageResource(request.defaultImage);
		}
		executor.execute(new LoadTask(request, key));
	}

	// Posted images all share one address, so they are told apart by the name they are kept under.
	private static String cacheKey(DownloadBitmap request) {
		// Url "a" at size 200 gives "a@200"; posted with store name "n", it gives "a#n@200". The
		// same image at two sizes is cached twice.
		String source = request.isPost ? request.Url + "#" + request.postStoreFileName : request.Url;
		return source + "@" + request.imageSize;
	}

	private class LoadTask implements Runnable {
		private final DownloadBitmap request;
		private final String key;

		LoadTask(DownloadBitmap request, String key) {
			this.request = request;
			this.key = key;
		}

		@Override
		public void run() {
			final Bitmap bitmap;
			try {
				bitmap = load(request);
			} catch (Exception e) {
				// On failure the view keeps the default image, or whatever it showed before.
				Log.e(TAG, "loading " + request.Url + " failed", e);
				return;
			}
			if (bitmap == null) {
				return;
			}
			// Cached even if the view was rebound meanwhile, so the next request for this key is
			// served at once.
			memoryCache.put(key, bitmap);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (key.equals(imageViews.get(request.imageview))) {
						request.imageview.setImageBitmap(bitmap);
					}
				}
			});
		}
	}

	private Bitmap load(DownloadBitmap request) throws Exception {
		if (request.isPost) {
			// Posted images are read from this file when it exists, with no request made.
			File stored = new File(mContext.getCacheDir(), request.postStoreFileName);
			if (stored.exists()) {
				return decodeFile(stored.getPath(), request.imageSize);
			}
			byte[] data = fetch(request);
			Bitmap bitmap = decodeBytes(data, request.imageSize);
			if (bitmap != null) {
				// Stored only after a successful decode, so a reply that is not an image is never
				// kept.
				store(stored, data);
			}
			return bitmap;
		}
		if (request.Url.startsWith("http://") || request.Url.startsWith("https://")) {
			return decodeBytes(fetch(request), request.imageSize);
		}
		// Anything other than an http or https address is read as a local file path.
		return decodeFile(request.Url, request.imageSize);
	}

	// By GET, or by POST of postParams, through the app's network client.
	private static byte[] fetch(DownloadBitmap request) throws Exception {
		NetworkJob job = new NetworkJob();
		job.url = request.Url;
		job.postParams = request.postParams;
		job.requestMethod = request.isPost ? 1 : 0;
		// Runs synchronously on this pool thread, beside NetworkManager's queue rather than in it,
		// so image loads never wait behind queued jobs.
		if (!NetworkManager.getInstance().runJob(job)) {
			throw new IOException("loading " + request.Url + " failed");
		}
		return job.receiveData;
	}

	private static void store(File file, byte[] data) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	private static Bitmap decodeBytes(byte[] data, int imageSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads only the header to get the size; when the data is not an image, no positive size
		// comes back and null is returned.
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, imageSize);
		options.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeByteArray(data, 0, data.length, options), imageSize);
	}

	private static Bitmap decodeFile(String path, int imageSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		options.inSampleSize = sampleSize(options, imageSize);
		options.inJustDecodeBounds = false;
		return fit(BitmapFactory.decodeFile(path, options), imageSize);
	}

	// The largest power of two that keeps the longer side at least imageSize.
	private static int sampleSize(BitmapFactory.Options bounds, int imageSize) {
		int sample = 1;
		if (imageSize > 0) {
			int longest = Math.max(bounds.outWidth, bounds.outHeight);
			// With a longest side of 1000 and imageSize 200, the sample goes 1 to 2 (500 >= 200)
			// and to 4 (250 >= 200), and stops because 125 < 200. The decoded image has a longest
			// side of 250, and fit brings it down to 200.
			while (longest / (sample * 2) >= imageSize) {
				sample *= 2;
			}
		}
		return sample;
	}

	// Scales down, keeping the aspect, until neither side exceeds imageSize.
	private static Bitmap fit(Bitmap bitmap, int imageSize) {
		// A non-positive imageSize keeps the decoded size.
		if (bitmap == null || imageSize <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int longest = Math.max(width, height);
		if (longest <= imageSize) {
			return bitmap;
		}
		// For a 250 x 150 bitmap with imageSize 200, the scale is 0.8, giving 200 x 120.
		float scale = (float) imageSize / longest;
		// The floor of 1 keeps a very thin image from getting a zero side; 1000 x 3 at size 200
		// gives a height of 0.6, which rounds to 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
