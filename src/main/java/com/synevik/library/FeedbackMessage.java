package com.synevik.library;

/**
 * A message sent from the support form ({@link SupportFragment}); the offer fields are null when
 * the form hid them.
 */
public class FeedbackMessage {
    public String name;
    public String subject;
    public String email;
    public String message;
    public String offerName;
    public String completedAt;

    @Override
    public String toString() {
        return "FeedbackMessage{name=" + name + ", subject=" + subject + ", email=" + email
                + ", message=" + message + ", offerName=" + offerName + ", completedAt=" + completedAt + "}";
    }
}
