/*
 * Notified twice, no-argument form first, once a downloaded image is cached.
 */
package sjtu.ishare.ishare_passenger.tools.image;

import android.graphics.Bitmap;

/**
 * Functionality: 图片加载完成回调接口。
 */
public interface IShare_ImageLoaded {
	public void imageLoaded(Bitmap bitmap);
	public void imageLoaded();
}
