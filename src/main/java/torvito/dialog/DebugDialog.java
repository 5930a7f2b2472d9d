/*
 * Shows a developer panel as a dialog that reads and writes the static settings held in Config.
 * onCreateDialog inflates the layout, finds each switch and text field, and fills the text fields
 * from Config. onStart then copies each Config flag into its switch and registers this fragment as
 * the switch listener, and onPause unregisters them. A toggle is written to Config at once through
 * onCheckedChanged, so switch changes apply without OK. Pressing OK only copies the non-empty text
 * fields into Config and starts the app's launch activity again.
 */
package torvito.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import torvito.core.Config;
import torvito.util.Utils;

import androidx.fragment.app.DialogFragment;
import com.moo.cash.athena.R;

/**
 * Acts as its own switch listener, so one onCheckedChanged handles every switch by matching the
 * view id. The view fields are set in onCreateDialog and are read by onStart and onPause, so those
 * two methods depend on onCreateDialog having run first for this instance.
 */
public class DebugDialog extends DialogFragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * The four text inputs are read only by saveAndRestartApp when OK is pressed. Their Config
     * values are not written when the text changes.
     */
    private EditText dbmInput;
    private EditText dbmKeyInHouseInput;
    private EditText dbmKeyAppInput;
    private EditText dbmKeyUploadInput;
    /**
     * Each switch mirrors one boolean in Config. onStart loads the value and onCheckedChanged
     * writes it back. A new switch needs a field, a lookup in onCreateDialog, a case in
     * onCheckedChanged, and matching lines in onStart and onPause.
     */
    private SwitchCompat redeemSwitch;
    private SwitchCompat isPoliceSwitch;
    private SwitchCompat noticeControlSwitch;
    private SwitchCompat forceMigrateSwitch;
    private SwitchCompat autoDownloadSwitch;
    private SwitchCompat doubleCoinSwitch;
    private SwitchCompat enableAdscendmediaSwitch;
    private SwitchCompat gigsTaskSwitch;
    private SwitchCompat moocodeSwitch;
    private SwitchCompat appUsageSwitch;
    private SwitchCompat questSwitch;
    private SwitchCompat isEnableYoutubeViewSwitch;
    private SwitchCompat intercomSwitch;
    private SwitchCompat gamblingSwitch;
    private SwitchCompat enableGooglePaySwitch;
    private SwitchCompat enableAutoRedirectPageSwitch;
    private SwitchCompat profileControlSwitch;
    private SwitchCompat enableIronsourceSwitch;
    private SwitchCompat enableGigsVideoContinuousSwitch;
    /**
     * Holds a multi-line summary of build and setting values. It is filled in onStart rather than
     * onCreateDialog, so it is rebuilt each time the dialog becomes visible again.
     */
    private TextView versionText;
    private SwitchCompat pollfishSwitch;
    private SwitchCompat inHouseOffersSwitch;
    private SwitchCompat enableEmbedControlWebviewSwitch;
    private SwitchCompat facebookSwitch;
    private SwitchCompat enableEmbedDoubleVideoSwitch;
    private SwitchCompat videoSwitch;
    private SwitchCompat forceScreenshotNotificationSwitch;
    private SwitchCompat updateSwitch;
    private SwitchCompat synevikSwitch;
    private SwitchCompat migrateSwitch;
    private SwitchCompat gigClutterSwitch;
    private SwitchCompat forceSwitch;
    private SwitchCompat inStoreSwitch;
    private SwitchCompat retentionSwitch;
    private SwitchCompat cashbackSwitch;
    private SwitchCompat sampleSwitch;
    private SwitchCompat dailyClaimSwitch;
    private SwitchCompat webviewClickSwitch;
    private SwitchCompat lockscreenPrioritySwitch;
    private SwitchCompat facebookNoCoinSwitch;
    private SwitchCompat trialpaySwitch;
    private SwitchCompat peanutlabSwitch;
    private SwitchCompat enableCashbackSwitch;
    private SwitchCompat staffSwitch;
    private SwitchCompat enableGigSwitch;
    private SwitchCompat enableInviteSwitch;
    private SwitchCompat mopubSwitch;
    private SwitchCompat fyberSwitch;
    private SwitchCompat adcolonySwitch;
    private SwitchCompat shutdownSwitch;
    private SwitchCompat enableSearchRedirectSwitch;

    // Stores the non-empty text overrides and relaunches the app.
    private void saveAndRestartApp(DialogInterface dialog, int which) {
        // An empty field leaves the current Config value as it is, so a value cannot be cleared to
        // an empty string here. For example, emptying the first field and pressing OK keeps the
        // old Config.dbm. Only text with at least one character replaces it.
        if (this.dbmInput.getText().toString().length() > 0) {
            Config.dbm = this.dbmInput.getText().toString();
        }

        if (this.dbmKeyInHouseInput.getText().toString().length() > 0) {
            Config.dbmKeyInHouse = this.dbmKeyInHouseInput.getText().toString();
        }

        if (this.dbmKeyAppInput.getText().toString().length() > 0) {
            Config.dbmKeyApp = this.dbmKeyAppInput.getText().toString();
        }

        if (this.dbmKeyUploadInput.getText().toString().length() > 0) {
            Config.dbmKeyUpload = this.dbmKeyUploadInput.getText().toString();
        }

        // Asks the package manager for the launch intent of this app's own package, so the app's
        // entry activity is started again. Any switch changes are already in Config before this
        // point, because onCheckedChanged wrote them when they happened.
        Intent i = this.getContext().getPackageManager().getLaunchIntentForPackage(this.getContext().getPackageName());
        // FLAG_ACTIVITY_CLEAR_TOP
        i.addFlags(67108864);
        // Starts the activity through the fragment, which needs the fragment to still be attached.
        // The dialog itself is not dismissed explicitly here. The positive button of an
        // AlertDialog dismisses it after this handler returns.
        this.startActivity(i);
    }

    /**
     * Factory for the dialog. The caller shows the returned fragment through a FragmentManager.
     * The arguments are stored but never read by the code shown.
     */
    public static DebugDialog newInstance(Bundle extras) {
        DebugDialog f = new DebugDialog();
        // A null argument is replaced by an empty Bundle, so getArguments() on an instance built
        // here returns a Bundle rather than null.
        if (extras == null) {
            extras = new Bundle();
        }

        // setArguments must be called before the fragment is added to a FragmentManager, which is
        // why it happens here in the factory and not later.
        f.setArguments(extras);
        return f;
    }

    /**
     * Writes the new state of the toggled switch straight into the matching static Config field.
     * Nothing is buffered, so the change is visible to the rest of the app at once, and it is not
     * undone if the dialog is dismissed without OK. Java requires each case label to be a
     * compile-time constant, so the R.id values must be final ints.
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Each case must name the same id that onCreateDialog looked up for that switch. Some id
        // names differ from the field they set: torvito_switch sets inHouseOffers,
        // gigs_task_switch sets enableGigsTask and enable_gambling_switch sets enableGambling. An
        // id with no case falls to default and changes nothing.
        switch (view.getId()) {
            case R.id.double_coin_switch:
                Config.doubleCoin = isChecked;
                break;
            case R.id.trialpay_switch:
                Config.trialpay = isChecked;
                break;
            case R.id.enable_search_redirect:
                Config.enableSearchRedirect = isChecked;
                break;
            case R.id.redeem_switch:
                Config.redeem = isChecked;
                break;
            case R.id.enable_cashback_switch:
                Config.enableCashback = isChecked;
                break;
            case R.id.sample_switch:
                Config.sample = isChecked;
                break;
            case R.id.is_enable_youtube_view_switch:
                Config.isEnableYoutubeView = isChecked;
                break;
            case R.id.migrate_switch:
                Config.migrate = isChecked;
                break;
            case R.id.gig_clutter_switch:
                Config.gigClutter = isChecked;
                break;
            case R.id.moocode_switch:
                Config.moocode = isChecked;
                break;
            case R.id.force_migrate_switch:
                Config.forceMigrate = isChecked;
                break;
            case R.id.enable_invite_switch:
                Config.enableInvite = isChecked;
                break;
            case R.id.facebook_switch:
                Config.facebook = isChecked;
                break;
            case R.id.webview_click_switch:
                Config.webviewClick = isChecked;
                break;
            case R.id.force_switch:
                Config.force = isChecked;
                break;
            case R.id.retention_switch:
                Config.retention = isChecked;
                break;
            // The place of default among the cases does not matter in Java. It is taken only when
            // no case label matches the id, whatever the label order.
            default:
                break;
            case R.id.gigs_task_switch:
                Config.enableGigsTask = isChecked;
                break;
            case R.id.pollfish_switch:
                Config.pollfish = isChecked;
                break;
            case R.id.mopub_switch:
                Config.mopub = isChecked;
                break;
            case R.id.auto_download_switch:
                Config.autoDownload = isChecked;
                break;
            case R.id.lockscreen_priority_switch:
                Config.lockscreenPriority = isChecked;
                break;
            case R.id.fyber_switch:
                Config.fyber = isChecked;
                break;
            case R.id.enable_adscendmedia_switch:
                Config.enableAdscendmedia = isChecked;
                break;
            case R.id.is_police_switch:
                Config.isPolice = isChecked;
                break;
            case R.id.intercom_switch:
                Config.intercom = isChecked;
                break;
            case R.id.peanutlab_switch:
                Config.peanutlab = isChecked;
                break;
            case R.id.synevik_switch:
                Config.synevik = isChecked;
                break;
            case R.id.adcolony_switch:
                Config.adcolony = isChecked;
                break;
            case R.id.video_switch:
                Config.video = isChecked;
                break;
            case R.id.staff_switch:
                Config.staff = isChecked;
                break;
            case R.id.in_store_switch:
                Config.inStore = isChecked;
                break;
            case R.id.daily_claim_switch:
                Config.dailyClaim = isChecked;
                break;
            case R.id.update_switch:
                Config.update = isChecked;
                break;
            case R.id.shutdown_switch:
                Config.shutdown = isChecked;
                break;
            case R.id.enable_gig_switch:
                Config.enableGig = isChecked;
                break;
            case R.id.cashback_switch:
                Config.cashback = isChecked;
                break;
            case R.id.notice_control_switch:
                Config.noticeControl = isChecked;
                break;
            case R.id.enable_google_pay_switch:
                Config.enableGooglePay = isChecked;
                break;
            case R.id.force_screenshot_notification:
                Config.forceScreenshotNotification = isChecked;
                break;
            case R.id.enable_embed_double_video:
                Config.enableEmbedDoubleVideo = isChecked;
                break;
            case R.id.torvito_switch:
                Config.inHouseOffers = isChecked;
                break;
            case R.id.quest_switch:
                Config.quest = isChecked;
                break;
            case R.id.facebook_no_coin_switch:
                Config.facebookNoCoin = isChecked;
                break;
            case R.id.enable_auto_redirect_page_switch:
                Config.enableAutoRedirectPage = isChecked;
                break;
            case R.id.app_usage_switch:
                Config.appUsage = isChecked;
                break;
            case R.id.enable_ironsource_switch:
                Config.enableIronsource = isChecked;
                break;
            case R.id.enable_gigs_video_continuous_switch:
                Config.enableGigsVideoContinuous = isChecked;
                break;
            case R.id.enable_gambling_switch:
                Config.enableGambling = isChecked;
                break;
            case R.id.enable_embed_control_webview:
                Config.enableEmbedControlWebview = isChecked;
                break;
            case R.id.profile_control_switch:
                // Being the last label, this case needs no break. Control simply leaves the switch
                // statement after the assignment.
                Config.profileControl = isChecked;
        }

    }

    /**
     * Builds the dialog's content view once per dialog creation. Views are looked up by id and
     * kept in fields for onStart and onPause. The text inputs are filled from Config here rather
     * than in onStart, so text typed by the user is not overwritten when the dialog is stopped and
     * started again, while the switches are re-synced from Config on each start.
     */
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater li = LayoutInflater.from(this.getContext());
        // The view is inflated with no parent because the AlertDialog supplies its own container
        // through setView below.
        View v = li.inflate(R.layout.layout_debug, null);
        // Each findViewById result is cast to its widget type. The casts rely on layout_debug
        // having views of those types under these ids. A missing id gives null, and the later
        // calls on that field would then throw.
        this.versionText = (TextView) v.findViewById(R.id.version);
        this.inHouseOffersSwitch = (SwitchCompat) v.findViewById(R.id.torvito_switch);
        this.facebookSwitch = (SwitchCompat) v.findViewById(R.id.facebook_switch);
        this.facebookNoCoinSwitch = (SwitchCompat) v.findViewById(R.id.facebook_no_coin_switch);
        this.videoSwitch = (SwitchCompat) v.findViewById(R.id.video_switch);
        this.trialpaySwitch = (SwitchCompat) v.findViewById(R.id.trialpay_switch);
        this.peanutlabSwitch = (SwitchCompat) v.findViewById(R.id.peanutlab_switch);
        this.pollfishSwitch = (SwitchCompat) v.findViewById(R.id.pollfish_switch);
        this.updateSwitch = (SwitchCompat) v.findViewById(R.id.update_switch);
        this.migrateSwitch = (SwitchCompat) v.findViewById(R.id.migrate_switch);
        this.forceMigrateSwitch = (SwitchCompat) v.findViewById(R.id.force_migrate_switch);
        this.forceSwitch = (SwitchCompat) v.findViewById(R.id.force_switch);
        this.inStoreSwitch = (SwitchCompat) v.findViewById(R.id.in_store_switch);
        this.retentionSwitch = (SwitchCompat) v.findViewById(R.id.retention_switch);
        this.cashbackSwitch = (SwitchCompat) v.findViewById(R.id.cashback_switch);
        this.sampleSwitch = (SwitchCompat) v.findViewById(R.id.sample_switch);
        this.dailyClaimSwitch = (SwitchCompat) v.findViewById(R.id.daily_claim_switch);
        this.webviewClickSwitch = (SwitchCompat) v.findViewById(R.id.webview_click_switch);
        this.lockscreenPrioritySwitch = (SwitchCompat) v.findViewById(R.id.lockscreen_priority_switch);
        this.redeemSwitch = (SwitchCompat) v.findViewById(R.id.redeem_switch);
        this.enableCashbackSwitch = (SwitchCompat) v.findViewById(R.id.enable_cashback_switch);
        this.staffSwitch = (SwitchCompat) v.findViewById(R.id.staff_switch);
        this.enableGigSwitch = (SwitchCompat) v.findViewById(R.id.enable_gig_switch);
        this.enableInviteSwitch = (SwitchCompat) v.findViewById(R.id.enable_invite_switch);
        this.mopubSwitch = (SwitchCompat) v.findViewById(R.id.mopub_switch);
        this.fyberSwitch = (SwitchCompat) v.findViewById(R.id.fyber_switch);
        this.adcolonySwitch = (SwitchCompat) v.findViewById(R.id.adcolony_switch);
        this.shutdownSwitch = (SwitchCompat) v.findViewById(R.id.shutdown_switch);
        this.enableSearchRedirectSwitch = (SwitchCompat) v.findViewById(R.id.enable_search_redirect);
        // The four text fields pair with Config.dbm, dbmKeyInHouse, dbmKeyApp and dbmKeyUpload.
        // Their layout ids do not all follow the field names, so changing one side requires
        // checking the other.
        this.dbmInput = (EditText) v.findViewById(R.id.dbm);
        this.dbmKeyInHouseInput = (EditText) v.findViewById(R.id.dbm_key_torvito);
        this.dbmKeyAppInput = (EditText) v.findViewById(R.id.dbm_key_getmoocash);
        this.dbmKeyUploadInput = (EditText) v.findViewById(R.id.dbm_key_uploadhub);
        // Prefills each input with the current Config value, so pressing OK with the text
        // unchanged writes back the same string.
        this.dbmInput.setText(Config.dbm);
        this.dbmKeyAppInput.setText(Config.dbmKeyApp);
        this.dbmKeyUploadInput.setText(Config.dbmKeyUpload);
        this.dbmKeyInHouseInput.setText(Config.dbmKeyInHouse);
        this.isPoliceSwitch = (SwitchCompat) v.findViewById(R.id.is_police_switch);
        this.noticeControlSwitch = (SwitchCompat) v.findViewById(R.id.notice_control_switch);
        this.autoDownloadSwitch = (SwitchCompat) v.findViewById(R.id.auto_download_switch);
        this.doubleCoinSwitch = (SwitchCompat) v.findViewById(R.id.double_coin_switch);
        this.enableAdscendmediaSwitch = (SwitchCompat) v.findViewById(R.id.enable_adscendmedia_switch);
        this.gigsTaskSwitch = (SwitchCompat) v.findViewById(R.id.gigs_task_switch);
        this.moocodeSwitch = (SwitchCompat) v.findViewById(R.id.moocode_switch);
        this.appUsageSwitch = (SwitchCompat) v.findViewById(R.id.app_usage_switch);
        this.questSwitch = (SwitchCompat) v.findViewById(R.id.quest_switch);
        this.isEnableYoutubeViewSwitch = (SwitchCompat) v.findViewById(R.id.is_enable_youtube_view_switch);
        this.intercomSwitch = (SwitchCompat) v.findViewById(R.id.intercom_switch);
        this.synevikSwitch = (SwitchCompat) v.findViewById(R.id.synevik_switch);
        this.gamblingSwitch = (SwitchCompat) v.findViewById(R.id.enable_gambling_switch);
        this.enableGooglePaySwitch = (SwitchCompat) v.findViewById(R.id.enable_google_pay_switch);
        this.enableAutoRedirectPageSwitch = (SwitchCompat) v.findViewById(R.id.enable_auto_redirect_page_switch);
        this.profileControlSwitch = (SwitchCompat) v.findViewById(R.id.profile_control_switch);
        this.enableIronsourceSwitch = (SwitchCompat) v.findViewById(R.id.enable_ironsource_switch);
        this.enableGigsVideoContinuousSwitch = (SwitchCompat) v.findViewById(R.id.enable_gigs_video_continuous_switch);
        this.enableEmbedControlWebviewSwitch = (SwitchCompat) v.findViewById(R.id.enable_embed_control_webview);
        this.enableEmbedDoubleVideoSwitch = (SwitchCompat) v.findViewById(R.id.enable_embed_double_video);
        this.forceScreenshotNotificationSwitch = (SwitchCompat) v.findViewById(R.id.force_screenshot_notification);
        this.gigClutterSwitch = (SwitchCompat) v.findViewById(R.id.gig_clutter_switch);
        // These two fields are local, not stored as members. They are only shown to the user, and
        // saveAndRestartApp never reads them.
        final EditText deviceId = (EditText) v.findViewById(R.id.device_id);
        final EditText deviceImei = (EditText) v.findViewById(R.id.device_imei);
        // Fills the two display fields from Utils.androidId() and Utils.deviceId(), each called
        // once per dialog creation.
        deviceId.setText(Utils.androidId());
        deviceImei.setText(Utils.deviceId());
        // View.GONE has the value 8. The gambling switch then takes no space in the layout and
        // cannot be toggled by the user. onStart still sets its checked state and attaches the
        // listener, so its Config value is not affected.
        if (Config.hideGambling) {
            this.gamblingSwitch.setVisibility(8);
        }

        // Only a positive button is added. Leaving by back or by touching outside skips
        // saveAndRestartApp, so text edits are lost, while switch changes made meanwhile stay in
        // Config.
        AlertDialog.Builder builder = (new AlertDialog.Builder(this.getContext())).setView(v).
                setPositiveButton(android.R.string.ok, (dialog1, which) ->
                        saveAndRestartApp(dialog1, which));
        // DialogFragment shows and dismisses this dialog and manages its lifecycle, including
        // recreating it through this method when the fragment is recreated.
        return builder.create();
    }

    /**
     * Detaches this fragment as listener from the switches, and onStart attaches it again. Calling
     * super first keeps the framework's pause handling ahead of the unregistering.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Passing null removes the listener, so state changes on the switch, for example from view
        // state being restored, no longer reach onCheckedChanged or Config.
        this.inHouseOffersSwitch.setOnCheckedChangeListener(null);
        this.facebookSwitch.setOnCheckedChangeListener(null);
        this.videoSwitch.setOnCheckedChangeListener(null);
        this.updateSwitch.setOnCheckedChangeListener(null);
        this.migrateSwitch.setOnCheckedChangeListener(null);
        this.forceMigrateSwitch.setOnCheckedChangeListener(null);
        this.forceSwitch.setOnCheckedChangeListener(null);
        this.inStoreSwitch.setOnCheckedChangeListener(null);
        this.retentionSwitch.setOnCheckedChangeListener(null);
        this.cashbackSwitch.setOnCheckedChangeListener(null);
        this.sampleSwitch.setOnCheckedChangeListener(null);
        this.dailyClaimSwitch.setOnCheckedChangeListener(null);
        this.webviewClickSwitch.setOnCheckedChangeListener(null);
        this.lockscreenPrioritySwitch.setOnCheckedChangeListener(null);
        this.facebookNoCoinSwitch.setOnCheckedChangeListener(null);
        this.trialpaySwitch.setOnCheckedChangeListener(null);
        this.peanutlabSwitch.setOnCheckedChangeListener(null);
        this.pollfishSwitch.setOnCheckedChangeListener(null);
        this.enableCashbackSwitch.setOnCheckedChangeListener(null);
        this.staffSwitch.setOnCheckedChangeListener(null);
        this.enableGigSwitch.setOnCheckedChangeListener(null);
        this.enableInviteSwitch.setOnCheckedChangeListener(null);
        this.mopubSwitch.setOnCheckedChangeListener(null);
        this.fyberSwitch.setOnCheckedChangeListener(null);
        this.adcolonySwitch.setOnCheckedChangeListener(null);
        this.shutdownSwitch.setOnCheckedChangeListener(null);
        this.enableSearchRedirectSwitch.setOnCheckedChangeListener(null);
        this.redeemSwitch.setOnCheckedChangeListener(null);
        this.isPoliceSwitch.setOnCheckedChangeListener(null);
        this.noticeControlSwitch.setOnCheckedChangeListener(null);
        this.autoDownloadSwitch.setOnCheckedChangeListener(null);
        this.doubleCoinSwitch.setOnCheckedChangeListener(null);
        this.enableAdscendmediaSwitch.setOnCheckedChangeListener(null);
        this.gigsTaskSwitch.setOnCheckedChangeListener(null);
        this.moocodeSwitch.setOnCheckedChangeListener(null);
        this.appUsageSwitch.setOnCheckedChangeListener(null);
        this.questSwitch.setOnCheckedChangeListener(null);
        this.isEnableYoutubeViewSwitch.setOnCheckedChangeListener(null);
        this.intercomSwitch.setOnCheckedChangeListener(null);
        this.synevikSwitch.setOnCheckedChangeListener(null);
        // The gambling switch is detached here like the rest, even when onCreateDialog has hidden
        // it.
        this.gamblingSwitch.setOnCheckedChangeListener(null);
        this.enableGooglePaySwitch.setOnCheckedChangeListener(null);
        this.enableAutoRedirectPageSwitch.setOnCheckedChangeListener(null);
        this.profileControlSwitch.setOnCheckedChangeListener(null);
        this.enableIronsourceSwitch.setOnCheckedChangeListener(null);
        this.enableGigsVideoContinuousSwitch.setOnCheckedChangeListener(null);
        this.enableEmbedControlWebviewSwitch.setOnCheckedChangeListener(null);
        this.enableEmbedDoubleVideoSwitch.setOnCheckedChangeListener(null);
        this.forceScreenshotNotificationSwitch.setOnCheckedChangeListener(null);
        // The detach calls cover the same switches that onStart attaches, so the two lists must be
        // kept in step when a switch is added or removed.
        this.gigClutterSwitch.setOnCheckedChangeListener(null);
    }

    /**
     * Refreshes the summary text and pushes the current Config flags into the switches before
     * listening for changes. This runs each time the fragment starts, so values changed in Config
     * while the dialog was stopped show up on return.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Builds one string from package name, version name, several ids from Config and
        // Build.MANUFACTURER, with each value on its own line. The conditional expression
        // evaluates only one branch, so getAltAnalyticsId is called only when isAltAnalyticsBuild
        // is true. When it is false, the line reads just "Sub Analytics id:" followed by nothing.
        this.versionText.setText(Utils.getPackageName() + ", " + Utils.getAppVersionName() + "\nMain Analytics id:" + Config.analyticsId + "\nSub Analytics id:" + (Config.isAltAnalyticsBuild ? Config.getAltAnalyticsId() : "") + "\nFyber id:" + Config.appIdNumber + "\nMoPub id:" + Config.apiKey + "\nFb Analytics id:" + Config.getFacebookAppId() + "\nManufacturer:" + Build.MANUFACTURER + "\n");
        // setChecked comes before setOnCheckedChangeListener for each switch. If the listener were
        // attached first, loading the value would call onCheckedChanged and write Config while the
        // dialog is still being set up. In this order the load is silent, and only later user
        // toggles reach Config.
        this.inHouseOffersSwitch.setChecked(Config.inHouseOffers);
        this.inHouseOffersSwitch.setOnCheckedChangeListener(this);
        this.facebookSwitch.setChecked(Config.facebook);
        this.facebookSwitch.setOnCheckedChangeListener(this);
        this.videoSwitch.setChecked(Config.video);
        this.videoSwitch.setOnCheckedChangeListener(this);
        this.updateSwitch.setChecked(Config.update);
        this.updateSwitch.setOnCheckedChangeListener(this);
        this.migrateSwitch.setChecked(Config.migrate);
        this.migrateSwitch.setOnCheckedChangeListener(this);
        this.forceMigrateSwitch.setChecked(Config.forceMigrate);
        this.forceMigrateSwitch.setOnCheckedChangeListener(this);
        this.forceSwitch.setChecked(Config.force);
        this.forceSwitch.setOnCheckedChangeListener(this);
        this.inStoreSwitch.setChecked(Config.inStore);
        this.inStoreSwitch.setOnCheckedChangeListener(this);
        this.retentionSwitch.setChecked(Config.retention);
        this.retentionSwitch.setOnCheckedChangeListener(this);
        this.cashbackSwitch.setChecked(Config.cashback);
        this.cashbackSwitch.setOnCheckedChangeListener(this);
        this.sampleSwitch.setChecked(Config.sample);
        this.sampleSwitch.setOnCheckedChangeListener(this);
        this.dailyClaimSwitch.setChecked(Config.dailyClaim);
        this.dailyClaimSwitch.setOnCheckedChangeListener(this);
        this.webviewClickSwitch.setChecked(Config.webviewClick);
        this.webviewClickSwitch.setOnCheckedChangeListener(this);
        this.lockscreenPrioritySwitch.setChecked(Config.lockscreenPriority);
        this.lockscreenPrioritySwitch.setOnCheckedChangeListener(this);
        this.facebookNoCoinSwitch.setChecked(Config.facebookNoCoin);
        this.facebookNoCoinSwitch.setOnCheckedChangeListener(this);
        this.trialpaySwitch.setChecked(Config.trialpay);
        this.trialpaySwitch.setOnCheckedChangeListener(this);
        this.peanutlabSwitch.setChecked(Config.peanutlab);
        this.peanutlabSwitch.setOnCheckedChangeListener(this);
        this.pollfishSwitch.setChecked(Config.pollfish);
        this.pollfishSwitch.setOnCheckedChangeListener(this);
        this.enableCashbackSwitch.setChecked(Config.enableCashback);
        this.enableCashbackSwitch.setOnCheckedChangeListener(this);
        this.staffSwitch.setChecked(Config.staff);
        this.staffSwitch.setOnCheckedChangeListener(this);
        this.enableGigSwitch.setChecked(Config.enableGig);
        this.enableGigSwitch.setOnCheckedChangeListener(this);
        this.enableInviteSwitch.setChecked(Config.enableInvite);
        this.enableInviteSwitch.setOnCheckedChangeListener(this);
        this.mopubSwitch.setChecked(Config.mopub);
        this.mopubSwitch.setOnCheckedChangeListener(this);
        this.fyberSwitch.setChecked(Config.fyber);
        this.fyberSwitch.setOnCheckedChangeListener(this);
        this.adcolonySwitch.setChecked(Config.adcolony);
        this.adcolonySwitch.setOnCheckedChangeListener(this);
        this.shutdownSwitch.setChecked(Config.shutdown);
        this.shutdownSwitch.setOnCheckedChangeListener(this);
        this.enableSearchRedirectSwitch.setChecked(Config.enableSearchRedirect);
        this.enableSearchRedirectSwitch.setOnCheckedChangeListener(this);
        this.redeemSwitch.setChecked(Config.redeem);
        this.redeemSwitch.setOnCheckedChangeListener(this);
        this.isPoliceSwitch.setChecked(Config.isPolice);
        this.isPoliceSwitch.setOnCheckedChangeListener(this);
        this.noticeControlSwitch.setChecked(Config.noticeControl);
        this.noticeControlSwitch.setOnCheckedChangeListener(this);
        this.autoDownloadSwitch.setChecked(Config.autoDownload);
        this.autoDownloadSwitch.setOnCheckedChangeListener(this);
        this.doubleCoinSwitch.setChecked(Config.doubleCoin);
        this.doubleCoinSwitch.setOnCheckedChangeListener(this);
        this.enableAdscendmediaSwitch.setChecked(Config.enableAdscendmedia);
        this.enableAdscendmediaSwitch.setOnCheckedChangeListener(this);
        // The gigs task switch loads from Config.enableGigsTask, the same field its case in
        // onCheckedChanged writes. The load and the write for each switch must name the same
        // Config field, or a toggle would change one setting while the switch shows another.
        this.gigsTaskSwitch.setChecked(Config.enableGigsTask);
        this.gigsTaskSwitch.setOnCheckedChangeListener(this);
        this.moocodeSwitch.setChecked(Config.moocode);
        this.moocodeSwitch.setOnCheckedChangeListener(this);
        this.appUsageSwitch.setChecked(Config.appUsage);
        this.appUsageSwitch.setOnCheckedChangeListener(this);
        this.questSwitch.setChecked(Config.quest);
        this.questSwitch.setOnCheckedChangeListener(this);
        this.isEnableYoutubeViewSwitch.setChecked(Config.isEnableYoutubeView);
        this.isEnableYoutubeViewSwitch.setOnCheckedChangeListener(this);
        this.intercomSwitch.setChecked(Config.intercom);
        this.intercomSwitch.setOnCheckedChangeListener(this);
        this.synevikSwitch.setChecked(Config.synevik);
        this.synevikSwitch.setOnCheckedChangeListener(this);
        // Loaded from Config.enableGambling, the field its case in onCheckedChanged writes. The
        // separate Config.hideGambling flag only decides visibility in onCreateDialog.
        this.gamblingSwitch.setChecked(Config.enableGambling);
        this.gamblingSwitch.setOnCheckedChangeListener(this);
        this.enableGooglePaySwitch.setChecked(Config.enableGooglePay);
        this.enableGooglePaySwitch.setOnCheckedChangeListener(this);
        this.enableAutoRedirectPageSwitch.setChecked(Config.enableAutoRedirectPage);
        this.enableAutoRedirectPageSwitch.setOnCheckedChangeListener(this);
        this.profileControlSwitch.setChecked(Config.profileControl);
        this.profileControlSwitch.setOnCheckedChangeListener(this);
        this.enableIronsourceSwitch.setChecked(Config.enableIronsource);
        this.enableIronsourceSwitch.setOnCheckedChangeListener(this);
        this.enableGigsVideoContinuousSwitch.setChecked(Config.enableGigsVideoContinuous);
        this.enableGigsVideoContinuousSwitch.setOnCheckedChangeListener(this);
        this.gigClutterSwitch.setChecked(Config.gigClutter);
        this.gigClutterSwitch.setOnCheckedChangeListener(this);
        this.enableEmbedControlWebviewSwitch.setChecked(Config.enableEmbedControlWebview);
        this.enableEmbedControlWebviewSwitch.setOnCheckedChangeListener(this);
        this.enableEmbedDoubleVideoSwitch.setChecked(Config.enableEmbedDoubleVideo);
        this.enableEmbedDoubleVideoSwitch.setOnCheckedChangeListener(this);
        // This is the last switch set up here. Its listener is removed with the others in onPause.
        this.forceScreenshotNotificationSwitch.setChecked(Config.forceScreenshotNotification);
        this.forceScreenshotNotificationSwitch.setOnCheckedChangeListener(this);
    }
}
