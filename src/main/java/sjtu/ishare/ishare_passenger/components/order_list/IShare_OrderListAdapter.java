/*
 * List adapter that renders pool orders from IShare_OrderList_DataHolder into rows showing the
 * route, start time, free and total seats, the captain's job and the order status. Rows are
 * recycled through a cached view holder. The data can be swapped through changeData with a filter,
 * or through setDataSet with a supplied list.
 */
package sjtu.ishare.ishare_passenger.components.order_list;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolJoinerBean;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.image.IShare_ImageLoaded;
import sjtu.ishare.ishare_passenger.tools.image.IShare_ImageTask;

public class IShare_OrderListAdapter extends BaseAdapter implements IShare_ImageLoaded
{
	private LayoutInflater mInflater;
	private List<PoolOrderBean> mData;
	
	public IShare_OrderListAdapter(Context context)
	{
		mInflater = LayoutInflater.from(context);
		// With a null filter the holder returns its own backing list, so later additions to the
		// holder appear here after notifyDataSetChanged.
		mData = IShare_OrderList_DataHolder.getData(null);
	}
	
	public void changeData(IShare_OrderFilter filter)
	{
		// Does not call notifyDataSetChanged; the caller must refresh the list view itself.
		mData = IShare_OrderList_DataHolder.getData(filter);
	}

	@Override
	public int getCount()
	{
		return mData.size();
	}
	
	@Override
	public Object getItem(int position)
	{
		return mData.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return mData.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		IShare_OrderList_ViewHolder holder;
		// A recycled row already carries its holder in its tag, so the findViewById lookups run
		// only when a row is first inflated.
		if(convertView == null)
		{
			holder = new IShare_OrderList_ViewHolder();
			convertView = mInflater.inflate(R.layout.ishare_order_list_item_layout, null);
			
			holder.start_piont = (TextView) convertView.findViewById(R.id.textview_order_list_item_start_piont);
			holder.end_point = (TextView) convertView.findViewById(R.id.textview_order_list_item_end_piont);
			holder.start_time = (TextView) convertView.findViewById(R.id.textview_order_list_item_start_time);
			holder.seat = (TextView) convertView.findViewById(R.id.textview_order_list_item_seats);
			holder.job = (TextView) convertView.findViewById(R.id.textview_order_list_item_job);
			holder.state = (TextView) convertView.findViewById(R.id.textview_order_list_item_state);
			convertView.setTag(holder);
		}
		else
		{
			holder = (IShare_OrderList_ViewHolder) convertView.getTag();
		}
		PoolOrderBean order = mData.get(position);
		holder.start_piont.setText(order.getStartSitePoint().toString());
		holder.end_point.setText(order.getEndSitePoint().toString());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		// getStartTime is passed to Date as milliseconds since the epoch and formatted as
		// year-month-day hour:minute.
		holder.start_time.setText(sdf.format(new Date(order.getStartTime())));
		
		// The job is cleared first so a recycled row does not keep the job text from a previous
		// order when the captain is not among the joiners.
		int seatsTaken = 0;
		holder.job.setText("");
		for(PoolJoinerBean user:order.getPoolJoiners()){
			seatsTaken+=user.getSeatsCount();
			// Sums the seats of every joiner and shows the job of the joiner whose user id matches
			// the captain id.
			if(user.getUserBean().getId()==order.getCaptainUserId()){
				holder.job.setText(IShare_Constants.JOBS[IShare_Constants.getJob(user.getUserBean().getJob())]);
				
			}
			
		}
		
		// For example, 4 total seats with joiners holding 1 and 2 seats gives 1 free seat out of
		// 4.
		holder.seat.setText("空余"+ (order.getTotalSeats()-seatsTaken)+" / 总共" + order.getTotalSeats());
		// The status helper writes its result directly into the state view.
		IShare_Constants.getStatus(order.getStatus(), holder.state);
		return convertView;
	}
	
	@Override
	public void imageLoaded(Bitmap img)
	{
		
	}

	public void setImageTask(IShare_ImageTask imageTask)
	{
		
	}
	
	@Override
	public void imageLoaded()
	{
		// Redraws the rows once an image finishes loading.
		this.notifyDataSetChanged();
	}

	public void setDataSet(List<PoolOrderBean> list)
	{
		// Replaces the list reference and refreshes at once, unlike changeData.
		mData = list;
		this.notifyDataSetChanged();
	}

	/**
	 * Caches a row's text views so they are looked up only once per inflated row.
	 */
	private static class IShare_OrderList_ViewHolder
	{
		TextView start_piont;
		TextView end_point;
		TextView start_time;
		TextView seat;
		TextView job;
		TextView state;

	}
}
