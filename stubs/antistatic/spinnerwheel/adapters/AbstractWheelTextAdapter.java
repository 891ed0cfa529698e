/*
 * Stand-in for the android-spinnerwheel library (not available here): gives a wheel its items,
 * each one a view inflated from an item layout whose text view shows getItemText.
 */
package antistatic.spinnerwheel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public abstract class AbstractWheelTextAdapter {
	private final LayoutInflater inflater;
	private final int itemResource;
	private int itemTextResource;

	/**
	 * itemTextResource 0 means the item layout's root is the text view.
	 */
	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.inflater = LayoutInflater.from(context);
		this.itemResource = itemResource;
		this.itemTextResource = itemTextResource;
	}

	public void setItemTextResource(int itemTextResource) {
		this.itemTextResource = itemTextResource;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	/**
	 * The library returns null for an index outside 0 to getItemsCount() - 1; this stub builds the
	 * view anyway.
	 */
	public View getItem(int index, View cachedView, ViewGroup parent) {
		View view = cachedView != null ? cachedView : inflater.inflate(itemResource, parent, false);
		TextView text = (TextView) (itemTextResource == 0 ? view : view.findViewById(itemTextResource));
		text.setText(getItemText(index));
		return view;
	}
}
