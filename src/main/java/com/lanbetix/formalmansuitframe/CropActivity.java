package com.lanbetix.formalmansuitframe;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import unnamed.CropBitmapTask;
import unnamed.CropConfirmClickListener;
import unnamed.CropImageView;
import unnamed.CropResetClickListener;
import unnamed.CropHelpClickListener;
import unnamed.DisplayUtils;
import unnamed.LoadCropImageTask;

/**
 * Crop screen: shows the picked image (the intent's data) with a crop frame; confirm crops it and
 * opens the eraser on the result.
 */
public class CropActivity extends Activity {

    public Context context;
    public Uri imageUri;
    /** Path of the private copy of the picked image, set by LoadCropImageTask. */
    public String pickedImagePath;
    public ProgressDialog progressDialog;
    public CropImageView cropImageView;
    View resetButton, helpButton, confirmButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        context = this;
        imageUri = getIntent().getData();

        cropImageView = (CropImageView) findViewById(R.id.cropImageView);
        resetButton = findViewById(R.id.cropResetButton);
        resetButton.setOnClickListener(new CropResetClickListener(this));
        helpButton = findViewById(R.id.cropHelpButton);
        helpButton.setOnClickListener(new CropHelpClickListener(this));
        confirmButton = findViewById(R.id.cropConfirmButton);
        confirmButton.setOnClickListener(new CropConfirmClickListener(this));

        // The controls come on when the loaded image has faded in (ImageFadeInListener).
        setControlsEnabled(false);
        // Controls are disabled before loading, and CropImageView ignores touches while it is
        // disabled.
        new LoadCropImageTask(this).execute();
    }

    public void setControlsEnabled(boolean enabled) {
        cropImageView.setEnabled(enabled);
        resetButton.setEnabled(enabled);
        helpButton.setEnabled(enabled);
        confirmButton.setEnabled(enabled);
    }

    /**
     * Crops the picked image to the frame: images above getMaxPixelCount pixels are region
     * decoded, the crop is scaled down to getImagePixelCount pixels.
     */
    public void confirmCrop() {
        new CropBitmapTask(this, getMaxPixelCount(this), getImagePixelCount(this), getMaxDecodeSize(this)).execute();
    }

    public static void resetCrop(CropActivity activity) {
        activity.cropImageView.reset();
    }

    /**
     * Longest side of a whole-image decode: a square of getMaxPixelCount pixels.
     */
    public static int getMaxDecodeSize(Context context) {
        // For 8,388,608 pixels: sqrt gives 2896.3, truncated to 2896.
        return (int) Math.sqrt(getMaxPixelCount(context));
    }

    /**
     * Pixel count a crop is scaled down to: the display's, at most getMaxPixelCount.
     */
    public static int getImagePixelCount(Context context) {
        Point display = DisplayUtils.getDisplaySize(context);
        // A 1080 x 1920 display gives 2,073,600, below 8,388,608, so the display's count is used.
        return Math.min(display.x * display.y, getMaxPixelCount(context));
    }

    /**
     * Largest image the editor can hold: the app's heap shared by eight image-sized bitmaps (the
     * eraser's layers and its undo cache) at 4 bytes per pixel. A 256 MB heap gives 8,388,608.
     */
    public static int getMaxPixelCount(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Computed in long so the product can't overflow int. 256 * 1,048,576 / 4 / 8 = 8,388,608.
        return (int) (activityManager.getMemoryClass() * 1024L * 1024L / 4L / 8L);
    }

}
