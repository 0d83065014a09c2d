// Stand-in for a Play services task internal (no registry serves Play services): only what b_2 calls.
package com.google.android.gms.c;

public class e<TResult> {
    private Exception exception;

    // Fails the task with this exception.
    public void a(Exception exception) {
        this.exception = exception;
    }
}
