/*
 * Menu fragment of the personal-info screen with two buttons. One asks the host, through the
 * IShare_FragmentChanged given to setFragmentChanged, to show the info fragment. The other signs
 * the user out: it removes the stored token and uid, calls the app's logout, opens the login
 * screen and finishes both the tracked current activity and the main activity.
 */
package sjtu.ishare.ishare_passenger.activity.personal_info;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.activity.IShare_LoginActivity;
import sjtu.ishare.ishare_passenger.activity.main.IShare_MainActivity;
import sjtu.ishare.ishare_passenger.app.IShare_App;
import sjtu.ishare.ishare_passenger.tools.IShare_FragmentChanged;

public class IShare_PersonalInfoActivity_MainFragment extends Fragment {

	Button toPersonal;
	Button toIdCard;
	/**
	 * Set by the host before the fragment is committed. If it is missing, the first button's click
	 * throws NullPointerException.
	 */
	private IShare_FragmentChanged fc;
	
	public void setFragmentChanged(IShare_FragmentChanged fc)
	{
		this.fc=fc;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout=inflater.inflate(R.layout.ishare_personal_info_activity_main_fragment_layout, container, false);
		
		return messageLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		toPersonal=(Button)getActivity().findViewById(R.id.button_personal_info_main_to_personal_info);
		toPersonal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The protected constant is visible here because both classes share a package.
				fc.toFragment(IShare_PersonalInfoActivity.PERSONAL_FRAGMENT);
			}
		});
		
		toIdCard = (Button)getActivity().findViewById(R.id.button_personal_info_to_id_card);
		toIdCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),IShare_LoginActivity.class);
				SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(getActivity());
				SharedPreferences.Editor editor=sp.edit();
				editor.remove("token");
				editor.remove("uid");
				// commit() writes synchronously, so the keys are gone before the login screen
				// starts.
				editor.commit();
				IShare_App.getInstance().logout();
				startActivity(intent);
				IShare_App.getInstance().finishActivity();
				// Also closes the main activity, so backing out of login does not return to a
				// signed-in screen.
				IShare_App.getInstance().finishActivity(IShare_MainActivity.class);
			}
		});
		
	}
	
}
