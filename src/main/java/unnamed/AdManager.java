package unnamed;

import android.app.Activity;
import android.view.ViewGroup;

import com.lanbetix.formalmansuitframe.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

// 광고 생성 및 관리 클래스
public final class AdManager {

    // 새로 생성된 AdRequest 객체 저장용
    private static AdRequest adRequest = null;

    // AdRequest 객체 생성
    // 외부에서 동시접근 방지하기 위함.
    private static synchronized AdRequest getAdRequest() {

        // 클래스 안에서 adRequest이 null 일경우 생성.
        if( adRequest == null ) {

            // One request is built on first use and shared by all banners and interstitials. Every
            // id in TestDevices.ids is added as a test device.
            AdRequest.Builder builder = new AdRequest.Builder();

            String[] testDevices = TestDevices.ids;

            for ( String testDevice : testDevices ) {
                builder.addTestDevice(testDevice);
            }

            adRequest = builder.build();

        }

        // 광고 요청에 필요한 객체 반환.
        return adRequest;
    }

    // 배너 광고뷰를 생성하여 광고를 요청하고 지정된 레이아웃에 추가.
    public static AdView createBanner(final Activity activity, final String adUnitId, final int containerId) {
        final AdView adView = new AdView( activity.getApplicationContext() );
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId( adUnitId );
        // containerId must name a ViewGroup in the activity's layout, or the cast or addView fails.
        adView.loadAd( getAdRequest() );
        ((ViewGroup)activity.findViewById(containerId)).addView( adView );
        return adView;
    }


    // 전면 광고 생성 및 광고 요청.
    public static InterstitialAd createInterstitial(Activity activity) {
        InterstitialAd interstitialAd = new InterstitialAd(activity.getApplicationContext());
        // The unit id comes from R.string.full, and loading starts at once.
        interstitialAd.setAdUnitId( activity.getString( R.string.full ) );
        interstitialAd.loadAd( getAdRequest() );

        return interstitialAd;
    }

    // 리스너 해제시 사용
    public static void clearInterstitial(InterstitialAd ad) {
        // null is accepted so callers can pass an ad that was never created.
        if( ad != null ) {
            ad.setAdListener(null);
        }
    }


    // 배너광고를 부모 뷰에서 제거하고 해제.
    public static void destroyBanner(AdView view) {
        if( view != null ) {

            // The banner is detached from its parent before its listener is cleared and it is
            // destroyed.
            ViewGroup parent = (ViewGroup) view.getParent();
            if(parent != null) {
                parent.removeView(view);
            }

            view.setAdListener( null );
            view.destroy();
        }
    }

    // 배너광고 멈추기.
    public static void pauseBanner(AdView view) {
        if( view != null ) {
            view.pause();
        }
    }

    // 배너광고 다시 시작.
    public static void resumeBanner(AdView view) {
        if( view != null ) {
            view.resume();
        }
    }

}
