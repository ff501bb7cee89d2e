/*
 * Robolectric tests that drive the app from its launcher screen against a local portal process on
 * port 8800, started once before all tests and stopped after them. Each test launches a fresh
 * AiHomePage and waits with await, which polls shared state while idling the main looper so that
 * AsyncTask results and broadcasts are delivered. Helpers read recorded broadcasts, started
 * screens, preferences and the portal's inbox of verification codes.
 */
package cn.welravia.common.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welravia.mh201209240200085970.GetTokenFunc;
import cn.welravia.mh201209240200085970.GetUserInfo;
import cn.welravia.mh201209240200085970.R;
import cn.welravia.mh201209240200085970.ReadComicActivity;
import cn.welravia.mh201209240200085970.Synopsisload;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** The app's jobs from its launcher screen, against the portal stand-in stubs/portal.py. */
@RunWith(RobolectricTestRunner.class)
public class AiHomePageTest {

	/**
	 * Action of the download request that AiHomePage broadcasts; tests check its extras.
	 */
	private static final String SEND = "ffcs.imagedownload.send.addownload";
	private static java.lang.Process portal;
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startPortal() throws Exception {
		portal = new ProcessBuilder("python3", "stubs/portal.py").redirectError(ProcessBuilder.Redirect.DISCARD).start();
		// Connects up to 100 times, 50 ms apart, so about 5 seconds at most, and returns as soon
		// as the port accepts.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("localhost", 8800).close();
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
	}

	@AfterClass
	public static void stopPortal() {
		portal.destroy();
	}

	private AiHomePage start() {
		// Clearing the static token lets a later await on it see only this launch's fetch, not one
		// left by an earlier test.
		GetTokenFunc.token = null;
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return Robolectric.buildActivity(AiHomePage.class, launch).setup().get();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 200 checks 50 ms apart, about 10 seconds in all; each idle runs the onPostExecute
		// calls and broadcast deliveries posted to the main thread meanwhile.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	private static String inbox(String phone) {
		try {
			// Reads the code the portal holds for that phone; the binding test expects an empty
			// string when none was sent.
			Scanner in = new Scanner(new URL("http://localhost:8800/inbox?phone=" + phone).openStream(), "UTF-8");
			return new JSONObject(in.useDelimiter("\\A").next()).getString("code");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private SharedPreferences prefs(String name) {
		return app.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private Intent sent(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().equals(action)) {
				return intent;
			}
		}
		return null;
	}

	private static <T extends Activity> T open(Activity from, Class<T> screen) {
		// getNextStartedActivity removes the intent it returns, so successive calls check screens
		// in the order they were started.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static View content(Activity activity) {
		// The content frame's first child is the root view the screen set.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(Activity activity) {
		return ((TextView) content(activity)).getText().toString();
	}

	/** Holds every portal request back until the latch is counted down. */
	private static CountDownLatch holdPortal() {
		CountDownLatch held = new CountDownLatch(1);
		// AsyncTask.execute queues on SERIAL_EXECUTOR, which runs one task at a time, so this
		// blocked task holds back every InstructionPro queued after it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		return held;
	}

	@Test
	public void launcherStartsHomeWithServiceAdsAndToken() throws Exception {
		AiHomePage home = start();
		assertEquals(View.VISIBLE, home.findViewById(R.id.relayoutBottomId).getVisibility());
		assertEquals(TestService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The token and the download request both follow background portal calls, so the test
		// waits for both before reading extras.
		await(() -> GetTokenFunc.token != null && sent(SEND) != null);
		assertEquals("http://localhost:8800/ad.png", sent(SEND).getStringExtra("imageUrl"));
		assertEquals(app.getCacheDir() + "/adbottom.jpg", sent(SEND).getStringExtra("filePath"));
		assertEquals("adDown", sent(SEND).getStringExtra("dType"));
		home.onPause();
	}

	@Test
	public void bannerShowsDownloadedAdAndOpensItsLink() throws Exception {
		// Holding the portal keeps the ad list away, so the first click has only the default link
		// to open.
		CountDownLatch portalHeld = holdPortal();
		// Creating the service registers its receiver, so the download request is carried out and
		// answered.
		Robolectric.setupService(TestService.class);
		AiHomePage home = start();
		View banner = home.findViewById(R.id.relayoutBottomId);
		banner.performClick();
		assertEquals(app.getString(R.string.ad_default_linkurl), open(home, AiDongManAdshow.class).getIntent().getStringExtra("mUrl"));
		portalHeld.countDown();
		// The background changes once the download answer arrives; the bitmap width tells the
		// downloaded image apart from the default.
		await(() -> ((BitmapDrawable) banner.getBackground()).getBitmap().getWidth() == 12);
		banner.performClick();
		assertEquals("http://localhost:8800/ad.html", shadowOf((WebView) content(open(home, AiDongManAdshow.class))).getLastLoadedUrl());
		home.findViewById(R.id.ImgViewId_bottom).performClick();
		assertEquals(View.GONE, banner.getVisibility());
	}

	@Test
	public void failedDownloadLeavesBanner() throws Exception {
		// A directory at the target path makes FileOutputStream throw, so the reply carries iflag
		// false.
		new File(app.getCacheDir(), "adbottom.jpg").mkdirs();
		Robolectric.setupService(TestService.class);
		View banner = start().findViewById(R.id.relayoutBottomId);
		Drawable before = banner.getBackground();
		await(() -> sent("ffcs.imagedownload.accept.addownload") != null);
		// One more idle delivers the reply to AiHomePage before the background is compared.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(sent("ffcs.imagedownload.accept.addownload").getBooleanExtra("iflag", true));
		assertSame(before, banner.getBackground());
	}

	@Test
	public void contentOpensSynopsisThenReaderOncePhoneIsBound() throws Exception {
		AiHomePage home = start();
		home.findViewById(R.id.reLayoutId_content).performClick();
		Synopsisload synopsis = open(home, Synopsisload.class);
		// Waits for the synopsis text, which needs the comic info fetch, and for AiHomePage's
		// token.
		await(() -> text(synopsis).contains("少年阿星") && GetTokenFunc.token != null);
		String token = GetTokenFunc.token;
		// Calls with an empty or null token are expected to send no code, show no toast and save
		// no number; the asserts after the valid request check this.
		home.getVerify("", "13800000002");
		home.bind(home, "", "123456");
		home.getUserInfodetail(null);
		home.getVerify(token, "13800000001");
		// Polling the inbox waits for the valid request; the idle then delivers whatever the
		// earlier calls posted.
		await(() -> !inbox("13800000001").isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", inbox("13800000002"));
		assertNull(ShadowToast.getLatestToast());
		assertFalse(prefs("dm_record").contains("bind_monbile"));
		// A wrong code must bring only the toast awaited here, not the one awaited after the right
		// code; reset then clears recorded toasts so later checks see only new ones.
		home.bind(home, token, "wrong");
		await(() -> ShadowToast.showedToast("号码绑定失败！"));
		assertFalse(ShadowToast.showedToast("号码绑定完成！"));
		ShadowToast.reset();
		home.bind(home, token, inbox("13800000001"));
		await(() -> ShadowToast.showedToast("号码绑定完成！"));
		assertFalse(ShadowToast.showedToast("号码绑定失败！"));
		home.getUserInfodetail(token);
		await(() -> "13800000001".equals(prefs("dm_record").getString("bind_monbile", null)));
		// Clearing the static number leaves the expired call only its own reply to act on.
		GetUserInfo.bind_mobile = null;
		home.getUserInfodetail("expired");
		home.bind(home, "expired", "123456");
		await(() -> ShadowToast.showedToast("号码绑定失败！"));
		// With a number saved, the content click opens the reader at the stored readUrl instead of
		// the synopsis.
		home.findViewById(R.id.reLayoutId_content).performClick();
		WebView reader = (WebView) content(open(home, ReadComicActivity.class));
		assertEquals("http://localhost:8800/read/201209240200085970", shadowOf(reader).getLastLoadedUrl());
	}

	@Test
	public void firstStartRegistersAndOffersUpdateOnce() throws Exception {
		AiHomePage first = start();
		// The update dialog appears only after a version reply with a newer version is parsed; by
		// then registration is expected to have stored its id.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		String regId = prefs("sdk_notification").getString("reg_id", null);
		assertNotNull(regId);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://localhost:8800/app.apk", shadowOf(first).getNextStartedActivity().getDataString());
		ShadowAlertDialog.reset();
		// A second launch keeps the stored regId, since checkSdkReg returns early, and must show
		// no second dialog.
		start();
		await(() -> GetTokenFunc.token != null);
		assertEquals(regId, prefs("sdk_notification").getString("reg_id", null));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkSkipsVersionCheckAndComicInfo() throws Exception {
		// No active network makes NetworkHelper.detect return false; AiHomePage is expected to
		// skip the version check and the comic info fetch but still get a token.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		AiHomePage home = start();
		await(() -> GetTokenFunc.token != null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(prefs("comic_info").contains("201209240200085970"));
		// Holding the portal lets the synopsis screen start before its own fetch finishes, so the
		// text can only arrive through onFinished from that task.
		CountDownLatch portalHeld = holdPortal();
		home.findViewById(R.id.reLayoutId_content).performClick();
		Synopsisload synopsis = open(home, Synopsisload.class);
		portalHeld.countDown();
		await(() -> text(synopsis).contains("少年阿星"));
	}

	@Test
	public void popupAndMenuOpenTheirScreensAndExit() throws Exception {
		prefs("dm_record").edit().putString("bind_monbile", "13800000009").commit();
		AiHomePage home = start();
		home.findViewById(R.id.btn).performClick();
		// Popup rows in order: details, recommendations, settings, exit.
		ListView rows = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv_popup_list);
		rows.performItemClick(null, 0, 0);
		assertEquals("漫画 1.0\n\n" + app.getString(R.string.app_description), text(open(home, AiDongManDetail.class)));
		rows.performItemClick(null, 1, 1);
		// The started class is the one AndroidAnnotations generates; its list has one row per
		// array entry.
		assertEquals(3, ((ListView) content(open(home, AiDMTuiJianListView_.class))).getCount());
		rows.performItemClick(null, 2, 2);
		assertTrue(text(open(home, AiDongManSettings.class)).contains("13800000009"));
		shadowOf(home).clickMenuItem(R.id.app_detail);
		open(home, AiDongManDetail.class);
		shadowOf(home).clickMenuItem(R.id.app_tuijian1);
		open(home, AiDMTuiJianListView_.class);
		shadowOf(home).clickMenuItem(R.id.settings1);
		open(home, AiDongManSettings.class);
		// The exit row asks first: cancelling keeps the activity, and confirming finishes it once
		// the looper runs.
		rows.performItemClick(null, 3, 3);
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定退出?", shadowOf(exit).getTitle());
		exit.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());
		rows.performItemClick(null, 3, 3);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());

		// A fresh AiHomePage covers the menu exit item and the key-press quit dialog, whose
		// confirmation is expected to kill the process.
		AiHomePage other = start();
		shadowOf(other).clickMenuItem(R.id.app_exit);
		assertTrue(other.isFinishing());
		other.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗?", shadowOf(quit).getMessage());
		quit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
