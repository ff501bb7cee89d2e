/*
 * Home screen activity that shows a content panel, a top and a bottom ad banner and a dropdown
 * menu, and opens the comic reader or the synopsis screen when the content panel is tapped.
 * onCreate starts a service, shows any cached bottom-ad image, registers a receiver, and sends an
 * ad-list request; the first ad in the result is sent out as a download broadcast, and the
 * receiver reloads the same cache file when the download reply arrives. The field bundle is
 * shared: the ad-list callback replaces it, and both banner taps read it at tap time.
 * getUserInfodetail, getVerify and bind each run one portal command when the token is non-empty,
 * and nothing in this class calls them.
 */
package cn.welravia.common.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import cn.welravia.mh201209240200085970.BindPhoneNum;
import cn.welravia.mh201209240200085970.ComicPref;
import cn.welravia.mh201209240200085970.GetAdsListFunc;
import cn.welravia.mh201209240200085970.GetTokenFunc;
import cn.welravia.mh201209240200085970.GetUserInfo;
import cn.welravia.mh201209240200085970.InfoForDisplay;
import cn.welravia.mh201209240200085970.InstructionPro;
import cn.welravia.mh201209240200085970.PortalCommand;
import cn.welravia.mh201209240200085970.PortalConnectMgr;
import cn.welravia.mh201209240200085970.R;
import cn.welravia.mh201209240200085970.ReadComicActivity;
import cn.welravia.mh201209240200085970.SMSVerify;
import cn.welravia.mh201209240200085970.Synopsisload;
import cn.welravia.sdknotification.NotificationIniti;
import cn.welravia.utils.NetworkHelper;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AiHomePage extends Activity {
	
	private RelativeLayout ads_Top_Id;
	private RelativeLayout ads_bottom_Id;
	private ImageView imageView_top;
	private ImageView imageView_bottom;
	/**
	 * Extras passed to the ad screen. They start as the resource defaults and are replaced by the
	 * first ad in the list response.
	 */
	private Bundle bundle;
	public GetAdsListFunc myFunc;
	public GetAdsListFunc.AdInformation mBottomAdInfo;
	public GetAdsListFunc.AdInformation mTopAdInfo;
	private ComicPref mPref;
	private Intent adIntent;
	/**
	 * Cache file path used by the startup load, the download request and the receiver. onCreate
	 * sets it before any of them runs.
	 */
	private String mAdImgPath = null;
	/**
	 * Action this activity listens on for download replies. The string must match the one the
	 * downloader sends.
	 */
	private final String ACTION_DOWN_LOAD_ACCEPT = "ffcs.imagedownload.accept.addownload";
	/**
	 * Action broadcast to request an image download. Only the shown code ties the two actions
	 * together.
	 */
	private final String ACTION_DOWN_LOAD_SEND = "ffcs.imagedownload.send.addownload";

	private ImageView img_btn;
	private PopupWindow pwMyPopWindow;
	private List<Map<String, String>> moreList;
	private Intent intent;
	private ListView lvPopupList;

	/**
	 * Multiplier for the popup height in initPopupWindow.
	 */
	private int NUM_OF_VISIBLE_LIST_ROWS = 4;
	private int maxWaitTime = 0;
	private String mRes = "-1";
	private RelativeLayout content_Id;
	private SharedPreferences nRecordFile;
	private GetUserInfo getUserInfo;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key press opens an exit confirmation. super.onKeyDown is not called, and false is
		// returned, so the key is reported as not handled.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定要退出吗?");

		builder.setTitle("提示");

		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming kills the whole process instead of finishing the activity. The popup
				// menu's exit option only calls finish.
				Process.killProcess(Process.myPid());
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});

		builder.create().show();
		return false;
	}
	
	//umeng
	@Override
	public void onResume() {
		// Each onResume is paired with the onPause call below, so Umeng can time the session for
		// this screen.
		super.onResume();
		MobclickAgent.onResume(this);       
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	//end umeng
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		final Intent service = new Intent(AiHomePage.this, TestService.class);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ai_home_page);
		// startService runs on every onCreate. If the service is already running, it only gets
		// another start command.
		startService(service);
		
		content_Id = this.findViewById(R.id.reLayoutId_content);
		ads_Top_Id = this.findViewById(R.id.relayoutTopId);
		ads_bottom_Id = this.findViewById(R.id.relayoutBottomId);
		imageView_top = this.findViewById(R.id.ImgViewId_top);
		imageView_bottom = this.findViewById(R.id.ImgViewId_bottom);
		
		mPref = new ComicPref(this);
		NotificationIniti notifiReg = NotificationIniti.createObject();
		notifiReg.checkSdkReg(this);
		// With no network, the version check and the InfoForDisplay construction are both skipped.
		// The check also needs the first-see flag. The InfoForDisplay object is not kept.
		if (NetworkHelper.detect(this)) {
			if (mPref.getIsFirstSee()) {
				notifiReg.checkVersion(this, 0);
			}
			new InfoForDisplay(this);
		}
		
		// Defaults, so a banner tap before the ad list arrives still opens the ad screen with the
		// resource title and link.
		bundle = new Bundle();
		bundle.putString("mTitle", getText(R.string.ad_default_title).toString());
		bundle.putString("mUrl", getText(R.string.ad_default_linkurl).toString());
		// The download request later asks for the image to be written to this same path. A file
		// left from an earlier run shows at once. A missing or undecodable file makes decodeFile
		// return null, and the layout background stays.
		mAdImgPath = getCacheDir().getAbsolutePath() + "/adbottom.jpg";
		Bitmap bmp =BitmapFactory.decodeFile(mAdImgPath);
		if(bmp !=null){
			bmp =BitmapFactory.decodeFile(mAdImgPath);
			BitmapDrawable bd= new BitmapDrawable(getResources(), bmp);
			ads_bottom_Id.setBackgroundDrawable(bd);
		}
		
		// Unregistered in onDestroy. The two calls must stay paired, because unregistering a
		// receiver that was never registered throws.
		registerReceiver(mBroadcastReceiver, new IntentFilter(ACTION_DOWN_LOAD_ACCEPT));
		
		// Both banners start hidden. The bottom one is shown again near the end of onCreate and
		// after a successful download. The top one is only ever hidden in this class.
		ads_Top_Id.setVisibility(View.GONE);
		ads_bottom_Id.setVisibility(View.GONE);
		//初始化popupwindow数据
		initPWData();
		//初始化popupwindow
		initPopupWindow();
		
		img_btn = findViewById(R.id.btn);
		// Toggles the popup, dropping it down below the menu button.
		img_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (pwMyPopWindow.isShowing()) {
					pwMyPopWindow.dismiss();// 关闭
				} else {
					pwMyPopWindow.showAsDropDown(img_btn);// 显示
				}
			}
		});
		// Each portal request gets its own manager. The listener is attached to the value that
		// executeCommand returns.
		PortalConnectMgr mConnectMgr = PortalConnectMgr.create(this);
				
		myFunc = new GetAdsListFunc();				
		mConnectMgr.executeCommand(myFunc)
		.setOnPortalInteractListener(new InstructionPro.OnPortalInteractListener() {
			@Override
			public void onSuccess(int cmdWord) {
				// The listener gets the ordinal of the finished command, so the word is compared
				// with the ad-list ordinal before any result is read.
				if (cmdWord == PortalCommand.PrlCmdEnum.CMDWORD_GETADSLST
						.ordinal()) {
					ArrayList<GetAdsListFunc.AdInformation> mAdinfo = myFunc.getAdList();
					if(mAdinfo != null){
						// The loop body ends with break, so only the first ad is used. A null or
						// empty list leaves the default bundle in place.
						for(GetAdsListFunc.AdInformation infor : mAdinfo){
							mBottomAdInfo = infor;
							// Assigning a new bundle to the field changes what both banner taps
							// pass from now on.
							bundle= new Bundle();
							bundle.putString("mTitle", mBottomAdInfo.name);
							// The same key is written twice, so the empty string replaces the ad
							// name and the ad screen gets an empty title.
							bundle.putString("mTitle", "");
							bundle.putString("mUrl", mBottomAdInfo.linkUrl);
							// The request carries the image URL, the cache path to write and the
							// adDown tag, which the receiver checks in the reply.
							adIntent = new Intent();
							adIntent.setAction(ACTION_DOWN_LOAD_SEND);
							adIntent.putExtra("imageUrl", mBottomAdInfo.imageUrl);
							adIntent.putExtra("filePath", mAdImgPath);
							adIntent.putExtra("dType", "adDown");
							//启动图片下载
							sendBroadcast(adIntent);
							break;
						}
					}
				}
			}

			@Override
			public void onInProcess(int cmdWord, int progress) {
			}

			@Override
			public void onFinished(long result) {}

			@Override
			public void onFailed(int cmdWord) {
				if (cmdWord == PortalCommand.PrlCmdEnum.CMDWORD_GETADSLST.ordinal()) {
				}
			}
		});
		
		PortalConnectMgr mConnectVerify = PortalConnectMgr.create(this);
		GetTokenFunc mGetTokenFunc = new GetTokenFunc();
		mConnectVerify
		.executeCommand(mGetTokenFunc)
		.setOnPortalInteractListener(
				new InstructionPro.OnPortalInteractListener() {
					
					@Override
					public void onSuccess(int cmdWord) {
						
					}
					
					@Override
					public void onInProcess(int cmdWord, int progress) {}
					
					@Override
					public void onFinished(long result) {}
					
					@Override
					public void onFailed(int cmdWord) {
						if (cmdWord == PortalCommand.PrlCmdEnum.CMDWORD_GETTOKEN
								.ordinal()) {
						}
					}
				});
			// The bottom banner is shown before any download finishes. Its background is the
			// cached image or the layout default.
			ads_bottom_Id.setVisibility(View.VISIBLE);
			ads_Top_Id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(AiHomePage.this, AiDongManAdshow.class);  
					// The field is read when the user taps, not when the listener is built, so a
					// later ad-list success is seen here.
					intent.putExtras(bundle);
					AiHomePage.this.startActivityForResult(intent, 0);
				}
			});
			ads_bottom_Id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					intent = new Intent(AiHomePage.this, AiDongManAdshow.class);  
					intent.putExtras(bundle);
					AiHomePage.this.startActivityForResult(intent, 0);
				}
			});

			content_Id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Both objects are built fresh on each tap, so the check uses the current
					// stored state. The reader opens only when the user is registered and
					// hasGetComicInfo is true for the stored content id. Otherwise the synopsis
					// screen opens.
					ComicPref pref = new ComicPref(AiHomePage.this);
					InfoForDisplay info = new InfoForDisplay(AiHomePage.this);
					
					if (pref.getHasRegister() && info.hasGetComicInfo(pref.getContentId())) {
						Intent intent = new Intent();
						intent.setClass(AiHomePage.this, ReadComicActivity.class);
						AiHomePage.this.startActivity(intent);
					}else{
						Intent intent = new Intent();
						intent.setClass(AiHomePage.this, Synopsisload.class);
						AiHomePage.this.startActivity(intent);
					}
				}
			});
			
			imageView_top.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Each close icon hides only its own banner.
					ads_Top_Id.setVisibility(View.GONE);
				}
			});
			imageView_bottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					ads_bottom_Id.setVisibility(View.GONE);
				}
			});
	}

	private void initPWData() {
		// Four rows are built under the one key ShareKey, which the adapter maps to the row text
		// view. The order here sets the row order in the popup.
		moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("ShareKey", "详情         ");
		moreList.add(map);
		Map<String, String> map1 = new HashMap<String, String>();
		map1.put("ShareKey", "应用推荐");
		moreList.add(map1);
		Map<String, String> map2 = new HashMap<String, String>();
		map2.put("ShareKey", "设置         ");
		moreList.add(map2);
		Map<String, String> map3 = new HashMap<String, String>();
		map3.put("ShareKey", "退出         ");
		moreList.add(map3);
	}
	
	// 初始化popupwindow
	private void initPopupWindow() {
		// moreList must already be filled by initPWData, because the adapter below is built over
		// that list.
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View layout = mLayoutInflater.inflate(R.layout.task_detail_popupwindow,
				null);
		lvPopupList = layout.findViewById(R.id.lv_popup_list);
		pwMyPopWindow = new PopupWindow(layout);
		// Focusable so the list can take taps. Together with the background drawable and
		// setOutsideTouchable set below, this lets a touch outside dismiss the popup.
		pwMyPopWindow.setFocusable(true);

		lvPopupList.setAdapter(new SimpleAdapter(this, moreList,
				R.layout.list_item_popupwindow, new String[] { "ShareKey" },
				new int[] { R.id.tv_list_item }));

		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Labels are compared with ==, which compares references. A branch matches only
				// the very literal added in initPWData, trailing spaces included. A label built at
				// runtime or read from resources would fall through every branch.
				if (moreList.get(position).get("ShareKey") == "详情         ") {
					Intent detailIntent = new Intent();
					detailIntent.setClass(AiHomePage.this, AiDongManDetail.class);
					startActivity(detailIntent);
					pwMyPopWindow.dismiss();// 关闭
				}else if(moreList.get(position).get("ShareKey") == "应用推荐"){
					Intent tuiIntent = new Intent();
					tuiIntent.setClass(AiHomePage.this, AiDMTuiJianListView_.class);
					startActivity(tuiIntent);
					pwMyPopWindow.dismiss();// 关闭
				}else if (moreList.get(position).get("ShareKey") == "设置         ") {
					Intent settingsIntent = new Intent();
					settingsIntent.setClass(AiHomePage.this, AiDongManSettings.class);
					startActivity(settingsIntent);
					pwMyPopWindow.dismiss();// 关闭
				}else if(moreList.get(position).get("ShareKey") == "退出         "){
					// The popup's exit asks for confirmation and then only finishes this activity.
					// Cancel does nothing beyond closing the dialog.
					new AlertDialog.Builder(AiHomePage.this).setTitle("确定退出?").setPositiveButton("确定",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									finish();
								}
					}).setNegativeButton("取消",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
					}).show();
				}
			}
		});

		// The list is measured with unspecified specs before sizing. Width is the measured width
		// minus 15 pixels. Height is (measured height + 20) × 4: a 100-pixel measure gives 480
		// pixels.
		lvPopupList.measure(View.MeasureSpec.UNSPECIFIED,
				View.MeasureSpec.UNSPECIFIED);
		pwMyPopWindow.setWidth(lvPopupList.getMeasuredWidth() - 15);
		pwMyPopWindow.setHeight((lvPopupList.getMeasuredHeight() + 20)
				* NUM_OF_VISIBLE_LIST_ROWS);
		pwMyPopWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.popwindow));
		pwMyPopWindow.setOutsideTouchable(true);
	}
	@Override
	protected void onDestroy() {
		unregisterReceiver(mBroadcastReceiver);
		super.onDestroy();
		
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered receivers run on the main thread, so this callback may touch
			// ads_bottom_Id directly.
			if (intent == null || !intent.getAction().equals(ACTION_DOWN_LOAD_ACCEPT)) {
				return;
			}
			
			Bundle bundle = intent.getExtras();
			// Replies with no extras or no dType are ignored. Replies with a tag other than adDown
			// fall through untouched.
			if (bundle == null || bundle.getString("dType")==null) {
				return;
			}
			
			if (bundle.getString("dType").contentEquals("adDown")) {
				// getBoolean returns false when iflag is absent, so such a reply changes nothing.
				boolean iflag = bundle.getBoolean("iflag");
				System.out.println("++++______" + iflag);
				//下载完成加载图片
				if(iflag){
					Bitmap bmp =BitmapFactory.decodeFile(mAdImgPath);
					// On success the banner is shown. If the file can't be decoded, a drawable
					// resource replaces the previous background.
					ads_bottom_Id.setVisibility(View.VISIBLE);
					if(bmp !=null){
						bmp =BitmapFactory.decodeFile(mAdImgPath);
						BitmapDrawable bd= new BitmapDrawable(getResources(), bmp);
						ads_bottom_Id.setBackgroundDrawable(bd);
					}else{
						ads_bottom_Id.setBackgroundResource(R.drawable.ai_home_top_ads);
					}
				}
				
			}
		}
	};
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true makes the menu show. The item handling is in onOptionsItemSelected.
		getMenuInflater().inflate(R.menu.ai_dongman_actionbar, menu);
        return true;
    }
	
	public void getUserInfodetail(String mtToken){
		// With a null or empty token, nothing is sent and no callback runs.
		if(mtToken!=null && !mtToken.equals("")){
			getUserInfo = new GetUserInfo(this, mtToken, "");
			final PortalConnectMgr mgr = PortalConnectMgr.create(this);
			mgr.executeCommand(getUserInfo).setOnPortalInteractListener(
					new InstructionPro.OnPortalInteractListener() {

						@Override
						public void onSuccess(int cmdWord) {
							if (cmdWord == PortalCommand.PrlCmdEnum.CMDWORD_GETUSERINFO.ordinal()) {
								// Stored only on success. It writes the static GetUserInfo.bind_mobile
								// into private prefs "dm_record" under the key "bind_monbile", spelled
								// as it stands. Readers must use the same key.
								nRecordFile = getSharedPreferences("dm_record", MODE_PRIVATE);
								SharedPreferences.Editor editor = nRecordFile.edit();
								editor.putString("bind_monbile",
										GetUserInfo.bind_mobile);
								editor.commit();
							}
						}

						@Override
						public void onInProcess(int cmdWord, int progress) {
						}

						@Override
						public void onFinished(long result) {
						}

						@Override
						public void onFailed(int cmdWord) {
						}
					});
		}
	}
	public void getVerify(String mtToken, String phoneNum) {
		if(mtToken!=null && !mtToken.equals("")){
		// Sends an SMS verification request for phoneNum with a fixed type argument "2". None of
		// the callbacks act on the result.
		final SMSVerify smsVerify = new SMSVerify(mtToken,phoneNum, "2", this);
		final PortalConnectMgr mgr = PortalConnectMgr.create(this);
		mgr.executeCommand(smsVerify).setOnPortalInteractListener(
				new InstructionPro.OnPortalInteractListener() {

					@Override
					public void onSuccess(int cmdWord) {
						if (cmdWord == PortalCommand.PrlCmdEnum.CMDWORD_GETUSERINFO.ordinal()) {
						}
					}

					@Override
					public void onInProcess(int cmdWord, int progress) {
					}

					@Override
					public void onFinished(long result) {}

					@Override
					public void onFailed(int cmdWord) {
					}
				});
		}
	}
	
	
	
	public void bind(final Context ctx, String mtToken, String code) {
		if(mtToken!=null && !mtToken.equals("")){
			// Unlike the other requests, this one wires an InstructionPro by hand. The processor
			// is assigned to the command and the listener is set before execute is called.
			final BindPhoneNum bindPhoneNum = new BindPhoneNum(mtToken, code, "", "");
			InstructionPro instructionPro = new InstructionPro();
			bindPhoneNum.assignProcessor(instructionPro);
			instructionPro
					.setOnPortalInteractListener(new InstructionPro.OnPortalInteractListener() {

						@Override
						public void onSuccess(int cmdWord) {
							if (cmdWord == PortalCommand.PrlCmdEnum.CMDWORD_BINDPHONENUM.ordinal()) {
								Toast.makeText(ctx, "号码绑定完成！", Toast.LENGTH_SHORT)
										.show();
							}
						}

						@Override
						public void onInProcess(int cmdWord, int progress) {
						}

						@Override
						public void onFinished(long result) {
						}

						@Override
						public void onFailed(int cmdWord) {
							// Any failure shows the failure toast whatever the command word.
							// Success toasts only for the bind command word. Both toasts use the
							// caller's ctx.
							Toast.makeText(ctx, "号码绑定失败！", Toast.LENGTH_SHORT)
									.show();
						}
					});
			instructionPro.execute(new PortalCommand[] { bindPhoneNum });
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Offers the same targets as the popup, but exit finishes at once with no confirmation.
    	// True is returned for every item, handled or not.
    	switch (item.getItemId()) {
    	case R.id.app_detail:
    		Intent detailIntent = new Intent();
			detailIntent.setClass(this, AiDongManDetail.class);
			startActivity(detailIntent);
			break;
    	case R.id.settings1:
    		Intent settingsIntent = new Intent();
			settingsIntent.setClass(this, AiDongManSettings.class);
			startActivity(settingsIntent);
			break;
		case R.id.app_tuijian1:
			Intent tuiIntent = new Intent();
			tuiIntent.setClass(this, AiDMTuiJianListView_.class);
			startActivity(tuiIntent);
			break;
		case R.id.app_exit:
			finish();
			break;
		}
    	return true;
    }

}
