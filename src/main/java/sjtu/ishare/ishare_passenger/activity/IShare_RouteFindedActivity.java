/*
 * Shows the pool orders the passenger can join. Every resume resets the screen to a loading state
 * and posts a request for the orders. The request's callbacks refill the shared order holder and
 * choose between the list and the no-route panel. The adapter displays the holder's list. Tapping
 * a row sends its position to the route info screen, which looks up the same holder list by that
 * position, so the list must not change between the tap and that lookup. The activity is also the
 * adapter's image task sink, so image requests run on the base activity's thread pool.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.new_order.IShare_NewOrderActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.components.order_list.IShare_OrderListAdapter;
import sjtu.ishare.ishare_passenger.components.order_list.IShare_OrderList_DataHolder;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.image.IShare_ImageTask;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpPost;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

//判断是否有可以加入的拼车路线
public class IShare_RouteFindedActivity extends IShare_BaseActivity implements IShare_ImageTask{
	/**
	 * Panel holding the status text and the new-route button; it is visible while loading and when
	 * no orders come back.
	 */
	private LinearLayout noRoute;
	private TextView noRoutes;
	private Button find;
	private ListView routes;
	private IShare_OrderListAdapter orderAdapter;
	private ImageView back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.ishare_route_finded_activity_layout);

		noRoute = (LinearLayout) findViewById(R.id.linearlayout_route_finded_no_route);
		noRoutes = (TextView) findViewById(R.id.textview_route_finded_no_route);// 没有可加入路线时显示的
		routes = (ListView) findViewById(R.id.listview_route_finded_routes);
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView = vi.inflate(R.layout.ishare_order_list_footer, null,false);
		// The footer is added as not selectable, so taps on it never reach the item listener and
		// no position past the data is passed on.
		routes.addFooterView(footerView, null, false);
		find = (Button) noRoute.findViewById(R.id.button_route_finded_to_new_route);
		orderAdapter = new IShare_OrderListAdapter(this);
		orderAdapter.setImageTask(this);

		routes.setAdapter(orderAdapter);
		// The screen starts with the loading panel shown and the list hidden; refresh repeats this
		// same reset on every resume.
		noRoute.setVisibility(View.VISIBLE);
		routes.setVisibility(View.INVISIBLE);
		find.setVisibility(View.INVISIBLE);

		back = (ImageView) findViewById(R.id.imageview_route_finded_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first display and on every return to this screen, so each visit sends a new
		// request and rebuilds the holder.
		refresh();
	}

	@Override
	public void finish() {
		overridePendingTransition(R.anim.ishare_in_from_left,
				R.anim.ishare_out_from_right);
		super.finish();
	}

	public void refresh() {
		// 初始状态
		noRoute.setVisibility(View.VISIBLE);
		noRoutes.setText("玩儿命加载中...");
		routes.setVisibility(View.INVISIBLE);
		find.setVisibility(View.INVISIBLE);

		// 产生网络请求，可在主线程中添加，也可在子线程中添加,一些不必要的请求最后不必要在主线程中添加
		// 验证路线区：
		String url = "http://" + IShare_Constants.IP + "/ishare/request/poolOrder/getOrders.json";

		// Posts the holder's request parameters; the result of parse is handed to onFinish, and
		// that result decides which view is shown.
		IShare_AsyncBaseRequest<JSONArray> request = new IShare_AsyncHttpPost<JSONArray>(
				url, IShare_OrderList_DataHolder.getRequest()) {
			private static final long serialVersionUID = 1L;

			@Override
			public JSONArray parse(byte[] result)
					throws IShare_NetworkParseException {
				String tmp = new String(result);
				JSONArray array = null;
				// A body that is not a JSON array is only logged, and parse returns null; onFinish
				// treats null the same as an empty array.
				try {
					array = new JSONArray(tmp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return array;
			}

			@Override
			public void onFinish(JSONArray result) {
				IShare_OrderList_DataHolder.clearData();// 首先清空数据,防止搞出重复数据
				// A null or empty array adds nothing, so the holder stays empty and the else
				// branch shows the no-route text and the new-order button.
				if (result != null && result.length() > 0)
					IShare_OrderList_DataHolder.addData(result);// 获取到所有可加入拼车需求

				// 根据数据情况选择显示，有数据则显示，无数据则显示无路线
				if (IShare_OrderList_DataHolder.getData(null).size() > 0) {
					orderAdapter.setDataSet(IShare_OrderList_DataHolder
							.getData(null));
					orderAdapter.notifyDataSetChanged();
					noRoute.setVisibility(View.INVISIBLE);
					routes.setVisibility(View.VISIBLE);
					routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(
									IShare_RouteFindedActivity.this,
									IShare_RouteInfoActivity.class);
							// The row position doubles as the index into the holder's list; no
							// type extra is sent, so the info screen reads it as type 0.
							intent.putExtra("id", position);
							startActivity(intent);
							overridePendingTransition(R.anim.ishare_in_from_right,
									R.anim.ishare_out_from_left);
						}
					});
				} else {
					noRoutes.setText(R.string.text_route_finded_no_route);
					find.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFail(int errorCode) {
				
				// The holder is emptied first, then the same display rule as onFinish is applied.
				IShare_OrderList_DataHolder.clearData();// 首先清空数据,防止搞出重复数据
				
				if (IShare_OrderList_DataHolder.getData(null).size() > 0) {
					orderAdapter.setDataSet(IShare_OrderList_DataHolder.getData(null));
					orderAdapter.notifyDataSetChanged();
					noRoute.setVisibility(View.INVISIBLE);
					routes.setVisibility(View.VISIBLE);
					routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent(
									IShare_RouteFindedActivity.this,
									IShare_RouteInfoActivity.class);
							intent.putExtra("id", position);
							startActivity(intent);
							overridePendingTransition(R.anim.ishare_in_from_right,
									R.anim.ishare_out_from_left);
						}
					});
				} else {
					noRoutes.setText(R.string.text_route_finded_no_route);
					find.setVisibility(View.VISIBLE);
				}
				
			}
		};

		// The request is both run on the pool and tracked in the base activity's request list.
		mDefaultThreadPool.execute(request);
		mAsyncRequests.add(request);
		// Replaces the loading text set at the top once the request is queued; the panel stays
		// visible until a callback runs.
		noRoutes.setText("玩命加载中~");
	}
	
	/**
	 * Takes a View so it can serve as a layout click handler; it calls the app's finishActivity
	 * twice before opening the new-order screen.
	 */
	public void toNewOrder(View view) {
		Intent intent = new Intent(IShare_RouteFindedActivity.this,
				IShare_NewOrderActivity.class);
		// 一般都是通过点击按钮触发的，此时需要先关闭两个Activity
		IShare_App.getInstance().finishActivity();
		IShare_App.getInstance().finishActivity();
		startActivity(intent);
		overridePendingTransition(R.anim.ishare_in_from_right,
				R.anim.ishare_out_from_left);
	}
	
	//网络请求管理
	@Override
	public void addTask(IShare_AsyncBaseRequest<?> request) {
		// Image requests from the adapter go through the same pool and tracking list as refresh.
		mDefaultThreadPool.execute(request);
		mAsyncRequests.add(request);
	}
}
