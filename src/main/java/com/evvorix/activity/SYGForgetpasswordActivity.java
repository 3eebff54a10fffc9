/*
 * Lets a user reset a password with a phone number and an SMS code. The code button requests an
 * SMS through WZSDK and starts a background thread that sends countdown ticks to myHandler. The
 * reset button submits the phone and code the same way. Both request callbacks post their results
 * to myHandler with a message code (3, 13 or 20), so all toasts and view changes happen on the
 * main thread, and a successful reset closes the screen. The fields flag and j hold countdown
 * state shared between the ticking thread and the handler.
 */
package com.evvorix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvorix.config.AppConfig;
import com.evvorix.http.ApiAsyncTask;
import com.evvorix.http.ApiRequestListener;
import com.evvorix.model.Msg;
import com.evvorix.sdk.WZSDK;
import com.evvorix.utils.Utils;

// 修改密码
public class SYGForgetpasswordActivity extends SYGBaseActivity implements
		View.OnClickListener {

	private ImageView mIvback;

	private EditText mEdchageiphone;
	private EditText mEdchagecode;

	private Button mBchangecodebt;
	private Button mBchangepassword;

	/**
	 * Keeps the countdown thread looping; the handler clears it when the count runs out.
	 */
	private boolean flag = true;

	/**
	 * Counts the ticks handled so far; the label shows 60 minus this value.
	 */
	private int j = 0;

	/**
	 * The returned request tasks are stored but not read in this class.
	 */
	private ApiAsyncTask mCodeTask;
	private ApiAsyncTask mResetTask;
	private String phone;
	private String ver_id;
	private String code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppConfig.resourceId(this, "syg_changepassword",
				"layout"));
		initView();
	}

	private void initView() {
		// 返回按钮
		mIvback = (ImageView) findViewById(AppConfig.resourceId(this,
				"syg_changeback", "id"));
		mIvback.setOnClickListener(this);

		// 手机号码
		mEdchageiphone = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_changeiphone", "id"));

		// 验证码
		mEdchagecode = (EditText) findViewById(AppConfig.resourceId(this,
				"syg_edit_changecord", "id"));

		// 获取验证码按钮
		mBchangecodebt = (Button) findViewById(AppConfig.resourceId(this,
				"syg_changecodebt", "id"));

		// 修改密码按钮
		mBchangepassword = (Button) findViewById(AppConfig.resourceId(this,
				"syg_changepassword", "id"));

		mBchangecodebt.setOnClickListener(this);
		mBchangepassword.setOnClickListener(this);

		ver_id = Utils.getAgent(this);

	}

	@Override
	public void onClick(View v) {

		// View ids are looked up by resource name on each click rather than held as constants.
		if (v.getId() == AppConfig.resourceId(this, "syg_changeback", "id")) {
			// 退出
			finish();

		} else if (v.getId() == AppConfig.resourceId(this, "syg_changecodebt",
				"id")) {

			// 判断手机号码
			phone = mEdchageiphone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();

			} else {
				// 获取验证码
				getCode(phone);
				// 请求验证码之后让其倒数
				flag = true;
				// Blocks a second code request while the countdown runs.
				mBchangecodebt.setClickable(false);
				mBchangecodebt.setText("发送60秒");
				// Ticks every 900 ms until flag is cleared; each tick goes through myHandler
				// because views may only be changed on the main thread.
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
		} else if (v.getId() == AppConfig.resourceId(this, "syg_changepassword",
				"id")) {

			// 判断手机号码
			phone = mEdchageiphone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();

			} else {
				// 得到验证码
				code = mEdchagecode.getText().toString().trim();

				// Both fields must be non-empty before the reset request goes out; nothing else
				// about them is checked here.
				if (TextUtils.isEmpty(code)) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
				} else {

					// 提交重置密码
					getResetPwd(phone, code);

				}
			}

		}

	}

	/**
	 * 更新Handler来更新界面
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 20 carries a plain text message, 3 and 13 carry a Msg result, and 666 is a
			// countdown tick.
			switch (msg.what) {
			case 20: {
				String resultmsg = (String) msg.obj;
				showMsg(resultmsg);
				break;
			}
			case 3: {
				Msg result = (Msg) msg.obj;
				showMsg(result.getMsg());
				break;
			}
			case 13: {
				Msg resetmsg = (Msg) msg.obj;
				showMsg(resetmsg.getMsg());
				// Code 13 is only sent after a successful reset, so the screen closes only then.
				finish();
				break;
			}
			case 666: {

				// Ticks with j from 0 to 59 show 60 down to 1; the 61st tick, with j at 60,
				// restores the button, stops the thread and resets j for the next request.
				if (60 - j == 0) {
					mBchangecodebt.setClickable(true);
					flag = false;
					mBchangecodebt.setTextColor(getResources().getColor(
							AppConfig.resourceId(SYGForgetpasswordActivity.this,
									"bgfont_white", "color")));
					mBchangecodebt.setText("获取验证码");
					j = 0;
					break;

				} else {

					mBchangecodebt.setText("发送" + (60 - j) + "秒");
				}
				j += 1;
				break;
			}

			}
		}
	};

	/**
	 * 请求短信验证码
	 */
	public void getCode(String mobile) {
		// The fixed "3" is passed as the SMS request type for this screen.
		mCodeTask = WZSDK.get().startRequestSMS(this, AppConfig.appId,
				AppConfig.appKey, ver_id, mobile, "3",
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						// A null result is reported with the same network error text as onError.
						if (obj != null) {
							Msg result = (Msg) obj;
							if (result.getResult()) {
								sendData(3, obj, myHandler);
							} else {
								sendData(20, result.getMsg(), myHandler);
							}
						} else {
							sendData(20, "网络连接失败，请检查您的网络连接!", myHandler);
						}
					}

					@Override
					public void onError(int statusCode) {
						sendData(20, "网络连接失败，请检查您的网络连接!", myHandler);
					}
				});
	}

	/**
	 * 修改密码提交
	 */
	public void getResetPwd(String mobile, String code) {
		mResetTask = WZSDK.get().startResetPwd(this, AppConfig.appId,
				AppConfig.appKey, ver_id, phone, code,
				new ApiRequestListener() {
					@Override
					public void onSuccess(Object obj) {
						if (obj != null) {
							Msg msg = (Msg) obj;

							if (msg.getResult()) {

								// Set only on a successful reset, before the closing message is
								// posted.
								AppConfig.isShow = true;

								sendData(13, obj, myHandler);
							} else {
								sendData(20, msg.getMsg(), myHandler);
							}

						} else {
							sendData(20, "网络连接失败，请检查您的网络连接!", myHandler);
						}
					}

					@Override
					public void onError(int statusCode) {
						sendData(20, "网络连接失败，请检查您的网络连接!", myHandler);
					}
				});
	}

}
