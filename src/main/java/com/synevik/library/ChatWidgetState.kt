/*
 * Holds a chat widget state parsed by Gson, with each private field filled from the JSON key named
 * in its @SerializedName. Callers read the state only through the getters and computed properties
 * below. Most values come from data.attributes, with a fixed fallback when data or its attributes
 * are null.
 */
package com.synevik.library

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

internal class ChatWidgetState {
  @SerializedName("data")
  @Expose
  private var data: ResponseData? = null

  @SerializedName("included")
  @Expose
  private var included: List<Any>? = null

  @SerializedName("agents")
  @Expose
  private var agents: ApiResponse? = null

  @SerializedName("is_mobile")
  @Expose
  private var isMobile: Boolean? = null

  @SerializedName("is_team_online")
  @Expose
  private var isTeamOnline: Boolean? = null

  @SerializedName("is_chat_visible")
  @Expose
  private var isChatVisible: Boolean? = null

  @SerializedName("operating_hours")
  @Expose
  private var operatingHours: Any? = null

  fun getAgents(): ApiResponse? {
    return agents
  }

  /**
   * Built fresh on each read. Both GDPR flags default to true and the policy link defaults to null
   * when attributes are missing.
   */
  val availability: ChatState2
    get() {
      val acceptance: Boolean = data?.attributes?.gdprAcceptance ?: true
      val isGdprAcceptanceOffline: Boolean = data?.attributes?.gdprAcceptanceOffline ?: true
      val gdprPolicyLink: String? = data?.attributes?.gdprPolicyLink
      return ChatState2(acceptance, isGdprAcceptanceOffline, gdprPolicyLink)
    }

  /**
   * Getting data with pre-chat settings ("online" and "offline")
   */
  fun getTeamStatus(isOnline: Boolean): PreChatSettings {
    // A null preChatData returns an empty PreChatSettings at once. Otherwise isOnline picks the
    // "online" or "offline" entry, and a missing entry also yields an empty PreChatSettings.
    val preChatSettings: Map<String, PreChatSettings>? =
      data?.attributes?.preChatData ?: return PreChatSettings()
    val item: PreChatSettings? = if (isOnline) preChatSettings?.get("online") else preChatSettings?.get("offline")
    return item ?: PreChatSettings()
  }

  fun getData(): ResponseData? {
    return data
  }

  fun getMaxChats(): Int {
    return data?.attributes?.tabsOption ?: 1
  }

  fun getChatLimit(): Int {
    return data?.attributes?.showDefault ?: 1
  }

  /**
   * Reads allowFileAttachment, and is true when no attributes were parsed.
   */
  fun isWidgetEnabled(): Boolean {
    return data?.attributes?.allowFileAttachment ?: true
  }

  /**
   * Inverts brandingDisabled, and is true when attributes are absent.
   */
  fun isBusy(): Boolean {
    return data?.attributes?.let { !it.brandingDisabled }
      ?: true
  }

  fun getIsChatVisible(): Boolean? {
    return isChatVisible
  }

  /**
   * False when attributes are absent, otherwise the negation of isEndChatDisabled.
   */
  fun isOutsideOperatingHours(): Boolean {
    return data?.attributes?.let { !it.isEndChatDisabled }
      ?: false
  }

  fun isSupportAvailable(): Boolean {
    return true
  }

  fun getIsTeamOnline(): Boolean? {
    return isTeamOnline
  }

  fun isChatEnabled(): Boolean {
    return data?.attributes?.isWaitingMessageEnabled ?: true
  }
}
