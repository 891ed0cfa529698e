/*
 * A full-width popup with three wheels: a day wheel covering seven days starting today, an hour
 * wheel from 0 to 23 and a minute wheel in quarter hours, plus a label that shows the combined
 * choice. The constructor sizes the height from the screen, fills the string arrays and only then
 * builds the views, because the adapters and the label read those arrays. Every wheel change
 * rebuilds the label from all three current indices. The OK button passes the chosen day, hour and
 * minute strings to the callback and closes the popup.
 */
package sjtu.ishare.ishare_passenger.components.wheelpicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import sjtu.ishare.ishare_passenger.R;

public class IShare_TimePicker_Dialog extends PopupWindow {
	
	/**
	 * Static and shared by every picker: when nonzero it replaces the constructor's start_height
	 * in the height calculation.
	 */
	public static int start_h = 0;

	Button sure;

	private IShare_WheelPicker_Done<String> workDone;

	private String[] days;

	private String[] hours;

	private String[] minutes;

	AbstractWheel day;

	AbstractWheel hour;

	AbstractWheel minute;

	TextView content;

	private Context context;

	public IShare_TimePicker_Dialog(Context context) {
		super(context);
	}

	public IShare_TimePicker_Dialog(Context context,
			IShare_WheelPicker_Done<String> workDone,int start_height) {
		super(context);
		this.workDone = workDone;
		this.context = context;
		DisplayMetrics dm = new DisplayMetrics();  
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		wm.getDefaultDisplay().getMetrics(dm);  
		int t = dm.heightPixels;  
		// Height is the screen height minus an offset; with a 1920-pixel screen, start_h 0 and
		// start_height 600, h is 1320.
		int h = (start_h == 0)?(t - start_height):(t - start_h);
		// Floor of 450 pixels: with a 1920-pixel screen and start_h 1700, h would be 220 and is
		// raised to 450.
		if(h < 450)
			h = 450;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(h);
		// initDatas must run first, since initViews reads days, hours and minutes to set the
		// initial label.
		initDatas();
		initViews();
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// A non-null background drawable lets the outside-touchable setting dismiss the popup on a
		// tap outside it.
		setBackgroundDrawable(new BitmapDrawable(context.getResources(),
				(Bitmap) null));
	}

	private void initViews() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.ishare_time_picker_dialog_layout, null);

		day = (AbstractWheel) view
				.findViewById(R.id.wheelpicker_time_picker_dialog_day);
		day.setVisibleItems(5); // Number of visible items
		day.setViewAdapter(new IShare_TimePicker_DayAdapter(context));
		// Set before the change listener is added, and content is still null at this point, so the
		// wheel must not report this change.
		day.setCurrentItem(0);

		day.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				// Example: day index 0, hour index 9 and minute index 2 give today's date string
				// followed by " 9时30分".
				content.setText(days[day.getCurrentItem()] + " "
						+ hours[hour.getCurrentItem()] + "时"
						+ minutes[minute.getCurrentItem()] + "分");
			}
		});

		hour = (AbstractWheel) view
				.findViewById(R.id.wheelpicker_time_picker_dialog_hour);
		hour.setVisibleItems(5); // Number of visible items
		hour.setViewAdapter(new IShare_TimePicker_HourAdapter(context));
		hour.setCurrentItem(0);

		hour.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				content.setText(days[day.getCurrentItem()] + " "
						+ hours[hour.getCurrentItem()] + "时"
						+ minutes[minute.getCurrentItem()] + "分");
			}
		});

		minute = (AbstractWheel) view
				.findViewById(R.id.wheelpicker_time_picker_dialog_minute);
		minute.setVisibleItems(5); // Number of visible items
		minute.setViewAdapter(new IShare_TimePicker_MinuteAdapter(context));
		minute.setCurrentItem(0);

		minute.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue,
					int newValue) {
				content.setText(days[day.getCurrentItem()] + " "
						+ hours[hour.getCurrentItem()] + "时"
						+ minutes[minute.getCurrentItem()] + "分");
			}
		});

		content = (TextView) view
				.findViewById(R.id.textview_time_picker_dialog_content);
		// Initial label, built from index 0 on each wheel, so it shows today's date with hour 0
		// and minute "00".
		content.setText(days[day.getCurrentItem()] + " "
				+ hours[hour.getCurrentItem()] + "时"
				+ minutes[minute.getCurrentItem()] + "分");

		Button sure = (Button) view.findViewById(R.id.button_time_picker_dialog_ok);
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three values travel through the varargs sure; the hour is unpadded, such as
				// "9", and the minute is one of "00", "15", "30" or "45".
				workDone.sure(days[day.getCurrentItem()], hours[hour
						.getCurrentItem()]
						+ "", minutes[minute.getCurrentItem()] + "");
				IShare_TimePicker_Dialog.this.dismiss();
			}

		});
		setContentView(view);
	}

	public void initDatas() {
		days = new String[7];
		// Starts from the current date; each pass after the first moves on one day, so days[0] is
		// today and days[6] is six days ahead.
		Calendar c = Calendar.getInstance(Locale.CHINA);
		for (int i = 0; i < days.length; i++) {
			if (i != 0) {
				c.add(Calendar.DAY_OF_YEAR, 1);
			}
			DateFormat format = new SimpleDateFormat("yyyy年MM月dd日",
					Locale.CHINA);
			days[i] = format.format(c.getTime());
		}
		hours = new String[24];
		for (int i = 0; i < hours.length; i++) {
			// Hours are plain numbers "0" to "23", without zero padding.
			hours[i] = i + "";
		}
		minutes = new String[4];
		for (int i = 0; i < minutes.length; i++) {
			// Index 0 gives "00" and the others give i*15, that is "15", "30" and "45", so all
			// four have two digits.
			minutes[i] = (i == 0) ? "00" : i * 15 + "";
		}
	}

	/**
	 * Shows only the day-of-month for each entry in days; the item count is fixed at 7 and must
	 * stay equal to days.length.
	 */
	private class IShare_TimePicker_DayAdapter extends AbstractWheelTextAdapter {
		// Days
		private final int daysCount = 7;

		protected IShare_TimePicker_DayAdapter(Context context) {
			super(context, R.layout.ishare_time_picker_dialog_time_item,
					0);
			setItemTextResource(R.id.textview_time_picker_dialog_time);
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			// Splitting the "yyyy年MM月dd日" string on each non-digit gives year, month and day, so
			// index 2 is the zero-padded day such as "07".
			TextView textview = (TextView) view
					.findViewById(R.id.textview_time_picker_dialog_time);
			// show only the day-of-month part
			textview.setText(days[index].split("\\D")[2]);
			textview.setTextColor(0xFF000000);
			return view;
		}

		@Override
		public int getItemsCount() {
			return daysCount;
		}

		@Override
		protected CharSequence getItemText(int index) {
			// The visible text is set directly in getItem, so this returns an empty string.
			return "";
		}

	}

	/**
	 * Shows the hours array; getItemText and getItem both produce the same string for each index.
	 */
	private class IShare_TimePicker_HourAdapter extends AbstractWheelTextAdapter {

		protected IShare_TimePicker_HourAdapter(Context context) {
			super(context, R.layout.ishare_time_picker_dialog_time_item,
					0);
			setItemTextResource(R.id.textview_time_picker_dialog_time);
		}

		@Override
		public int getItemsCount() {
			return hours.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return hours[index] + "";
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textview = (TextView) view
					.findViewById(R.id.textview_time_picker_dialog_time);
			textview.setText(hours[index]);
			// Every item is drawn in opaque black whatever the layout sets.
			textview.setTextColor(0xFF000000);
			return view;
		}
	}

	/**
	 * Shows the four quarter-hour strings, with the count taken from minutes.length.
	 */
	private class IShare_TimePicker_MinuteAdapter extends
			AbstractWheelTextAdapter {

		protected IShare_TimePicker_MinuteAdapter(Context context) {
			super(context, R.layout.ishare_time_picker_dialog_time_item,
					0);
			setItemTextResource(R.id.textview_time_picker_dialog_time);
		}

		@Override
		public int getItemsCount() {
			return minutes.length;
		}

		@Override
		protected CharSequence getItemText(int index) {
			return minutes[index] + "";
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			View view = super.getItem(index, cachedView, parent);
			TextView textview = (TextView) view
					.findViewById(R.id.textview_time_picker_dialog_time);
			textview.setText(minutes[index]);
			textview.setTextColor(0xFF000000);
			return view;
		}
	}
}
