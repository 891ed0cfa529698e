/*
 * Stand-in for the android-spinnerwheel library (not available here): a wheel that shows its
 * adapter's items around the current one, the current one in the middle and the others dimmed.
 * Subclasses turn it; each change of the current item calls the changing listeners.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends LinearLayout {
	private int visibleItems = 5;
	private int currentItem;
	private AbstractWheelTextAdapter viewAdapter;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		showItems();
	}

	public void setViewAdapter(AbstractWheelTextAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		showItems();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the adapter's items stops at the first or last item.
	 */
	public void setCurrentItem(int index) {
		// The library's wheel, when not cyclic, ignores an out-of-range index and keeps its
		// current item, so the clamping described above belongs to this stub only.
		int last = viewAdapter == null ? 0 : viewAdapter.getItemsCount() - 1;
		int item = Math.max(0, Math.min(index, last));
		if (item != currentItem) {
			int old = currentItem;
			currentItem = item;
			showItems();
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, item);
			}
		}
	}

	/** The height of one item's place on the wheel. */
	protected int getItemHeight() {
		return getHeight() / visibleItems;
	}

	private void showItems() {
		removeAllViews();
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		for (int i = currentItem - visibleItems / 2; i < currentItem - visibleItems / 2 + visibleItems; i++) {
			boolean shown = i >= 0 && i < viewAdapter.getItemsCount();
			// A place before the first or after the last item keeps its room but stays empty.
			View item = viewAdapter.getItem(shown ? i : 0, null, this);
			item.setVisibility(shown ? VISIBLE : INVISIBLE);
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
