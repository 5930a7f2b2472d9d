// Stand-in for the AdscendMedia offer wall SDK: the publisher profile, with the colours of the
// support form's send button.
package com.adscendmedia.sdk.rest.response;

public class ADProfileResponse {

    public static class Customization {
        public String general_button_support_email_send_static;
        public String general_button_support_email_send_on_press;
    }
}
