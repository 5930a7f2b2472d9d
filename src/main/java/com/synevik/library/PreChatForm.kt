/*
 * Tracks which pre-chat form fields still need input from the user, and whether a department must
 * be chosen. updateFields must run first: it replaces the field list, works out the pending fields
 * from the user's known values, and resets the department state. setDepartmentValue is then used
 * to record a choice. requiresDepartmentOrConsent reads both parts of this state.
 */
package com.synevik.library

import com.synevik.library.core.models.user.HCUser

internal class PreChatForm {
    private val allFields = mutableListOf<FormField>()
    private val pendingFields = mutableListOf<FormField>()

    var isDepartmentPickerPresent = false
        private set
    var isDepartmentRequired = false
        private set

    private var departmentValue: String? = null

    /**
     * True only when the picker exists, is required and has no value. setDepartmentValue(null)
     * makes it true again.
     */
    private val isDepartmentSelectionPending: Boolean
        get() = isDepartmentPickerPresent && isDepartmentRequired && departmentValue == null

    /**
     * Pending department-picker and GDPR-checkbox fields are ignored here. Any other pending
     * field, or an unchosen required department, makes the result true.
     */
    fun requiresDepartmentOrConsent(): Boolean {
        return pendingFields.any { it.type != FormField.ElementType.DEPARTMENT_PICKER && it.type != FormField.ElementType.GDPR_CHECKBOX } || isDepartmentSelectionPending
    }

    fun setDepartmentValue(value: String?) {
        departmentValue = value
    }

    private fun findMissingRequiredFields(fields: List<FormField>, user: HCUser?): List<FormField> {
        val inputLikeFields = fields.filter { it.type.isInputLike() }
        // With no user, no lookup is done and every input-like field is reported as pending.
        val attributes = user?.getAttributesMap() ?: return inputLikeFields
        // Map addition lets customData entries override user attributes that share a key.
        val values = user.customData?.let { attributes + it } ?: attributes
        return buildList {
            for (field in inputLikeFields) {
                val value = values[field.key]?.toString()
                // Values are compared as strings, so a numeric 0 counts as filled, while a missing
                // value, "" or "   " counts as missing.
                if (value.isNullOrBlank() && field.required) {
                    add(field)
                }
            }
        }
    }

    fun updateFields(fields: List<FormField>, user: HCUser?) {
        allFields.clear()
        allFields.addAll(fields)
        pendingFields.clear()
        pendingFields.addAll(findMissingRequiredFields(fields, user))

        val departmentField = fields.firstOrNull { it.type == FormField.ElementType.DEPARTMENT_PICKER }
        isDepartmentPickerPresent = departmentField != null
        isDepartmentRequired = departmentField?.required == true
        // Clears any earlier choice, so setDepartmentValue must be called after this method, not
        // before it.
        departmentValue = null
    }

    /**
     * Returns the internal list itself, so a caller holding it will see its contents replaced on
     * the next updateFields.
     */
    fun getPendingFields(): List<FormField> {
        return pendingFields
    }
}
