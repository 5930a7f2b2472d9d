package com.synevik.library.utils.views.toolbar

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.annotation.RequiresApi
import com.synevik.library.AgentProfile
import com.synevik.library.getContrastColor
import com.synevik.library.getOnColor
import com.synevik.library.isLightColor
import com.synevik.library.HCToolbarBinding
import com.synevik.library.R
import com.synevik.library.dpToPxValue
import com.synevik.library.resolveColor
import com.synevik.library.setLightStatusBar
import com.synevik.library.setStatusBarColor
import com.synevik.library.setTintColor
import com.synevik.library.core.options.design.HCTheme
import top.defaults.drawabletoolbox.DrawableBuilder

class HCToolbarView : LinearLayout {

    private val binding: HCToolbarBinding

    private var updatingHandler = Handler(Looper.getMainLooper())
    private var lastText: CharSequence? = null
    private val updatingTextCallback = Runnable {
        binding.infoText.text =
            SpannableString(context.getString(R.string.hc_messages_updating))
    }
    private var number = 0

    constructor(context: Context?) : super(context) {
        binding = HCToolbarBinding.inflate(LayoutInflater.from(getContext()), this, true)
        setMoreButtonEnabled(false)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        binding = HCToolbarBinding.inflate(LayoutInflater.from(getContext()), this, true)
        setMoreButtonEnabled(false)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        binding = HCToolbarBinding.inflate(LayoutInflater.from(getContext()), this, true)
        setMoreButtonEnabled(false)
    }

    @RequiresApi(21)
    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        binding = HCToolbarBinding.inflate(LayoutInflater.from(getContext()), this, true)
        setMoreButtonEnabled(false)
    }

    fun setAgents(agents: List<AgentProfile>?) {
        binding.agentsContainer.visibility = View.VISIBLE
        binding.infoText.visibility = View.VISIBLE
        binding.toolbarTitle.visibility = View.GONE
        agents?.let { binding.agents.setAgents(it) }
        updateAgentsNames()
    }

    fun setAgentStatus(online: Boolean, agentId: Int) {
        binding.agents.setAgentOnline(online, agentId)
    }

    fun setMoreButtonVisible(visible: Boolean) {
        binding.actionMore.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setMoreButtonEnabled(enabled: Boolean) {
        binding.actionMore.isEnabled = enabled
        binding.actionMore.alpha = if (enabled) 1f else .3f
    }

    fun setNumber(number: Int) {
        this.number = number
        binding.unread.visibility = if (this.number > 0) View.VISIBLE else View.INVISIBLE
        binding.unread.text = number.toString()
    }

    fun setHomeButtonVisible(visible: Boolean) {
        binding.actionBackContainer.visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setCloseButtonVisible(visible: Boolean) {
        binding.actionClose.visibility =
            if (visible) View.VISIBLE else View.INVISIBLE
    }

    fun setTypingStatus(string: SpannableString?) {
        val s = string ?: lastText
        binding.infoText.text = s
    }

    fun setTitle(title: String) {
        binding.agentsContainer.visibility = View.GONE
        binding.infoText.visibility = View.GONE
        binding.toolbarTitle.visibility = View.VISIBLE
        binding.toolbarTitle.text = title
    }

    fun setTeamOnline(teamOnline: Boolean) {
        binding.agents.setTeamOnline(teamOnline)
    }

    private fun updateAgentsNames() {
        val names = binding.agents.getAgentsNames()
        binding.infoText.text = names
        lastText = names
    }

    fun applyTheme(theme: HCTheme): Unit? {
        binding.agents.setDesign(theme)

        val mainColor =
            if (theme.usesCustomMainColor()) theme.mainColor
            else theme.toolbarArea.backgroundColor ?: R.color.hc_color_white
        binding.agents.setAvatarColors(mainColor, R.color.hc_color_online_bg)

        val toolbarAreaTheme = theme.toolbarArea
        setVisibility(if (toolbarAreaTheme.isVisible) VISIBLE else GONE)
        if (toolbarAreaTheme.isVisible) {
            val toolbarAreaThemeProvider = theme
            val shouldUseMainColor = toolbarAreaThemeProvider.usesCustomMainColor() ||
                    toolbarAreaThemeProvider.shouldPaintIconsAutomatically
            binding.actionBack.setImageResource(toolbarAreaTheme.backButtonDrawableRes)
            binding.actionClose.setImageResource(toolbarAreaTheme.closeButtonDrawableRes)
            val toolbarBackgroundColor = resolveColor(theme.mainColor)

            if (shouldUseMainColor) {
                val contrastColor = getContrastColor(toolbarBackgroundColor)
                binding.actionBack.setTintColor(contrastColor)
                binding.actionClose.setTintColor(contrastColor)
                binding.actionMore.setTintColor(contrastColor)
            }

            val textColor =
                if (shouldUseMainColor) getOnColor(toolbarBackgroundColor)
                else resolveColor(toolbarAreaTheme.agentsTextColor)
            binding.infoText.setTextColor(textColor)
            binding.toolbarTitle.setTextColor(textColor)

            val shouldLightStatusBar = toolbarAreaTheme.isStatusBarLight
                    && !theme.usesCustomMainColor() || !resolveColor(theme.mainColor).isLightColor()
            if (shouldLightStatusBar && context != null)
                context.setLightStatusBar()

            toolbarAreaTheme.statusBarColor?.let {
                val statusBarColor = resolveColor(it)
                if (context != null)
                    context.setStatusBarColor(statusBarColor)
            }

            with(binding.unread) {
                background = DrawableBuilder()
                    .rectangle()
                    .cornerRadius(context.dpToPxValue(60))
                    .solidColor(Color.WHITE)
                    .build()
            }

            val backgroundColor = toolbarAreaTheme.backgroundColor
            if (backgroundColor != null) {
                val color = resolveColor(backgroundColor)
                setBackgroundColor(color)
                binding.unread.setTextColor(color)
            }

            val outlineColor = toolbarAreaTheme.outlineColor
            if (outlineColor != null)
                binding.outline.setBackgroundColor(resolveColor(outlineColor))
        }
        return Unit
    }

    fun setOnAvatarClickListener(clickListener: ((Int) -> Unit)?) {
        binding.agents.setOnAvatarClickListener(clickListener)
    }

    fun setCloseButtonListener(listener: () -> Unit) {
        binding.actionClose.setOnClickListener {
            listener.invoke()
        }
    }

    fun setHomeButtonListener(listener: () -> Unit) {
        binding.actionBack.setOnClickListener {
            listener.invoke()
        }
    }

    fun setMoreButtonListener(listener: () -> Unit) {
        binding.actionMore.setOnClickListener {
            listener.invoke()
        }
    }
}
