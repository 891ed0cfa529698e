/*
 * Stand-in for the android-spinnerwheel library (not available here): the vertical wheel. A drag
 * moves the current item by one for each item height dragged, and a fling carries it on by
 * the whole items that it would pass in a quarter of a second.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class WheelVerticalView extends AbstractWheel {
	private static final float FLING_SECONDS = 0.25f;

	private final GestureDetector gestures;
	private float dragged;

	public WheelVerticalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				dragged = 0;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Dragging up brings the next items to the middle.
				dragged += distanceY;
				int step = getItemHeight();
				int items = step > 0 ? (int) (dragged / step) : 0;
				if (items != 0) {
					dragged -= items * step;
					setCurrentItem(getCurrentItem() + items);
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int step = getItemHeight();
				if (step > 0) {
					// A fling here jumps the current item at once, whereas the library's wheel
					// scrolls there with an animated, slowing motion.
					setCurrentItem(getCurrentItem() - (int) (velocityY * FLING_SECONDS / step));
				}
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}
}
