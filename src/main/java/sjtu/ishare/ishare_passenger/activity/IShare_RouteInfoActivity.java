/*
 * Shows one pool order's details and lets the passenger join it or leave it. The type extra picks
 * the source: 0 indexes the shared list filled by the route list screen, 1 indexes the user's own
 * orders, and any other value reuses the stored current order. In every case the chosen order
 * becomes the current order. Four fixed slots show one entry per booked seat, and the rest are
 * marked as waiting. Type 0 wires the button to a join request and other types to a give-up
 * request; both report through the network dialog, whose done callback closes this screen and the
 * list and seek screens.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsavex.bean.enums.GenderEnum;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog_Done;
import sjtu.ishare.ishare_passenger.components.order_list.IShare_OrderList_DataHolder;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

public class IShare_RouteInfoActivity extends IShare_BaseActivity implements IShare_NetworkDialog_Done{
	/**
	 * Source selector read from the intent; when the extra is missing it is 0, the route list
	 * path.
	 */
	int type;
	/**
	 * Always four slots; the seat loops index these arrays with the running seat count k.
	 */
	ImageView passenger_img[] = new ImageView[4];
	TextView passenger_name[] = new TextView[4];
	TextView start, end, start_time, sex, passengers;
	Button join;
	ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0);

		setContentView(R.layout.ishare_route_info_activity_layout);
		passenger_img[0] = (ImageView) findViewById(R.id.imageview_route_info_passenger_1);
		passenger_img[1] = (ImageView) findViewById(R.id.imageview_route_info_passenger_2);
		passenger_img[2] = (ImageView) findViewById(R.id.imageview_route_info_passenger_3);
		passenger_img[3] = (ImageView) findViewById(R.id.imageview_route_info_passenger_4);
		passenger_name[0] = (TextView) findViewById(R.id.textview_route_info_passenger_1);
		passenger_name[1] = (TextView) findViewById(R.id.textview_route_info_passenger_2);
		passenger_name[2] = (TextView) findViewById(R.id.textview_route_info_passenger_3);
		passenger_name[3] = (TextView) findViewById(R.id.textview_route_info_passenger_4);
		start = (TextView) findViewById(R.id.textview_route_info_start_point);
		end = (TextView) findViewById(R.id.textview_route_info_end_point);
		start_time = (TextView) findViewById(R.id.textview_route_info_start_time);
		// Formats startTime as epoch milliseconds into year-month-day hour:minute, using a fixed
		// locale so the output does not follow the device language.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm",
				Locale.US);
		sex = (TextView) findViewById(R.id.textview_route_info_sex);
		join = (Button) findViewById(R.id.button_route_info_join);
		passengers = (TextView) findViewById(R.id.textview_route_info_passengers);
		back = (ImageView) findViewById(R.id.imageview_route_seek_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});

		if (type == 0) {// 从路线显示列表中转移过来的
			// id is the row position sent by the route list and must still be valid in the
			// holder's list, which that screen rebuilds on each resume.
			final PoolOrderBean pb = IShare_OrderList_DataHolder.getData(null).get(
					intent.getIntExtra("id", 0));
			// Recorded as the current order here; the path for types other than 0 and 1 reads this
			// same stored value back.
			UserBean.setCurrentOrder(pb);
			start.setText(pb.getStartSitePoint().getAddress());
			end.setText(pb.getEndSitePoint().getAddress());
			start_time.setText(sdf.format(new Date(pb.getStartTime())));
			sex.setText(pb.getPoolSubject().getGender() == GenderEnum.FEMALE ? "仅限女性"
					: "无限制");
			int k = 0;
			// 最多四个格子，加入的人只显示在前几个格子里，后面的格子统一显示等待加入
			for (int i = 0; i < pb.getPoolJoiners().size(); i++) {
				// One slot per booked seat: joiners with 1 and 2 seats fill slots 0, 1 and 2,
				// leaving k at 3.
				for (int j = 0; j < pb.getPoolJoiners().get(i).getSeatsCount(); j++) {
					passenger_img[k].setBackgroundResource(pb.getPoolJoiners()
							.get(i).getUserBean().getPic());
					passenger_img[k].setImageResource(R.drawable.ishare_route_info_user);
					passenger_name[k].setText(pb.getPoolJoiners().get(i)
							.getUserBean().getNickname());
					// Every slot of the same joiner opens the same person, chosen by joiner index
					// rather than slot index.
					final int joinerIndex = i;
					// 使用final 就是为了视线内部类不能直接访问非final的变量
					passenger_img[k].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									IShare_RouteInfoActivity.this,
									IShare_OtherPersonActivity.class);
							intent.putExtra("id", joinerIndex);
							startActivity(intent);
							overridePendingTransition(
									R.anim.ishare_in_from_right,
									R.anim.ishare_out_from_left);

						}
					});
					passenger_name[k].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									IShare_RouteInfoActivity.this,
									IShare_OtherPersonActivity.class);
							intent.putExtra("id", joinerIndex);
							startActivity(intent);
							overridePendingTransition(
									R.anim.ishare_in_from_right,
									R.anim.ishare_out_from_left);

						}
					});
					k++;
				}
			}

			// Shows the total booked seats, not the number of joiners; in the example above it
			// shows 3.
			passengers.setText("乘客人数  " + k);

			// Fills the remaining slots with the placeholder; with k at 3 only slot 3 gets it, and
			// with k at 4 none do.
			for (; k < 4; k++) {
				passenger_img[k].setBackgroundResource(R.drawable.wenhao);
				passenger_img[k].setImageResource(R.drawable.ishare_route_info_user);
				passenger_name[k].setText("等待加入");
			}

			join.setOnClickListener(new View.OnClickListener() {// 加入按钮

				@Override
				public void onClick(View arg0) {
					// Built at click time, so the user id and token are read when the button is
					// pressed, not when the screen opens.
					String url = "http://" + IShare_Constants.IP + "/ishare/request/poolOrder/joinOrder.json";
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", String.valueOf(UserBean.getThisUser()
							.getId()));
					map.put("order_id", String.valueOf(pb.getId()));
					// The stored route map supplies the seat count: with no seats entry it sends
					// 1, otherwise the stored value plus one, so a stored 2 sends 3.
					Map<String, Object> data=IShare_App.get("route");
					String seatsCount;
					if(data.get("seats") == null)
						seatsCount="1";
					else {
						int k=Integer.valueOf(data.get("seats").toString())+1;
						seatsCount=String.valueOf(k);
					}
							
					map.put("seats_count",seatsCount);
					// The order's end point is sent as JSON text alongside the ids.
					map.put("endJsonPoint", pb.getEndSitePoint().toJSON().toString());
					map.put("token", UserBean.getThisUser().getToken());

					IShare_AsyncBaseRequest<String> request = new IShare_AsyncHttpGet<String>(
							url, map) {
						private static final long serialVersionUID = 1L;

						@Override
						public String parse(byte[] result)
								throws IShare_NetworkParseException {
							Log.v("ceshi", new String(result));
							return new String(result);
						}

						@Override
						public void onFinish(String result) {
							// Only this exact server text is shown as already joined; every other
							// body is shown as a successful join.
							if (result.equals("this user has already joined to the order")) {
								IShare_NetworkDialog.setStateOk("错误:您已经加入此订单了！");
							} else {
								IShare_NetworkDialog.setStateOk("加入订单成功！");
							}
						}

						@Override
						public void onFail(int errorCode) {
							IShare_NetworkDialog.setStateOk("发生了未知错误！");

						}

					};
					// The dialog gets this activity as its done target before the request is run.
					IShare_NetworkDialog.setStateDoing("正在处理中...");
					IShare_NetworkDialog.show(IShare_RouteInfoActivity.this, IShare_RouteInfoActivity.this);
					mDefaultThreadPool.execute(request);
					mAsyncRequests.add(request);
				}
			});

		} else {
			
			PoolOrderBean pb;
			// Type 1 indexes the user's own order list with the passed id; any other value reuses
			// the stored current order.
			if(type == 1) pb = UserBean.getThisUserOrders().get(intent.getIntExtra("id", 0));
			else pb = UserBean.getCurrentOrder();
			UserBean.setCurrentOrder(pb);
			
			start.setText(pb.getStartSitePoint().getAddress());
			end.setText(pb.getEndSitePoint().getAddress());
			start_time.setText(sdf.format(new Date(pb.getStartTime())));
			sex.setText(pb.getPoolSubject().getGender() == GenderEnum.FEMALE ? "仅限女性"
					: "无限制");
			int k = 0;
			for (int i = 0; i < pb.getPoolJoiners().size(); i++) {
				for (int j = 0; j < pb.getPoolJoiners().get(i).getSeatsCount(); j++) {
					passenger_img[k].setBackgroundResource(pb.getPoolJoiners()
							.get(i).getUserBean().getPic());
					passenger_img[k].setImageResource(R.drawable.ishare_route_info_user);
					passenger_name[k].setText(pb.getPoolJoiners().get(i)
							.getUserBean().getNickname());

					final int joinerIndex = i;
					passenger_img[k].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									IShare_RouteInfoActivity.this,
									IShare_OtherPersonActivity.class);
							intent.putExtra("id", joinerIndex);
							startActivity(intent);
							overridePendingTransition(
									R.anim.ishare_in_from_right,
									R.anim.ishare_out_from_left);
							
						}
					});
					passenger_name[k].setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									IShare_RouteInfoActivity.this,
									IShare_OtherPersonActivity.class);
							intent.putExtra("id", joinerIndex);
							startActivity(intent);
							overridePendingTransition(
									R.anim.ishare_in_from_right,
									R.anim.ishare_out_from_left);
						}
					});
					k++;
				}
			}

			passengers.setText("乘客人数  " + k);

			for (; k < 4; k++) {
				passenger_img[k].setBackgroundResource(R.drawable.wenhao);
				passenger_img[k].setImageResource(R.drawable.ishare_route_info_user);
				passenger_name[k].setText("等待加入");
			}
			
			// Orders in these three statuses hide the button, but it still gets the leave text and
			// listener below.
			if(pb.getStatus().equals("joiners_confirmed") || pb.getStatus().equals("pool_order_failed") || pb.getStatus().equals("pool_order_finished"))
				join.setVisibility(View.INVISIBLE);

			join.setText("退出此单");
			// A final copy, so the click listener below can capture the chosen order.
			final PoolOrderBean currentOrder = pb;
			join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					String url = "http://" + IShare_Constants.IP + "/ishare/request/poolOrder/giveUpOrder.json";
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", String.valueOf(UserBean.getThisUser()
							.getId()));
					map.put("order_id", String.valueOf(currentOrder.getId()));
					map.put("token", UserBean.getThisUser().getToken());

					IShare_AsyncBaseRequest<String> request = new IShare_AsyncHttpGet<String>(
							url, map) {
						private static final long serialVersionUID = 1L;

						@Override
						public String parse(byte[] result)
								throws IShare_NetworkParseException {
							return new String(
									result);
						}

						@Override
						public void onFinish(String result) {
							// The server answers the string 1 for success; any other body is
							// reported as a failure.
							if (result.equals("1")) {
								IShare_NetworkDialog.setStateOk("退单成功！");
							} else {
								IShare_NetworkDialog.setStateOk("退单失败！");
						
							}

						}

						@Override
						public void onFail(int errorCode) {
							IShare_NetworkDialog.setStateOk("发生了未知错误！");
							
						}

					};
					// On this path the dialog is shown before its state is set, the reverse of the
					// join path.
					IShare_NetworkDialog.show(IShare_RouteInfoActivity.this, IShare_RouteInfoActivity.this);
					IShare_NetworkDialog.setStateDoing("正在处理中...");
					mDefaultThreadPool.execute(request);
					mAsyncRequests.add(request);
				}
			});

		}

	}

	@Override
	public void done() {
		// Runs once the dialog reports done; besides closing itself it asks the app to close the
		// list and seek screens, so back does not return to them.
		finish();
		IShare_App.getInstance().finishActivity(IShare_RouteFindedActivity.class);
		IShare_App.getInstance().finishActivity(IShare_RouteSeekActivity.class);
	}
	
	@Override
	public void finish() {
		// The transition is applied after super.finish here, while the list screen applies it
		// before.
		super.finish();
		overridePendingTransition(R.anim.ishare_in_from_left,
				R.anim.ishare_out_from_right);
	}
}
