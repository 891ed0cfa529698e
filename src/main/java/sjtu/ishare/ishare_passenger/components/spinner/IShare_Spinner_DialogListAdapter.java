/*
 * Adapter that shows each string of a fixed array as one row of the spinner's choice list, using
 * the row position as both the item id and the array index.
 */
package sjtu.ishare.ishare_passenger.components.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sjtu.ishare.ishare_passenger.R;

/**
 * 
 * @Package sjtu.ishare.ishare_passenger.components.spinner 
 * @ClassName IShare_Spinner_DialogListAdapter
 * @Description IShare_spinner选择列表的Adapter，每行显示一个选项
 */
public class IShare_Spinner_DialogListAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private String[] list;

	public IShare_Spinner_DialogListAdapter(Context context, String[] list) {
		mInflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.length;
	}

	@Override
	public Object getItem(int position) {
		return list[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is given and inflates a new one only otherwise; the text
		// is set either way, since a recycled row still shows its old option.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.ishare_spinner_performed_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.textview_spinner_perfomred_item);
		text.setText(list[position]);
		return convertView;
	}
}
