/*
 * Renders a pre-chat form in a RecyclerView. setItems frames the given fields with a title row and
 * a submit button row. Each row's view type is its ElementType code, decoded again to pick the
 * layout and holder when creating and binding. As a DecoratorListener, the adapter also sizes rows
 * per type. Later GDPR checkbox and department picker changes travel as PickerPayload partial
 * updates, handled by the payload overload of onBindViewHolder.
 */
package com.synevik.library

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.FormField.Attribute
import com.synevik.library.FormField.ElementType
import com.synevik.library.core.options.design.HCTheme

internal class PreChatAdapter(
  private val context: Context,
  private val listener: PreChatListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), DecoratorListener {
  private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

  private val items: MutableList<FormField> = mutableListOf()

  override fun getItemCount(): Int = items.count()

  /**
   * ElementType.fromCode must map each code back to its type, since creation and binding both
   * decode this value.
   */
  override fun getItemViewType(position: Int): Int = items[position].type.code

  /**
   * Values are in dp and converted by dpToPxValue. The when has no else, so any new ElementType
   * needs a branch here.
   */
  override fun getItemPadding(position: Int): Int {
    return context.dpToPxValue(
      when (items[position].type) {
        ElementType.TITLE -> 10
        ElementType.INPUT -> 10
        ElementType.BUTTON -> 18
        ElementType.DEPARTMENT_PICKER -> 10
        ElementType.GDPR_CHECKBOX -> 10
      }
    )
  }

  override fun getItemSpacing(position: Int): Int {
    return context.dpToPxValue(
      when (items[position].type) {
        ElementType.TITLE -> 10
        ElementType.BUTTON -> 14
        else -> 18
      }
    )
  }

  override fun getItemTopMargin(position: Int): Int {
    return when (items[position].type) {
      ElementType.TITLE -> 22
      else -> 0
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val inflater: LayoutInflater = LayoutInflater.from(
      parent.context
    )
    // Department picker rows use PreChatInputViewHolder, which the payload overload relies on when
    // it matches holder types.
    return when (ElementType.fromCode(viewType)) {
      ElementType.TITLE -> TitleViewHolder(
        inflater.inflate(
          R.layout.layout_hc_pre_chat_welcome_message,
          parent,
          false
        ), theme
      )

      ElementType.INPUT -> InputViewHolder(
        inflater.inflate(
          R.layout.layout_hc_pre_chat_input,
          parent,
          false
        ), theme
      )

      ElementType.BUTTON -> ButtonViewHolder(
        inflater.inflate(
          R.layout.layout_hc_pre_chat_button,
          parent,
          false
        ), theme
      )

      ElementType.DEPARTMENT_PICKER -> PreChatInputViewHolder(
        inflater.inflate(
          R.layout.layout_hc_pre_chat_picker,
          parent,
          false
        ), theme
      )

      ElementType.GDPR_CHECKBOX -> PreChatGdprViewHolder(
        inflater.inflate(
          R.layout.layout_hc_pre_chat_checkbox,
          parent,
          false
        ), theme
      )
    }
  }

  /**
   * The payload's contents are unused. Any payload on the checkbox row makes the payload overload
   * call showError instead of rebinding.
   */
  fun updateGdprCheckbox() {
    val index: Int =
      items.indexOfFirst { it.type == ElementType.GDPR_CHECKBOX }
    if (index < 0) return
    notifyItemChanged(index, PickerPayload())
  }

  /**
   * Only departmentName reaches the row, via setText. With no picker in the list, nothing is
   * notified.
   */
  fun updateDepartmentPicker(index: Int, departmentName: String) {
    val position: Int =
      items.indexOfFirst { it.type == ElementType.DEPARTMENT_PICKER }
    if (position < 0) return
    notifyItemChanged(position, PickerPayload(index, departmentName))
  }

  @Synchronized
  fun updateDepartmentPickerEnabled(enabled: Boolean) {
    val item: FormField = items.firstOrNull { it.type == ElementType.DEPARTMENT_PICKER } ?: return
    val index: Int = items.indexOf(item)
    if (index == -1) return
    notifyItemChanged(index, PickerPayload(enabled = enabled))
  }

  /**
   * With three fields, the rows are the title at 0, the fields at 1 to 3 and the button at 4. So
   * itemCount is data.size + 2, which the Done check in onBindViewHolder depends on.
   */
  fun setItems(data: List<FormField>) {
    items.clear()
    items.add(FormField(ElementType.TITLE))
    items.addAll(data)
    items.add(FormField(ElementType.BUTTON))
    notifyDataSetChanged()
  }

  fun setTheme(theme: HCTheme) {
    this.theme = theme
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    val item: FormField = items[position]
    when (ElementType.fromCode(holder.itemViewType)) {
      ElementType.TITLE -> {
        (holder as TitleViewHolder).bind()
      }

      ElementType.BUTTON -> {
        (holder as ButtonViewHolder).bind(
          listener
        )
      }

      // Rows are title, fields, button: the last field sits at itemCount - 2 and gets Done.
      ElementType.INPUT -> {
        (holder as InputViewHolder).bind(
          item,
          position == itemCount - 2,
          listener
        )
      }

      ElementType.GDPR_CHECKBOX -> {
        (holder as PreChatGdprViewHolder).bind(
          item,
          listener
        )
      }

      ElementType.DEPARTMENT_PICKER -> {
        (holder as PreChatInputViewHolder).bindItem(item, listener)
      }
    }
  }

  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    // Any non-empty payload list takes the partial path. An empty one goes to the base class,
    // which calls the two-argument onBindViewHolder.
    if (payloads.isNotEmpty()) {
      when (holder) {
        is PreChatGdprViewHolder -> holder.showError()

        is PreChatInputViewHolder -> {
          // Only the first payload is read. A department name wins over enabled, so
          // PickerPayload(enabled = false) leads to setLoading(false).
          val payload: PickerPayload = payloads.first() as PickerPayload
          val name: String? = payload.departmentName
          val enabled: Boolean? = payload.enabled
          when {
            name != null -> holder.setText(name)
            enabled != null -> holder.setLoading(enabled)
          }
        }
      }
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  class PickerPayload(
    index: Int = -1,
    val departmentName: String? = null,
    val enabled: Boolean? = null,
  )

  /**
   * Handed to the button, input, checkbox and picker holders; the title row never gets it.
   */
  interface PreChatListener {
    fun onSubmit()

    fun onInputChanged(key: String, text: String?)

    fun onItemChecked(item: FormField, checked: Boolean)

    fun onActionSelected(attribute: Attribute?)

    fun onLinkClicked(url: String)
  }
}
