// Stand-in for Play services Tasks: a task that is already done (the stand-ins do no network work),
// under the short method names the code calls. Listeners run as they are added.
package com.google.android.gms.tasks;

public final class Task<T> {

    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        return new Task<>(null, exception);
    }

    /** addOnCompleteListener */
    public Task<T> c(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    /** addOnFailureListener */
    public Task<T> e(OnFailureListener listener) {
        if (exception != null) {
            listener.onFailure(exception);
        }
        return this;
    }

    /** getResult */
    public T n() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    /** isSuccessful */
    public boolean r() {
        return exception == null;
    }
}
