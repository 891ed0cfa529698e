/*
 * Runs the app's main screen: a bottom bar of four tabs that swap fragments in one frame, plus
 * buttons that open personal info and help. setTabSelection is the single path for changing tabs.
 * It recolours the bar, caches each fragment on first use, and records the tab in current and
 * currentTabIndex, which the back key and the chat callbacks read. onCreate also wires the screen
 * to the chat library through an ordered new-message receiver, an ack receiver, a connection
 * listener and a group listener, and onDestroy removes all four. These callbacks store incoming
 * group events, refresh the unread badge, and reload the chat list when it is the visible tab.
 */
package sjtu.ishare.ishare_passenger.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.chatuidemo.db.InviteMessgeDao;
import com.easemob.chatuidemo.domain.InviteMessage;
import com.easemob.chatuidemo.domain.User;
import com.easemob.exceptions.EaseMobException;

import java.util.UUID;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.help.IShare_HelpActivity;
import sjtu.ishare.ishare_passenger.activity.personal_info.IShare_PersonalInfoActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_FragmentBaseActivity;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

/**
 * 主活动Activity
 * 可以看到4个功能模块
 */

public class IShare_MainActivity extends IShare_FragmentBaseActivity implements View.OnClickListener {

    //4个功能tab
    private TextView  title, main, routes, message, more;

    //个人信息按钮
    private Button toPersonalInfo;

    private Button help;

    //4个功能Fragment
    private IShare_MainActivity_MainFragment mainFragment;

    private IShare_MainActivity_RoutesFragment routesFragment;

    private IShare_MainActivity_MessageFragment messageFragment;

    private IShare_MainActivity_ChatFragment chatFragment;

    //2秒内连续按2次系统退出键,退出应用
    private long mExitTime = 0;

    /**
     * The tab now on screen, read by onKeyDown. setTabSelection always sets it to the same value
     * as currentTabIndex.
     */
    private int current;

    private FragmentManager fragmentManager;

    //未读消息提示
    private TextView unreadLabel;
    // 当前选择主功能
    private int currentTabIndex = 0;
    //显示几个功能变量0～3
    private final int MAIN_FRAGMENT =0;
    private final int ROUTES_FRAGMENT =1;
    private final int MESSAGE_FRAGMENT = 2;
    /**
     * The tab opened by the textview_main_more button.
     */
    private final int CHAT_FRAGMENT = 3;

    /**
     * The receivers and listeners are kept in fields so that onDestroy can unregister the same
     * instances that onCreate registered.
     */
    private NewMessageBroadcastReceiver msgReceiver;
    private MyConnectionListener connectionListener;
    private MyGroupChangeListener groupChangeListener;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ishare_main_activity_layout);

        //初始化界面
        initViews();

        //初始化fragment列表
        fragmentManager = getSupportFragmentManager();

        // Showing the chat tab first constructs chatFragment, which the connection and group
        // listeners registered below dereference. The second call leaves the home tab on screen.
        // Since currentTabIndex is 3 by then, the early-return guard does not skip it.
        setTabSelection(CHAT_FRAGMENT);
        setTabSelection(MAIN_FRAGMENT);

        inviteMessgeDao = new InviteMessgeDao(this);
        msgReceiver = new NewMessageBroadcastReceiver();


        //注册一个接收消息的BroadcastReceiver
        IntentFilter intentFilter;
        // If the chat manager cannot supply the broadcast action, the saved preferences are wiped
        // and the process is killed, so the screen never runs without its message receiver.
        try {
            intentFilter = new IntentFilter(EMChatManager.getInstance()
                    .getNewMessageBroadcastAction());
        } catch (Exception e) {
            //聊天服务不可用时清除保存的设置并退出程序
            PreferenceManager.getDefaultSharedPreferences(IShare_App.applicationContext).edit().clear().commit();
            android.os.Process.killProcess(android.os.Process.myPid());
            IShare_App.getInstance().AppExit();
            return;
        }

        // Priority 3 places this receiver ahead of lower-priority receivers of the same ordered
        // broadcast. Its abortBroadcast call then stops the message from reaching them.
        intentFilter.setPriority(3);
        registerReceiver(msgReceiver, intentFilter);

        //注册一个回执消息BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(3);
        // Ack broadcasts are caught at the same priority and are also aborted after they are
        // handled.
        registerReceiver(ackMessageReceiver, ackMessageIntentFilter);

        //注册一个监听连接状态的listener
        connectionListener = new MyConnectionListener();
        EMChatManager.getInstance().addConnectionListener(connectionListener);
        //注册群聊相关的listener
        groupChangeListener = new MyGroupChangeListener();
        EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
        // This call comes only after both receivers and both listeners above are registered.
        EMChat.getInstance().setAppInited();

        FrameLayout fm = (FrameLayout) findViewById(R.id.framelayout_main);
        // Returning false leaves every touch on the frame unconsumed, so it still reaches the
        // views inside it.
        fm.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销onCreate中注册的接收者和监听，销毁后的界面不再收到回调
        unregisterReceiver(msgReceiver);
        unregisterReceiver(ackMessageReceiver);
        EMChatManager.getInstance().removeConnectionListener(connectionListener);
        EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
    }


    /**
     * 初始化界面变量
     */
    private void initViews() {
        // The four tab labels all share this activity's onClick, which maps their ids to tab
        // indexes.
        title = (TextView) findViewById(R.id.textview_main_user);
        main = (TextView) findViewById(R.id.textview_main_main);
        main.setOnClickListener(this);
        routes = (TextView) findViewById(R.id.textview_main_routes);
        routes.setOnClickListener(this);
        message = (TextView) findViewById(R.id.textview_main_message);
        message.setOnClickListener(this);
        more = (TextView) findViewById(R.id.textview_main_more);
        more.setOnClickListener(this);
        unreadLabel = (TextView) findViewById(R.id.textview_main_message_number);

        //个人信息按钮点击事件
        toPersonalInfo = (Button)findViewById(R.id.button_main_to_personal_info);
        toPersonalInfo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IShare_MainActivity.this,IShare_PersonalInfoActivity.class);
                startActivity(intent);
                // Personal info slides in from the left, while help slides in from the right. The
                // help screen's finish reverses that slide.
                overridePendingTransition(R.anim.ishare_in_from_left,
                        R.anim.ishare_out_from_right);
            }
        });

        //帮助按钮点击事件
        help = (Button)findViewById(R.id.button_main_to_help);
        help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(IShare_MainActivity.this,IShare_HelpActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.ishare_in_from_right,
                        R.anim.ishare_out_from_left);
            }
        });
    }

    @Override
    /**
     * 功能选择监听器
     */
    public void onClick(View v) {
        // Ids map to tab indexes; note that the view named more opens the chat tab, index 3.
        switch (v.getId()) {
            case R.id.textview_main_main:
                setTabSelection(MAIN_FRAGMENT);
                break;
            case R.id.textview_main_routes:
                setTabSelection(ROUTES_FRAGMENT);
                break;
            case R.id.textview_main_message:
                setTabSelection(MESSAGE_FRAGMENT);
                break;
            case R.id.textview_main_more:
                setTabSelection(CHAT_FRAGMENT);
                break;
            default:
                break;
        }
    }


    /**
     * 切换到某个fragment
     * @param index 0是首页，1是路线，2是消息，3是聊天界面
     */
    private void setTabSelection(int index) {
        // 点击当前已显示的功能时保持该页面不变（同一fragment再replace会使其界面失效）
        if (index == currentTabIndex && fragmentManager.findFragmentById(R.id.framelayout_main) != null) {
            return;
        }
        // Every tab is reset to grey first, so only the tab chosen below ends up highlighted.
        clearSelection();
        currentTabIndex = index;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Drawable drawable;
        // An index outside 0–3 matches no case. The bar is left all grey, currentTabIndex keeps
        // that index, and an empty transaction is committed.
        switch (index) {
            case MAIN_FRAGMENT:
                title.setText("用户");
                current = MAIN_FRAGMENT;
                main.setTextColor(IShare_Constants.THEME_COLOR);
                drawable = getResources().getDrawable(R.drawable.ishare_main_main_pick);
                // 调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,
                // 否则图片不显示
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                main.setCompoundDrawables(null, drawable, null, null);
                // Each fragment is created and given the activity once, then reused on later
                // visits, so its state survives switching tabs.
                if (mainFragment == null) {
                    mainFragment = new IShare_MainActivity_MainFragment();
                    mainFragment.setIShareActivity(this);
                }
                transaction.replace(R.id.framelayout_main,mainFragment);
                break;
            case ROUTES_FRAGMENT:
                title.setText("路线");
                current = ROUTES_FRAGMENT;
                routes.setTextColor(IShare_Constants.THEME_COLOR);
                drawable = getResources().getDrawable(R.drawable.ishare_main_routes_pick);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                routes.setCompoundDrawables(null,drawable,null,null);
                if (routesFragment == null){
                    routesFragment = new IShare_MainActivity_RoutesFragment();
                    routesFragment.setIShareActivity(this);
                }
                transaction.replace(R.id.framelayout_main,routesFragment);
                break;
            case MESSAGE_FRAGMENT:
                title.setText("消息");
                current = MESSAGE_FRAGMENT;
                message.setTextColor(IShare_Constants.THEME_COLOR);
                drawable = getResources().getDrawable(R.drawable.ishare_main_more_pick);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                message.setCompoundDrawables(null,drawable,null,null);
                if (messageFragment == null){
                    messageFragment = new IShare_MainActivity_MessageFragment();
                    messageFragment.setIShareActivity(this);
                }
                transaction.replace(R.id.framelayout_main,messageFragment);
                break;
            case CHAT_FRAGMENT:
                title.setText("聊天室");
                current = CHAT_FRAGMENT;
                more.setTextColor(IShare_Constants.THEME_COLOR);
                drawable = getResources().getDrawable(R.drawable.ishare_main_message_pick);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                more.setCompoundDrawables(null,drawable,null,null);
                if (chatFragment == null){
                    chatFragment = new IShare_MainActivity_ChatFragment();
                    chatFragment.setIShareActivity(this);
                }
                transaction.replace(R.id.framelayout_main,chatFragment);
                break;
        }
        // commit() schedules the swap on the main thread rather than running it before this method
        // returns.
        transaction.commit();
    }


    /**
     * 改变四个功能的颜色
     */
    private void clearSelection() {
        // The same grey is applied to all four tabs, each with its unpicked icon, bounded by the
        // icon's minimum size.
        main.setTextColor(Color.parseColor("#82858b"));
        Drawable drawable = getResources().getDrawable(R.drawable.ishare_main_main_unpick);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        main.setCompoundDrawables(null,drawable,null,null);
        routes.setTextColor(Color.parseColor("#82858b"));
        drawable = getResources().getDrawable(R.drawable.ishare_main_routes_unpick);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        routes.setCompoundDrawables(null,drawable,null,null);
        message.setTextColor(Color.parseColor("#82858b"));
        drawable = getResources().getDrawable(R.drawable.ishare_main_more_unpick);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        message.setCompoundDrawables(null,drawable,null,null);
        more.setTextColor(Color.parseColor("#82858b"));
        drawable = getResources().getDrawable(R.drawable.ishare_main_message_unpick);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        more.setCompoundDrawables(null,drawable,null,null);
    }


    //系统返回键：在首页时连按两次退出程序，否则回到首页
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (current == MAIN_FRAGMENT) {
                // mExitTime starts at 0, so the first back press always shows the toast. A second
                // press at +1500 ms is within 2000 ms and exits the app. A press at +2500 ms shows
                // the toast again and restarts the window.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                    mExitTime = System.currentTimeMillis();
                } else {
                    IShare_App.getInstance().AppExit();
                }
            }else {
                // On any other tab the back key returns to the home tab instead of counting toward
                // exit.
                setTabSelection(MAIN_FRAGMENT);
            }
            // The back key is consumed in both branches, so the system never finishes this
            // activity on its own.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }






    /**************唯一聊天接口****************/

    private InviteMessgeDao inviteMessgeDao;


    /**
     * 保存提示新消息
     *
     * @param msg
     */
    private void saveInviteMsg(InviteMessage msg) {
        //保存msg
        inviteMessgeDao.saveMessage(msg);
        //未读数加1
        User user = IShare_App.getInstance().getContactList().get("item_new_friends");
        // Invite and application events are counted on the contact stored under the key
        // item_new_friends, not on any chat conversation.
        user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
    }


    /**
     * 保存邀请等msg
     */
    private void notifyNewIviteMessage(InviteMessage msg) {
        // The message is stored and counted before the notification fires, so anything the
        // notification triggers already sees the new count.
        saveInviteMsg(msg);
        // 提示有新消息
        EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
        updateUnreadAddressLable();
    }



    public void updateUnreadAddressLable() {
    }

    /**
     * 刷新消息
     */
    public void updateUnreadLabel() {
        // Example: a total of 5 shows "5"; a total of 0 or less hides the badge.
        int count = getUnreadMsgCountTotal();
        if (count > 0) {
            unreadLabel.setText(String.valueOf(count));
            unreadLabel.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout, so the bar does not shift when the
            // count drops to zero.
            unreadLabel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取未读消息数
     *
     * @return
     */
    public int getUnreadMsgCountTotal() {
        // The count is read fresh from the chat manager on each call; nothing is cached here.
        return EMChatManager.getInstance().getUnreadMsgsCount();
    }

    /**
     * 消息广播接收者
     *
     */
    private class NewMessageBroadcastReceiver extends BroadcastReceiver {

        /**
         * Handles the ordered new-message broadcast. It refreshes the badge and, when visible, the
         * chat list, then aborts the broadcast.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fetches the group list from the server on every new message, off the UI thread. A
            // failure is only printed, and the badge still updates.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMGroupManager.getInstance().getGroupsFromServer();
                    } catch (EaseMobException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            // 刷新bottom bar消息未读数
            updateUnreadLabel();
            // Only the visible chat list is refreshed.
            if (currentTabIndex == CHAT_FRAGMENT) {
                //refresh
                if (chatFragment != null) {
                    // This null check guards the refresh on the path where the chat tab is
                    // current.
                    chatFragment.refresh();
                }
            }
            // 终止广播，不再传给优先级更低的接收者
            abortBroadcast();
        }
    }

    /**
     * 消息回执BroadcastReceiver
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 消息id
            String msgid = intent.getStringExtra("msgid");
            // 发送消息的人
            String from = intent.getStringExtra("from");
            // conversation的id，单聊为发送消息人的id，群聊为聊天的群id
            String conversationId = from;
            // The conversation is looked up by the sender's id. If either the conversation or the
            // message is missing, nothing is marked, but the broadcast is still aborted.
            EMConversation conversation = EMChatManager.getInstance().getConversation(conversationId);
            if (conversation != null) {
                // 把message标记为已收到回执
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            // Lower-priority receivers of the ack broadcast never see it once this runs.
            abortBroadcast();
        }
    };

    /**
     * 连接监听listener
     *
     */
    private class MyConnectionListener implements ConnectionListener {

        public void onConnected() {
            // Both connected and reconnected hide the error bar; connecting and reconnecting leave
            // it as it is.
            chatFragment.errorItem.setVisibility(View.GONE);
        }

        public void onDisConnected(String errorString) {
            // 帐号在其他设备登录（conflict）时不显示错误提示
            if (errorString == null || !errorString.contains("conflict")) {
                // A null errorString also shows the bar. Only text that contains "conflict" leaves
                // the bar unchanged.
                chatFragment.errorItem.setVisibility(View.VISIBLE);
                chatFragment.errorText.setText("连接不到聊天服务器");
            }

        }

        public void onReConnecting() {
        }

        public void onReConnected() {
            chatFragment.errorItem.setVisibility(View.GONE);
        }

        public void onConnecting(String progress) {
        }

    }

    /***
     * 监听群聊信息
     */
    private class MyGroupChangeListener implements GroupChangeListener {

        @Override
        public void onInvitationReceived(String groupId, String groupName, String inviter, String reason) {
            // 被邀请
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(inviter);
            msg.setTo(groupId);
            // Each generated notice gets a fresh random id, so repeated invitations from the same
            // group are saved as separate messages.
            msg.setMsgId(UUID.randomUUID().toString());
            msg.addBody(new TextMessageBody(inviter + "邀请你加入了群聊"));
            // 保存邀请消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();


            // The UI work is posted with runOnUiThread, so the badge and chat list are updated on
            // the UI thread whatever thread delivers the callback.
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                    if (currentTabIndex == CHAT_FRAGMENT) {
                        // 当前页面如果为聊天历史页面，刷新此页面
                        chatFragment.refresh();
                    }
                }
            });
        }

        @Override
        public void onInvitationAccpted(String groupId, String inviter, String reason) {

        }

        @Override
        public void onInvitationDeclined(String groupId, String invitee, String reason) {

        }

        @Override
        public void onUserRemoved(String groupId, String groupName) {
            // 刷新ui
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        updateUnreadLabel();
                        if (currentTabIndex == CHAT_FRAGMENT) {
                            // 当前页面如果为聊天历史页面，刷新此页面
                            chatFragment.refresh();
                        }
                    } catch (Exception e) {
                        // A failed refresh is only logged, so an error on removal does not
                        // propagate out of the posted task.
                        Log.e("###", "refresh exception " + e.getMessage());
                    }

                }
            });
        }

        @Override
        public void onGroupDestroy(String groupId, String groupName) {
            // 群被解散
            // 刷新ui
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                    if (currentTabIndex == CHAT_FRAGMENT) {
                        // 当前页面如果为聊天历史页面，刷新此页面
                        chatFragment.refresh();
                    }
                }
            });

        }

        @Override
        public void onApplicationReceived(String groupId, String groupName, String applyer, String reason) {
            // 用户申请加入群聊
            InviteMessage msg = new InviteMessage();
            msg.setFrom(applyer);
            msg.setTime(System.currentTimeMillis());
            msg.setGroupId(groupId);
            msg.setGroupName(groupName);
            msg.setReason(reason);
            // The application is stored through notifyNewIviteMessage, which uses the invite DAO
            // and the item_new_friends counter rather than the chat store used for invitations and
            // acceptances.
            msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
            notifyNewIviteMessage(msg);

        }

        @Override
        public void onApplicationAccept(String groupId, String groupName, String accepter) {
            // 加群申请被同意
            EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
            msg.setChatType(EMMessage.ChatType.GroupChat);
            msg.setFrom(accepter);
            msg.setTo(groupId);
            msg.setMsgId(UUID.randomUUID().toString());
            // The accepter's name is prefixed to fixed text. The notice is then saved as a
            // received group message addressed to the group, the same way as an invitation.
            msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
            // 保存同意消息
            EMChatManager.getInstance().saveMessage(msg);
            // 提醒新消息
            EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();


            // 刷新ui
            runOnUiThread(new Runnable() {
                public void run() {
                    updateUnreadLabel();
                    if (currentTabIndex == CHAT_FRAGMENT) {
                        // 当前页面如果为聊天历史页面，刷新此页面
                        chatFragment.refresh();
                    }
                }
            });

        }

        @Override
        public void onApplicationDeclined(String groupId, String groupName, String decliner, String reason) {

        }

    }

}
