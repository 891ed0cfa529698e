/*
 * Inflates the home tab, then, once the host activity exists, wires a button that opens the
 * route-seek screen with a slide animation and shows the current user's picture. Its views are
 * found through the activity rather than through the inflated view, so they only exist after
 * onActivityCreated has run. onResume re-applies the picture when the tab is shown again.
 */
package sjtu.ishare.ishare_passenger.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_RouteSeekActivity;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;

/**
 * 主界面-Main的Fragment
 */
public class IShare_MainActivity_MainFragment extends IShare_Fragment {
	
	// Button to "IShare_RouteSeekActivity"
	private Button toRouteSeek;
	
	// user img
	private ImageView image;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View messageLayout = inflater.inflate(
				R.layout.ishare_main_activity_main_fragment_layout,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 从"IShare_MainActivity"中拿到"IShare_MainActivity_MainFragment"
		// 其中的按钮和ImageView
		toRouteSeek = (Button)getActivity().findViewById(
				R.id.button_main_main_to_route_seek);
		// getActivity().findViewById can find this button only because the fragment's view is
		// already part of the activity's hierarchy by onActivityCreated.
		toRouteSeek.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 到"IShare_RouteSeekActivity"
				Intent intent = new Intent(
						IShare_MainActivity_MainFragment.this.getActivity(),
						IShare_RouteSeekActivity.class);
				// overridePendingTransition has to come right after startActivity so that the
				// slide animation applies to this transition.
				IShare_MainActivity_MainFragment.this.startActivity(intent);
				// 动画效果
				IShare_MainActivity_MainFragment.this.getActivity()
						.overridePendingTransition(
								R.anim.ishare_in_from_right,
								R.anim.ishare_out_from_left);
			}
		});
		// The user's picture goes in as the background and the default drawable is drawn over it
		// as the foreground, so both layers are shown.
		image = (ImageView)getActivity().findViewById(
				R.id.imageview_main_main_user_img);
		// 设置用户头像
		image.setBackgroundResource(UserBean.getThisUser().getPic());
		// 缺省状态
		image.setImageResource(R.drawable.ishare_route_info_user);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 这种情况只会出现在用户回到这个activity重新刷新信息
		// 所以用户头像必有可能变化，重新设定
		if (image != null) {
			// Only the background is refreshed; the foreground drawable set in onActivityCreated
			// stays. The null check skips the refresh if the view was never looked up.
			image.setBackgroundResource(UserBean.getThisUser().getPic());
		}
	}
}
