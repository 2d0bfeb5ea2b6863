/*
 * Loads the picked image for the crop screen in the background and reports why when that fails.
 * doInBackground copies the image URI to a local file and stores its path on the crop activity,
 * where CropBitmapTask later reads it. It then decodes a sampled bitmap and rotates it by the read
 * rotation, keeping the spinner up for at least 500 ms. onPostExecute dismisses the spinner and
 * fades the bitmap into the crop view; on failure it builds a comma-separated diagnostic string,
 * sends it as an analytics event and shows a dialog whose buttons either open a store page or
 * close the activity.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.lanbetix.formalmansuitframe.CropActivity;
import com.lanbetix.formalmansuitframe.R;

import java.io.FileNotFoundException;
import java.io.InputStream;

public class LoadCropImageTask extends AsyncTask {

    final CropActivity cropActivity;

    public LoadCropImageTask(CropActivity cropActivity) {
	Log.w("my","LoadCropImageTask");
	this.cropActivity = cropActivity;
    }

    /**
     * Last stage reached by loadCroppedBitmap, reported on failure: "-" before it runs, t3 when
     * the copy failed, t4 when decoding failed, t5 when rotation gave null, and t6 on success.
     */
    String status = "-";

    /**
     * Returns the decoded, rotated bitmap, or null with status naming the step that failed.
     */
    private Bitmap loadCroppedBitmap() {
	Bitmap destBitmap = null;
	long since = System.currentTimeMillis();
	{
	    // Written from the background thread; the activity keeps this path for the crop task and
	    // for the failure report.
	    this.cropActivity.pickedImagePath = BitmapUtils.copyUriToFile(this.cropActivity.context, this.cropActivity.imageUri, "picked.imagecopy");
	    if(this.cropActivity.pickedImagePath == null) {
		status = "t3";
	    } else {
		int orientation = ImageDecoder.getRotation(this.cropActivity.pickedImagePath);
		Bitmap sourceBitmap = ImageDecoder.decodeSampled(this.cropActivity.pickedImagePath, CropActivity.getMaxDecodeSize(this.cropActivity));
		if(sourceBitmap == null) {
		   status = "t4";
	         }
		else {
			 Bitmap bitmap = sourceBitmap;
			    // Only a nonzero rotation rotates; the source is recycled only when rotate
			    // returned a different bitmap, since recycling the returned one would spoil the
			    // result.
			    if (orientation != 0) {
				bitmap = BitmapUtils.rotate(sourceBitmap, orientation);
				if (sourceBitmap != bitmap) {
				    sourceBitmap.recycle();
				}
			    }
			    if (bitmap == null) {
				status = "t5";
			    } else {
			        // keep the loading dialog visible for at least 500 ms
			        long span = System.currentTimeMillis() - since;
				// Example: if decoding took 180 ms, the thread sleeps 320 ms; an interrupt ends
				// the wait early and the bitmap is still returned.
				if (span < 500) {
				    try {
					Thread.sleep(500 - span);
				    } catch (InterruptedException e) {
				    }
				}
			        status = "t6";
			        
				destBitmap = bitmap;
			    }
		     }

	        }
	    }

	return destBitmap;
	}
    

    @Override
    protected final Object doInBackground(Object[] params) {
	return loadCroppedBitmap();
    }

    @Override
    protected final void onPostExecute(Object o) {
	Bitmap bitmap = (Bitmap) o;
	if (this.cropActivity.progressDialog != null && this.cropActivity.progressDialog.isShowing()) {
	    this.cropActivity.progressDialog.dismiss();
	}
	// A missing crop view sends even a decoded bitmap to the error path, where it is recorded as
	// imageView:null.
	if (bitmap != null && this.cropActivity.cropImageView != null) {
	    this.cropActivity.cropImageView.setBitmap(bitmap);
	    this.cropActivity.cropImageView.invalidate();
	    // Fades the view from transparent to opaque over 500 ms; ImageFadeInListener enables the
	    // controls when the fade ends.
	    ObjectAnimator animator = ObjectAnimator.ofFloat(this.cropActivity.cropImageView, View.ALPHA, new float[]{0.0f, 1.0f});
	    animator.setDuration(500L);
	    animator.addListener(new ImageFadeInListener(this));
	    animator.start();
	} else {
	    String strError = "";

	    if (this.cropActivity.cropImageView == null) {
		strError += "imageView:null,";
	    }
	    strError += status + ",";

	    try {
		String uriString = this.cropActivity.imageUri.toString();
		int len = uriString.length();
		// only long URIs are reported, masked in the middle
		if (len > 15) {
		    // Example: a 30-character URI keeps its first 9 and last 7 characters around "**", 18
		    // characters in all; a URI of 15 or fewer characters reports nothing.
		    uriString = uriString.substring(0, 9) + "**" + uriString.substring(len - 7, len);
		} else {
		    uriString = "";
		}
		strError += uriString + ",";
	    } catch (Exception e) {
		strError += "e,";
	    }

	    try {
		// For a URI without a scheme, getScheme returns null, so equals throws and "e," is
		// recorded.
		if (this.cropActivity.imageUri.getScheme().equals("content")) {
		    String mimeType = this.cropActivity.getContentResolver().getType(this.cropActivity.imageUri);
		    strError += mimeType + ",";
		} else {
		    strError += "?,";
		}
	    } catch (Exception e) {
		strError += "e,";
	    }

	    try {
		InputStream is = null;
		try {
		    is = this.cropActivity.getContentResolver().openInputStream(this.cropActivity.imageUri);
		} catch (Exception e) {
		    // An unreadable URI decodes no bounds below and still reaches the report and the dialog.
		    strError += e instanceof FileNotFoundException ? "fnfe," : "e,";
		}
		// With inJustDecodeBounds set, only the size and MIME type are read from the stream, with
		// no pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		if (is != null) is.close();
		int width = options.outWidth;
		int height = options.outHeight;
		String mimeType = options.outMimeType;
		strError += width + "x" + height + "-" + mimeType;

		// Both branches send the same event and show the same dialog; in this ":ok," branch, an
		// exception while reading the copy's bounds skips both the event and the dialog.
		if (mimeType != null && mimeType.startsWith("image")) {
		    strError += ":ok,";

		    if (this.cropActivity.pickedImagePath == null) {
			strError += "path:null,";
		    } else {
		        
			BitmapFactory.Options bounds = ImageDecoder.readBounds(this.cropActivity.pickedImagePath);
			strError += bounds.outWidth + "x" + bounds.outHeight + "-" + bounds.outMimeType + ",";
		    }

		    AnalyticsHelper.sendEvent(this.cropActivity.context, "error_load_image", strError);

		    // The dialog can't be dismissed with back or an outside touch, so the user must pick
		    // OK (store page, then finish) or Cancel (finish with a slide).
		    AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this.cropActivity.context, R.style.AppAlertDialog))
				    .setTitle(R.string.dialog_load_error_title)
				    .setMessage(this.cropActivity.getText(R.string.dialog_load_error_message))
				    .setPositiveButton(this.cropActivity.getText(R.string.ok), new OpenStoreDialogListener(this))
				    .setNegativeButton(this.cropActivity.getText(R.string.cancel), new ExitDialogCancelListener(this)).setCancelable(false).create();
		    alertDialog.setCanceledOnTouchOutside(false);

		    alertDialog.show();
		} else {
		    strError += ":no,";
		    try {
			if (this.cropActivity.pickedImagePath != null) {
			    BitmapFactory.Options bounds = ImageDecoder.readBounds(this.cropActivity.pickedImagePath);
			    strError += bounds.outWidth + "x" + bounds.outHeight + "-" + bounds.outMimeType + ",";
			} else {
			    strError += "path:null,";
			}
		    } catch (Exception e) {
			strError += "e,";
		    }

		    AnalyticsHelper.sendEvent(this.cropActivity.context, "error_load_image", strError);

		     AlertDialog alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(this.cropActivity.context, R.style.AppAlertDialog))
				    .setTitle(R.string.dialog_load_error_title)
				    .setMessage(this.cropActivity.getText(R.string.dialog_load_error_message))
				    .setPositiveButton(this.cropActivity.getText(R.string.ok), new OpenStoreDialogListener(this))
				    .setNegativeButton(this.cropActivity.getText(R.string.cancel), new ExitDialogCancelListener(this)).setCancelable(false).create();
		    alertDialog.setCanceledOnTouchOutside(false);

		    alertDialog.show();
		}
	    } catch (FileNotFoundException fnfe) {
		strError += "fnfe,";
	    } catch (Exception e) {
		strError += "e,";
	    }
	}

	super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
    	// Stored on the activity so onPostExecute can dismiss it.
    	this.cropActivity.progressDialog = new ProgressDialog(this.cropActivity);
	this.cropActivity.progressDialog.setMessage("Loading...");
	this.cropActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	this.cropActivity.progressDialog.show();
	super.onPreExecute();
    }
    
}
