/*
 * Callback that a popup window gives its content view when built, and notifies after the window is
 * dismissed.
 */
package sjtu.ishare.ishare_passenger.components.popup_window;

import android.view.View;

/**
 * 
 * @Package sjtu.ishare.ishare_passenger.components.popup_window
 * @ClassName IShare_PopupWindow_Called
 * @Description PopupWindow的回调
 */
public interface IShare_PopupWindow_Called {
	public void setContent(View content);

	public void show();

	public void dismiss();
}
