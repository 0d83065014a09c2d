/*
 * Pairs a promoted app's icon drawable with the store URL its grid cell opens.
 */
package com.syneno.newacc;

public class MoreApp {
    public int iconRes;
    public String url;

    MoreApp(int resId, String url) {
        this.iconRes = resId;
        this.url = url;
    }

    public String getUrl() {
        return this.url;
    }
}
