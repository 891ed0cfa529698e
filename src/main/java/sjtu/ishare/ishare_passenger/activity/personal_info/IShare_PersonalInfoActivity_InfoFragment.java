/*
 * Shows the current user's picture, nickname, gender, age, job and character from the shared
 * UserBean.getThisUser() and lets them be edited with one button. The first click turns on edit
 * mode, and while it is on, tapping the nickname opens a rename dialog. The second click writes
 * gender, job and nickname into the shared bean and posts the user JSON with the token on the
 * activity's thread pool. If the post fails, the old values are put back. refresh() copies the
 * bean into the views and returns them to read-only; it runs at setup and after every request.
 */
package sjtu.ishare.ishare_passenger.activity.personal_info;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelsavex.bean.enums.GenderEnum;
import com.pelsavex.bean.enums.JobEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.app.IShare_Fragment;
import sjtu.ishare.ishare_passenger.components.IShare_NetworkDialog;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.data_type.beans.UserBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;
import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncHttpPost;
import sjtu.ishare.ishare_passenger.tools.network.IShare_NetworkParseException;

public class IShare_PersonalInfoActivity_InfoFragment extends IShare_Fragment {

	private IShare_Spinner sex;
	private IShare_Spinner age;
	private IShare_Spinner job;
	private IShare_Spinner cha;
	
	private String[] SEX = IShare_Constants.GENDERS; 
	/**
	 * The age and character lists exist only here; their choices are never written to the user
	 * bean.
	 */
	private String[] AGE = { "00后", "90后", "80后", "70后", "60后", "其他" };
	private String[] JOB = IShare_Constants.JOBS;
	private String[] CHA = { "温柔内敛", "热情奔放" };
	private Button improve;
	/**
	 * False means the views are read-only and true means edit mode. Only refresh() sets it back to
	 * false.
	 */
	private boolean selected = false;

	private ImageView img;
	private TextView nickname;

	@Override
	public IShare_PersonalInfoActivity getIShareActivity() {
		return (IShare_PersonalInfoActivity) super.getIShareActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(
				R.layout.ishare_personal_info_activity_personal_fragment_layout,
				container, false);

		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are looked up through the activity, so their ids must not clash with ids elsewhere
		// in the activity's layout.
		img = (ImageView) getActivity().findViewById(
				R.id.imageview_personal_info_info_user_img);
		img.setBackgroundResource(UserBean.getThisUser().getPic());
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(getActivity(), "暂不支持此功能！", Toast.LENGTH_SHORT)
						.show();
			}
		});

		nickname = (TextView) getActivity().findViewById(
				R.id.textview_personal_info_info_nickname);
		nickname.setText(UserBean.getThisUser().getNickname());
		nickname.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The rename only changes the label text. The bean takes the new name on the
				// second button click.
				if (selected) {
					final EditText inputServer = new EditText(getActivity());
					AlertDialog.Builder builder = new AlertDialog.Builder(
							getActivity());
					builder.setTitle("修改昵称")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setView(inputServer)
							.setNegativeButton("Cancel", null);
					builder.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									nickname.setText(inputServer.getText()
											.toString());
								}
							});
					builder.show();
				}

			}
		});

		sex = (IShare_Spinner) getActivity().findViewById(R.id.spinner_personal_info_info_sex);
		sex.setList(SEX);
		sex.setVisibility(View.VISIBLE);
		// Placeholder selections: refresh() at the end replaces sex and job from the bean, while
		// age and character stay at index 0.
		sex.setSelected(0);

		age = (IShare_Spinner) getActivity().findViewById(R.id.spinner_personal_info_info_age);
		age.setList(AGE);
		age.setVisibility(View.VISIBLE);
		age.setSelected(0);
		age.setUnsupported(true);

		job = (IShare_Spinner) getActivity().findViewById(R.id.spinner_personal_info_info_job);
		job.setList(JOB);
		job.setVisibility(View.VISIBLE);
		job.setSelected(0);

		cha = (IShare_Spinner) getActivity().findViewById(R.id.spinner_personal_info_info_character); 
		cha.setList(CHA);
		cha.setVisibility(View.VISIBLE);
		cha.setSelected(0);
		cha.setUnsupported(true);

		improve = (Button) getActivity().findViewById(R.id.button_personal_info_activity_personal_improve);
		improve.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// First click: enable the spinners and switch the button label and colour.
				if (!selected) {
					selected = true;
					improve.setText("确认修改个人信息");
					sex.set_Enabled(true);
					job.set_Enabled(true);
					cha.set_Enabled(true);
					age.set_Enabled(true);
					img.setEnabled(true);
					improve.setBackgroundResource(R.drawable.ishare_button_yellow_selector);
				} else {
					// 请求失败时恢复这些修改前的值
					final GenderEnum oldGender = UserBean.getThisUser().getGender();
					final JobEnum oldJob = UserBean.getThisUser().getJob();
					final String oldNickname = UserBean.getThisUser().getNickname();
					// The bean is changed before the request so toJSON() sends the new values. For
					// example, spinner item 1 becomes getGenderEnum(1), and refresh() maps it back
					// through getGender.
					UserBean.getThisUser().setGender(IShare_Constants.getGenderEnum(sex.getCurrentItem()));
					UserBean.getThisUser().setJob(
							IShare_Constants.getJobEnum(job.getCurrentItem()));
					UserBean.getThisUser().setNickname(nickname.getText().toString());
					String url = "http://" + IShare_Constants.IP + "/ishare/request/infoPrepare/improveUserInfoWithJson.json"; 
					Map<String, String> map = new HashMap<String, String>();
					map.put("jsonUser", UserBean.getThisUser().toJSON().toString());
					map.put("token", UserBean.getThisUser().getToken());
					// The progress dialog opens before the request runs, and onFinish or onFail
					// sets its final message.
					IShare_NetworkDialog.show(
							getActivity(),
							null);
					IShare_NetworkDialog.setStateDoing("处理中，请稍后...");
					IShare_AsyncBaseRequest<JSONObject> request = new IShare_AsyncHttpPost<JSONObject>(
							url, map) {

						private static final long serialVersionUID = 1L;

						@Override
						public JSONObject parse(byte[] result)
								throws IShare_NetworkParseException {
							// Uses the platform default charset. A body that is not a JSON object
							// leaves object null, and onFinish treats that as failure. Any
							// parsable object counts as success, since its contents are never
							// checked.
							String tmp = new String(result);
							JSONObject object = null;
							try {
								object = new JSONObject(tmp);
							} catch (JSONException e) {

							}
							return object;
						}

						@Override
						public void onFinish(JSONObject result) {
							// A null result goes to onFail(0), so a bad body rolls back the bean
							// exactly as a network error does.
							if (result != null)
							{
								IShare_PersonalInfoActivity_InfoFragment.this.refresh();
								IShare_NetworkDialog.setStateOk("修改成功！");
							}
							else
								onFail(0);
						}

						@Override
						public void onFail(int errorCode) {
							UserBean.getThisUser().setGender(oldGender);
							UserBean.getThisUser().setJob(oldJob);
							UserBean.getThisUser().setNickname(oldNickname);
							IShare_PersonalInfoActivity_InfoFragment.this.refresh();
							IShare_NetworkDialog.setStateOk("修改失败！");
						}
					};
					// The request runs on the activity's pool and is also added to its list of
					// async requests.
					getIShareActivity().getmDefaultThreadPool().execute(
							request);
					getIShareActivity().getmAsyncRequests().add(request);
					
				}
			}
		});

		// Runs last so the first display matches the bean and starts read-only.
		refresh();

	}

	/**
	 * Copies the bean's gender, job, nickname and picture into the views, turns every input off
	 * and clears selected. Both the success and failure callbacks call it.
	 */
	public void refresh() {
		sex.setSelected(IShare_Constants.getGender(UserBean.getThisUser().getGender()));
		job.setSelected(IShare_Constants.getJob(UserBean.getThisUser().getJob()));
		improve.setText("点击修改个人信息");
		nickname.setText(UserBean.getThisUser().getNickname());
		img.setBackgroundResource(UserBean.getThisUser().getPic());
		sex.set_Enabled(false);
		job.set_Enabled(false);
		cha.set_Enabled(false);
		age.set_Enabled(false);
		img.setEnabled(false);
		improve.setBackgroundResource(R.drawable.ishare_button_green_selector);
		selected = false;
	}

}
