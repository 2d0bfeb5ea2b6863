/*
 * Simpler home screen: one button opens the image chooser and sends the chosen URI to
 * CropActivity, and the help, trouble, mail and share buttons each hand their clicks to listener
 * classes. A banner is created, paused, resumed and destroyed through AdManager in step with the
 * lifecycle. Every button is re-enabled in onResume, and each resume also starts a TempFileCleaner
 * thread.
 */
package com.lanbetix.formalmansuitframe;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import unnamed.BaseActivity;
import unnamed.MainHelpClickListener;
import unnamed.TroubleClickListener;
import unnamed.MailClickListener;
import unnamed.ShareClickListener;
import unnamed.AdManager;
import unnamed.TempFileCleaner;

public class MainActivity2 extends BaseActivity {
    public Button mainShareButton;
    public Button mainTroubleButton, mainHelpButton, mainMailButton;
    Button mainLoadButton;

    AdView adView;

    /**
     * Only request 2 is handled; the chosen image opens in CropActivity and the result of that
     * screen is not awaited.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2) {
            // A cancelled pick or a missing URI does nothing.
            if (resultCode == RESULT_OK && data != null) {
                Uri dataUri = data.getData();
                if (dataUri != null) {
                    Intent intent = new Intent(this, CropActivity.class);
                    intent.setData(dataUri);
                    startActivity(intent);
                    return;
                }
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relaunch as a new launcher task when not started in one
        if (getClass() == MainActivity2.class
                && (Intent.FLAG_ACTIVITY_NEW_TASK & getIntent().getFlags()) == 0) {
            Intent localIntent = new Intent();
            localIntent.setClassName(getPackageName(), MainActivity2.class.getName());
            localIntent.setAction(Intent.ACTION_MAIN);
            localIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // The getClass check limits the relaunch to MainActivity2 itself, not subclasses.
            localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivity(localIntent);
            // finish does not stop onCreate, so the layout and listeners below are still set up on
            // this instance before it closes.
            finish();
        }
        setContentView(R.layout.activity_main);
        Log.w("my", "Main2Activity");
        mainHelpButton = (Button) findViewById(R.id.mainHelpButton);
        mainHelpButton.setOnClickListener(new MainHelpClickListener(this));

        mainTroubleButton = (Button) findViewById(R.id.mainTroubleButton);
        mainTroubleButton.setOnClickListener(new TroubleClickListener(this));

        mainMailButton = (Button) findViewById(R.id.mainMailButton);
        mainMailButton.setOnClickListener(new MailClickListener(this));

        mainShareButton = (Button) findViewById(R.id.mainShareButton);
        mainShareButton.setOnClickListener(new ShareClickListener(this));

        mainLoadButton = (Button) findViewById(R.id.mainLoadButton);
        // Picks an image with the gallery chooser; onActivityResult(2) hands it to CropActivity.
        mainLoadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled until onResume, so a second tap cannot open a second chooser while the
                // first is showing.
                mainLoadButton.setEnabled(false);
                startActivityForResult(Intent.createChooser(new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT), null), 2);
            }
        });

        adView = AdManager.createBanner(this, "", R.id.mainFrameLayoutForAdView);
    }


    /**
     * The banner is released before the activity is torn down.
     */
    public void onDestroy() {
        AdManager.destroyBanner(adView);
        super.onDestroy();
    }

    protected void onPause() {
        AdManager.pauseBanner(adView);
        super.onPause();
    }

    /**
     * Clearing the disabled state here covers every way of coming back, whether from the chooser,
     * CropActivity or a listener's screen.
     */
    protected void onResume() {
        Thread cleaner = new Thread(new TempFileCleaner(this));
        cleaner.start();

        mainHelpButton.setEnabled(true);
        mainTroubleButton.setEnabled(true);
        mainMailButton.setEnabled(true);
        mainShareButton.setEnabled(true);
        mainLoadButton.setEnabled(true);
        AdManager.resumeBanner(adView);
        super.onResume();
    }
}
