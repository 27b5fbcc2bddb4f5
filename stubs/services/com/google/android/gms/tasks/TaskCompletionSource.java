/* Stand-in for Google Play services' TaskCompletionSource (not served here). */
package com.google.android.gms.tasks;

public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public void setResult(T result) {
        task.result = result;
    }

    public void setException(Exception e) {
        task.exception = e;
    }

    public Task<T> getTask() {
        return task;
    }
}
