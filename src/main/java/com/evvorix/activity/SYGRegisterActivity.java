/*
 * Registers a user either by phone number with an SMS code or by account name and password,
 * switching between two panels in one layout. onClick dispatches every button by its resolved view
 * id. The code button starts a background thread that posts ticks to myHandler, which counts down
 * on the button while flag stays true. getCode and getRegister send requests through WZSDK and
 * forward each outcome to handler by code: 3 and 4 for success, 20 for any error text. A
 * successful registration stores the credentials in AppConfig.tempMap, saves the returned login,
 * sets two AppConfig flags and closes the screen.
 */
package com.evvorix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvorix.config.AppConfig;
import com.evvorix.http.ApiAsyncTask;
import com.evvorix.http.ApiRequestListener;
import com.evvorix.model.LoginMessage;
import com.evvorix.model.Msg;
import com.evvorix.sdk.WZSDK;
import com.evvorix.utils.Utils;

/**
 * 注册界面
 * 
 */
public class SYGRegisterActivity extends SYGBaseActivity implements
		View.OnClickListener {

	private ImageView mIgvback;
	private ImageView mIgvuserback;

	private TextView mTvuserregister;
	private TextView mTviphoneregister;

	private LinearLayout mLlphoneregister;
	private LinearLayout mLluserregister;

	private EditText mEdtiphone;
	private EditText mEduser;
	private EditText mEdpassword;
	private CheckBox mCbregister;

	private String phone;
	private String code;
	private String user;
	private String password;
	private String password2;
	private String ver_id;
	private EditText mEdtcode;
	private EditText mEdpassword2;
	private Button mBtserregisterbt;// 用户注册
	private Button mBtphoneregister;// 手机注册
	private Button mButcode;// 获取验证码

	private ApiAsyncTask mCodeTask;
	private ApiAsyncTask mRegisterTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name through AppConfig.resourceId, as are all views bound in
		// initView.
		setContentView(AppConfig.resourceId(this, "sygphoneregister", "layout"));
		initView();
	}

	private void initView() {
		mIgvback = (ImageView) findViewById(AppConfig.resourceId(this,
				"syg_iphoneback", "id"));
		mIgvuserback = (ImageView) findViewById(AppConfig.resourceId(this,
				"syg_userback", "id"));

		mTvuserregister = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_userregistertv", "id"));
		mLlphoneregister = (LinearLayout) findViewById(AppConfig.resourceId(
				this, "syg_phoneregisterl", "id"));
		mLluserregister = (LinearLayout) findViewById(AppConfig.resourceId(
				this, "syg_userregisterl", "id"));
		mTviphoneregister = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_iphoneregister", "id"));

		mEduser = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_user", "id"));
		mEdpassword = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_password", "id"));
		
		mCbregister = (CheckBox) findViewById(AppConfig.resourceId(this, "register_checkbox", "id"));
		// Only mEdpassword switches between plain and masked text; mEdpassword2 keeps whatever the
		// layout sets.
		mCbregister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCbregister.isChecked()){
					mEdpassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}else{
					mEdpassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				
			}
		});

		mEdtiphone = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_iphone", "id"));
		mButcode = (Button) findViewById(AppConfig.resourceId(this,
				"syg_codebt", "id"));
		mButcode.setOnClickListener(this);
		mIgvback.setOnClickListener(this);
		mIgvuserback.setOnClickListener(this);
		mTvuserregister.setOnClickListener(this);
		mTviphoneregister.setOnClickListener(this);
		// The agent string is sent as ver_id with both the SMS and the register requests, so it is
		// set here before any button can fire.
		ver_id = Utils.getAgent(this);

		mBtphoneregister = (Button) findViewById(AppConfig.resourceId(this,
				"syg_phoneregister", "id"));
		mBtphoneregister.setOnClickListener(this);
		mEdtcode = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_cord", "id"));
		mBtserregisterbt = (Button) findViewById(AppConfig.resourceId(this,
				"syg_userregisterbt", "id"));
		mBtserregisterbt.setOnClickListener(this);

		mEdpassword2 = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_password2", "id"));
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on each click and compared in turn; both back icons simply
		// finish.
		if (v.getId() == AppConfig.resourceId(this, "syg_iphoneback", "id")) {
			finish();
		} else if (v.getId() == AppConfig.resourceId(this, "syg_userback", "id")) {
			finish();
		} else if (v.getId() == AppConfig.resourceId(this,
				"syg_userregistertv", "id")) {// 用户注册入口
			// Showing one panel always hides the other, so exactly one form is visible after
			// either switch.
			mLlphoneregister.setVisibility(View.GONE);
			mLluserregister.setVisibility(View.VISIBLE);
		} else if (v.getId() == AppConfig.resourceId(this,
				"syg_iphoneregister", "id")) {// 手机注册入口

			mLlphoneregister.setVisibility(View.VISIBLE);
			mLluserregister.setVisibility(View.GONE);

		} else if (v.getId() == AppConfig.resourceId(this, "syg_codebt", "id")) {// 获取验证码
			phone = mEdtiphone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else {
				// The SMS request goes out first; then the button is disabled and a thread posts
				// code 666 to myHandler about every 900 ms until the handler clears flag.
				getCode(phone);
				flag = true;
				mButcode.setClickable(false);
				mButcode.setText("发送60秒");
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (flag) {
							myHandler.sendEmptyMessage(666);
							try {
								Thread.sleep(900);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}
		} else if (v.getId() == AppConfig.resourceId(this,
				"syg_phoneregister", "id")) {// 手机注册
			phone = mEdtiphone.getText().toString().trim();
			code = mEdtcode.getText().toString().trim();
			password2 = mEdpassword2.getText().toString().trim();
			// Fields are checked in the order phone, code, password, and the first empty one is
			// reported; the phone number becomes the account name, with password2 as its password.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(password2)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				getRegister(phone, password2, code, "");
			}
		} else if (v.getId() == AppConfig.resourceId(this,
				"syg_userregisterbt", "id")) {// 用户注册
			user = mEduser.getText().toString().trim();
			password = mEdpassword.getText().toString().trim();
			if (TextUtils.isEmpty(user)) {
				Toast.makeText(this, "请输入账号", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(password)) {
				Toast.makeText(this, "请输入密码", Toast.LENGTH_LONG).show();
			} else {
				// Account registration sends an empty verification code and an empty visitor
				// value.
				getRegister(user, password, "", "");
			}
		}

	}

	/**
	 * Shared by the UI thread and the tick thread: the thread loops while it is true, and
	 * myHandler sets it false when the countdown ends.
	 */
	private boolean flag = true;
	/**
	 * Number of ticks already shown in the current countdown.
	 */
	private int j = 0;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 666:
				int i = 60;

				// Each tick shows 60 - j, then increments j. The first tick shows 60, and the
				// sixty-first finds j = 60 and restores the button, so a run lasts 61 ticks,
				// roughly 55 seconds at 900 ms.
				if (i - j == 0) {
					mButcode.setClickable(true);
					flag = false;
					mButcode.setTextColor(getResources().getColor(
							AppConfig.resourceId(SYGRegisterActivity.this,
									"sygfont_white", "color")));
					mButcode.setText("获取验证码");
					// j is reset here and not incremented, so the next countdown starts at 0.
					j = 0;
					break;
				} else {
					mButcode.setText("发送" + (i - j) + "秒");
				}
				j++;
				break;
			}
		}
	};

	public void getCode(String mobile) {
		// A Msg whose result is true goes to case 3. A false result carries its server message to
		// case 20, and a null reply sends the network text to case 20.
		mCodeTask = WZSDK.get().startRequestSMS(this, AppConfig.appId, AppConfig.appKey,
				ver_id, mobile, "1", new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							Msg result = (Msg) obj;
							if (result.getResult()) {
								sendData(3, obj, handler);
							} else {
								sendData(20, result.getMsg(), handler);
							}
						} else {
							sendData(20,"网络连接失败，请检查您的网络连接!",handler);
						}
					}

					// A request error is shown; the countdown keeps running either way.
					@Override
					public void onError(int statusCode) {
						sendData(20,"网络连接失败，请检查您的网络连接!" + statusCode,handler);
					}
				});
	}

	public void getRegister(String username, String password, String verifycode,
			String visitor) {

		// Inside the listener, username and password are this method's parameters, which shadow
		// the fields of the same name; the listener can capture them because they are never
		// reassigned.
		mRegisterTask = WZSDK.get().startRegister(this, AppConfig.appId, AppConfig.appKey,
				ver_id, username, password, verifycode, visitor, new ApiRequestListener() {

					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							LoginMessage result = (LoginMessage) obj;
							if (result.getResult()) {


								// Stores the entered name and, when password is empty, the
								// verification code in its place. The returned LoginMessage is
								// saved through Utils before code 4 is sent.
								AppConfig.tempMap.put("user", username);
                                String passWord = password;
                               if (TextUtils.isEmpty(password)){
                                   passWord = verifycode;
                               }
                                Utils.saveSeferencegameuser(SYGRegisterActivity.this,result);
								AppConfig.tempMap.put("password", passWord);
								sendData(4, obj, handler);
							} else {
								sendData(20, result.getMsg(), handler);
							}
						} else {
							sendData(20,"网络连接失败，请检查您的网络连接!",handler);
						}
					}

					@Override
					public void onError(int statusCode) {
						sendData(20,"网络连接失败，请检查您的网络连接!" + statusCode,handler);
					}
				});
	}

	/**
	 * ------------------------------ >网络回调<-----------------------------
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Success of the SMS request only shows the server message, since the countdown
			// already started on click.
			case 3: {// 获取验证码
				Msg result = (Msg) msg.obj;
				showMsg(result.getMsg());
				break;
			}
			case 4: {// 注册
				LoginMessage result = (LoginMessage) msg.obj;
				showMsg(result.getMsg());
				// Raises AppConfig.isShow and isFirst after showing the server message, then
				// closes the register screen.
				AppConfig.isShow = true;
				AppConfig.isFirst = true;
				SYGRegisterActivity.this.finish();
				break;
			}
			// Every failure path from both requests arrives here as plain text.
			case 20: {// 服务器返回错误信息
				String result = (String) msg.obj;
				showMsg(result);
				break;
			}
			}
		}
	};

}
