/*
 * Gson model of one pre-chat form setting. Because every parameter has a default, Kotlin generates
 * a no-argument constructor, so fields missing from the JSON keep these defaults.
 */
package com.synevik.library

import com.google.gson.annotations.SerializedName

data class PreChatSettingItem(
  @SerializedName("attribute")
  val attribute: String = "",

  @SerializedName("visible")
  val visible: Boolean = false,

  @SerializedName("required")
  val required: Boolean = false,

  @SerializedName("phrase_key")
  val phraseKey: String = "",
) {
  override fun toString(): String {
    return "NPreChatSettingItem(attribute=$attribute, visible=$visible, required=$required, phraseKey=$phraseKey)"
  }
}
