/*
 * Shows a set of preference spinners for an order: gender, age group, job, ride atmosphere, seat
 * count and vehicle type. Each spinner gets a prompt, its option list and position 0 selected.
 * Taps on each spinner are passed to that spinner's own on_Click. getInfo copies only the seat
 * count, gender and job choices into a PoolOrderBean, and it must run after onActivityCreated,
 * since the spinner fields are assigned there.
 */
package sjtu.ishare.ishare_passenger.activity.new_order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavex.bean.enums.GenderEnum;

import sjtu.ishare.ishare_passenger.R;
import sjtu.ishare.ishare_passenger.components.spinner.IShare_Spinner;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;
import sjtu.ishare.ishare_passenger.data_type.beans.PoolSubjectBean;
import sjtu.ishare.ishare_passenger.tools.IShare_Constants;

public class IShare_NewOrderActivity_SecondFragment extends Fragment {
	private IShare_Spinner sex;
	private IShare_Spinner age;
	private IShare_Spinner job;
	private IShare_Spinner env;
	private IShare_Spinner size;
	private IShare_Spinner car;

	private String[] sexArr = new String[] { "不限", "仅限女士" };
	private String[] ageArr = new String[] { "不限", "00后", "90后", "80后", "70后" };
	/**
	 * Shares the job labels with IShare_Constants, whose getJobEnum turns a position in this list
	 * into a job value.
	 */
	private String[] jobArr = IShare_Constants.JOBS;
	private String[] envArr = new String[] { "不限", "活泼热闹", "安静闲适" };
	/**
	 * Listed from largest to smallest so that getInfo can compute the total seats as 4 minus the
	 * position.
	 */
	private String[] sizeArr = new String[] { "4", "3", "2", "1" };
	private String[] carArr = new String[] { "不限", "仅限出租" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(
				R.layout.ishare_new_order_activity_second_fragment_layout,
				container, false);
		return messageLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sex = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_second_sex);
		sex.setText("性别设定");
		sex.setList(sexArr);
		// Each tap is handed to the spinner's own on_Click; the other five spinners are wired the
		// same way.
		sex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				sex.on_Click(view);
			}
		});
		sex.setSelected(0);
		sex.setVisibility(View.VISIBLE);
		age = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_second_age);
		age.setText("年龄设定");
		age.setList(ageArr);
		age.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				age.on_Click(view);
			}
		});
		age.setSelected(0);
		age.setVisibility(View.VISIBLE);
		job = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_second_job);
		job.setText("职业设定");
		job.setList(jobArr);
		job.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				job.on_Click(view);
			}
		});
		job.setSelected(0);
		job.setVisibility(View.VISIBLE);
		env = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_second_env);
		env.setText("环境设定");
		env.setList(envArr);
		env.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				env.on_Click(view);
			}
		});
		env.setSelected(0);
		env.setVisibility(View.VISIBLE);
		size = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_second_size);
		size.setText("座位设定");
		size.setList(sizeArr);
		size.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				size.on_Click(view);
			}
		});
		size.setSelected(0);
		size.setVisibility(View.VISIBLE);
		car = (IShare_Spinner) getActivity().findViewById(
				R.id.spinner_new_order_second_car);
		car.setText("车型设定");
		car.setList(carArr);
		car.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				car.on_Click(view);
			}
		});
		car.setSelected(0);
		car.setVisibility(View.VISIBLE);
	}

	public void getInfo(PoolOrderBean order) {
		// Position 0 ("4") gives 4 total seats and position 3 ("1") gives 1, so the stored count
		// matches the label.
		order.setTotalSeats(4 - size.getCurrentItem());
		PoolSubjectBean psb = new PoolSubjectBean();
		// Position 0 means no gender restriction; any other position sets female only.
		psb.setGender(sex.getCurrentItem() == 0 ? GenderEnum.BLANK
				: GenderEnum.FEMALE);
		psb.setJob(IShare_Constants.getJobEnum(job.getCurrentItem()));
		order.setPoolSubject(psb);
	}
}
