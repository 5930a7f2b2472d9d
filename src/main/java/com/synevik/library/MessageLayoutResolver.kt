/*
 * Picks chat item layouts from a message's MenuType, with the isMine flag deciding which side
 * layout each direction uses. Progress is tested first in both pickers, so a progress type never
 * gets a text or side layout.
 */
package com.synevik.library

import androidx.annotation.LayoutRes

internal class MessageLayoutResolver(private val isMine: Boolean) {

   @LayoutRes
   fun getLayoutFor(type: MenuType): Int =
      when {
         type.isProgress() -> R.layout.item_hc_progress
         type.isSystem() -> R.layout.item_hc_msg_system
         else -> R.layout.layout_hc_msg_text
      }

   @LayoutRes
   fun getMessageLayout(type: MenuType): Int =
      when {
         type.isProgress() ->
            R.layout.item_hc_progress
         type.isOutgoing() ->
            getSideLayout(isMe = true)
         type.isIncoming() ->
            getSideLayout(isMe = false)
         else ->
            R.layout.item_hc_msg_system
      }

   @LayoutRes
   fun getSideLayout(isMe: Boolean): Int {
      return if (isMe) {
         if (isMine) R.layout.item_hc_msg_othr else R.layout.item_hc_msg_me
      } else {
         if (isMine) R.layout.item_hc_msg_me else R.layout.item_hc_msg_othr
      }
   }
}
