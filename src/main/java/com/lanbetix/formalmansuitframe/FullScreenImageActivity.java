/*
 * Full-screen pager over the saved image paths in `ImageStore.images`, starting at the "position"
 * intent extra, with previous and next arrows and share, delete and set-as-wallpaper actions.
 * `position` and `lastIndex` drive the arrow visibility, and each action reads the pager's current
 * item to pick the path. A banner ad is shown only when a mobile or wifi network is connected.
 * Home, the back button and the back key all show a loaded interstitial first and navigate only
 * after it closes; the interstitial is then reloaded.
 */
package com.lanbetix.formalmansuitframe;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;

import unnamed.BaseActivity;
import unnamed.ImagePagerAdapter;
import unnamed.ImageStore;

public class FullScreenImageActivity extends BaseActivity implements View.OnClickListener
{
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private TextView titleView;
    private ImageView prevButton;
    private ImageView nextButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private ImageView setAsButton;
    private ImageView homeButton;
    private int position;
    private int imageCount;
    private int lastIndex;
    private AdView adView;
    private InterstitialAd interstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the image pager fills the screen.
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_full_screen_image);
        adView = (AdView)this.findViewById(R.id.adView);
        // Ads are requested as test ads on the emulator and on the device id from resources.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adView.loadAd(adRequest);
        // The banner is loaded regardless and only hidden when offline; visibility is checked
        // once, at creation.
        updateAdVisibility();
        loadInterstitial();
        setupViews();
    }

    public  void  updateAdVisibility() {
        if (isNetworkConnected()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks only the mobile and wifi network types; any other connection type counts as offline
     * here.
     */
    public boolean isNetworkConnected()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without mobile (or wifi) hardware returns null here
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED;
    }

    /**
     * Replaces the field with a fresh ad each call; it is called at creation and after each close,
     * so a later navigation can find a loaded ad.
     */
    public void  loadInterstitial(){
        interstitialAd = new InterstitialAd(FullScreenImageActivity.this);
        interstitialAd.setAdUnitId(getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    private void setupViews()
    {
        setupBackButton();
        position = getIntent().getIntExtra("position", 0);
        /** get total number of images */
        imageCount = ImageStore.images.size();
        // Computed once; with an empty list it is -1, so the next arrow's check never matches.
        lastIndex = imageCount - 1;
        /** Finding the main viewpager on the layout */
        viewPager = (ViewPager) findViewById(R.id.pager);
        prevButton = (ImageView)findViewById(R.id.ivImageBack);
        nextButton = (ImageView)findViewById(R.id.ivImageNext);
        homeButton =(ImageView)findViewById(R.id.iv_Home);

        // `ImageView.setAlpha(int)` takes 0 to 255, so 50 draws the arrows faint.
        nextButton.setAlpha(50);
        prevButton.setAlpha(50);

        // The arrows are hidden at the two ends so the pager is never moved before the first or
        // past the last image.
        if(position==0)
            prevButton.setVisibility(View.GONE);
        else
            prevButton.setVisibility(View.VISIBLE);
        if(position==lastIndex)
            nextButton.setVisibility(View.GONE);
        else
            nextButton.setVisibility(View.VISIBLE);

        prevButton.setOnClickListener(new PrevClickListener());
        nextButton.setOnClickListener(new NextClickListener());
        homeButton.setOnClickListener(new HomeClickListener());

        titleView = (TextView)findViewById(R.id.tv_title_creation);
        shareButton = (ImageView)findViewById(R.id.ivShare);
        shareButton.setOnClickListener(this);
        deleteButton = (ImageView)findViewById(R.id.ivDelete);
        deleteButton.setOnClickListener(this);
        setAsButton = (ImageView)findViewById(R.id.ivSetAs);
        setAsButton.setOnClickListener(this);

        /** Creating the ImagePagerAdapter */
        pagerAdapter = new ImagePagerAdapter(this, ImageStore.images);
        /** Setting the pagerAdapter to the viewPager object */
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(position);
    }

    public void setupBackButton()
    {
        ImageView backButton = (ImageView)findViewById(R.id.ivBack);
        backButton.setOnClickListener(new BackClickListener());
    }

    class PrevClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Starts from the pager's current item rather than the field, so pages reached by
            // swiping are counted. The arrow is only visible above index 0, so the result stays at
            // 0 or more.
            position = viewPager.getCurrentItem();
            position=position-1;
            viewPager.setCurrentItem(position);

            if(position==0)
                prevButton.setVisibility(View.GONE);
            else
                prevButton.setVisibility(View.VISIBLE);

            if(position==lastIndex)
                nextButton.setVisibility(View.GONE);
            else
                nextButton.setVisibility(View.VISIBLE);
        }
    }

    class NextClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Mirror of the previous handler; the arrow is only visible below `lastIndex`, so the
            // new position stays in range.
            position = viewPager.getCurrentItem();
            position=position+1;
            viewPager.setCurrentItem(position);
            if(position==0)
                prevButton.setVisibility(View.GONE);
            else
                prevButton.setVisibility(View.VISIBLE);

            if(position==lastIndex)
                nextButton.setVisibility(View.GONE);
            else
                nextButton.setVisibility(View.VISIBLE);
        }
    }

    private void deleteCurrentImage()
    {
        int iCurPos = viewPager.getCurrentItem();
        // Removes the file and then the list entry; the entry is removed even when the file no
        // longer exists. `RESULT_OK` tells the caller the list changed, and `onClick` finishes
        // right after.
        File fileDelete = new File(ImageStore.images.get(iCurPos));
        if (fileDelete.exists()) {

            fileDelete.delete();
            Toast.makeText(getApplicationContext(),"Image Delete...",Toast.LENGTH_SHORT).show();
        }

        ImageStore.images.remove(iCurPos);
        setResult(RESULT_OK, new Intent());
    }

    class HomeClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // When an ad is loaded, navigation is delayed until it closes; the listener is
            // attached just before `show` so it belongs to this click. Without an ad, navigation
            // is immediate.
            if(interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitial();
                        Intent intent = new Intent(FullScreenImageActivity.this,MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.show();
            }else{
                Intent intent = new Intent(FullScreenImageActivity.this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    class BackClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Same flow as Home, but it returns to `MyWorkActivity`.
            if(interstitialAd.isLoaded()){
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitial();
                        Intent intent = new Intent(FullScreenImageActivity.this,MyWorkActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                interstitialAd.show();
            }else{
                Intent intent = new Intent(FullScreenImageActivity.this, MyWorkActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    private void shareCurrentImage()
    {
        // Builds an `ACTION_SEND` with a file Uri for the current path and promotional text made
        // from the app name and the package name; a copy of this intent is what gets started.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        int iCurPos = viewPager.getCurrentItem();
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(
                R.string.app_name)
                + " Create By : https://play.google.com/store/apps/details?id="
                + getApplicationContext().getPackageName());
        intent.putExtra(Intent.EXTRA_STREAM,
                Uri.fromFile(new File(ImageStore.images.get(iCurPos))));
        Intent shareIntent = new Intent(intent);
        shareIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, "Share image using");
        startActivity(shareIntent);
    }

    private void setCurrentAsWallpaper()
    {
        // Screen size is read first, so the suggested wallpaper size is half the screen in each
        // dimension.
        WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        try
        {
            int iCurPos = viewPager.getCurrentItem();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // Decodes the whole file at full size in ARGB_8888; an `IOException` from the
            // wallpaper manager is only logged, and no toast is shown then.
            Bitmap myBitmap =BitmapFactory.decodeFile(ImageStore.images.get(iCurPos),options);
            myWallpaperManager.setBitmap(myBitmap);
            myWallpaperManager.suggestDesiredDimensions(width/2, height/2);

            Toast.makeText(this, "Wallpaper Set", Toast.LENGTH_LONG).show();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour without calling super, so the activity finishes only
        // through the navigation below.
        if(interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitial();
                    Intent intent = new Intent(getApplicationContext(),MyWorkActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            interstitialAd.show();
        }else{
            Intent intent = new Intent(FullScreenImageActivity.this,MyWorkActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share, delete and set-as buttons come here; the arrow, home and back buttons
        // have their own listeners.
        switch (v.getId()){
            case R.id.ivShare:
                shareCurrentImage();
                break;
            case R.id.ivDelete:
                deleteCurrentImage();
                finish();
                break;
            case R.id.ivSetAs:
                setCurrentAsWallpaper();
                break;
        }
    }
}
