/*
 * Site picker: four tab labels, titled from BIG_SITES, each switch the list to one row of SITES.
 * Tapping an item returns the active tab as siteP and the row position as site, with the caller's
 * "id" extra as the result code, then closes. select keeps the tab highlight, the selected field
 * and the adapter data in step. The item-click handler reads selected, so onCreate ends with
 * select(0) to set a valid starting tab.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.SitePointBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_RouteSelectActivity extends IShare_BaseActivity {
	/**
	 * The array length of 4 drives the loop in onCreate, which indexes BIG_SITES and SITES rows
	 * with the same i.
	 */
	TextView[] selectors = new TextView[4];
	
	ListView list;
	Adapter adapter;
	
	private ImageView back;
	
	/**
	 * Index of the active tab, returned to the caller as siteP.
	 */
	int selected;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_route_select_activity);
		selectors[0] = (TextView)findViewById(R.id.textview_route_select_selector_0);
		selectors[1] = (TextView)findViewById(R.id.textview_route_select_selector_1);
		selectors[2] = (TextView)findViewById(R.id.textview_route_select_selector_2);
		selectors[3] = (TextView)findViewById(R.id.textview_route_select_selector_3);
		
		list = (ListView)findViewById(R.id.listview_route_select);
		adapter = new Adapter(this);
		// Data is set before setAdapter because getCount reads data.length. select(0) at the end
		// sets the same row again.
		adapter.setData(IShare_Constants.SITES[0]);
		list.setAdapter(adapter);
		
		back = (ImageView)findViewById(R.id.imageview_route_select_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		for(int i = 0;i < selectors.length;i ++){
			selectors[i].setText(IShare_Constants.BIG_SITES[i]);
			selectors[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Each label finds its own tab index by comparing view ids, so the four layout
					// ids must differ.
					for(int j = 0;j < selectors.length;j ++){
						if(selectors[j].getId() == v.getId()){
							select(j);
							break;
						}
					}
				}
				
			});
		}
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = getIntent();
				Intent rintent = new Intent();
				rintent.putExtra("siteP", selected);
				// Position within the row currently shown. With siteP it addresses
				// SITES[selected][position].
				rintent.putExtra("site", position);
				// The caller's id, 1 for start or 2 for end, becomes the result code. A missing
				// extra defaults to 1.
				setResult(intent.getIntExtra("id", 1), rintent);
				finish();
			}
			
		});
		
		select(0);
	}
	
	private void select(int i){
		clearSelected();
		// White marks the active tab after clearSelected has greyed all four.
		selectors[i].setBackgroundColor(Color.parseColor("#ffffff"));
		selected = i;
		adapter.setData(IShare_Constants.SITES[i]);
		adapter.notifyDataSetChanged();
	}
	private void clearSelected(){
		for(TextView t : selectors){
			t.setBackgroundColor(Color.parseColor("#f6f6f6"));
		}
	}
	class Adapter extends BaseAdapter{
		private LayoutInflater mInflater;
		public Adapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		private SitePointBean[] data;
		public void setData(SitePointBean[] data) {
			this.data = data;
		}
		
		@Override
		public int getCount() {
			return data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			// Every item id is 0. The click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IShare_RouteSelectActivity.Holder holder = null;
			// New rows are inflated and their two TextViews cached in a Holder tag. Recycled rows
			// fetch the holder from the tag and skip findViewById.
			if (convertView == null) {
				holder = new IShare_RouteSelectActivity.Holder();
				convertView = mInflater.inflate(
						R.layout.ishare_route_select_item_layout,
						null);
				holder.site = (TextView) convertView
						.findViewById(R.id.textview_route_select_item);
				holder.point = (TextView) convertView
						.findViewById(R.id.textview_route_select_item_2);
				convertView.setTag(holder);
			} else {
				holder = (IShare_RouteSelectActivity.Holder) convertView
						.getTag();
			}
			// Addresses must contain full-width parentheses, because index 1 of the split is read.
			// For example, "A（B）" becomes "A（B", giving site "A" and point "B".
			String pos = data[position].getAddress().replace("）", "");
			holder.site.setText(pos.split("（")[0]);
			holder.point.setText(pos.split("（")[1]);
			return convertView;
		}

	}
	
	static class Holder {
		TextView site;
		TextView point;
	}
	@Override
	public void finish() {
		super.finish();
		// Leaving with back or after a pick plays the reverse slide into the calling screen.
		overridePendingTransition(R.anim.ishare_in_from_left,R.anim.ishare_out_from_right);
	}
}
