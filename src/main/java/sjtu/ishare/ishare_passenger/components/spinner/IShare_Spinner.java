/*
 * A labelled selector: the constructor reads a title and two colours from XML attributes, inflates
 * the layout and wires the selected-text view so that a tap opens a dialog listing the strings
 * from setList. Picking a row copies that string into the text view, records its index and closes
 * the dialog. The dialog is held in a static field shared by every instance, so each open replaces
 * it and each pick clears it. setList must be called before the first tap, because the adapter and
 * onItemClick both read the list.
 */
package sjtu.ishare.ishare_passenger.components.spinner;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import sjtu.ishare.ishare_passenger.R;

/**
 * 
 * @Package sjtu.ishare.ishare_passenger.components.spinner 
 * @ClassName IShare_Spinner
 * @Description 封装的Spinner
 */
public class IShare_Spinner extends LinearLayout implements
		AdapterView.OnItemClickListener {

	private String[] list;
	private TextView item;
	private boolean unsupported = false;
	/**
	 * Static, so one open dialog at a time is tracked across all spinners; onItemClick dismisses
	 * whichever one is stored here.
	 */
	public static IShare_Spinner_SelectDialog dialog = null;
	private String dialogText;
	public IShare_Spinner(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray attributes_set = context.obtainStyledAttributes(attrs,
				R.styleable.IShare_Spinner);
		// The title colour defaults to grey and the selected-text colour to white.
		String title = attributes_set.getString(R.styleable.IShare_Spinner_titleText);
		int textcolor = attributes_set.getColor(R.styleable.IShare_Spinner_titleTextColor, 0XFF999999);
		int contentcolor = attributes_set.getColor(R.styleable.IShare_Spinner_itemTextColor, 0XFFFFFFFF);
		// Must come after every attribute read, since the TypedArray cannot be used once recycled.
		attributes_set.recycle();
		LayoutInflater.from(context).inflate(R.layout.ishare_spinner_item, this);
		TextView titleTextView = ((TextView) findViewById(R.id.textview_spinner_item_title));
		item = (TextView) findViewById(R.id.spinner_text);
		titleTextView.setText(title);
		titleTextView.setTextColor(textcolor);
		item.setTextColor(contentcolor);
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				on_Click(v);
			}
		});
		item.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the event unconsumed, so the click listener still fires
				// after the colour change on press and release.
				if (event.getAction() == MotionEvent.ACTION_CANCEL
						|| event.getAction() == MotionEvent.ACTION_UP) {
					item.setTextColor(Color.parseColor("#6b6d6d"));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					item.setTextColor(Color.parseColor("#FDD178"));// 选中时的颜色
				}
				return false;
			}
		});
	}

	/**
	 * Starts at 0 even though no text is shown until a row is picked or setSelected is called.
	 */
	private int currentItem = 0;

	public void setUnsupported(boolean unsupported) {
		this.unsupported = unsupported;
	}

	public String[] getList() {
		return list;
	}

	public void setList(String[] list) {
		this.list = list;
	}

	public String getText() {
		return dialogText;
	}

	public void setText(String text) {
		dialogText = text;
	}

	public void click() {

	}

	/** 设置下拉框点击事件 */
	public void on_Click(View view) {
		// The click listener is attached only to the selected-text view, so this check passes for
		// the taps wired in the constructor.
		if (view.getId() == R.id.spinner_text) {
			Context context =  IShare_Spinner.this.getContext();
			// When unsupported is set, the list never opens and only a toast is shown.
			if (unsupported) {
				Toast.makeText(context, "暂不支持此功能！",
						Toast.LENGTH_SHORT).show();
			} else {
				View v = LayoutInflater.from(getContext()).inflate(
						R.layout.ishare_spinner_performed_layout, null);
				ListView listview = (ListView) v
						.findViewById(R.id.listview_spinner_performed_info);
				TextView textview = (TextView) v
						.findViewById(R.id.textview_spinner_performed_title);
				// With no dialogText set, the title keeps whatever text the inflated layout
				// defines.
				if(dialogText != null){
					textview.setText(dialogText);
				}
				IShare_Spinner_DialogListAdapter adapter = new IShare_Spinner_DialogListAdapter(
						context, getList());
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(this);
				dialog = new IShare_Spinner_SelectDialog(
						context,
						R.style.ishare_spinner_dialog);
				// Fixed width of 650 pixels, not density-scaled, with the dialog height matching
				// its parent.
				LayoutParams linearParams = new LayoutParams(650,
						LayoutParams.MATCH_PARENT);
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				// The content view is added after show(), once the dialog window has been created.
				dialog.addContentView(v, linearParams);
			}
		}
	}

	/** 下拉列表项点击 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter was built from the same list, so a row position is a valid index into it.
		item.setText(list[position]);
		currentItem = position;
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/** 设置当前被选项 */
	public void setSelected(int index) {
		// Out-of-range or null input is ignored: with three items, setSelected(3) and
		// setSelected(-1) change nothing.
		if (list != null && index >= 0 && index < list.length) {
			currentItem = index;
			item.setText(list[index]);
		}
	}

	/** 设置可用 */
	public void set_Enabled(Boolean isEnable) {
		item.setEnabled(isEnable);
	}

	/** 获取当前被选项 */
	public int getCurrentItem() {
		return currentItem;
	}

}
