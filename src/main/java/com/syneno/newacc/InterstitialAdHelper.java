/*
 * Manages one shared interstitial ad: loadInterstitial creates it and requests an ad, its close
 * handler requests the next one, and showInterstitial shows it only once an ad has loaded.
 * shouldShowAd paces ads across the adapters by counting taps in AdRandomizer's static fields. The
 * instance methods are AdListener callbacks that each show a toast naming the event.
 */
package com.syneno.newacc;

import android.content.Context;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.threestar.pipcameraeffect.R;

public class InterstitialAdHelper extends AdListener {
    static InterstitialAd interstitial;
    private Context context;

    public static void showInterstitial(Context context) {
        // Does nothing when loadInterstitial was never called or no ad is ready, so callers may
        // call it after every due tap.
        if (interstitial != null && interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    public static void loadInterstitial(final Context context) {
        // Each call replaces the shared instance, and the close handler reloads whichever instance
        // the static field holds at that moment.
        interstitial = new InterstitialAd(context);
        interstitial.setAdUnitId(context.getResources().getString(R.string.admob_intersitials));
        interstitial.loadAd(new AdRequest.Builder().build());
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                Toast.makeText(context, "closed by new logic", Toast.LENGTH_SHORT).show();
                InterstitialAdHelper.interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    // Counts calls; an ad is due at the max count or when the counter hits a random value between min and max.
    public static boolean shouldShowAd(Context context) {
        AdRandomizer.counter++;
        // With min 7 and max 8, calls 1 to 6 never match, since the draw is 7 or 8. Call 7 matches
        // when the draw is 7 and call 8 always does, so an ad is due every 7 or 8 calls. A fresh
        // draw is made on each call that is not at max.
        if (AdRandomizer.counter != AdRandomizer.maxCount && AdRandomizer.counter != AdRandomizer.randomBetween(AdRandomizer.minCount, AdRandomizer.maxCount)) {
            return false;
        }
        AdRandomizer.counter = 0;
        return true;
    }

    @Override
    public void onAdLoaded() {
        Toast.makeText(this.context, "onAdLoaded()", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        String errorReason = "";
        // Codes outside 0 to 3 leave the reason empty in the toast.
        switch (errorCode) {
            case 0:
                errorReason = "Internal error";
                break;
            case 1:
                errorReason = "Invalid request";
                break;
            case 2:
                errorReason = "Network Error";
                break;
            case 3:
                errorReason = "No fill";
                break;
        }
        Toast.makeText(this.context, String.format("onAdFailedToLoad(%s)", errorReason), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdOpened() {
        Toast.makeText(this.context, "onAdOpened()", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdClosed() {
        Toast.makeText(this.context, "onAdClosed() by old logic", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAdLeftApplication() {
        Toast.makeText(this.context, "onAdLeftApplication()", Toast.LENGTH_SHORT).show();
    }
}
