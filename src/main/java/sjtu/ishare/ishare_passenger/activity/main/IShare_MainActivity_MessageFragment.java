/*
 * Shows the signed-in user's messages in a list backed by the shared UserBean message cache. Every
 * onResume calls refresh. It hides the list, clears the cache and sends an asynchronous GET with
 * the user id, username and token. A successful reply refills the cache and shows the list.
 * Tapping a message sends a second GET for the order that message refers to. It stores the result
 * with UserBean.setCurrentOrder and opens the route info screen with type 2. The adapter reads the
 * cache directly by position, so the cache and the list must stay in step. Both requests are run
 * on the activity's thread pool and recorded in its request list.
 */
package sjtu.ishare.ishare_passenger.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_RouteInfoActivity;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.data_type.beans.MessageBean;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpGet;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

/**
 * 主界面-Message的Fragment
 */
public class IShare_MainActivity_MessageFragment extends IShare_Fragment {
	
	// 显示消息的ListView
	private ListView messages;
	
	// 如果没有消息
	private TextView noMessage;
	
	// ListView使用的Adapter
	private MessageAdapter adapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is returned unattached; its child views are looked up later through the
		// activity.
		View messageLayout = inflater.inflate(
				R.layout.ishare_main_activity_message_fragment_layout,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 从"IShare_MainActivity"中拿到"IShare_MainActivity_MessageFragment"中
		// 的控件
		messages = (ListView)getActivity().findViewById(
				R.id.listview_main_message);
		// Both lookups depend on the fragment view already being attached to the activity, which
		// is why they happen here and not in onCreateView.
		noMessage = (TextView)getActivity().findViewById(
				R.id.textview_main_message_nomessage);
		// 为ListView设置Adapter
		adapter = new MessageAdapter(getActivity());
		// The adapter is set before any data arrives; getCount then reads the cache size, so an
		// empty cache simply shows no rows.
		messages.setAdapter(adapter);
		// 为每一个实体（消息）设置点击监听
		messages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			/**
			 * @see 点击消息实体所触发的事件-发送Http请求，获取消息所关联的订单的信息
			 * @param parent
			 * @param view
			 * @param position 哪一个实体
			 * @param rowId
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// 该消息关联的订单ID
				long id = UserBean.getThisUserMessages().get(position)
						.getRelatedOrder();
				// 获得当前User的ID和token
				Map<String, String> map = new HashMap<String, String>();
				// position indexes the same cache the adapter displays, so tapping row 0 sends the
				// related order id of the first cached MessageBean; all values are sent as
				// strings.
				map.put("user_id",
						String.valueOf(UserBean.getThisUser().getId()));
				map.put("token", UserBean.getThisUser().getToken());
				map.put("order_id", String.valueOf(id));
				// The address is plain HTTP built from IShare_Constants.IP.
				String url = "http://" + IShare_Constants.IP + "/ishare/request/poolOrder/getOrderById.json";
				// 使用GET，获取该消息关联的订单信息
				IShare_AsyncBaseRequest<PoolOrderBean> request = 
						new IShare_AsyncHttpGet<PoolOrderBean>(url, map) {

					private static final long serialVersionUID = 1L;

					@Override
					public PoolOrderBean parse(byte[] result)
							throws IShare_NetworkParseException {
						// The bytes are decoded with the platform default charset.
						String tmp = new String(result);
						JSONObject jso = null;
						// A malformed reply is logged and turned into null rather than an
						// exception, and onFinish treats null as failure.
						try {
							jso = new JSONObject(tmp);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						return jso != null ? PoolOrderBean.fromJSON(jso) : null;
					}

					@Override
					public void onFinish(PoolOrderBean pb) {
						if (pb == null) {
							IShare_NetworkDialog.setStateOk("获取关联订单失败！");
						} else {
							// The progress dialog is cleared before navigating so it does not stay
							// over the next screen.
							IShare_NetworkDialog.clear();
							// 设置当前显示的路线信息
							UserBean.setCurrentOrder(pb);
							Intent intent = new Intent(IShare_MainActivity_MessageFragment
									.this.getActivity(),
									IShare_RouteInfoActivity.class);
							// type为2，查看一条拼单
							intent.putExtra("type", 2);
							IShare_MainActivity_MessageFragment.this.
									startActivity(intent);
							IShare_MainActivity_MessageFragment.this.
								getActivity().overridePendingTransition(
										R.anim.ishare_in_from_right,
										R.anim.ishare_out_from_left);
						}
					}

					@Override
					public void onFail(int errorCode) {
						// 获取订单失败
						IShare_NetworkDialog.setStateOk("获取关联订单失败！");
					}
				};
				// The request is submitted to the pool first and then added to the activity's
				// request list.
				getIShareActivity().getmDefaultThreadPool().execute(request);
				getIShareActivity().getmAsyncRequests().add(request);
				// 显示进度条
				IShare_NetworkDialog.show(IShare_MainActivity_MessageFragment
						.this.getActivity(), null);
				// The dialog stays in its loading state until onFinish or onFail replaces it.
				IShare_NetworkDialog.setStateDoing("加载中，请稍后...");
			}
		});
	}

	@Override
	public void onResume() {
		// Because refresh runs on every resume, messages are reloaded each time the tab comes back
		// into view.
		super.onResume();
		// 刷新消息缓存
		refresh();
	}
	
	/**
	 * @see 刷新消息缓存-发送Http请求，获取消息信息
	 */
	public void refresh() {
		// 加载中
		messages.setVisibility(View.INVISIBLE);
		// Loading state: the list stays hidden and the placeholder carries the status text until
		// the request answers.
		noMessage.setText("正在加载中...");
		noMessage.setVisibility(View.VISIBLE);
		/*
		 * 清空消息列表缓存
		 */
		UserBean.getThisUserMessages().clear();
		// The message query also sends the username, which the order request does not.
		String url = "http://" + IShare_Constants.IP + "/ishare/request/message/getUserMessages.json";
		// 获得当前User的ID和token
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(UserBean.getThisUser().getId()));
		map.put("username", UserBean.getThisUser().getUsername());
		map.put("token", UserBean.getThisUser().getToken());
		// 使用GET进行查询
		IShare_AsyncBaseRequest<JSONArray> request = new IShare_AsyncHttpGet<JSONArray>(url, map) {
			
			private static final long serialVersionUID = 1L;

			@Override
			public JSONArray parse(byte[] result) throws IShare_NetworkParseException {
				String tmp = new String(result);
				// Unlike the order parser above, a malformed array is rethrown as
				// IShare_NetworkParseException instead of returning null.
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
				// For an empty array only the text changes; the list stays hidden because refresh
				// already hid it.
				if (result.length() == 0) {
					// 消息列表为空
					noMessage.setText("没有您的消息哦~");
				}
				else {
					// The cache is cleared again so it holds exactly the entries of this reply.
					UserBean.getThisUserMessages().clear();
					// 获取消息实体
					for (int i = 0; i < result.length(); i++) {
						// A bad element is logged and skipped while the rest still load; for
						// example, three elements with a broken second one give two messages. The
						// adapter is notified after each added item.
						try {
							MessageBean tmp = MessageBean.fromJSON(
									result.getJSONObject(i));
							// 加入到消息列表缓存中
							UserBean.getThisUserMessages().add(tmp);
							// 刷新缓存信息，相当于即对消息列表缓存中的每个消息实体bean进行显示
							adapter.notifyDataSetChanged();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// 显示消息列表
					messages.setVisibility(View.VISIBLE);
					// The list is shown even if every element failed to parse, which leaves it
					// empty.
					noMessage.setVisibility(View.INVISIBLE);			
				}
			}

			@Override
			public void onFail(int errorCode) {
				// On failure only the text changes; the list stays hidden and the cache stays
				// empty from the earlier clear.
				noMessage.setText("加载失败，请稍后重试~");
			}
		};
		// Same two-step submission as the click request: execute on the pool, then record in the
		// request list.
		getIShareActivity().getmDefaultThreadPool().execute(request);
		getIShareActivity().getmAsyncRequests().add(request);
	}
	
	/**
	 * ListView显示消息所使用的Adapter
	 */
	private static class MessageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public MessageAdapter(Context context) {
			// The inflater is taken once from the context and reused for every row.
			mInflater = LayoutInflater.from(context);
		}
		/**
		 * @see 返回消息数量
		 */
		@Override
		public int getCount() {
			// The count is read live from the shared cache, so clearing it makes the list empty on
			// the next layout pass.
			return UserBean.getThisUserMessages().size();
		}
		/**
		 * @see 返回对象
		 */
		@Override
		public Object getItem(int position) {
			return UserBean.getThisUserMessages().get(position);
		}
		/**
		 * @see 返回ID，这里设置为0
		 */
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the rowId passed to the click handler is always 0 and the
			// handler relies on position instead.
			return 0;
		}
		/**
		 * @see 返回View，填充数据
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row already carries its Holder as its tag, so findViewById runs only when
			// a row is first inflated.
			Holder holder;
			// 加载View
			if (convertView == null) {
				holder = new Holder();
				convertView = mInflater.inflate(
						R.layout.ishare_main_activity_message_fragment_item, null);
				holder.content = (TextView)convertView.findViewById(
						R.id.textview_main_message_item_content);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			// 填充数据
			MessageBean temp = UserBean.getThisUserMessages().get(position);
			// Only the message content text is shown for each row.
			holder.content.setText(temp.getContent());
			return convertView;
		}
	}
	
	/**
	 * @see View缓冲区
	 */
	private static class Holder {
		// 消息内容
		TextView content;
	}
}
