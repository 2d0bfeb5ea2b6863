/*
 * Lets the user compose a picture for the file named by the launching intent's data: a background
 * and a suit are picked from asset folders, drawable stickers and editable text are placed on
 * layered layouts, and the result is written as a JPEG under the public Pictures folder. onCreate
 * lists the asset folders into static name lists that the static loaders index by grid position,
 * so the lists and the static context must be set before any grid click. A sticker or text counts
 * as selected while its border is visible; coloring, fading and saving all read or clear that
 * border state. Text is created and edited in TextActivity under request code 908, with both
 * directions using the same bundle keys. Each of the three panel buttons shows its own panel and
 * hides the other two, and the back key closes all panels once before leaving.
 */
package com.lanbetix.formalmansuitframe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.customtexteditor.TextActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.BackButtonListener;
import unnamed.AdManager;
import unnamed.BackgroundAdapter;
import unnamed.BaseActivity;
import unnamed.ColorPickerDialog;
import unnamed.FileStore;
import unnamed.DensityUtils;
import unnamed.EraserTouchListener;
import unnamed.InitTask;
import unnamed.InterstitialListener;
import unnamed.OnColorChangedListener;
import unnamed.StickerAdapter;
import unnamed.StickerInfo;
import unnamed.StickerView;
import unnamed.SuitAdapter;
import unnamed.TextInfo;
import unnamed.TextStickerView;
import unnamed.TouchHandler;

import uz.shift.colorpicker.LineColorPicker;

@SuppressWarnings("deprecation")
public class SaveActivity extends BaseActivity implements TouchHandler.TouchCallback, SeekBar.OnSeekBarChangeListener {
	public static ArrayList<String> backgroundNames;
	public static ArrayList<String> suitNames;
	/**
	 * Application context set in onCreate; both static loaders open assets through it, so they
	 * must not run before onCreate.
	 */
	private static Context ctx;
	/**
	 * Taken from the launching intent; onStart finishes the screen when FileStore.isValid rejects
	 * it, and its last path segment becomes the saved file's name.
	 */
	public String dataString = null;
	private ImageView backgroundImage;
	private ImageView suitImage;
	/**
	 * Shared by both loaders: when opening an asset throws IOException, the loader returns
	 * whatever was decoded last, or null if nothing was.
	 */
	public static Drawable drawable;
	public static InputStream backgroundStream;
	public static InputStream suitStream;
	private ImageView stickerPanelButton;
	private ImageView addSuitButton;
	private ImageView backgroundPanelButton;
	private GridView backgroundGrid;
	private GridView stickerGrid;
	private GridView suitGrid;
	private AdView topAdView;
	private Button doneButton;
	private RelativeLayout saveLayout;
	RelativeLayout mainLayer, stickerPanel, suitPanel;
	private RelativeLayout stickerLayer;
	private ImageView addTextButton;
	private SeekBar alphaSeekBar;
	/**
	 * Thumbnails for the sticker grid, in grid order; a pick at position p is added as the
	 * drawable named "stick" + (p + 1), so position 0 becomes "stick1" and this order must match
	 * those names.
	 */
	public static int[] resIds = { R.drawable.stick1, R.drawable.stick2,
			R.drawable.stick3, R.drawable.stick4, R.drawable.stick5,
			R.drawable.stick6, R.drawable.stick7, R.drawable.stick8,
			R.drawable.stick9, R.drawable.stick10, R.drawable.stick11,
			R.drawable.stick12, R.drawable.stick13, R.drawable.stick14,
			R.drawable.stick15, R.drawable.stick16, R.drawable.stick17,
			R.drawable.stick18, R.drawable.stick19, R.drawable.stick20,
			R.drawable.stick21, R.drawable.stick22, R.drawable.stick23,
			R.drawable.stick24, R.drawable.stick25, R.drawable.stick26,
			R.drawable.stick27, R.drawable.stick28, R.drawable.stick29,
			R.drawable.stick30, R.drawable.stick31, R.drawable.stick32,
			R.drawable.stick33, R.drawable.stick34, R.drawable.stick35,
			R.drawable.stick36, R.drawable.stick37, R.drawable.stick38,
			R.drawable.stick39, R.drawable.stick40, R.drawable.stick41,
			R.drawable.stick42, R.drawable.stick43, R.drawable.stick44,
			R.drawable.stick45, R.drawable.stick46, R.drawable.stick47,
			R.drawable.stick48, R.drawable.stick49, R.drawable.stick50,
			R.drawable.stick51, R.drawable.stick52, R.drawable.stick53,
			R.drawable.stick54, R.drawable.stick55 };

	int pendingMode = 0;

	public EraserImageView eraserView;
	public ProgressDialog progressDialog;

	/**
	 * Set true by every grid pick and set false only after a save that follows a closed
	 * interstitial.
	 */
	public boolean hasEdits = false;

	public static Drawable getBackground(int position) {
		try {
			// The grid position indexes backgroundNames, so backgroundNames must already be filled by onCreate
			// in the same order the adapter shows. The stream is closed once decoded, and the
			// drawable kept in the shared static drawable.
			backgroundStream = ctx.getAssets().open(backgroundNames.get(position));

			drawable = Drawable.createFromStream(backgroundStream, null);
			backgroundStream.close();

		} catch (IOException e1) {

			e1.printStackTrace();
		}
		return drawable;
	}

	/**
	 * Works like getBackground but indexes suitNames, so suitNames must be filled and in the suit
	 * grid's order.
	 */
	public static Drawable getSuitDrawable(int position) {
		try {
			suitStream = ctx.getAssets().open(suitNames.get(position));

			drawable = Drawable.createFromStream(suitStream, null);
			suitStream.close();

		} catch (IOException e1) {

			e1.printStackTrace();
		}
		return drawable;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_demo);

		// Runs first so doneInterstitial is non-null by the time the done button can be pressed.
		createInterstitialAd();

		// Must precede the asset listing and any grid click, since the static loaders read ctx.
		ctx = getApplicationContext();
		// On IOException the list keeps its earlier value, which is null on the first launch, and
		// that value still goes to the adapter below.
		try {
			backgroundNames = loadBackg(getApplicationContext(), "background_image", backgroundNames);
		} catch (IOException e) {

			e.printStackTrace();
		}
		try {
			suitNames = loadSuit(getApplicationContext(), "suit_data", suitNames);
		} catch (IOException e) {

			e.printStackTrace();
		}
		backgroundImage = (ImageView) findViewById(R.id.img_background);
		suitImage = (ImageView) findViewById(R.id.suit);
		topAdView = (AdView) findViewById(R.id.saveFrameLayoutForAdView);
		AdRequest adReq = new AdRequest.Builder()
				.addTestDevice("210BB1C5AA938C04CF0A0E5410D44A80").build();
		topAdView.loadAd(adReq);
		backgroundPanelButton = (ImageView) findViewById(R.id.addSticker);
		stickerPanel = (RelativeLayout) findViewById(R.id.rl);
		suitPanel = (RelativeLayout) findViewById(R.id.suit_layout_main);
		backgroundLayer = (RelativeLayout) findViewById(R.id.rl_background);
		backgroundGrid = (GridView) findViewById(R.id.hlvSimpleList);
		// The adapter gets the same list getBackground indexes, so a click position maps straight
		// to an asset path.
		backgroundGrid.setAdapter(new BackgroundAdapter(SaveActivity.this,
				backgroundNames));
		backgroundGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SaveActivity.this.hasEdits = true;
				backgroundImage.setImageDrawable(getBackground(position));

				// The background panel closes as soon as a background is chosen.
				backgroundLayer.setVisibility(View.GONE);

			}
		});
		suitGrid = (GridView) findViewById(R.id.suit_grid);
		suitGrid.setAdapter(new SuitAdapter(SaveActivity.this, suitNames));
		suitGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long arg3) {
				SaveActivity.this.hasEdits = true;
				suitImage.setImageDrawable(getSuitDrawable(position));

				suitPanel.setVisibility(View.GONE);

			}
		});
		stickerGrid = (GridView) findViewById(R.id.hlvSimpSticker);
		stickerGrid
				.setAdapter(new StickerAdapter(SaveActivity.this, resIds));
		stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SaveActivity.this.hasEdits = true;
				// Type 0 selects the "stick" name prefix, so grid position 4 adds drawable
				// "stick5".
				addStickerByType(position, 0);
				stickerPanel.setVisibility(View.GONE);
				// addStickerByType hides the bottom bar; showing it again here leaves the color
				// and alpha controls open for the newly selected sticker.
				bottomBar.setVisibility(View.VISIBLE);
				Log.i("msg", "Call");
			}
		});
		saveLayout = (RelativeLayout) findViewById(R.id.save_image);
		addSuitButton = (ImageView) findViewById(R.id.addSuitbt);
		addSuitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Deselects everything before toggling: color filters and the cached bitmap are
				// cleared, borders hidden, and backPressCount reset so the next back press only
				// closes panels.
				resetStickerColors("remove");
				clearBorders();
				backPressCount = 0;
				// GONE shows the suit panel, VISIBLE hides all three, and any other state
				// (INVISIBLE) falls to the last branch and shows the suit panel.
				if (suitPanel.getVisibility() == View.GONE) {
					stickerPanel.setVisibility(View.GONE);
					suitPanel.setVisibility(View.VISIBLE);
					backgroundLayer.setVisibility(View.GONE);
				} else if (suitPanel.getVisibility() == View.VISIBLE) {
					stickerPanel.setVisibility(View.GONE);
					suitPanel.setVisibility(View.GONE);
					backgroundLayer.setVisibility(View.GONE);
				} else {
					stickerPanel.setVisibility(View.GONE);
					suitPanel.setVisibility(View.VISIBLE);
					backgroundLayer.setVisibility(View.GONE);
				}

			}
		});
		stickerPanelButton = (ImageView) findViewById(R.id.addBackground);
		// Toggles backgroundLayer with the same three-way rule as the suit button, hiding the
		// other two panels in every branch.
		backgroundPanelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetStickerColors("remove");
				clearBorders();
				backPressCount = 0;
				if (backgroundLayer.getVisibility() == View.GONE) {
					stickerPanel.setVisibility(View.GONE);
					backgroundLayer.setVisibility(View.VISIBLE);
					suitPanel.setVisibility(View.GONE);
				} else if (backgroundLayer.getVisibility() == View.VISIBLE) {
					stickerPanel.setVisibility(View.GONE);
					backgroundLayer.setVisibility(View.GONE);
					suitPanel.setVisibility(View.GONE);
				} else {
					stickerPanel.setVisibility(View.GONE);
					backgroundLayer.setVisibility(View.VISIBLE);
					suitPanel.setVisibility(View.GONE);
				}

			}
		});
		// Toggles stickerPanel by the same rule: shown from GONE or INVISIBLE, all panels hidden
		// when it was VISIBLE.
		stickerPanelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				resetStickerColors("remove");
				clearBorders();
				backPressCount = 0;
				if (stickerPanel.getVisibility() == View.GONE) {
					stickerPanel.setVisibility(View.VISIBLE);
					backgroundLayer.setVisibility(View.GONE);
					suitPanel.setVisibility(View.GONE);
				} else if (stickerPanel.getVisibility() == View.VISIBLE) {
					stickerPanel.setVisibility(View.GONE);
					backgroundLayer.setVisibility(View.GONE);
					suitPanel.setVisibility(View.GONE);
				} else {
					stickerPanel.setVisibility(View.VISIBLE);
					backgroundLayer.setVisibility(View.GONE);
					suitPanel.setVisibility(View.GONE);
				}

			}
		});
		Intent intent = getIntent();
		// May be null when the intent carries no data; onStart checks it through FileStore.isValid
		// before the screen is used.
		dataString = intent.getDataString();

		ImageButton backButton = (ImageButton) findViewById(R.id.saveTitleAndBackButton);
		doneButton = (Button) findViewById(R.id.saveDoneButton);

		backButton.setOnClickListener(new BackButtonListener(this));
		// Both buttons start unclickable and are handed to InitTask below together with this
		// activity.
		backButton.setClickable(false);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// When an interstitial has finished loading, the save runs only after the ad is
				// closed; otherwise the save runs at once in the else branch.
				if (doneInterstitial.isLoaded()) {
					doneInterstitial.setAdListener(new AdListener() {

						@Override
						public void onAdClosed() {
							super.onAdClosed();
							// Replaces doneInterstitial with a freshly loading ad, so a later
							// press of done can show an ad again.
							createInterstitialAd();
							// Color filters and borders are cleared before the capture so
							// selection marks do not end up in the saved image.
							resetStickerColors("remove");
							clearBorders();
							SaveActivity.this.hasEdits = false;

							Log.w("msg",
									""
											+ getLayoutBitmap(mainLayer));

							// Captures mainLayer through its drawing cache and writes it under the
							// name of the feather file this screen opened, so it overwrites that file.
							if (!saveBitmap(
									getLayoutBitmap(
											mainLayer),
									new File(dataString).getName())) {
								// saveBitmap has already shown the failure toast; returning keeps
								// the user on this screen with the edits intact.
								return;
							}

							Log.w("msg",
									""
											+ getLayoutBitmap(mainLayer));
							// Opens MainActivity after a successful save; this activity is not
							// finished here.
							Intent intent = new Intent(SaveActivity.this,
									MainActivity.class);
							startActivity(intent);

						}
					});
					doneInterstitial.show();
				}

				else {
					// Same capture and save steps as the ad path, run immediately because no
					// interstitial is ready.
					resetStickerColors("remove");
					clearBorders();

					Log.w("msg",
							"" + getLayoutBitmap(mainLayer));

					if (!saveBitmap(
							getLayoutBitmap(mainLayer),
							new File(dataString).getName())) {
						return;
					}

					Log.w("msg",
							"" + getLayoutBitmap(mainLayer));
					Intent intent = new Intent(SaveActivity.this,
							MainActivity.class);
					startActivity(intent);
				}
			}
		});

		doneButton.setClickable(false);

		eraserView = (EraserImageView) findViewById(R.id.saveImageView);
		// The eraser view gets its own touch listener, separate from the sticker and text touch
		// handling.
		eraserView.setOnTouchListener(new EraserTouchListener());

		InitTask initTask = new InitTask(this, backButton, doneButton);
		initTask.execute();

		// The banner created here is the one paused, resumed and destroyed in the lifecycle
		// methods below.
		bannerAd = AdManager.createBanner(this, "", R.id.saveFrameLayoutForAdView);
		interstitialAd = AdManager.createInterstitial(this);
		interstitialAd.setAdListener(new InterstitialListener(this));

		colorButton = (ImageButton) findViewById(R.id.btn_color);

		cancelButton = (ImageButton) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel sends color 0 through the same path as a picked color, so only bordered
				// (selected) stickers and texts are changed.
				applyColor(0);

			}
		});
		stickerLayer = (RelativeLayout) findViewById(R.id.txt_stkr_rel);

		bottomBar = (LinearLayout) findViewById(R.id.bottom);
		mainLayer = (RelativeLayout) findViewById(R.id.main_rel);
		addTextButton = (ImageView) findViewById(R.id.add_text);
		textLayer = (RelativeLayout) findViewById(R.id.txt_text_rel);
		centerLayer = (RelativeLayout) findViewById(R.id.center_rel);
		colorLayer = (RelativeLayout) findViewById(R.id.lay_color);
		shapeLayout = (RelativeLayout) findViewById(R.id.shape_rel);

		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);

		colorButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is built with the activity, whose window it is shown over.
				new ColorPickerDialog(SaveActivity.this, 0,
						new ColorPickerDialog.ColorPickerCallback() {

							@Override
							public void onColorSelected(
									ColorPickerDialog dlg, int color) {
								applyColor(color);

							}

							@Override
							public void onCancel(ColorPickerDialog dlg) {

							}
						}).show();

			}
		});

		addTextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides every panel and, if shown, slides the bottom bar away before the text
				// editor opens.
				backgroundLayer.setVisibility(View.GONE);
				stickerPanel.setVisibility(View.GONE);
				suitPanel.setVisibility(View.GONE);
				if (bottomBar.getVisibility() == View.VISIBLE) {
					bottomBar.startAnimation(slideDownAnim);
					bottomBar.setVisibility(View.GONE);
				}
				openTextEditor();
			}
		});
		alphaSeekBar = (SeekBar) findViewById(R.id.seekBar2);
		colorPicker = (LineColorPicker) findViewById(R.id.picker);
		bottomBar = (LinearLayout) findViewById(R.id.bottom);
		slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_up);
		slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_down);
		// The "seek" tag is what onProgressChanged checks before applying alpha, so the tag and
		// listener belong together.
		alphaSeekBar.setOnSeekBarChangeListener(this);
		alphaSeekBar.setTag("seek");
		// Parses the hex strings in order, so colors[0] is opaque white from "#ffffff" and is
		// selected first.
		int[] colors = new int[colorHexes.length];
		for (int i = 0; i < colors.length; i++) {
			colors[i] = Color.parseColor(colorHexes[i]);
		}

		colorPicker.setColors(colors);
		colorPicker.setSelectedColor(colors[0]);
		colorPicker.getColor();
		colorPicker.setOnColorChangedListener(new ColorChangeListener());
		// A down event on the canvas closes the edit panel and deselects; returning false lets the
		// touch continue to other listeners.
		centerLayer.setOnTouchListener(new CanvasTouchListener());

	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog from outliving the window it is attached to.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		AdManager.destroyBanner(bannerAd);
		// Releases the interstitial's listener.
		AdManager.clearInterstitial(interstitialAd);

		super.onDestroy();
	}

	@Override
	protected void onPause() {

		AdManager.pauseBanner(bannerAd);

		super.onPause();

	}

	@Override
	protected void onResume() {

		AdManager.resumeBanner(bannerAd);

		super.onResume();
	}

	@Override
	protected void onStart() {
		// finish() does not return early, so super.onStart still runs after an invalid dataString.
		if (!FileStore.isValid(dataString)) {
			this.finish();
		}
		super.onStart();
	}

	/**
	 * Writes the bitmap to Pictures/<app_name>/<filename> and returns true on success, false after
	 * logging and a toast.
	 */
	private boolean saveBitmap(Bitmap bitmap, String filename) {
		File file = new File(Environment
				.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				(String) getResources().getText(R.string.app_name));

		Log.w("msg", "" + file.getPath());

		// Creates the app folder inside the public Pictures directory the first time a picture is
		// saved.
		if (!file.exists()) {
			file = new File(Environment
					.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					(String) getResources().getText(R.string.app_name));
			file.mkdirs();

		}

		// The name comes from the caller's new File(dataString).getName(), so a dataString ending
		// in "/photos/b.jpg" is saved as "b.jpg" in the app folder.
		file = new File(file, filename);

		Log.w("msg", "" + file.getPath());

		// An older file with the same name is removed first, so each save replaces it.
		if (file.exists()) {
			file.delete();
		}

		try (FileOutputStream out = new FileOutputStream(file)) {
			// Quality 100 is the maximum JPEG quality. Any exception, including a storage failure,
			// is logged and shown, and false keeps the caller on this screen.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return true;
		}

		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Image not saved", Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * Thirty colors fed in this order to the LineColorPicker in onCreate.
	 */
	String[] colorHexes = { "#ffffff", "#cccccc", "#999999", "#666666",
			"#333333", "#000000", "#ffee90", "#ffd700", "#daa520", "#b8860b",
			"#b8860b", "#ccff66", "#adff2f", "#00fa9a", "#00ff7f", "#00ff00",
			"#32cd32", "#3cb371", "#99cccc", "#66cccc", "#339999", "#669999",
			"#006666", "#336666", "#ffcccc", "#ff9999", "#ff6666", "#ff3333",
			"#ff0033", "#cc0033" };

	/**
	 * True from a double tap on text until TextActivity returns; it decides whether the result
	 * updates the last text view or adds a new one.
	 */
	private boolean editingText = false;
	private RelativeLayout textLayer;
	private RelativeLayout colorLayer;
	private LineColorPicker colorPicker;
	/**
	 * Last progress applied through the alpha seek bar.
	 */
	private int seekProgress;
	private Animation slideUpAnim;
	private Animation slideDownAnim;
	/**
	 * Set by onTouchCallback, which only sticker views report to, since text views register an
	 * empty callback.
	 */
	private StickerView selectedSticker;
	/**
	 * Set to null by resetStickerColors("remove").
	 */
	private Bitmap cachedBitmap;
	private RelativeLayout shapeLayout;
	private RelativeLayout backgroundLayer;
	private ImageButton colorButton;
	private ImageButton cancelButton;
	public LinearLayout bottomBar;
	private Boolean keepSelection = false;
	private RelativeLayout centerLayer;
	AdView bannerAd;

	/**
	 * The returned bitmap is the layout's own drawing cache, not a copy, built from its current
	 * contents.
	 */
	protected Bitmap getLayoutBitmap(RelativeLayout layout) {
		layout.setDrawingCacheEnabled(true);
		layout.buildDrawingCache();
		return layout.getDrawingCache();
	}

	/**
	 * Lists one asset folder and prefixes each entry with "background_image/", so "a.jpg" becomes
	 * "background_image/a.jpg"; an empty folder gives an empty list.
	 */
	private ArrayList<String> loadBackg(Context context, String path, ArrayList<String> backgroundNames) throws IOException {
		String[] names = context.getAssets().list(path);
		ArrayList<String> newNames = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			names[i] = "background_image/" + names[i];
			newNames.add(names[i]);
		}
		return newNames;
	}
	/**
	 * Same as loadBackg with the prefix "suit_data/", giving paths getSuitDrawable can open
	 * directly.
	 */
	private ArrayList<String> loadSuit(Context context, String path, ArrayList<String> suitNames) throws IOException {
		String[] names = context.getAssets().list(path);
		ArrayList<String> newNames = new ArrayList<String>();
		for (int i = 0; i < names.length; i++) {
			names[i] = "suit_data/" + names[i];
			newNames.add(names[i]);
		}
		return newNames;
	}

	class ColorChangeListener implements OnColorChangedListener {

		@Override
		public void onColorChanged(int color) {
			// Each color tap in the line picker recolors only the selected (bordered) stickers and
			// texts.
			applyColor(color);

		}
	}

	/**
	 * Applies the progress as an alpha percent to each bordered sticker and text;
	 * syncSeekBarProgress also lands here through setProgress, so syncing reapplies the value to
	 * the selection.
	 */
	@Override
	public void onProgressChanged(SeekBar seekbar, int progress,
			boolean fromUser) {

		if (seekbar.getTag().equals("seek")) {
			seekProgress = progress;
			int count = stickerLayer.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = stickerLayer.getChildAt(i);
				if (v instanceof StickerView) {
					if (((StickerView) v).isBorderVisible()) {
						((StickerView) v).setAlphaPercent(progress);
					}
				}
			}

			count = textLayer.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = textLayer.getChildAt(i);
				if (v instanceof TextStickerView) {
					if (((TextStickerView) v).isBorderVisible()) {
						((TextStickerView) v).setAlphaPercent(progress);
					}
				}
			}
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onTouchCallback(View v) {
		// The cast holds because only views added by addSticker use this activity as their
		// TouchHandler callback.
		selectedSticker = (StickerView) v;

	}

	@Override
	public void onTouchUpCallback(View v) {

	}

	class CanvasTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				closeEditPanel();
			}
			return false;
		}

	}

	/**
	 * Slides the bottom bar away if shown, hides all borders and clears color filters; with
	 * keepSelection false the cached bitmap is dropped as well.
	 */
	private void closeEditPanel() {
		if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.startAnimation(slideDownAnim);
			bottomBar.setVisibility(View.GONE);
		}
		clearBorders();
		if (keepSelection) {
			resetStickerColors("");
		} else {
			resetStickerColors("remove");
		}
	}

	/**
	 * "remove" also drops cachedBitmap; any other string only clears filters. Each child of
	 * shapeLayout must be a FrameLayout, or the cast throws ClassCastException.
	 */
	public void resetStickerColors(String mode) {
		if (mode.equals("remove")) {
			cachedBitmap = null;
		}
		int count = shapeLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			View wrapper = shapeLayout.getChildAt(i);
			View v = ((FrameLayout) wrapper).getChildAt(0);
			if (v instanceof ImageView) {
				((ImageView) v).setColorFilter(0);
			}
		}
	}

	/**
	 * Hiding every border deselects every sticker and text, so later color and alpha changes reach
	 * none of them.
	 */
	public void clearBorders() {
		int count = stickerLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = stickerLayer.getChildAt(i);
			if (v instanceof StickerView) {
				((StickerView) v).setBorderVisibility(false);
			}
		}

		count = textLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = textLayer.getChildAt(i);
			if (v instanceof TextStickerView) {
				((TextStickerView) v).setBorderVisibility(false);
			}
		}
	}

	/**
	 * Only views with a visible border change: stickers through setColor, texts through
	 * setTextColor.
	 */
	private void applyColor(int color) {
		int count = stickerLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = stickerLayer.getChildAt(i);
			if (v instanceof StickerView) {
				if (((StickerView) v).isBorderVisible()) {
					((StickerView) v).setColor(color);
				}
			}
		}

		count = textLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = textLayer.getChildAt(i);
			if (v instanceof TextStickerView) {
				if (((TextStickerView) v).isBorderVisible()) {
					((TextStickerView) v).setTextColor(color);
				}
			}
		}

	}

	/**
	 * Sends a blank default text whose box has side dpToPx(200), centered in mainLayer: for a
	 * 1080-wide layout with dpToPx(100) at 300, X is 540 - 300 = 240.
	 */
	private void openTextEditor() {
		Intent intent = new Intent(this, TextActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("X", (mainLayer.getWidth() / 2)
				- DensityUtils.dpToPx(SaveActivity.this, 100));
		bundle.putInt("Y", (mainLayer.getHeight() / 2)
				- DensityUtils.dpToPx(SaveActivity.this, 100));
		bundle.putInt("wi", DensityUtils.dpToPx(SaveActivity.this, 200));
		bundle.putInt("he", DensityUtils.dpToPx(SaveActivity.this, 200));

		bundle.putString("text", "");
		bundle.putString("fontName", "");
		bundle.putInt("tColor", Color.WHITE);
		bundle.putInt("tAlpha", 100);
		bundle.putInt("shadowColor", Color.BLACK);
		bundle.putInt("shadowProg", 5);
		bundle.putInt("bgDrawable", 0);
		bundle.putInt("bgColor", 0);
		bundle.putInt("bgAlpha", 255);
		bundle.putFloat("rotation", 0f);
		intent.putExtras(bundle);
		// 908 is the request code for the text editor
		startActivityForResult(intent, 908);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed edit skips the update, but a 908 result still clears editingText
		// so the next result adds new text.
		if (resultCode == RESULT_OK) {
			if (requestCode == 908) {
				Bundle bundle = data.getExtras();
				TextInfo textInfo = new TextInfo();
				textInfo.setX(bundle.getInt("X", 0));
				textInfo.setY(bundle.getInt("Y", 0));
				textInfo.setWidth(bundle.getInt("wi",
						DensityUtils.dpToPx(this, 200)));
				textInfo.setHeight(bundle.getInt("he",
						DensityUtils.dpToPx(this, 200)));
				textInfo.setText(bundle.getString("text", ""));
				textInfo.setFontName(bundle.getString("fontName", ""));
				// Each value falls back to its default when the editor leaves a key out of the
				// result bundle.
				textInfo.setTextColor(bundle.getInt("tColor",
						Color.parseColor("#4149b6")));
				textInfo.setTextAlpha(bundle.getInt("tAlpha", 100));
				textInfo.setShadowColor(bundle.getInt("shadowColor",
						Color.parseColor("#7641b6")));
				textInfo.setShadowProgress(bundle.getInt("shadowProg", 5));
				textInfo.setBgColor(bundle.getInt("bgColor", 0));
				textInfo.setBgDrawable(bundle.getString("bgDrawable", "0"));
				textInfo.setBgAlpha(bundle.getInt("bgAlpha", 255));
				textInfo.setRotation(bundle.getFloat("rotation", 0f));
				// Edits go to the last child of textLayer, the same view the double-tap handler
				// read its TextInfo from.
				if (editingText) {
					((TextStickerView) textLayer.getChildAt(textLayer
							.getChildCount() - 1)).setTextInfo(textInfo);
					editingText = false;
				} else {
					TextStickerView textView = new TextStickerView(SaveActivity.this);
					textLayer.addView(textView);
					textView.setTextInfo(textInfo);
					// Text views get a no-op touch callback plus the gesture detector, so a double
					// tap reopens the editor with their current settings.
					TouchHandler touchHandler = new TouchHandler()
							.setMovable(true).setCallback(
									new TouchHandler.TouchCallback() {

										@Override
										public void onTouchCallback(View v) {
										}

										@Override
										public void onTouchUpCallback(View v) {
										}
									}).setGestureDetector(createGestureDetector());
					textView.setOnTouchListener(touchHandler);
					// The new text starts selected, with the color row and bottom bar shown and
					// the seek bar set from the text alphas.
					textView.setBorderVisibility(true);
					colorLayer.setVisibility(View.VISIBLE);
					showBottomBar();
					syncSeekBarProgress();
				}
			}
		} else if (requestCode == 908) {
			editingText = false;
		}
	}

	/**
	 * Slides the bar up only when it was hidden, so repeated calls do not replay the animation.
	 */
	private void showBottomBar() {
		if (bottomBar.getVisibility() != View.VISIBLE) {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.startAnimation(slideUpAnim);
		}
	}

	/**
	 * Visits every sticker and then every text, so the bar ends at the alpha of the last text
	 * view, or of the last sticker when there is no text.
	 */
	public void syncSeekBarProgress() {
		int count = stickerLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = stickerLayer.getChildAt(i);
			if (v instanceof StickerView) {
				alphaSeekBar
						.setProgress(((StickerView) v).getComponentInfo()
								.getAlpha());

			}
		}

		count = textLayer.getChildCount();
		for (int i = 0; i < count; i++) {
			View v = textLayer.getChildAt(i);
			if (v instanceof TextStickerView) {
				alphaSeekBar.setProgress(((TextStickerView) v).getTextInfo()
						.getTextAlpha());

			}
		}

	}

	/**
	 * Places a 100 dp square sticker centered in mainLayer at full alpha with no color; the tag
	 * holds the color mode ("white" or "colored"), and the new sticker starts selected.
	 */
	private void addSticker(final String drawableName, String color) {
		StickerInfo sticker = new StickerInfo();
		sticker.setX(((mainLayer.getWidth() / 2)
				- DensityUtils.dpToPx(SaveActivity.this, 50)));
		sticker.setY(((mainLayer.getHeight() / 2)
				- DensityUtils.dpToPx(SaveActivity.this, 50)));
		sticker.setWidth(DensityUtils.dpToPx(SaveActivity.this, 100));
		sticker.setHeight(DensityUtils.dpToPx(SaveActivity.this, 100));
		sticker.setRotation(0f);
		sticker.setDrawableName(drawableName);
		sticker.setColor(0);
		sticker.setAlpha(100);
		sticker.setLabel("STICKER");
		StickerView stickerView = new StickerView(this);
		stickerView.setTag(color);
		stickerView.setComponentInfo(sticker);
		stickerLayer.addView(stickerView);
		// Registering this activity as the callback is what makes onTouchCallback record the
		// sticker as selectedSticker.
		TouchHandler touchHandler = new TouchHandler().setMovable(true)
				.setCallback(this);
		stickerView.setOnTouchListener(touchHandler);
		stickerView.setBorderVisibility(true);

	}

	/**
	 * Double tap opens the editor with the last text view's settings; the hint text and "YOUR TEXT
	 * HERE" are sent as empty, so the editor starts blank for placeholder text.
	 */
	private GestureDetector createGestureDetector() {
		return new GestureDetector(SaveActivity.this,
				new GestureDetector.SimpleOnGestureListener() {

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						editingText = true;
						TextInfo textInfo = ((TextStickerView) textLayer
								.getChildAt(textLayer.getChildCount() - 1))
								.getTextInfo();
						Intent intent = new Intent(SaveActivity.this, TextActivity.class);
						Bundle bundle = new Bundle();
						bundle.putInt("X", (int) textInfo.getX());
						bundle.putInt("Y", (int) textInfo.getY());
						bundle.putInt("wi", textInfo.getWidth());
						bundle.putInt("he", textInfo.getHeight());
						if (textInfo.getText().equals(
								getResources().getString(R.string.hint_text))) {
							bundle.putString("text", "");
						}
						else if (textInfo.getText().equals("YOUR TEXT HERE")) {
							bundle.putString("text", "");
						}
						else {
							bundle.putString("text", textInfo.getText());
						}
						bundle.putString("fontName", textInfo.getFontName());
						bundle.putInt("tColor", textInfo.getTextColor());
						bundle.putInt("tAlpha", textInfo.getTextAlpha());
						bundle.putInt("shadowColor", textInfo.getShadowColor());
						bundle.putInt("shadowProg",
								textInfo.getShadowProgress());
						bundle.putString("bgDrawable",
								textInfo.getBgDrawable());
						bundle.putInt("bgColor",
								textInfo.getBgColor());
						bundle.putInt("bgAlpha",
								textInfo.getBgAlpha());
						bundle.putFloat("rotation",
								textInfo.getRotation());
						intent.putExtras(bundle);
						startActivityForResult(intent, 908);
						return true;
					}

					@Override
					public void onLongPress(MotionEvent e) {
						super.onLongPress(e);
					}

					@Override
					public boolean onDoubleTapEvent(MotionEvent e) {
						return true;
					}

					// Returning true on down lets the detector receive the rest of the gesture,
					// which a double tap needs; color filters are cleared but the cached bitmap is
					// kept.
					@Override
					public boolean onDown(MotionEvent e) {
						resetStickerColors("");
						return true;
					}
				});
	}

	/**
	 * getIdentifier returns 0 when no drawable has that name in this package, so such names add
	 * nothing and give no feedback.
	 */
	private void addDrawableSticker(String color, String drawableName) {
		Log.w("draw name", drawableName);
		if (getResources().getIdentifier(drawableName,
				"drawable", getPackageName()) != 0) {
			addSticker(drawableName, color);
		}
	}

	/**
	 * Builds the drawable name from a type prefix and id + 1, so id 2 with type 3 gives "m_3";
	 * only type 10 uses the "colored" mode. Any other type adds nothing but still shows done and
	 * hides the bottom bar.
	 */
	public void addStickerByType(int id, int type) {

		doneButton.setVisibility(View.VISIBLE);
		if (bottomBar.getVisibility() == View.VISIBLE) {
			bottomBar.startAnimation(slideDownAnim);
			bottomBar.setVisibility(View.GONE);

		}
		if (type == 0) {
			Log.w("call", "call");
			addDrawableSticker("white", "stick" + String.valueOf(id + 1));
		} else if (type == 1) {
			addDrawableSticker("white", "a_" + String.valueOf(id + 1));
		} else if (type == 2) {
			addDrawableSticker("white", "d_" + String.valueOf(id + 1));
		} else if (type == 3) {
			addDrawableSticker("white", "m_" + String.valueOf(id + 1));
		} else if (type == 4) {
			addDrawableSticker("white", "b_" + String.valueOf(id + 1));
		} else if (type == 5) {
			addDrawableSticker("white", "e_" + String.valueOf(id + 1));
		} else if (type == 6) {
			addDrawableSticker("white", "p_" + String.valueOf(id + 1));
		} else if (type == 7) {
			addDrawableSticker("white", "i_" + String.valueOf(id + 1));
		} else if (type == 8) {
			addDrawableSticker("white", "k_" + String.valueOf(id + 1));
		} else if (type == 9) {
			addDrawableSticker("white", "l_" + String.valueOf(id + 1));
		} else if (type == 10) {
			addDrawableSticker("colored", "c_" + String.valueOf(id + 1));
		} else if (type == 11) {
			addDrawableSticker("white", "h_" + String.valueOf(id + 1));
		} else if (type == 12) {
			addDrawableSticker("white", "j_" + String.valueOf(id + 1));
		} else if (type == 13) {
			addDrawableSticker("white", "n_" + String.valueOf(id + 1));
		} else if (type == 14) {
			addDrawableSticker("white", "g_" + String.valueOf(id + 1));
		} else if (type == 15) {
			addDrawableSticker("white", "r_" + String.valueOf(id + 1));
		}
	}

	/**
	 * 0 means the next back press only closes panels; only the panel buttons set it back to 0, so
	 * after one back press the next one leaves the screen.
	 */
	int backPressCount;

	@Override
	public void onBackPressed() {
		if (backPressCount == 0) {
			backPressCount = 1;
			backgroundLayer.setVisibility(View.GONE);
			stickerPanel.setVisibility(View.GONE);
			suitPanel.setVisibility(View.GONE);
		}
		else {
			super.onBackPressed();
		}
	}

	private InterstitialAd interstitialAd;
	private InterstitialAd doneInterstitial;

	/**
	 * Each call builds a new interstitial that loads in the background; until loading finishes,
	 * isLoaded is false and the done button saves without an ad.
	 */
	public void createInterstitialAd() {
		doneInterstitial = new InterstitialAd(this);
		doneInterstitial.setAdUnitId(getString(R.string.full));
		AdRequest req = new AdRequest.Builder().build();
		doneInterstitial.loadAd(req);
	}
}
