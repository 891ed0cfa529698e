package sjtu.ishare.ishare_passenger.components.popup_window;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.PopupWindow;

/**
 * 
 * @Package sjtu.ishare.ishare_passenger.components.popup_window
 * @ClassName IShare_PopupWindow
 * @Description 封装的PopupWindow
 */
public class IShare_PopupWindow extends PopupWindow {

	IShare_PopupWindow_Called windowCall;

	public IShare_PopupWindow(Context context) {
		super(context);
	}

	public IShare_PopupWindow(Context context, View view, int width,
			int height, boolean focusable,
			IShare_PopupWindow_Called windowCall) {
		super(context);
		this.setContentView(view);
		this.setWidth(width);
		this.setHeight(height);
		this.setFocusable(focusable);
		this.windowCall = windowCall;
		// The callback must be non-null here; windows built with the one-argument constructor
		// have none, and dismiss() then calls nothing.
		windowCall.setContent(view);
		this.setTouchable(true);
		this.setOutsideTouchable(true);
		// A non-null background, even an empty one, lets outside touches and the back key dismiss
		// the window on older Android versions.
		this.setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				(Bitmap) null));
	}

	/**
	 * PopupWindow销毁时回调
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		// Runs after the window has closed, on every dismissal path.
		if (windowCall != null) {
			windowCall.dismiss();
		}
	}
}
