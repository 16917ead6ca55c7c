/*
 * Shows a profile screen for the cached user. initView looks up the widgets, and initData loads
 * the UserInfoBean through UserUtils and hands it to setStudentInfo. setStudentInfo fills the
 * name, 学号, department and class fields. Each value is written only when present, so a missing
 * value leaves the layout's text. getAge turns a millisecond-timestamp string into a difference of
 * calendar years.
 */
package com.zalmevex.chengduuniversity.modules.userCenter.fragment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseActivity;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.bean.UserInfoBean;
import com.zalmevex.chengduuniversity.utils.UserUtils;

import java.util.Calendar;
import java.util.Date;

public class UserInfoActivity extends BaseActivity{

	private TextView TextYear;
	private TextView TextStuAge;
	private TextView TextStuClasses;
	private TextView TextStuCode;
	private TextView TextStuDepartment;
	private TextView TextStuMajor;
	private TextView TextNameLoca;
	private TextView TextStuTerm;
	private TextView TextStuPhone;
	private TextView TextStuSex;
	private LinearLayout LinearStudent;
	private LinearLayout LinearTeacher;
	private SimpleDraweeView headImg;
	private Button btnPhone;

	@Override
	public int getLayout() {
		return R.layout.activity_userinfor;
	}



	@Override
	public void initView(View mView) {

		setTitle("个人资料");
		// Views are found on the activity itself, not inside the mView argument.
		LinearStudent = (LinearLayout) findViewById(R.id.line_student);
		LinearTeacher = (LinearLayout) findViewById(R.id.line_teacher);

		headImg = (SimpleDraweeView) findViewById(R.id.head_img);
		TextYear = (TextView) findViewById(R.id.year);
		TextStuAge = (TextView) findViewById(R.id.stu_age);
		TextStuClasses = (TextView) findViewById(R.id.stu_classes);
		TextStuCode = (TextView) findViewById(R.id.stu_code);
		TextStuDepartment = (TextView) findViewById(R.id.stu_department);
		TextStuMajor = (TextView) findViewById(R.id.stu_major);
		TextNameLoca = (TextView) findViewById(R.id.name_location);
		TextStuTerm = (TextView) findViewById(R.id.stu_term);
		TextStuPhone = (TextView) findViewById(R.id.stu_phone);
		TextStuSex = (TextView) findViewById(R.id.stu_sex);
		btnPhone = (Button) findViewById(R.id.btn_phone);
	}

	@Override
	public Presenter initData() {
		UserInfoBean userInfoBean = UserUtils.getUserInfo(getContext());
		setStudentInfo(userInfoBean);
		// Returns the inherited presenter field as it stands.
		return presenter;
	}

	/**
	 * 初始化学生数据
	 */
	private void setStudentInfo(UserInfoBean userInfoBean) {
		// The student section is shown even when the bean is null; the teacher section's
		// visibility is not changed here.
		LinearStudent.setVisibility(View.VISIBLE);
		if (userInfoBean != null) {
			if (!TextUtils.isEmpty(userInfoBean.getXm())) {
				TextNameLoca.setText(new StringBuilder().append(userInfoBean.getXm()));
			}
			if (!TextUtils.isEmpty(userInfoBean.getXh())) {
				TextStuCode.setText(userInfoBean.getXh());
			}
			if (!TextUtils.isEmpty(userInfoBean.getDwmc())) {
				// A leading space is prepended to the department and class values.
				TextStuDepartment.setText(" " + userInfoBean.getDwmc());
			}
			if (!TextUtils.isEmpty(userInfoBean.getBjmc())) {
				TextStuClasses.setText(" " + userInfoBean.getBjmc());
			}
		}
	}



	/**
	 * 计算年龄
	 */
	private int getAge(String date) {
		Calendar startCalender = Calendar.getInstance();
		Calendar nowCalender = Calendar.getInstance();
		try {
			// The string must be epoch milliseconds. A null or non-numeric value throws, the start
			// falls back to now, and the method returns 0.
			startCalender.setTime(new Date(Long.parseLong(date)));
		} catch (Exception e) {
			e.printStackTrace();
			startCalender.setTime(new Date());
		}

		return nowCalender.get(Calendar.YEAR) - startCalender.get(Calendar.YEAR);
	}

}
