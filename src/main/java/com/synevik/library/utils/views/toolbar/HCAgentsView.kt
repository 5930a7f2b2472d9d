/*
 * Shows a row of up to three overlapping agent avatars, plus a "+N" avatar when there are more,
 * and builds a matching text summary of first names. setAgents stores the list and then builds the
 * views directly, or for a changed list rebuilds them at once or after a fade-out. Each avatar may
 * fade in with a staggered delay and is handed to the OnlineIndicatorContainer once shown. After a
 * delay scaled by the avatar count, a main-thread runnable pushes each visible agent's online
 * state to that container. setDesign must be called before the first non-empty setAgents, because
 * binding reads the lateinit theme; only the agent list survives instance-state saving.
 */
package com.synevik.library.utils.views.toolbar

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.core.content.res.ResourcesCompat
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView
import com.synevik.library.AgentProfile
import com.synevik.library.DimensionUtils
import com.synevik.library.isDebugEnabled
import com.synevik.library.OnlineIndicatorContainer
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.dpToPxValue
import androidx.core.content.ContextCompat.getColor
import com.synevik.library.getInitials
import com.synevik.library.loadCircleCropped

internal class HCAgentsView : FrameLayout {
    private lateinit var hcTheme: HCTheme

    /**
     * Every constructor sizes the view to wrap its content, centres it in a FrameLayout parent and
     * forces left-to-right layout, so the avatars are laid out left-to-right whatever the system
     * direction.
     */
    constructor(context: Context) : super(context) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        val isLtr = context.resources.getBoolean(R.bool.hc_ltr)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        val isLtr = context.resources.getBoolean(R.bool.hc_ltr)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        val isLtr = context.resources.getBoolean(R.bool.hc_ltr)
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        layoutDirection = View.LAYOUT_DIRECTION_LTR
        val isLtr = context.resources.getBoolean(R.bool.hc_ltr)
    }

    /**
     * The handler uses the main looper, so the delayed online-status runnable touches views on the
     * UI thread; its pending posts are removed on detach.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())
    private val onlineAnimationRunnable = getOnlinerAnimationRunnable()

    private val agents: MutableList<AgentProfile> = mutableListOf()
    /**
     * Highest avatar index already shown in the current setAgents pass; -1 means none, so
     * showAvatar handles each index once per pass.
     */
    private var lastAnimatedIndex = -1

    private val avatarController = OnlineIndicatorContainer(this)
    /**
     * Number of real agent avatars, min(agents.size, 3); it also bounds the online-status loop.
     */
    private var visibleCount = 0

    private var avatarClickListener: ((Int) -> Unit)? = null

    private var animationEnabled = false

    /**
     * Builds the title text from up to three first names separated by ", ", then the localized
     * "more agents" text with the hidden count; that text goes first when hc_ltr is false. For
     * example, five agents starting Ann, Bob, Cy in LTR give "Ann, Bob, Cy " followed by
     * hc_more_agents formatted with 2. Agents with no first name are skipped. The method also
     * updates visibleCount.
     */
    fun getAgentsNames(): String {
        visibleCount = if (agents.size <= 3) agents.size else 3
        val isLtr = context.resources.getBoolean(R.bool.hc_ltr)

        val buffer = StringBuilder()

        if (visibleCount < agents.size && !isLtr) {
            buffer.append(context.getString(R.string.hc_more_agents, agents.size - visibleCount))
                .append(" ")
        }

        for (i in 0 until visibleCount) {
            agents[i].getFirstName()?.let {
                buffer.append(it)

                if (i < visibleCount - 1) {
                    buffer.append(", ")
                } else {
                    buffer.append(" ")
                }
            }
        }

        if (visibleCount < agents.size && isLtr) {
            buffer.append(context.getString(R.string.hc_more_agents, agents.size - visibleCount))
        }

        return buffer.toString()
    }

    /**
     * Drops every pending online-status post, so the runnable does not run against a detached
     * view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        handler.removeCallbacks(onlineAnimationRunnable)
    }

    /**
     * Expects the Bundle written by onSaveInstanceState; only the stored agents list is restored,
     * and no views are rebuilt here.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle

        bundle.getParcelableArrayList<AgentProfile>("agents")?.let {
            agents.clear()
            agents.addAll(it)
        }

        super.onRestoreInstanceState(bundle.getParcelable("super_state"))
    }

    override fun onSaveInstanceState(): Parcelable {
        val superState = super.onSaveInstanceState()

        val state = Bundle()
        state.putParcelableArrayList("agents", ArrayList(agents))
        state.putParcelable("super_state", superState)
        return state
    }

    /**
     * Null or empty input leaves the current agents and views untouched. Resetting
     * lastAnimatedIndex lets every index be shown and registered again. A list counts as the same
     * when the sizes match and containsAll holds, so a reordering is treated as unchanged. A first
     * list is built directly; a different list replaces the stored one and is redrawn, after a 500
     * ms fade when animation is on.
     */
    fun setAgents(items: List<AgentProfile>?) {
        if (items == null || items.isEmpty()) return
        lastAnimatedIndex = -1

        if (!agents.isEmpty()) {
            // When the new list holds the same agents, views and the stored list stay as they
            // are; only the online-status pass is scheduled again.
            if (items.size == agents.size && items.containsAll(agents)) {
                scheduleOnlineAnimation()
            } else {
                setItems(items)
                if (animationEnabled) {
                    fadeOut()
                } else {
                    rebuildViews()
                }
            }
        } else {
            setItems(items)
            populateViews()
        }
    }

    fun setAvatarColors(@ColorRes primary: Int, @ColorRes background: Int) {
        avatarController.setColors(primary, background)
    }

    fun setOnAvatarClickListener(listener: ((Int) -> Unit)?) {
        this.avatarClickListener = listener
    }

    /**
     * With animation on, the old views are left in place so fadeOut can fade them; rebuildViews
     * removes them afterwards.
     */
    private fun setItems(items: List<AgentProfile>?) {
        if (items == null || items.isEmpty()) return
        if (!animationEnabled) removeAllViews()
        agents.clear()
        agents.addAll(items)
    }

    /**
     * The "+N" avatar gets position visibleCount, which is always 3 whenever it is added.
     */
    private fun populateViews() {
        visibleCount = if (agents.size <= 3) agents.size else 3

        avatarController.clearViews()

        for (i in 0 until visibleCount) {
            addAgentView(agents[i], i)
        }

        if (visibleCount < agents.size) {
            addMoreAgentsPlaceholder(visibleCount, getDefaultAvatarColor())
        }

        scheduleOnlineAnimation()
    }

    /**
     * Resets alpha because fadeOut leaves the view at 0.
     */
    private fun rebuildViews() {
        this.removeAllViews()
        this.alpha = 1f
        avatarController.clearViews()
        populateViews()
    }

    fun setTeamOnline(isOnline: Boolean) {
        avatarController.setActive(isOnline)
    }

    private fun scheduleOnlineAnimation() {
        // Waits one 450 ms slot per avatar plus one more, or two more when the "+N" avatar exists.
        // Five agents give (3 + 2) * 450 = 2250 ms, and two agents give (2 + 1) * 450 = 1350 ms.
        // Each call posts the same runnable again.
        val delay = (visibleCount + if (visibleCount < agents.size) 2 else 1) * 450L
        handler.postDelayed(onlineAnimationRunnable, delay)
    }

    /**
     * Fades the whole view from opaque to transparent over 500 ms; the views are rebuilt only when
     * the fade ends, and the rebuild restores alpha.
     */
    private fun fadeOut() {
        val ani = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f)
        ani.duration = 500L
        ani.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                rebuildViews()
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        ani.start()
    }

    /**
     * A null view is ignored. An index at or below lastAnimatedIndex is skipped entirely,
     * including its listener, so that view is not registered with the controller. Otherwise the
     * listener runs after the fade-in, or at once when animation is off.
     */
    private fun showAvatar(view: View?, index: Int, listener: (() -> Unit)?) {
        if (view == null) return

        if (index > lastAnimatedIndex) {
            if (animationEnabled) {
                animateViewIn(view, index, listener)
            } else {
                listener?.invoke()
            }

            lastAnimatedIndex = index
        }
    }

    fun setAgentOnline(isOnline: Boolean, serverId: Int) {
        // The index follows the order of agents and is -1 when no agent has this server id; it is
        // passed on unchanged.
        val index = agents.indexOfFirst { it.getServerId() == serverId }
        avatarController.setOnlineStatus(isOnline, index)
    }

    /**
     * Builds a throwaway profile named "+N", where N = agents.size - 3, so seven agents give "+4".
     * It always uses slot 3 for the margin, the click index and the controller position.
     */
    private fun addMoreAgentsPlaceholder(index: Int, @ColorInt avatarColor: Int) {
        val user = AgentProfile()
        val amount = agents.size - 3
        user.setName("+$amount")
        user.setAvatarColor(avatarColor)

        val view = createAgentView(user, 3, true)
        showAvatar(view, index) { avatarController.addOnlineView(view!!, 3) }

        addView(view)
    }

    private fun addAgentView(user: AgentProfile, index: Int) {
        val view = createAgentView(user, index, false)
        showAvatar(
            view,
            index
        ) { avatarController.addOnlineView(view!!, index) }
        addView(view)
    }

    /**
     * Inflates one avatar item, binds its image and colours, and reports index to the click
     * listener, which is 3 for the "+N" avatar. The view is a square of hc_icon_toolbar_size, and
     * its left margin is index times hc_agents_view_margin. With a 20 px margin, index 2 sits 40
     * px in, so the avatars overlap when the margin is smaller than the size.
     */
    private fun createAgentView(user: AgentProfile, index: Int, isPlaceholder: Boolean): View {
        val view = View.inflate(context, R.layout.layout_hc_agents_item, null)
        bindAgentAvatar(
            view,
            user.getAvatar(),
            user.getAvatarColor(),
            user.getName(),
            isPlaceholder
        )
        view.setOnClickListener { avatarClickListener?.invoke(index) }


        val avatarSize = DimensionUtils.getDimensionPixels(view.context, R.dimen.hc_icon_toolbar_size)
        val params =
            LayoutParams(avatarSize, avatarSize, Gravity.CENTER_VERTICAL)

        val leftMargin =
            index * DimensionUtils.getDimensionPixels(view.context, R.dimen.hc_agents_view_margin)
        params.setMargins(leftMargin, 0, 0, 0)
        view.layoutParams = params
        return view
    }

    /**
     * The border colour is the main colour when the theme defines a custom one; otherwise it is
     * the toolbar background, or white when that is null.
     */
    private fun bindAgentAvatar(
        view: View,
        url: String?,
        defaultAvatarColor: Int,
        nickname: String?,
        isPlaceholder: Boolean
    ) {
        val imageView = view.findViewById<AvatarView>(R.id.hc_avatar)!!

        val avatarTheme = hcTheme.toolbarArea.avatarTheme
        val mainColorIsDefined = hcTheme.usesCustomMainColor()
        val backgroundColor =
            if (mainColorIsDefined) hcTheme.mainColor else hcTheme.toolbarArea.backgroundColor
                ?: R.color.hc_color_white

        // The theme's placeholder background overrides the per-profile colour; without an avatar
        // theme or that colour, the profile's colour is used.
        @ColorInt val bg = if (avatarTheme != null) {
            avatarTheme.avatarPlaceholderBackgroundColor?.let {
                getColor(
                    view.context,
                    it
                )
            } ?: defaultAvatarColor
        } else {
            defaultAvatarColor
        }
        // With a custom main colour, real agents get white text when the theme asks for default
        // avatar colours, and the main colour otherwise. Without a custom main colour, the theme's
        // placeholder text colour applies, and a null resource falls back to Android black.
        @ColorRes val text = if (mainColorIsDefined
        ) {
            if (avatarTheme?.useDefaultAvatarColors == true && !isPlaceholder) {
                R.color.hc_color_white
            } else {
                hcTheme.mainColor
            }
        } else {
            avatarTheme?.avatarPlaceholderTextColor
        } ?: android.R.color.black

        // The "+N" avatar shows its name as is, or "?" when the name is missing; other avatars
        // show initials derived from the name.
        val textPlaceholder = if (isPlaceholder) nickname ?: "?" else {
            nickname.getInitials()
        }


        imageView.setTextColor(getColor(view.context, text))
        imageView.setBackgroundPlaceholderColor(bg)
        // The "+N" avatar uses slightly smaller text and no volumetric shading.
        imageView.setTextSizePercentage(if (isPlaceholder) 0.75f else 0.82f)
        imageView.setPlaceholderText(textPlaceholder)
        imageView.setVolumetricType(if (isPlaceholder) AvatarDrawable.Volumetric.NONE else AvatarDrawable.Volumetric.PLACEHOLDER)
        imageView.setTextTypeface(ResourcesCompat.getFont(imageView.context, R.font.open_sans_semi_bold))

        imageView.setBorderColor(getColor(view.context, backgroundColor))
        imageView.setBorderWidth(imageView.context.dpToPxValue(2))
        imageView.visibility = View.VISIBLE

        // A null or blank URL skips loading, leaving only the placeholder text and background.
        if (!url.isNullOrBlank()) {
            imageView.loadCircleCropped(url)
        }
    }

    /**
     * Fades the view from 0 to 1 over 150 ms, starting after (index + 1) * 150 ms, so index 2
     * starts at 450 ms. Index -1 instead starts at 150 ms and lasts 300 ms. The listener runs when
     * the animation ends or is cancelled.
     */
    private fun animateViewIn(view: View, index: Int, listener: (() -> Unit)?) {
        val firstCall = index == -1
        val position = index + 1
        view.alpha = 0f
        val ani = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f)
        ani.startDelay = (if (firstCall) 150 else position * 150).toLong()
        ani.duration = (if (firstCall) 2 else 1) * 150L
        ani.addListener(CallbackAnimatorListener(listener))
        ani.start()
    }

    /**
     * Resolves the theme's placeholder background resource to a colour int, or returns white when
     * the theme has none; the result colours the "+N" avatar.
     */
    @ColorInt
    private fun getDefaultAvatarColor(): Int {
        return hcTheme.toolbarArea.avatarTheme?.avatarPlaceholderBackgroundColor
            ?.let { getColor(context, it) } ?: Color.WHITE
    }

    // Marks the visible agents as online (or all of them in debug mode)
    private fun getOnlinerAnimationRunnable(): Runnable = Runnable {
        // Runs only over the first visibleCount slots, so the "+N" avatar at slot 3 never gets a
        // status here. Each slot has its own try, so a failure at one index does not stop the
        // rest.
        var i = 0
        while (i < visibleCount) {
            try {
                val isOnline =
                    agents[i].isOnline() || isDebugEnabled
                avatarController.setOnlineStatus(isOnline, i)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            i++
        }
    }

    companion object HCAgentsViewCompanion

    /**
     * Runs the callback on both cancel and end, so the follow-up registration still happens when
     * the fade is interrupted.
     */
    private class CallbackAnimatorListener(private val callback: (() -> Unit)?) :
        Animator.AnimatorListener {
        override fun onAnimationCancel(animation: Animator) {
            callback?.invoke()
        }

        override fun onAnimationEnd(animation: Animator) {
            callback?.invoke()
        }

        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    }

    /**
     * setItems and showAvatar read this flag during each setAgents call, so a change affects only
     * later lists.
     */
    fun setAnimationEnabled(enabled: Boolean) {
        this.animationEnabled = enabled
    }

    /**
     * Must be called before any avatar is bound, because hcTheme is lateinit.
     */
    fun setDesign(design: HCTheme) {
        this.hcTheme = design
    }
}
