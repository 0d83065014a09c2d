package com.google.android.gms.c;

public class b_2<TResult> {

    private final e<TResult> a = new e<>();

    public void a(Exception exception){
        a.a(exception);
    }
}
