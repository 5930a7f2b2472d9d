/*
 * Shows one of many pop-up layouts, chosen by the "dialog_type" argument, in a single dialog
 * fragment. onCreate copies the arguments bundle into fields, folding any type that contains
 * "dialog_third_party" into that one type while keeping the full name. onCreateView then inflates
 * and fills the matching layout and marks the type as shown in shared preferences. onResume sizes
 * the window and attaches click handlers, and onPause removes them. For the ticket layout, the
 * edit text watcher, the plus and minus buttons and the preset chips all go through updateTickets,
 * which checks coins and tickets left before updating the cost and winning-chance labels.
 */
package torvito.dialog;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import torvito.backend.InstallStepBackend;
import torvito.backend.NoticeBackend;
import torvito.backend.ProfileBackend;
import torvito.backend.model.NoticeResponse;
import torvito.backend.model.ProfileResponse;
import torvito.core.App;
import torvito.core.Logger;
import moo.locker.util.ResourcesUtil;
import torvito.util.ScreenSizeUtil;
import torvito.util.SharedPreferencesUtil;
import torvito.util.Utils;

import androidx.fragment.app.DialogFragment;
import io.noties.markwon.Markwon;
import com.moo.cash.athena.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MooDialog extends DialogFragment implements View.OnClickListener, TextWatcher {
    private ImageView closeButton;
    private Button dontShowButton;
    private Button positiveButton;
    private Button extraButton;
    private Button cancelButton;
    private WebView webView;
    private EditText ticketEditText;
    private TextView totalCoinView;
    private TextView winningPercentageView;
    private View addButton;
    private View subtractButton;
    private TextView ticket5View;
    private TextView ticket10View;
    private TextView ticket20View;
    private TextView ticket50View;
    private ImageView coverImage;
    private String disclaimer;
    private TableLayout contentLayout;

    /**
     * Stays true unless the arguments say otherwise; false makes the gem dialog show its not-ready
     * text and hide the positive button.
     */
    private boolean gemReady = true;

    private Listener listener;
    /**
     * These three are filled by Bundle.getInt, so a missing key gives 0 rather than null; they are
     * null only when no arguments bundle was given.
     */
    private Integer userCoin;
    private Integer ticketLeft;
    private Integer costPerTicket;
    /**
     * Divisor for the winning percentage, and the percentage row is hidden when it is above 100.
     */
    private int totalTickets;
    private String provablyFairLink;
    private String tutorialVideoLink;
    private String title;
    private String content;
    private SharedPreferencesUtil preferences;
    private String type;
    /**
     * Full third-party type name, kept so the "don't show" flag is stored under it rather than
     * under the shared layout type.
     */
    private String originalType;
    private String cashoutImageUrl;
    /**
     * Picks between the two cashout layouts and, for the full-size one, enables aspect-preserving
     * bounds on the cover.
     */
    private boolean imageFillParent;
    /**
     * When true, a request costing more than userCoin is not clamped to what the user can afford.
     */
    private boolean paymentEnabled;
    /**
     * Each string becomes one table row in the affiliate layout.
     */
    private ArrayList<String> affiliateContent;

    /**
     * Validates a requested ticket count in two passes, affordability first and tickets left
     * second, so the second pass sees the clamped value and its message replaces the first. It
     * returns false when the count had to be corrected. Example: userCoin 250, costPerTicket 100,
     * ticketLeft 10, request 5: the cost is 500, which is over 250, so the request is clamped to
     * 250/100 = 2, the total is 200 and the coin message is shown. Requesting 12 with enough coins
     * instead gives 10 and the tickets-left message.
     */
    private boolean updateTickets(int ticket, boolean fromedittext) {

        boolean valid = true;

        // Only read when a message is set, and each branch that sets a message also sets this, so
        // the starting value is a placeholder.
        int newTicket = ticketLeft;

        int totalCoin = ticketLeft * costPerTicket;
        String message = null;

        if ((costPerTicket * ticket) > userCoin) {
            if (!paymentEnabled) {
                // Clamp to the number of tickets the user can afford
                ticket = userCoin / costPerTicket;

                totalCoin = ticket * costPerTicket;
                message = ResourcesUtil.getString(R.string.ticket_validation_coin);
                newTicket = ticket;
            }
        }

        // Uses the possibly clamped count, so one call can correct twice and end on the lower
        // limit.
        if (ticket > ticketLeft) {
            newTicket = ticketLeft;

            totalCoin = ticketLeft * costPerTicket;
            message = String.format(ResourcesUtil.getString(R.string.ticket_validation), ticketLeft);
        }

        if (message != null) {

            if (ticketEditText != null) {
                // The watcher is active, so setting the text runs afterTextChanged again with the
                // corrected count, unless that count is below 1.
                ticketEditText.setTag(newTicket < 1 ? Boolean.TRUE : null);
                ticketEditText.setText(String.valueOf(newTicket));
                // Clearing the tag right away lets later typing go through the watcher's guard
                // again.
                ticketEditText.setTag(null);
            }

            if (totalCoinView != null) {
                totalCoinView.setText(formatNumber(totalCoin));
            }

            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            // Passing null only resets all four preset chips, because the corrected count may no
            // longer match the chosen chip.
            highlightSelected(null);
            valid = false;
        } else {

            if (ticket >= 1) {
                // Text that came from the edit text is already shown. For button input, setText
                // re-enters afterTextChanged, which calls back here with fromedittext true and
                // recomputes the same labels.
                if (!fromedittext) {
                    ticketEditText.setText(String.valueOf(ticket));
                }

                if (totalCoinView != null) {
                    totalCoinView.setText(formatNumber(ticket * costPerTicket));
                }

                Logger.debug("ticket:" + ticket);
                Logger.debug("mTotalTicket:" + totalTickets);

                // The cast avoids integer division. Example: 5 tickets of 40 gives 0.125 * 100 =
                // 12.5, shown as "12.50%" and coloured green because it is at least 10. Without
                // the cast, 5/40 would give 0.
                double winningPercentage = (ticket / (double) totalTickets) * 100;

                if (winningPercentageView != null) {
                    winningPercentageView.setText(String.format("%.2f%%", winningPercentage));

                    if (winningPercentage >= 10) {
                        winningPercentageView.setTextColor(ResourcesUtil.getColor(R.color.light_green));
                    } else {
                        winningPercentageView.setTextColor(ResourcesUtil.getColor(R.color.light_grey4));
                    }
                }
            } else {
                // A typed 0 is replaced by "1", which re-enters the watcher and runs the
                // count-of-one path. Pressing minus at 1 asks for 0 with fromedittext false, so
                // the field keeps "1" and the cost shows a single ticket.
                if (fromedittext && (totalCoinView != null)) {
                    ticketEditText.setText(String.valueOf(1));
                }

                if (totalCoinView != null) {
                    totalCoinView.setText(formatNumber(costPerTicket));
                }
            }

            // Programmatic setText leaves the cursor elsewhere, so it is moved to the end for
            // further typing.
            ticketEditText.setSelection(ticketEditText.getText().length());
        }

        return valid;
    }

    /**
     * The listener is held only in a field, not in the arguments bundle, so only the fragment
     * instance built here carries it.
     */
    public static MooDialog newInstance(Listener listener, Bundle bundle) {
        MooDialog fragment = new MooDialog();
        fragment.setListener(listener);
        // 1: dialog style without title
        fragment.setStyle(1, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onAction receives the dialog type, except for the ticket dialog's positive button, which
     * sends the entered ticket count as text. onDestroyed is called from onDestroy.
     */
    public interface Listener {
        void onAction(String dialogId);

        void onDestroyed();
    }

    public void setListener(
        Listener listener
    ) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            type = b.getString("dialog_type");
            if (type != null) {
                // Example: "dialog_third_party_offer" becomes type "dialog_third_party", with the
                // full string kept in originalType, so many third-party variants share one layout.
                if (!type.equals("dialog_third_party") && type.contains("dialog_third_party")) {
                    originalType = type;
                    type = "dialog_third_party";
                }
            }
            gemReady = b.getBoolean("dialog_gem_ready", true);
            cashoutImageUrl = b.getString("cashout_image_url");
            imageFillParent = b.getBoolean("cashout_image_fill_parent", false);
            userCoin = b.getInt("lucky_draw_user_coin");
            ticketLeft = b.getInt("lucky_draw_ticket_left");
            costPerTicket = b.getInt("lucky_draw_cost_per_ticket");
            provablyFairLink = b.getString("provably_fair_link");
            tutorialVideoLink = b.getString("tutorial_video_link");
            totalTickets = b.getInt("lucky_draw_total_ticket");
            content = b.getString("dialog_content");
            title = b.getString("dialog_title");
            paymentEnabled = b.getBoolean("enable_payment");
            affiliateContent = b.getStringArrayList("dialog_affiliate_content");
            // The affiliate title replaces the plain title only when that key is present;
            // otherwise the value read just above is kept.
            title = b.getString("dialog_affiliate_title", title);
            disclaimer = b.getString("dialog_affiliate_disclaimer");
        }


        // Both onCreateView and the dont_show click write through this helper.
        if (getContext() != null) {
            preferences = new SharedPreferencesUtil(getContext());
        }
    }

    /**
     * Builds the layout for the current type, then applies text shared by several types, styles
     * the window and records the type as shown.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;

        switch (type) {
            case "dialog_ticket":
                view = inflater.inflate(R.layout.dialog_lucky_ticket, container);

                subtractButton = view.findViewById(R.id.subtract);
                addButton = view.findViewById(R.id.add);
                winningPercentageView = view.findViewById(R.id.ticket_winning_percentage);
                winningPercentageView.setTextColor(ResourcesUtil.getColor(R.color.light_grey4));

                if (totalTickets > 100) {
                    view.findViewById(R.id.ticket_winning_percentage_container).setVisibility(View.GONE);
                }

                ticketEditText = view.findViewById(R.id.ticketAdded);
                // The watcher is attached before the initial "1" is set, so that value runs
                // through afterTextChanged and updateTickets. totalCoinView is still unassigned at
                // that point, so the cost label is filled further down instead.
                ticketEditText.addTextChangedListener(this);
                ticketEditText.setTag(null);
                ticketEditText.setText(String.valueOf(1));
                ticketEditText.setSelection(ticketEditText.getText().length());
                totalCoinView = view.findViewById(R.id.totalTicketCoin);

                NoticeResponse response = NoticeBackend.getCachedNotice();
                ProfileResponse profileResponse = ProfileBackend.loadProfile();
                String desc = ResourcesUtil.getString(R.string.lucky_draw_ticket_description);

                // The bonus-gem wording replaces the default description when the cached notice
                // has bonus data. Numbers use US grouping, so 1000 shows as "1,000".
                if (response != null && response.lucky_draw_bonus_gem != null) {
                    desc = String.format(
                        ResourcesUtil.getString(R.string.lucky_draw_ticket_sub_content)
                        , NumberFormat.getNumberInstance(Locale.US).format(response.lucky_draw_bonus_gem.gem_per_1k_coin)
                        , NumberFormat.getNumberInstance(Locale.US).format(response.lucky_draw_bonus_gem.min)
                    );
                }

                if ((profileResponse != null) && (profileResponse.profile != null)) {
                    ImageView imageView = view.findViewById(R.id.lucky_coin_image);

                    // Picasso shows the bundled coin drawable while loading and if loading fails.
                    App.getPicasso()
                        .load(profileResponse.profile.coin_image)
                        .placeholder(R.drawable.img_coin_completed)
                        .error(R.drawable.img_coin_completed)
                        .into(imageView);
                }

                TextView desctiption = view.findViewById(R.id.message);

                if (provablyFairLink != null) {
                    String msg = ResourcesUtil.getString(R.string.lucky_draw_fair_button);
                    String fullText = desc + " " + msg;
                    SpannableString string = new SpannableString(fullText);

                    ClickableSpan clickableMsg = new ClickableSpan() {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }

                        @Override
                        public void onClick(View v) {
                            listener.onAction("dialog_ticket");
                        }
                    };

                    // The span covers only the appended button label. Example: a 20-character
                    // description and a 4-character label make 25 characters, and the span runs
                    // from 21 to 25.
                    string.setSpan(clickableMsg, fullText.length() - msg.length(), fullText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    desctiption.setText(string);
                    // Without LinkMovementMethod, taps on the ClickableSpan are not delivered.
                    desctiption.setMovementMethod(LinkMovementMethod.getInstance());
                    // A transparent highlight stops a coloured box from appearing over the label
                    // when it is pressed.
                    desctiption.setHighlightColor(Color.TRANSPARENT);
                    desctiption.setLinkTextColor(ResourcesUtil.getColor(R.color.main_solid_color));
                } else {
                    desctiption.setText(desc);
                }

                // Shows the cost of the default single ticket, since the watcher's first run could
                // not reach totalCoinView.
                if (costPerTicket != null) {
                    if (totalCoinView != null) {
                        totalCoinView.setText(formatNumber(costPerTicket));
                    }
                }

                // Each chip's text is parsed as its ticket count in onClick.
                ticket5View = view.findViewById(R.id.ticket_5);
                ticket10View = view.findViewById(R.id.ticket_10);
                ticket20View = view.findViewById(R.id.ticket_20);
                ticket50View = view.findViewById(R.id.ticket_50);
                break;
            case "dialog_ticket_on_boarding":
                view = inflater.inflate(R.layout.dialog_lucky_onboarding, container);
                break;
            case "dialog_skip_ad":
                view = inflater.inflate(R.layout.dialog_skip_ad, container);
                cancelButton = view.findViewById(R.id.cancel);
                break;
            case "dialog_low_performance":
                view = inflater.inflate(R.layout.dialog_low_performace, container);
                cancelButton = view.findViewById(R.id.cancel);
                break;
            case "dialog_third_party":
                view = inflater.inflate(R.layout.dialog_third_party, container);

                if ((title != null) && !title.isEmpty()) {
                    TextView titleView = view.findViewById(R.id.title);
                    titleView.setText(title);
                }

                if ((content != null) && !content.isEmpty()) {
                    if (getContext() != null) {
                        TextView contentView = view.findViewById(R.id.content);
                        // Markwon renders the content string as Markdown into the text view.
                        Markwon.create(contentView.getContext()).setMarkdown(contentView, content);
                    }
                }

                break;
            case "dialog_ticket_win":
                view = inflater.inflate(R.layout.dialog_lucky_draw_win, container);
                break;
            case "dialog_affiliate":
                view = inflater.inflate(R.layout.dialog_affiliate, container);

                contentLayout = view.findViewById(R.id.content_layout);

                coverImage = view.findViewById(R.id.cover);

                if (cashoutImageUrl != null) {
                    App.getPicassoWithCookies()
                        .load(cashoutImageUrl)
                        .into(coverImage);
                }

                TextView titleView = view.findViewById(R.id.title);

                if (title != null) {
                    titleView.setText(title);
                }

                if (!affiliateContent.isEmpty()) {
                    for (String prerequisite : affiliateContent) {
                        // Inflating with a null parent gives the row no layout params, so they are
                        // set below.
                        TableRow row = (TableRow) LayoutInflater.from(getContext()).inflate(R.layout.dialog_affiliate_row, null);
                        TableLayout.LayoutParams param = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);

                        if (getContext() != null) {
                            // 8dp is converted to pixels with the display density; at density 2.0
                            // that is 16px.
                            param.setMargins(0, 0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getContext().getResources().getDisplayMetrics()));
                        }

                        row.setLayoutParams(param);

                        TextView contentView = row.findViewById(R.id.content);

                        contentView.setText(prerequisite);

                        contentLayout.addView(row);
                    }

                }

                if (disclaimer != null) {
                    TextView description = view.findViewById(R.id.disclaimer);
                    description.setText(disclaimer);
                }

                break;
            case "dialog_double_coin":
                view = inflater.inflate(R.layout.dialog_double_coin, container);
                break;
            case "dialog_gem":
                view = inflater.inflate(R.layout.dialog_daily_gem, container);
                break;
            case "dialog_no_app_offer":
                view = inflater.inflate(R.layout.dialog_no_app_offer, container);
                break;
            case "dialog_cashback":
                view = inflater.inflate(R.layout.dialog_cashback, container);
                break;
            case "dialog_cashout":
                // The full-size proof layout keeps the image's aspect ratio. The other layout also
                // gets a lifetime-earned title below.
                if (imageFillParent) {
                    view = inflater.inflate(R.layout.dialog_cashout_proof, container);
                    coverImage = view.findViewById(R.id.cover);

                    if (cashoutImageUrl != null) {
                        coverImage.setAdjustViewBounds(true);

                        App.getPicassoWithCookies()
                            .load(cashoutImageUrl)
                            .into(coverImage);
                    }
                } else {
                    view = inflater.inflate(R.layout.dialog_cashout_proof_gem, container);
                    coverImage = view.findViewById(R.id.cover);

                    if (cashoutImageUrl != null) {
                        App.getPicassoWithCookies()
                            .load(cashoutImageUrl)
                            .into(coverImage);
                    }
                }

                break;
            case "dialog_gigs":
                view = inflater.inflate(R.layout.dialog_gigs, container);
                break;
            case "dialog_install_step":
                view = inflater.inflate(R.layout.dialog_install_step, container);

                if (content != null) {
                    TextView install_step = view.findViewById(R.id.install_step);

                    install_step.setMovementMethod(new ScrollingMovementMethod());

                    // The same binder is used by the install layout with the last argument set to
                    // true.
                    InstallStepBackend.bindInstallStepText(content, install_step, false);
                }

                break;
            case "dialog_install":
                view = inflater.inflate(R.layout.dialog_app_install, container);

                if (content != null) {
                    TextView install_step = view.findViewById(R.id.install_step);

                    InstallStepBackend.bindInstallStepText(content, install_step, true);
                }

                break;
            case "dialog_give_tip":
                view = inflater.inflate(R.layout.dialog_give_tips, container);

                break;
            default:
                break;
        }

        // An unknown type falls back to the base implementation and skips the shared setup below.
        if (view == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        // These ids are looked up in every layout; where one is absent, findViewById returns null,
        // which the null checks in onResume and onPause allow for.
        closeButton = view.findViewById(R.id.close);
        dontShowButton = view.findViewById(R.id.dont_show);
        positiveButton = view.findViewById(R.id.positive_button);
        // This local shadows the content field, so the string argument is read as this.content
        // below.
        TextView content = view.findViewById(R.id.content);

        if ((gemReady == false) && type.equalsIgnoreCase("dialog_gem")) {
            content.setText(ResourcesUtil.getString(R.string.daily_gem_dialog_not_ready_content));
            positiveButton.setVisibility(View.GONE);
        } else if (type.equalsIgnoreCase("dialog_gem")) {
            content.setText(ResourcesUtil.getString(R.string.daily_gem_dialog_content));
            positiveButton.setVisibility(View.VISIBLE);
        } else if (type.equalsIgnoreCase("dialog_cashout")) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();

            if (!imageFillParent) {
                // "...%" is shown when no lifetime-earned value is available.
                String earn = "...%";

                if (profileResponse != null) {
                    if (!profileResponse.profile.lifetime_earned.isEmpty()) {
                        earn = profileResponse.profile.lifetime_earned;
                    }
                }

                TextView titleView = view.findViewById(R.id.title);
                titleView.setText(String.format(ResourcesUtil.getString(R.string.earn_title_invite_lifetime), earn));
            }

            // An explicit content argument takes precedence over the text built from the profile.
            if (this.content != null) {
                content.setText(this.content);
            } else {
                if (profileResponse != null) {
                    if (!profileResponse.profile.lifetime_earned.isEmpty()) {
                        NoticeResponse response = NoticeBackend.getCachedNotice();

                        if (response != null && response.referral != null && response.referral.enable) {
                            String message = ResourcesUtil.getString(R.string.cashout_success_desc_dialog);

                            // The first argument is the product of the two referral fields; for
                            // example, 5 gems over 3 steps gives 15.
                            content.setText(String.format(message, profileResponse.profile.referral_gem * profileResponse.profile.referral_gem_steps, profileResponse.profile.lifetime_earned));
                        } else {
                            content.setText(ResourcesUtil.getString(R.string.cashout_success_desc_no_refer_dialog));
                        }
                    }
                }
            }
        } else if (type.equalsIgnoreCase("dialog_ticket_win")) {
            if (this.content != null) {
                String message = ResourcesUtil.getString(R.string.luck_draw_win_content);
                content.setText(String.format(message, this.content));
            }
        } else if (type.equals("dialog_double_coin")) {
            ProfileResponse profileResponse = ProfileBackend.loadProfile();

            if (profileResponse != null && profileResponse.profile != null && profileResponse.profile.double_bonus_dialog != null) {
                content.setText(String.format(ResourcesUtil.getString(R.string.dialog_double_coin_content), NumberFormat.getNumberInstance(Locale.US).format(profileResponse.profile.double_bonus_dialog.max_coin)));
            }
        } else if (type.equals("dialog_no_app_offer")) {
            content.setText(String.format(ResourcesUtil.getString(R.string.no_app_dialog_content), Utils.getAppLabel()));
        }

        Window window = getDialog().getWindow();


        if (window != null) {
            // A transparent window background means only the inflated layout's own background is
            // drawn.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        }

        // Shown types are flagged each time the view is created. Third-party variants are flagged
        // only through "don't show", under their full name.
        if (!type.equalsIgnoreCase("dialog_third_party")) {
            preferences.putBoolean(type, true);
        }

        return view;
    }

    /**
     * Resets all four preset chips to the unselected look, then gives the passed view the focused
     * border and red text; null just resets them.
     */
    private void highlightSelected(View view) {
        if (ticket5View != null) {
            ticket5View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket5View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }

        if (ticket10View != null) {
            ticket10View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket10View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }

        if (ticket20View != null) {
            ticket20View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket20View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }

        if (ticket50View != null) {
            ticket50View.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border));
            ticket50View.setTextColor(ResourcesUtil.getColor(R.color.light_grey2));
        }

        if (view != null) {
            view.setBackground(ResourcesUtil.getDrawable(R.drawable.background_border_focus));

            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ResourcesUtil.getColor(R.color.red));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The tag guard skips text set while updateTickets corrects the count. Empty text is
        // ignored, so clearing the field is not parsed.
        if ((ticketEditText.getTag() == null) && !ticketEditText.getText().toString().isEmpty()) {
            if (isDigits(ticketEditText.getText().toString())) {
                updateTickets(Integer.parseInt(s.toString()), true);
            } else {
                // Clearing the field re-enters this method with empty text, which the guard then
                // ignores.
                ticketEditText.setText("");
                Toast.makeText(getContext(), ResourcesUtil.getString(R.string.ticket_validation_digit), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Empty text counts as 0, so pressing plus on an empty field asks for 1.
     */
    private int currentTickets() {
        String text = ticketEditText.getText().toString();
        return text.isEmpty() ? 0 : Integer.parseInt(text);
    }

    /**
     * Accepts one or more ASCII digits only, which rejects signs, spaces and empty text.
     */
    private boolean isDigits(String s) {
        String pattern = "[0-9]+";

        return s.matches(pattern);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                dismiss();
                break;
            case R.id.dont_show:
                // The flag goes under the full third-party name when there is one, matching what
                // onCreate folded away.
                if (originalType != null) {
                    preferences.putBoolean(originalType, true);
                } else {
                    preferences.putBoolean(type, true);
                }

                if (listener != null) {
                    listener.onAction(type);
                }

                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
            case R.id.positive_button:
                // Without a listener the positive button does nothing, and the dialog stays open.
                if (listener != null) {
                    if (type.equals("dialog_ticket")) {
                        // An empty ticket field shows a toast and returns before dismissing, so
                        // the user can still enter a count.
                        if (ticketEditText.getText().toString().trim().isEmpty()) {
                            Toast.makeText(getContext(), ResourcesUtil.getString(R.string.luck_draw_empty), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        listener.onAction(ticketEditText.getText().toString());
                    } else {
                        listener.onAction(type);
                    }

                    dismiss();
                }

                break;
            case R.id.subtract:
                updateTickets(currentTickets() - 1, false);
                break;
            case R.id.add:
                updateTickets(currentTickets() + 1, false);
                break;
            case R.id.ticket_5:
            case R.id.ticket_10:
            case R.id.ticket_20:
            case R.id.ticket_50:
                if (view instanceof TextView) {
                    highlightSelected(view);
                    String value = ((TextView) view).getText().toString();
                    // A chip whose label is not all digits stands for all remaining tickets, so
                    // ticketLeft is requested.
                    updateTickets(!TextUtils.isDigitsOnly(value) ? ticketLeft : Integer.parseInt(value), false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handlers are removed here and added again in onResume, so clicks are only handled while the
     * dialog is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (closeButton != null) {
            closeButton.setOnClickListener(null);
        }

        if (dontShowButton != null) {
            dontShowButton.setOnClickListener(null);
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(null);
        }

        if (subtractButton != null) {
            subtractButton.setOnClickListener(null);
        }

        if (addButton != null) {
            addButton.setOnClickListener(null);
        }

        if (ticket5View != null) {
            ticket5View.setOnClickListener(null);
        }

        if (ticket10View != null) {
            ticket10View.setOnClickListener(null);
        }

        if (ticket20View != null) {
            ticket20View.setOnClickListener(null);
        }

        if (ticket50View != null) {
            ticket50View.setOnClickListener(null);
        }

        if (extraButton != null) {
            extraButton.setOnClickListener(null);
        }

        if (webView != null) {
            webView.onPause();
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Window window = getDialog().getWindow();

        if ((window != null) && (getActivity() != null)) {
            // Forces the host activity to portrait whenever the dialog resumes.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is the screen width minus 20 percent, truncated; a 1080px screen gives
            // 1080 - 216 = 864.
            int dialogWidth = ScreenSizeUtil.getScreenWidth() - (int) (ScreenSizeUtil.getScreenWidth() * 0.2);
            params.width = dialogWidth;
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        if (closeButton != null) {
            closeButton.setOnClickListener(this);
        }

        if (dontShowButton != null) {
            dontShowButton.setOnClickListener(this);
        }

        if (positiveButton != null) {
            positiveButton.setOnClickListener(this);
        }

        if (subtractButton != null) {
            subtractButton.setOnClickListener(this);
        }

        if (addButton != null) {
            addButton.setOnClickListener(this);
        }

        if (ticket5View != null) {
            ticket5View.setOnClickListener(this);
        }

        if (ticket10View != null) {
            ticket10View.setOnClickListener(this);
        }

        if (ticket20View != null) {
            ticket20View.setOnClickListener(this);
        }

        if (ticket50View != null) {
            ticket50View.setOnClickListener(this);
        }

        if (extraButton != null) {
            extraButton.setOnClickListener(this);
        }

        if (webView != null) {
            webView.onResume();
        }

        if (cancelButton != null) {
            cancelButton.setOnClickListener(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (webView != null) {
            webView.destroy();
        }

        // The listener is told before its reference is dropped, so the fragment holds no host
        // callback afterwards.
        if (listener != null) {
            listener.onDestroyed();
        }

        listener = null;
    }

    /**
     * Groups digits for the device's default locale, so 12500 becomes "12,500" under US settings.
     * This differs from the fixed US grouping used for the bonus and double-coin numbers.
     */
    private String formatNumber(int number) {
        NumberFormat formatter = NumberFormat.getIntegerInstance();
        return formatter.format(number);
    }
}
