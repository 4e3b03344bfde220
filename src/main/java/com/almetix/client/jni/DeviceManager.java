/*
 * Static helpers that native game code calls through JNI for device facts, opening links and
 * exiting. nativeCall is the one path back, sending an action name and a data string to native
 * code. Every helper takes its context from ControllerActivity.getContext(), and the answers meant
 * for native code are strings such as "1" or "0". For store detail links, opening prefers the Play
 * Store app; other links go to a fixed browser activity, and each path falls back to any
 * ACTION_VIEW handler.
 */
package com.almetix.client.jni;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;

import com.almetix.candymatchstar.ControllerActivity;
import com.almetix.utils.AndroidUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class DeviceManager
{
	//////////////////////////////////////////////////////////////////////////////////////
	// Public

	/**
	 * 获取系统开机以来的时间（秒）
	 */
	public static String getCpuTime(){
		// Milliseconds since boot, including deep sleep, integer-divided to whole seconds: 125999
		// ms gives "125".
		return SystemClock.elapsedRealtime() /1000 + "";
	}

	/**
	 * 获取是否是全面屏
	 */
	public static String isIphoneX() {
		Context context = ControllerActivity.getContext();
		// Runs three device-specific probes in order and stops at the first that reports a notch.
		// Each probe returns false when its device API is absent.
		if(hasNotchInVivo(context) || hasNotchInOppo(context) || hasNotchInHuawei(context)){
			return "1";
		}
		return "0";
	}

	/**
	 * 获取当前网络状况
	 *
	 * @return 1:网络通畅；2：网络故障；0：没有网络
	 */
	public static String getNetworkStatus() {
		// AndroidUtil's codes are remapped: its 1 stays "1", its 0 becomes "2", and any other
		// value becomes "0".
		int status = AndroidUtil.getNetworkStatus(ControllerActivity.getContext());
		switch (status) {
			case 1:
				return "1";//网络通畅
			case 0:
				return "2";//网络故障
		}
		return "0"; //没有网络
	}

	public static void openDownloadUrl(String url){
		// Only Play Store detail links take the store path; the match and the substring lookup
		// below both ignore case.
		if(!url.toLowerCase().contains("details?id=")){
			openUrl(url);
			return;
		}

		// Everything after the first match of the marker becomes the package name. The marker's
		// length, 11, is added to its index, so ".../details?id=com.example.game" gives
		// "com.example.game".
		String packageName = url.substring(url.toLowerCase().indexOf("details?id=") + "details?id=".length());
		Intent intent = ControllerActivity.getContext().getPackageManager().getLaunchIntentForPackage("com.android.vending");
		if (intent == null) {
			// no Play Store installed: fall back to the web page
			openUrl("http://play.google.com/store/apps/details?id=" + packageName);
			return;
		}
		// The launch intent is redirected to the store's URL handler activity with a market: URI
		// built from the extracted package name.
		intent.setComponent(new ComponentName("com.android.vending","com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
		intent.setData(Uri.parse("market://details?id="+packageName));
		// If that handler activity is missing, the same web fallback as above runs.
		try{
			ControllerActivity.getContext().startActivity(intent);
		}catch(ActivityNotFoundException ex){
			ex.printStackTrace();
			openUrl("http://play.google.com/store/apps/details?id=" + packageName);
		}
	}

	public static void openUrl(String url){
		Uri uri = Uri.parse(url);

		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		// The stock browser is tried first, but only if isIntentAvailable finds it, since starting
		// an explicit intent that cannot be resolved would throw.
		it.setComponent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));

		if (isIntentAvailable(ControllerActivity.getContext(), it)) {

			try{
				ControllerActivity.getContext().startActivity(it);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			// Without that browser, a plain ACTION_VIEW lets the system pick a handler; any
			// failure is only printed.
			Intent intent = new Intent(Intent.ACTION_VIEW, uri); //create the intent.
			try{
				ControllerActivity.getContext().startActivity(intent);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	public static String getSafeBottomMarginInPixels(){
		// A fixed "0", so native layout adds no bottom inset.
		return "0";

	}

	public static int getAppUsableScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// getSize leaves out system decorations such as the navigation bar, so this can be smaller
		// than getRealScreenHeight.
		display.getSize(size);
		return size.y;
	}

	public static int getRealScreenHeight(Context context) {
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		// API 17 and up use getRealSize, and API 14 to 16 read the raw size by reflection. On
		// older releases, or when reflection fails silently, size keeps its initial 0 and 0 is
		// returned.
		if (Build.VERSION.SDK_INT >= 17) {
			display.getRealSize(size);
		} else if (Build.VERSION.SDK_INT >= 14) {
			try {
				size.x = (Integer) Display.class.getMethod("getRawWidth")
						.invoke(display);
				size.y = (Integer) Display.class.getMethod("getRawHeight")
						.invoke(display);
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			} catch (NoSuchMethodException e) {
			}
		}
		return size.y;
	}

	//exit
	public static void exit(){
		// Umeng is told before the process dies, then the activity finishes, and killProcess ends
		// the process at once, so this method does not return to its caller.
		MobclickAgent.onKillProcess(ControllerActivity.getContext());
		Activity activity = (Activity)ControllerActivity.getContext();
		activity.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	//check available intent
	static public boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// True when at least one activity can handle the intent; an explicit component that is not
		// installed gives an empty list.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
		if (list.size() > 0) {
			return true;
		}
		return false;
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Private

	private static String _packageName = null;
	
	private String get_packageName() {
		// Fills the static cache from the context on first use and refills it whenever it is null
		// or empty.
		if ( TextUtils.isEmpty(_packageName) )
			_packageName = ControllerActivity.getContext().getPackageName();
		
		return _packageName;
	}

	private static boolean hasNotchInVivo(Context context){
		boolean notch = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class FtFeature = cl.loadClass("android.util.FtFeature");
			Method[] methods = FtFeature.getDeclaredMethods();
			if(methods != null){
				for(int i = 0; i < methods.length; i++){
					Method method = methods[i];
					if(method != null && method.getName().equalsIgnoreCase("isFeatureSupport")){
						// The first declared method named isFeatureSupport, case ignored, is
						// called statically with a fixed flag. A missing class or any invocation
						// error is printed and leaves notch false.
						notch = (Boolean) method.invoke(FtFeature, 0x00000020);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return notch;
	}
	private static boolean hasNotchInOppo(Context context){
		// False on devices that do not declare this system feature.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}
	private static boolean hasNotchInHuawei(Context context){
		boolean notch = false;
		try{
			ClassLoader classLoad = context.getClassLoader();
			Class HwNotchSizeUtil = classLoad.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			if(get != null) {
				// Called by reflection on the Class object, which a static method ignores as
				// receiver; any failure is printed and leaves notch false.
				notch = (Boolean) get.invoke(HwNotchSizeUtil);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return notch;
	}

	//////////////////////////////////////////////////////////////////////////////////////
	//JNI

	public static void nativeCall(final String action, final String data)
	{
		// The action name selects the native handler, for example purchaseAction or videoAdAction,
		// and data is passed on as given.
		nativeCallAction(action, data);
	}
	/**
	 * Bound by JNI to the native library; a call before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	private static native void nativeCallAction(final String action, final String data);

}
