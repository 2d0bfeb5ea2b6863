/*
 * Crops the picked image off the UI thread and hands the result to the eraser screen. onPreExecute
 * reads the relative crop rectangle and shows a spinner. doInBackground maps that rectangle
 * through the image's rotation and decodes either a region (for images above regionPixelThreshold
 * pixels) or a sampled whole image. It then shrinks the crop to at most targetPixelCount pixels,
 * draws it rotated into destBitmap and saves the bytes. onPostExecute dismisses the spinner and,
 * on success, publishes destBitmap and starts EraserActivity; the static bitmaps and decodeOptions
 * are shared by every instance, so a later task overwrites them.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;

import com.lanbetix.formalmansuitframe.CropActivity;
import com.lanbetix.formalmansuitframe.MainActivity;
import com.ixdator.android.eraser.EraserActivity;

public class CropBitmapTask extends AsyncTask {

    final CropActivity cropActivity;
    /**
     * Pixel count of the image bounds above which the crop is read with BitmapRegionDecoder
     * instead of a sampled whole-image decode.
     */
    final int regionPixelThreshold;
    /**
     * Upper bound on the output's pixel count; larger crops are scaled down by the square root of
     * the ratio, which keeps their aspect.
     */
    final int targetPixelCount;
    /**
     * Passed to ImageDecoder.decodeSampled whenever the whole image is decoded.
     */
    final int maxDecodeSize;
  
    /**
     * Crop bounds as fractions 0..1 of the shown image, captured in onPreExecute; doInBackground
     * relies on it being set first.
     */
    RectF cropRectF;
    /**
     * Region decoded at a sample size; stays null when region decoding is skipped or the decoder
     * is null.
     */
    Bitmap regionBitmap;
   
    public CropBitmapTask(CropActivity cropActivity, int regionPixelThreshold, int targetPixelCount, int maxDecodeSize){
        this.cropActivity = cropActivity;
        this.regionPixelThreshold = regionPixelThreshold;
        this.targetPixelCount = targetPixelCount;
        this.maxDecodeSize = maxDecodeSize;
    }

    /**
     * These are static, so they are shared across instances; destBitmap written in doInBackground
     * is read again in onPostExecute.
     */
    public static Bitmap sourceBitmap;
    public static Bitmap destBitmap;
    public static BitmapFactory.Options decodeOptions;

    private Boolean cropInBackground() {
    	Log.w("my", "cropInBackground= ");
	
	// Rotation read for the copy of the picked image; only 90, 180 and 270 change the mapping and
	// the drawing below.
	int orientation = ImageDecoder.getRotation(this.cropActivity.pickedImagePath);
	RectF tempRect = new RectF(this.cropRectF);
	{
	    Log.w("my", "cropInBackground1= "+orientation);
	
	    // map the relative crop rect (0..1) onto the unrotated image; orientation is in degrees
	    switch (orientation) {
		// Example for 90: crop (left .1, top .2, right .5, bottom .6) becomes (.2, .5, .6, .9) on
		// the stored image.
		case 90:
		    tempRect.set(this.cropRectF.top, 1.0f - this.cropRectF.right, this.cropRectF.bottom, 1.0f - this.cropRectF.left);
		    break;
		case 180:
		    tempRect.set(1.0f - this.cropRectF.right, 1.0f - this.cropRectF.bottom, 1.0f - this.cropRectF.left, 1.0f - this.cropRectF.top);
		    break;
		case 270:
		    tempRect.set(1.0f - this.cropRectF.bottom, this.cropRectF.left, 1.0f - this.cropRectF.top, this.cropRectF.right);
		    break;
	    }
	}

	// Width times height from these bounds decides between region decoding and the whole-image
	// path further down.
	decodeOptions = ImageDecoder.readBounds(this.cropActivity.pickedImagePath);
    Log.w("my", "cropInBackground 2= "+decodeOptions);
	long pixelCount = decodeOptions.outHeight * decodeOptions.outWidth;
	Log.w("my", "long 2= "+pixelCount);
	if (pixelCount > this.regionPixelThreshold) {
	    Log.w("my", "long 3= "+regionPixelThreshold);
		try {
		    Log.w("my", "long 4= "+regionPixelThreshold);
			BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(this.cropActivity.pickedImagePath, false);
			Log.w("my", "long 5= "+decoder);
			if (decoder != null) {
				Log.w("my", "long 6= "+decoder);
				// Crop in the decoder's pixels, widened outward with floor and ceil; for example,
				// width 4000 with left .2 and right .6 gives x 800 to 2400.
				Rect rect = new Rect((int) Math.floor(decoder.getWidth() * tempRect.left), (int) Math.floor(decoder.getHeight() * tempRect.top), (int) Math.ceil(decoder.getWidth() * tempRect.right), (int) Math.ceil(decoder.getHeight() * tempRect.bottom));
				// Linear shrink factor: a 1600x1200 region with target 480000 gives sqrt(4) = 2,
				// so inSampleSize is 2; a region under the target floors to 0, which the decoder
				// treats as 1.
				double sqrt = Math.sqrt(((double) (rect.width() * rect.height())) / ((double) this.targetPixelCount));
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = (int) Math.floor(sqrt);
				this.regionBitmap = decoder.decodeRegion(rect, options);
				Log.w("my", "cropInBackground 3= "+this.regionBitmap);
			
				try {
					decoder.recycle();
				} catch (Exception e) {
					// Reached only if recycling above throws; the region already
					// decoded is then drawn whole as the source.
					sourceBitmap = this.regionBitmap;
					Rect srcRect;
					if (sourceBitmap != null) {
						srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
					} else {
						sourceBitmap = ImageDecoder.decodeSampled(this.cropActivity.pickedImagePath, this.maxDecodeSize);
						if (sourceBitmap == null) {
							return false;
						}
						int width = sourceBitmap.getWidth();
						int height = sourceBitmap.getHeight();
						srcRect = new Rect((int) Math.floor(width * tempRect.left), (int) Math.floor(height * tempRect.top),(int) Math.ceil(width * tempRect.right), (int) Math.ceil(height * tempRect.bottom));
					}
					int dx = srcRect.width();
					int dy = srcRect.height();
					int srcPixelCount = dx * dy;
					// Example: a 1000x800 source with target 200000 gives ratio sqrt(0.25) = 0.5,
					// so 500x400 is drawn.
					if (srcPixelCount > this.targetPixelCount) {
						double ratio = Math.sqrt(((double) this.targetPixelCount) / ((double) srcPixelCount));
						dx = (int) Math.floor(dx * ratio);
						dy = (int) Math.floor(dy * ratio);
					}
					// x and y are 0 whenever dx and dy are not negative, so dstRect fills the
					// unrotated w by h area.
					int w = Math.max(0, dx);
					int h = Math.max(0, dy);

					int x = (w - dx)/2;
					int y = (h - dy)/2;


					Rect dstRect = new Rect(x, y, x + dx, y + dy);
					if (orientation != 90 && orientation != 270) {
						destBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
					} else {
						destBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
					}
					Canvas canvas = new Canvas(destBitmap);
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setFilterBitmap(true);
					// Rotation followed by translation maps the w by h drawing into destBitmap;
					// for 90, dstRect corner (0,0) lands at (h,0) and (w,h) lands at (0,w).
					switch (orientation) {
						case 90:
							canvas.rotate(90);
							canvas.translate(0, -h);
							break;
						case 180:
							canvas.rotate(180);
							canvas.translate(-w, -h);
							break;
						case 270:
							canvas.rotate(270);
							canvas.translate(-w, 0);
							break;
					}
					canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);
					Log.w("my", "bitmap path 1 = "+destBitmap);
					// The result is what FileStore.saveBytes returns for the encoded destBitmap,
					// so a failed save keeps the eraser screen closed.
					return FileStore.saveBytes(this.cropActivity, "cropped.bitmapbytes", FileStore.bitmapToBytes(destBitmap));
				}
			}
			// Outside that inner catch the region bitmap is kept and drawn whole by the path below.
			sourceBitmap = this.regionBitmap;
		} catch (Exception e) {
			// Any exception from region decoding, including one from creating the decoder, lands
			// here; the whole image is then decoded sampled and cut with tempRect.
			sourceBitmap = null;
			Rect srcRect;
			if (sourceBitmap == null) {
				sourceBitmap = ImageDecoder.decodeSampled(this.cropActivity.pickedImagePath, this.maxDecodeSize);
				if (sourceBitmap == null) {
					return false;
				}
				int width = sourceBitmap.getWidth();
				int height = sourceBitmap.getHeight();
				srcRect = new Rect((int) Math.floor(width * tempRect.left), (int) Math.floor(height * tempRect.top),(int) Math.ceil(width * tempRect.right), (int) Math.ceil(height * tempRect.bottom));
			} else {
				srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
			}
			int dx = srcRect.width();
			int dy = srcRect.height();
			int srcPixelCount = dx * dy;
			if (srcPixelCount > this.targetPixelCount) {
				double ratio = Math.sqrt(((double) this.targetPixelCount) / ((double) srcPixelCount));
				dx = (int) Math.floor(dx * ratio);
				dy = (int) Math.floor(dy * ratio);
			}
			int w = Math.max(0, dx);
			int h = Math.max(0, dy);

			int x = (w - dx)/2;
			int y = (h - dy)/2;


			Rect dstRect = new Rect(x, y, x + dx, y + dy);
			if (orientation != 90 && orientation != 270) {
				destBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			} else {
				destBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
			}
			Canvas canvas = new Canvas(destBitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
			switch (orientation) {
				case 90:
					canvas.rotate(90);
					canvas.translate(0, -h);
					break;
				case 180:
					canvas.rotate(180);
					canvas.translate(-w, -h);
					break;
				case 270:
					canvas.rotate(270);
					canvas.translate(-w, 0);
					break;
			}
			canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);
			Log.w("my", "bitmappath= "+destBitmap);
			return FileStore.saveBytes(this.cropActivity, "cropped.bitmapbytes", FileStore.bitmapToBytes(destBitmap));
		}
	}
	// Reached for images at or under the threshold, when the decoder was null, or after a region
	// decode whose recycle succeeded; in that last case regionBitmap is drawn whole.
	Log.w("my", "krn");
	 // This task's region bitmap, or null for the fresh whole-image decode below; a bitmap left
	 // from a previous crop is never reused.
	 sourceBitmap = this.regionBitmap;
	Rect srcRect;
	if (sourceBitmap != null) {
		Log.w("my", "bitmap");
    		srcRect = new Rect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
    		
    	}else {
    		Log.w("my", "bitmap123");
    		sourceBitmap = ImageDecoder.decodeSampled(this.cropActivity.pickedImagePath, this.maxDecodeSize);
    		Log.w("my", "bitmap1234 "+sourceBitmap);
    		if(sourceBitmap == null) {
		    return false;
    		}
    		int width = sourceBitmap.getWidth();
    		int height = sourceBitmap.getHeight();
    		// Crop on the sampled decode: width 1000 with left .2 and right .6 gives x 200 to 600.
    		srcRect = new Rect((int) Math.floor(width * tempRect.left), (int) Math.floor(height * tempRect.top),(int) Math.ceil(width * tempRect.right), (int) Math.ceil(height * tempRect.bottom));
    	}
    	{
 
	    int dx = srcRect.width();
	    int dy = srcRect.height();
	    int srcPixelCount = dx * dy;
	
	    // A source crop at or under targetPixelCount keeps its size.
	    if (srcPixelCount > this.targetPixelCount) {
    		double ratio = Math.sqrt(((double) this.targetPixelCount) / ((double) srcPixelCount));
    		dx = (int) Math.floor(dx * ratio);
    		dy = (int) Math.floor(dy * ratio);
	    }
	
	    int w = Math.max(0, dx);
	    int h = Math.max(0, dy);
	
	    int x = (w - dx)/2;
	    int y = (h - dy)/2;

	
     Rect dstRect = new Rect(x, y, x + dx, y + dy);
     // a 90 or 270 degree rotation swaps width and height
     if (orientation != 90 && orientation != 270) {
  	destBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
  	
	    }else {
   		
  		destBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
	    }
   
  
     Canvas canvas = new Canvas(destBitmap);
     Paint paint = new Paint();
     paint.setAntiAlias(true);
     paint.setFilterBitmap(true);
     // For 180, drawing point (0,0) lands at (w,h) and (w,h) lands at (0,0), turning the image in
     // place.
     switch (orientation) {
		case 90:
		    canvas.rotate(90);
		    canvas.translate(0, -h);
		    break;
		case 180:
		    canvas.rotate(180);
		    canvas.translate(-w, -h);
		    break;
		case 270:
		    canvas.rotate(270);
		    canvas.translate(-w, 0);
		    break;
	    }
	
	    canvas.drawBitmap(sourceBitmap, srcRect, dstRect, paint);
	    
	    // onPostExecute treats a true save result as a finished crop.
	    return FileStore.saveBytes(this.cropActivity, "cropped.bitmapbytes", FileStore.bitmapToBytes(destBitmap));
    }
  }

    @Override
    protected final Object doInBackground(Object[] params) {
	// The boxed Boolean becomes the Object passed to onPostExecute.
	return cropInBackground();
    }

    @Override
    protected final void onPostExecute(Object o) {
	Boolean cropped = (Boolean) o;
	// The spinner is dismissed before the result is checked, so a failed crop also clears it and
	// leaves the user on the crop screen.
	if (this.cropActivity.progressDialog != null && this.cropActivity.progressDialog.isShowing()) {
	    this.cropActivity.progressDialog.dismiss();
	}
	// The eraser screen opens only when cropping returned true.
	if (cropped) {
	    // Set before EraserActivity is started, and the static destBitmap stays referenced after
	    // the task ends.
	    MainActivity.croppedBitmap = destBitmap;
	    this.cropActivity.startActivity(new Intent(this.cropActivity, EraserActivity.class));
	}
	super.onPostExecute(cropped);
    }

    @Override
    protected final void onPreExecute() {
	// Runs on the UI thread before doInBackground, so the view is read from the thread that owns
	// it.
	this.cropRectF = this.cropActivity.cropImageView.getRelativeRectToCrop();
	// Stored on the activity, where onPostExecute finds it to dismiss it.
	this.cropActivity.progressDialog = new ProgressDialog(this.cropActivity);
	this.cropActivity.progressDialog.setMessage("Loading...");
	this.cropActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	this.cropActivity.progressDialog.show();
	super.onPreExecute();
    }
    
}
