/*
 * Passes each failure on to the TaskImpl it creates and holds for its lifetime.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public void setException(Exception exception){
        task.setException(exception);
    }
}
