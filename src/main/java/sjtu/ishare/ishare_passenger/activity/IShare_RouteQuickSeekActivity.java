/*
 * Quick route search: the user picks a start and end site through IShare_RouteSelectActivity, an
 * optional gender filter and a seat count, and the search button passes these choices to
 * IShare_RouteSeekActivity.saveRoute with the current clock as departure time before opening the
 * found-routes screen. Both address labels launch the same picker with request code 1. The "id"
 * extra of 1 or 2 comes back as the result code, and onActivityResult uses it to decide which
 * endpoint to replace. The start and end fields are the state shared between the picker round-trip
 * and the search button.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavex.bean.enums.GenderEnum;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.data_type.beans.SitePointBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_RouteQuickSeekActivity extends IShare_BaseActivity {

	private ImageView back;
	private Button toRouteFindedActivity;
	private IShare_Spinner sex;
	private IShare_Spinner seats;
	
	/**
	 * Defaults are the first site of group 0 as start and the first site of group 1 as end, so a
	 * search can run without opening the picker.
	 */
	private SitePointBean start = IShare_Constants.SITES[0][0];
	private SitePointBean end = IShare_Constants.SITES[1][0];
	
	private TextView start_point;
	private TextView end_point;
	
	/**
	 * Spinner option labels. saveRoute reads only the selected index, never this text.
	 */
	private String[] SEX = new String[]{"不限","只限女性"};
	private String[] SEATS = new String[]{"单独出行","两人共乘"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_route_quick_seek_activity_layout);
		back = (ImageView)findViewById(R.id.imageview_route_quick_seek_back);
		back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		toRouteFindedActivity = (Button)findViewById(R.id.button_route_quick_seek_seekroute);
		toRouteFindedActivity.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				toRouteFindedActivity();
			}
			
		});
		
		sex = (IShare_Spinner)findViewById(R.id.spinner_route_quick_seek_sex);
		sex.setText("快捷选择路线");
		sex.setList(SEX);
		sex.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				sex.on_Click(v);
			}
			
		});
		sex.setVisibility(View.VISIBLE);
		// Index 0 is the starting choice for everyone, and it is the value kept when the spinner
		// is disabled below.
		sex.setSelected(0);
		// Only female users can change the gender filter; for everyone else it stays at index 0.
		if(UserBean.getThisUser().getGender() != GenderEnum.FEMALE){
			sex.set_Enabled(false);
		};
		
		seats = (IShare_Spinner)findViewById(R.id.spinner_route_quick_seek_seats);
		seats.setText("需要座位数目");
		seats.setList(SEATS);
		seats.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				seats.on_Click(v);
			}
			
		});
		seats.setVisibility(View.VISIBLE);
		// Index 0 means one seat, which saveRoute turns into joiner_seats "1".
		seats.setSelected(0);
		
		start_point = (TextView)findViewById(R.id.textview_route_quick_seek_city_start);
		start_point.setText(start.getAddress());
		start_point.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(IShare_RouteQuickSeekActivity.this,IShare_RouteSelectActivity.class);
				// An id of 1 marks the start point. The picker echoes it back as the result code,
				// which is handled as case 1 in onActivityResult.
				i.putExtra("id", 1);
				// Both labels use request code 1, so only the result code tells start and end
				// apart.
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.ishare_in_from_right,R.anim.ishare_out_from_left);
				
			}
			
		});
		
		end_point = (TextView)findViewById(R.id.textview_route_quick_seek_city_end);
		end_point.setText(end.getAddress());
		end_point.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent i = new Intent(IShare_RouteQuickSeekActivity.this,IShare_RouteSelectActivity.class);
				// An id of 2 marks the end point and returns as result code 2.
				i.putExtra("id", 2);
				startActivityForResult(i, 1);
				overridePendingTransition(R.anim.ishare_in_from_right,R.anim.ishare_out_from_left);
			}
			
		});
	}
	
	/**
	 * Hands the picks on as the route seek does; with no time field it looks for rides leaving now.
	 */
	public void toRouteFindedActivity(){
		// No start-time text is passed, only System.currentTimeMillis() as the numeric time sent
		// in the request.
		IShare_RouteSeekActivity.saveRoute(start, end, System.currentTimeMillis(), "", sex, seats);
		Intent intent = new Intent(this,IShare_RouteFindedActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.ishare_in_from_right,R.anim.ishare_out_from_left);
	}
	
	@Override
	public void finish() {
		super.finish();
		// The reverse slide undoes the forward transition used when this screen was entered.
		overridePendingTransition(R.anim.ishare_in_from_left,R.anim.ishare_out_from_right);
	}
	@Override
	public void onRestart() {
		super.onRestart();
		// Coming back from the found-routes screen plays the same backward slide.
		overridePendingTransition(R.anim.ishare_in_from_left,R.anim.ishare_out_from_right);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the picker is left with back, it sets no result, so data is null and both points stay
		// unchanged.
		if(data != null){
	        if(requestCode == 1)
	        {
	            switch(resultCode)
	            {
	            // For example, tapping the third row under tab 1 returns siteP 1 and site 2, so
	            // start becomes SITES[1][2]. Result codes other than 1 and 2 are ignored.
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
