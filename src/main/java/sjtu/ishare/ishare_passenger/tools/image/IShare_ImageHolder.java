/*
 * Keeps decoded bitmaps in one process-wide memory cache keyed by URL and fetches missing ones
 * over HTTP. getImage returns a cached bitmap at once; on a miss it returns null and hands a GET
 * request to the caller's IShare_ImageTask. When that request decodes an image, the result is
 * stored through addBitmapToCache and then reported through both IShare_ImageLoaded callbacks.
 */
package sjtu.ishare.ishare_passenger.tools.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

/**
 * Functionality: 管理和保存图片缓存。
 */
public class IShare_ImageHolder {
	private static LruCache<String, Bitmap> imageCache;
	static{
		// maxMemory is in bytes, so dividing by 1024 gives kilobytes, and an eighth of that is the
		// cache budget: a 64 MB heap gives 65536 KB and a cache of 8192 KB, matching sizeOf, which
		// also counts in KB.
		int memoryClass = (int) (Runtime.getRuntime().maxMemory() / 1024);
		int imageCacheFill = memoryClass / 8;
		imageCache =  new LruCache<String, Bitmap>(imageCacheFill) {
			@SuppressLint("NewApi")
			@Override
		    protected int sizeOf(String key, Bitmap bitmap) {
		        // The cache size will be measured in kilobytes rather than
		        // number of items.
		        return bitmap.getByteCount() / 1024;
		    }
		};
	}
	
	/** Basic Image Get interface. */
	public static Bitmap getImage(final IShare_ImageLoaded il, final String url, IShare_ImageTask task){
		Bitmap bitmap = getBitmapFromCache(url);
		//没有存储过该图片，下载图片。
		if (bitmap == null) {
			// On a miss the method still returns null, so the caller gets the image later and only
			// through the callback.
			IShare_AsyncBaseRequest<Bitmap> request = new IShare_AsyncHttpGet<Bitmap>(url, null) {
				private static final long serialVersionUID = 1L;

				@Override
				public Bitmap parse(byte[] result) throws IShare_NetworkParseException {
					try{
						Bitmap bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
						// decodeByteArray returns null for bytes that are not an image; throwing
						// here makes the base request report the parse-failure code instead of
						// calling onFinish.
						if (bitmap == null) {	// 不是图片
							throw new IShare_NetworkParseException("not an image");
						}
						return bitmap;
					}catch(Exception e){
						throw new IShare_NetworkParseException(e.getLocalizedMessage());
					}
				}

				@Override
				public void onFinish(Bitmap result) {
					IShare_ImageHolder.addBitmapToCache(url, result);
					il.imageLoaded();
					il.imageLoaded(result);
				}

				// Failures are ignored, so il is never called when the download or decode fails.
				@Override
				public void onFail(int code) {
				}
			};
			task.addTask(request);
		}
		return bitmap;
	}

	public static void addBitmapToCache(String key, Bitmap bitmap) {
        // An existing entry is kept, so a second download of the same URL does not replace it.
        if (IShare_ImageHolder.getBitmapFromCache(key) == null) {
            imageCache.put(key, bitmap);
        }
    }
	
    private static Bitmap getBitmapFromCache(String url) {
        return imageCache.get(url);
    }
	
}
