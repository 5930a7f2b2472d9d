/*
 * Runs the in-app update and app-migration flows from a server notice. checkUpdate picks one of
 * three outcomes: report a store link, launch the login screen of another installed app, or
 * download an APK. showUpdatePrompt limits dialogs to one per five days unless the notice forces
 * them. DownloadTask writes to a .tmp file in an update folder on external storage, renames it to
 * .apk once the byte count matches, and reports through the static Listener. Shared static state
 * includes the listener, the open dialogs, a downloading flag that blocks a second download, and
 * packageName, which checkUpdate derives from the notice URL.
 */
package torvito.common;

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
import android.util.Log;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import torvito.backend.Link;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.Profile;
import torvito.core.App;
import torvito.core.Config;
import torvito.core.Http;
import torvito.core.Logger;
import moo.locker.util.ResourcesUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import com.moo.cash.athena.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Calendar;

import moo.locker.dialog.MigrateDialog;

import okhttp3.Call;
import okhttp3.Response;

public class Update {
    /**
     * Only one update or uninstall dialog is tracked; showUpdatePrompt returns early while it is
     * showing, and reset drops the reference.
     */
    private static AlertDialog alertDialog;
    /**
     * Set before a DownloadTask starts and cleared when its background work ends, so
     * startApkDownload and startMigrateDownload won't launch a second task meanwhile.
     */
    private static boolean downloading;
    private static SharedPreferencesUtil prefs;
    private static MigrateDialog migrateDialog;
    /**
     * Brand-named subfolder of the app's external files directory that holds the "update" folder.
     */
    private static final String cacheFolder = Config.getBrand();
    private static final String pathSeparator = File.separator;
    /**
     * Set by checkUpdate through extractPackageName; it names the upgrade files and the app that
     * launchOtherAppLogin opens, and becomes null when the URL's last segment has no usable dot.
     */
    private static String packageName = "";

    /**
     * Last listener passed to checkUpdate; download callbacks and migrate dialog handlers report
     * through it, so a later check changes who receives a running download's result.
     */
    private static Listener listener;

    /**
     * With update true it opens the cached notice's URL rather than the passed one; otherwise a
     * direct APK link installs the already downloaded file and any other link is opened.
     */
    private static void onUpdateConfirmed(boolean update, Activity activity, NoticeResponse notice, DialogInterface dialogInterface, int whichButton) {
        if (update) {
            openUrl(activity, NoticeBackend.getCachedNotice().update);
        } else {
            // A notice with neither migrate nor upgrade counts as not a store link, so it goes to
            // installApk.
            final boolean local = !isStoreLink(notice);
            if (local) {
                installApk(activity, notice, false);
            } else {
                openUrl(activity, notice.update);
            }
        }
    }

    /**
     * Dismisses the tracked dialog first, then opens the system uninstall screen through a
     * "package:" URI.
     */
    private static void uninstallOldApp(String packageName, Context context, DialogInterface dialogInterface, int whichButton) {
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE);
        uninstallIntent.setData(Uri.parse("package:" + packageName));
        context.startActivity(uninstallIntent);
    }

    public static void openUrl(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets callers pass a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);
    }

    private static File getApkFile(NoticeResponse notice) {
        // Example: app "foo" at version "2.1" gives foo_2.1.apk in the update folder;
        // getTempApkFile uses the same stem with .tmp, so DownloadTask's rename lands on this
        // name.
        String fileName = String.format("%s_%s.apk", notice.app, notice.version);
        File apkFile = new File(getUpdateFolder(), fileName);
        return apkFile;
    }

    private static File getUpgradeApkFile(NoticeResponse notice) {
        // Keyed by the static packageName rather than notice.app, so checkUpdate must have set it
        // first; package com.x.app at version 3.0 gives com.x.app_3.0_upgrade.apk.
        String fileName = String.format("%s_%s_upgrade.apk", packageName, notice.version);
        File apkFile = new File(getUpdateFolder(), fileName);
        return apkFile;
    }

    private static File getTempApkFile(NoticeResponse notice) {
        String fileName = String.format("%s_%s.tmp", notice.app, notice.version);
        File apkTempFile = new File(getUpdateFolder(), fileName);
        return apkTempFile;
    }

    private static File getUpgradeTempFile(NoticeResponse notice) {
        String fileName = String.format("%s_%s_upgrade.tmp", packageName, notice.version);
        File apkTempFile = new File(getUpdateFolder(), fileName);
        return apkTempFile;
    }

    /**
     * Downloads notice.update into a temp file off the main thread, renames it to the final APK
     * name when complete, and reports progress and the result on the main thread via the static
     * listener; migrate selects the _upgrade file names.
     */
    private static class DownloadTask extends AsyncTask<Void, Long, Boolean> {

        private NoticeResponse response;
        private boolean migrate;
        /**
         * Last published whole percent and the byte count at the last check; together they
         * throttle progress reports.
         */
        private int lastProgress = 0;
        private long lastReportedBytes = 0;
        private long totalBytes;

        public DownloadTask(NoticeResponse response, boolean migrate) {
            this.response = response;
            this.migrate = migrate;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            Call call = Http.createRequest()
                    .url(response.update)
                    .call();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            File tempFile = null;
            try {
                File updateFolder = getUpdateFolder();
                if (!updateFolder.exists()) {
                    updateFolder.mkdirs();
                }
                if (migrate) {
                    tempFile = getUpgradeTempFile(response);
                } else {
                    tempFile = getTempApkFile(response);
                }
                // A partial file from an earlier attempt is removed, so the new download starts
                // from zero bytes.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                outputStream = new FileOutputStream(tempFile);

                // This local shadows the response field; the notice is reached below through
                // this.response.
                Response response = call.execute();
                if (response.code() == 200) {
                    inputStream = response.body().byteStream();
                    byte[] buffer = new byte[4096];
                    long progress = 0;
                    // contentLength is -1 when the server sends no length; the percentage then
                    // stays negative, so no progress is published, and the check after the loop
                    // accepts any byte count.
                    totalBytes = response.body().contentLength();
                    int data;
                    while ((data = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, data);
                        progress += data;
                        // Progress is checked only after more than 10000 new bytes and published
                        // only when the rounded percent rises. Example: total 1,000,000 and a read
                        // bringing progress to 20,480 gives round(2.048) = 2 > 0, so it publishes;
                        // the next publish needs round to reach 3, which takes at least 25,000
                        // bytes.
                        if (progress - lastReportedBytes > 10000) {
                            lastReportedBytes = progress;
                            int currentProgress = (int) Math.round(((float) progress / (float) totalBytes) * 100.0);
                            if (currentProgress > lastProgress) {
                                lastProgress = currentProgress;
                                publishProgress(progress, totalBytes);
                            }
                        }
                    }

                    outputStream.flush();
                    Logger.debug("download progress:" + progress);
                    Logger.debug("download mMax:" + totalBytes);
                    // A body shorter than the declared length fails and its temp file is deleted.
                    boolean ret = totalBytes < 0 || progress == totalBytes;
                    if (ret) {
                        File apkFile;
                        if (migrate) {
                            apkFile = getUpgradeApkFile(this.response);
                        } else {
                            apkFile = getApkFile(this.response);
                        }
                        tempFile.renameTo(apkFile);
                        // The renameTo result isn't read; instead success requires the final file
                        // to exist with exactly the downloaded length.
                        ret = apkFile.exists() && apkFile.length() == progress;
                    } else {
                        if (tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                    // Cleared on the 200 path before returning; non-200 and IOException paths
                    // reach the reset further down.
                    downloading = false;
                    return ret;
                }
                // Non-200 responses close the body and fall through to return false.
                response.close();
            } catch (IOException e) {
                e.printStackTrace();
                if (tempFile.exists()) {
                    tempFile.delete();
                }
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }catch ( IOException e) {

                }
            }
            downloading = false;
            return false;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            Logger.debug("download onComplete");
            if (listener != null) {
                // The third flag is false because this path downloads a file rather than going
                // through a store.
                listener.onComplete(aBoolean, migrate, false);
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
            // Byte counts are narrowed to int before reaching the listener.
            int progress = values[0].intValue();
            int maxProgress = values[1].intValue();
            if (listener != null) {
                listener.onProgress(progress, maxProgress, migrate);
            }
        }
    }

    /**
     * Makes one ProfileBackend.updateGem call with the given URL on a background thread; nothing
     * is done with the outcome.
     */
    private static class RewardTask extends AsyncTask<Void, Void, Void> {
        private ProfileBackend profileBackend;
        private String url;

        public RewardTask(Context context, String url) {
            profileBackend = new ProfileBackend(context);
            this.url = url;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            profileBackend.updateGem(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    public interface Listener {
        void onComplete(boolean success, boolean migrate, boolean store);

        void onProgress(int current, int max, boolean migrate);

        /**
         * Called when the flow hands off to another app or the user picks upgrade in a migrate
         * dialog.
         */
        void onForceDismiss();
    }

    /**
     * Example: ".../com.foo.app.apk" yields segment "com.foo.app.apk"; the first dot sits at index
     * 3 > 0, and cutting at the last dot gives "com.foo.app". A segment with no dot or a leading
     * dot gives null, as does a null url via the caught NullPointerException.
     */
    private static String extractPackageName(String url) {
        try {
            String[] parts = url.split("/");
            String apkName = parts[parts.length - 1];
            int pos = apkName.indexOf(".");
            if (pos > 0) {
                //remove extension
                return apkName.substring(0, apkName.lastIndexOf("."));
            }
        } catch (NullPointerException e) {

        }
        return null;
    }

    /**
     * migrate takes precedence over upgrade; any URL not ending in ".apk" is treated as a page to
     * open rather than a file to install.
     */
    private static boolean isStoreLink(NoticeResponse notice) {
        String url = null;
        if (notice.migrate != null) {
            url = notice.migrate;
        } else if (notice.upgrade != null) {
            url = notice.upgrade;
        }

        if (url != null) {
            return !url.endsWith(".apk");
        }
        return false;
    }

    public static void installApk(Context context, NoticeResponse notice, boolean migrate) {
        // The primary brand never installs downloaded APKs.
        if(Config.isPrimaryBrand) {
            return;
        }
        File apkFile;
        if (migrate) {
            apkFile = getUpgradeApkFile(notice);
        } else {
            apkFile = getApkFile(notice);
        }

        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.moo.cash.athena.provider", apkFile);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(contentUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }

        // The intent is built either way but started only for a non-null context, through the
        // application context with NEW_TASK.
        if (context != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.getApplicationContext().startActivity(intent);
        }
    }

    private static String getStorageDir() {
        // Resolves to <external files dir>/<brand>; getUpdateFolder appends "update".
        return App.getInstance().getExternalFilesDir(null).getAbsoluteFile().getAbsolutePath() + pathSeparator + cacheFolder;
    }

    private static File getUpdateFolder() {
        File updateFolder = new File(getStorageDir(), "update");
        return updateFolder;
    }

    /**
     * Streams the file through MD5 in 1 KB chunks and returns uppercase hex; any error is caught,
     * and the hex built so far is returned, which is "" if the file could not be opened.
     */
    public static String md5Hex(String filePath) {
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
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
                // each byte gives exactly two: 0x0a becomes 0x10a, then "10a", then "0a".
                returnVal += Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Logger.debug("returnVal:" + returnVal);
        return returnVal.toUpperCase();
    }

    private static void checkUpdate(Context context, NoticeResponse notice, Listener listener, boolean migrate) {
        // The listener is stored even when the notice stops the check below, so later callbacks
        // still reach it.
        Update.listener = listener;
        if (notice == null || notice.is_police) {
            return;
        }

        // The migrate branch needs the migrate flag and both migrate fields; otherwise only a
        // newer notice version leads anywhere.
        if (notice.migrate != null && notice.force_migrate != null && migrate) {
            //this is migrate case
            packageName = extractPackageName(notice.migrate);
            // Copying the migrate URL into update makes isStoreLink's caller paths and
            // DownloadTask use it.
            notice.update = notice.migrate;
            if (isStoreLink(notice)) {
                listener.onComplete(true, true, false);
            } else {
                // When another installed app with that package can be launched, no download
                // starts.
                if (!launchOtherAppLogin(context)) {
                    if (notice.update != null) {
                        startMigrateDownload(notice);
                    }
                }
            }
        } else if (NoticeBackend.isNewerVersion(Utils.getAppVersionName(), notice.version)) {
            if (notice.in_store && notice.update != null && notice.update.startsWith("market://")) {
                if (isPlayStoreInstalled(context)) {
                    listener.onComplete(true, false, true);
                }
            } else if (!notice.in_store && notice.upgrade != null) {
                // The notice is changed in place, so later code sees upgrade as its update URL.
                notice.update = notice.upgrade;
                if (isStoreLink(notice)) {
                    listener.onComplete(true, false, false);
                } else {
                    packageName = extractPackageName(notice.upgrade);
                    if (!launchOtherAppLogin(context)) {
                        // A null packageName means the upgrade URL had no usable file name, and
                        // then nothing downloads.
                        if (notice.update != null && packageName != null) {
                            startApkDownload(notice);
                        }
                    }
                }
            }
        }

    }

    public static void checkMigrate(final Context context, NoticeResponse notice, Listener listener) {
        checkUpdate(context, notice, listener, true);
    }

    public static void showUpdatePrompt(final Activity activity, final NoticeResponse notice, final boolean migrate, final boolean update, final Listener listener) {
        if (prefs == null) {
            prefs = new SharedPreferencesUtil(activity);
        }
        // The stored value is the second of the last prompt, 0 when never shown; adding 432000
        // seconds gives the earliest time for the next prompt.
        Calendar updateTimestamp = Utils.calendarFromSeconds(prefs.getInt("preft_prompt_update_timestamp", 0));
        //five days
        updateTimestamp.add(Calendar.SECOND, 5 * 24 * 60 * 60);
        Calendar now = Calendar.getInstance();
        if (!migrate) {
            if (alertDialog != null) {
                Log.d("Update", "alertDialog.isShowing():" + alertDialog.isShowing());
            }
            if (alertDialog != null && alertDialog.isShowing()) {
                return;
            }
            // force_upgrade skips the five-day wait, and only non-forced prompts get a cancel
            // button.
            if (activity != null && (now.after(updateTimestamp) || notice.force_upgrade)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AlertDialog));
                builder.setMessage(ResourcesUtil.getString(String.format(ResourcesUtil.getString(R.string.new_version_available), notice.version)))
                        .setCancelable(false)
                        .setPositiveButton(R.string.update, (dialogInterface, whichButton) -> onUpdateConfirmed(update, activity, notice, dialogInterface, whichButton));
                if (!notice.force_upgrade) {
                    builder.setNegativeButton(R.string.cancel, (dialogInterface, whichButton) -> dismissDialog(dialogInterface, whichButton));
                }
                alertDialog = builder.create();

                alertDialog.show();
                // The timestamp is saved only after the dialog is shown, so a skipped prompt
                // doesn't restart the wait.
                prefs.putInt2("preft_prompt_update_timestamp", Utils.currentTimeSeconds());
            }
        } else {
            // force_migrate is a Boolean; null counts as not forced here.
            if (now.after(updateTimestamp) || Boolean.TRUE.equals(notice.force_migrate)) {

                Bundle bundle = new Bundle();
                bundle.putBoolean(MigrateDialog.DIALOG_TYPE, true);
                migrateDialog = MigrateDialog.newInstance(new MigrateDialog.MigrateListener() {
                    @Override
                    public void onDismiss(boolean feedback) {
                        // Dismiss and cancel both lead to the secondary dialog only when a
                        // listener was given and force_migrate is set; its value picks forced or
                        // optional wording.
                        if (listener != null && notice.force_migrate != null) {
                            showSecondaryMigrateDialog(activity, notice, notice.force_migrate, listener);
                        }
                    }

                    @Override
                    public void onUpgrade() {
                        migrateDialog.dismiss();
                        migrateDialog = null;
                        if (Update.listener != null) {
                            Update.listener.onForceDismiss();
                        }
                        // The click is reported before the store page or installer opens.
                        reportUpdateClick(activity, notice.migrate);
                        if (isStoreLink(notice)) {
                            openUrl(activity, notice.migrate);
                        } else {
                            installApk(activity, notice, migrate);
                        }
                    }

                    @Override
                    public void onDestroy() {

                    }

                    @Override
                    public void onCancel() {
                        if (listener != null && notice.force_migrate != null) {
                            showSecondaryMigrateDialog(activity, notice, notice.force_migrate, listener);
                        }
                    }
                }, bundle);
                // The fragment manager needs an AppCompatActivity; a cast or state failure is
                // logged, and the prompt timestamp stays unchanged.
                try {
                    FragmentManager fm = ((AppCompatActivity) activity).getSupportFragmentManager();
                    migrateDialog.show(fm, "migrate");
                    prefs.putInt2("preft_prompt_update_timestamp", Utils.currentTimeSeconds());
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            } else {
                // When neither due nor forced, it falls back to a plain update check on the cached
                // notice.
                checkUpdate(activity, NoticeBackend.getCachedNotice(), listener, false);
            }
        }
    }

    /**
     * Drops references only; an open dialog is not dismissed.
     */
    public static void reset() {
        listener = null;
        alertDialog = null;
    }

    private static boolean launchOtherAppLogin(Context context) {
        // Requires a package other than this app's that is enabled on the device.
        if (packageName != null && !packageName.isEmpty() && !Utils.getPackageName().equalsIgnoreCase(packageName) && Utils.isAppEnabled(packageName)) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(packageName,
                    "torvito.activity.LoginActivity"));
            intent.putExtra("from_hydra", Utils.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // True is returned only with a registered listener; without one the other app is still
            // launched but false comes back, and callers go on to download.
            if (listener != null) {
                listener.onForceDismiss();
                return true;
            }
        }
        return false;
    }

    public static void showUninstallPrompt(Context context, String packageName) {
        // The primary brand never shows the uninstall prompt.
        if(Config.isPrimaryBrand) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialog));
        alertDialog = builder.setCancelable(false)
                .setMessage(R.string.upgrade_uninstalled_message)
                .setPositiveButton(R.string.uninstall,
                        (dialogInterface, whichButton) -> uninstallOldApp(packageName, context, dialogInterface, whichButton))
                .create();
        alertDialog.show();
    }

    /**
     * Does nothing once migrateDialog is null. Reward wording is used only when the loaded profile
     * has upgrade_reward and the build is not the alt analytics one; migrate picks forced or
     * optional text.
     */
    private static void showSecondaryMigrateDialog(final Context activity, final NoticeResponse notice, final boolean migrate, final Listener listener) {
        if (migrateDialog != null) {
            String message;
            Profile profile = ProfileBackend.loadProfile().profile;
            boolean contentNotReward = profile == null
                    || !profile.upgrade_reward
                    || Config.isAltAnalyticsBuild;
            if (contentNotReward) {
                if (migrate) {
                    message = String.format(ResourcesUtil.getString(R.string.migrate_dialog_content_force)
                            , Utils.getAppLabel().toUpperCase()
                            , Utils.getAppLabel().toUpperCase());
                } else {
                    message = String.format(ResourcesUtil.getString(R.string.migrate_dialog_content_optional), Utils.getAppLabel().toUpperCase());
                }
            } else {
                if (migrate) {
                    message = String.format(ResourcesUtil.getString(R.string.migrate_dialog_content_reward_force), notice.migrate_coin_reward, Utils.getAppLabel().toUpperCase());
                } else {
                    message = String.format(ResourcesUtil.getString(R.string.migrate_dialog_content_reward_optional), notice.migrate_coin_reward, Utils.getAppLabel().toUpperCase());
                }
            }
            // Replaces the open dialog's content; onDestroy clears the static reference and, for a
            // forced migrate, tells the listener to dismiss.
            migrateDialog.setSecondaryDialog(migrate, message, new MigrateDialog.MigrateListener() {
                @Override
                public void onDismiss(boolean feedback) {
                    migrateDialog.dismiss();
                    if (feedback) {
                        // The feedback flag from the dialog decides whether the external page
                        // opens after dismissal.
                        Utils.openFacebookPage(activity);
                    }
                }

                @Override
                public void onUpgrade() {
                    migrateDialog.dismiss();
                    migrateDialog = null;
                    if (Update.listener != null) {
                        Update.listener.onForceDismiss();
                    }
                    reportUpdateClick(activity, notice.migrate);
                    if (isStoreLink(notice)) {
                        openUrl(activity, notice.migrate);
                    } else {
                        installApk(activity, notice, true);
                    }
                }

                @Override
                public void onDestroy() {
                    migrateDialog = null;
                    if (migrate) {
                        if (listener != null) {
                            listener.onForceDismiss();
                        }
                    }
                }

                @Override
                public void onCancel() {
                    migrateDialog.dismiss();
                }
            });
        }
    }

    /**
     * Lookup succeeds only when the package is installed; a null context counts as not installed.
     */
    private static boolean isPlayStoreInstalled(Context context) {
        if(context != null) {
            try {
                context.getPackageManager().getPackageInfo("com.android.vending", 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {

            }
        }
        return false;
    }

    private static void dismissDialog(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }

    private static void reportUpdateClick(Context context, String url) {
        // Alt analytics builds send no click report.
        boolean disabled = Config.isAltAnalyticsBuild;
        if(!disabled) {
            String type = "update";
            // A URL containing either of the two package strings is reported as "upgrade"; the
            // query then ends "&op=click&ty=upgrade&view=json".
            if(url.contains("com.jazz.myapp") ||url.contains("com.lazy.joy")) {
                type = "upgrade";
            }
            RewardTask rewardTask = new RewardTask(context, Link.updateUrl + "&op=click" + "&ty=" + type + "&view=json");
            rewardTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * An APK already on disk counts as complete without downloading again; md5Hex only logs its
     * hash.
     */
    private static void startApkDownload(NoticeResponse notice) {
        if (notice != null) {
            File apkFile = getApkFile(notice);
            if (apkFile.exists()) {
                md5Hex(apkFile.getAbsolutePath());
                if (listener != null) {
                    listener.onComplete(true, false, false);
                }
            } else {
                if (!downloading) {
                    downloading = true;
                    DownloadTask downloadTask = new DownloadTask(notice, false);
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }

    /**
     * Returns true only when it starts a new download task; an existing file or a running download
     * gives false.
     */
    private static boolean startMigrateDownload(NoticeResponse notice) {
        boolean ret = false;
        if (notice != null) {
            File migrateFile = getUpgradeApkFile(notice);
            if (migrateFile.exists()) {
                md5Hex(migrateFile.getAbsolutePath());
                if (listener != null) {
                    listener.onComplete(true, true, false);
                }
            } else {
                if (!downloading) {
                    ret = true;
                    downloading = true;
                    DownloadTask downloadTask = new DownloadTask(notice, true);
                    downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        return ret;
    }
}
