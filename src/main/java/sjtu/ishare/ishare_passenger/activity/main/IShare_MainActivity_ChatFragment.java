/*
 * Chat tab fragment that lists every conversation the chat manager holds, by its user name, and
 * opens ChatActivity for a tapped row. onActivityCreated binds the views, builds an ArrayAdapter
 * over the groupIds list and then calls refresh(), which refills that same list in place and
 * notifies the adapter. refresh() needs onActivityCreated to have run first, since adapter is null
 * until then.
 */
package sjtu.ishare.ishare_passenger.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chatuidemo.activity.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;

/**
 * 主界面-聊天的Fragment，显示所有群聊会话
 */
public class IShare_MainActivity_ChatFragment extends IShare_Fragment {

	// 连接错误提示，连接正常时隐藏
	public View errorItem;

	public TextView errorText;

	private ListView conversations;

	/**
	 * Backs the adapter directly, so it must be changed in place and never replaced; list row i is
	 * groupIds.get(i).
	 */
	private List<String> groupIds = new ArrayList<String>();

	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.ishare_main_activity_chat_fragment_layout,
				container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		errorItem = getView().findViewById(R.id.rl_error_item);
		errorText = (TextView) getView().findViewById(R.id.tv_connect_errormsg);
		conversations = (ListView) getView().findViewById(R.id.listview_main_chat);
		adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, groupIds);
		conversations.setAdapter(adapter);
		// 点击会话进入该群聊
		conversations.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				// The position indexes groupIds because the adapter was built over that same list.
				intent.putExtra("groupId", groupIds.get(position));
				intent.putExtra("chatType", 2);
				startActivity(intent);
			}
		});
		refresh();
	}

	/**
	 * 刷新会话列表
	 */
	public void refresh() {
		// Clearing first drops conversations the chat manager no longer holds, and repeated
		// refreshes never duplicate rows.
		groupIds.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations()) {
			groupIds.add(conversation.getUserName());
		}
		adapter.notifyDataSetChanged();
	}
}
