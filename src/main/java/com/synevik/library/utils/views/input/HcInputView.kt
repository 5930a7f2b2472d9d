/*
 * A chat message input panel built on an expandable layout. It switches between an editable text
 * area, a focus-taking message block, a closed-chat placeholder and a card of selectable options.
 * Callers drive it through setState with an InputState, or through showParameters. Each path
 * resets view visibility before applying its own mode, and setState's non-hidden changes and
 * showParameters run inside animateChange. applyTheme must run before sendButton or addOptionsCard
 * is reached, because both read the lateinit themeController. Typed text is read back through
 * messageText, and option taps pass from OptionsView through onItemSelected to the registered
 * ItemSelectionListener.
 */
package com.synevik.library.utils.views.input

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.PorterDuff
import android.text.Editable
import android.text.InputFilter
import android.text.Spanned
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.synevik.library.ChatMessage.InputParameters
import com.synevik.library.ChatMessage.Option
import com.synevik.library.ColorHelper
import com.synevik.library.DateSanitizer
import com.synevik.library.DecimalTrimmer
import com.synevik.library.DefaultSanitizer
import com.synevik.library.Logger
import com.synevik.library.OptionsView
import com.synevik.library.R
import com.synevik.library.FileNameSanitizer
import com.synevik.library.ThemeController
import com.synevik.library.ThemeController.ThemeAware
import com.synevik.library.UrlNormalizer
import com.synevik.library.core.options.design.HCMessageAreaTheme
import com.synevik.library.dpToPxValue
import com.synevik.library.DateTimeUtils
import com.synevik.library.utils.views.edit_text.RichEditText
import com.synevik.library.utils.views.expandablelayout.HcExpandableLayout
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/**
 * Also acts as the OptionsView listener for the option cards it builds, so each card reports its
 * selections back to this view.
 */
class HcInputView(context: Context?, attrs: AttributeSet? = null) :
    HcExpandableLayout(context, attrs), ThemeAware, OptionsView.Listener {

    /**
     * Assigned only in applyTheme. Reading sendButton, or building an options card, before that
     * call throws UninitializedPropertyAccessException.
     */
    private lateinit var themeController: ThemeController
    private var listener: ItemSelectionListener? = null

    var hint: CharSequence? = null
        set(value) {
            field = value
            editText.hint = value
        }

    /**
     * Starts as HIDDEN, so a first setState(HIDDEN) finds no change and only logs.
     */
    private var inputState: InputState = InputState.HIDDEN

    var text: CharSequence?
        get() = editText.text
        set(value) = editText.setText(value)

    /**
     * Recomputed on every read, with a sanitizer chosen from the current state: URL, date and
     * float states get their own, and every other state, INPUT_INT included, gets
     * DefaultSanitizer.
     */
    val messageText: String
        get() {
            val hcFormatter: FileNameSanitizer = when (inputState) {
                InputState.INPUT_ONLY_URL -> UrlNormalizer()
                InputState.INPUT_DATE -> DateSanitizer()
                InputState.INPUT_FLOAT -> DecimalTrimmer()
                else -> DefaultSanitizer()
            }
            return hcFormatter.sanitize(editText.text)
        }

    /**
     * Each view is looked up once, on first access. requireViewById throws if the id is absent, so
     * none may be touched before the inflate in init.
     */
    private val editText: RichEditText by lazy { requireViewById(R.id.edtMsg) }
    private val bottomOutline: View by lazy { requireViewById(R.id.bottomOutline) }
    private val messageArea: View by lazy { requireViewById(R.id.message_area) }
    private val attachmentsButton: ImageView by lazy { requireViewById(R.id.buttonAttachments) }
    private val sendIconButton: ImageView by lazy { requireViewById(R.id.btnSendIcon) }
    private val sendTextButton: TextView by lazy { requireViewById(R.id.btnSendText) }
    /**
     * Chosen again on each access from the theme's button type, so setSendClickListener and
     * setSendEnabled reach only the button that is current at call time.
     */
    private val sendButton: View
        get() = if (themeController.getTheme().messageArea.buttonType == HCMessageAreaTheme.ButtonType.ICON) {
            sendIconButton
        } else {
            sendTextButton
        }
    private val buttonsContainer: FrameLayout by lazy { requireViewById(R.id.buttonsContainer) }
    private val messageAreaBlock: View by lazy { requireViewById(R.id.message_area_block) }
    private val closedChatPlaceholder: ViewGroup by lazy { requireViewById(R.id.closed_chat_placeholder_view) }

    // After the views' lazy delegates above, which setupListeners reads.
    init {
        // Adds the layout's children to this view; the lazy lookups that setupListeners triggers
        // find their views among those children.
        inflate(context, R.layout.layout_hc_input_view, this)
        setupListeners()
    }

    private fun setupListeners() {
        // Focus landing on the container is handed on to the text field, as is a tap on the
        // message area.
        onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                editText.requestFocus()
            }
        }
        messageArea.setOnClickListener { editText.requestFocus() }
        // Logs the sanitized text after every edit, which evaluates messageText each time.
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                Logger.log(TAG, messageText)
            }
        })
        resetToDefault()
    }

    /**
     * Restores the plain text-input look. Buttons container and closed-chat placeholder are left
     * as they are.
     */
    private fun resetToDefault() {
        messageArea.visibility = VISIBLE
        bottomOutline.visibility = VISIBLE
        attachmentsButton.visibility = GONE
        editText.setHint(R.string.hc_message_hint)
        hideMessageBlock()
    }

    /**
     * Reverses every step of showMessageBlock: the block is hidden, made neither clickable nor
     * focusable, and gives up focus.
     */
    private fun hideMessageBlock() {
        messageAreaBlock.visibility = GONE
        messageAreaBlock.isClickable = false
        messageAreaBlock.isFocusable = false
        messageAreaBlock.clearFocus()
    }

    /**
     * Makes the block visible, clickable and focusable, then has it take focus. Float, date and
     * int states use this instead of showKeyboard.
     */
    private fun showMessageBlock() {
        messageAreaBlock.visibility = VISIBLE
        messageAreaBlock.isClickable = true
        messageAreaBlock.isFocusable = true
        messageAreaBlock.requestFocus()
    }

    /**
     * Stores the controller for later reads, then colors every child. The outgoing color is the
     * main color when the controller uses one, otherwise the outgoing bubble color.
     */
    override fun applyTheme(themeController: ThemeController) {
        this.themeController = themeController
        val theme = themeController.getTheme()
        val isSendButtonIcon = theme.messageArea.buttonType == HCMessageAreaTheme.ButtonType.ICON
        val outgoingColor = if (themeController.usesMainColor()) {
            themeController.getMainColor()
        } else {
            themeController.getColor("chatArea.outcomingBubbleColor")
        }
        sendIconButton.visibility = if (isSendButtonIcon) VISIBLE else GONE
        sendTextButton.visibility = if (isSendButtonIcon) GONE else VISIBLE
        val backgroundColor = themeController.getColor("messageArea.backgroundColor")
        messageArea.setBackgroundColor(backgroundColor)
        editText.setTextColor(themeController.getColor("messageArea.inputFieldTextColor"))
        // With no hint color configured, the hint uses the on-color of the background at 35%
        // alpha.
        val customHintColor =
            themeController.getColorOrNull("messageArea.inputFieldTextHintColor")
                ?: ColorHelper.withAlpha(ColorHelper.getOnColor(backgroundColor), 0.35f)
        editText.setHintTextColor(customHintColor)
        bottomOutline.setBackgroundColor(themeController.getColor("messageArea.outlineColor"))
        attachmentsButton.setImageResource(theme.messageArea.attachmentsIcon)
        sendIconButton.setBackgroundResource(theme.messageArea.buttonSendBackgroundSelector)
        // There is no else branch, so a color filter set on an earlier call stays on the
        // attachments icon.
        if (theme.shouldPaintIconsAutomatically) {
            val iconColorFilter =
                ColorHelper.withAlpha(ColorHelper.getContrastColor(backgroundColor), 0.35f)
            attachmentsButton.setColorFilter(
                iconColorFilter,
                PorterDuff.Mode.SRC_IN
            )
        }
        // Builds a two-state list in which enabled text uses the outgoing color and disabled text
        // uses the same color at 20% alpha. Otherwise the theme's resource supplies the colors.
        if (themeController.usesMainColor() || themeController.getColorOrNull("messageArea.buttonTextColor") == null) {
            sendTextButton.setTextColor(
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_enabled),
                        intArrayOf(-android.R.attr.state_enabled)
                    ), intArrayOf(
                        outgoingColor, ColorHelper.withAlpha(outgoingColor, 0.2f)
                    )
                )
            )
        } else {
            sendTextButton.setTextColor(
                ContextCompat.getColorStateList(
                    context,
                    theme.messageArea.buttonTextColor
                )
            )
        }
    }

    /**
     * Drops the expansion listener before collapsing. When reached from setState(HIDDEN) the state
     * is already HIDDEN, so the nested setState only logs and cannot loop.
     */
    fun hideInput() {
        onExpansionUpdateListener = null
        collapse()
        resetToDefault()
        setState(InputState.HIDDEN)
    }

    fun setAttachmentsClickListener(listener: OnClickListener?) {
        attachmentsButton.setOnClickListener(listener)
    }

    fun setSendClickListener(listener: OnClickListener?) {
        sendButton.setOnClickListener(listener)
    }

    fun forwardKeyEvent(event: KeyEvent) {
        editText.dispatchKeyEvent(event)
    }

    fun appendText(text: CharSequence) {
        editText.append(text)
    }

    fun clearText() {
        editText.text
            ?.clear()
    }

    /**
     * The cast yields null when the service is not an InputMethodManager, and then only focus is
     * requested.
     */
    fun showKeyboard() {
        editText.requestFocus()
        val manager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }

    /**
     * Selects the whole new text, so typing replaces it: "abc" gives selection 0..3. Null clears
     * the field and puts the cursor at 0.
     */
    fun setPreselectedText(preselectedText: CharSequence?) {
        text = preselectedText
        editText.setSelection(0, preselectedText?.length ?: 0)
    }

    /**
     * The new state is stored first, even when skipped. A repeated state or NONE changes no views.
     * For example, HIDDEN to INPUT_ONLY animates, while INPUT_ONLY to INPUT_ONLY just logs.
     */
    fun setState(newState: InputState) {
        Logger.log(TAG, newState.name)
        val oldState = inputState
        inputState = newState
        if (oldState != newState && newState != InputState.NONE) {
            if (newState == InputState.HIDDEN) {
                hideInput()
            } else {
                animateChange { applyState(newState) }
            }
        } else {
            Logger.log(
                TAG,
                "The State is skipped: " +
                        "current " + oldState + ", new: " + newState
            )
        }
    }

    fun addTextWatcher(watcher: TextWatcher) {
        editText.addTextChangedListener(watcher)
    }

    /**
     * Every state starts from one baseline: message area shown, buttons and placeholder gone,
     * message block hidden. The per-state branch then changes only what differs.
     */
    private fun applyState(newState: InputState) {
        messageArea.visibility = VISIBLE
        bottomOutline.visibility = VISIBLE
        buttonsContainer.visibility = GONE
        closedChatPlaceholder.visibility = VISIBLE
        closedChatPlaceholder.visibility = GONE
        // Removes any earlier float filter, so it does not carry over into other states.
        editText.filters = arrayOf()
        hideMessageBlock()
        when (newState) {
            InputState.INPUT_WITH_ATTACHMENTS -> {
                setAttachmentsVisible(true)
                showKeyboard()
            }

            InputState.INPUT_ONLY_URL,
            InputState.INPUT_ONLY,
            InputState.NONE -> {
                setAttachmentsVisible(false)
                showKeyboard()
            }

            InputState.INPUT_FLOAT -> {
                setAttachmentsVisible(false)
                // Only whole-text matches pass. "12.5" and "." are accepted, and "1.234567" is
                // rejected for having six fractional digits.
                editText.filters =
                    arrayOf<InputFilter>(PatternInputFilter("([0-9]*[.])?[0-9]{0,5}"))
                showMessageBlock()
            }

            InputState.INPUT_DATE -> {
                setAttachmentsVisible(false)
                showMessageBlock()
                // Fills the field with today's date through the text setter, so attached text
                // watchers see the change.
                setCurrentDate()
            }

            InputState.INPUT_INT -> {
                setAttachmentsVisible(false)
                showMessageBlock()
            }

            InputState.CLOSED -> {
                bottomOutline.visibility = VISIBLE
                buttonsContainer.visibility = GONE
                // INVISIBLE keeps the message area's space in the layout while the placeholder is
                // shown.
                messageArea.visibility = INVISIBLE
                closedChatPlaceholder.visibility = VISIBLE
            }

            else -> {}
        }
    }

    private fun setAttachmentsVisible(value: Boolean) {
        attachmentsButton.visibility = if (value) VISIBLE else GONE
    }

    /**
     * Leaves inputState unchanged. messageText keeps the earlier state's sanitizer, and a later
     * setState with that same state is skipped even though this call hid the message area.
     */
    fun showParameters(parameters: InputParameters) {
        animateChange { applyParameters(parameters) }
    }

    private fun applyParameters(parameters: InputParameters) {
        messageArea.visibility = GONE
        closedChatPlaceholder.visibility = GONE
        bottomOutline.visibility = INVISIBLE
        buttonsContainer.visibility = VISIBLE
        val options = parameters.options.orEmpty()
        // Removes cards from earlier calls before a new one is added. Types other than BOOLEAN and
        // COLLECTION leave the container visible but empty.
        buttonsContainer.removeAllViews()
        when (parameters.type) {
            InputParameters.ParameterType.BOOLEAN -> {
                addOptionsCard(OptionsView.Type.BOOLEAN, options)
                return
            }

            InputParameters.ParameterType.COLLECTION -> {
                addOptionsCard(OptionsView.Type.OPTION_SELECTION, options)
                return
            }

            else -> {}
        }
    }

    /**
     * Nests the views as card, then ScrollView, then OptionsView. The 15 dp value is both the
     * card's top margin and the scroll view's padding on every side, and elevation and corner
     * radius are 7 dp.
     */
    private fun addOptionsCard(type: OptionsView.Type, options: List<Option>) {
        val padding = context.dpToPxValue(15)
        val cardView = HcOptRoundCardView(context)
        val params = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, padding, 0, 0)
        cardView.layoutParams = params
        cardView.setCardElevation(cardView.context.dpToPxValue(7).toFloat())
        cardView.radius = cardView.context.dpToPxValue(7).toFloat()
        cardView.setTopCorners()
        val optionsScrollView = ScrollView(context)
        optionsScrollView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        optionsScrollView.setPadding(padding, padding, padding, padding)
        cardView.addView(optionsScrollView)
        val optionsView = OptionsView(context)
        optionsView.layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        // Reads themeController, so applyTheme must have run first.
        optionsView.applyTheme(themeController)
        optionsView.setItems(options, type)
        optionsView.setListener(this)
        optionsScrollView.addView(optionsView)
        buttonsContainer.addView(cardView)
    }

    private fun setCurrentDate() {
        text = DateTimeUtils.formatDate(System.currentTimeMillis(), "MM / dd / yyyy")
    }

    /** While the chat loads the input stays hidden; the next state brings it back. */
    fun showLoader() {
        setState(InputState.HIDDEN)
    }

    fun setInputEnabled(isEnabled: Boolean) {
        editText.setEnabled(isEnabled)
    }

    fun setInputType(inputType: Int) {
        editText.setInputType(inputType)
    }

    fun setListener(listener: ItemSelectionListener?) {
        this.listener = listener
    }

    fun setOnInputFocusChangeListener(onFocusChangeListener: OnFocusChangeListener) {
        editText.onFocusChangeListener = onFocusChangeListener
    }

    internal fun setRichTextListener(listener: RichEditText.Listener) {
        editText.listener = listener
    }

    fun setSendEnabled(enabled: Boolean) {
        sendButton.setEnabled(enabled)
    }

    /**
     * Does nothing when no listener is registered.
     */
    override fun onItemSelected(item: Option) {
        listener?.onItemSelected(item)
    }

    interface ItemSelectionListener {
        fun onItemSelected(item: Option)
    }

    // Rejects any edit whose resulting text does not match the pattern.
    class PatternInputFilter(private val pattern: String) : InputFilter {
        /**
         * Builds the text the edit would produce by splicing source[start, end) into dest over
         * [dstart, dend). Returning null keeps the edit. A rejected insertion returns "" to drop
         * it, and a rejected deletion returns the removed slice to keep it. Example: with dest
         * "1.2345", typing "6" gives "1.23456", which is kept, while a further "7" gives
         * "1.234567", which is dropped.
         */
        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            val temp = dest?.toString().orEmpty()
            val checkValue = StringBuilder(temp)
                .replace(dstart, dend, source.subSequence(start, end).toString())
                .toString()
            // matches needs the whole string to fit, and the pattern is compiled again on every
            // call.
            return if (checkValue.matches(Regex(pattern))) {
                null
            } else {
                if (source.isEmpty()) dest!!.subSequence(dstart, dend) else ""
            }
        }
    }

    enum class InputState {
        NONE, CLOSED, HIDDEN, INPUT_ONLY, INPUT_ONLY_URL, INPUT_WITH_ATTACHMENTS, INPUT_INT, INPUT_FLOAT, INPUT_DATE;

        companion object StateMapper {
            /**
             * Any type not listed, such as BOOLEAN or COLLECTION, maps to NONE, which setState
             * stores without changing the views.
             */
            fun mapType(type: InputParameters.ParameterType): InputState {
                return when (type) {
                    InputParameters.ParameterType.URL -> INPUT_ONLY_URL
                    InputParameters.ParameterType.INT -> INPUT_INT
                    InputParameters.ParameterType.FLOAT -> INPUT_FLOAT
                    InputParameters.ParameterType.DATE -> INPUT_DATE
                    InputParameters.ParameterType.STRING -> INPUT_ONLY
                    else -> NONE
                }
            }
        }
    }

    companion object {
        /**
         * Tag for every log line this view writes, covering state changes, skipped states and
         * sanitized text.
         */
        private const val TAG = "InputView"
    }
}
