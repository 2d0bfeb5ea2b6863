package com.ixdator.android.eraser;

import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.lanbetix.formalmansuitframe.EraserImageView;
import com.lanbetix.formalmansuitframe.R;

import unnamed.BaseActivity;
import unnamed.ButtonPairEndListener;
import unnamed.FileStore;
import unnamed.FeatherHelpClickListener;
import unnamed.FinishClickListener;
import unnamed.SaveClickListener;
import unnamed.PreviewToggleClickListener;
import unnamed.ToolSelectListener;
import unnamed.TouchForwardListener;

/**
 * Softens the alpha edge of the cut-out the eraser saved as "erased.bitmapbytes", then saves it.
 */
public class FeatherActivity extends BaseActivity {

  /** Two views made clickable together when the fade-in ends. */
  public static class ButtonPair {
    public View first;
    public View second;

    public ButtonPair(View first, View second) {
      this.first = first;
      this.second = second;
    }
  }

  // Feather width in image pixels for each tool button; index 0 leaves the edge as it is.
  private static final int[] featherWidths = { 0, 3, 6, 12 };

  public ProgressDialog progressDialog;
  public EraserImageView featherView;
  public Bitmap bitmap;          // the feathered result
  /**
   * Index into both toolButtons and featherWidths, so it must stay within 0..3.
   */
  public int selectedTool = 0;
  public boolean showOriginal = false;

  private Bitmap originalBitmap; // the cut-out as the eraser saved it
  private View[] toolButtons;
  private View toggleButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feather);

    View backButton = findViewById(R.id.featherBackButton);
    View helpButton = findViewById(R.id.featherHelpButton);
    View saveButton = findViewById(R.id.featherSaveButton);
    toggleButton = findViewById(R.id.featherToggleButton);
    featherView = (EraserImageView) findViewById(R.id.featherImageView);

    backButton.setOnClickListener(new FinishClickListener(this));
    helpButton.setOnClickListener(new FeatherHelpClickListener(this));
    saveButton.setOnClickListener(new SaveClickListener(this));
    toggleButton.setOnClickListener(new PreviewToggleClickListener(this));
    featherView.setOnTouchListener(new TouchForwardListener(this));
    // Back and save become clickable after the fade-in.
    backButton.setClickable(false);
    saveButton.setClickable(false);

    toolButtons = new View[] { findViewById(R.id.featherTool0), findViewById(R.id.featherTool1),
        findViewById(R.id.featherTool2), findViewById(R.id.featherTool3) };
    for (int i = 0; i < toolButtons.length; i++) {
      toolButtons[i].setOnClickListener(new ToolSelectListener(this, i));
    }

    originalBitmap = FileStore.bytesToBitmap(FileStore.loadBytes(this, "erased.bitmapbytes"));
    // The file is missing, unreadable or shorter than its 8-byte header, so there is nothing to
    // feather and the screen closes.
    if (originalBitmap == null) {
      finish();
      return;
    }
    // A mutable ARGB_8888 copy, so prepareFeather can write into it with setPixels while
    // originalBitmap stays the unchanged source for every tool change.
    bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
    updateToolUi();
    updatePreview();

    ObjectAnimator animator = ObjectAnimator.ofFloat(featherView, View.ALPHA, 0.0F, 1.0F);
    animator.setDuration(500L);
    // When the fade-in ends, the listener makes back and save clickable together.
    animator.addListener(new ButtonPairEndListener(new ButtonPair(backButton, saveButton)));
    animator.start();
  }

  @Override
  protected void onDestroy() {
    // A dialog still showing when the activity goes would leak its window.
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }

  public void updateToolUi() {
    for (int i = 0; i < toolButtons.length; i++) {
      toolButtons[i].setSelected(i == selectedTool);
    }
  }

  /** Shows the unfeathered cut-out or the feathered result. */
  public void updatePreview() {
    featherView.setBitmap(showOriginal ? originalBitmap : bitmap);
    toggleButton.setSelected(showOriginal);
    featherView.invalidate();
  }

  /**
   * Writes the cut-out into bitmap with its alpha falling off over the selected tool's width
   * towards the fully transparent pixels; colours, the interior and transparent areas stay.
   */
  public void prepareFeather() {
    int width = originalBitmap.getWidth();
    int height = originalBitmap.getHeight();
    int[] pixels = new int[width * height];
    originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);

    int featherWidth = featherWidths[selectedTool];
    if (featherWidth > 0) {
      // Distance of each pixel to the nearest fully transparent one (two-pass chamfer, 1 and 1.414).
      float[] dist = new float[width * height];
      // Larger than any distance the passes can produce, so a pixel left at far was reached by no
      // transparent pixel.
      float far = width + height;
      for (int i = 0; i < pixels.length; i++) {
        dist[i] = Color.alpha(pixels[i]) == 0 ? 0 : far;
      }
      final float diagonal = 1.4142f;
      // The forward pass takes the left, up, up-left and up-right neighbours and the backward pass
      // takes their mirrors. Together they carry the nearest transparent pixel's distance in from
      // every side.
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          int i = y * width + x;
          float d = dist[i];
          if (x > 0) d = Math.min(d, dist[i - 1] + 1);
          if (y > 0) {
            d = Math.min(d, dist[i - width] + 1);
            if (x > 0) d = Math.min(d, dist[i - width - 1] + diagonal);
            if (x < width - 1) d = Math.min(d, dist[i - width + 1] + diagonal);
          }
          dist[i] = d;
        }
      }
      for (int y = height - 1; y >= 0; y--) {
        for (int x = width - 1; x >= 0; x--) {
          int i = y * width + x;
          float d = dist[i];
          if (x < width - 1) d = Math.min(d, dist[i + 1] + 1);
          if (y < height - 1) {
            d = Math.min(d, dist[i + width] + 1);
            if (x < width - 1) d = Math.min(d, dist[i + width + 1] + diagonal);
            if (x > 0) d = Math.min(d, dist[i + width - 1] + diagonal);
          }
          dist[i] = d;
        }
      }
      // A pixel next to the transparent area keeps 1/(w+1) of its alpha, one w+1 away keeps all.
      for (int i = 0; i < pixels.length; i++) {
        int alpha = Color.alpha(pixels[i]);
        if (alpha > 0 && dist[i] < featherWidth + 1) {
          // With width 6 and alpha 255: dist 1 gives 255 * 1 / 7 = 36.4, so 36. Dist 3 gives 109.
          // From dist 7 on, alpha is unchanged. Transparent pixels have alpha 0 and are skipped.
          alpha = Math.round(alpha * dist[i] / (featherWidth + 1));
          // Only the alpha byte is replaced and the RGB is kept. The new alpha is never above the
          // old one, so it stays within 0..255.
          pixels[i] = (alpha << 24) | (pixels[i] & 0x00FFFFFF);
        }
      }
    }
    // With width 0 this writes the original pixels back, undoing an earlier feather.
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
  }
}
