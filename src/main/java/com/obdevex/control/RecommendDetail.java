/*
 * Shows one recommended app's details inside a RecommendDetailFragment and wires the title-bar
 * back button plus the share, download-or-open and QR-code buttons to the app info the fragment
 * loads. A download finishes by starting the APK install; when the screen was opened from a
 * search, that moves a step counter to 1. A package-added broadcast for the same package name then
 * moves it to 2 and sends a reward request built from a fresh GUID and fingerprint. The receiver
 * is registered during init and released in onDestroy, with isRegister guarding against a second
 * register or unregister.
 */
package com.obdevex.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.XmlDom;
import com.obdevex.R;
import com.obdevex.data.ActivityData;
import com.obdevex.data.UserInfo;
import com.obdevex.mobiletool.CommonConfig;
import com.obdevex.mobiletool.Execute;
import com.obdevex.mobiletool.NetworkUtils;
import com.obdevex.mobiletool.Setting;
import com.obdevex.mobiletool.SystemInfo;
import com.obdevex.mobiletool.ToastUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class RecommendDetail extends FragmentActivity {
	AQuery aq ;
	Context context;
	View bottom;
	TextView title;
	/**标题左右图标*/
	ImageView titleLeft,titleRight;
	/**分享和二维码*/
	ImageView share,code;
	TextView download;
	RecommendDetailFragment fragment;
	Resources resources;
	/**数据*/
	ActivityData data;
	private boolean isRegister;
	/**
	 * Reward progress: 0 initially, 1 after a search-originated download finishes, 2 once the
	 * reward request has been sent, so later install broadcasts do not send it again.
	 */
	private int currentStep;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		if(intent == null)
			finish();
		else{
			data = intent.getParcelableExtra("data");
			// Without the ActivityData extra the screen finishes before inflating any layout.
			if(data == null) {
				finish();
				return;
			}
			setContentView(R.layout.fos_recom_activity_detail);
			aq = new AQuery(this);
			context = getApplicationContext();
			resources = getResources();
			title = (TextView) findViewById(R.id.title);
			titleLeft = (ImageView) findViewById(R.id.title_left);
			titleRight = (ImageView) findViewById(R.id.title_right);
			share = (ImageView) findViewById(R.id.b_0);
			download =  (TextView) findViewById(R.id.b_1);
			code = (ImageView) findViewById(R.id.b_2);
			bottom = findViewById(R.id.main_bottom);
			init();
			fragment = new RecommendDetailFragment();
			// data.action is used as the app's package name throughout this class, both for
			// install checks and for launching the app.
			fragment.setParam(data.title, data.key, data.action);
			//必须等收到数据 才能设置分享和二维码信息,基类没有方法，使用回调吧
			fragment.setDataCallback(new RecommendDetailFragment.DataCallback() {
				@Override
				public void callback() {
					// INVISIBLE rather than GONE hides the QR button while keeping its space in
					// the bottom bar.
					if(TextUtils.isEmpty(fragment.info.codeUrl))
						code.setVisibility(View.INVISIBLE);
					else
						code.setVisibility(View.VISIBLE);
				}
			});
			getSupportFragmentManager().beginTransaction().add(R.id.content, fragment).commit();
		}
	}

	/**头部-底部操作*/
	void init(){
		if(data != null){
			//头部设置
			title.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// For screens opened from a search the title shows the searched key instead of the
			// literal tag.
			title.setText("search".equals(data.title) ? data.key:data.title);
			titleLeft.setImageResource(R.drawable.fos_dc_back);
			titleLeft.setVisibility(View.VISIBLE);
			titleLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					finish();
				}
			});

			//分享。下载
			share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Share and download do nothing until the fragment has received its app info.
					if(fragment.info != null){
						Execute.ShareText(RecommendDetail.this,
								getResources().getString(R.string.recom_detail_sharetitle),
								getResources().getString(R.string.recom_detail_share, fragment.info.appname,fragment.info.downURL));
					}
				}
			});

			download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(fragment.info != null){
						// If the package is not installed yet, the app is downloaded; otherwise
						// the installed app is launched.
						if(!SystemInfo.hasInstalled(RecommendDetail.this, data.action))
							downApk(RecommendDetail.this, fragment.info.appname,fragment.info.downURL);
						else
							Execute.ExcuteApp(RecommendDetail.this, data.action);
					}
				}
			});

			code.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(fragment != null && fragment.info != null){
						View dialogView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.fos_recom_detail_code, null);
						AQuery aq = new AQuery(dialogView);
						// AQuery loads the QR image with memory caching off and file caching on,
						// at a width of 200dp converted to pixels; a null bitmap falls back to the
						// placeholder image.
						aq.id(R.id.img).progress(R.id.progress).image(fragment.info.codeUrl,false,true,Common.pxFromDp(200f, getResources().getDisplayMetrics()), 0, new BitmapAjaxCallback() {
							@Override
							protected void callback(String url, ImageView iv,
									Bitmap bm, AjaxStatus status) {
								super.callback(url, iv, bm, status);
								if(bm == null)
									iv.setImageResource(R.drawable.fos_dc_none);
							}
						});
						CommonDialog builder = 
								new CommonDialog(RecommendDetail.this)
						.setConView(dialogView)
						.setTitle(getString(R.string.Tips))
						.setPositiveButton(Setting.GetText(RecommendDetail.this, "Confirm"),  new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton){
							}
						})
						.setNegativeButton(Setting.GetText(RecommendDetail.this, "Cancel"), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.cancel();
							}
						});
						// A fixed dialog height applies only when the favor style is off.
						if(!SystemInfo.isFavorStyle())
							builder.setHeight(Setting.Ratio(400));
						builder.show();
					}
				}
			});
			registerScreenReceiver();
		}
	}

	public void downApk(final Context context, String name,String url){
		// The notification text is the app name followed by the downloading label; a null name
		// becomes the text "null" via String.valueOf.
		final Download down = new Download(
				context,
				url,
				new StringBuilder(String.valueOf(name))
				.append(context.getString(R.string.ex_downloading))
				.toString()
				);
		down.setOnDownloadedListener(
				new EventPool()
				.new OperateEventListener() {
					@Override
					public void Operate(EventPool.OperateEvent event) {
						// The event parameter carries the local path of the downloaded APK, which
						// is handed straight to the installer.
						String localfile = event.getPara().toString();
						Execute.InstallAPK(context, localfile);
						// Only search-originated detail screens arm the install reward, by moving
						// to step 1.
						if(data != null && data.title != null && data.title.equals("search")){
							currentStep = 1;
						}
					}
				}
				);
	}

	void showBottom(){
		// The bottom button reads open for an installed package and install otherwise, and the bar
		// is made visible if it is not already.
		if(SystemInfo.hasInstalled(this, data.action)){
			download.setText(Setting.GetText(this, "recom_app_open1"));
		}else{
			download.setText(Setting.GetText(this, "recom_app_install1"));
		}

		if(bottom.getVisibility() != View.VISIBLE)
			bottom.setVisibility(View.VISIBLE);
	}

	public static void go_Activity(Context context,ActivityData data){
		Intent intent = new Intent();
		intent.putExtra("data", data);
		intent.setClass(context,RecommendDetail.class);
		context.startActivity(intent);
	}
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts are ignored until the fragment has loaded its app info, since the package
			// comparison needs info.pname.
			if (action == null) {
				return;
			} else if(fragment.info == null){
				return;
			} else if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
				// A data URI such as package:com.x yields com.x as its scheme-specific part.
				String packageName = intent.getData().getSchemeSpecificPart();
				if(packageName != null && packageName.equals(fragment.info.pname) && currentStep == 1){
					currentStep = 2;
					addMoney();
				}
			}
		}
	};

	private void registerScreenReceiver() {
		if (!isRegister) {
			IntentFilter mScreenFilter = new IntentFilter();
			mScreenFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
			mScreenFilter.addDataScheme("package");
			registerReceiver(mReceiver, mScreenFilter);
			isRegister = true;
		}
	}

	private void unregisterScreenReceiver() {
		if (isRegister) {
			unregisterReceiver(mReceiver);
			isRegister = false;
		}
	}

	/**
	 * Fingerprint of the most recent reward request, kept so onSuccess can match the server's
	 * echoed value against it.
	 */
	private String fp;
	private void addMoney() {
		
		NetworkUtils.goNetWork(context, CommonConfig.sUrlAddTask, getParams_2(), XmlDom.class,true,false,new NetworkUtils.NetworkResult<XmlDom>() {

			@Override
			public void onStart(String message) {

			}

			@Override
			public void onSuccess(XmlDom data, String message) {
				String fpi = data.text("FingerPrint");
				String success =data.text("success");
				String modou = data.text("Modou");
				
				
				// A reply counts only when its FingerPrint equals the one just sent; a mismatch is
				// ignored with no toast.
				if(fpi.equals(fp)){
					if(success.equals("ok")){
						
						ToastUtils.showToast(R.string.new_task_app_success);
						UserInfo info = Setting.getUserInfo(context);
						// On success the cached user's coin balance is replaced with the server's
						// Modou value, which must parse as an int.
						info.mCurrentModou = Integer.parseInt(modou);
					}else{
						ToastUtils.showToast(R.string.new_task_app_fail);
					}
				}
				
			}

			@Override
			public void onFail(NetworkUtils.NetworkFialEnum nenum, String message,
					String url) {
				ToastUtils.showToast(R.string.new_task_app_fail);
				
			}

			@Override
			public void onStop(String message) {
				
			}
		});

	}

	private Map<String, Object> getParams_2() {
	
		// The task name is URL-encoded and lowercased, and the same string feeds both the TaskName
		// parameter and the fingerprint.
		String installApp  = Setting.UrlEncode("安装应用").toLowerCase();
		UserInfo info = Setting.getUserInfo(context);
		// A fresh GUID per request makes each fingerprint unique even for the same user, task and
		// amount.
		String uuid = UUID.randomUUID().toString();
		String un = info.mUserName;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("UserName",un);
		params.put("TaskName", installApp);
		params.put("Money",fragment.info.modou);
		params.put("Guid",uuid);
		// The fingerprint covers username, task name, coin amount and GUID in that order; with
		// user "u", amount "5" and GUID "g", its input is "u" + task name + "5" + "g".
		fp = UserInfo.getFingerPrint(un+installApp+fragment.info.modou+uuid);
		params.put("FingerPrint",fp);
		
		
		return params;
	}
	
	
	@Override
	protected void onDestroy() {
		// Unregisters the package receiver before the activity is torn down; the isRegister flag
		// makes this a no-op if init never registered it.
		unregisterScreenReceiver();
		super.onDestroy();
	}
	
	
}
