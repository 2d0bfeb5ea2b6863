package unnamed;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.lanbetix.formalmansuitframe.SaveActivity;

/**
 * Listener of the compose screen's interstitial (AdManager.createInterstitial): notes a failed
 * load. AdManager.clearInterstitial releases it in onDestroy.
 */
public class InterstitialListener extends AdListener {

    final SaveActivity activity;

    public InterstitialListener(SaveActivity activity) {
        this.activity = activity;
    }

    /**
     * Only logs the error code. A failed load is not retried here.
     */
    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.w("msg", activity.getClass().getSimpleName() + " interstitial failed to load: " + errorCode);
    }
}
