/*
 * Shows a read-only profile of one joiner of the current order. The int intent extra id selects
 * the joiner, whose picture, nickname, gender and job fill the views, and closing the screen plays
 * custom transition animations.
 */
package sjtu.ishare.ishare_passenger.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_BaseActivity;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_OtherPersonActivity extends IShare_BaseActivity {
	
	ImageView head;
	TextView nickname;
	TextView sex;
	TextView job;
	
	/**
	 * Display arrays indexed by the positions that IShare_Constants.getGender and getJob return
	 * for a user's codes.
	 */
	String[] SEX = IShare_Constants.GENDERS;
	String[] JOB = IShare_Constants.JOBS;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ishare_other_person_info_activity);
		
		head = (ImageView) this.findViewById(R.id.imageview_personal_user_img);
		nickname = (TextView) this.findViewById(R.id.textview_personal_nickname);
		sex = (TextView) this.findViewById(R.id.textview_personal_sex);
		job = (TextView) this.findViewById(R.id.textview_personal_job);
		
		// 获取UserBean
		UserBean ub =  UserBean.getCurrentOrder().
				getPoolJoiners().get(getIntent().getIntExtra("id", 0)).getUserBean();
		// The bean comes from the pool joiner at index id, which defaults to 0 when the extra is
		// missing; its picture becomes the background and a fixed user drawable is drawn over it.
		head.setBackgroundResource(ub.getPic());
		head.setImageResource(R.drawable.ishare_route_info_user);
		nickname.setText(ub.getNickname());
		sex.setText(SEX[IShare_Constants.getGender(ub.getGender())]);
		job.setText(JOB[IShare_Constants.getJob(ub.getJob())]);
	}

	@Override
	public void finish() {
		// Plays the ishare_in_from_left and ishare_out_from_right animations whenever the activity
		// closes, whichever path calls finish.
		super.finish();
		overridePendingTransition(R.anim.ishare_in_from_left, R.anim.ishare_out_from_right);
	}
	
	
}
