// Stand-in for Play services' internal task (no registry serves Play services): only what TaskCompletionSource calls.
package com.google.android.gms.tasks;

public class TaskImpl<TResult> {
    private Exception exception;

    // Fails the task with this exception.
    public void setException(Exception exception) {
        this.exception = exception;
    }
}
