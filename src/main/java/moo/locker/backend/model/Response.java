package moo.locker.backend.model;

/**
 * Common part of the backend's JSON answers.
 */
public class Response {
    public boolean success;
    public String message;

    public boolean isSuccess() {
        return success;
    }
}
