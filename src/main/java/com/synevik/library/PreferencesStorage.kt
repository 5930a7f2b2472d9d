/*
 * Stores the chat session state in SharedPreferences, with the user serialized to JSON by Gson and
 * the other values as primitives. Integer ids use -1 as the absent marker, and the unread count
 * keeps a companion flag that records whether the last write changed it. Every write goes through
 * apply, so it is asynchronous. setOnline clears either the whole file or only the user and chat
 * keys.
 */
package com.synevik.library

import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.core.models.user.HCUser

internal class PreferencesStorage(
   private val prefs: SharedPreferences,
   private val gson: Gson
) : ChatSessionState {

   /**
    * Setting null is ignored, so the stored user stays until setOnline removes it.
    */
   override var user: HCUser?
      get() = prefs.getString(SP_KEY_USER, null)
         ?.let { gson.fromJson(it, HCUser::class.java) }
      set(value) {
         if (value != null) {
            prefs.edit().putString(SP_KEY_USER, gson.toJson(value)).apply()
         }
      }

   override var chatId: Int?
      get() = prefs.getInt(SP_KEY_CHAT_ID, -1)
         .takeIf { it >= 0 }
      set(value) {
         prefs.edit().putInt(SP_KEY_CHAT_ID, value ?: -1).apply()
      }

   override var visitorId: Int?
      get() = prefs.getInt(SP_KEY_USER_ID, -1)
         .takeIf { it >= 0 }
      set(value) {
         prefs.edit().putInt(SP_KEY_USER_ID, value ?: -1).apply()
      }

   override var userModelId: String?
      get() = prefs.getString(SP_KEY_USER_MODEL_ID, null)
      set(value) {
         // Null or blank removes the key, so a blank id is never stored.
         val id = value.takeUnless { it.isNullOrBlank() }
         id?.let {
            prefs.edit().putString(SP_KEY_USER_MODEL_ID, it).apply()
         } ?: prefs.edit().remove(SP_KEY_USER_MODEL_ID).apply()
      }

   override var sessionToken: String?
      get() = prefs.getString(SP_KEY_CHAT_SCREEN, null)
      set(value) {
         // SharedPreferences treats a null string as remove, so null clears the token.
         prefs.edit().putString(SP_KEY_CHAT_SCREEN, value).apply()
      }

   override var isBroadcastMuted: Boolean
      get() = prefs.getBoolean(SP_KEY_CHAT_BROADCAST, false)
      set(value) {
         prefs.edit().putBoolean(SP_KEY_CHAT_BROADCAST, value).apply()
      }

   override val unreadMessagesCountLiveData: Tuple2<Int, Boolean>
      get() {
         // The flag is set by the unreadMessagesCount setter below.
         val countChanged = prefs
            .getBoolean(SP_DEVICE_ID_LIVE_INFO_KEY, false)
         return Pairs.pairOf(unreadMessagesCount, countChanged)
      }

   override var unreadMessagesCount: Int
      get() = prefs.getInt(SP_KEY_DEVICE_ID, -1)
      set(value) {
         val editor = prefs.edit()

         // The current value is read before the write. Example: stored 3, set 3 removes the flag,
         // so the pair reads (3, false); set 5 stores true. Setting -1 when nothing is stored also
         // stores true.
         if (unreadMessagesCount != -1 && unreadMessagesCount == value) {
            editor.remove(SP_DEVICE_ID_LIVE_INFO_KEY)
         } else {
            editor.putBoolean(SP_DEVICE_ID_LIVE_INFO_KEY, true)
         }

         editor.putInt(SP_KEY_DEVICE_ID, value).apply()
      }

   // true wipes all preferences, false drops only the user and chat data
   override fun setOnline(value: Boolean) {
      if (value) {
         prefs.edit().clear().apply()
      } else {
         // The unread count and its flag survive this branch.
         prefs.edit()
            .remove(SP_KEY_USER)
            .remove(SP_KEY_USER_ID)
            .remove(SP_KEY_USER_MODEL_ID)
            .remove(SP_KEY_CHAT_SCREEN)
            .remove(SP_KEY_CHAT_ID)
            .remove(SP_KEY_CHAT_BROADCAST)
            .apply()
      }
   }

   override fun clearUserModelId() {
      userModelId = null
   }

   companion object {
      /**
       * Key names differ from property names: the unread count is saved under "device_id" and the
       * session token under "chat_screen".
       */
      const val SP_KEY_DEVICE_ID = "device_id"

      const val SP_KEY_USER = "user"
      const val SP_KEY_USER_ID = "user_id"
      const val SP_KEY_USER_MODEL_ID = "user_model_id"

      const val SP_KEY_CHAT_ID = "last_chat"
      const val SP_KEY_CHAT_SCREEN = "chat_screen"
      const val SP_KEY_CHAT_BROADCAST = "last_chat_broadcast"

      const val SP_DEVICE_ID_LIVE_INFO_KEY = "device_id_live_info"
   }
}
