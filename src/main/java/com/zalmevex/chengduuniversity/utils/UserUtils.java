/*
 * Wraps ACache with static helpers that store and load the user's data under fixed keys. It
 * handles the login code and password, the UserInfoBean, the "used my dorm" flag and
 * ToConfigureBeen objects keyed by a caller-supplied id. Each call fetches the cache for the given
 * Context. Values must be stored and read under the same key and type, because the readers cast
 * what they get back.
 */
package com.zalmevex.chengduuniversity.utils;

import android.content.Context;

import com.github.lorsavan.cache.ACache;
import com.zalmevex.chengduuniversity.modules.bean.ToConfigureBeen;
import com.zalmevex.chengduuniversity.modules.login.bean.UserInfoBean;

public class UserUtils {

	public static final String USER_INFO = "user_info";
	public static final String USER_CODE = "user_code";
	public static final String USER_PASSWORD = "user_password";
	public static final String USERD_MY_DROM = "used_my_drom";

	/**
	 * 保存UserInfo
	 */
	public static void saveUserInfo(Context context, UserInfoBean userInfo) {
		ACache aCache = ACache.get(context);
		aCache.put(USER_INFO, userInfo);
	}

	/**
	 * 保存3d
	 */
	public static void save3DData(Context context, ToConfigureBeen toConfigureBeen, String carkParkId) {
		ACache aCache = ACache.get(context);
		// The caller's id is used directly as the cache key, so it must differ from the constant
		// keys above or the two entries overwrite each other.
		aCache.put(carkParkId,toConfigureBeen);
	}

	/**
	 * 获得停车场3D资料
	 */
	public static ToConfigureBeen get3DData(Context context,String carkParkId) {
		ACache aCache = ACache.get(context);
		// A missing entry gives null, and casting null does not throw.
		return (ToConfigureBeen) aCache.getAsObject(carkParkId);
	}

	/**
	 * 获得UserInfo
	 */
	public static UserInfoBean getUserInfo(Context context) {
		return (UserInfoBean) ACache.get(context).getAsObject(USER_INFO);
	}

	/**
	 * 保存学号和密码
	 */
	public static void saveUserCodePwd(Context context, String code, String pwd) {
		ACache aCache = ACache.get(context);
		aCache.put(USER_CODE, code);
		// Code and password are two separate entries written one after the other.
		aCache.put(USER_PASSWORD, pwd);
	}

	/**
	 * 获得UserCode
	 */
	public static String getUserCode(Context context) {
		return ACache.get(context).getAsString(USER_CODE);
	}

	/**
	 * 获得userPassWord
	 */
	public static String getUserPassword(Context context) {
		return ACache.get(context).getAsString(USER_PASSWORD);
	}

	/**
	 * 更新数据
	 */
	public static void setMyDormUsed(Context context) {
		// Storing false marks that the dorm feature has been used; isFirstUseOfMyDorm reads it
		// back.
		ACache.get(context).put(USERD_MY_DROM,false);
	}


	public static boolean isFirstUseOfMyDorm(Context context) {
		ACache aCache = ACache.get(context);
		// No entry yet means first use, so it returns true; otherwise the stored Boolean is
		// unboxed, which is false once setMyDormUsed has run.
		return aCache.getAsObject(USERD_MY_DROM)==null?true:(boolean)aCache.getAsObject(USERD_MY_DROM);
	}

}
