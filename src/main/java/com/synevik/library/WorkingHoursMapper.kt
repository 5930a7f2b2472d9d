package com.synevik.library

/**
 * Turns one schedule's pre-chat settings into the form's fields: only the visible items, in their
 * order; the department attribute becomes the department picker, any other an input.
 */
internal class WorkingHoursMapper {
    fun map(items: List<PreChatSettingItem?>): List<FormField> =
        items.filterNotNull()
            .filter { it.visible }
            .map { item ->
                FormField(item.phraseKey, item.attribute, item.required, 1, null).apply {
                    attribute = FormField.Attribute.fromValue(item.attribute)
                    type = if (attribute == FormField.Attribute.DEPARTMENT) {
                        FormField.ElementType.DEPARTMENT_PICKER
                    } else {
                        FormField.ElementType.INPUT
                    }
                }
            }
}
