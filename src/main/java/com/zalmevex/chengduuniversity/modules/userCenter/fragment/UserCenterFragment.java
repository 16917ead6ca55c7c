/*
 * Shows the signed-in user's summary on the personal-centre tab and sends taps on its rows to
 * other screens. initView binds the views and registers this fragment as the click listener.
 * initData must run after initView, because it writes into the text views bound there. It reads
 * the cached UserInfoBean through UserUtils and fills two text views from it. onClick dispatches
 * on the tapped view's id. Logging out clears the cached code, password and user info, then opens
 * LoginActivity.
 */
package com.zalmevex.chengduuniversity.modules.userCenter.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lorsavan.dialog.DialogUtils;
import com.github.mvp.presenter.Presenter;
import com.github.mvp.view.BaseFragment;
import com.zalmevex.chengduuniversity.R;
import com.zalmevex.chengduuniversity.modules.login.activity.LoginActivity;
import com.zalmevex.chengduuniversity.modules.login.bean.UserInfoBean;
import com.zalmevex.chengduuniversity.modules.myDorm.activity.ChooseRoomActivity;
import com.zalmevex.chengduuniversity.modules.myDorm.activity.MyDormActivity;
import com.zalmevex.chengduuniversity.modules.notification.activity.NotificationActivity;
import com.zalmevex.chengduuniversity.modules.tab.AboutActivity;
import com.zalmevex.chengduuniversity.utils.UserUtils;
import com.zalmevex.chengduuniversity.web.WebActivity;

public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

	private TextView userCode;
	private TextView userNameMajor;
	private LinearLayout linearUserInfo;
	private ImageView headImg;
	private RelativeLayout relaGuide;
	private RelativeLayout relaDormitory;
	private RelativeLayout relaNotice;
	private RelativeLayout relaAbout;
	private RelativeLayout relaExit;

	@Override
	public int getLayout() {
		return R.layout.fragment_person;
	}

	@Override
	public void initView(View mView) {

		headImg = (ImageView) mView.findViewById(R.id.head_img);
		userNameMajor = (TextView) mView.findViewById(R.id.user_name_major);
		userCode = (TextView) mView.findViewById(R.id.user_code);
		linearUserInfo = (LinearLayout) mView.findViewById(R.id.linear_user);
		relaGuide = (RelativeLayout) mView.findViewById(R.id.guide);
		relaDormitory = (RelativeLayout) mView.findViewById(R.id.dormitory);
		relaNotice = (RelativeLayout) mView.findViewById(R.id.notice);
		relaAbout = (RelativeLayout) mView.findViewById(R.id.about);
		relaExit = (RelativeLayout) mView.findViewById(R.id.exit);


		// All six rows share this fragment as listener, so onClick must tell them apart by view
		// id; headImg gets no listener and ignores taps.
		linearUserInfo.setOnClickListener(this);
		relaGuide.setOnClickListener(this);
		relaDormitory.setOnClickListener(this);
		relaNotice.setOnClickListener(this);
		relaAbout.setOnClickListener(this);
		relaExit.setOnClickListener(this);
	}

	@Override
	public Presenter initData() {
		// getUserInfo gives null when nothing is cached, and then both text views keep whatever
		// text the layout set.
		UserInfoBean userInfoBean = UserUtils.getUserInfo(getContext());
		if (userInfoBean != null) {
			// The name line is written only when both getXm() and getXh() are non-empty; if either
			// is missing, the layout's text stays.
			if (!TextUtils.isEmpty(userInfoBean.getXm()) && !TextUtils.isEmpty(userInfoBean.getXh())) {
				userNameMajor.setText(userInfoBean.getXm() + " | 学号:" + userInfoBean.getXh());
			}

			// With getDwmc() "X" the line reads "院系:X". Otherwise the "学号:无" set below is replaced
			// at once by the 工号 text, so the user sees "工号:" plus getGh(), or "工号:无".
			if (!TextUtils.isEmpty(userInfoBean.getDwmc())) {
				userCode.setText("院系:" + userInfoBean.getDwmc());
			} else {
				userCode.setText("学号:无");
				if (!TextUtils.isEmpty(userInfoBean.getGh())) {
					userCode.setText("工号:" + userInfoBean.getGh());
				}else{
					userCode.setText("工号:无");
				}
			}
		}
		// No presenter is returned for this fragment.
		return null;
	}

	@Override
	public void onClick(View v) {
		// These ids must match the views registered in initView; any other id falls through and
		// does nothing.
		switch (v.getId()) {
			case R.id.linear_user:
				startActivity(new Intent(getContext(), UserInfoActivity.class));
				break;
			case R.id.guide:
				Intent intent = new Intent(getContext(), WebActivity.class);
				// WebActivity reads its page address from the "url" extra and its heading from the
				// "title" extra.
				intent.putExtra("url", "");
				intent.putExtra("title", "迎新引导");
				startActivity(intent);
				break;
			case R.id.dormitory:
				// The zone id is passed as a String extra, so the receiving activity must read it
				// as a String.
				startActivity(new Intent(getContext(), ChooseRoomActivity.class).putExtra("zoneid", "1020"));
				break;
			case R.id.notice:
				startActivity(new Intent(getContext(), NotificationActivity.class));
				break;
			case R.id.about:
				startActivity(new Intent(getContext(), AboutActivity.class));
				break;
			case R.id.exit:
				// Logout happens only inside the confirm callback; leaving the dialog without
				// confirming changes nothing.
				DialogUtils.showDialog(getActivity(), "确认退出登录?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.dismissDialog();
						// Empty strings are written over the stored code and password instead of
						// removing the entries.
						UserUtils.saveUserCodePwd(getContext(), "", "");
						// An empty bean is stored rather than null, so a later getUserInfo returns
						// a bean whose fields are unset; the isEmpty checks in initData treat null
						// and empty alike.
						UserUtils.saveUserInfo(getContext(), new UserInfoBean());
						// The login screen is started from the host activity, and that activity is
						// not finished here.
						getActivity().startActivity(new Intent(getContext(), LoginActivity.class));
					}
				});

				break;
		}
	}
}
