/*
 * Hosts the personal-info screen in one frame layout and swaps between a menu fragment and an
 * editable info fragment. The fragments call back through IShare_FragmentChanged, and those calls
 * lead to setTabSelection. The field now records which fragment is showing, so the back key can
 * choose between returning to the menu and closing the screen. Closing goes through IShare_App's
 * activity tracking, and IShare_MainActivity is started again if no tracked activity remains.
 */
package sjtu.ishare.ishare_passenger.activity.personal_info;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_FragmentBaseActivity;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;

public class IShare_PersonalInfoActivity extends IShare_FragmentBaseActivity
		implements IShare_FragmentChanged {

	private IShare_PersonalInfoActivity_MainFragment main;
	private IShare_PersonalInfoActivity_InfoFragment info;

	protected static final int MAIN_FRAGMENT = 0;
	protected static final int PERSONAL_FRAGMENT = 1;
	protected static final int ID_CARD_FRAGMENT = 2;
	
	/**
	 * Set only in onCreate and setTabSelection. toPreviousFragment reads this field, not the
	 * fragment back stack, to decide where back leads.
	 */
	private int now;

	private FragmentManager fragmentManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ishare_personal_info_activity_layout);

		ImageView back = (ImageView) findViewById(R.id.imageview_person_info_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes the screen from any fragment without looking at now.
				IShare_App.getInstance().finishActivity();
			}
		});

		fragmentManager = getSupportFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		now = MAIN_FRAGMENT;
		main = new IShare_PersonalInfoActivity_MainFragment();
		// Registering this activity lets the menu's button call toFragment.
		main.setFragmentChanged(this);
		ft.replace(R.id.framelayout_personal_info, main);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Each case sets the slide direction, creates its fragment once and reuses it, and replaces
	 * the frame. Any other index, ID_CARD_FRAGMENT included, commits an empty transaction and
	 * leaves now unchanged.
	 */
	private void setTabSelection(int index) {
		FragmentTransaction ft = fragmentManager.beginTransaction();
		switch (index) {
		case MAIN_FRAGMENT:
			// Animations have to be set before replace for that replace to use them.
			ft.setCustomAnimations(R.anim.ishare_in_from_left,
					R.anim.ishare_out_from_right);
			now = MAIN_FRAGMENT;
			if (main == null) {
				main = new IShare_PersonalInfoActivity_MainFragment();
				main.setFragmentChanged(this);
			}
			ft.replace(R.id.framelayout_personal_info, main);
			ft.addToBackStack(null);
			break;
		case PERSONAL_FRAGMENT:
			ft.setCustomAnimations(R.anim.ishare_in_from_right,
					R.anim.ishare_out_from_left);
			now = PERSONAL_FRAGMENT;
			if (info == null) {
				info = new IShare_PersonalInfoActivity_InfoFragment();
				info.setIShareActivity(this);
			}
			ft.replace(R.id.framelayout_personal_info, info);
			ft.addToBackStack(null);
			break;
		default:
			break;
		}
		ft.commit();
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish() so the exit slide replaces the default transition.
		overridePendingTransition(R.anim.ishare_in_from_right,
				R.anim.ishare_out_from_left);
	}
	
	/**
	 * Consuming BACK keeps the system from popping the fragment back stack, so navigation follows
	 * now alone.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			toPreviousFragment();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	};

	/**
	 * Does nothing; moving forward only happens through toFragment.
	 */
	@Override
	public void toNextFragment() {
		
	}
	
	@Override
	public void toPreviousFragment()
	{
		switch(now)
		{
		case MAIN_FRAGMENT:
			IShare_App.getInstance().finishActivity();
			// When closing this screen leaves no tracked activity, the main screen is launched so
			// the app is not left empty.
			if(IShare_App.getInstance().currentActivity()==null)
			{
				Intent intent=new Intent(this,IShare_MainActivity.class);
				startActivity(intent);
			}
			break;
		case PERSONAL_FRAGMENT:
			setTabSelection(MAIN_FRAGMENT);
			break;
		}
	}
	
	@Override
	public void toFragment(int x) {
		setTabSelection(x);
	}
	
	
}
