/*
 * Home screen that turns a camera shot or a picked image into a cropped bitmap for EraserActivity,
 * and shows banner, interstitial and promo-slider ads. A capture (request 3) is first saved to the
 * gallery, while a pick (request 2) already gives a URI. Both go to startCrop, and the crop result
 * comes back through onActivityResult to handleCropResult, which fills the static croppedBitmap
 * before EraserActivity starts. Most buttons show a loaded interstitial first and do their action
 * in onAdClosed, after loadInterstitialAd has replaced the spent ad. The back key opens an exit
 * screen whose result code either finishes this screen or opens the store listing.
 */
package com.lanbetix.formalmansuitframe;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.support.exitpage.ExitActivity;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdator.android.eraser.EraserActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CrashReporter;
import unnamed.EventTracker;
import unnamed.TrackedEvent;
import unnamed.GridItemBase;
import unnamed.AdItem;
import unnamed.AppExtras;
import unnamed.SliderItemView;
import unnamed.ImageCropper;
import unnamed.ServiceInitializer;
import unnamed.BaseActivity;
import unnamed.AdsDatabaseHelper;
import unnamed.PickImageClickListener;
import unnamed.StorageSettingsListener;
import unnamed.TempFileCleaner;

public class MainActivity extends BaseActivity {
    private ImageView cameraButton;
    /**
     * Public, and re-enabled in onResume after a pick has disabled it.
     */
    public ImageView startButton;
    ImageView rateUsButton, myWorkButton;
    private AdView adView;
    /**
     * Replaced by a new instance in loadInterstitialAd after every shown ad, so each click tests
     * isLoaded on whichever instance is current.
     */
    InterstitialAd interstitialAd;

    /**
     * cameraImageUri holds the latest capture or pick URI handed to startCrop; croppedImageUri
     * holds the crop output read in handleCropResult.
     */
    private Uri cameraImageUri, croppedImageUri;

    public ProgressDialog progressDialog;
    /**
     * Static, so the decoded crop outlives this instance. It keeps its last value until a later
     * crop decodes successfully.
     */
    public static Bitmap croppedBitmap;

    /**
     * insertImage writes the bitmap into the shared image store and returns a content URI string.
     * If it returns null, Uri.parse throws, and the caller's catch reports the error and crops
     * nothing.
     */
    public Uri saveBitmapToGallery(Context context, Bitmap bitmapImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmapImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmapImage, "Title", null);
        return Uri.parse(path);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the exit screen opened by onBackPressed: 29999 finishes this activity, and
        // 39999 opens this app's store listing.
        if (requestCode == 19999) {
            if (resultCode == 29999) {
                finish();
            } else if (resultCode == 39999) {


                Uri uri = null;
                try {
                    // The market: scheme needs a store app; without one, ActivityNotFoundException
                    // falls back to the web listing.
                    uri = Uri.parse("market://details?id=" + getPackageName());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException anf) {
                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                }
            }
        }

        // A capture intent with no output extra returns only a small thumbnail bitmap under the
        // "data" extra, and that thumbnail is what gets saved and cropped.
        if (requestCode == 3 && data != null && data.getExtras() != null) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            try {
                // If saving throws, the failure is shown and no earlier picture is cropped.
                cameraImageUri = saveBitmapToGallery(getApplicationContext(), photo);
                Log.w("msg", "entered" + cameraImageUri);
            } catch (Exception e) {
                cameraImageUri = null;
                Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();

            }
            if (cameraImageUri != null) {
                startCrop(cameraImageUri);
            }
        }
        // On a cancelled pick, data is null, so the NullPointerException is caught and nothing is
        // cropped.
        if (requestCode == 2) {
            Log.w("msg", "entered");
            try {
                cameraImageUri = data.getData();
                Log.w("msg", "entered" + cameraImageUri);
            } catch (Exception e) {
                cameraImageUri = null;

            }
            if (cameraImageUri != null) {
                startCrop(cameraImageUri);
            }
        } else if (requestCode == ImageCropper.REQUEST_CROP) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        loadInterstitialAd();
                        handleCropResult(data);
                    }
                });
                interstitialAd.show();
            } else {
                handleCropResult(data);
            }
        }

        // This check ignores requestCode, so a crop error result from any request goes to
        // handleCropError.
        if (resultCode == ImageCropper.RESULT_ERROR) {
            // handleCropError also runs when a crop ends in error and the REQUEST_CROP branch
            // above has already run for the same result.
            handleCropError(data);
        }
    }

    /**
     * Reads the crop output URI, decodes it into the static croppedBitmap and opens EraserActivity
     * with that URI. If getOutput throws (a cancelled crop has no result), croppedImageUri is
     * cleared and the failure is shown.
     */
    private void handleCropResult(Intent result) {

        try {
            croppedImageUri = ImageCropper.getOutput(result);
        } catch (Exception e) {
            croppedImageUri = null;
        }
        if (croppedImageUri != null) {
            try {
                // If decoding throws IOException, croppedBitmap keeps its earlier value, but
                // EraserActivity still starts with the new URI.
                croppedBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), croppedImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            EraserActivity.start(MainActivity.this, croppedImageUri);

        } else {
            Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows the crop library's own error message when it supplies one, and otherwise a generic
     * message.
     */
    private void handleCropError(Intent result) {
        final Throwable cropError = ImageCropper.getError(result);
        if (cropError != null) {
            Log.e("Ucrop_Error", "handleCropError: ", cropError);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * True whenever the system reports an active network, without checking whether that network is
     * connected yet.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null) {
            return true;
        }
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_home);

        ServiceInitializer.init(this, new EventTracker(), new CrashReporter());
        // Loads the first interstitial before any listener below can call isLoaded on it.
        loadInterstitialAd();

        startButton = (ImageView) findViewById(R.id.btn_start);
        startButton.setOnClickListener(new PickImageClickListener(MainActivity.this));
        Intent intent = getIntent();
        // The promo slider is built only when a network is active. Its first element is the JSON
        // given to parseApps; an empty table (no fetch has succeeded yet) gives no slides.
        if (isNetworkAvailable()) {
            AdsDatabaseHelper adsStore = new AdsDatabaseHelper(MainActivity.this);
            List<String> storedAds = adsStore.getAllServerData();
            // The first stored row is the raw JSON; parseApps returns an empty list for an empty
            // string or for JSON it cannot parse.
            final ArrayList<AdItem> promoApps = parseApps(storedAds.isEmpty() ? "" : storedAds.get(0));
            setupSlider(promoApps);
        }
        cameraButton = (ImageView) findViewById(R.id.btn_camera);

        // Request code 3 tells onActivityResult to read the result as a camera thumbnail.
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            loadInterstitialAd();
                            Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                            startActivityForResult(cameraIntent, 3);
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, 3);
                }
            }
        });

        ImageView giftButton = (ImageView) findViewById(R.id.btn_gitft);
        giftButton.setBackgroundResource(R.drawable.rocket);
        giftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(MainActivity.this, ActivityMainGift.class);
                startActivity(intent);
            }
        });

        // Opens the market: listing, or the https listing when no store app answers, as the
        // exit-page path does.
        rateUsButton = (ImageView) findViewById(R.id.btn_rateus);
        rateUsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            loadInterstitialAd();
                            openStoreListing();

                        }
                    });
                    interstitialAd.show();
                } else {
                    openStoreListing();
                }


            }
        });
        myWorkButton = (ImageView) findViewById(R.id.btn_mywork);
        myWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();

                            loadInterstitialAd();
                            Intent intent = new Intent(MainActivity.this, MyWorkActivity.class);
                            startActivity(intent);
                        }
                    });
                    interstitialAd.show();
                } else {
                    Intent intent = new Intent(MainActivity.this, MyWorkActivity.class);
                    startActivity(intent);
                }


            }
        });
        adView = (AdView) findViewById(R.id.adView);
        // The banner request registers one test device id, so only that device gets test ads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B9B84908519B8A8AFAD81E1C2E0D20E2")
                .build();
        adView.loadAd(adRequest);

        Typeface myCustomTypeface = Typeface.createFromAsset(getAssets(), "fonts/GOTHAMBOOK REGULAR.OTF");

        TextView tv_privacy_policy = (TextView) findViewById(R.id.txt_privacy_policy);
        tv_privacy_policy.setTypeface(myCustomTypeface);

        RelativeLayout rl_privacy_policy = (RelativeLayout) findViewById(R.id.lay_privacy_policy);
        rl_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy address from resources in whatever app handles
                // ACTION_VIEW for it.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.PRIVACYPOLICY)));
                startActivity(i);
            }
        });
    }


    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume starts a new background thread running TempFileCleaner; nothing here joins
        // or stops it.
        Thread cleaner = new Thread(new TempFileCleaner(this));
        cleaner.start();
        // PickImageClickListener disables the start button; it is usable again on return.
        startButton.setEnabled(true);
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog still showing, so it is not left attached to a destroyed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Creates a new InterstitialAd instead of reloading the old one, so any listener set on the
     * old ad is dropped; every caller sets its own listener before show.
     */
    public void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(this.getString(R.string.full));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    private void openStoreListing() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (ActivityNotFoundException anf) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Every crop writes to the same cache file, so each crop replaces the previous crop's output.
     */
    private void startCrop(Uri uri) {
        String destinationFileName = "abc.jpg";
        ImageCropper.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName))).start(this);
    }

    @Override
    public void onBackPressed() {

        // Back does not close this screen. The exit screen's result arrives in onActivityResult
        // with request 19999 and decides what happens.
        Intent i = new Intent(MainActivity.this, ExitActivity.class);
        startActivityForResult(i, 19999);
    }

    /**
     * Adds one slide per AdItem in list order, with the list index as the slide description; an
     * empty list adds no slides.
     */
    public void setupSlider(final ArrayList<AdItem> promoApps) {
        SliderLayout sliderLayout = (SliderLayout) findViewById(R.id.slider);
        sliderLayout.setCustomIndicator((PagerIndicator) findViewById(R.id.custom_indicator));
        for (int i = 0; i < promoApps.size(); i++) {
            final int index = i;
            SliderItemView slide = new SliderItemView(getApplicationContext(), promoApps.get(i));

            slide.setImageUrl(promoApps.get(i).getBannerUrl()).setDescription(i + "").setOnItemClickListener(new GridItemBase.OnItemClickListener() {
                @Override
                public void onItemClick(GridItemBase slider) {
                    // Each tap logs an event whose content id is the tapped app's name, read
                    // through the index captured when the slide was built.
                    EventTracker.getInstance().logEvent(new TrackedEvent().setContentName("ExitActivity Click")
                            .setContentType("ExitActivity Click")
                            .setContentId("" + promoApps.get(index).getAppName()));
                    // The https listing is tried first here and market: is the fallback, the
                    // reverse of openStoreListing.
                    try {
                        Log.w("msg", "" + promoApps.get(index).getPkgName());
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + promoApps.get(index).getPkgName()));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + promoApps.get(index).getPkgName()));
                        startActivity(intent);
                    }
                }
            });
            sliderLayout.addSlider(slide);

        }


    }

    /**
     * Walks a two-level JSON object. After the first top-level name (in the order names() returns
     * them) is skipped, each remaining value is an object of named arrays, and every array element
     * becomes an AdItem. For example, {"order":1,"tab":{"catA":[a,b],"catB":[c]}} yields a, b, c.
     * Rating, downloads, reviews and size are not read from the JSON but picked at random from the
     * AppExtras arrays.
     */
    public ArrayList<AdItem> parseApps(String str) {
        ArrayList<AdItem> apps = new ArrayList<>();
        JSONObject appJson;
        if (str.length() != 0) {
            try {
                Random rand = new Random();
                JSONObject jsonOrderObject = new JSONObject(str);
                // The first entry is skipped; every other entry holds named arrays of apps
                for (int i = 1; i < jsonOrderObject.length(); i++) {
                    String key = jsonOrderObject.names().getString(i);
                    Log.e("msg", "Tab Key = " + key + " = " + jsonOrderObject.get(key).toString());
                    JSONObject categoryObject = new JSONObject(jsonOrderObject.get(key).toString());
                    for (int j = 0; j < categoryObject.length(); j++) {
                        String categoryKey = categoryObject.names().getString(j);
                        Log.e("msg", "Key = " + categoryKey);
                        JSONArray jsonArray = categoryObject.getJSONArray(categoryKey);
                        for (int k = 0; k < jsonArray.length(); k++) {
                            appJson = new JSONObject(jsonArray.get(k).toString());

                            // An entry missing any of the five keys throws JSONException, which
                            // ends the whole walk, and the apps added so far are returned.
                            apps.add(new AdItem(appJson.getString("app_name"),
                                    appJson.getString("icon_url"),
                                    appJson.getString("banner_url"), appJson.getString("pkg_name"), appJson.getString("app_desc"), AppExtras.ratings[rand.nextInt(AppExtras.ratings.length)] + "", AppExtras.downloads[rand.nextInt(AppExtras.downloads.length)] + "", AppExtras.reviews[rand.nextInt(AppExtras.reviews.length)] + "", AppExtras.sizes[rand.nextInt(AppExtras.sizes.length)] + ""));
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return apps;
    }


    /**
     * The storage figure in megabytes is getMaxPixelCount × 4 × 16 divided by 1024 twice; for
     * example, 4,194,304 pixels gives 4,194,304 × 64 / 1,048,576 = 256.
     */
    public static void showStorageLowDialog(MainActivity cx) {

        Resources res = cx.getResources();

        new android.app.AlertDialog.Builder(new ContextThemeWrapper(cx, R.style.AppAlertDialog))
                .setTitle(res.getText(R.string.internal_storage_is_low_title))
                .setMessage(res.getText(R.string.internal_storage_is_low_message_1) + " "
                        + ((CropActivity.getMaxPixelCount(cx) * 4 * 16L) / 1024L / 1024L) + " " + res.getText(R.string.internal_storage_is_low_message_2))
                .setPositiveButton(res.getText(R.string.ok), new StorageSettingsListener(cx)).show();

    }

}
