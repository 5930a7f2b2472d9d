/*
 * A FrameLayout that inflates a search field with an input, left, right and clear icons, and
 * reports text, focus, editor actions and clicks to optional callbacks. Typed text goes through
 * two watchers: one swaps the clear icon with the right icon while the input is focused and
 * non-blank, the other is debounced and forwards queries except those of length 1 or 2. expand and
 * collapse slide the whole view up by its height plus vertical margins and back, guarded by the
 * animating and expanded flags, and attachToRecyclerView drives them from scrolling. Each
 * constructor inflates the binding before any attribute or setter touches it, and on attach the
 * view's margins are reduced by the inner container's.
 */
package com.synevik.library.utils.views.search_view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.DebouncedTextWatcher
import com.synevik.library.R
import com.synevik.library.ScrollVisibilityListener
import com.synevik.library.SearchFieldBinding
import com.synevik.library.dpToPx

/**
 * Search input with left/right icons and optional clear action.
 */
internal class SearchFieldView : FrameLayout {

    /**
     * TRANSLATION_DURATION is the slide length in milliseconds given to ObjectAnimator;
     * DEBOUNCE_DELAY is passed to DebouncedTextWatcher.
     */
    companion object {
        private const val TRANSLATION_DURATION = 175L
        private const val DEBOUNCE_DELAY = 500L
    }

    /**
     * animating is true from the start of a slide until its listener callback runs, so expand and
     * collapse calls made during a slide are dropped, not queued; expanded records which slide
     * finished last.
     */
    private var animating = false
    private var expanded = false
    /**
     * The layout params instance last adjusted by alignMargins, compared by identity so
     * re-attaching with the same params does not subtract the container margins twice.
     */
    private var alignedParams: ViewGroup.LayoutParams? = null

    /**
     * All three are assigned in initView, which every constructor calls before anything else.
     */
    private lateinit var binding: SearchFieldBinding
    private lateinit var outAnimator: Animator
    private lateinit var inAnimator: Animator

    /**
     * 0 shows only the left icon, 1 only the right, 2 both (see applyAttributes); it also picks
     * which ImageView the private icon property returns, 0 meaning left and any other value right.
     */
    var iconsVisibilityType = 2
    var editorActionListener: TextView.OnEditorActionListener? = null
        set(cb) {
            // A null value only clears the field; the EditText keeps whatever listener it already
            // had.
            cb?.run(binding.text::setOnEditorActionListener)
            field = cb
        }
    /**
     * Receives the debounced query; it is never called with a query of length 1 or 2.
     */
    var afterTextChangedListener: ((String) -> Unit)? = null
    var onFocusChangedListener: ((Boolean) -> Unit)? = null
    private var onCloseCallback: (() -> Unit)? = null
    var onLeftIconClick: (() -> Unit)? = null
        set(cb) {
            // The click listener captures the callback given here, so a later null assignment does
            // not detach it from the icon.
            cb?.run { binding.iconLeft.setOnClickListener { invokeLeftIconClick(this, it) } }
            field = cb
        }
    var onRightIconClick: (() -> Unit)? = null
        set(cb) {
            cb?.run { binding.iconRight.setOnClickListener { invokeRightIconClick(this, it) } }
            field = cb
        }
    /**
     * Invoked by handleClearClick before the text is cleared, so the callback still sees the old
     * text.
     */
    var onClearIconClick: (() -> Unit)? = null
    var onInputClickListener: (() -> Unit)? = null

    /**
     * Code-only construction skips applyAttributes, so the defaults from initListeners stay.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
        applyAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        applyAttributes(attrs)
    }

    private fun initView() {
        // Inflating with attachToParent true adds the layout as this view's child.
        binding = SearchFieldBinding.inflate(LayoutInflater.from(context), this, true)
        outAnimator = AnimatorInflater.loadAnimator(context, R.animator.out_animation)
        inAnimator = AnimatorInflater.loadAnimator(context, R.animator.in_animation)
        iconsVisibilityType = 2
        initListeners()
    }

    private fun initListeners() {
        binding.iconClear.setOnClickListener { handleClearClick(it) }
        // These defaults are set before applyAttributes runs, so XML imeOptions and inputType
        // values override them.
        binding.text.imeOptions = 3
        binding.text.inputType = 1
        binding.text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Whitespace-only text counts as empty here, while handleFocusChange only checks
                // for empty text.
                clearButtonVisible = binding.text.hasFocus() && !s.isNullOrBlank()
            }
        })
        // The watcher reads the EditText's current text, not the changed sequence. Example: "ab"
        // forwards nothing, "abc" forwards "abc", and clearing forwards "".
        binding.text.addTextChangedListener(DebouncedTextWatcher(DEBOUNCE_DELAY) {
            val query = binding.text.text.toString()
            if (query.length !in 1..2) {
                afterTextChangedListener?.invoke(query)
            }
        })
        binding.text.setOnFocusChangeListener { _, hasFocus -> handleFocusChange(hasFocus) }
        binding.inputContainer.setOnClickListener { handleInputClick(it) }
    }

    /**
     * Updates only on a real change, and not while the EditText's inputType equals 0x81; true
     * animates the clear icon in and the right icon out, false the reverse.
     */
    private var clearButtonVisible = false
        set(b) {
            if (field != b && binding.text.inputType != 0x81) {
                field = b
                animateSwap(b, binding.iconClear, binding.iconRight)
            }
        }

    /**
     * Clearing the EditText's focus fires handleFocusChange(false), which hides the clear icon.
     */
    override fun clearFocus() {
        super.clearFocus()
        binding.text.clearFocus()
    }

    /**
     * Does nothing if already expanded or mid-slide; the flags are reset in the slide callback
     * whether it ended or was cancelled.
     */
    fun expand() {
        if (!expanded && !animating) {
            animating = true
            slideOut(this, TRANSLATION_DURATION) {
                expanded = true
                animating = false
            }
        }
    }

    /**
     * onCloseCallback runs only after the slide back in has finished.
     */
    fun collapse() {
        if (expanded && !animating) {
            animating = true
            slideIn(this, TRANSLATION_DURATION) {
                expanded = false
                animating = false
                onCloseCallback?.invoke()
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, but alignMargins returns early when the layout params instance is
        // unchanged.
        alignMargins()
    }

    /**
     * [value] - new hint value
     */
    fun setHint(value: String?) {
        hintStr = value
    }

    /**
     * [s] - string resource of new hint
     */
    fun setHint(@StringRes s: Int) {
        hintStr = context.getString(s)
    }

    /**
     * [s] - new icon resource
     */
    fun setIcon(@DrawableRes s: Int) {
        // Targets the left or right icon according to iconsVisibilityType at call time; -1 hides
        // the view.
        icon.apply {
            setImageResource(s)
            visibility = if (s == -1) View.GONE else View.VISIBLE
        }
    }

    /**
     * [s] - new icon resource of left icon
     */
    fun setIconLeft(@DrawableRes s: Int) {
        binding.iconLeft.apply {
            setImageResource(s)
            visibility = if (s == -1) View.GONE else View.VISIBLE
        }
    }

    /**
     * [s] - new icon resource of right icon
     */
    fun setIconRight(@DrawableRes s: Int) {
        binding.iconRight.apply {
            setImageResource(s)
            visibility = if (s == -1) View.GONE else View.VISIBLE
        }
    }

    /**
     * Shows search input based on recycler view scroll state
     *
     * @param recyclerView for wheter to track scroll state
     * @param closeCallback update UI callback
     */
    fun attachToRecyclerView(recyclerView: RecyclerView, closeCallback: (() -> Unit)? = null) {
        // Replaces any earlier close callback, while each call adds another scroll listener to the
        // RecyclerView.
        onCloseCallback = closeCallback
        // The 50dp threshold is converted to pixels and handed to ScrollVisibilityListener with
        // setSearchVisible as its callback.
        val threshold = context.dpToPx(50f)
        recyclerView.addOnScrollListener(
            ScrollVisibilityListener(
                threshold,
                ::setSearchVisible
            )
        )
    }

    /**
     * true slides the field out, false slides it back in
     */
    fun setSearchVisible(value: Boolean) {
        // true calls expand, which slides the view upward; false calls collapse, which slides it
        // back to zero translation.
        if (value) {
            expand()
        } else {
            collapse()
        }
    }

    /**
     * Clear search input
     */
    fun clearText() {
        // Clearing fires both text watchers, so afterTextChangedListener later receives "" and the
        // clear icon hides.
        binding.text.text?.clear()
    }

    /**
     * Invokes on left icon click
     *
     * @param callback for update UI
     * @param view for validate click
     */
    private fun invokeLeftIconClick(callback: () -> Unit, view: View) {
        callback.invoke()
    }

    /**
     * Invokes on right icon click
     *
     * @param callback for update UI
     * @param view for validate click
     */
    private fun invokeRightIconClick(callback: () -> Unit, view: View) {
        callback.invoke()
    }

    /**
     * Animate icons for hide or show
     *
     * @param status expected status of View to be shown
     * @param iconIn for animate in
     * @param iconOut for animate out
     */
    private fun animateSwap(status: Boolean, iconIn: View, iconOut: View) {
        // Both animators are shared instances retargeted on each call. With status true iconOut
        // gets outAnimator and iconIn gets inAnimator; with false the roles swap, so iconIn (the
        // clear icon) animates out.
        if (!status) {
            outAnimator.setTarget(iconIn.apply { inAnimator.setTarget(iconOut) })
            outAnimator.start()
            inAnimator.start()
        } else {
            outAnimator.setTarget(iconOut.apply { inAnimator.setTarget(iconIn) })
            outAnimator.start()
            inAnimator.start()
        }
    }

    /**
     * Handles input view click
     *
     * @param view for field click state
     */
    private fun handleInputClick(view: View) {
        onInputClickListener?.invoke()
    }

    /**
     * Handles clear icon click
     *
     * @param view for field click state
     */
    private fun handleClearClick(view: View) {
        // The callback runs first so it can read the text before it is cleared.
        onClearIconClick?.invoke()
        clearText()
    }

    /**
     * Handles focus changes
     *
     * @param hasFocus is typing currently
     */
    private fun handleFocusChange(hasFocus: Boolean) {
        // Gaining focus with non-empty text shows the clear icon; losing focus always hides it.
        clearButtonVisible = hasFocus && !binding.text.text.isNullOrEmpty()
        onFocusChangedListener?.invoke(hasFocus)
    }

    /**
     * [view] - view holder for animation
     * [duration] - duration of animation
     * [callback] - callback with isCancel parameter of current animation
     */
    private fun slideOut(view: View, duration: Long, callback: ((Boolean) -> Unit)?) {
        // Moves from 0 to minus (height + top margin + bottom margin). Example: height 48px,
        // margins 8px and 4px give -60px. Non-margin params count as 0, and height is read when
        // the call starts.
        ObjectAnimator.ofFloat(
            view,
            "translationY",
            0f,
            -view.height.toFloat() - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0) - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        ).apply {
            setDuration(duration)
            // Android calls onAnimationEnd after onAnimationCancel, so a cancelled slide invokes
            // the callback with true and then false.
            addListener(SlideOutListener(callback))
            start()
        }
    }

    /**
     * [view] - view holder for animation
     * [duration] - duration of animation
     * [callback] - callback with isCancel parameter of current animation
     */
    private fun slideIn(view: View, duration: Long, callback: ((Boolean) -> Unit)?) {
        // Always starts from the fully offset position, whatever the current translation is.
        ObjectAnimator.ofFloat(
            view,
            "translationY",
            -view.height.toFloat() - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin
                ?: 0) - ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0),
            0f
        ).apply {
            setDuration(duration)
            addListener(SlideInListener(callback))
            start()
        }
    }

    /**
     * Align search view without input container margins
     */
    private fun alignMargins() {
        // Removes the inner container's margins from this view's margins, clamped at 0. Example:
        // own start 16px, container start 8px gives 8px. This runs once per layout params
        // instance, and the cast requires parent params to be MarginLayoutParams.
        val lp: ViewGroup.MarginLayoutParams = layoutParams as ViewGroup.MarginLayoutParams
        if (lp === alignedParams) return
        alignedParams = lp
        // The cast expects the input container to carry FrameLayout params.
        val ln = binding.inputContainer.layoutParams as FrameLayout.LayoutParams
        // Each own margin loses the container's matching margin, clamped at 0; own top 4px with
        // container top 8px gives 0.
        lp.setMargins(
            (lp.marginStart - ln.marginStart).coerceAtLeast(0),
            (lp.topMargin - ln.topMargin).coerceAtLeast(0),
            (lp.marginEnd - ln.marginEnd).coerceAtLeast(0),
            (lp.bottomMargin - ln.bottomMargin).coerceAtLeast(0)
        )
    }

    /**
     * [set] - set of attributes
     */
    private fun applyAttributes(set: AttributeSet?) {
        // Only attributes actually present are iterated, in the order the TypedArray returns them.
        context?.obtainStyledAttributes(set, R.styleable.SearchFieldView)?.apply ap@{
            for (i in 0 until indexCount) {
                getIndex(i).run {
                    when {
                        this == R.styleable.SearchFieldView_android_hint -> hintStr = getString(
                            this
                        )

                        // Uses iconsVisibilityType as set so far, so the icon receiving the image
                        // depends on whether iconsVisible was already read.
                        this == R.styleable.SearchFieldView_srcCompat -> setIcon(
                            getResourceId(
                                this,
                                -1
                            )
                        )

                        this == R.styleable.SearchFieldView_iconLeft -> setIconLeft(
                            getResourceId(
                                this,
                                -1
                            )
                        )

                        this == R.styleable.SearchFieldView_iconRight -> setIconRight(
                            getResourceId(
                                this,
                                -1
                            )
                        )

                        // Setting text here fires both text watchers, so the debounced listener
                        // may be called after inflation.
                        this == R.styleable.SearchFieldView_android_text -> textStr = getString(
                            this
                        )

                        this == R.styleable.SearchFieldView_android_imeOptions -> binding.text.imeOptions =
                            getInt(this, 3)

                        // The tint accepts a color resource or a raw color, with darker_gray
                        // as the fallback. It applies to the generic icon only.
                        this == R.styleable.SearchFieldView_android_tint -> setIconTint(
                            getColor(
                                this,
                                ResourcesCompat.getColor(
                                    context.resources,
                                    android.R.color.darker_gray,
                                    null
                                )
                            )
                        )

                        // Gray is the fallback when the attribute has no usable color.
                        this == R.styleable.SearchFieldView_android_textColor -> setTextColor(
                            getColor(
                                this,
                                Color.GRAY
                            )
                        )

                        // The single color passed here applies to the hint in every state, not
                        // only while focused.
                        this == R.styleable.SearchFieldView_hintColorStateFocused -> binding.text.setHintTextColor(
                            getColor(
                                this,
                                Color.GRAY
                            )
                        )

                        // Maps 0 to left only, 1 to right only, 2 to both, and any other value to
                        // neither icon.
                        this == R.styleable.SearchFieldView_iconsVisible -> {
                            iconsVisibilityType = getInt(this, 2)
                            binding.iconRight.visibility =
                                when (iconsVisibilityType) {
                                    1, 2 -> View.VISIBLE
                                    else -> View.GONE
                                }
                            binding.iconLeft.visibility =
                                when (iconsVisibilityType) {
                                    0, 2 -> View.VISIBLE
                                    else -> View.GONE
                                }
                        }

                        this == R.styleable.SearchFieldView_android_maxLines -> binding.text.maxLines =
                            getInt(this, 1)

                        // This value is what the clearButtonVisible setter checks before swapping
                        // icons.
                        this == R.styleable.SearchFieldView_android_inputType -> binding.text.inputType =
                            getInt(this, InputType.TYPE_NULL)

                        // Values below 0 leave filters untouched; otherwise any existing filters
                        // are replaced by a single length filter.
                        this == R.styleable.SearchFieldView_android_maxLength -> getInt(this, -1).let {
                            if (it >= 0) binding.text.filters =
                                arrayOf(InputFilter.LengthFilter(it))
                        }

                        // Only the value 1 changes the typeface; other values keep the default.
                        this == R.styleable.SearchFieldView_fieldType -> getInt(this, 0).let {
                            if (it == 1) binding.text.typeface =
                                ResourcesCompat.getFont(context, R.font.open_sans_regular)
                        }
                    }
                }
            }
            // Recycles the TypedArray once every index has been handled.
            this@ap.recycle()
        }
    }

    private var hintStr: String?
        get() = binding.text.hint?.toString()
        set(str) {
            binding.text.hint = str
        }

    /**
     * Setting goes through setText, so both text watchers fire.
     */
    private var textStr: String?
        get() = binding.text.text?.toString()
        set(str) {
            binding.text.setText(str)
        }

    /**
     * The public accessor; setting it delegates to textStr and so triggers the same watchers as
     * typing.
     */
    var text: String?
        get() = binding.text.text?.toString()
        set(str) {
            textStr = str
        }

    /**
     * [color] - text color in HEX
     */
    fun setHintColor(@ColorInt color: Int) {
        binding.text.setHintTextColor(color)
    }

    /**
     * [color] - color of clear icon in HEX
     */
    fun setIconClearTint(@ColorInt color: Int) {
        // SRC_IN replaces the drawable's colors with the given color while keeping its alpha.
        binding.iconClear.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * [color] - color of left icon in HEX
     */
    fun setIconLeftTint(@ColorInt color: Int) {
        binding.iconLeft.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * [color] - color of right icon in HEX
     */
    fun setIconRightTint(@ColorInt color: Int) {
        binding.iconRight.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * [color] - color of icon in HEX
     */
    fun setIconTint(@ColorInt color: Int) {
        // Tints whichever icon the icon property selects, so the result depends on
        // iconsVisibilityType at call time.
        icon.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * [color] - color of input bg-container in HEX
     */
    fun setInputBackgroundColor(@ColorInt color: Int) {
        binding.inputContainer.setCardBackgroundColor(color)
    }

    /**
     * [color] - text color in HEX
     */
    fun setTextColor(@ColorInt color: Int) {
        binding.text.setTextColor(color)
    }

    /**
     * 0 selects the left icon; every other value, including 1 and 2, selects the right.
     */
    private val icon: ImageView
        get() = if (iconsVisibilityType == 0) binding.iconLeft else binding.iconRight

    /**
     * Passes true to the callback on cancel and false on end; expand and collapse ignore the flag,
     * so their state updates run in both cases.
     */
    private class SlideInListener(
        private val cb: ((Boolean) -> Unit)?
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator) {}
        override fun onAnimationEnd(p0: Animator) {
            cb?.invoke(false)
        }

        override fun onAnimationCancel(p0: Animator) {
            cb?.invoke(true)
        }

        override fun onAnimationStart(p0: Animator) {}
    }

    /**
     * Behaves the same as SlideInListener, reporting true on cancel and false on end.
     */
    private class SlideOutListener(
        private val cb: ((Boolean) -> Unit)?
    ) : Animator.AnimatorListener {
        override fun onAnimationRepeat(p0: Animator) {}
        override fun onAnimationEnd(p0: Animator) {
            cb?.invoke(false)
        }

        override fun onAnimationCancel(p0: Animator) {
            cb?.invoke(true)
        }

        override fun onAnimationStart(p0: Animator) {}
    }
}
