/*
 * Full route search that, unlike the quick screen, requires a departure time chosen in a wheel
 * time-picker dialog. The search button refuses to continue while the time label is empty.
 * toRouteFindedActivity parses the label into epoch milliseconds, then the static saveRoute builds
 * the request map for IShare_OrderList_DataHolder and stores the raw choices in IShare_App under
 * "route" before the found-routes screen starts. saveRoute is package-visible so the quick-seek
 * screen reuses it with its own spinners and time. Endpoints are chosen through the same picker
 * round-trip as on the quick screen.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.bean.enums.GenderEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.components.order_list.IShare_OrderList_DataHolder;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.components.wheelpicker.IShare_TimePicker_Dialog;
import sjtu.ishare.ishare_passenger.components.wheelpicker.IShare_WheelPicker_Done;
import sjtu.ishare.ishare_passenger.data_type.beans.SitePointBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_RouteSeekActivity extends IShare_BaseActivity {

	private ImageView back;
	private Button toRouteFindedActivity;
	private IShare_Spinner sex;
	private IShare_Spinner seats;

	private TextView start_time;
	
	/**
	 * These defaults match the quick screen: first site of group 0 as start, first site of group 1
	 * as end.
	 */
	private SitePointBean start = IShare_Constants.SITES[0][0];
	private SitePointBean end = IShare_Constants.SITES[1][0];
	
	private TextView start_point;
	private TextView end_point;
	
	private String[] SEX = new String[]{"不限","只限女性"};
	private String[] SEATS = new String[]{"单独出行","两人共乘"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_route_seek_activity_layout);
		back = (ImageView)findViewById(R.id.imageview_route_seek_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		toRouteFindedActivity = (Button)findViewById(R.id.button_route_seek_seekroute);
		toRouteFindedActivity.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Empty text means no time has been confirmed in the dialog yet, so a toast is
				// shown and the search does not start.
				if(start_time.getText().toString().equals("")){
					Toast.makeText(IShare_RouteSeekActivity.this, "请选择出发时间!",
							Toast.LENGTH_SHORT).show();
				}else{
					toRouteFindedActivity();
				}
			}
			
		});
		
		sex = (IShare_Spinner)findViewById(R.id.spinner_route_seek_sex);
		sex.setText("快捷选择路线");
		sex.setList(SEX);
		// Non-female users see neither the gender spinner nor its separator view. Its index stays
		// 0, but saveRoute sends gender_care 2 for them anyway.
		if(UserBean.getThisUser().getGender() != GenderEnum.FEMALE){
			sex.setVisibility(View.GONE);
			View view = findViewById(R.id.view_route_seek_sex);
			view.setVisibility(View.GONE);
		}else{
			sex.setVisibility(View.VISIBLE);
		}
		sex.setSelected(0);
		
		seats = (IShare_Spinner)findViewById(R.id.spinner_route_seek_seats);
		seats.setText("需要座位数目");
		seats.setList(SEATS);
		seats.setVisibility(View.VISIBLE);
		seats.setSelected(0);
		
		start_point = (TextView)findViewById(R.id.textview_route_seek_city_start);
		start_point.setText(start.getAddress());
		start_point.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(IShare_RouteSeekActivity.this,IShare_RouteSelectActivity.class);
				// Id 1 asks the picker to fill the start point. It returns as result code 1.
				i.putExtra("id", 1);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.ishare_in_from_right,R.anim.ishare_out_from_left);
				
			}
			
		});
		
		end_point = (TextView)findViewById(R.id.textview_route_seek_city_end);
		end_point.setText(end.getAddress());
		end_point.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(IShare_RouteSeekActivity.this,IShare_RouteSelectActivity.class);
				// Id 2 fills the end point. Both labels share request code 1.
				i.putExtra("id", 2);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.ishare_in_from_right,R.anim.ishare_out_from_left);
			}
			
		});
		
		start_time = (TextView)findViewById(R.id.textview_route_seek_start_time);
		start_time.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The search button's on-screen y coordinate goes to the dialog both through its
				// static start_h and through its constructor argument.
				int[] location = new int[2];
				toRouteFindedActivity.getLocationOnScreen(location);
				IShare_TimePicker_Dialog.start_h = location[1];
				// The dialog is built on the first tap and reused afterwards. Later taps refresh
				// start_h but not the constructor value.
				if(timeDialog == null){
					timeDialog = new IShare_TimePicker_Dialog(IShare_RouteSeekActivity.this,new IShare_WheelPicker_Done<String>(){

						@Override
						public void sure(String... str) {
							// The three parts are joined as "<str0> <str1>:<str2>", so str[0] must
							// be the date part of the pattern parsed in toRouteFindedActivity and
							// str[1], str[2] the hour and minute.
							start_time.setText(str[0] + " " + str[1] + ":" + str[2]);
						}

						@Override
						public void cancel() {
							
						}
						
					},location[1]);
					
					timeDialog.setAnimationStyle(R.style.ishare_wheel_picker_anim);
				}
				// This guard keeps repeated taps from showing the already visible popup a second
				// time.
				if(!timeDialog.isShowing()){
					timeDialog.showAtLocation((View) findViewById(R.id.linearlayout_route_seek), Gravity.BOTTOM, 0, 0);
				}
			}
			
		});
	}
	/**
	 * Created lazily by the time label's listener and kept for the activity's lifetime.
	 */
	IShare_TimePicker_Dialog timeDialog;
	
	public void toRouteFindedActivity(){
		 	// The pattern must match the text written by the dialog's sure callback, otherwise
		 	// parse throws.
		 	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 hh:mm", Locale.CHINA);
		 	String time = start_time.getText().toString();
		 	// If parsing fails, the stack trace is printed and 0 is what goes into startTimeLong.
		 	long longTime = 0;
			try {
				longTime = sdf.parse(time).getTime();
				// "hh" parses 12 as 0, so shift 12 o'clock forward by half a day
				if(start_time.getText().toString().split(":")[0].endsWith("12")){
				 	// For example, "… 12:30" parses as 00:30; adding 12 * 3600000 = 43,200,000 ms
				 	// moves it to 12:30 of the same day.
				 	longTime += 12 * 3600000;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
		 	// The label text itself is kept as start_time in the saved route arguments, next to
		 	// its parsed value.
		 	saveRoute(start, end, longTime, start_time.getText(), sex, seats);
		 	
		 	Intent intent = new Intent(this,IShare_RouteFindedActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.ishare_in_from_right,R.anim.ishare_out_from_left);
	}
	
	/**
	 * 将Request打包交给IShare_OrderList_DataHolder，并保存路线参数，供找到的路线和新订单页面使用
	 */
	static void saveRoute(SitePointBean start, SitePointBean end, long longTime, CharSequence startTime,
			IShare_Spinner sex, IShare_Spinner seats){
		 //将Request打包然后传到下面的页面
			// Index 0 means one seat and index 1 means two seats.
			int seatsNum = seats.getCurrentItem() + 1;

		 	Map<String,String> r = new HashMap<String,String>();
		 	// Coordinates and ids are turned into strings because the request map holds only
		 	// String values.
		 	r.put("start_longtitude", String.valueOf(start.getLongtitude()));
		 	r.put("start_latitude", String.valueOf(start.getLaitude()));
		 	r.put("strat_address", start.getAddress());
		 	r.put("end_longtitude", String.valueOf(end.getLongtitude()));
		 	r.put("end_latitude", String.valueOf(end.getLaitude()));
		 	r.put("end_address", end.getAddress());
		 	r.put("joiner_seats", seatsNum+"");
		 	r.put("startTimeLong", String.valueOf(longTime));
		 	r.put("time_period", "60");
		 	// Token and user id come from UserBean.getThisUser(), the same user whose gender
		 	// decides gender_care below.
		 	r.put("token", UserBean.getThisUser().getToken());
		 	r.put("user_id", String.valueOf(UserBean.getThisUser().getId()));
		 	r.put("joiner_seats", seatsNum+"");
		 	// Any non-female user sends 2. A female user sends the spinner index, 0 or 1. For
		 	// example, choosing the second option sends "1".
		 	r.put("gender_care", (UserBean.getThisUser().getGender() != GenderEnum.FEMALE?2:sex.getCurrentItem())+"");
		 	
		 	//保存路线参数
		 	Map<String,Object> args = new HashMap<String,Object>();
		 	// Unlike the request, args keep the SitePointBean objects and label text as they are,
		 	// not converted to strings.
		 	args.put("start_point", start);
		 	args.put("end_point", end);
		 	args.put("start_time", startTime);
		 	// Raw spinner indexes are saved here, so seats is 0 or 1 while the request carries 1
		 	// or 2.
		 	args.put("sex", sex.getCurrentItem());
		 	args.put("seats", seats.getCurrentItem());
		 	
		 	// Both the saved args and the request are set before saveRoute returns, and callers
		 	// start the found-routes screen only after that.
		 	IShare_App.saveData("route", args);
		 	
		 	// The request goes through this holder. The Intent to the found routes carries no extras.
		 	IShare_OrderList_DataHolder.setRequest(r);
	}
	
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.ishare_in_from_left,R.anim.ishare_out_from_right);
	}
	@Override
	public void onRestart() {
		super.onRestart();
		overridePendingTransition(R.anim.ishare_in_from_left,R.anim.ishare_out_from_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handling matches the quick screen: result code 1 sets start, 2 sets end, both read from
		// SITES[siteP][site]. Null data from a back press changes nothing.
		if(data != null){
	        if(requestCode == 1)
	        {
	            switch(resultCode)
	            {
	            case 1:
	            {
	            	Bundle b = data.getExtras();
	            	int p = b.getInt("siteP");
	            	int site = b.getInt("site");
	            	start = IShare_Constants.SITES[p][site];
	            	start_point.setText(IShare_Constants.SITES[p][site].getAddress());
	            	break;
	            }
	            case 2:
	            {
	            	Bundle b = data.getExtras();
	            	int p = b.getInt("siteP");
	            	int site = b.getInt("site");
	            	end = IShare_Constants.SITES[p][site];
	            	end_point.setText(IShare_Constants.SITES[p][site].getAddress());
	            	break;
	            }
	            }
	        }
		}
    }
}
