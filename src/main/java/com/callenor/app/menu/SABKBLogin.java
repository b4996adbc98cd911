/*
 * Backs the login page. On the process command it looks the user up by id, checks the password
 * with a verifier class named in the settings and refuses locked users. It then copies the user
 * row into the session user and moves on to the main frame. The query, insert and screen-transfer
 * hooks are left empty.
 */
package com.callenor.app.menu;

import com.callenor.f1.AppConfig;
import com.callenor.f1.appsec.menu.BKBLoginSA;
import com.callenor.f1.backingbean.BKBUser;
import com.callenor.f1.dbutil.DBUtils;
import com.callenor.f1.dbutil.QueryXML;
import com.callenor.f1.security.IPasswordVerify;
import com.callenor.f1.util.ClassUtil;
import com.callenor.f1.util.MessageUtil;
import com.callenor.f1.util.Utils;

import java.util.HashMap;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;

/**
 * The login page (/index.xhtml) of the sign-in and menu application.
 */
@ManagedBean(name = "bKBLogin")
@RequestScoped
public class SABKBLogin extends BKBLoginSA {

	/**
	 * The user_lock value that marks a locked account; any other value, null included, lets the
	 * login go on.
	 */
	public static final String USER_LOCKED = "Y";

	@Override
	protected void processCommand(String mode) {
		// Modes other than ModeProcess do nothing.
		if (mode.equals(ModeProcess)) {
			login();
		}
	}

	/**
	 * Reads the user with query_user, checks the password with the class of
	 * setting.passwordverify, then fills the session user and goes to the main frame.
	 */
	private void login() {
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("user", uiuserid);
		// query_user is expected to give exactly one row for the id.
		List<HashMap> list = DBUtils.queryData(QueryXML.createSQL("query_user", para));
		// The empty package means the setting must hold the full class name. A missing setting
		// comes back from AppConfig as "", so creating the class fails and pv is null.
		IPasswordVerify pv = (IPasswordVerify) ClassUtil.getClassByName(AppConfig.get(KEY_SETTING_PASSWORDVERIFY_CLASS), "");
		// No row, several rows, no verifier and a wrong password all end in the same message 051.
		if (list == null || list.size() != 1 || pv == null
				|| !pv.verifyPassword(Utils.NVL(list.get(0).get("user_password")), uiuserpassword)) {
			showMessage(MessageUtil.BUSINESS_ERROR_LOGON_USER_PASSWORD_INCERRECT_051);
			return;
		}
		HashMap rec = list.get(0);
		// The lock is checked only after the password passes, so a locked user with a wrong
		// password gets 051 rather than 054.
		userLock = USER_LOCKED.equals(rec.get("user_lock"));
		if (userLock) {
			showMessage(MessageUtil.BUSINESS_ERROR_LOGON_INVALID_PASSWORD_LOCK_054);
			return;
		}
		// NVL turns missing columns into text; useractive takes the raw user_lock value.
		BKBUser bku = BKBUser.getCurrentUserObj();
		bku.setUserid(Utils.NVL(rec.get("user_id")));
		bku.setUsername(Utils.NVL(rec.get("user_name")));
		bku.setUserlevel(Utils.NVL(rec.get("user_level")));
		bku.setUseroffcode(Utils.NVL(rec.get("user_office")));
		bku.setUseractive(Utils.NVL(rec.get("user_lock")));
		// These inherited steps run only after the session user is filled.
		applyUser();
		checkLoginSession();
		gotoMain();
	}

	/**
	 * Shows the message of the given code with its text and detail looked up in MessageUtil.
	 */
	private void showMessage(String code) {
		genMessage(false, code, MessageUtil.getMessage(code), MessageUtil.getMessageDetail(code));
	}

	@Override
	protected String doGoQuery() {
		return "";
	}

	@Override
	protected String doGoInsert() {
		return "";
	}

	@Override
	protected void toDB() {
	}

	@Override
	protected void toScreen() {
	}
}
