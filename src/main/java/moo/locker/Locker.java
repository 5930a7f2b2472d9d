/*
 * Walks a host activity through a runtime-permission request and the overlay-permission settings
 * screen, then starts the lockscreen service, registers and activates it through
 * LockscreenBackend, and schedules two repeating broadcast alarms; stopLockscreen reverses these
 * steps. All state lives in static fields, so every instance returned by getInstance is a thin
 * handle over the same preference helpers, backends, pending intents, dialogs and listeners.
 * Outcomes reach the host only through PermissionListener callbacks, and only when the activity
 * implements that interface. validateSecurity routes PIN setup through PinDialog, with this class
 * as its PinListener. Instance setters store ids and flags in SharedPreferences or App config, and
 * static getters read them back.
 */
package moo.locker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AppOpsManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import common.R;

import java.util.Calendar;
import java.util.List;

import moo.locker.backend.LockscreenBackend;
import moo.locker.backend.SearchBackend;
import moo.locker.backend.SharedBackend;
import moo.locker.backend.model.Ad;
import moo.locker.core.App;
import moo.locker.core.Http;
import moo.locker.core.Logger;
import moo.locker.dialog.PinDialog;
import moo.locker.receiver.InstalledDeviceReceiver;
import moo.locker.receiver.SearchDBReceiver;
import moo.locker.util.LockUtil;
import moo.locker.util.ResourcesUtil;
import moo.locker.util.ScreenSizeUtil;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class Locker implements PinDialog.PinListener {

	public static final String ALLOW_PRIORITY = "allow_permission";
	private static final String FAN_ID = "fan_id";
	private static final String GA_ID = "ga_id";
	public static final String IS_SYNEVIK = "is_synevik";
	public static final String IS_INTERCOM = "is_intercom";
	private static final String PREF_PROMPT_PERMISSION_TIMESTAMP = "permission_timestamp";
	private static final String USER_ID = "user_id";
	/**
	 * The two alarm codes identify the alarm PendingIntents; scheduling, probing with
	 * FLAG_NO_CREATE and cancelling must all use the same code and receiver class, or the lookup
	 * will not find the existing intent. RC_OVERLAY is matched in activityResult and
	 * RC_PERMISSION_ALL in onRequestPermissionsResult.
	 */
	private static final int REQUEST_CODE = 111111;
	private static final int SEARCH_REQUEST_CODE = 222222;
	private static final int RC_OVERLAY = 1001;
	private static final int RC_PERMISSION_ALL = 1000;

	public static boolean sIsTorvitoEnabled;
	public static boolean sIsVideoCached;
	private static String sMemberId = "";
	/**
	 * Labels for the security chooser: index 0 is none and index 1 is PIN, matching the security
	 * type values 0 and 1 kept by SharedBackend. Only getSecurityType fills it, and
	 * openSecurityTypeDialog uses it as its list items.
	 */
	private static String[] mSecurity;
	private static AlertDialog mPermissionDialog;
	private static Activity mActivity;
	private static Context mContext;
	private static FragmentManager mFm;
	/**
	 * Set by setPriority and passed to registerLockscreen, so it must be set before
	 * startLockscreen to take effect; defaults to 0.
	 */
	private static int mPriority;
	private static LockscreenBackend mLockscreenBackend;
	/**
	 * Overwritten by each constructor call, so PinDialog callbacks reach the most recently created
	 * Locker.
	 */
	private static PinDialog.PinListener mPinListener;
	private static OnPinListener mListener;
	private static AlarmManager mAlarmMgr;
	private static PendingIntent mAlarmPendingIntent;
	private static PendingIntent mSearchDBAlarmIntent;
	private static SearchBackend mSearchBackend;
	private static SharedBackend mSharedBackend;
	/**
	 * mPref holds the prompt timestamp, notice and upgrade flag; mSharedPreferencesUtil holds ids
	 * and flags. Both are created lazily or replaced by several methods.
	 */
	private static SharedPreferencesUtil mPref;
	private static SharedPreferencesUtil mSharedPreferencesUtil;
	/**
	 * Seconds between permission prompts, recomputed on every checkDialogDuration call.
	 */
	private static int EXPIRY;
	private static CookieManager mWebviewCookieManager = CookieManager.getInstance();
	private static boolean mFirstTime = true;

	/**
	 * Package-private, so external callers go through getInstance, which builds a new instance on
	 * each call and resets the shared listener and preferences helper.
	 */
	Locker(Context context) {
		App.init(context);
		mPinListener = this;
		mSharedPreferencesUtil = new SharedPreferencesUtil(context);
	}

	/**
	 * The host must forward onActivityResult here. When overlay access is now granted, the success
	 * callback fires and openPermissions continues the chain, which may request runtime
	 * permissions or start the lockscreen.
	 */
	public static void activityResult(int requestCode, int resultCode, Intent data, Activity activity) {
		if (requestCode == RC_OVERLAY) {
			Logger.e("Build.VERSION.SDK_INT:" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canDrawOverlays(activity)));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && canDrawOverlays(activity)) {
				if (activity instanceof PermissionListener) {
					((PermissionListener) activity).onPermissionSuccess();
				}
				openPermissions(activity);
			} else {
				if (activity instanceof PermissionListener) {
					((PermissionListener) activity).onPermissionError();
				}
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static boolean canDrawOverlays(Context context) {
		// Three tiers: Settings.canDrawOverlays above M; then an AppOps query for the calling uid,
		// which outside a binder call is this process's own uid; then a live probe if neither
		// gives an answer.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
			if (Settings.canDrawOverlays(context)) return true;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			if (manager != null) {
				try {
					// A thrown exception here falls through to the probe instead of returning
					// false.
					int result = manager.checkOp(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Binder.getCallingUid(), context.getPackageName());
					return result == AppOpsManager.MODE_ALLOWED;
				} catch (Exception ignore) {
				}
			}
		}
		// Fall back to probing by adding and removing an overlay view
		try {
			WindowManager mgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			if (mgr == null) return false;
			View viewToAdd = new View(context);
			// Apps on O and later must use TYPE_APPLICATION_OVERLAY, because TYPE_SYSTEM_ALERT is
			// no longer allowed for them there.
			int LAYOUT_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
			WindowManager.LayoutParams params =
					new WindowManager.LayoutParams(0, 0, LAYOUT_FLAG, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSPARENT);
			viewToAdd.setLayoutParams(params);
			// Adding a zero-size, non-focusable, non-touchable view succeeds only when overlay
			// access is held; removing it at once leaves nothing on screen.
			mgr.addView(viewToAdd, params);
			mgr.removeView(viewToAdd);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Cancels the PendingIntents stored in static fields. After a process restart they are looked
	 * up again, so alarms set by an earlier process are cancelled too.
	 */
	private static void cancelAlarm(Context context) {
		if (mAlarmMgr == null) {
			mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		}
		// From S on, every PendingIntent must state its mutability, so FLAG_IMMUTABLE is added to
		// the lookup flags.
		int noCreateFlags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE;
		if (mSearchDBAlarmIntent == null) {
			mSearchDBAlarmIntent = PendingIntent.getBroadcast(context, SEARCH_REQUEST_CODE, new Intent(context, SearchDBReceiver.class), noCreateFlags);
		}
		// Cancelling on AlarmManager stops the schedule, and cancelling the PendingIntent itself
		// makes later FLAG_NO_CREATE probes return null, so the next start reschedules.
		if (mSearchDBAlarmIntent != null) {
			mAlarmMgr.cancel(mSearchDBAlarmIntent);
			mSearchDBAlarmIntent.cancel();
			mSearchDBAlarmIntent = null;
		}
		if (mAlarmPendingIntent == null) {
			mAlarmPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, InstalledDeviceReceiver.class), noCreateFlags);
		}
		if (mAlarmPendingIntent != null) {
			mAlarmMgr.cancel(mAlarmPendingIntent);
			mAlarmPendingIntent.cancel();
			mAlarmPendingIntent = null;
		}
	}

	/**
	 * Returns true when the last prompt time plus EXPIRY has passed, or when isOpen is set. Both
	 * inner branches return true, so the result equals now.after(timestamp) || isOpen.
	 */
	public static boolean checkDialogDuration(Activity activity, boolean isOpen) {
		if (mPref == null) {
			mPref = new SharedPreferencesUtil(activity.getApplicationContext());
		}
		Calendar timestamp = Utils.timestampToCalendar(mPref.getIntValue(PREF_PROMPT_PERMISSION_TIMESTAMP, 0));
		// With the logger on, the prompt can reappear a minute after the last one; otherwise the
		// wait is 432000 seconds, that is 5 × 86400.
		EXPIRY = App.ENABLE_LOGGER ? 60 : 432000; // 5 days
		timestamp.add(Calendar.SECOND, EXPIRY);
		Calendar now = Calendar.getInstance();
		if (now.after(timestamp) || isOpen) {
			if (now.after(timestamp)) {
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * A true result means a permission is still missing, and the host has already received
	 * onPermissionError. Overlay access is checked before runtime permissions. Before M this
	 * always returns false.
	 */
	public static boolean checkDrawOverlayPermission(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!canDrawOverlays(activity)) {
				if (activity instanceof PermissionListener) {
					((PermissionListener) activity).onPermissionError();
				}
				return true;
			}
			if (!Utils.hasPermission(activity.getApplicationContext())) {
				if (activity instanceof PermissionListener) {
					((PermissionListener) activity).onPermissionError();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts without checking any permission; the success callback fires after startLockscreen
	 * returns.
	 */
	public static void enableLockscreen(Activity activity) {
		Locker.startLockscreen(activity);
		if (activity instanceof PermissionListener) {
			((PermissionListener) activity).onPermissionSuccess();
		}
	}

	/**
	 * These getters return an empty string for a null context and otherwise read the shared
	 * preferences helper, creating it if no earlier call did.
	 */
	public static String getFANId(Context context) {
		if (context == null) return "";
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return mSharedPreferencesUtil.getStringValue(FAN_ID, "");
	}

	public static String getGAId(Context context) {
		if (context == null) return "";
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return mSharedPreferencesUtil.getStringValue(GA_ID, "");
	}

	public static String getMemberId(Context context) {
		if (context == null) return "";
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return mSharedPreferencesUtil.getStringValue(USER_ID, "");
	}

	public static boolean isSyneVik(Context context) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return mSharedPreferencesUtil.getBooleanValue(IS_SYNEVIK, false);
	}

	public static boolean isIntercom(Context context) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(context);
		}
		return mSharedPreferencesUtil.getBooleanValue(IS_INTERCOM, false);
	}

	/**
	 * Checks the manifest of the package named by Utils.getAppId, not runtime grants. Entries are
	 * matched by substring, and the result is true only when exactly two match: declaring both
	 * SYSTEM_ALERT_WINDOW and WRITE_EXTERNAL_STORAGE gives 2, so true. A third entry containing
	 * either text makes the count 3, so false. An unknown package also gives false.
	 */
	public static boolean isLockscreenPermissionAvailable(Context context) {
		boolean check = false;
		PackageManager packageManager = context.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(Utils.getAppId(context), PackageManager.GET_PERMISSIONS);
			String[] requestedPermissions = packageInfo.requestedPermissions;
			int count = 0;
			for (String permission : requestedPermissions) {
				if (permission.contains("SYSTEM_ALERT_WINDOW") || permission.contains("WRITE_EXTERNAL_STORAGE")) {
					count++;
				}
			}
			if (count == 2) check = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return check;
	}

	/**
	 * The host must forward its permission result here. Any denial ends the chain with
	 * onPermissionError. All grants, or an empty result array, re-enter openPermissions, which
	 * then moves on to the overlay check or requests again.
	 */
	public static void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions,
			@NonNull int[] grantResults,
			Activity activity) {
		if (requestCode == RC_PERMISSION_ALL) {
			boolean is_permitted = true;
			if (grantResults.length > 0) {
				for (int grantResult : grantResults) {
					is_permitted = is_permitted && (grantResult == PackageManager.PERMISSION_GRANTED);
				}
				if (!is_permitted) {
					if (activity instanceof PermissionListener) {
						((PermissionListener) activity).onPermissionError();
					}
					return;
				}
			}
			openPermissions(activity);
		}
	}

	/**
	 * Only one prompt dialog is kept in the static field, so an open one is dismissed first. Close
	 * reports an error. The positive button starts openPermissions and reports success before that
	 * chain finishes.
	 */
	public static void openPermissionDialog(Activity activity, boolean isOpen) {
		if (activity.isFinishing()) return;
		if (mPermissionDialog != null && mPermissionDialog.isShowing()) {
			mPermissionDialog.dismiss();
		}
		View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_permission, null);
		((ImageView) dialogView.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPermissionDialog != null) {
					mPermissionDialog.dismiss();
					mPermissionDialog = null;
					if (activity instanceof PermissionListener) {
						((PermissionListener) activity).onPermissionError();
					}
				}
			}
		});
		((Button) dialogView.findViewById(R.id.positive_button)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Locker.openPermissions(activity);
				if (activity instanceof PermissionListener) {
					((PermissionListener) activity).onPermissionSuccess();
				}
				if (mPermissionDialog != null) {
					mPermissionDialog.dismiss();
					mPermissionDialog = null;
					// Lets the activity rotate again, since the dialog window requests portrait
					// below.
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog));
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (activity instanceof PermissionListener) {
					((PermissionListener) activity).onPermissionDestroy();
				}
			}
		});
		builder.setView(dialogView);
		mPermissionDialog = builder.create();
		mPermissionDialog.setCancelable(false);
		mPermissionDialog.show();
		Window window = mPermissionDialog.getWindow();
		if (window != null) {
			ScreenSizeUtil.init(activity);
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			WindowManager.LayoutParams lp = window.getAttributes();
			// The dialog is 80% of the screen width: on a 1080 px screen, 1080 − 216 = 864 px.
			lp.width = ScreenSizeUtil.width() - (int) (ScreenSizeUtil.width() * 0.2);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			window.setAttributes(lp);
		}
		// This is the time checkDialogDuration measures from. mPref is created only by
		// checkDialogDuration, setNotice or setUpgradeReward, so one of them must have run before
		// this line.
		mPref.putIntValue(PREF_PROMPT_PERMISSION_TIMESTAMP, Utils.nowTimestamp());
	}

	/**
	 * Each missing step returns early and resumes in a host callback: runtime permissions continue
	 * in onRequestPermissionsResult, overlay access in activityResult. The lockscreen starts only
	 * when nothing is missing, or always before M.
	 */
	private static void openPermissions(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (!Utils.hasPermission(activity.getApplicationContext())) {
				ActivityCompat.requestPermissions(activity, Utils.sPermissions, RC_PERMISSION_ALL);
				return;
			}
			if (!canDrawOverlays(activity)) {
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + Utils.getAppId(activity.getApplicationContext())));
				activity.startActivityForResult(intent, RC_OVERLAY);
				return;
			}
		}
		startLockscreen(activity);
	}

	/**
	 * Preselects the stored type. Needs mSharedBackend, set by validateSecurity, and mSecurity,
	 * filled by getSecurityType.
	 */
	public static void openSecurityTypeDialog(Activity activity, FragmentManager fm) {
		new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog)).setTitle(R.string.settings_screenlock_title)
				.setSingleChoiceItems(mSecurity, mSharedBackend.getSecurityType(), null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ListView view = ((AlertDialog) dialog).getListView();
						// The type and PIN are reset before branching, so choosing PIN and then
						// leaving the PIN dialog leaves no security set; type 1 is stored only in
						// onPinSuccessEnabled.
						mSharedBackend.setSecurityType(0);
						mSharedBackend.setLockscreenPin("");
						switch (view.getCheckedItemPosition()) {
							case 0:
								mListener.onValidateSuccess();
								break;
							case 1:
								openPinDialog(fm);
								break;
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * Copies OkHttp cookies into the WebView cookie store under the URL's string form; OkHttp's
	 * Cookie.toString gives set-cookie header syntax, so WebView requests share the session.
	 */
	public static void setAppCookie(HttpUrl url, List<Cookie> cookies) {
		for (Cookie cookie : cookies) {
			mWebviewCookieManager.setCookie(String.valueOf(url), cookie.toString());
		}
	}

	/**
	 * Opens ProfileActivity in the given package with the ad serialized by App's Gson. NEW_TASK is
	 * needed because the context may not be an activity, and CLEAR_TASK replaces that task's
	 * existing activities.
	 */
	public static void setTorvitoAdTracking(Context context, Ad ad, String url, String packageName) {
		Intent adIntent = new Intent();
		adIntent.setClassName(packageName, "torvito.activity.ProfileActivity");
		adIntent.putExtra("lockscreen_ad", App.gson().toJson(ad));
		adIntent.putExtra("lockscreen_url", url);
		adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(adIntent);
	}

	/**
	 * Targets this app's own package; auto_redirect_page is added only when isFeatured is true,
	 * while is_featured is always sent.
	 */
	public static void setGigRedirectTask(Context context, boolean isFeatured) {
		Intent adIntent = new Intent();
		adIntent.setClassName(Utils.getAppId(context), "torvito.activity.ProfileActivity");
		if (isFeatured) {
			adIntent.putExtra("auto_redirect_page", true);
		}
		adIntent.putExtra("is_featured", isFeatured);
		adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(adIntent);
	}

	public static void setGigVideoTask(Context context) {
		Intent adIntent = new Intent();
		adIntent.setClassName(Utils.getAppId(context), "torvito.activity.ProfileActivity");
		adIntent.putExtra("auto_video_page", true);
		adIntent.putExtra("is_featured", true);
		adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(adIntent);
	}

	public static void setGigsFeaturedTasks(Context context, String otherUrl) {
		Intent adIntent = new Intent();
		adIntent.setClassName(Utils.getAppId(context), "torvito.activity.ProfileActivity");
		adIntent.putExtra("page", "gigs");
		adIntent.putExtra("other_url", otherUrl);
		adIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(adIntent);
	}

	/**
	 * The first lookup only tests whether an alarm exists; the second creates or fetches the
	 * PendingIntent, which would make later probes succeed even without a schedule.
	 */
	private static void setSearchRepeatingAlarm(Context context) {
		// Schedule the weekly search database receiver
		Intent searchDBAlarmIntent = new Intent(context, SearchDBReceiver.class);
		boolean isSearchDBAlarmUp = (PendingIntent.getBroadcast(context, SEARCH_REQUEST_CODE, searchDBAlarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE) != null);
		mSearchDBAlarmIntent = PendingIntent.getBroadcast(context, SEARCH_REQUEST_CODE, new Intent(context, SearchDBReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
		if (mSearchBackend == null) {
			mSearchBackend = new SearchBackend(context);
		}
		// Schedules a weekly alarm starting one minute from now only when none exists and the
		// search database has rows. Example: first start with an empty database takes the else
		// branch; a later start, once rows exist, finds no alarm and schedules it.
		if (!isSearchDBAlarmUp && mSearchBackend.getSearchDbCount() != 0) {
			// schedule the repeating alarm when none is set yet
			if (mAlarmMgr == null) {
				mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			Calendar searchDBCalendar = Calendar.getInstance();
			searchDBCalendar.setTimeInMillis(System.currentTimeMillis() + 60 * 1000L);
			mAlarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, searchDBCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, mSearchDBAlarmIntent);
		} else {
			// otherwise refresh the search database right away
			if (!isSearchDBAlarmUp) {
				// Cancelled so the next probe still reports no alarm and scheduling can happen
				// once the database has rows.
				mSearchDBAlarmIntent.cancel();
				mSearchDBAlarmIntent = null;
			}
			// The intent is built from mContext, which only init sets, so init must have been
			// called before the lockscreen starts.
			context.sendBroadcast(new Intent(mContext, SearchDBReceiver.class));
		}
	}

	/**
	 * Daily alarm whose first trigger is now; it is scheduled only when no matching PendingIntent
	 * already exists.
	 */
	private static void startInstalledAppAlarm(Context context) {
		// Schedule the daily installed apps receiver
		Intent alarmIntent = new Intent(context, InstalledDeviceReceiver.class);
		boolean isAlarmUp = (PendingIntent.getBroadcast(context, REQUEST_CODE, alarmIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_NO_CREATE) != null);
		mAlarmPendingIntent = PendingIntent.getBroadcast(context, REQUEST_CODE, new Intent(context, InstalledDeviceReceiver.class), Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);
		if (!isAlarmUp) {
			if (mAlarmMgr == null) {
				mAlarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			}
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.setTimeInMillis(System.currentTimeMillis());
			mAlarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, startCalendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, mAlarmPendingIntent);
		}
	}

	/**
	 * Order: start the service, register with mPriority, save the running flag, schedule both
	 * alarms, seed SharedBackend from older preference keys when it does not exist yet, then
	 * activate under this app's id. The shared preferences helper is replaced with one built from
	 * the activity.
	 */
	public static void startLockscreen(Activity activity) {
		LockUtil.openLockScreenService(activity.getApplicationContext(), false);
		mLockscreenBackend = new LockscreenBackend(activity);
		mLockscreenBackend.registerLockscreen(mPriority, activity.getApplicationContext());
		mSharedPreferencesUtil = new SharedPreferencesUtil(activity);
		mSharedPreferencesUtil.putBooleanValue("is_lockscren_running", true);
		if (mLockscreenBackend == null) {
			mLockscreenBackend = new LockscreenBackend(activity.getApplicationContext());
		}
		startInstalledAppAlarm(activity.getApplicationContext());
		setSearchRepeatingAlarm(activity.getApplicationContext());
		if (mSharedPreferencesUtil != null) {
			mSharedBackend = new SharedBackend(activity.getApplicationContext());
			if (!mSharedBackend.isExist()) {
				mSharedBackend.init(false, true, true, mSharedPreferencesUtil.getIntValue("settings_security_type", 0), mSharedPreferencesUtil.getStringValue("settings_security_pin_pass", ""));
			}
		}
		mLockscreenBackend.activateLockscreen(Utils.getAppId(activity.getApplicationContext()), true);
	}

	/**
	 * Mirrors startLockscreen: stops the service, cancels both alarms, clears the running flag and
	 * deactivates under this app's id.
	 */
	public static void stopLockscreen(Activity activity) {
		LockUtil.stopLockScreenService(activity.getApplicationContext());
		cancelAlarm(activity);
		if (mLockscreenBackend == null) {
			mLockscreenBackend = new LockscreenBackend(activity.getApplicationContext());
		}
		mSharedPreferencesUtil = new SharedPreferencesUtil(activity);
		mSharedPreferencesUtil.putBooleanValue("is_lockscren_running", false);
		mLockscreenBackend.activateLockscreen(Utils.getAppId(activity.getApplicationContext()), false);
	}

	/**
	 * Stores the activity, FragmentManager and listener statically for later onValidateSuccess.
	 * With a PIN stored and type 1, the PIN dialog opens first; otherwise the chooser opens
	 * directly.
	 */
	public static void validateSecurity(Activity activity, FragmentManager fm, OnPinListener listener) {
		mActivity = activity;
		mFm = fm;
		mListener = listener;
		mSharedBackend = new SharedBackend(activity.getApplicationContext());
		if (!mSharedBackend.getLockscreenPin().isEmpty() && mSharedBackend.getSecurityType() == 1) {
			openPinDialog(fm);
		} else {
			openSecurityTypeDialog(mActivity, mFm);
		}
	}

	/**
	 * Reports the none label whenever permissions are missing, whatever type is stored; otherwise
	 * indexes the labels by the stored type, which must be 0 or 1.
	 */
	public String getSecurityType(Context context) {
		if (mSecurity == null) {
			mSecurity = new String[]{ResourcesUtil.getString(R.string.settings_screenlock_option_none_2), ResourcesUtil.getString(R.string.settings_screenlock_option_pin_2)};
		}
		if (!isEnabledPermissions(context)) {
			return mSecurity[0];
		}
		if (mSharedBackend == null) {
			mSharedBackend = new SharedBackend(context);
		}
		return mSecurity[mSharedBackend.getSecurityType()];
	}

	@Override
	public void onPinSuccessEnabled() {
		mSharedBackend.setSecurityType(1);
		if (mListener != null) {
			mListener.onPinSuccessEnabled();
		}
	}

	/**
	 * Falls back to mContext, which only init sets.
	 */
	public void setDoubleCoinStarted(boolean started) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(mContext);
		}
		mSharedPreferencesUtil.putBooleanValue("is_double_coin_started", started);
	}

	/**
	 * Null or empty ids are ignored. The id goes to App config and to preferences, so getFANId can
	 * read it in a later process.
	 */
	public void setFanNativeId(String id) {
		if (id != null && !id.isEmpty()) {
			App.config().setFanNativeId(id);
			mSharedPreferencesUtil.putStringValue(FAN_ID, id);
		}
	}

	/**
	 * Stored without any check, so a null id is written as is.
	 */
	public void setGAId(String id) {
		mSharedPreferencesUtil.putStringValue(GA_ID, id);
		App.config().setAnalyticsId(id);
	}

	public void setIsSynevik(boolean isSynevik) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(mContext);
		}
		mSharedPreferencesUtil.putBooleanValue(IS_SYNEVIK, isSynevik);
	}

	public void setIsIntercom(boolean isIntercom) {
		if (mSharedPreferencesUtil == null) {
			mSharedPreferencesUtil = new SharedPreferencesUtil(mContext);
		}
		mSharedPreferencesUtil.putBooleanValue(IS_INTERCOM, isIntercom);
	}

	/**
	 * Only App config is updated; nothing is persisted.
	 */
	public void setMoPubId(String id) {
		if (id != null && !id.isEmpty()) {
			App.config().setMopubAdUnit(id);
		}
	}

	public void setNotice(String notice) {
		if (mPref == null) {
			mPref = new SharedPreferencesUtil(App.getInstance());
		}
		mPref.putStringValue("update_response", notice);
	}

	public void setUpgradeReward(boolean status) {
		if (mPref == null) {
			mPref = new SharedPreferencesUtil(App.getInstance());
		}
		mPref.putBooleanValue("upgrade_reward", status);
	}

	/**
	 * sMemberId caches the id in memory, while getMemberId reads preferences instead.
	 */
	public void setUserId(String id) {
		sMemberId = id;
		mSharedPreferencesUtil.putStringValue(USER_ID, id);
	}

	public static Locker getInstance(Context context) {
		return new Locker(context);
	}

	/**
	 * Before M, runtime and overlay permissions are granted at install, so this is true.
	 */
	private boolean isEnabledPermissions(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Utils.hasPermission(context.getApplicationContext()) && canDrawOverlays(context));
	}

	private static void openPinDialog(FragmentManager fm) {
		// No initial value is passed; results come back through mPinListener.
		PinDialog pinDialog = PinDialog.newInstance(null, mPinListener);
		pinDialog.show(fm, "pin_dialog");
	}

	// Lockscreen Config methods

	public void allowPriority(boolean allow) {
		// Stored under the public ALLOW_PRIORITY key.
		mSharedPreferencesUtil.putBooleanValue(ALLOW_PRIORITY, allow);
	}

	public void enableLogger(boolean enable) {
		// Process-wide flag; it also shortens EXPIRY to 60 seconds in checkDialogDuration.
		App.ENABLE_LOGGER = enable;
	}

	public void enableUploadHub(boolean enable) {
		App.IS_UPLOADHUB = enable;
	}

	public void init(Context context) {
		mContext = context;
	}

	@Override
	public void onValidateSuccess() {
		openSecurityTypeDialog(mActivity, mFm);
	}

	public void setEnableTorvito(boolean isEnabled) {
		sIsTorvitoEnabled = isEnabled;
	}

	public void setPriority(int priority) {
		mPriority = priority;
	}

	public void setTestAutoRedirectPage(boolean isRedirected) {
		if (mSharedPreferencesUtil != null) {
			mSharedPreferencesUtil.putBooleanValue("test_auto_redirect_page", isRedirected);
		}
	}

	public void setUserAgent(String userAgent) {
		// A null value keeps the current user agent.
		if (userAgent != null) {
			Http.sUserAgent = userAgent;
		}
	}

	/**
	 * Host activities implement this to receive permission outcomes; the static methods check
	 * instanceof, so any other activity gets no callbacks.
	 */
	public interface PermissionListener {

		void onPermissionDestroy();

		void onPermissionError();

		void onPermissionSuccess();
	}

	/**
	 * Given to validateSecurity; onValidateSuccess is called when none is chosen in the security
	 * chooser.
	 */
	public interface OnPinListener {

		void onPinSuccessEnabled();

		void onValidateSuccess();
	}
}
