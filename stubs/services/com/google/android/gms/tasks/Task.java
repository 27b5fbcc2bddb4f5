/*
 * Stand-in for Google Play services' Task (not served here): every task is complete when it is
 * handed out, so listeners run at once on the caller's thread.
 */
package com.google.android.gms.tasks;

public class Task<T> {
    T result;
    Exception exception;

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) {
            throw new IllegalStateException(exception);
        }
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            listener.onSuccess(result);
        }
        return this;
    }

    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        try {
            return continuation.then(this);
        } catch (Exception e) {
            TaskCompletionSource<R> failed = new TaskCompletionSource<>();
            failed.setException(e);
            return failed.getTask();
        }
    }
}
