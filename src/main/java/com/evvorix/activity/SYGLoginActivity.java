/*
 * Runs the account login screen: it fills the fields from saved preferences or a user file, checks
 * the input, and calls WZSDK to log in or to register a visitor. Each result arrives in a listener
 * callback. On success the callback updates the static AppConfig fields, stores the account, posts
 * a LoginMessageinfo to EVVORIX.handler as what 1, then sends a code to this activity's own
 * handler, which shows a message and finishes. On failure the callback sends code 20 and the
 * handler shows the text. The account dropdown needs inipopWindow to run before ShowPopupTask,
 * because handler code 14 reads the mRectSrc and popupWindow it creates.
 */
package com.evvorix.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvorix.common.EVVORIX;
import com.evvorix.config.AppConfig;
import com.evvorix.http.ApiAsyncTask;
import com.evvorix.http.ApiRequestListener;
import com.evvorix.model.LoginMessage;
import com.evvorix.model.LoginMessageinfo;
import com.evvorix.sdk.WZSDK;
import com.evvorix.utils.Seference;
import com.evvorix.utils.UserInfo;
import com.evvorix.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SYGLoginActivity extends SYGBaseActivity implements View.OnClickListener {

	private EditText mEdtuser;

	private EditText mEdiepassword;

	private Button mbutlogin;
	private PopupWindow popupWindow;

	private TextView mTevdirectly;

	private TextView mTevregister;

	private TextView mTevforgetpassword;

	private ImageView mImvuserlist;
	private Rect mRectSrc;

	/**
	 * Parallel lists: index i in each of the three refers to the same stored account. They are
	 * refilled by insertDataFromFile or insertDataFromSeference, and the popup's item click reads
	 * all three at one shared position.
	 */
	List<String> moreCountList = new ArrayList<String>();
	List<String> morePwdList = new ArrayList<String>();
	List<String> moreUidList = new ArrayList<String>();

	private String user;

	private String password;

	List<HashMap<String, String>> contentList = new ArrayList<HashMap<String, String>>();
	private ApiAsyncTask mLoginTask, mRegisterTask;

	private UserInfo mUserinfo;

	/**
	 * Agent value from Utils.getAgent, passed to both the logon and the register calls.
	 */
	private String ver_id;

	private Seference mSeference;
	/**
	 * Schedules ShowPopupTask for the dropdown; onDestroy cancels it.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(SYGLoginActivity.this,
				"syglogin_main", "layout"));
		initView();
	}

	private void initView() {
		Utils.getSeferencegame(SYGLoginActivity.this);

		mEdtuser = (EditText) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_edit_user", "id"));
		mEdiepassword = (EditText) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_edit_pwd", "id"));
		mbutlogin = (Button) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_login", "id"));
		mTevdirectly = (TextView) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_directly", "id"));
		mTevregister = (TextView) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_register", "id"));
		mTevforgetpassword = (TextView) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_forgetpassword", "id"));
		mImvuserlist = (ImageView) findViewById(AppConfig.resourceId(
				SYGLoginActivity.this, "userlist", "id"));

		mbutlogin.setOnClickListener(this);
		mTevdirectly.setOnClickListener(this);
		mTevregister.setOnClickListener(this);
		mTevforgetpassword.setOnClickListener(this);
		mImvuserlist.setOnClickListener(this);

		ver_id = Utils.getAgent(SYGLoginActivity.this);
		timer = new Timer();
		mSeference = new Seference(SYGLoginActivity.this);
		mUserinfo = new UserInfo();
		// Saved preferences take priority over the user file; only the first preference entry
		// ("account_1", "password_1", "uid_1") is put into the fields and AppConfig.saveMap.
		if (mSeference.isExitData()) {
			String temUser = mSeference.getPreferenceData(
					"account_file_name", "account_1");
			String temPwd = mSeference.getContentPW("password_1");
			String temUid = mSeference.getPreferenceData(
					"account_file_name", "uid_1");
			mEdtuser.setText(temUser);
			mEdiepassword.setText(temPwd);
			AppConfig.saveMap(temUser, temPwd, temUid);
		} else if (mUserinfo.isFile()) {
			// Besides filling the three lists, this copies every valid file record into mSeference
			// through saveAccount.
			insertDataFromFile();
			// 文件中可能没有有效账号
			if (!moreCountList.isEmpty()) {
				// Index 0 is the first valid record in file order, so "user0" wins when it is well
				// formed.
				String temUser = moreCountList.get(0);
				String temPwd = morePwdList.get(0);
				String temUid = moreUidList.get(0);
				mEdtuser.setText(temUser);
				mEdiepassword.setText(temPwd);
				AppConfig.saveMap(temUser, temPwd, temUid);
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Timer.cancel discards any ShowPopupTask still waiting, so no code 14 is posted once the
		// activity is gone.
		timer.cancel();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == AppConfig.resourceId(SYGLoginActivity.this,
				"syg_login", "id")) {
			user = mEdtuser.getText().toString();
			password = mEdiepassword.getText().toString();
			// An empty account is reported before an empty password; login runs only when both are
			// non-empty.
			if (TextUtils.isEmpty(user)) {
				showMsg("账号不能为空！");
			} else if (TextUtils.isEmpty(password)) {
				showMsg("密码不为空！");
			} else {
				login(user, password);
			}
		} else if (v.getId() == AppConfig.resourceId(SYGLoginActivity.this,
				"syg_directly", "id")) {
			// Visitor registration sends empty name, password and code with visitor flag "1"; the
			// name and password to keep come back from the server through getUname and getPwd.
			getRegister("", "", "", "1");
		} else if (v.getId() == AppConfig.resourceId(SYGLoginActivity.this,
				"syg_register", "id")) {
			Intent intent = new Intent();
			intent.setClass(this, SYGRegisterActivity.class);
			startActivity(intent);
		} else if (v.getId() == AppConfig.resourceId(SYGLoginActivity.this,
				"syg_forgetpassword", "id")) {
			Intent intent = new Intent();
			intent.setClass(this, SYGForgetpasswordActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("url", AppConfig.FPWD);
			startActivity(intent);
		} else if (v.getId() == AppConfig.resourceId(SYGLoginActivity.this,
				"userlist", "id")) {
			// Both stored sources lead to the same steps; the 5 ms task posts code 14 so the popup
			// is shown from the handler rather than from the timer thread.
			if (mSeference.isExitData()) {// 更新数据，让其显示出本地所有的用户
				inipopWindow();
				timer.schedule(new ShowPopupTask(), 5);
			} else if (mUserinfo.isFile()) {
				inipopWindow();
				timer.schedule(new ShowPopupTask(), 5);
			} else {
				showMsg("亲,快点登陆吧!");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A visitor account in tempMap wins over loginMap, and the two maps use different password
		// keys ("password" and "pwd"). isFirst is cleared before login so a later onResume does
		// not log in again.
		if (AppConfig.tempMap.size() != 0) { // 有游客账号
			mEdtuser.setText(AppConfig.tempMap.get("user"));
			mEdiepassword.setText(AppConfig.tempMap.get("password"));
			this.user = mEdtuser.getText().toString();
			this.password = mEdiepassword.getText().toString();
			if (AppConfig.isFirst) { // 点击游客登陆
				AppConfig.isFirst = false;
				login(user, password);
			}
		} else if (AppConfig.loginMap.size() != 0) { // 按钮登陆的账号
			mEdtuser.setText(AppConfig.loginMap.get("user"));
			mEdiepassword.setText(AppConfig.loginMap.get("pwd"));
		}

	}

	private void login(final String userName, final String passWord) {

		mLoginTask = WZSDK.get().startLogon(SYGLoginActivity.this,
				AppConfig.appId, AppConfig.appKey, ver_id, userName, passWord,
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						// A null result is treated like a network failure and reported as "fail"
						// with empty fields.
						if (obj != null) {
							LoginMessage result = (LoginMessage) obj;
							if (result.getResult()) {

								AppConfig.gametoken = result.getGametoken();
								AppConfig.time = result.getTime();
								AppConfig.uid = result.getUid();
								AppConfig.userName = userName;
								AppConfig.USERURL = result.getUserurl();
								AppConfig.ORDERURL = result.getOrderurl();
								AppConfig.libaourl = result.getLibaourl();
								// The success info goes to EVVORIX.handler first; the account is
								// then stored in preferences, in the game-user data and in
								// AppConfig.saveMap before code 5 closes the screen.
								wrapaLoginInfo("success",
										result.getMsg(), userName,
										result.getUid(), result.getTime(),
										result.getGametoken(), AppConfig.Sessid);
								mSeference.saveAccount(userName, passWord,
										result.getUid());
								Utils.saveSeferencegameuser(SYGLoginActivity.this,result);// 保存用户信息
								AppConfig.saveMap(userName, passWord,
										result.getUid());
								sendData(5, obj, handler);
							} else {
								wrapaLoginInfo("fail", "", "", "",
										"", "", "");
								// 提示用户登陆失败
								sendData(20, result.getMsg(),
										handler);

							}
						} else {
							wrapaLoginInfo("fail", "", "", "", "",
									"", "");
							// 提示用户登陆失败
							sendData(20,
									"网络连接失败，请检查您的网络连接!", handler);
						}
					}

					@Override
					public void onError(int statusCode) {
						// The HTTP status is appended to the message, so status 500 shows the
						// network text ending in "500".
						sendData(20, "网络连接失败，请检查您的网络连接!"
								+ statusCode, handler);
					}
				});
	}

	/**
	 * Wraps a login outcome for EVVORIX.handler as message what 1. type is "success" or "fail",
	 * and the token argument is stored as the sessid; callers pass AppConfig.Sessid on success and
	 * empty strings on failure.
	 */
	private void wrapaLoginInfo(String type, String msg, String username,
			String uid, String time, String gametoken, String token) {

		LoginMessageinfo login = new LoginMessageinfo();
		login.setMsg(msg);
		login.setResult(type);
		login.setTime(time);
		login.setGametoken(gametoken);
		login.setUid(uid);
		login.setSessid(token);
		Message mssg = new Message();
		mssg.obj = login;
		mssg.what = 1;
		EVVORIX.handler.sendMessage(mssg);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Pressing back reports a "fail" result with msg "back" before the key is passed on to
			// the default handling.
			wrapaLoginInfo("fail", "back", "", "", "", "", "");
		}
		return super.onKeyDown(keyCode, event);
	}

	// 注册
	public void getRegister(final String username, final String password,
			final String verifycode, final String visitor) {
		// Mirrors login but stores the name and password returned by the server and sends code 4;
		// unlike code 5, code 4 leaves AppConfig.isShow unchanged.
		mRegisterTask = WZSDK.get().startRegister(SYGLoginActivity.this,
				AppConfig.appId, AppConfig.appKey, ver_id, username, password,
				verifycode, visitor, new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							LoginMessage result = (LoginMessage) obj;
							if (result.getResult()) {
								AppConfig.gametoken = result.getGametoken();
								AppConfig.time = result.getTime();
								AppConfig.uid = result.getUid();
								AppConfig.USERURL = result.getUserurl();
								AppConfig.ORDERURL = result.getOrderurl();
								AppConfig.userName = result.getUname();
								AppConfig.libaourl = result.getLibaourl();
								wrapaLoginInfo("success", "登录成功",
										result.getUname(), result.getUid(),
										result.getTime(),
										result.getGametoken(), AppConfig.Sessid);
								Utils.saveSeferencegameuser(SYGLoginActivity.this,result);
								mSeference.saveAccount(result.getUname(),
										result.getPwd(), result.getUid());
								AppConfig.saveMap(result.getUname(),
										result.getPwd(), result.getUid());

								sendData(4, obj, handler);

							} else {
								wrapaLoginInfo("fail", "", "", "",
										"", "", "");
								sendData(20, result.getMsg(),
										handler);
							}
						} else {
							wrapaLoginInfo("fail", "", "", "", "",
									"", "");
							sendData(20,
									"网络连接失败，请检查您的网络连接!", handler);
						}
					}

					@Override
					public void onError(int statusCode) {

						// Unlike the null-result branch, this error branch appends the status code
						// to the network message.
						wrapaLoginInfo("fail", "", "", "", "", "",
								"");
						sendData(20, "网络连接失败，请检查您的网络连接!"
								+ statusCode, handler);

					}
				});
	}

	/**
	 * Declared as a field, so it is bound to the thread that builds the activity. Codes: 4 (after
	 * register) and 5 (after login) save the user to SD and finish, 20 shows msg.obj as text, 14
	 * shows the account popup.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				EVVORIX.saveUserToSd(SYGLoginActivity.this);
				showMsg("登录成功");
				SYGLoginActivity.this.finish();

				break;

			case 5:
				AppConfig.isShow = true;
				EVVORIX.saveUserToSd(SYGLoginActivity.this);
				showMsg("登录成功");
				SYGLoginActivity.this.finish();

				break;
			case 20:
				String resultmsg = (String) msg.obj;
				showMsg(resultmsg);
				break;
			case 14:
				mEdtuser.getGlobalVisibleRect(mRectSrc);
				// Anchors the popup at the field's bottom-left corner. For a rect with left 40,
				// right 440, top 100 and bottom 180: centerX 240 − 400/2 gives x 40, and centerY
				// 140 + 80/2 gives y 180.
				int x = mRectSrc.centerX() - (mRectSrc.width() / 2);
				int y = mRectSrc.centerY() + (mRectSrc.height() / 2);
				popupWindow.showAtLocation((View) SYGLoginActivity.this
						.findViewById(AppConfig.resourceId(
								SYGLoginActivity.this, "linear", "id")),
						Gravity.NO_GRAVITY, x, y);
				break;
			}
		}
	};

	private void inipopWindow() {
		// A fresh Rect is measured each time the list opens; its width later becomes the popup
		// width.
		mRectSrc = new Rect();
		mEdtuser.getGlobalVisibleRect(mRectSrc);
		View contentView = LayoutInflater.from(SYGLoginActivity.this).inflate(
				AppConfig.resourceId(SYGLoginActivity.this, "sygpopwindow",
						"layout"), null);
		// Any touch on the popup content dismisses it; returning false lets the view go on
		// handling the touch itself.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
		// Reloads the three lists each time the popup is built, so they show the current saved
		// accounts.
		if (mSeference.isExitData()) {
			insertDataFromSeference();
		} else {
			insertDataFromFile();
		}

		ListView myListView = (ListView) contentView
				.findViewById(AppConfig.resourceId(SYGLoginActivity.this,
						"poplist", "id"));
		myListView.setAdapter(new ArrayAdapter<String>(SYGLoginActivity.this,
				AppConfig.resourceId(SYGLoginActivity.this, "sygitem_count_list", "layout"), AppConfig
						.resourceId(SYGLoginActivity.this, "TextView", "id"), moreCountList));
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes all three parallel lists; the chosen uid goes straight into
				// AppConfig.uid instead of through saveMap.
				mEdtuser.setText(moreCountList.get(position));
				mEdiepassword.setText(morePwdList.get(position));
				AppConfig.uid = moreUidList.get(position);
				popupWindow.dismiss();
			}
		});

		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives touches and keys while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(AppConfig.resourceId(
				SYGLoginActivity.this, "syg_popwindow_anim_style", "style"));
		popupWindow.setWidth(mRectSrc.width());

	}

	/**
	 * Reads keys "user0" to "user(n-1)", where n is map.size(), each holding "name:pwd:uid".
	 * "alice:secret:42" splits into 3 parts and is kept. "alice:secret" and "alice:secret:" both
	 * give 2 parts, because split drops trailing empty strings, so they are skipped. A missing key
	 * is skipped too.
	 */
	private void insertDataFromFile() {
		moreCountList.clear();
		morePwdList.clear();
		moreUidList.clear();
		String user, pwd, uid;
		HashMap<String, String> mapInsertMsg = new HashMap<String, String>();
		Map<String, String> map = mUserinfo.userMap();
		for (int i = 0; i < map.size(); i++) {
			if (map.get("user" + i) != null
					&& (map.get("user" + i).split(":").length == 3)) {
				user = map.get("user" + i).split(":")[0];
			} else {
				user = "empty";
			}
			if (map.get("user" + i) != null
					&& (map.get("user" + i).split(":").length == 3)) {
				pwd = map.get("user" + i).split(":")[1];
			} else {
				pwd = "empty";
			}
			if (map.get("user" + i) != null
					&& (map.get("user" + i).split(":").length == 3)) {
				uid = map.get("user" + i).split(":")[2];
			} else {
				uid = "empty";
			}
			// A record is kept only when all three parts came from a three-part split; any "empty"
			// marker skips it.
			if (uid.equals("empty") || user.equals("empty")
					|| pwd.equals("empty")) {
				continue;
			} else {
				moreCountList.add(user);
				morePwdList.add(pwd);
				moreUidList.add(uid);
			}
		}
		// Second pass, in reverse, writes the same valid records into preferences, so index 0 is
		// saved last.
		for (int i = map.size() - 1; i >= 0; i--) {
			if (map.get("user" + i) != null
					&& (map.get("user" + i).split(":").length == 3)) {
				user = map.get("user" + i).split(":")[0];
			} else {
				user = "empty";
			}
			if (map.get("user" + i) != null
					&& (map.get("user" + i).split(":").length == 3)) {
				pwd = map.get("user" + i).split(":")[1];
			} else {
				pwd = "empty";
			}
			if (map.get("user" + i) != null
					&& (map.get("user" + i).split(":").length == 3)) {
				uid = map.get("user" + i).split(":")[2];
			} else {
				uid = "empty";
			}
			if (user.equals("empty") || pwd.equals("empty")
					|| uid.equals("empty")) {
				continue;
			} else {
				mSeference.saveAccount(user, pwd, uid);
			}
		}

	}

	/**
	 * The lists are cleared first and stay empty when getContentList returns null; the method
	 * returns false only in that case.
	 */
	public boolean insertDataFromSeference() {
		moreCountList.clear();
		morePwdList.clear();
		moreUidList.clear();
		contentList = mSeference.getContentList();
		if (contentList != null) {
			for (int i = 0; i < contentList.size(); i++) {
				// Each preference row supplies the keys "account", "password" and "uid", in the
				// same row order for all three lists.
				moreCountList.add(contentList.get(i).get("account"));
				morePwdList.add(contentList.get(i).get("password"));
				moreUidList.add(contentList.get(i).get("uid"));
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Runs on the Timer thread, so it only posts code 14 and leaves all view work to handler.
	 */
	private class ShowPopupTask extends TimerTask {

		@Override
		public void run() {
			Message message = new Message();
			message.what = 14;
			handler.sendMessage(message);
		}
	}
}
