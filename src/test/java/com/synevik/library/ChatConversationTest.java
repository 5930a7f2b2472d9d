package com.synevik.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.synevik.library.core.models.user.HCUser;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/** The conversation (job C3): the pre-chat form's rules for what the customer still has to give. */
public class ChatConversationTest {

    @Test
    public void requiredFieldsTheCustomerLacksKeepTheFormPending() {
        PreChatForm form = new PreChatForm();
        FormField email = new FormField("Email", "email", true, 1, null);
        FormField phone = new FormField("Phone", "phone", true, 1, null);
        FormField company = new FormField("Company", "company", false, 1, null);
        HCUser customer = new HCUser.Builder().withEmail("ann@mail.example").build();

        form.updateFields(Arrays.asList(email, phone, company), customer);
        assertEquals(Collections.singletonList(phone), form.getPendingFields());
        assertTrue(form.requiresDepartmentOrConsent());

        form.updateFields(Arrays.asList(email, company), customer);
        assertFalse(form.requiresDepartmentOrConsent());
    }

    @Test
    public void aRequiredDepartmentHoldsTheFormUntilOneIsPicked() {
        PreChatForm form = new PreChatForm();
        FormField department = new FormField(FormField.ElementType.DEPARTMENT_PICKER, true);
        department.setKey("department");

        form.updateFields(Collections.singletonList(department), new HCUser.Builder().build());
        assertTrue(form.requiresDepartmentOrConsent());

        form.setDepartmentValue("Sales");
        assertFalse(form.requiresDepartmentOrConsent());
    }
}
