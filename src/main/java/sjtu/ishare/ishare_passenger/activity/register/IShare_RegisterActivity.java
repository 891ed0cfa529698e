/*
 * Hosts the three-step registration flow, showing one step fragment at a time inside a single
 * frame layout and highlighting the matching step label. The step fragments call back through the
 * IShare_FragmentChanged methods to move forward or back, and the hardware back key goes down the
 * same backward path. The protected fields carry values that one step writes for the host and
 * later steps to read. Each fragment is created the first time its step is shown and afterwards
 * only hidden and shown, so its views and typed text persist while the user moves between steps.
 */
package sjtu.ishare.ishare_passenger.activity.register;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_LoginActivity;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.app.IShare_FragmentBaseActivity;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;

public class IShare_RegisterActivity extends
		IShare_FragmentBaseActivity implements IShare_FragmentChanged {
	/**
	 * Becomes true when the user advances from the second step to the third, and changes what
	 * backing out of the first step does.
	 */
	private boolean registerFinished = false;
	
	private FragmentManager fragmentManager;
	private IShare_RegisterActivity_FirstStepFragment firstStepFragment;
	private IShare_RegisterActivity_SecondStepFragment secondStepFragment;
	private IShare_RegisterActivity_ThirdStepFragment thirdStepFragment;
	private TextView firstStep;
	private TextView secondStep;
	private TextView thirdStep;
	/**
	 * Index of the visible step, always one of the three constants below; toNextFragment and
	 * toPreviousFragment switch on it.
	 */
	private int now;
	private final int FIRST_STEP = 0;
	private final int SECOND_STEP = 1;
	private final int THIRD_STEP = 2;
	
	/**
	 * Written by the step fragments through getIShareActivity (the first step sets phoneNumber and
	 * captcha) so they outlive the fragment that collected them.
	 */
	protected String phoneNumber;
	protected String captcha;
	protected String password;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ishare_register_activity_layout);
        initViews();
        // Must be assigned before setTabSelection, which begins a transaction on it.
        fragmentManager = getSupportFragmentManager();
        setTabSelection(FIRST_STEP);
	}

	private void initViews() {
		firstStep = (TextView) findViewById(R.id.textview_register_first_step);
		secondStep = (TextView) findViewById(R.id.textview_register_second_step);
		thirdStep = (TextView) findViewById(R.id.textview_register_third_step);
	}
	
	/**
	 * Records the step, resets all labels, hides every existing fragment and then adds or shows
	 * only the chosen one, all in one transaction; for example, the first visit to step 1 finds
	 * secondStepFragment null, so it is created, wired to this activity and added, while a later
	 * visit only shows it.
	 */
	private void setTabSelection(int index) {
		now = index;
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding all three first keeps exactly one step visible no matter which one was showing
		// before.
		hideFragments(transaction);
		switch (index) {
		case FIRST_STEP:
			firstStep.setTextColor(IShare_Constants.THEME_COLOR);
			if (firstStepFragment == null) {
				firstStepFragment = new IShare_RegisterActivity_FirstStepFragment();
				firstStepFragment.setFragmentChanged(this);
				firstStepFragment.setIShareActivity(this);
				transaction.add(R.id.framelayout_register, firstStepFragment);
			} else {
				transaction.show(firstStepFragment);
			}
			break;
		case SECOND_STEP:
			secondStep.setTextColor(IShare_Constants.THEME_COLOR);
			if (secondStepFragment == null) {
				secondStepFragment = new IShare_RegisterActivity_SecondStepFragment();
				secondStepFragment.setFragmentChanged(this);
				secondStepFragment.setIShareActivity(this);
				transaction.add(R.id.framelayout_register, secondStepFragment);
			} else {
				transaction.show(secondStepFragment);
			}
			break;
		case THIRD_STEP:
			thirdStep.setTextColor(IShare_Constants.THEME_COLOR);
			if (thirdStepFragment == null) {
				thirdStepFragment = new IShare_RegisterActivity_ThirdStepFragment();
				// The third step gets no FragmentChanged callback, so it cannot ask this activity
				// to change steps.
				thirdStepFragment.setIShareActivity(this);
				transaction.add(R.id.framelayout_register, thirdStepFragment);
			} else {
				transaction.show(thirdStepFragment);
			}
			break;
		}
		transaction.commit();
	}
	
	/**
	 * Gives all three labels the same unselected colour, so only the label set after this call
	 * stands out.
	 */
	private void clearSelection() {
		firstStep.setTextColor(Color.parseColor("#82858b"));
		secondStep.setTextColor(Color.parseColor("#82858b"));
		thirdStep.setTextColor(Color.parseColor("#82858b"));
	}

	private void hideFragments(FragmentTransaction transaction) {
		if (firstStepFragment != null) {
			transaction.hide(firstStepFragment);
		}
		if (secondStepFragment != null) {
			transaction.hide(secondStepFragment);
		}
		if (thirdStepFragment != null) {
			transaction.hide(thirdStepFragment);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the default finishing never runs and the user
		// moves one step back instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toPreviousFragment();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void toNextFragment() {
		switch (now) {
		case FIRST_STEP:
			setTabSelection(SECOND_STEP);
			break;
		case SECOND_STEP:
			setTabSelection(THIRD_STEP);
			// From the third step toNextFragment does nothing, because no case matches THIRD_STEP.
			registerFinished = true;
			break;
		}
	}

	@Override
	public void toPreviousFragment() {
		switch (now) {
		case FIRST_STEP:
			// Before registration is finished, leaving asks for confirmation; only the positive
			// button finishes, the negative one just dismisses the dialog.
			if (!registerFinished) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.btn_star)
						.setTitle("取消")
						.setMessage("取消注册？")
						.setNegativeButton("否", null)
						.setPositiveButton("是", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			} else {
				// Once registration is finished, backing out of the first step closes the login
				// activity and this one through IShare_App and opens the main screen instead.
				Intent intent = new Intent(this, IShare_MainActivity.class);
				IShare_App.getInstance().finishActivity(IShare_LoginActivity.class);
				IShare_App.getInstance().finishActivity();
				startActivity(intent);
			}
			break;
		case SECOND_STEP:
			setTabSelection(FIRST_STEP);
			break;
		case THIRD_STEP:
			setTabSelection(SECOND_STEP);
			break;
		}
	}

	@Override
	public void toFragment(int index) {
		
	}

}
