package com.synevik.library

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.models.user.HCUser
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import org.koin.core.component.inject

/**
 * The pre-chat form ChatFragment shows over a new chat: the application's form fields
 * (ChatSessionManager.preChatFields) in a PreChatAdapter. Submit checks that each required field
 * has a value (a required GDPR box must be ticked), then hands the customer it describes (name,
 * email, phone, company; other keys as custom data) to the parent's Listener. Back closes the form
 * through Listener.onFormClosed.
 */
internal class PreChatFormFragment : BaseFragment(), PreChatAdapter.PreChatListener {

    interface Listener {
        fun onPreChatFormSubmitted(message: String?)
        fun onPreChatUserSubmitted(user: HCUser, message: String?)
        fun onFormClosed()
    }

    companion object {
        fun newInstance() = PreChatFormFragment()

        /** The same form shown again (after the screen was rebuilt); the caller shows it without animation. */
        fun newRestoredInstance() = PreChatFormFragment()
    }

    private val repository: ChatSessionManager by inject()
    private val values = mutableMapOf<String, Any?>()
    private var consent = false
    private var fields: List<FormField> = emptyList()
    private lateinit var adapter: PreChatAdapter

    private val listener get() = parentFragment as? Listener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBackPressEnabled(true)
    }

    override fun initViews() {
        fields = repository.preChatFields
        adapter = PreChatAdapter(requireContext(), this)
        (requireView() as RecyclerView).adapter = adapter
        adapter.setItems(fields)
    }

    override fun bindData() {
        adapter.setTheme(model.getTheme())
    }

    // Back leaves the form through the parent, which decides what closes.
    override fun hasBackStack() = true

    override fun popBackStack() {
        listener?.onFormClosed()
    }

    override fun onInputChanged(key: String, text: String?) {
        values[key] = text
    }

    override fun onItemChecked(item: FormField, checked: Boolean) {
        if (item.type == FormField.ElementType.GDPR_CHECKBOX) consent = checked
    }

    /** The department row opens the application's departments; the one picked fills the row. */
    override fun onActionSelected(attribute: FormField.Attribute?) {
        if (attribute != FormField.Attribute.DEPARTMENT) return
        adapter.updateDepartmentPickerEnabled(false)
        viewLifecycleOwner.lifecycleScope.launch {
            val departments = try {
                repository.getCustomersListSorted()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                adapter.updateDepartmentPickerEnabled(true)
                context?.showToast(textRes = R.string.hc_error_handler_unknown, theme = model.getTheme().systemAlerts)
                return@launch
            }
            adapter.updateDepartmentPickerEnabled(true)
            if (departments.isEmpty()) return@launch
            AlertDialog.Builder(requireContext())
                .setItems(departments.map { it.name }.toTypedArray()) { _, index ->
                    values[FormField.Attribute.DEPARTMENT.value] = departments[index].id
                    adapter.updateDepartmentPicker(index, departments[index].name)
                }
                .show()
        }
    }

    override fun onLinkClicked(url: String) {
        context?.openUrl(url)
    }

    override fun onSubmit() {
        val missing = fields.any {
            it.required && when (it.type) {
                FormField.ElementType.GDPR_CHECKBOX -> !consent
                FormField.ElementType.INPUT, FormField.ElementType.DEPARTMENT_PICKER ->
                    values[it.key]?.toString().isNullOrBlank()
                else -> false
            }
        }
        if (missing) {
            adapter.updateGdprCheckbox()
            context?.showToast(textRes = R.string.hc_pre_chat_required, theme = model.getTheme().systemAlerts)
            return
        }
        val builder = HCUser.Builder(repository.currentUser)
        val customData = mutableMapOf<String, Any?>()
        values.forEach { (key, value) ->
            val text = value?.toString()
            when (FormField.Attribute.values().firstOrNull { it.value == key && it.value.isNotEmpty() }) {
                FormField.Attribute.NAME -> text?.let { builder.withName(it) }
                FormField.Attribute.EMAIL -> text?.let { builder.withEmail(it) }
                FormField.Attribute.PHONE -> text?.let { builder.withPhone(it) }
                FormField.Attribute.COMPANY -> text?.let { builder.withCompany(it) }
                else -> customData[key] = value
            }
        }
        if (customData.isNotEmpty()) builder.withCustomData(customData)
        listener?.onPreChatUserSubmitted(builder.build(), null)
    }
}
