/*
 * Lists the user's pool orders from the shared UserBean order cache and reloads them on every
 * onResume with an asynchronous GET to searchMyOrders. The fragment implements IShare_ImageTask
 * and registers itself with the order list adapter. Image requests the adapter creates then run on
 * the activity's thread pool through addTask. Tapping a row opens the route info screen with the
 * row position and type 1, so the position must match the index in the cache the adapter was
 * given.
 */
package sjtu.ishare.ishare_passenger.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_RouteInfoActivity;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.order_list.IShare_OrderListAdapter;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.image.IShare_ImageTask;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

/**
 * 主界面-Route的Fragment
 */
public class IShare_MainActivity_RoutesFragment extends IShare_Fragment
	implements IShare_ImageTask {

	// 显示拼单列表
	private ListView routes;
	
	// 如果没有拼单
	private TextView noRoute;
	
	// 为ListView提供Adapter
	private IShare_OrderListAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is returned unattached, and its children are looked up later through the
		// activity.
		View messageLayout = inflater.inflate(
				R.layout.ishare_main_activity_routes_fragment_layout,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 从"IShare_MainActivity"中找到"MainActivity_RoutesFragment"中的控件
		routes = (ListView)getActivity().findViewById(R.id.listview_main_routes);
		// This lookup works only because the fragment view is attached to the activity by
		// onActivityCreated.
		noRoute = (TextView)getActivity().findViewById(
				R.id.textview_main_routes_noroute);
		
		routes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * @see 点击拼单实体，查看详细信息
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The "id" extra is the row position, that is, an index into
				// UserBean.getThisUserOrders(), not an order id. Type 1 marks a cached order,
				// while the message tab uses type 2 for an order fetched on its own.
				Intent intent = new Intent(
						IShare_MainActivity_RoutesFragment.this.getActivity(),
						IShare_RouteInfoActivity.class);
				// "IShare_RouteInfoActivity"界面需要知道是哪一条订单被点击
				// 也需要知道是本地缓存的订单还是在线返回的订单
				intent.putExtra("id", position);
				intent.putExtra("type", 1);
				IShare_MainActivity_RoutesFragment.this.startActivity(intent);
				// 动画效果
				IShare_MainActivity_RoutesFragment.this.getActivity()
						.overridePendingTransition(R.anim.ishare_in_from_right,
								R.anim.ishare_out_from_left);
			}
		});
		
		// The adapter starts without a data set; refresh supplies it through setDataSet once
		// orders arrive.
		adapter = new IShare_OrderListAdapter(getActivity());
		// 注册添加IShare_AsyncBaseRequest的接口
		adapter.setImageTask(this);
		// setImageTask is called before the adapter is attached, so any image work started while
		// drawing rows already has somewhere to go.
		routes.setAdapter(adapter);
		
	}
	
	/**
	 * @see 刷新缓存，获取在线的订单
	 */
	public void refresh() {
		// 加载View
		if (noRoute == null) {
			// refresh is public, so it looks the views up itself if onActivityCreated has not
			// assigned them yet.
			noRoute = (TextView)getActivity().findViewById(
					R.id.textview_main_routes_noroute);
		}
		if (routes == null) {
			routes = (ListView)getActivity().findViewById(
					R.id.listview_main_routes);
		}
		// 加载中
		noRoute.setText("正在加载中...");
		noRoute.setVisibility(View.VISIBLE);
		// Loading state: the list is hidden and the placeholder text is shown until the request
		// answers.
		routes.setVisibility(View.INVISIBLE);
		/*
		 * 清空拼单列表缓存
		 */
		UserBean.getThisUserOrders().clear();
		// Only the user id and token are sent; the server decides which orders belong to this
		// user.
		String url = "http://" + IShare_Constants.IP + "/ishare/request/poolOrder/searchMyOrders.json";
		// 获得当前User的ID和token
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(UserBean.getThisUser().getId()));
		map.put("token", UserBean.getThisUser().getToken());
		// 使用GET进行查询，获取所有拼单
		IShare_AsyncBaseRequest<JSONArray> request = new IShare_AsyncHttpGet<JSONArray>(url, map) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public JSONArray parse(byte[] result) throws IShare_NetworkParseException {
				// The bytes are decoded with the default charset, and a malformed array is
				// rethrown as IShare_NetworkParseException.
				String tmp = new String(result);
				try {
					JSONArray r = new JSONArray(tmp);
					return r;
				} catch (JSONException e) {
					e.printStackTrace();
					throw new IShare_NetworkParseException(e.getMessage());
				}
			}

			@Override
			public void onFinish(JSONArray result) {
				// For an empty array only the text changes, and the list stays hidden from the
				// loading step.
				if (result.length() == 0) {
					// 拼单列表为空
					noRoute.setText("您还没有拼过单哦~");
				}
				else {
					// The cache is cleared again so it holds exactly the orders in this reply.
					UserBean.getThisUserOrders().clear();
					// 获取订单实体
					for (int i = 0; i < result.length(); i++) {
						// A bad element is logged and skipped, so row positions count only the
						// orders that parsed.
						try {
							PoolOrderBean tmp = PoolOrderBean.fromJSON(
									result.getJSONObject(i));
							// 加入到订单列表缓存中
							UserBean.getThisUserOrders().add(tmp);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 使用adapter填充ListView
					adapter.setDataSet(UserBean.getThisUserOrders());
					// 刷新缓存信息，相当于即对拼单列表中的每个实体bean进行显示
					adapter.notifyDataSetChanged();
					// 显示拼单列表
					routes.setVisibility(View.VISIBLE);
					noRoute.setVisibility(View.INVISIBLE);			
				}
			}

			@Override
			public void onFail(int errorCode) {
				// On failure the list stays hidden and the order cache stays empty from the clear
				// at the start of refresh.
				noRoute.setText("加载失败，请稍后重试~");
			}
		};
		// The request is executed on the pool first and then recorded in the activity's request
		// list.
		getIShareActivity().getmDefaultThreadPool().execute(request);
		getIShareActivity().getmAsyncRequests().add(request);
	}

	/**
	 * @see 调用refresh刷新ListView
	 */
	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 将请求交给线程池执行，获得图片
	 */
	@Override
	public void addTask(IShare_AsyncBaseRequest<?> request) {
		// Adapter image requests go through the same two steps as this fragment's own requests:
		// run on the thread pool, then record in the list.
		getIShareActivity().getmDefaultThreadPool().execute(request);
		getIShareActivity().getmAsyncRequests().add(request);
	}
}
