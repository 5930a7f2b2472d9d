/*
 * Checks a server notice for a newer build or a move to another package. Depending on the notice,
 * it defers to the store, opens a link, launches the other package, or downloads the APK into
 * app-specific external storage and installs it. check picks the path and stores the Listener in
 * static state. DownloadTask streams the file in the background and reports progress and the
 * result to that same listener. openPromptDialog throttles the update and migrate prompts with a
 * stored timestamp, and its buttons hand an UpdateCallback or ContactCallback to the listener,
 * which decides when to run it.
 */
package moo.locker.common;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import okhttp3.Call;

import common.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.security.MessageDigest;
import java.util.Calendar;

import moo.locker.backend.Link;
import moo.locker.backend.NoticeBackend;
import moo.locker.backend.ProfileBackend;
import moo.locker.backend.model.NoticeResponse;
import moo.locker.core.App;
import moo.locker.core.Http;
import moo.locker.core.Logger;
import moo.locker.dialog.MigrateDialog;
import moo.locker.util.ResourcesUtil;
import moo.locker.util.SharedPreferencesUtil;
import moo.locker.util.Utils;

import okhttp3.Response;

public class Update {
  /**
   * Seconds added to the last prompt time before an unforced prompt may appear again: 60 with the
   * logger flag on, otherwise 60*60*24*5 = 432,000.
   */
  private static final int EXPIRY = App.ENABLE_LOGGER ? 60 : 60 * 60 * 24 * 5; // 5 days
  public static final String PREF_PROMPT_UPDATE_TIMESTAMP = "preft_prompt_update_timestamp";
  /**
   * Replaced by the app name on every check call, so download paths depend on check having run
   * first.
   */
  public static String FOLDER_NAME = "MooCash";
  private static final String LOCATION_INTERNAL = "internal";
  private static final String LOCATION_EXTERNAL = "external";

  /**
   * Set by check and read by every download, dialog and button callback; destroy clears it.
   */
  private static Listener sListener;
  private static AlertDialog sDialog;
  private static MigrateDialog sMigrateDialog;
  private static final String SEP = File.separator;
  /**
   * One flag shared by update and upgrade downloads, so only one DownloadTask runs at a time; set
   * before the task starts and cleared by the task when it finishes.
   */
  private static boolean sDownloadStarted = false;
  /**
   * Package name taken from the file name in the migrate or upgrade URL; it names the upgrade
   * files and is the package that redirect launches.
   */
  private static String sApkName = "";
  /**
   * Intent extra key that carries this app's id to the launched package.
   */
  public static final String FROM_HYDRA = "from_hydra";
  /**
   * Activity class started inside the sApkName package by redirect.
   */
  public static final String MOOCASH_ACTIVITY = "torvito.activity.LoginActivity";

  /**
   * The public entry always allows the migrate branch; openPromptDialog uses the private overload
   * with false to skip it.
   */
  public static void check(Context context, final NoticeResponse update, final Listener listener) {
    check(context, update, listener, true);
  }

  /**
   * A DownloadTask that is already running is not cancelled; its callbacks find sListener null and
   * report nothing. sDownloadStarted is left as it is.
   */
  public static void destroy() {
    sListener = null;
    sDialog = null;
    sMigrateDialog = null;
  }

  /**
   * Sends a single request through ProfileBackend on the thread pool and discards the result.
   */
  private static class RewardTask extends AsyncTask<Void, Void, Void> {
    private ProfileBackend mProfileBackend;
    private String mLink;

    public RewardTask(Context context, String link) {
      mProfileBackend = new ProfileBackend(context);
      mLink = link;
    }

    @Override
    protected Void doInBackground(Void... params) {
      mProfileBackend.requestUrl(mLink);
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
    }
  }

  /**
   * If the finished APK is already on disk, reports success at once and skips the network;
   * otherwise starts a background download unless one is already running.
   */
  private static void downloadUpdateApk(NoticeResponse update) {
    if (update != null) {
      File file = getUpdateApk(update);
      if (file.exists()) {
        String md5 = getMd5OfFile(file.getAbsolutePath());

        if (sListener != null) {
          sListener.onComplete(true, false, false);
        }
      } else {
        if (!sDownloadStarted) {
          sDownloadStarted = true;
          DownloadTask downloadTask = new DownloadTask(update, false);
          downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      }
    }
  }

  /**
   * Returns true only when a new download was started; an existing file or a download already in
   * progress gives false.
   */
  private static boolean downloadUpgradeApk(NoticeResponse update) {
    if (update != null) {
      File file = getUpgradeApk(update);
      if (file.exists()) {
        String md5 = getMd5OfFile(file.getAbsolutePath());

        if (sListener != null) {
          sListener.onComplete(true, true, false);
        }
      } else {
        if (!sDownloadStarted) {
          sDownloadStarted = true;
          DownloadTask downloadTask = new DownloadTask(update, true);
          downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Takes the last path segment and strips its final extension, e.g. ".../foo.bar.apk" gives
   * "foo.bar". Returns null for a null URL, or for a segment with no dot or only a leading dot.
   */
  private static String getApkName(String updateUrl) {
    String apkName = null;
    try {
      String[] array = updateUrl.split("/");
      String apk = array[array.length - 1];
      if (apk.indexOf(".") > 0) {
        apkName = apk.substring(0, apk.lastIndexOf("."));
      }
    } catch (NullPointerException e) {
    }

    return apkName;
  }

  /**
   * getExternalFilesDir(null) is the app-specific external directory, so writing there needs no
   * storage permission.
   */
  private static String getDownloadFolder() {
    File file = App.getInstance().getExternalFilesDir(null);

    return file.getAbsoluteFile().getAbsolutePath() + SEP + FOLDER_NAME;
  }

  /**
   * Streams the file through an MD5 digest 1,024 bytes at a time. A read of 0 bytes adds nothing,
   * and the loop ends on -1.
   */
  public static String getMd5OfFile(String filePath) {
    String returnVal = "";
    try {
      InputStream input = new FileInputStream(filePath);
      byte[] buffer = new byte[1024];
      MessageDigest md5Hash = MessageDigest.getInstance("MD5");
      int numRead = 0;
      while (numRead != -1) {
        numRead = input.read(buffer);
        if (numRead > 0) {
          md5Hash.update(buffer, 0, numRead);
        }
      }
      input.close();

      byte[] md5Bytes = md5Hash.digest();
      for (int i = 0; i < md5Bytes.length; i++) {
        // Adding 0x100 forces three hex digits so substring(1) keeps two with a leading zero, e.g.
        // byte 0x0a becomes 266, which is "10a" and then "0a".
        returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }

    Logger.e("returnVal:" + returnVal);
    // On any failure, the hex collected so far is returned; if it failed before the digest, that
    // is the empty string.
    return returnVal.toUpperCase();
  }

  /**
   * Partial download path; DownloadTask renames it to the matching .apk name only after a complete
   * transfer.
   */
  private static File getTempUpdateApk(NoticeResponse update) {
    String filename = String.format("%s_%s.tmp", update.app, update.version);
    File file = new File(getUpdateFolder(), filename);

    return file;
  }

  private static File getTempUpgradeApk(NoticeResponse update) {
    String filename = String.format("%s_%s_upgrade.tmp", sApkName, update.version);
    File file = new File(getUpdateFolder(), filename);

    return file;
  }


  /**
   * Final path, e.g. app "locker" and version "2.1" give update/locker_2.1.apk; downloadUpdateApk
   * and installApk must agree on this name.
   */
  private static File getUpdateApk(NoticeResponse update) {
    String filename = String.format("%s_%s.apk", update.app, update.version);
    File file = new File(getUpdateFolder(), filename);

    return file;
  }

  /**
   * Upgrade files are keyed by sApkName, so this path is only right after check has set that field
   * for the same notice.
   */
  private static File getUpgradeApk(NoticeResponse update) {
    String filename = String.format("%s_%s_upgrade.apk", sApkName, update.version);
    File file = new File(getUpdateFolder(), filename);

    return file;
  }

  /**
   * Installs whichever local APK matches isUpgrade; the file must already exist, which
   * onClickedUpgradeButton relies on.
   */
  public static void installApk(Context context, NoticeResponse update, boolean isUpgrade) {
    Intent intent;
    File file;
    if (isUpgrade) {
      file = getUpgradeApk(update);
    } else {
      file = getUpdateApk(update);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      Uri apkUri = FileProvider.getUriForFile(context, Utils.getAppId(context) + ".provider", file);
      intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
      intent.setData(apkUri);
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    } else {
      intent = new Intent(Intent.ACTION_VIEW);
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    // Started from the application context, which is why both intents carry
    // FLAG_ACTIVITY_NEW_TASK.
    if (null != context) {
      context.getApplicationContext().startActivity(intent);
    }
  }

  /**
   * Returns true when the link is a page to open rather than a file to download. migrate is
   * checked before upgrade. Example with the logger off: ".../app.apk" gives false and
   * ".../download" gives true.
   */
  public static boolean isRedirectPage(NoticeResponse update) {
    boolean isRedirect = true;

    // A direct download ends with ".apk" (".apk?dl=1" when the logger is enabled)
    if (update.migrate != null) {
      if ((App.ENABLE_LOGGER || update.migrate.endsWith(".apk"))
          && (!App.ENABLE_LOGGER || update.migrate.endsWith(".apk?dl=1"))) {
        isRedirect = false;
      }
    } else if (update.upgrade != null) {
      if ((App.ENABLE_LOGGER || update.upgrade.endsWith(".apk"))
          && (!App.ENABLE_LOGGER || update.upgrade.endsWith(".apk?dl=1"))) {
        isRedirect = false;
      }
    } else {
      // With neither link set there is no page, so callers go on to download or install.
      isRedirect = false;
    }

    return isRedirect;
  }

  /**
   * Reuses the migrate dialog already on screen to show a second, forced message; it does nothing
   * if that dialog has been cleared.
   */
  private static void migrateForceDialog(Context context, Listener listener, NoticeResponse update) {
    if (sMigrateDialog != null) {
      if (null == mPref) {
        mPref = new SharedPreferencesUtil(context);
      }
      String content;
      // Reward wording is used only when the "upgrade_reward" preference is set and Link.IS_PLUS
      // is false; its format takes the coin reward and the upper-cased app name.
      if (mPref.getBooleanValue("upgrade_reward", false) && !Link.IS_PLUS) {
        content =
            String.format(
                ResourcesUtil.getString(R.string.migrate_dialog_content_reward_force),
                update.migrate_coin_reward,
                Utils.getAppName(context).toUpperCase());
      } else {
        content =
            String.format(
                ResourcesUtil.getString(R.string.migrate_dialog_content_force),
                Utils.getAppName(context).toUpperCase(),
                Utils.getAppName(context).toUpperCase());
      }
      sMigrateDialog.setSecondaryDialog(
          true,
          content,
          new MigrateDialog.MigrateListener() {
            // Clears the dialog reference before the listener runs the install path, so a later
            // prompt can create a new dialog.
            @Override
            public void onUpgrade() {
              sMigrateDialog.dismiss();
              sMigrateDialog = null;
              if (sListener != null) {
                requestReward(context, update.migrate);
                onClickedUpgradeButton(context, false, true, update);
              }
            }

            @Override
            public void onCancel() {
              sMigrateDialog.dismiss();
            }

            // In the forced case, the listener is told through onForceDismiss, since the user
            // cannot continue without upgrading.
            @Override
            public void onDestroy() {
              sMigrateDialog = null;
              if (listener != null) {
                listener.onForceDismiss();
              }
            }

            @Override
            public void onDismiss(boolean isClickedContactUs) {
              sMigrateDialog.dismiss();
              if (isClickedContactUs) {
                onClickedContactUs(context);
              }
            }
          });
    }
  }

  /**
   * Optional variant: same flow as migrateForceDialog, but the dialog is not forced and destroying
   * it does not notify the listener.
   */
  private static void migrateOptionalDialog(Context context, NoticeResponse update) {
    if (sMigrateDialog != null) {
      if (null == mPref) {
        mPref = new SharedPreferencesUtil(context);
      }
      String content;
      if (mPref.getBooleanValue("upgrade_reward", false) && !Link.IS_PLUS) {
        content =
            String.format(
                ResourcesUtil.getString(R.string.migrate_dialog_content_reward_optional),
                update.migrate_coin_reward,
                Utils.getAppName(context).toUpperCase());
      } else {
        content =
            String.format(
                ResourcesUtil.getString(R.string.migrate_dialog_content_optional),
                Utils.getAppName(context).toUpperCase());
      }
      sMigrateDialog.setSecondaryDialog(
          false,
          content,
          new MigrateDialog.MigrateListener() {
            @Override
            public void onUpgrade() {
              sMigrateDialog.dismiss();
              sMigrateDialog = null;
              if (sListener != null) {
                requestReward(context, update.migrate);
                onClickedUpgradeButton(context, false, true, update);
              }
            }

            @Override
            public void onCancel() {
              sMigrateDialog.dismiss();
            }

            @Override
            public void onDestroy() {
              sMigrateDialog = null;
            }

            @Override
            public void onDismiss(boolean isClickedContactUs) {
              sMigrateDialog.dismiss();
              if (isClickedContactUs) {
                onClickedContactUs(context);
              }
            }
          });
    }
  }

  /**
   * Wraps the contact action in a callback that the listener runs once it has closed its own UI;
   * sListener must not be null here.
   */
  private static void onClickedContactUs(final Context context) {
    ContactCallback contactCallback =
        new ContactCallback() {
          @Override
          public void onComplete() {
            Utils.redirectFacebookPage(context);
          }
        };

    sListener.onCallbackDismiss(contactCallback);
  }

  /**
   * Defers the action to the listener through onCallbackDismiss. Callers check sListener first,
   * since it is dereferenced directly.
   */
  private static void onClickedUpgradeButton(
      final Context context, final boolean inStore, final boolean isUpgrade, final NoticeResponse update) {
    UpdateCallback updateCallback =
        new UpdateCallback() {
          @Override
          public void onComplete() {
            // update.update has already been replaced by check with the migrate or upgrade link,
            // so a redirect page opens in a viewer instead of installing.
            if (inStore || isRedirectPage(update)) {
              openPlayStore(context, update.update);
            } else {
              installApk(context, update, isUpgrade);
            }
          }
        };

    sListener.onCallbackDismiss(updateCallback);
  }

  public static void openPlayStore(Context context, String url) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setData(Uri.parse(url));
    context.startActivity(intent);
  }

  /**
   * Created lazily from the first context passed in, and then shared by all prompt methods.
   */
  private static SharedPreferencesUtil mPref;

  /**
   * Shows either the plain update dialog or the migrate dialog, at most once per EXPIRY interval
   * unless the notice forces it. When the migrate dialog is not shown, it falls back to a
   * non-migrate check.
   */
  public static void openPromptDialog(
      final Activity context,
      final NoticeResponse update,
      final boolean isMigrate,
      final boolean inStore,
      final Listener listener) {
    if (null == mPref) {
      mPref = new SharedPreferencesUtil(context);
    }
    // Next allowed prompt = last prompt time + EXPIRY seconds; with no stored value, 0 is used, so
    // the first prompt is never throttled.
    int updateTs = mPref.getIntValue(PREF_PROMPT_UPDATE_TIMESTAMP, 0);
    Calendar updateTime = Utils.timestampToCalendar(updateTs);
    updateTime.add(Calendar.SECOND, EXPIRY);

    Calendar now = Calendar.getInstance();

    if (!isMigrate) {
      if (sDialog != null) {
        Log.d("Update", "alertDialog.isShowing():" + (sDialog).isShowing());
      }
      // A dialog already on screen is never stacked with a second one.
      if (sDialog == null || !(sDialog).isShowing()) {
        if (context != null) {
          if (now.after(updateTime) || update.force_upgrade) {
            AlertDialog.Builder builder =
                new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog))
                    .setMessage(ResourcesUtil.getString(
                        String.format(
                            ResourcesUtil.getString(R.string.new_version_available),
                            update.version)))
                    .setCancelable(false)
                    .setPositiveButton(
                        R.string.update,
                        new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                            // isMigrate is false in this branch, so the button always installs the
                            // regular update file or opens the store.
                            onClickedUpgradeButton(context, inStore, isMigrate, update);
                          }
                        });
            // A forced upgrade gets no cancel button, and the dialog is not cancelable, so the
            // only way out is the update button.
            if (!update.force_upgrade) {
              builder.setNegativeButton(
                  R.string.cancel,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      dialog.dismiss();
                    }
                  });
            }

            sDialog = builder.create();

            // The throttle timestamp is written when the dialog is built, so dismissing it still
            // starts a new EXPIRY wait.
            mPref.putIntValue(PREF_PROMPT_UPDATE_TIMESTAMP, Utils.nowTimestamp());

            Window window = (sDialog).getWindow();
            if (window != null) {
              // The window type from Utils.getLockscreenWindowFlag plus the full-screen flags let
              // the dialog appear over the lock screen.
              window.setType(Utils.getLockscreenWindowFlag());
              window.addFlags(
                  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                      | WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            (sDialog).show();
          }
        }
      }
    } else {
      // A migrate dialog that already exists, or a throttled unforced prompt, goes to the else
      // branch instead of opening a second dialog.
      if (sMigrateDialog == null && (now.after(updateTime) || Boolean.TRUE.equals(update.force_migrate))) {
        sMigrateDialog =
            MigrateDialog.newInstance(
                new MigrateDialog.MigrateListener() {
                  @Override
                  public void onUpgrade() {
                    sMigrateDialog.dismiss();
                    sMigrateDialog = null;
                    if (sListener != null) {
                      requestReward(context, update.migrate);
                      onClickedUpgradeButton(context, false, isMigrate, update);
                    }
                  }

                  // Cancel and dismiss both switch to the secondary message, chosen by
                  // force_migrate; with a null force_migrate or listener, nothing follows.
                  @Override
                  public void onCancel() {
                    if (listener != null) {
                      if (update.force_migrate != null) {
                        if (update.force_migrate) {
                          migrateForceDialog(context, listener, update);
                        } else {
                          migrateOptionalDialog(context, update);
                        }
                      }
                    }
                  }

                  @Override
                  public void onDismiss(boolean isClickedContactUs) {
                    if (listener != null) {
                      if (update.force_migrate != null) {
                        if (update.force_migrate) {
                          migrateForceDialog(context, listener, update);
                        } else {
                          migrateOptionalDialog(context, update);
                        }
                      }
                    }
                  }

                  @Override
                  public void onDestroy() {
                    sMigrateDialog = null;
                  }
                },
                new Bundle());

        // MigrateDialog is a fragment, so the context must be a FragmentActivity; otherwise the
        // cast fails, nothing is shown and the timestamp is not written.
        try {
          FragmentManager fragmentManager =
              ((FragmentActivity) context).getSupportFragmentManager();
          (sMigrateDialog).show(fragmentManager, "migrate");
          mPref.putIntValue(PREF_PROMPT_UPDATE_TIMESTAMP, Utils.nowTimestamp());
        } catch (ClassCastException e) {
          e.printStackTrace();
        }
      } else {
        // The false flag skips the migrate branch of check, so only a normal version update is
        // considered.
        check(context, update, listener, false);
      }
    }
  }

  /**
   * A non-cancelable dialog whose only button asks the system, through ACTION_DELETE with a
   * package: URI, to uninstall hydraApp.
   */
  public static void openUninstalledDialog(final Context context, final String hydraApp) {
    sDialog =
        new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog))
            .setCancelable(false)
            .setMessage(R.string.upgrade_uninstalled_message)
            .setPositiveButton(
                R.string.uninstall,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                    if (sDialog != null) {
                      (sDialog).dismiss();
                    }
                    Intent intent = new Intent(Intent.ACTION_DELETE);
                    intent.setData(Uri.parse("package:" + hydraApp));
                    context.startActivity(intent);
                  }
                })
            .create();

    Window window = (sDialog).getWindow();
    if (window != null) {
      window.setType(Utils.getLockscreenWindowFlag());
      window.addFlags(
          WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
              | WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    (sDialog).show();
  }

  /**
   * Launches the package named by sApkName, when it is installed and is not this app, and passes
   * this app's id in FROM_HYDRA. It returns true only when a listener was registered and was told
   * through onForceDismiss.
   */
  private static boolean redirect(Context context) {
    Logger.e("Update redirect(), sApkName=" + sApkName);
    Logger.e("Update redirect(), Utils.getAppId()=" + Utils.getAppId(context));
    boolean redirect = false;
    if (sApkName != null && !sApkName.isEmpty()) {
      // The comparison ignores case, so a file name that differs from this app's id only in case
      // never relaunches this app.
      if (!Utils.getAppId(context).equalsIgnoreCase(sApkName)) {
        if (Utils.isAppInstalled(sApkName)) {
          Intent i = new Intent(Intent.ACTION_MAIN);
          i.addCategory(Intent.CATEGORY_LAUNCHER);
          i.setComponent(new ComponentName(sApkName, MOOCASH_ACTIVITY));
          i.putExtra(FROM_HYDRA, Utils.getAppId(context));
          i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(i);

          if (sListener != null) {
            sListener.onForceDismiss();
            redirect = true;
          }
        }
      }
    }

    return redirect;
  }

  /**
   * Unless Link.IS_PLUS, reports the upgrade click to Link.MOO_UPDATE_URL with op=click,
   * ty=upgrade and view=json appended; the url argument is not used.
   */
  private static void requestReward(Context context, String url) {
    if (!Link.IS_PLUS) {
      RewardTask rewardTask = new RewardTask(context, Link.MOO_UPDATE_URL + "&op=click&ty=upgrade&view=json");
      rewardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
  }

  /**
   * Picks one path per notice and reports it through listener.onComplete(hasUpdate, isUpgrade,
   * inStore), or through DownloadTask when a download starts. The listener must not be null, since
   * it is used directly.
   */
  private static void check(
      Context context, NoticeResponse update, Listener listener, boolean isUpgrade) {

    Update.FOLDER_NAME = Utils.getAppName(context);

    sListener = listener;

    // A notice with is_police set produces no action and no callback.
    if (!update.is_police) {
      // The migrate branch needs both force_migrate and migrate set, and runs only from the public
      // check.
      if (update.force_migrate != null
          && update.migrate != null
          && isUpgrade) {
        sApkName = getApkName(update.migrate);
        // The migrate link replaces update.update, so DownloadTask and the store or redirect path
        // all use it from here on.
        update.update = update.migrate;
        if (isRedirectPage(update)) {
          listener.onComplete(true, true, false);
        } else {
          if (!redirect(context)) {
            if (update.update != null) {
              downloadUpgradeApk(update);
            }
          }
        }
      } else if (NoticeBackend.hasNewVersion(Utils.getAppVersion(), update.version)) {
        boolean isInstallFromPlayStore =
            update.in_store
                && update.update != null
                && update.update.startsWith("market://")
                && isPlayStoreInstalled(context);
        if (isInstallFromPlayStore) {
          listener.onComplete(true, false, true);
        } else {
          // Outside the store, the upgrade link becomes the download source; a redirect page is
          // reported at once without a download.
          if (!update.in_store && update.upgrade != null) {
            update.update = update.upgrade;

            if (isRedirectPage(update)) {
              listener.onComplete(true, false, false);
            } else {
              sApkName = getApkName(update.upgrade);
              if (!redirect(context)) {
                if (update.update != null) {
                  // A null name from getApkName means the URL had no usable file name, so no
                  // download is attempted.
                  if (sApkName != null) {
                    downloadUpdateApk(update);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  private static boolean externalStorageExist() {
    return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
  }

  /**
   * Both the temp and final APK files live in <external files>/<FOLDER_NAME>/update.
   */
  private static File getUpdateFolder() {
    return new File(getDownloadFolder(), "update");
  }

  /**
   * getPackageInfo throws NameNotFoundException for a missing package, which is turned into false.
   */
  private static boolean isPlayStoreInstalled(Context context) {
    try {
      context.getPackageManager().getPackageInfo("com.android.vending", 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /**
   * Streams update.update into a temp file, publishes progress, and renames the file to its final
   * APK name only when the byte count matches. The result and progress go to sListener on the main
   * thread.
   */
  private static class DownloadTask extends AsyncTask<Void, Long, Boolean> {
    private NoticeResponse mUpdate;
    private int mCurrentPercent = 0;
    private boolean mIsUpgrade;
    private long mMax;
    private long mProgress = 0;
    /**
     * Minimum number of new bytes, 10,000, between progress updates.
     */
    private static final long PROGRESS_THRESHOLD = 10 * 1000;

    public DownloadTask(NoticeResponse update, boolean isUpgrade) {
      mUpdate = update;
      mIsUpgrade = isUpgrade;
    }

    @Override
    protected Boolean doInBackground(Void... aVoid) {
      InputStream input = null;
      OutputStream output = null;
      // The OkHttp call is built before the try block but runs only after the temp file is opened.
      Call request =
          Http.request()
              .url(mUpdate.update)
              .call();

      try {
        File folder = getUpdateFolder();
        if (!folder.exists()) {
          folder.mkdirs();
        }

        File tempFile;
        if (mIsUpgrade) {
          tempFile = getTempUpgradeApk(mUpdate);
        } else {
          tempFile = getTempUpdateApk(mUpdate);
        }

        // Any leftover temp file from an earlier attempt is removed so the new data does not mix
        // with it.
        if (tempFile.exists()) {
          tempFile.delete();
        }

        output = new FileOutputStream(tempFile);

        Response response = request.execute();
        if (response.code() == HttpURLConnection.HTTP_OK) {
          input = response.body().byteStream();

          byte[] data = new byte[4096];
          long total = 0;
          int count = 0;

          // contentLength is -1 when the server sends no length.
          mMax = response.body().contentLength();
          while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
            total += count;

            // A progress update needs more than 10,000 new bytes and a higher rounded percent.
            // Example: mMax 1,000,000 and total 15,000 give 1.5, which rounds to 2 and is
            // published. With an unknown length the percent is negative, so none is published.
            if (total - mProgress > PROGRESS_THRESHOLD) {
              mProgress = total;
              int percent = (int) Math.round(((float) total / mMax * 100.0));

              if (percent > mCurrentPercent) {
                mCurrentPercent = percent;
                publishProgress(total, mMax);
              }
            }
          }
          output.flush();
          // Success means the byte count matches the declared length, or the length was unknown.
          boolean downloaded = mMax < 0 || total == mMax;
          if (downloaded) {
            File targetFile;
            if (mIsUpgrade) {
              targetFile = getUpgradeApk(mUpdate);
            } else {
              targetFile = getUpdateApk(mUpdate);
            }
            tempFile.renameTo(targetFile);

            // renameTo can fail silently, so success is checked again from the final file's
            // existence and size.
            downloaded = targetFile.exists() && targetFile.length() == total;
          } else {
            if (tempFile.exists()) {
              tempFile.delete();
            }
          }
          sDownloadStarted = false;
          return downloaded;
        } else {
          // A non-200 response discards the empty temp file and falls through to the false result.
          response.close();
          tempFile.delete();
        }
      } catch (IOException e) {
        // An I/O failure at any stage removes the partial temp file so downloadUpdateApk never
        // sees it as complete.
        File tempFile;
        if (mIsUpgrade) {
          tempFile = getTempUpgradeApk(mUpdate);
        } else {
          tempFile = getTempUpdateApk(mUpdate);
        }

        if (tempFile.exists()) {
          tempFile.delete();
        }
      } finally {
        // Errors while closing do not change the result
        if (input != null) {
          try {
            input.close();
          } catch (IOException e) {
          }
        }
        if (output != null) {
          try {
            output.close();
          } catch (IOException e) {
          }
        }
      }
      sDownloadStarted = false;
      return false;
    }

    /**
     * Runs on the main thread; inStore is always false for a download.
     */
    @Override
    protected void onPostExecute(Boolean result) {
      super.onPostExecute(result);
      if (sListener != null) {
        sListener.onComplete(result, mIsUpgrade, false);
      }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
      super.onProgressUpdate(values);
      // Byte counts are narrowed to int for the listener.
      int progress = values[0].intValue();
      int max = values[1].intValue();

      if (sListener != null) {
        sListener.onProgress(progress, max, mIsUpgrade);
      }
    }
  }

  /**
   * Action run by the listener through onCallbackDismiss after the update button is pressed: it
   * opens the store or link, or installs the local APK.
   */
  public interface UpdateCallback {
    void onComplete();
  }

  /**
   * Action run by the listener through onCallbackDismiss after contact is chosen in a migrate
   * dialog.
   */
  public interface ContactCallback {
    void onComplete();
  }

  public interface Listener {
    void onProgress(int progress, int max, boolean isUpgrade);

    void onPlayStoreComplete();

    void onClickPlayStoreComplete();

    /**
     * hasUpdate is true for redirect and store results and for a finished file, and carries the
     * download result; inStore is true only on the store path.
     */
    void onComplete(boolean hasUpdate, boolean isUpgrade, boolean inStore);

    void onForceDismiss();

    void onCallbackDismiss(ContactCallback contactCallback);

    void onCallbackDismiss(UpdateCallback contactCallback);
  }
}
