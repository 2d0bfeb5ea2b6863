/*
 * Hosts a photo-eraser editor that keeps two drawable layers over one image: an eraser layer
 * (eraserBitmap), which holds the visible result, and a marker layer (extractorBitmap), which
 * holds keep and remove marks. onTouch sends each gesture to the selected tool, which draws on a
 * layer through Porter-Duff paints, starts a flood fill in auto mode, or hands the gesture to the
 * view for zooming. Each finished stroke copies the layer into a snapshot named by FileStore,
 * caches it in an LruCache and saves it through a task. The undo and redo lists hold only those
 * names, and entry 0 of an undo list is the current state. onCreate assigns neither canvases nor
 * layer bitmaps, so they must be set before any tool, undo or redo code runs; loading starts once
 * from onResume.
 */
package com.ixdator.android.eraser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbetix.formalmansuitframe.EraserImageView;
import com.lanbetix.formalmansuitframe.R;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.EraserButtonClickListener;
import unnamed.DeleteFileTask;
import unnamed.LoadAndShowImageTask;
import unnamed.LoadAndMoveImageTask;
import unnamed.SaveBitmapTask;
import unnamed.UndoTask;
import unnamed.RedoTask;
import unnamed.ClearEditsTask;
import unnamed.RefreshTask;
import unnamed.FloodFillTask;
import unnamed.HelpClickListener;
import unnamed.DismissDialogListener;
import unnamed.ConfirmClickListener;
import unnamed.CancelDialogListener;
import unnamed.ExitDialogListener;
import unnamed.FeatherClickListener;
import unnamed.ToggleClickListener;
import unnamed.CursorOffsetListener;
import unnamed.BrushSizeListener;
import unnamed.BitmapCache;
import unnamed.ImageLoadTask;
import unnamed.SaveUndoTask;
import unnamed.AdManager;
import unnamed.FileStore;

/**
 * Acts as the click listener for every tool and undo button and as the touch listener for the
 * image view, so onClick and onTouch dispatch on view ids and on the selected state of the
 * buttons.
 */
public class EraserActivity extends BaseActivity implements View.OnClickListener,
    View.OnTouchListener {

  /**
   * Reset to false by every touch on the image and by every click except the auto button; this
   * class never sets it to true.
   */
  public boolean changed = false;

  /**
   * Bundle keys under which onSaveInstanceState stores the undo and redo name lists, the slider
   * values and the selected tool ids, and under which onCreate and onRestoreInstanceState read
   * them back.
   */
  private final String eraserUndoKey    = "KEY_OF_UNDO_ARRAY_LIST_ERASER";
  private final String eraserRedoKey    = "KEY_OF_REDO_ARRAY_LIST_ERASER";
  private final String extractorUndoKey = "KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR";
  private final String extractorRedoKey = "KEY_OF_REDO_ARRAY_LIST_EXTRACTOR";
  private final String eraserWidthKey    = "KEY_OF_ERASER_WIDTH_DIP";
  private final String autoThresholdKey  = "KEY_OF_AUTO_THRESHOLD";
  private final String selectedEraserButtonKey    = "KEY_OF_SELECTED_ERASER_BUTTON_ID";
  private final String selectedExtractorButtonKey = "KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID";

  // Ad
  AdView adView;

  // Utility
  public long delayMillis = 10;
  // Undo history limit; ImageLoadTask sets it from free storage (5..200).
  public long maxUndoRedoCount = 5;

  /**
   * Picks the bright or the dark checkerboard in updateBackgroundColor; the value survives
   * recreation under its own Bundle key.
   */
  public boolean isBright = true;
  /**
   * Copy of the eraser layer taken when marker mode is first entered while this is null;
   * runWaterShed reads its pixels as the image input and takes the width and height from it.
   */
  public Bitmap  eraserSnapshot = null;

  // image base infomation
  public double imageWidth;
  /**
   * Image size in pixels, used by the repair tool to clamp the right and bottom edges of
   * dirtyRect.
   */
  public double imageHeight;

  // Application base
  FrameLayout frameLayout;
  ImageView   backgroundColorButton;
  /**
   * Dismissed in onDestroy before super.onDestroy so it is not left showing over a destroyed
   * activity.
   */
  public ProgressDialog progressDialog;

  // Title area
  public Button    titleBackButton;
  TextView         offsetSeekBarTitle;
  SeekBar          offsetSeekBar;
  public ImageView doneButton;

  // Image Area
  public EraserImageView imageView;

  // Extractor View
  public Bitmap      extractorBitmap; // drawing layer (marker)
  /**
   * Scratch layer for the repair tool: each repair step is composed on tempCanvas first, and only
   * its dirtyRect is copied into the eraser layer.
   */
  public Bitmap      tempBitmap;
  /**
   * Names of marker-layer snapshots, newest first; they are kept in the instance state so that
   * recreation restores them.
   */
  public ArrayList<String> extractorUndoList, extractorRedoList;
  /**
   * Maps snapshot names to bitmaps for both layers; on a miss, redraw code loads the bytes through
   * FileStore and puts the decoded bitmap back.
   */
  public LruCache   bitmapCache;
  public Canvas      extractorCanvas;
  public Canvas      tempCanvas;
  /**
   * Marker brush: SRC mode writes the brush colour as it is, and with anti-aliasing off the stroke
   * edges keep that exact colour instead of partial blends.
   */
  Paint              extractorPaint;
  LinearLayout       extractorPanel;
  Button             extractorKeepButton, extractorRemoveButton, extractorUnselectButton, extractorZoomButton;
  Button             extractorUndoButton, extractorRedoButton;
  /**
   * Tool ids restored in onCreate; selectExtractorTool keeps selectedExtractorButtonId current,
   * and onClick passes it to selectEraserTool so the extractor panel reopens on the last marker
   * tool.
   */
  public int         selectedEraserButtonId;
  public int         selectedExtractorButtonId;

  // Eraser View
  public Bitmap      originalBitmap;
  /**
   * The visible result: erasing clears its pixels, and repair and watershed write pixels back into
   * it.
   */
  public Bitmap      eraserBitmap; // drawing layer (eraser)
  /**
   * Raw lists of snapshot names for the eraser layer, so every read casts to String; entry 0 of
   * the undo list is the current state, which is why undo needs at least two entries.
   */
  public ArrayList   eraserUndoList, eraserRedoList;
  public Canvas      eraserCanvas;
  Paint              eraserPaint;
  Paint              maskPaint;
  Paint              cursorPaint;
  /**
   * SRC_IN keeps the source pixels only where the destination already has alpha, so the repair
   * tool fills the area it has covered with original image pixels.
   */
  Paint              originalMaskPaint;
  Paint              compositePaint;
  /**
   * Area changed by one repair step, in image pixels; it limits the compositing work to the
   * stroke's bounding box.
   */
  Rect               dirtyRect;
  TextView           seekBarTitle;
  SeekBar            seekBar;
  TextView           seekBarValue;
  public ImageView   undoButton, redoButton;

  // Buttons Area
  public ImageView autoButton;
  public ImageView extractorButton;
  ImageView manualButton;
  ImageView repairButton;
  ImageView eraserZoomButton;

  // Free scroll, can't erase
  Boolean   multiTouch = false;

  // for Move check
  int touchMoveCount = 0;

  // flags
  boolean markerActive = false;
  /**
   * Set by runWaterShed; finishMarkerEditing pushes an eraser undo entry only when it is true.
   */
  boolean waterShedResult = false;

  /**
   * Makes sure ImageLoadTask starts only once per activity instance, even though onResume runs
   * again after every pause.
   */
  private boolean loadStarted = false;

  static {
    // Loads the native library that provides the two native methods below; if the library is
    // missing, loading the class fails.
    System.loadLibrary("eraser");
  }
  /**
   * Reads the image pixels and marker pixels as ARGB ints of width*height each; after the call,
   * runWaterShed copies the img array into the eraser layer.
   */
  private native boolean nativeWaterShed(int[] img, int[] marker, int width,
      int height);
  /**
   * Public so that code outside this class can fill from seedIndex, which is an index into the
   * row-major pixel array, using the given tolerance.
   */
  public native void nativeFloodFill(int[] pixels, int width, int height, int seedIndex,
      int tolerance);

  /**
   * Passes the image only as the Intent data URI; onCreate does not read it.
   */
  public static void start(Context context, Uri uri) {
    Intent intent = new Intent(context, EraserActivity.class);
    intent.setData(uri);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_eraser);
    // Title area
    titleBackButton = (Button) findViewById(R.id.eraserTitleAndBackButton);
    // The title bar holds the cursor-offset slider, help, back and done; back and done stay
    // unclickable until setControlsEnabled(true) is called.
    offsetSeekBar = (SeekBar) findViewById(R.id.eraserOffsetSeekBar);
    offsetSeekBarTitle = (TextView) findViewById(R.id.eraserOffsetSeekBarTitleTextView);
    Button helpButton = (Button) findViewById(R.id.eraserHelpButton);
    doneButton = (ImageView) findViewById(R.id.eraserDoneButton);

    // Title area
    titleBackButton.setOnClickListener(new EraserButtonClickListener(this)); // BackButton
    titleBackButton.setClickable(false); // Disable
    helpButton.setOnClickListener(new HelpClickListener(this));
    doneButton.setOnClickListener(new FeatherClickListener(this));
    doneButton.setClickable(false); // Disable

    // background
    frameLayout = (FrameLayout) findViewById(R.id.eraserFrameLayout);
    backgroundColorButton = (ImageView) findViewById(R.id.eraserBackgroundColorButton);
    backgroundColorButton.setOnClickListener(new ToggleClickListener(this));

    // Light background
    this.isBright = true;

    // isBright is set to true first and then replaced by the saved value, so a first launch always
    // starts with the bright background.
    if (savedInstanceState != null) {
      isBright = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
    }
    updateBackgroundColor();

    // EraserImageView
    imageView = (EraserImageView) findViewById(R.id.eraserImageView);
    imageView.setOnTouchListener(this);

    // Extractor View
    extractorPanel = (LinearLayout) findViewById(R.id.eraserExtractorPanel);
    extractorKeepButton = (Button) findViewById(R.id.eraserExtractorKeepButton);
    extractorRemoveButton = (Button) findViewById(R.id.eraserExtractorRemoveButton);
    extractorUnselectButton = (Button) findViewById(R.id.eraserExtractorUnselectButton);
    extractorZoomButton = (Button) findViewById(R.id.eraserExtractorZoomButton);
    extractorUndoButton = (Button) findViewById(R.id.eraserExtractorUndoButton);
    extractorRedoButton = (Button) findViewById(R.id.eraserExtractorRedoButton);

    extractorKeepButton.setOnClickListener(this);
    extractorRemoveButton.setOnClickListener(this);
    extractorUnselectButton.setOnClickListener(this);
    extractorZoomButton.setOnClickListener(this);
    extractorUndoButton.setOnClickListener(this);
    extractorRedoButton.setOnClickListener(this);
    extractorKeepButton.setSelected(false);
    extractorRemoveButton.setSelected(false);
    extractorUnselectButton.setSelected(false);
    extractorZoomButton.setSelected(false);

    // Eraser View
    seekBarTitle = (TextView) findViewById(R.id.eraserSeekBarTitleTextView);
    seekBar = (SeekBar) findViewById(R.id.eraserSeekBar);
    seekBarValue = (TextView) findViewById(R.id.eraserSeekBarValueTextView);
    // Eraser undo and redo buttons; their enabled state comes only from
    // updateEraserUndoRedoButtons.
    undoButton = (ImageView) findViewById(R.id.eraserUndoButton);
    redoButton = (ImageView) findViewById(R.id.eraserRedoButton);
    undoButton.setOnClickListener(this);
    redoButton.setOnClickListener(this);

    // Buttons Area
    extractorButton = (ImageView) findViewById(R.id.eraserExtractorButton);
    autoButton = (ImageView) findViewById(R.id.eraserAutoButton);
    manualButton = (ImageView) findViewById(R.id.eraserManualButton);
    repairButton = (ImageView) findViewById(R.id.eraserRepairButton);
    eraserZoomButton = (ImageView) findViewById(R.id.eraserZoomButton);
    extractorButton.setOnClickListener(this);
    autoButton.setOnClickListener(this);
    manualButton.setOnClickListener(this);
    repairButton.setOnClickListener(this);
    eraserZoomButton.setOnClickListener(this);
    extractorButton.setSelected(false);
    autoButton.setSelected(false);
    manualButton.setSelected(false);
    repairButton.setSelected(false);
    eraserZoomButton.setSelected(false);

    // extractor brush
    extractorPaint = new Paint();
    // Keep and remove marks replace marker pixels with the brush colour (see selectExtractorTool);
    // the round cap and join make strokes look like a chain of circles.
    extractorPaint.setXfermode(new PorterDuffXfermode(
        PorterDuff.Mode.SRC));
    extractorPaint.setStrokeCap(Paint.Cap.ROUND);
    extractorPaint.setStrokeJoin(Paint.Join.ROUND);
    extractorPaint.setAntiAlias(false);
    extractorPaint.setColor(Color.BLUE);

    // eraser brush
    eraserPaint = new Paint();
    // CLEAR makes every pixel under the stroke fully transparent, and anti-aliasing softens the
    // edge of the erased area.
    eraserPaint.setXfermode(new PorterDuffXfermode(
        PorterDuff.Mode.CLEAR));
    eraserPaint.setStrokeCap(Paint.Cap.ROUND);
    eraserPaint.setStrokeJoin(Paint.Join.ROUND);
    eraserPaint.setAntiAlias(true);

    // Mask
    maskPaint = new Paint();
    maskPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(
        new float[] { 0f, 0f, 0f, 255f, 0f, 0f, 0f, 0f, 255f, 0f, 0f, 0f,
            0f, 255f, 0f, 0f, 0f, 0f, 255f, 0f })));

    // cursor pen brush
    cursorPaint = new Paint();
    // Cursor paint draws the repair stroke on tempCanvas; only its coverage matters there, because
    // originalMaskPaint then replaces its colour.
    cursorPaint.setColor(Color.WHITE);
    cursorPaint.setStrokeCap(Paint.Cap.ROUND);
    cursorPaint.setStrokeJoin(Paint.Join.ROUND);
    cursorPaint.setAntiAlias(true);

    // rt OriginalImage mask
    originalMaskPaint = new Paint();
    originalMaskPaint.setXfermode(new PorterDuffXfermode(
        PorterDuff.Mode.SRC_IN));

    // eraser -> View 
    compositePaint = new Paint();
    // SRC copies tempBitmap into the eraser layer as it is, including transparent pixels, so the
    // dirtyRect of the eraser layer is replaced rather than blended.
    compositePaint.setXfermode(new PorterDuffXfermode(
        PorterDuff.Mode.SRC));

    // Canvas update rect
    dirtyRect = new Rect();

    // setProgress runs before the listener is attached, so the listener is not called for it; that
    // is why the offset is also pushed to the view directly. The cursor offset therefore starts at
    // its maximum of 90.
    offsetSeekBar.setMax(90); // Maximum value
    offsetSeekBar.setProgress(90);
    imageView.setCursorOffsetDip(offsetSeekBar.getProgress());
    offsetSeekBar.setOnSeekBarChangeListener(new CursorOffsetListener(this));
    
    // One slider serves both the brush width and the auto threshold; selectEraserTool loads
    // whichever value the tool uses, cut to int, so 15.7 shows as 15, and 50 is the upper limit
    // for both.
    seekBar.setMax(50); // Maximum value
    seekBar.setOnSeekBarChangeListener(new BrushSizeListener(this));

    // Use a quarter of the currently free VM memory for the cache
    final int cacheSize = (int) ((Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 4L);
    // The size is a quarter of the headroom the VM has left: with max 256 MB, total 64 MB and free
    // 16 MB, used is 48 MB, headroom is 208 MB, and the cache gets 52 MB.
    bitmapCache = new BitmapCache(this, cacheSize);

    // On recreation the saved name lists replace fresh ones, so the snapshots named in them stay
    // reachable through the cache or FileStore.
    if (savedInstanceState != null) {
      eraserUndoList = savedInstanceState.getStringArrayList(eraserUndoKey);
      eraserRedoList = savedInstanceState.getStringArrayList(eraserRedoKey);
    } else {
      eraserUndoList = new ArrayList<String>();
      eraserRedoList = new ArrayList<String>();
    }
    // Both eraser buttons start disabled; updateEraserUndoRedoButtons(true) is needed to re-enable
    // them from the list sizes.
    updateEraserUndoRedoButtons(false);

    if (savedInstanceState != null) {
      extractorUndoList = savedInstanceState.getStringArrayList(extractorUndoKey);
      extractorRedoList = savedInstanceState.getStringArrayList(extractorRedoKey);
    } else {
      extractorUndoList = new ArrayList<String>();
      extractorRedoList = new ArrayList<String>();
    }
    updateExtractorUndoRedoButtons(false);

    // Defaults for the slider values; onRestoreInstanceState runs after onCreate and replaces them
    // when saved values exist.
    eraserWidthDip = 15;
    autoThreshold = 25;
    
    // The restored ids are only stored here; onCreate itself selects no tool.
    if (savedInstanceState != null) {
      selectedEraserButtonId = savedInstanceState.getInt(selectedEraserButtonKey);
      selectedExtractorButtonId = savedInstanceState.getInt(selectedExtractorButtonKey);
    } else {
      selectedEraserButtonId = manualButton.getId();
      selectedExtractorButtonId = extractorKeepButton.getId();
    }

    // Sliders stay disabled until a tool that uses them is selected.
    setToolControlsEnabled(false);

    String adsUnitId = "";
    // The same adView is passed to AdManager for resume, pause and destroy in the matching
    // lifecycle methods.
    adView = AdManager.createBanner(this, adsUnitId, R.id.eraserFrameLayoutForAdView);
  }

  @Override
  protected void onDestroy() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    AdManager.destroyBanner(adView);
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Consuming BACK here means the activity never finishes directly; leaving goes through the
    // stop-editing dialog.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showStopEditingDialog();
      return true;
    } // if

    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onResume() {
    AdManager.resumeBanner(adView);
    super.onResume();

    // Start image load thread once
    if (loadStarted == false) {
      loadStarted = true;
      new ImageLoadTask(this).execute();
    }
  }

  @Override
  protected void onPause() {
    AdManager.pauseBanner(adView);
    super.onPause();
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onSaveInstanceState(Bundle savedInstanceState) {
    savedInstanceState.putStringArrayList(eraserUndoKey, eraserUndoList);
    savedInstanceState.putStringArrayList(eraserRedoKey, eraserRedoList);

    savedInstanceState.putStringArrayList(extractorUndoKey, extractorUndoList);
    savedInstanceState.putStringArrayList(extractorRedoKey, extractorRedoList);

    savedInstanceState.putDouble(eraserWidthKey, eraserWidthDip);
    savedInstanceState.putDouble(autoThresholdKey,  autoThreshold);
    
    savedInstanceState.putBoolean("KEY_OF_IS_BRIGHT", isBright);
    
    // Select tool
    int selectedEraserButtonId = manualButton.getId();
    if (extractorButton.isSelected()) {
      selectedEraserButtonId = extractorButton.getId();
    } else if (autoButton.isSelected()) {
      selectedEraserButtonId =autoButton.getId();
    } else if (repairButton.isSelected()) {
      selectedEraserButtonId =repairButton.getId();
    } else if (eraserZoomButton.isSelected()) {
      selectedEraserButtonId =eraserZoomButton.getId();
    }
    savedInstanceState.putInt(selectedEraserButtonKey, selectedEraserButtonId);
    
    // extractor Tool
    int selectedExtractorButtonId = extractorKeepButton.getId();
    if (extractorRemoveButton.isSelected()) {
      selectedExtractorButtonId = extractorRemoveButton.getId();
    } else if (extractorUnselectButton.isSelected()) {
      selectedExtractorButtonId = extractorUnselectButton.getId();
    } else if (extractorZoomButton.isSelected()) {
      selectedExtractorButtonId = extractorZoomButton.getId();
    }
    savedInstanceState.putInt(selectedExtractorButtonKey, selectedExtractorButtonId);
    
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    try {
      // Any exception while reading leaves the defaults from onCreate in place.
      eraserWidthDip = savedInstanceState.getDouble(eraserWidthKey);
      autoThreshold = savedInstanceState.getDouble(autoThresholdKey);
    } catch (Exception e) {
    }
  }

  // true => enable by list state, false => disable both
  public void updateEraserUndoRedoButtons(boolean update) {
    // Undo needs at least two names because entry 0 is the current state; both buttons stay
    // disabled while marker mode is active. Example: undo [B, A] and redo [] enable undo only.
    if (update) {
      if (eraserUndoList.size() > 1 && !markerActive) {
        undoButton.setEnabled(true);
      } else {
        undoButton.setEnabled(false);
      }

      if (eraserRedoList.size() > 0 && !markerActive) {
        redoButton.setEnabled(true);
      } else {
        redoButton.setEnabled(false);
      }
    } else {
      undoButton.setEnabled(false);
      redoButton.setEnabled(false);
    }
  }

  /**
   * Enables or disables both sliders and their labels together; selectEraserTool and
   * selectExtractorTool turn them off for the zoom tools.
   */
  public void setToolControlsEnabled(Boolean enabled) {
    seekBarTitle.setEnabled(enabled);
    seekBarValue.setEnabled(enabled);
    seekBar.setEnabled(enabled);

    offsetSeekBarTitle.setEnabled(enabled);
    offsetSeekBar.setEnabled(enabled);
  }

  /** Makes the title back button and the done button clickable (onCreate leaves them not). */
  public void setControlsEnabled(boolean enabled) {
    titleBackButton.setClickable(enabled);
    doneButton.setClickable(enabled);
  }

  /**
   * INVISIBLE rather than GONE, so hiding the panel keeps its space in the layout.
   */
  private void setExtractorPanelVisible(Boolean visible) {
    if (visible) {
      extractorPanel.setVisibility(View.VISIBLE);
    } else {
      extractorPanel.setVisibility(View.INVISIBLE);
    }
  }

  // for update extractor layer; true => enable by list state, false => disable all
  public void updateExtractorUndoRedoButtons(boolean update) {
    // The labels show step counts: undo [D, C, B, A] shows "3" because the current state is not a
    // step back, and redo [E, F] shows "2". Disabling both keeps the current labels.
    if (update) {
      if (extractorUndoList.size() > 1) {
        extractorUndoButton.setEnabled(true);
        extractorUndoButton.setText(String.valueOf(extractorUndoList.size() - 1));
      } else {
        extractorUndoButton.setEnabled(false);
        extractorUndoButton.setText(getText(R.string.undo));
      }

      if (extractorRedoList.size() > 0) {
        extractorRedoButton.setEnabled(true);
        extractorRedoButton.setText(String.valueOf(extractorRedoList.size()));
      } else {
        extractorRedoButton.setEnabled(false);
        extractorRedoButton.setText(getText(R.string.redo));
      }
    } else {
      // disable all
      extractorUndoButton.setEnabled(false);
      extractorRedoButton.setEnabled(false);
    }
  }

  /**
   * Restores entry 1 and drops entry 0, handing its name to DeleteFileTask; this method never adds
   * to the redo list. With one entry or none it does nothing.
   */
  public static void undoEraser(EraserActivity caller) {
	if (caller.eraserUndoList.size() > 1) {
		String prev = (String) caller.eraserUndoList.get(1);
		Bitmap prevBitmap = (Bitmap) caller.bitmapCache.get(prev);
		// On a cache miss, the snapshot is decoded from storage and cached for later use.
		if (prevBitmap == null) {
			byte[] bytes = FileStore.loadBytes(caller, prev);
			prevBitmap = FileStore.bytesToBitmap(bytes);
			caller.bitmapCache.put(prev, prevBitmap);
		}

		// The canvas is cleared first because drawBitmap with a null paint blends over what is
		// already there; without this, the snapshot's transparent pixels would keep the erased
		// state's leftovers.
		caller.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR); // fill canvas trasparent pixels
		caller.eraserCanvas.drawBitmap(prevBitmap, 0, 0, null);

		// remove old data
		String droppedFileName = (String) caller.eraserUndoList.remove(0);
		// Deleting the file of the dropped entry means that state can no longer be reached; this
		// method does not invalidate the view.
		new DeleteFileTask(caller, droppedFileName).execute();
	}
  }
  
  /**
   * Disables both buttons first; they are left disabled here. The mutable ARGB_8888 copy stays
   * unchanged when later strokes draw on eraserBitmap.
   */
  public void pushEraserUndo() {
    updateEraserUndoRedoButtons(false);

    Bitmap copyBitmap = eraserBitmap.copy(Bitmap.Config.ARGB_8888, true);
	String undoFileName = FileStore.createUndoRedoFileName();
    // The name goes in at index 0, which makes it the current state, and it is cached before
    // SaveUndoTask writes it, so an undo straight away can hit the cache.
    eraserUndoList.add(0, undoFileName);
    bitmapCache.put(undoFileName, copyBitmap);
    new SaveUndoTask(this, copyBitmap, undoFileName).execute();
  }

  private void redrawEraserLayer() {
	// Redraws the layer from the current state, entry 0, which throws away any stroke drawn since
	// the last push; onTouch uses this when a second finger lands early.
	if (eraserUndoList.size() > 0) {
		String filename = (String) eraserUndoList.get(0);

		// Get from LruCache or from storage
		Bitmap fromBitmap = (Bitmap) bitmapCache.get(filename);
		if (fromBitmap == null) {
			// If not on LruCache, get from storage
			byte[] bytes = FileStore.loadBytes(this, filename);
			fromBitmap = FileStore.bytesToBitmap(bytes);
			bitmapCache.put(filename, fromBitmap);
		}
		eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR); // fill canvas trasparent pixels

		// draw data
		eraserCanvas.drawBitmap(fromBitmap, 0, 0, null);
		// invalidate and update
		imageView.invalidate();
	}
}

  private void pushExtractorUndo() {
    // Deactivate use control
    updateExtractorUndoRedoButtons(false);

    // Same steps as pushEraserUndo but for the marker layer, and the file is written by
    // SaveBitmapTask.
    Bitmap copyBitmap = extractorBitmap.copy(Bitmap.Config.ARGB_8888, true);
	String undoFileName = FileStore.createUndoRedoFileName();
	bitmapCache.put(undoFileName, copyBitmap);
    extractorUndoList.add(0, undoFileName);
    new SaveBitmapTask(this, copyBitmap, undoFileName).execute();
  }

  private void redrawExtractorLayer() {
	if (extractorUndoList.size() > 0) {
		String filename = extractorUndoList.get(0);

		// Get from LruCache or from storage
		Bitmap fromBitmap = (Bitmap) bitmapCache.get(filename);
		if (fromBitmap == null) {
			// If not on LruCache, get from storage
			byte[] bytes = FileStore.loadBytes(this, filename);
			fromBitmap = FileStore.bytesToBitmap(bytes);
			bitmapCache.put(filename, fromBitmap);
		}
		extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR); // fill canvas trasparent pixels

		// draw data
		extractorCanvas.drawBitmap(fromBitmap, 0, 0, null);
		// invalidate and update
		imageView.invalidate();
	}
  }

  /**
   * Runs after each marker change (a stroke, an undo or a redo) so that RefreshTask can update the
   * layers from the new marker state.
   */
  private void refreshLayers() {
	new RefreshTask(this).execute();
  }

  public void updateBackgroundColor() {
	  Resources res = this.getResources();
	  if(isBright) {
	    frameLayout.setBackgroundDrawable(
	            res.getDrawable(R.drawable.transparent_repeat_bright));
	  } else {
		frameLayout.setBackgroundDrawable(
	            res.getDrawable(R.drawable.transparent_repeat_dark));
	  }
  }

  /**
   * Switches the marker brush: keep paints blue with the original shown, remove paints red without
   * it, and unselect clears marker pixels while keeping the colour and the showOriginal setting of
   * the previous tool. Zoom leaves the paint unchanged and turns off the sliders. Ids that match
   * no button change nothing.
   */
  private void selectExtractorTool(int button) {
    if (button == extractorKeepButton.getId()) {
      selectedExtractorButtonId = button;
      extractorKeepButton.setSelected(true);
      extractorRemoveButton.setSelected(false);
      extractorUnselectButton.setSelected(false);
      extractorZoomButton.setSelected(false);

      imageView.setMode(5); // extractor keep
      extractorPaint.setColor(Color.BLUE);
      extractorPaint.setXfermode(new PorterDuffXfermode(
          PorterDuff.Mode.SRC));
      imageView.setShowOriginal(true);
      
      setToolControlsEnabled(true);

    } else if (button == extractorRemoveButton.getId()) {
      selectedExtractorButtonId = button;
      extractorKeepButton.setSelected(false);
      extractorRemoveButton.setSelected(true);
      extractorUnselectButton.setSelected(false);
      extractorZoomButton.setSelected(false);

      imageView.setMode(6); // extractor remove
      extractorPaint.setColor(Color.RED);
      extractorPaint.setXfermode(new PorterDuffXfermode(
          PorterDuff.Mode.SRC));
      imageView.setShowOriginal(false);
      
      setToolControlsEnabled(true);

    } else if (button == extractorUnselectButton.getId()) {
      selectedExtractorButtonId = button;
      extractorKeepButton.setSelected(false);
      extractorRemoveButton.setSelected(false);
      extractorUnselectButton.setSelected(true);
      extractorZoomButton.setSelected(false);

      imageView.setMode(7); // extractor unselect
      extractorPaint.setXfermode(new PorterDuffXfermode(
          PorterDuff.Mode.CLEAR));
      
      setToolControlsEnabled(true);

    } else if (button == extractorZoomButton.getId()) {
      selectedExtractorButtonId = button;
      extractorKeepButton.setSelected(false);
      extractorRemoveButton.setSelected(false);
      extractorUnselectButton.setSelected(false);
      extractorZoomButton.setSelected(true);

      imageView.setMode(8); // extractor zoom
      
      setToolControlsEnabled(false);
    }
  }

  /**
   * The extractor branch takes the eraser snapshot only when none exists, so going back to marker
   * mode later reuses the first snapshot; the other branches do not clear markerActive, which
   * finishMarkerEditing does.
   */
  public final void selectEraserTool(int button, int initialExtractorButton) {
    if (button == extractorButton.getId()) {
      extractorButton.setSelected(true);
      autoButton.setSelected(false);
      manualButton.setSelected(false);
      repairButton.setSelected(false);
      eraserZoomButton.setSelected(false);
      
      // Enter marker mode only once
      if(!markerActive) {
	    markerActive = true;
	    seekBarTitle.setText(getResources().getString(R.string.marker_size));
	    seekBar.setProgress((int) eraserWidthDip);
	    updateSeekBarValueText();
	    updateEraserUndoRedoButtons(false);
		if(eraserSnapshot==null) {
			// eraser snap shot
			eraserSnapshot = eraserBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
      }

      setExtractorPanelVisible(true);

      // Opens the panel on the marker tool passed in, which onClick always takes from
      // selectedExtractorButtonId.
      selectExtractorTool(initialExtractorButton);

    } else if (button == autoButton.getId()) {
      extractorButton.setSelected(false);
      autoButton.setSelected(true);
      manualButton.setSelected(false);
      repairButton.setSelected(false);
      eraserZoomButton.setSelected(false);
      
      seekBarTitle.setText(getResources().getString(R.string.auto_threshold));
      seekBar.setProgress((int) autoThreshold);
      updateSeekBarValueText();

      imageView.setMode(1); // auto eraser
      imageView.setShowOriginal(false);
      
      setToolControlsEnabled(true);
      setExtractorPanelVisible(false);

    } else if (button == manualButton.getId()) {
      extractorButton.setSelected(false);
      autoButton.setSelected(false);
      manualButton.setSelected(true);
      repairButton.setSelected(false);
      eraserZoomButton.setSelected(false);
      
      seekBarTitle.setText(getResources().getString(R.string.manual_size));
      seekBar.setProgress((int) eraserWidthDip);
      updateSeekBarValueText();

      imageView.setMode(2); // manual eraser
      imageView.setShowOriginal(false);

      setToolControlsEnabled(true);
      setExtractorPanelVisible(false);

    } else if (button == repairButton.getId()) {
      extractorButton.setSelected(false);
      autoButton.setSelected(false);
      manualButton.setSelected(false);
      repairButton.setSelected(true);
      eraserZoomButton.setSelected(false);
      
      seekBarTitle.setText(getResources().getString(R.string.repair_size));
      seekBar.setProgress((int) eraserWidthDip);
      updateSeekBarValueText();

      imageView.setMode(3); // repair
      imageView.setShowOriginal(true);

      setToolControlsEnabled(true);
      setExtractorPanelVisible(false);

    } else if (button == eraserZoomButton.getId()) {
      extractorButton.setSelected(false);
      autoButton.setSelected(false);
      manualButton.setSelected(false);
      repairButton.setSelected(false);
      eraserZoomButton.setSelected(true);
      
      imageView.setMode(4); // eraser zoom

      setToolControlsEnabled(false);
      setExtractorPanelVisible(false);
    }
    // 画像も無効化
    imageView.invalidate();
  }

  /**
   * Pads single digits with a leading space so the label width stays steady: 7 shows as " 7" and
   * 15 shows as "15".
   */
  public final void updateSeekBarValueText() {
    int progress = seekBar.getProgress();

    if (progress < 10)
      seekBarValue.setText(" " + progress);
    else seekBarValue.setText(String.valueOf(progress));
  }

  /**
   * Leaves marker mode; a watershed result already written into the eraser layer becomes a new
   * eraser undo entry before the buttons are disabled and ClearEditsTask runs.
   */
  public final void finishMarkerEditing() {
    markerActive = false;
    if (waterShedResult) {
      // 輪郭データが、eraserに焼き込まれている場合は
      // Undo可能状態に
      waterShedResult = false;
      pushEraserUndo();
    }
	// Update buttons
	updateEraserUndoRedoButtons(false);
	new ClearEditsTask(this).execute();
  }

  /**
   * Requires eraserSnapshot to be set, which happens when marker mode is entered, and
   * extractorBitmap to be at least as large, because both are read with the snapshot's width and
   * height. The eraser layer is overwritten even when the native call returns false.
   */
  public final boolean runWaterShed() {
    boolean result = false;

    int width = eraserSnapshot.getWidth();
    int height = eraserSnapshot.getHeight();
    int[] imageArray = new int[width * height];
    int[] extractorArray = new int[width * height];

    eraserSnapshot.getPixels(imageArray, 0, width, 0, 0, width, height);
    extractorBitmap.getPixels(extractorArray, 0, width, 0, 0, width, height);

    result = nativeWaterShed(imageArray, extractorArray, width, height);

    eraserBitmap.setPixels(imageArray, 0, width, 0, 0, width, height);
    waterShedResult = result;

    return result;
  }

  // Cursor seek a pixel and do floodFill
  public final void floodFillAtCursor() {
    // The cursor point is in image pixels, cut to int, so it can be compared with the visible rect
    // and used with getPixel.
    int x = (int) imageView.getCursorPointXOnImage();
    int y = (int) imageView.getCursorPointYOnImage();

    Rect rect = imageView.getVisibleRectOnImage();
    if (rect != null) {
      int l = rect.left;
      int t = rect.top;
      int r = rect.right;
      int b = rect.bottom;
      int w = r - l;
      int h = b - t;

      // A fill starts only strictly inside the visible rect and on a pixel that is not yet
      // transparent. With rect (0, 0, 500, 400), x must lie in 1..499 and y in 1..399.
      if (w == 0 || h == 0 || x < l + 1 || y < t + 1 || x > r - 1
          || y > b - 1 ||                            // out of VisibleRectOnImage
          Color.alpha(eraserBitmap.getPixel(x, y)) == 0) {  // selected pixel is already transparent
        return;
      }

      // The fill itself runs in FloodFillTask, given the visible rect's width, height and origin
      // and the cursor point.
      new FloodFillTask(this, w, y, t, x, l, h).execute();
    }
  }

  public final void showStopEditingDialog() {
    new AlertDialog.Builder(new ContextThemeWrapper(
      this, R.style.AppAlertDialog))
      .setTitle(getResources().getText(R.string.dialog_title_stop_editing))
      .setMessage(getResources().getText(R.string.dialog_message_stop_editing))
      .setPositiveButton(getResources().getText(R.string.stop_editing),
        new ExitDialogListener(this))
      .setNegativeButton(getResources().getText(R.string.cancel),
        new CancelDialogListener(this)).show();
  }

  @Override
  public void onClick(View view) {
    // Every click except the auto button resets changed.
    if (view.getId() != R.id.eraserAutoButton) {
      changed = false;
    }
    switch (view.getId()) {
      case R.id.eraserExtractorKeepButton:
      case R.id.eraserExtractorRemoveButton:
      case R.id.eraserExtractorUnselectButton:
      case R.id.eraserExtractorZoomButton:
        selectExtractorTool(view.getId());
        imageView.invalidate();
        break;
      case R.id.eraserExtractorUndoButton:
        // Undo restores entry 1 and moves entry 0 to the front of redo: undo [B, A] and redo []
        // become [A] and [B]. remove(files[1]) removes the first match, which is index 0.
        if (extractorUndoList.size() > 1) {
          updateExtractorUndoRedoButtons(false); // disable all
          String files[] = new String[2];
          files[0] = extractorUndoList.get(1);
          Bitmap fromBitmap = (Bitmap) bitmapCache.get(files[0]);
          if (fromBitmap != null) {
        	// draw data
      		extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(fromBitmap, 0, 0, null);
            imageView.invalidate();
            files[1] = extractorUndoList.get(0); // top of undo list
            extractorRedoList.add(0, files[1]);
            extractorUndoList.remove(files[1]);
            updateExtractorUndoRedoButtons(true);
            refreshLayers();
          } else {
            // not cached, load from storage
            new UndoTask(this, files[0]).execute();
            return;
          }
        }
        break;
      case R.id.eraserExtractorRedoButton:
        if (extractorRedoList.size() > 0) {
          updateExtractorUndoRedoButtons(false); // disable all
          String files[] = new String[2];
          // Redo draws the newest redo name and puts it back at index 0 of the undo list, which
          // reverses the undo above: [A] and [B] become [B, A] and [].
          files[0] = extractorRedoList.get(0); // top of redo list
          Bitmap fromBitmap = (Bitmap) bitmapCache.get(files[0]);
          if (fromBitmap != null) {
        	// draw data
      		extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(fromBitmap, 0, 0, null);
            imageView.invalidate();
            extractorUndoList.add(0, files[0]);
            extractorRedoList.remove(files[0]);
            updateExtractorUndoRedoButtons(true);
            refreshLayers();
          } else {
            new RedoTask(this, files[0]).execute();
            return;
          }
        }
        break;
      case R.id.eraserUndoButton:
        // Same list moves as the extractor case but on the eraser layer, without refreshLayers; on
        // a cache miss, LoadAndShowImageTask takes over.
        if (eraserUndoList.size() > 1) {
          updateEraserUndoRedoButtons(false);
          String files[] = new String[2];
          files[0] = (String) eraserUndoList.get(1);
          Bitmap fromBitmap = (Bitmap) bitmapCache.get(files[0]);
          if (fromBitmap != null) {
        	// draw data
      		eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(fromBitmap, 0, 0, null);
            imageView.invalidate();
            files[1] = (String) eraserUndoList.get(0); // top of undo list
            eraserRedoList.add(0, files[1]);
            eraserUndoList.remove(files[1]);
            // Same list moves as the extractor undo.
            updateEraserUndoRedoButtons(true);
          } else {
            new LoadAndShowImageTask(this, files[0]).execute();
            return;
          }
        }
        break;
      case R.id.eraserRedoButton:
        if (eraserRedoList.size() > 0) {
          updateEraserUndoRedoButtons(false);
          String files[] = new String[2];
          files[0] = (String) eraserRedoList.get(0); // top of redo list
          Bitmap fromBitmap = (Bitmap) bitmapCache.get(files[0]);
          if (fromBitmap != null) {
        	// draw data
      		eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(fromBitmap, 0, 0, null);
            imageView.invalidate();
            eraserUndoList.add(0, files[0]);
            eraserRedoList.remove(files[0]);
            updateEraserUndoRedoButtons(true);
          } else {
            new LoadAndMoveImageTask(this, files[0]).execute();
            return;
          }
        }
        break;
      case R.id.eraserExtractorButton: {
          selectEraserTool(view.getId(), selectedExtractorButtonId);
        }
        break;
      case R.id.eraserAutoButton:
      case R.id.eraserManualButton:
      case R.id.eraserRepairButton:
      case R.id.eraserZoomButton: {
		// While marker mode is active, leaving it is immediate only when no marker stroke was
		// pushed (at most one undo name and no redo); otherwise ConfirmClickListener gets the
		// clicked view.
		if(!markerActive) {
            selectEraserTool(view.getId(), selectedExtractorButtonId);
		} else {
            if (extractorUndoList.size() < 2 && extractorRedoList.size() == 0) {
              // do not have undo/redo
              // exit extractor mode
              finishMarkerEditing();
              selectEraserTool(view.getId(), selectedExtractorButtonId);
            } else {
              // ask before leaving extractor mode
              new AlertDialog.Builder(new ContextThemeWrapper(
                this, R.style.AppAlertDialog))
                .setTitle(
                  getResources().getText(R.string.dialog_title_exit_extractor))
                .setMessage(
                  getResources().getText(R.string.dialog_message_exit_extractor))
                .setPositiveButton(
                  getResources().getText(R.string.exit_extractor),
                  new ConfirmClickListener(this, view))
                .setNegativeButton(
                  getResources().getText(R.string.cancel),
                  new DismissDialogListener(this)).show();
            }
        }
      }
        break;
      default:
        break;
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    // Only touches on the image view are handled; returning false lets other views handle their
    // own events.
    if (view.getId() != R.id.eraserImageView) return false;

    changed = false;

    // Zoom tools handle multi touch themselves
    if (!eraserZoomButton.isSelected() && !extractorZoomButton.isSelected()) {
      // two fingers check
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Counts move events since the first finger went down, to tell a gesture that began as two
        // fingers apart from a stroke that was already under way.
        touchMoveCount = 0;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        ++touchMoveCount;
      }
      
      if (event.getPointerCount() > 1) {
        // Runs once per multi-touch gesture. With fewer than 5 moves, the half-drawn stroke is
        // discarded by redrawing the layer from entry 0; with more, it is kept and pushed as an
        // undo entry. Auto mode draws nothing, so it has nothing to restore.
        if (!multiTouch) {
          // call once
          multiTouch = true;
          // Can't erase. Image only scroll
          if (touchMoveCount < 5) {
            // restore extractor Canvas
            if (extractorButton.isSelected()) {
              redrawExtractorLayer();
            } else if (manualButton.isSelected()) {
              redrawEraserLayer();
            } else if (repairButton.isSelected()) {
              redrawEraserLayer();
            }
          } else {
            // Keep I have erased and do not have chance to push undo, so
            // push undo immediate.
            if (extractorButton.isSelected()) {
              pushExtractorUndo();
            } else if (manualButton.isSelected()) {
              pushEraserUndo();
            } else if (repairButton.isSelected()) {
              pushEraserUndo();
            }
          }
        }
        // While two or more fingers are down, the view handles the events (scrolling), and nothing
        // is drawn.
        return imageView.handleTouch(event);
      } else {
        // PointCount updated after route through onTouch
        if (multiTouch) {
          // After a multi-touch gesture, single-finger events are swallowed until ACTION_UP, which
          // clears the flag and is still handed to the view.
          if (event.getAction() == MotionEvent.ACTION_UP) {
            multiTouch = false;
            return imageView.handleTouch(event);
          } else {
            return true;
          }
        }
      }
    }

    // Marker drawing is active only when the extractor tool is selected and its zoom sub-tool is
    // not.
    if (extractorButton.isSelected()
      && !extractorZoomButton.isSelected()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        // Brush diameter is taken once per stroke from the cursor radius in image pixels, so a
        // radius of 12 gives a width of 24 for the whole stroke.
        strokeWidth = imageView.getCursorRadiusOnImage() * 2;
        extractorPaint.setStrokeWidth((float) strokeWidth);

        imageView.setCursorPosition(event.getX(), event.getY());
        double x = imageView.getCursorPointXOnImage();
        double y = imageView.getCursorPointYOnImage();

        // The stroke's last point, where the next line segment starts.
        previousX = x;
        previousY = y;

        // for update immediate, initial update is difference and not show
        extractorCanvas.drawCircle((float)x, (float)y, (float)strokeWidth / 2, extractorPaint);

        imageView.invalidate();

        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        imageView.setCursorPosition(event.getX(), event.getY());
        double x = imageView.getCursorPointXOnImage();
        double y = imageView.getCursorPointYOnImage();

        // draw Line 
        extractorCanvas.drawLine((float)previousX, (float)previousY, (float)x, (float)y, extractorPaint);

        imageView.invalidate();
        previousX = x;
        previousY = y;

        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // A finished marker stroke becomes a new undo entry, and then the layers are refreshed
        // from the new marks.
        pushExtractorUndo(); // Save undo data
        refreshLayers();    // Updata layers
        return true;
      }
    } else if (autoButton.isSelected()) {
      // Down and move only move the cursor; the fill runs on lift, at the final cursor position.
      if (event.getAction() == MotionEvent.ACTION_DOWN ||
        event.getAction() == MotionEvent.ACTION_MOVE) {
        imageView.setCursorPosition(event.getX(), event.getY());
        imageView.invalidate();
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // floodFill
        imageView.setCursorPosition(event.getX(), event.getY());
        imageView.invalidate();
        floodFillAtCursor();
        return true;
      }
    } else if (manualButton.isSelected()) {
      // Same stroke steps as the marker branch but with the eraser paint on the eraser layer;
      // lifting the finger pushes an eraser undo entry.
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        strokeWidth = imageView.getCursorRadiusOnImage() * 2;
        eraserPaint.setStrokeWidth((float) strokeWidth);

        imageView.setCursorPosition(event.getX(), event.getY());
        double x = imageView.getCursorPointXOnImage();
        double y = imageView.getCursorPointYOnImage();

        previousX = x;
        previousY = y;

        // for update immediate, initial update is difference and not show
        eraserCanvas.drawCircle((float)x, (float)y, (float)strokeWidth / 2, eraserPaint);
        imageView.invalidate();

        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        imageView.setCursorPosition(event.getX(), event.getY());
        double x = imageView.getCursorPointXOnImage();
        double y = imageView.getCursorPointYOnImage();

        // draw Line 
        eraserCanvas.drawLine((float)previousX, (float)previousY, (float)x, (float)y, eraserPaint);

        imageView.invalidate();
        previousX = x;
        previousY = y;

        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        pushEraserUndo();
        return true;
      }
    } else if (repairButton.isSelected()) {
      if (event.getAction() == MotionEvent.ACTION_DOWN) {
        strokeWidth = imageView.getCursorRadiusOnImage() * 2;
        cursorPaint.setStrokeWidth((float) strokeWidth);

        imageView.setCursorPosition(event.getX(), event.getY());
        double x = imageView.getCursorPointXOnImage();
        double y = imageView.getCursorPointYOnImage();

        previousX = x;
        previousY = y;

        // for update immediate, initial update is not show
        dirtyRect.set(
          (int) Math.max(0.0, Math.min(x, previousX) - strokeWidth / 2),
          (int) Math.max(0.0, Math.min(y, previousY) - strokeWidth / 2),
          (int) Math.min(imageWidth, Math.max(x, previousX) + strokeWidth / 2),
          (int) Math.min(imageHeight, Math.max(y, previousY) + strokeWidth / 2));

        // Coverage is built in tempBitmap: the current eraser layer through maskPaint, plus the
        // brush; SRC_IN then fills that coverage with original pixels, and the result replaces the
        // dirtyRect of the eraser layer.
        tempCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        tempCanvas.drawBitmap(eraserBitmap, dirtyRect, dirtyRect, maskPaint);
        tempCanvas.drawCircle((float)x, (float)y, (float)strokeWidth / 2, cursorPaint);
        tempCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, originalMaskPaint);
        eraserCanvas.drawBitmap(tempBitmap, dirtyRect, dirtyRect, compositePaint);

        imageView.invalidate();

        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        imageView.setCursorPosition(event.getX(), event.getY());
        double x = imageView.getCursorPointXOnImage();
        double y = imageView.getCursorPointYOnImage();

        // The rect covers both segment ends plus half the width: from (100, 50) to (130, 45) with
        // width 20, it is (90, 35, 140, 60).
        dirtyRect.set(
          (int) Math.max(0.0, Math.min(x, previousX) - strokeWidth / 2),
          (int) Math.max(0.0, Math.min(y, previousY) - strokeWidth / 2),
          (int) Math.min(imageWidth, Math.max(x, previousX) + strokeWidth / 2),
          (int) Math.min(imageHeight, Math.max(y, previousY) + strokeWidth / 2));

        tempCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        tempCanvas.drawBitmap(eraserBitmap, dirtyRect, dirtyRect, maskPaint);
        // draw Line 
        tempCanvas.drawLine((float)previousX, (float)previousY, (float)x, (float)y, cursorPaint);
        tempCanvas.drawBitmap(originalBitmap, dirtyRect, dirtyRect, originalMaskPaint);

        eraserCanvas.drawBitmap(tempBitmap, dirtyRect, dirtyRect, compositePaint);

        imageView.invalidate();
        previousX = x;
        previousY = y;

        return true;
      } else if (event.getAction() == MotionEvent.ACTION_UP) {
        // A finished repair stroke is pushed as one undo entry, so undo reverses the whole stroke.
        pushEraserUndo();
        return true;
      }
    } else if (eraserZoomButton.isSelected()
            || extractorZoomButton.isSelected()) {
      // Zoom tools get every event, including multi-touch, because the multi-touch handling above
      // is skipped for them.
      return imageView.handleTouch(event);
    }
    return false;
  }

  /**
   * Stroke state shared between the down, move and up events of one gesture, all in image pixels.
   */
  double previousX;
  double previousY;
  /**
   * Slider value for auto mode and the brush width for the other tools; both are saved as doubles
   * but shown on the slider cut to int.
   */
  public double autoThreshold;
  double strokeWidth;
  public double eraserWidthDip;
}
