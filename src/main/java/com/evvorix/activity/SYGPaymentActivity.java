/*
 * Opens a payment page URL, passed as the "url" extra, in whatever app handles ACTION_VIEW. It
 * then shows a non-cancelable dialog telling the user to check their order records. Confirming
 * that dialog sends "close" to EVVORIX.handler and finishes the activity. The class also holds a
 * pay-method flow. In it, initData copies the order fields from a PaymentInfo extra and initView
 * binds a grid of pay methods. The two request methods hand those fields and the handler to
 * PayRequest, and the handler's codes route replies to the config display, a relaunch of this
 * activity for a pay URL, or the result dialog.
 */
package com.evvorix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvorix.adapter.PaymethodAdapter;
import com.evvorix.common.EVVORIX;
import com.evvorix.config.AppConfig;
import com.evvorix.http.ApiAsyncTask;
import com.evvorix.model.PayConfig;
import com.evvorix.model.PayData;
import com.evvorix.model.PayMsg;
import com.evvorix.model.PaymentInfo;
import com.evvorix.sdk.PayRequest;
import com.evvorix.view.ResultDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付界面
 * 
 */
public class SYGPaymentActivity extends SYGBaseActivity {
	public PaymentInfo payInfo;
	public String appKey = "";
	public String agent = "";
	public String serverId ="";
	public String billNo = "";
	public String amount = "";
	public String extraInfo = "";
	public String subject = "";
	public String uid = "";
	public String isTest = "";
	public String oritation = "";
	public String pt = "";
	public String gudinjine = "";
	private String rolename;
	private String level;
	private String gameuid;
	private String roleid;
	/**
	 * Gate for turnToActivity: true lets one relaunch through, after which it stays false until
	 * onActivityResult receives request code 10 with data.
	 */
	private Boolean ispay = true;

	private TextView msygusername;// 用户名
	private TextView msygmoeny;
	private TextView msygpingtai;
	private TextView msygqq;// QQ
	private TextView mJihpone;// 电话

	private GridView msygcardgrid;// 支付界面
	private List<PayData> msygpaydataList;
	private PaymethodAdapter msygPaymethodAdapter;

	private ImageView msygback;
	private ResultDialog nsygresultdialog;

	private ApiAsyncTask msygpaytask;
	private ApiAsyncTask msyginittask;

    private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requires extras carrying a "url" string, as turnToActivity supplies; the page opens in
		// another app while this screen only shows the dialog.
		url = getIntent().getExtras().getString("url");
		openUrl(url);
		showResult("支付结果请查看订单记录");
	}

	private void initView() {

		msygback = (ImageView) findViewById(AppConfig.resourceId(this,
				"syg_backiv", "id"));
		msygusername = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_usernametv", "id"));
		msygmoeny = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_moneytv", "id"));
		msygpingtai = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_pingtaitv", "id"));
		msygqq = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_qqtv", "id"));
		mJihpone = (TextView) findViewById(AppConfig.resourceId(this,
				"syg_iphoentv", "id"));
		msygcardgrid = (GridView) findViewById(AppConfig.resourceId(this,
				"syg_cardgrid", "id"));
		
		// Uses whatever msygpaydataList holds at this moment, so initData must run first to give
		// it a list; initConfigData later swaps in a new adapter.
		msygPaymethodAdapter = new PaymethodAdapter(this, msygpaydataList);
		msygcardgrid.setAdapter(msygPaymethodAdapter);

		msygcardgrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PayData paData = msygpaydataList.get(position);
				// The "platform" method is sent with pay target "2" and every other method with
				// "5"; paychar itself is passed on unchanged in both cases.
				if (paData.getPaychar().equals("platform")) {
					requestpayHttp("2",paData.getPaychar());
				} else {
					requestpayHttp("5",paData.getPaychar());
				}
			}
		});
		msygback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Notifies the host through EVVORIX.handler before closing, as the back key and
				// the result dialog also do.
				callBack("close");
				finish();

			}
		});
	}

	/**
	 * 解析 Intent数据
	 */
	public void initData() {
		if (getIntent() != null) {
			payInfo = getIntent().getParcelableExtra("syg_pay_info");

            // Requires a "syg_pay_info" PaymentInfo extra; each order field used by the two
            // request methods is copied from it here.
            appId = payInfo.getAppid();
			appKey = payInfo.getAppKey();
			agent = payInfo.getAgent();
            serverId = payInfo.getServerid();
			billNo = payInfo.getBillno();
			amount = payInfo.getAmount();
			extraInfo = payInfo.getExtrainfo();
			subject = payInfo.getSubject();
            uid = payInfo.getUid();
			pt = "0";

            // A null or empty uid from the order falls back to the uid held in AppConfig.
            if ((uid == null) || (uid.equals(""))){
                uid = AppConfig.uid;
            }

			isTest = payInfo.getIstest();
			rolename = payInfo.getRolename();
			level = payInfo.getRolelevel();
			roleid = payInfo.getRoleid();
			// Starts with an empty list so initView can build its adapter before any server pay
			// list arrives.
			msygpaydataList = new ArrayList<PayData>();

		}
	}
	
	private void requestHttp() {
		// Same field set as requestpayHttp but with pay target "1" and an empty pay char, followed
		// by initRequest instead of CenterToPayRequest.
		PayRequest.get().handleData(this, appId, appKey, agent, billNo, uid,
				amount, "1", "", serverId, extraInfo, subject, isTest,
				rolename, level, gameuid, roleid, "", handler);
		PayRequest.get().initRequest(msyginittask);
	}

	
	public void initConfigData(PayConfig payConfig){
		try {
			msygpaydataList = payConfig.getPaylist();
			msygPaymethodAdapter = new PaymethodAdapter(this, msygpaydataList);
			msygPaymethodAdapter.notifyDataSetChanged();
			msygcardgrid.setAdapter(msygPaymethodAdapter);
			
			// The shown amount is the integer amount times the config rate, e.g. amount "10" with
			// rate 10 shows a product of 100. A non-numeric amount throws here, and the empty
			// catch then skips every label after this one.
			msygmoeny.setText(Integer.parseInt(amount) * payConfig.getRate() + "");
			msygpingtai.setText(payConfig.getMoney() + "");
			msygqq.setText(AppConfig.initMap.get("qq")+"");
			
			mJihpone.setText(AppConfig.initMap.get("phone"));
			String nsygname = AppConfig.userName;
            // The user name label falls back to the AppConfig uid when no user name is stored.
            if((nsygname == null) || nsygname.equals("")){
                nsygname = AppConfig.uid;
            }
            msygusername.setText(nsygname +"");
		} catch (Exception e) {
		}
		
	}
	
	private void requestpayHttp(String paytarget, String paychar) {
		PayRequest.get().handleData(this, appId, appKey, agent, billNo, uid,
				amount, paytarget, paychar, serverId, extraInfo, subject,
				isTest, rolename, level, gameuid, roleid, "", handler);
		PayRequest.get().CenterToPayRequest(msygpaytask);
	}

	public void turnToActivity(int name, String url) {
		// Only one relaunch passes until ispay is reset, so further code-8 messages before then
		// are dropped.
		if (ispay) {
			Intent intent = new Intent();
			intent.setClass(this, SYGPaymentActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("type", name);
			
				// The request code equals name (10 from the handler), which onActivityResult
				// matches; the new instance opens url in its own onCreate.
				startActivityForResult(intent, name);
			
			ispay = false;
		}
	}

	public void showResult(String text) {
		// The dialog is built only once; while it exists, later calls ignore their text, so the
		// first message shown is the one that stays.
		if (nsygresultdialog == null) {
			nsygresultdialog = new ResultDialog(SYGPaymentActivity.this,
					SYGPaymentActivity.this.getResources().getIdentifier(
							"syg_MyDialog", "style",
							SYGPaymentActivity.this.getPackageName()), text,
					new ResultDialog.ResultListener() {
						@Override
						public void onClick(View v) {
							nsygresultdialog.dismiss();
							callBack("close");
							SYGPaymentActivity.this.finish();
						}
					});
			// Not cancelable, so the back key cannot dismiss it; only its button dismisses,
			// notifies and finishes.
			nsygresultdialog.setCancelable(false);
			nsygresultdialog.show();
		}

	}
	
	public void callBack(String billo) {
		Message mssg = new Message();
		mssg.obj = billo;
		// Code 2 carries the string in obj; "close" is the only value sent from this file.
		mssg.what = 2;
		
		EVVORIX.handler.sendMessage(mssg);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 10 with result data is handled: it reopens the ispay gate and shows
		// the returned "result" string.
		if (data != null) {
		switch (requestCode) {
		case 10:
			ispay = true;
			showResult(data.getStringExtra("result"));
			break;
		}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The default key handling still runs after the close callback, so back behaves as
			// usual.
			callBack("close");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * ------------------------------ >网络回调<-----------------------------
	 */

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 6 delivers a PayConfig to display and 8 a PayMsg whose URL is opened through a
			// relaunch. Codes 18 (PayMsg text) and 9 (plain string) go to the result dialog, while
			// 7 passes a string to showMsg and then finishes.
			switch (msg.what) {
			case 6: {
				PayConfig payConfig = (PayConfig) msg.obj;
				initConfigData(payConfig);
				break;
			}
			case 8: {
				PayMsg payMsg = (PayMsg) msg.obj;
				
				turnToActivity(10, payMsg.getPayUrl());
				break;
			}
			
			case 18: {
				PayMsg payMsg = (PayMsg) msg.obj;
				showResult(payMsg.getMsg());
				break;
			}
			case 7:
				String ttext = (String) msg.obj;
				showMsg(ttext);
				finish();
				break;
			case 9:
				String r = (String) msg.obj;
				showResult(r);
				break;
			
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public void openUrl(String url) {

		// Uri.parse accepts any string; startActivity throws ActivityNotFoundException when no
		// installed app can view the URI.
		Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
		startActivity(viewIntent);
	}

}
