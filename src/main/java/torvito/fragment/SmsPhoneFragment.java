/*
 * Collects a phone number with its country dial code and passes it to a Listener on submit. When
 * the view is created it seeds a flag table from the flag.json asset, picks a default country from
 * the device country code, and prefills the dial code and flag emoji. On each edit it checks the
 * number with libphonenumber to enable or disable submit. Tapping the flag opens a scrollable
 * picker of every stored country, and a choice replaces the input with that dial code. Validation
 * always uses the default country's region, whichever flag is shown.
 */
package torvito.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import torvito.backend.model.FlagResponse;
import torvito.core.App;
import torvito.database.FlagTable;
import torvito.util.Utils;

import com.moo.cash.athena.R;
import com.orm.SugarRecord;
import com.orm.query.Condition;
import com.orm.query.Select;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;

public class SmsPhoneFragment extends Fragment {

    private EditText phoneNumberInput;
    private PhoneNumberFormattingTextWatcher formatWatcher;
    private TextView flagView;
    private AlertDialog flagDialog;
    private Listener listener;

    /**
     * Returns the first row whose dial code equals the whole input text, or null. +1 is shared by
     * several countries, so it is pinned to the US row. Only text that is exactly a dial code
     * matches: "+44" does, "+44 20" does not.
     */
    private FlagTable findFlagByDialCode(String dialCode) {
        List<FlagTable> list;
        if (dialCode.equals("+1")) {
            list = Select.from(FlagTable.class).where(Condition.prop("code").eq("US")).list();
        } else {
            list = Select.from(FlagTable.class).where(Condition.prop("dial_code").eq(dialCode.trim())).list();
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    private void importFlagsIfEmpty() {
        // Seeding runs only while the table is empty, so later edits to flag.json are not picked
        // up once rows exist.
        if (SugarRecord.listAll(FlagTable.class).size() == 0) {
            String flagJson = readFlagJson();
            FlagResponse[] flags = App.getGson().fromJson(flagJson, FlagResponse[].class);
            for (FlagResponse flag : flags) {
                // Entries missing any of code, unicode, name or dial code are skipped; title may
                // be null.
                if (flag.code != null && flag.unicode != null && flag.name != null && flag.dialCode != null) {
                    FlagTable flagTable = new FlagTable();
                    flagTable.setCode(flag.code);
                    flagTable.setUnicode(flag.unicode);
                    flagTable.setName(flag.name);
                    flagTable.setTitle(flag.title);
                    // Dial codes are stored trimmed, so the trimmed lookup in findFlagByDialCode
                    // can match them.
                    flagTable.setDialCode(flag.dialCode.trim());
                    flagTable.save();
                }
            }
        }
    }

    private boolean isValidNumber(String phone, String countryCode) {
        // A new PhoneNumberUtil is created on every call, and this method runs on every edit.
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.createInstance(App.getInstance());
        try {
            // countryCode is the default region for numbers without a leading +, while a number
            // starting with + is parsed by its own country code. Unparseable text returns false
            // rather than throwing.
            return phoneUtil.isValidNumber(phoneUtil.parse(phone, countryCode));

        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
        return false;
    }

    private void onSubmitClicked(View view) {
        if (listener != null) {
            if (getActivity() != null) {
                // Hides the keyboard before handing off. getView is assumed non-null, since the
                // button lives in that view.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
            }
            // The input is passed as shown, including any spaces or dashes the formatting watcher
            // added.
            listener.onPhoneSubmitted(phoneNumberInput.getText().toString());
        }
    }

    private void selectFlag(FlagTable flag, View view) {
        // The formatting watcher is detached while the text is replaced, and a new one is attached
        // afterwards. The new text therefore starts with a watcher carrying no state from earlier
        // edits. The setText still triggers the validation watcher.
        phoneNumberInput.removeTextChangedListener(formatWatcher);
        flagDialog.dismiss();
        phoneNumberInput.setText(flag.getDialCode());
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        formatWatcher = new PhoneNumberFormattingTextWatcher();
        phoneNumberInput.addTextChangedListener(formatWatcher);
        // Only the shown flag changes. defaultFlag, which drives validation and the picker's
        // highlight, stays the same.
        flagView.setText(unicodeToEmoji(flag.getUnicode()));
    }

    private String readFlagJson() {
        String json = null;
        try {
            // Reads the whole asset in one read sized by available() and decodes it as UTF-8. An
            // IOException returns null.
            InputStream is = getContext().getAssets().open("flag.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");

        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void showFlagDialog(String selectedCode) {
        // Each call builds a new dialog listing every stored flag. The dialog is kept in
        // flagDialog so selectFlag can dismiss it.
        List<FlagTable> list = SugarRecord.listAll(FlagTable.class);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AlertDialog));
        builder.setView(scrollView);
        View selectedView = null;
        for (int i = 0; i < list.size(); i++) {
            FlagTable flag = list.get(i);
            View flagView = LayoutInflater.from(getContext()).inflate(R.layout.layout_flag_item, null);
            TextView flagTextView = flagView.findViewById(R.id.flag);
            TextView flagTitleTextView = flagView.findViewById(R.id.flag_title);
            flagTextView.setText(unicodeToEmoji(flag.getUnicode()));
            flagTitleTextView.setText(String.format(Locale.US, "%s (%s)", flag.getName(), flag.getDialCode()));
            // When several rows share the selected code, the last one matched is the one scrolled
            // to.
            if (flag.getDialCode().equals(selectedCode)) {
                selectedView = flagView;
            }
            flagView.setOnClickListener(view -> selectFlag(flag, view));
            linearLayout.addView(flagView);
        }

        View finalSelectedView = selectedView;
        if (finalSelectedView != null) {
            // The scroll is posted so it runs after layout, when the row's top position is known.
            scrollView.post(() -> scrollToView(scrollView, finalSelectedView));
        }
        flagDialog = builder.create();
        flagDialog.show();
    }

    private FlagTable findDefaultFlag() {
        String countryCode = Utils.getCountryCode2();
        // A country code with no matching row returns null. Only a missing country code falls back
        // to the US row.
        if (countryCode != null) {
            List<FlagTable> list = Select.from(FlagTable.class).where(Condition.prop("code").eq(countryCode)).list();
            if (list.size() > 0) {
                return list.get(0);
            }
        } else {
            List<FlagTable> list = Select.from(FlagTable.class).where(Condition.prop("code").eq("US")).list();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        }
        return null;
    }

    private String unicodeToEmoji(String unicode) {
        // Expects at least two space-separated code points. Fewer than two parts throws, and any
        // extra parts are ignored.
        String[] codes = unicode.split(" ");
        return codePointToString(codes[0]) + codePointToString(codes[1]);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_phone, container, false);

        phoneNumberInput = view.findViewById(R.id.phoneNumber);
        flagView = view.findViewById(R.id.phoneNumberFlag);
        TextView submitButton = view.findViewById(R.id.phoneNumberNextButton);

        // The formatting watcher is registered before the validation watcher, so on first setup it
        // runs first on each change.
        formatWatcher = new PhoneNumberFormattingTextWatcher();
        phoneNumberInput.addTextChangedListener(formatWatcher);

        // The flag table must be seeded before findDefaultFlag queries it.
        importFlagsIfEmpty();
        FlagTable defaultFlag = findDefaultFlag();
        phoneNumberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty input restores the default dial code and opens the country picker
                if (editable.length() == 0) {
                    // With no default flag, an empty field stays empty and the submit state is
                    // left as it was.
                    if (defaultFlag != null) {
                        showFlagDialog(defaultFlag.getDialCode());
                        // Setting the text here re-enters this watcher with non-empty text, which
                        // then runs validation.
                        phoneNumberInput.setText(defaultFlag.getDialCode());
                        flagView.setText(unicodeToEmoji(defaultFlag.getUnicode()));
                        phoneNumberInput.setSelection(phoneNumberInput.getText().length());
                    }
                } else {
                    if (defaultFlag != null) {
                        // Every edit is validated against the default country's region. An invalid
                        // number disables submit and, if the text is exactly a dial code, updates
                        // the flag to match.
                        if (!isValidNumber(phoneNumberInput.getText().toString(), defaultFlag.getCode())) {
                            submitButton.setEnabled(false);
                            FlagTable flag = findFlagByDialCode(phoneNumberInput.getText().toString());
                            if (flag != null) {
                                flagView.setText(unicodeToEmoji(flag.getUnicode()));
                            }
                        } else {
                            submitButton.setEnabled(true);
                        }
                    }
                }

            }
        });

        if (defaultFlag != null) {
            // Prefilling fires the validation watcher registered above, so submit starts disabled
            // for a bare dial code such as "+44".
            phoneNumberInput.setText(defaultFlag.getDialCode());
            flagView.setText(unicodeToEmoji(defaultFlag.getUnicode()));
            phoneNumberInput.setSelection(phoneNumberInput.getText().length());
        }

        // The picker always opens with the default dial code highlighted, not the last one chosen.
        // With no default flag, a tap does nothing.
        flagView.setOnClickListener(v -> onFlagClicked(defaultFlag, v));
        submitButton.setOnClickListener(this::onSubmitClicked);

        return view;
    }

    private void onFlagClicked(FlagTable flag, View view) {
        if (flag != null) {
            showFlagDialog(flag.getDialCode());
        }
    }

    private static void scrollToView(ScrollView scrollView, View view) {
        int top = view.getTop();
        // The row's top is measured within the list inside the scroll view, which equals the
        // scroll offset that brings the row to the top.
        scrollView.smoothScrollTo(0, top);
    }

    private String codePointToString(String unicode) {
        // Example: "U+1F1FA" becomes "0x1F1FA", the hex 1F1FA parses to 127482, and toChars
        // returns a surrogate pair because the value lies above 0xFFFF. Text without the U+ prefix
        // loses its first two characters instead.
        unicode = unicode.replace("U+", "0x");
        int value = Integer.parseInt(unicode.substring(2), 16);
        char[] chars = Character.toChars(value);
        return new String(chars);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {

        void onPhoneSubmitted(String phoneNumber);

    }
}
