/*
 * Hosts the new-order screen. It puts the first fragment into the frame layout. Its release button
 * asks that fragment to validate its inputs, fills a PoolOrderBean from it through getInfo, and
 * posts the order as JSON together with the current user's token and id. A network dialog shows
 * progress and the server's answer, and done closes the activity. The back key is routed through
 * toPreviousFragment, which uses the now field to choose between a cancel-confirmation dialog and
 * switching back to the first fragment.
 */
package sjtu.ishare.ishare_passenger.activity.new_order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_FragmentBaseActivity;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog_Done;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpPost;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

public class IShare_NewOrderActivity extends IShare_FragmentBaseActivity
		implements IShare_FragmentChanged, IShare_NetworkDialog_Done {
	/**
	 * Index of the fragment currently shown. It starts at 0, which equals FIRST, so a back press
	 * right after launch asks for cancellation.
	 */
	private int now;
	private FragmentManager fragmentManager;
	private ImageView back;
	private Button newOrder;
	private TextView title;

	/**
	 * Tab indices understood by setTabSelection and toPreviousFragment.
	 */
	private final int FIRST = 0;
	private final int SECOND = 1;

	protected Map<String, String> data = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去掉标题栏
		setContentView(R.layout.ishare_new_order_activity_layout);
		initViews();
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Kept in the first field so that the release button and getInfo reach the same fragment
		// instance that is on screen.
		first = new IShare_NewOrderActivity_FirstFragment();
		transaction.replace(R.id.framelayout_new_order, first);
		transaction.commit();
		back = (ImageView) findViewById(R.id.imageview_new_order_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}

		});
		newOrder = (Button) findViewById(R.id.button_new_order_release);
		newOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Nothing is sent unless test finds the start, end and time filled in; otherwise
				// test shows its own toast.
				if (first.test()) {
					// The dialog is shown before the request starts so that the state calls in
					// onFinish and onFail have a dialog to update. This activity is passed in as
					// the done listener.
					IShare_NetworkDialog.show(IShare_NewOrderActivity.this,
							IShare_NewOrderActivity.this);
					IShare_NetworkDialog.setStateDoing("正在加载...");
					final PoolOrderBean order = getInfo();
					String url = "http://" + IShare_Constants.IP + "/ishare/request/poolOrder/createOrdersWithJson.json";
					Map<String, String> map = new HashMap<String, String>();
					map.put("jsonOrder", order.toJSON().toString());
					map.put("token", UserBean.getThisUser().getToken());
					map.put("user_id", String.valueOf(UserBean.getThisUser()
							.getId()));
					IShare_AsyncBaseRequest<String> request = new IShare_AsyncHttpPost<String>(
							url, map) {
						private static final long serialVersionUID = 1L;

						@Override
						public String parse(byte[] result)
								throws IShare_NetworkParseException {
							// Decodes with the platform default charset; the body is read as a
							// bare integer in onFinish.
							String r = new String(result);
							return r;
						}

						@Override
						public void onFinish(String result) {
							// A negative number from the server is reported as a start time less
							// than half an hour away. Zero or more is reported as success.
							int res = Integer.valueOf(result);
							if (res < 0) {
								IShare_NetworkDialog.setStateOk("只能发布半小时以后出发的订单！");
							} else {
								IShare_NetworkDialog.setStateOk("订单发布成功！");
							}
						}

						@Override
						public void onFail(int code) {
							IShare_NetworkDialog.setStateOk("发生了未知错误！");
						}

					};
					// Runs the request off the main thread and also records it in the request list
					// kept by the base activity.
					getmDefaultThreadPool().execute(request);
					getmAsyncRequests().add(request);
				}
			}
		});
	}

	private void initViews() {
		title = (TextView) findViewById(R.id.textview_new_order_title);
	}

	/**
	 * 设置当前要显示的Fragment
	 *
	 * @param index
	 *            0->FirstFragment
	 */
	private void setTabSelection(int index) {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Only FIRST has a case. It slides the first fragment in from the left, resets the title
		// and pushes the change onto the back stack; any other index commits a transaction with no
		// changes.
		switch (index) {
		case FIRST:
			transaction.setCustomAnimations(R.anim.ishare_in_from_left,
					R.anim.ishare_out_from_right);
			title.setText(R.string.text_new_order_title_first);
			now = FIRST;
			if (first == null) {
				first = new IShare_NewOrderActivity_FirstFragment();
			}
			transaction.replace(R.id.framelayout_new_order, first);
			transaction.addToBackStack(null);
			break;
		default:
			break;
		}
		transaction.commit();
	}

	@Override
	public void toNextFragment() {
		setTabSelection(SECOND);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so it never pops the fragment back stack directly;
		// toPreviousFragment decides what happens instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toPreviousFragment();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void toPreviousFragment() {
		switch (now) {
		case FIRST:
			// Cancelling asks for confirmation. Only the positive button closes the activity; the
			// negative button just dismisses the dialog.
			new AlertDialog.Builder(IShare_NewOrderActivity.this)
					.setIcon(android.R.drawable.btn_star)
					.setTitle("取消")
					.setMessage("取消发布？")
					.setNegativeButton("否", null)
					.setPositiveButton("是", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}

					}).show();
			break;
		case SECOND:
			setTabSelection(FIRST);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh order bean on each call and lets the first fragment fill every field it knows
	 * about.
	 */
	public PoolOrderBean getInfo() {
		PoolOrderBean result = new PoolOrderBean();
		first.getInfo(result);
		return result;

	}

	/**
	 * Assigned in onCreate, and recreated in setTabSelection only if it is null.
	 */
	private IShare_NewOrderActivity_FirstFragment first;

	@Override
	public void toFragment(int index) {

	}

	@Override
	public void finish() {
		// Every close, whether from the back arrow, the cancel dialog or done, plays the same
		// left-in, right-out animation.
		super.finish();
		overridePendingTransition(R.anim.ishare_in_from_left,
				R.anim.ishare_out_from_right);
	}

	@Override
	public void done() {
		// Callback from the network dialog this activity registered in show; it closes the screen.
		this.finish();
	}
}
