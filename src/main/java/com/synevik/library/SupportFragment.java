/*
 * Support contact form shown as a fragment. onCreateView binds the views and wires the subject
 * spinner, the send button, the date picker and the yes/no radios. Choosing a subject hides every
 * optional section, then shows either the yes/no question (position 1) or the message box and send
 * button (positions 2 and 3). Choosing "yes" reveals the offer name and completion date. Send
 * validates fields in a fixed order, builds a FeedbackMessage and posts it through SupportApi, and
 * the callback shows a dialog and resets the form. The shared calendar holds the picked date,
 * which is shown as MM/dd/yy and sent as yyyy-MM-dd.
 */
package com.synevik.library;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.adscendmedia.sdk.R;
import com.adscendmedia.sdk.rest.response.ADProfileResponse;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class SupportFragment extends Fragment  implements AdapterView.OnItemSelectedListener{

    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    private final String tag = NameFormatter.makeLogTag(getClass().getSimpleName());

    private EditText nameInput;
    private EditText emailInput;
    private EditText messageInput;
    private EditText offerNameInput;
    private TextView dateCompletedText;
    private TextView unableText;
    private TextInputLayout offerNameLayout;
    private ViewGroup root24hrsView;
    private RadioButton yesRadio;
    private RadioButton noRadio;
    private Spinner subjectSpinner;
    private Button offerDateButton;
    private Button sendButton;
    private TextInputLayout messageLayout;
    private TextInputLayout messageErrorLayout;

    /**
     * Null means default button colours. Its colour strings go through Color.parseColor, which
     * throws IllegalArgumentException on text it cannot parse.
     */
    private ADProfileResponse.Customization customization;

    /**
     * Starts at the current time and keeps the last picked date. resetForm does not clear it, so a
     * later pick starts from the previous one.
     */
    Calendar calendar = Calendar.getInstance();

    /**
     * DatePicker months are zero-based like Calendar.MONTH, so month is stored unchanged. The
     * displayed text replaces the date label, which validateForm uses to tell whether a date was
     * picked.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);

            offerDateButton.setText(sdf.format(calendar.getTime()));
            // Undoes the red colour that validateForm sets when no date was picked.
            offerDateButton.setTextColor(getResources().getColor(android.R.color.black));

            focusAndShowKeyboard(offerNameInput);
        }
    };

    private void showNoConnectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.check_internet).setMessage(R.string.no_connection);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        Dialog dialog = builder.create();
        // A dialog is created but not shown when the activity is finishing, so no window is opened
        // on an activity that is going away.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Checks name, email presence, email format, date, offer name and message in that order, and
     * stops at the first failure after showing its error and focusing the field. Errors on fields
     * that pass are cleared, while errors on later fields stay as they were. For example, an empty
     * name marks only the name field and leaves an old email error untouched.
     */
    private boolean validateForm() {
        TextInputLayout mNameLayout = (TextInputLayout) getView().findViewById(R.id.fragment_support_name_layout);
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            mNameLayout.setErrorEnabled(true);
            mNameLayout.setError(getResources().getString(R.string.name_required));
            focusAndShowKeyboard(nameInput);
            return false;
        } else {
            mNameLayout.setErrorEnabled(false);
        }

        TextInputLayout mEmailLayout = (TextInputLayout) getView().findViewById(R.id.fragment_support_email_layout);
        if (TextUtils.isEmpty(emailInput.getText().toString())) {
            mEmailLayout.setErrorEnabled(true);
            mEmailLayout.setError(getResources().getString(R.string.email_required));
            focusAndShowKeyboard(emailInput);
            return false;
        } else {
            mEmailLayout.setErrorEnabled(false);
        }

        if (!Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            mEmailLayout.setErrorEnabled(true);
            mEmailLayout.setError(getResources().getString(R.string.valid_email_required));
            focusAndShowKeyboard(emailInput);
            return false;
        } else {
            mEmailLayout.setErrorEnabled(false);
        }

        // The date is required only while the yes branch shows the button. The button text acts as
        // state: the default label or the red prompt both mean no date was picked, so the prompt
        // text here must match the one set just below.
        if (offerDateButton.getVisibility() == View.VISIBLE) {
            String currentDate = offerDateButton.getText().toString();
            if (currentDate.equals(getResources().getString(R.string.date_completed)) ||
                    currentDate.equals("Please tap here to select date")) {
                offerDateButton.setText("Please tap here to select date");
                offerDateButton.setTextColor(Color.parseColor("#FF0000"));
                offerDateButton.requestFocus();
                return false;
            }
        }

        // The offer name is required only while its layout is visible, and a hidden layout always
        // has its error cleared.
        if (TextUtils.isEmpty(offerNameInput.getText().toString()) && offerNameLayout.getVisibility() == View.VISIBLE) {
            offerNameLayout.setErrorEnabled(true);
            offerNameLayout.setError(getResources().getString(R.string.offer_name_required));
            focusAndShowKeyboard(offerNameInput);
            return false;
        } else {
            offerNameLayout.setErrorEnabled(false);
        }

        // messageErrorLayout is the same view as messageLayout, since both are bound to
        // fragment_support_message_layout.
        if (TextUtils.isEmpty(messageInput.getText().toString())) {
            messageErrorLayout.setErrorEnabled(true);
            messageErrorLayout.setError(getResources().getString(R.string.message_required));
            focusAndShowKeyboard(messageInput);
            return false;
        } else {
            messageErrorLayout.setErrorEnabled(false);
        }

        return true;
    }

    private void focusAndShowKeyboard(EditText editText) {
        InputMethodManager mInputMethodManager;
        // Making the field focusable in touch mode lets requestFocus succeed even when the user is
        // touching rather than using keys.
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void showMessageSentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.your_inquiry).setMessage(R.string.msg_sent);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        Dialog dialog = builder.create();
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    public SupportFragment() {
        // Required empty public constructor
    }


    /**
     * No arguments bundle is set, so customization must be supplied through setCustomization.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View root = inflater.inflate(R.layout.adscend_fragment_support, container, false);

        nameInput = (EditText) root.findViewById(R.id.fragment_support_name_input);
        emailInput = (EditText) root.findViewById(R.id.fragment_support_email_input);
        messageInput = (EditText) root.findViewById(R.id.fragment_support_message_input);
        messageLayout = root.findViewById(R.id.fragment_support_message_layout);
        root24hrsView = (ViewGroup) root.findViewById(R.id.fragment_support_24hrs_root);
        yesRadio = (RadioButton) root.findViewById(R.id.fragment_support_yes_radiobtn);
        noRadio = (RadioButton) root.findViewById(R.id.fragment_support_no_radiobtn);
        unableText = (TextView) root.findViewById(R.id.fragment_support_unable_text);
        offerNameLayout = (TextInputLayout) root.findViewById(R.id.fragment_support_offername_layout);
        offerNameInput = (EditText) root.findViewById(R.id.fragment_support_offername_input);
        // This is the same view ID as messageLayout, so visibility changes and error messages act
        // on one TextInputLayout.
        messageErrorLayout = root.findViewById(R.id.fragment_support_message_layout);
        dateCompletedText = (TextView) root.findViewById(R.id.fragment_support_what_date_completed);

        subjectSpinner = (Spinner) root.findViewById(R.id.fragment_support_subject_spinner);
        // Selections reach onItemSelected, which rebuilds which sections are visible.
        subjectSpinner.setOnItemSelectedListener(this);
        final ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.support_subjects,
                android.R.layout.simple_spinner_dropdown_item);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(spinnerAdapter);

        sendButton = (Button) root.findViewById(R.id.fragment_support_send_btn);
        // The colour is applied here only if setCustomization ran before the view was created.
        if (customization != null) {
            sendButton.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
        }
        // While pressed, the background is tinted with the press colour, and the tint is cleared
        // on release or cancel. Every path returns false, so the click listener still receives the
        // tap. With no customization nothing is tinted.
        sendButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (customization != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            v.getBackground().clearColorFilter();
                            v.invalidate();
                            break;
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                        case MotionEvent.ACTION_BUTTON_PRESS: {
                            v.getBackground().setColorFilter(Color.parseColor(customization.general_button_support_email_send_on_press), PorterDuff.Mode.SRC_ATOP);
                            v.invalidate();
                            break;
                        }
                        default:
                            return false;
                    }
                }
                return false;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (validateForm()) {
                    FeedbackMessage feedbackMessage = new FeedbackMessage();
                    feedbackMessage.name = nameInput.getText().toString();
                    // The subject is sent as the spinner index in text form, for example "2", not
                    // as the label.
                    feedbackMessage.subject = subjectSpinner.getSelectedItemPosition() + "";
                    feedbackMessage.email = emailInput.getText().toString();
                    feedbackMessage.message = messageInput.getText().toString();
                    // Hidden fields are sent as null, so a subject without the yes branch carries
                    // no offer name or date.
                    if (offerNameLayout.getVisibility() == View.VISIBLE) {
                        feedbackMessage.offerName = offerNameInput.getText().toString();
                    } else {
                        feedbackMessage.offerName = null;
                    }
                    if (offerDateButton.getVisibility() == View.VISIBLE) {
                        // The date is sent in a different format from the MM/dd/yy shown on the
                        // button.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        feedbackMessage.completedAt = sdf.format(calendar.getTime());
                        Log.d(tag, "completed at: " + feedbackMessage.completedAt);
                    } else {
                        feedbackMessage.completedAt = null;
                    }

                    Log.d(tag, "SENT: " + feedbackMessage.toString());
                    ResponseCallback2 sendResponseCallback = new ResponseCallback2() {
                        @Override
                        public void onFailure(int status, Object result) {
                            // A reply that comes after the user left the screen has nothing to show on.
                            if (isAdded()) {
                                showNoConnectionDialog();
                            }
                            Log.d(tag, "Message sending failed: onFailure()");
                        }

                        @Override
                        public void onSuccess(int status, Object result) {
                            // Any other success status, or a screen the user has left, leaves the
                            // form filled and shows nothing.
                            if (status == 201 && isAdded()) {
                                showMessageSentDialog();
                                resetForm();
                            }
                        }
                    };

                    // The publisher, adwall and sub IDs are read from SupportApi statics at send
                    // time, so they must be set before the user taps send.
                    SupportApi.getInstance().sendSupportMessage(feedbackMessage, SupportApi.publisherId,
                            SupportApi.adwallId, SupportApi.subId, sendResponseCallback);
                }
            }
        });

        offerDateButton = (Button) root.findViewById(R.id.fragment_support_offer_date);
        // Removing the transformation method keeps the label and the picked date displayed exactly
        // as set, not in capitals.
        offerDateButton.setTransformationMethod(null);
        offerDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the calendar's current value, so reopening it shows the last
                // pick.
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), R.style.ADDialogTheme, dateSetListener,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        View.OnClickListener radioButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An unchecked click falls through both branches and changes nothing.
                boolean checked = ((RadioButton) view).isChecked();

                // Check which radio button was clicked
                if (view.getId() == R.id.fragment_support_yes_radiobtn && checked) {
                    unableText.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    offerNameLayout.setVisibility(View.VISIBLE);
                    offerDateButton.setVisibility(View.VISIBLE);
                    dateCompletedText.setVisibility(View.VISIBLE);
                    // Focus moves to the date button because the date is the first offer detail
                    // that validateForm checks.
                    offerDateButton.requestFocus();
                    if (customization != null) {
                        sendButton.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
                    }

                } else if (view.getId() == R.id.fragment_support_no_radiobtn && checked) {
                    unableText.setVisibility(View.VISIBLE);
                    // Answering no hides the send button, so this path can never submit.
                    sendButton.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    offerNameLayout.setVisibility(View.GONE);
                    offerDateButton.setVisibility(View.GONE);
                    dateCompletedText.setVisibility(View.GONE);
                }
            }
        };

        yesRadio.setOnClickListener(radioButtonListener);
        noRadio.setOnClickListener(radioButtonListener);

        return root;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Every selection first clears the radios, errors and optional sections, so no state from
        // the previous subject remains. Position 0 and any position above 3 leave everything
        // hidden.
        RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.fragment_support_radiogroup);
        radioGroup.clearCheck();
        offerNameLayout.setVisibility(View.GONE);
        sendButton.setVisibility(View.GONE);
        unableText.setVisibility(View.GONE);
        root24hrsView.setVisibility(View.GONE);
        messageLayout.setVisibility(View.GONE);
        offerDateButton.setVisibility(View.GONE);
        dateCompletedText.setVisibility(View.GONE);
        messageErrorLayout.setErrorEnabled(false);
        offerNameLayout.setErrorEnabled(false);

        if (position == 1) {
            messageLayout.setVisibility(View.GONE);
            // Position 1 waits for a yes/no answer before it shows any input or the send button.
            root24hrsView.setVisibility(View.VISIBLE);
        } else if (position == 2 || position == 3) {
            messageLayout.setVisibility(View.VISIBLE);
            root24hrsView.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            if (customization != null) {
                sendButton.setBackgroundColor(Color.parseColor(customization.general_button_support_email_send_static));
            }
            // Focus goes to the message because name and email sit outside the sections toggled
            // here.
            focusAndShowKeyboard(messageInput);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    public void resetForm() {
        nameInput.setText("");
        emailInput.setText("");
        messageInput.setText("");
        offerNameInput.setText("");
        // Restoring the default label makes validateForm treat the date as not picked again.
        offerDateButton.setText(getResources().getString(R.string.date_completed));
        offerDateButton.setTextColor(getResources().getColor(android.R.color.black));
        RadioGroup radioGroup = (RadioGroup) getView().findViewById(R.id.fragment_support_radiogroup);
        radioGroup.clearCheck();
        // If the selection moves back to 0, onItemSelected runs and hides every optional section.
        subjectSpinner.setSelection(0);
    }

    /**
     * The value is only stored. Colours change at the next onCreateView, subject selection or yes
     * click, and a button already on screen keeps its current colour.
     */
    public void setCustomization(ADProfileResponse.Customization customization) {
        this.customization = customization;
    }

    /**
     * Lets the host put the cursor in the name field and request the keyboard.
     */
    public void focusName() {
        focusAndShowKeyboard(nameInput);
    }
}
