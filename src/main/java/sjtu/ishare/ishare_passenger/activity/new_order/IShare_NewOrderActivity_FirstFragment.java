/*
 * Collects the inputs for a new pool order: start and end site, departure time, seat count and,
 * for female users, a gender restriction. Start and end are picked in a route-selection activity
 * and come back through onActivityResult as indices into IShare_Constants.SITES. The time comes
 * from a wheel picker dialog that writes a formatted string into the start_time view. Stored route
 * data under "route" pre-fills the fields. The hosting activity calls test to validate, then
 * getInfo to copy everything into a PoolOrderBean, reading the time back by parsing the displayed
 * text.
 */
package sjtu.ishare.ishare_passenger.activity.new_order;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.bean.enums.GenderEnum;
import com.pelsavex.bean.enums.JobEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_RouteSelectActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.components.wheelpicker.IShare_TimePicker_Dialog;
import sjtu.ishare.ishare_passenger.components.wheelpicker.IShare_WheelPicker_Done;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolJoinerBean;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolSubjectBean;
import sjtu.ishare.ishare_passenger.data_type.beans.SitePointBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_NewOrderActivity_FirstFragment extends IShare_Fragment {

	private TextView start_point;
	private TextView end_point;
	private TextView start_time;
	private IShare_Spinner seats;
	private IShare_Spinner sex;
	/**
	 * In getInfo the position plus one becomes the seat count, so index 0 gives 1 seat and index 1
	 * gives 2.
	 */
	private String[] SEATS = new String[] { "单独出行", "两人共乘" };
	/**
	 * In getInfo, position 0 means no gender restriction and any other position means female only.
	 */
	private String[] SEX = new String[] { "不限", "只限女性" };
	private SitePointBean start;
	private SitePointBean end;

	@Override
	public IShare_NewOrderActivity getIShareActivity() {
		return (IShare_NewOrderActivity) super.getIShareActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(
				R.layout.ishare_new_order_activity_first_fragment_layout,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		start_point = (TextView) getActivity().findViewById(
				R.id.textview_new_order_first_start_point);
		end_point = (TextView) getActivity().findViewById(
				R.id.textview_new_order_first_end_point);
		start_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						IShare_RouteSelectActivity.class);
				intent.putExtra("id", 1);
				// Both pickers use request code 1. The returned result code, 1 or 2, tells
				// onActivityResult which field to fill.
				startActivityForResult(intent, 1);
				getActivity()
						.overridePendingTransition(R.anim.ishare_in_from_right,
								R.anim.ishare_out_from_left);
			}
		});
		end_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(),
						IShare_RouteSelectActivity.class);
				intent.putExtra("id", 2);
				startActivityForResult(intent, 1);
				getActivity()
						.overridePendingTransition(R.anim.ishare_in_from_right,
								R.anim.ishare_out_from_left);
			}
		});
		timeDialog = new IShare_TimePicker_Dialog(getActivity(),
				new IShare_WheelPicker_Done<String>() {
					@Override
					public void sure(String... result) {
						// Produces the date, a space, then hour:minute. getInfo parses exactly
						// this text, so its shape must match that method's SimpleDateFormat
						// pattern.
						start_time.setText(result[0] + " " + result[1] + ":"
								+ result[2]);
					}

					@Override
					public void cancel() {

					}
				}, this.start_height);
		timeDialog.setAnimationStyle(R.style.ishare_wheel_picker_anim);
		seats = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_first_seats);
		seats.setText("所需坐位");
		seats.setList(SEATS);
		seats.setVisibility(View.VISIBLE);
		seats.setSelected(0);
		sex = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_first_sex);
		sex.setText("性别类型");
		sex.setList(SEX);
		// Only female users see the gender spinner and its divider view. For other users both stay
		// hidden, but getInfo still reads the spinner's current item.
		if (UserBean.getThisUser().getGender() == GenderEnum.FEMALE) {
			sex.setVisibility(View.VISIBLE);
		} else {
			sex.setVisibility(View.GONE);
			View view = getActivity().findViewById(
					R.id.view_new_order_first_sex);
			view.setVisibility(View.GONE);
		}
		start_time = (TextView) getActivity().findViewById(
				R.id.textview_new_order_first_start_time);
		start_time.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guard keeps repeated taps from opening the popup a second time.
				if (!timeDialog.isShowing())
					timeDialog.showAtLocation(
							(View) getActivity().findViewById(
									R.id.linearlayout_new_order_first),
									Gravity.BOTTOM, 0, 0);
			}
		});
		// Pre-fills the fields from shared route data when it exists. The start_time, seats and
		// sex keys are read without null checks, so a stored map must contain all three.
		Map<String, Object> data = IShare_App.getAndRemove("route");
		if (data != null) {
			start = (SitePointBean) data.get("start_point");
			end = (SitePointBean) data.get("end_point");
			if (start != null) {
				start_point.setText(((SitePointBean) data.get("start_point"))
						.getAddress());
			}
			if (end != null) {
				end_point.setText(((SitePointBean) data.get("end_point"))
						.getAddress());
			}
			start_time.setText(data.get("start_time").toString());
			seats.setSelected(Integer.valueOf(data.get("seats").toString()));
			sex.setSelected(Integer.valueOf(data.get("sex").toString()));
		}
	}

	IShare_TimePicker_Dialog timeDialog;
	/**
	 * Passed by value to the time picker when it is built in onActivityCreated, so later changes
	 * to this field do not reach that dialog.
	 */
	protected int start_height = 0;

	public void getInfo(PoolOrderBean order) {
		order.setCaptainUserId(UserBean.getThisUser().getId());
		order.setStartSitePoint(start);
		order.setEndSitePoint(end);
		// The distance is sent as zero, and the end site doubles as the last middle site.
		order.setDistance(0l);
		order.setLastMiddleSitePoint(end);
		// The creator is the only joiner, with id 0 and the chosen seat count.
		List<PoolJoinerBean> poolJoiners = new ArrayList<PoolJoinerBean>();
		PoolJoinerBean pj = new PoolJoinerBean();
		pj.setId(0L);
		pj.setSeatsCount(seats.getCurrentItem() + 1);
		pj.setUserBean(UserBean.getThisUser());
		poolJoiners.add(pj);
		order.setPoolJoiners(poolJoiners);
		// The hh pattern reads hours 1 to 12 and, with no AM/PM marker, treats 12 as midnight. So
		// "12:30" parses to 00:30, and the added 43200000 ms (12 hours) moves it to 12:30 noon,
		// while "09:15" is left unchanged.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm",
				Locale.CHINA);
		String dateStr = start_time.getText().toString();
		try {
			long t = sdf.parse(dateStr).getTime();
			if (start_time.getText().toString().split(":")[0].endsWith("12")) {
				t += 43200000l;
			}
			order.setStartTime(t);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The total is fixed at 4 regardless of the seats spinner.
		order.setTotalSeats(4);
		PoolSubjectBean psb = new PoolSubjectBean();
		psb.setGender(sex.getCurrentItem() == 0 ? GenderEnum.BLANK
				: GenderEnum.FEMALE);
		psb.setJob(JobEnum.BLANK);
		order.setPoolSubject(psb);
	}

	public boolean test() {
		// Checks the fields in order and reports only the first missing one. The start and end
		// checks compare the shown text against fixed prompt strings.
		boolean valid = false;
		if (start_point.getText().toString()
				.equals("城市请输入起点位置")) {
			Toast.makeText(getActivity(), "请输入起点位置！", Toast.LENGTH_LONG)
					.show();
		} else if (end_point.getText().toString()
				.equals("城市请输入终点位置")) {
			Toast.makeText(getActivity(), "请输入终点位置！", Toast.LENGTH_LONG)
					.show();
		} else if (start_time.getText().toString().equals("")) {
			Toast.makeText(getActivity(), "请选择出发时间！", Toast.LENGTH_LONG)
					.show();
		} else {
			valid = true;
		}
		return valid;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 fills the start site and code 2 the end site; siteP picks the row and site
		// the column of the SITES table. Other codes and a null intent are ignored.
		if (data != null && requestCode == 1) {
			switch (resultCode) {
			case 1:
				Bundle b = data.getExtras();
				int r = b.getInt("siteP");
				int c = b.getInt("site");
				start = IShare_Constants.SITES[r][c];
				start_point.setText(IShare_Constants.SITES[r][c].getAddress());
				break;
			case 2:
				b = data.getExtras();
				r = b.getInt("siteP");
				c = b.getInt("site");
				end = IShare_Constants.SITES[r][c];
				end_point.setText(IShare_Constants.SITES[r][c].getAddress());
				break;
			}
		}
	}

}
