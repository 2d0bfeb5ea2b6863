/*
 * Gallery screen for images saved under the Pictures folder named after the app on external
 * storage. onResume fills the shared ImageStore.images list, once the storage permission allows
 * it, and binds a new GalleryAdapter over that list. A tapped item opens FullScreenImageActivity
 * with its position and closes this screen. The back key, the back button and the home button each
 * show a loaded interstitial first and go to MainActivity once it closes.
 */
package com.lanbetix.formalmansuitframe;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.GalleryAdapter;
import unnamed.ImageStore;

public class MyWorkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    GridView galleryGrid;
    ImageView backButton, homeButton;
    private GalleryAdapter galleryAdapter;
    ArrayList<String> imagePaths = new ArrayList<>();
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Set once the permission request is sent, so a denial is not asked again on every resume; a
     * new instance of this screen asks again.
     */
    private boolean permissionRequested;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_work);
        Log.w("my", "MyWorkActivity");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adView = (AdView) this
                .findViewById(R.id.adView);

        // Test ads are requested for the emulator and for the device id stored in resources.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        adView.loadAd(adRequest);


        // Banner visibility is set only once here, from the connectivity at creation, and is not
        // updated later.
        updateAdVisibility();
        loadInterstitialAd();

        backButton = (ImageView) findViewById(R.id.btn_back1);
        backButton.setOnClickListener(new BackClickListener());

        galleryGrid = (GridView) findViewById(R.id.gridSavedGallary);
        galleryGrid.setOnItemClickListener(this);
        homeButton = (ImageView) findViewById(R.id.home);
        homeButton.setOnClickListener(new HomeClickListener());
    }

    /**
     * Each call builds a new InterstitialAd, so listeners set on the previous ad no longer apply;
     * callers set one before every show.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(getResources().getString(R.string.test_device_id))
                .build();
        interstitialAd.loadAd(adRequest);
    }

    public void updateAdVisibility() {
        if (isNetworkConnected()) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * getNetworkInfo returns null for a type the device lacks (a Wi-Fi-only tablet has no mobile
     * info); such a type counts as not connected.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // && binds tighter than ||, so this is true when either mobile or Wi-Fi info exists and is
        // CONNECTED.
        return mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED ||
                wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED;
    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.w("my", "onResume");
        // Below API 23 the permission is granted at install. From 23 on, images load only once
        // READ_EXTERNAL_STORAGE is granted, and otherwise it is requested with code 5, once per
        // opening of the screen. Closing the permission dialog resumes the activity again, which
        // reloads when it was granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            Log.w("my", "onResume1");
            loadImages();
        } else if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Log.w("my", "onResume2");
            loadImages();
        } else if (!permissionRequested)
        {

            Log.w("my", "onResume3");
            permissionRequested = true;
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 5);
        }
        Log.w("my", "onResumefinal");
        // The adapter is rebuilt on every resume over ImageStore.images whether or not it was
        // reloaded, so without the permission it shows whatever the list already holds.
        galleryAdapter = new GalleryAdapter(MyWorkActivity.this, ImageStore.images);
        Log.w("my", "onResumefinal1");
        galleryGrid.setAdapter(galleryAdapter);
        Log.w("my", "onResumefinal2");

    }

    private void loadImages() {
        // Cleared first so that repeated resumes do not add the same files twice to the shared
        // list.
        ImageStore.images.clear();
        ImageStore.collectImages(new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name) + "/"));

        Log.w("my", "grid " + new File(Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name)
                + "/"));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent mIntent = new Intent(MyWorkActivity.this, FullScreenImageActivity.class);
        // The grid position matches an index in ImageStore.images, because the adapter is built
        // over that list.
        mIntent.putExtra("position", position);
        startActivity(mIntent);
        finish();
    }


    @Override
    @SuppressLint("NewApi")
    public void onBackPressed() {
        // Leaving this screen always starts MainActivity and finishes this one, after a loaded
        // interstitial closes or at once if none is loaded.
        if (interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadInterstitialAd();
                    startActivity(new Intent(getApplicationContext(),
                            MainActivity.class));
                    finish();
                }
            });
            interstitialAd.show();
        } else {
            startActivity(new Intent(MyWorkActivity.this,
                    MainActivity.class));
            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.home:
                Intent intentToHome = new Intent(getApplicationContext(), MainActivity.class);
                // Clears the task so MainActivity becomes its only activity; the ToHome extra goes
                // with it.
                intentToHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentToHome.putExtra("ToHome", true);
                startActivity(intentToHome);
                finish();
                break;
        }


    }


    /**
     * Same flow as onBackPressed: it shows a loaded ad first, then starts MainActivity and
     * finishes this screen.
     */
    class BackClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        startActivity(new Intent(MyWorkActivity.this,
                                MainActivity.class));
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                startActivity(new Intent(MyWorkActivity.this,
                        MainActivity.class));
                finish();
            }


        }
    }

    /**
     * Bound to the home button; it goes to MainActivity without the task-clearing flags used in
     * onClick.
     */
    class HomeClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        startActivity(new Intent(MyWorkActivity.this,
                                MainActivity.class));
                        finish();
                    }
                });
                interstitialAd.show();
            } else {
                startActivity(new Intent(MyWorkActivity.this,
                        MainActivity.class));
                finish();
            }
        }
    }

}
