package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.ThemeController

/**
 * The strip above the input: the team-offline notice or the chat rating (one to three stars: poor, average, great). HIDDEN
 * and NONE show nothing; collapse() hides the strip for a while without changing its state.
 */
class AdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), ThemeController.ThemeAware {

    enum class State { HIDDEN, NONE, OFFLINE, RATING }

    interface Listener {
        fun onRate(rating: Int)
    }

    private var state = State.HIDDEN
    private var listener: Listener? = null
    private val offlineText = TextView(context).apply {
        setText(R.string.hc_team_offline)
        gravity = Gravity.CENTER
    }
    private val ratingRow = LinearLayout(context).apply { gravity = Gravity.CENTER }
    private val stars = (1..3).map { rating ->
        TextView(context).apply {
            text = "★"
            textSize = 28f
            setPadding(12, 4, 12, 4)
            setOnClickListener { listener?.onRate(rating) }
        }
    }

    init {
        orientation = VERTICAL
        stars.forEach { ratingRow.addView(it) }
        addView(offlineText)
        addView(ratingRow)
        setState(State.HIDDEN)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    fun getCurrentState(): State = state

    fun setState(state: State) {
        this.state = state
        offlineText.visibility = if (state == State.OFFLINE) VISIBLE else GONE
        ratingRow.visibility = if (state == State.RATING) VISIBLE else GONE
        visibility = if (state == State.OFFLINE || state == State.RATING) VISIBLE else GONE
    }

    fun collapse() {
        visibility = GONE
    }

    fun hide() = setState(State.HIDDEN)

    override fun applyTheme(themeController: ThemeController) {
        offlineText.setTextColor(themeController.getTextColor(false))
        stars.forEach { it.setTextColor(themeController.getTintColor(false)) }
    }
}
