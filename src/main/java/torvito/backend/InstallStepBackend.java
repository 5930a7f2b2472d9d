/*
 * Keeps per-app install instructions, keyed by app ID and language, in a local table and shows
 * them in TextViews. syncInstallSteps fetches all apps' instructions from the profile API at most
 * once per hour, using the row with ID 1 as a timestamp marker, and writes each app's language map
 * as JSON on a disk-IO thread. The static readers look up the row for an app, pick the entry for
 * the current language code, and otherwise fall back to a generic tutorial built from the cached
 * notice's minimum-use minutes. bindInstallStepText adds a tappable video anchor when a video link
 * is present, and applyTruncation with buildClickableText adds a toggling "more"/"less" anchor.
 * The full text is kept in the TextView's tag so that either state can be rebuilt from it.
 */
package torvito.backend;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import torvito.backend.model.InstallStepResponse;
import torvito.backend.model.LangItems;
import torvito.backend.model.NoticeResponse;
import torvito.core.App;
import torvito.core.Http;
import torvito.core.Result;
import torvito.database.InstallStepTable;
import moo.locker.util.ResourcesUtil;
import torvito.util.Utils;

import com.google.gson.JsonSyntaxException;
import com.moo.cash.athena.R;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import moo.locker.common.DataExecutor;

public class InstallStepBackend {

    /**
     * Primary key of the row that only holds the last sync time; its JSON column is left null when
     * the row is created.
     */
    private final Long recordId = 1L;
    /**
     * Minimum gap between two API fetches; syncInstallSteps returns early while the marker
     * timestamp plus this value is still in the future.
     */
    private final int cacheTtlSeconds = 3600; // 1 hour

    public InstallStepBackend() {}

    /**
     * Re-attaches the spans that setText with a plain String drops: the caller's video span on the
     * first occurrence of the video label, and a new toggle span on the first occurrence of
     * moreLabel. Each span is added only if its label is still present in the text, so a video
     * label cut off by truncation gets no span. The maxLines argument is not read here.
     */
    private static SpannableStringBuilder buildClickableText(CharSequence charSequence, ClickableSpan clickableSpan, TextView tv, int maxLines, String moreLabel, boolean toggleExpanded) {
        String fullText = charSequence.toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(charSequence);
        String videoLabel = ResourcesUtil.getString(R.string.install_step_video);

        // When the label is absent the index is -1 and the end index is meaningless; the next
        // check keeps both from being used in that case.
        int videoLabelIndex = fullText.contains(videoLabel) ? fullText.indexOf(videoLabel) : -1;
        int videoLabelEndIndex = videoLabelIndex + videoLabel.length();

        if (fullText.contains(videoLabel) && clickableSpan != null) {
            builder.setSpan(clickableSpan, videoLabelIndex, videoLabelEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The toggle span flips state. A "more" tap (toggleExpanded true) restores the full text
        // from the tag and re-runs applyTruncation with lineCount -1 and the "less" label. A
        // "less" tap restores it and truncates back to two lines with the "...more" label.
        if (fullText.contains(moreLabel)) {
            int startMoreIndex = fullText.indexOf(moreLabel);
            int endMoreIndex = startMoreIndex + moreLabel.length();

            builder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    if (toggleExpanded) {
                        // Re-setting the same layout params makes the view lay out again, so the
                        // restored full text is measured before the posted applyTruncation reads
                        // its line count.
                        tv.setLayoutParams(tv.getLayoutParams());
                        // The tag holds the text captured on the first applyTruncation pass, so
                        // repeated toggles always rebuild from the full text and not from an
                        // already truncated one.
                        tv.setText((CharSequence) tv.getTag(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        applyTruncation(tv, clickableSpan, -1, ResourcesUtil.getString(R.string.less), false);
                    } else {
                        tv.setLayoutParams(tv.getLayoutParams());
                        tv.setText((CharSequence) tv.getTag(), TextView.BufferType.SPANNABLE);
                        tv.invalidate();
                        applyTruncation(tv, clickableSpan, 2, "..." + ResourcesUtil.getString(R.string.more), true);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                }
            }, startMoreIndex, endMoreIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Get localized install step text from cache
     *
     * @param appId App ID
     * @return The install step message if exists in local database, otherwise the default tutorial message
     */
    public static String getLocalizedInstallStep(String appId) {
        // Rows are matched on the unique_Id column, which holds the app ID for per-app rows and
        // "1" for the sync marker row.
        InstallStepTable installStepTable = (InstallStepTable) Select.from(InstallStepTable.class)
                .where(Condition.prop("unique_Id").eq(appId))
                .first();

        if (installStepTable != null) {
            LangItems langItems = App.getGson().fromJson(installStepTable.getJson(), LangItems.class);

            // A present key with a null value is treated like a missing translation, so the
            // generic tutorial is returned.
            if (langItems.lang.containsKey(Utils.getLanguageCode())
                    && langItems.lang.get(Utils.getLanguageCode()) != null) {
                return langItems.lang.get(Utils.getLanguageCode());
            }
        }

        // Fall back to default message
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // For example, if the cached notice has min_use_minute 5, 5 is formatted into the tutorial
        // string; without a cached notice, 10 is used.
        int minUseMinute = noticeResponse != null
                ? noticeResponse.fail_postback_gem.min_use_minute : 10; // 10 is default
        String msg = String.format(ResourcesUtil.getString(R.string.open_app_register_tutorial), minUseMinute);

        return msg;
    }

    /**
     * Fixed query parameters for the install-step list request, sent to the profile API by
     * syncInstallSteps.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("op", "gsl");
        params.put("view", "json");
        params.put("ao", "1");

        return params;
    }

    /**
     * Check if app has localized install steps
     *
     * @param appId App ID
     * @return true/false
     */
    public static boolean hasLocalizedInstallStep(String appId) {
        boolean isExisted = false;

        InstallStepTable installStepTable = (InstallStepTable) Select.from(InstallStepTable.class)
                .where(Condition.prop("unique_Id").eq(appId))
                .first();

        if (installStepTable != null) {
            LangItems langItems = App.getGson().fromJson(installStepTable.getJson(), LangItems.class);
            // Unlike the two readers, this only checks that the current language key exists, so a
            // key whose value is null still counts as present here.
            isExisted = langItems.lang.containsKey(Utils.getLanguageCode());
        }

        return isExisted;
    }

    /**
     * Show localized install step text from cache in the given TextView
     *
     * @param appId     App ID
     * @param tvInstall TextView
     */
    public static void bindInstallStepText(String appId, TextView tvInstall, boolean collapseEnable) {
        // Uses the same lookup and fallback as getLocalizedInstallStep, but writes the result into
        // the view and can add video and collapse anchors. The method returns right after a
        // localized text is shown, so the fallback below runs only when no usable translation
        // exists.
        InstallStepTable installStepTable = (InstallStepTable) Select.from(InstallStepTable.class)
                .where(Condition.prop("unique_Id").eq(appId))
                .first();

        if (installStepTable != null) {
            final LangItems langItems = App.getGson().fromJson(installStepTable.getJson(), LangItems.class);
            if (langItems.lang.containsKey(Utils.getLanguageCode())
                    && langItems.lang.get(Utils.getLanguageCode()) != null) {
                String instructionMsg = langItems.lang.get(Utils.getLanguageCode());
                // A non-null video link switches to the spannable path; otherwise the plain
                // instruction text is shown.
                String videoClip = langItems.video;

                // App video
                if(videoClip != null) {
                    String videoMark = ResourcesUtil.getString(R.string.install_step_video);
                    // Append [Video] anchor to end of string
                    String msgWithVideo = instructionMsg + " " + videoMark;
                    SpannableStringBuilder builder = new SpannableStringBuilder(msgWithVideo);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // remove anchor underline
                        }
                        public void onClick(View textView) {
                            Utils.openLink(videoClip);
                        }
                    };
                    // The +1 skips the space inserted before the anchor. For example, an
                    // 8-character instruction puts the anchor at index 9, ending at 9 plus the
                    // label length.
                    int start = instructionMsg.length() + 1;
                    int end = start + videoMark.length();
                    builder.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    tvInstall.setText(builder);

                    // Click on video anchor to open the video link
                    tvInstall.setMovementMethod(LinkMovementMethod.getInstance());

                    // Anchor default color
                    tvInstall.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));

                    // Collapsing is applied after the text and link settings so that the posted
                    // truncation captures the full spanned text as the tag.
                    if (collapseEnable) {
                        String moreLabel = "..." + ResourcesUtil.getString(R.string.more);
                        applyTruncation(tvInstall, clickableSpan, 2, moreLabel, true);
                    }
                } else {
                    tvInstall.setText(instructionMsg);
                    if (collapseEnable) {
                        String moreLabel = "..." + ResourcesUtil.getString(R.string.more);
                        applyTruncation(tvInstall, null, 2, moreLabel, true);
                    }
                }
                return;
            }
        }

        // Fall back to default message
        NoticeResponse noticeResponse = NoticeBackend.getCachedNotice();
        // Same default rule as getLocalizedInstallStep: the notice's minimum minutes, or 10
        // without a cached notice.
        int minUseMinute = noticeResponse != null
                ? noticeResponse.fail_postback_gem.min_use_minute : 10; // 10 is default
        String msg = String.format(ResourcesUtil.getString(R.string.open_app_register_tutorial), minUseMinute);
        tvInstall.setText(msg);
        if (collapseEnable) {
            String moreLabel = "..." + ResourcesUtil.getString(R.string.more);
            applyTruncation(tvInstall, null, 2, moreLabel, true);
        }
    }

    /**
     * Sync local DB with API call
     */
    public void syncInstallSteps() {
        // The marker row decides whether a fetch is due: a missing row always leads to a fetch,
        // and an existing row is refreshed only once its timestamp is an hour old.
        InstallStepTable table = SugarRecord.findById(InstallStepTable.class, recordId);

        if (table != null) {
            Calendar expireTime = Utils.calendarFromSeconds(table.getTimeStamp());
            expireTime.add(Calendar.SECOND, cacheTtlSeconds);
            Calendar now = Calendar.getInstance();

            if (now.before(expireTime)) {
                // Data not yet expired
                return;
            } else {
                // The new timestamp is saved before the request runs, so a failed or empty
                // response still blocks another attempt for the next hour.
                table.setTimeStamp(Utils.currentTimeSeconds());
            }
        } else {
            // The marker row is created with null JSON and an explicit ID of 1, so findById finds
            // it on the next call.
            table = new InstallStepTable(Long.toString(recordId),
                    null, // empty data
                    Utils.currentTimeSeconds());

            table.setId(recordId);
        }
        table.save();
        // This request runs on the calling thread; only the database writes below are moved to the
        // disk-IO executor.
        Result result = Http.createRequest().url(Link.profileApiUrl).params(buildRequestParams()).execute();
        InstallStepResponse response = null;

        if (result.isSuccess()) {
            final String json = (String) result.getData();
            try {
                response = App.getGson().fromJson(json, InstallStepResponse.class);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

            // A missing, unparsable or empty list leaves every stored row untouched.
            if (response != null
                    && response.list != null && response.list.size() > 0) {
                // Effectively final copy for use inside the runnable
                final InstallStepResponse localResponse = response;
                DataExecutor.getInstance().diskIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Map.Entry<String, LangItems> entry : localResponse.list.entrySet()) {
                            // Keys are trimmed so the stored app ID matches the lookups done with
                            // a plain app ID.
                            final String appId = entry.getKey().trim();
                            final LangItems langItems = entry.getValue();

                            // Check if app install step is cached
                            InstallStepTable installStepTable = (InstallStepTable) Select.from(InstallStepTable.class)
                                    .where(Condition.prop("unique_Id").eq(appId))
                                    .first();

                            // Upsert by app ID: a new row is inserted, or the existing row's JSON
                            // and timestamp are replaced with the latest language map.
                            if (installStepTable == null) {
                                // Create new
                                new InstallStepTable(appId,
                                        App.getGson().toJson(langItems, LangItems.class),
                                        Utils.currentTimeSeconds())
                                        .save();

                            } else {
                                // Update existed one
                                installStepTable.setTimeStamp(Utils.currentTimeSeconds());
                                installStepTable.setJson(App.getGson().toJson(langItems, LangItems.class));
                                installStepTable.update();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Work is posted to the view's queue so that it runs after layout, when getLineCount and
     * getLayout reflect the current text. A lineCount above 0 truncates to that many lines with a
     * "more" anchor, a negative lineCount shows everything plus a "less" anchor, and other cases
     * keep the text as it is.
     */
    public static void applyTruncation(final TextView textView, final ClickableSpan clickableSpan, final int lineCount, final String moreLabel, final boolean toggleExpanded) {
        // Set all clickable effects for <See more> and <See less>
        textView.post(new Runnable() {
            @Override
            public void run() {
                // Only the first call stores the text, so the tag keeps the untruncated version
                // across later toggles.
                if (textView.getTag() == null) {
                    textView.setTag(textView.getText());
                }
                // Text that already fits in lineCount lines falls through to the last branch and
                // gets no "more" anchor.
                if (lineCount > 0 && textView.getLineCount() > lineCount) {
                    // Truncate text and append the label at the end of the last visible line
                    int lineEnd = textView.getLayout().getLineEnd(lineCount - 1);
                    // Space for the label is cut from the end of the last visible line. For
                    // example, with lineEnd 60 and a 7-character label, the first 54 characters
                    // are kept, then a space and the label.
                    String truncateText = textView.getText().subSequence(0, lineEnd - moreLabel.length() + 1) + " " + moreLabel;
                    textView.setText(truncateText);
                    // Make TextView to be clickable
                    // Click on anchor <See more> to expand (See more)
                    // Click on video anchor to open the video link
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Default color
                    textView.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));
                    // Spans are rebuilt on the truncated string, because setting it as a plain
                    // String dropped the video span.
                    textView.setText(buildClickableText(textView.getText(), clickableSpan, textView, lineCount, moreLabel, toggleExpanded), TextView.BufferType.SPANNABLE);
                } else if (lineCount < 0) {
                    // Cover status: Show all (See less)
                    int lineEnd = textView.getLayout().getLineEnd(textView.getLayout().getLineCount() - 1);
                    // The "less" label goes on a new line after the whole text, ending at the last
                    // line's end.
                    String truncateText = textView.getText().subSequence(0, lineEnd) + "\n" + moreLabel;
                    textView.setText(truncateText);
                    // Make TextView to be clickable
                    // Click on anchor <See less> to collapse
                    // Click on video anchor to open the video link
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Default color
                    textView.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));
                    textView.setText(buildClickableText(textView.getText(), clickableSpan, textView, lineEnd, moreLabel, toggleExpanded), TextView.BufferType.SPANNABLE);
                } else {
                    // Cover status: Did not truncate && Will not append <See more>
                    // Make TextView to be clickable
                    // Click on video anchor to open the video link
                    textView.setText(textView.getText());
                    // Link movement is still set so that an untruncated video anchor stays
                    // tappable.
                    textView.setMovementMethod(LinkMovementMethod.getInstance());
                    // Default color
                    textView.setLinkTextColor(ResourcesUtil.getColor(R.color.primary));
                }
            }
        });
    }
}
