/*
 * Runs the native flood fill off the UI thread while a spinner is shown. On the UI thread it then
 * redraws the image view, records an eraser undo step, marks the activity as changed and dismisses
 * the spinner. The region must lie inside eraserBitmap and must contain the seed point.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Flood-fills a rectangular region of eraserBitmap by copying it out, filling natively and writing
 * it back.
 */
public class FloodFillTask extends AsyncTask<Void, Void, Void>{
	
	final EraserActivity parent;
	final int nodeViewX; //node = seed = source
	final int nodeViewY;
	
	final int left; //top-left corner of the filled region
	final int top;
	final int width;
	final int height;

	/**
	 * Note the argument order: width, seed y, top, seed x, left, height.
	 */
	public FloodFillTask(final EraserActivity parent, final int width, final int nodeViewY,
			final int top, final int nodeViewX, final int left, final int height){
		this.parent = parent;
		this.nodeViewX = nodeViewX;
		this.nodeViewY = nodeViewY;
		
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}
	
    @Override
	protected final Void doInBackground(final Void... unused) {
		
		// The seed's index inside the copied region, row by row with stride width. Example: width
		// 100, left 10, top 20 and seed (15, 25) give 100*5 + 5 = 505.
		final int nodeLocalIndex = width * (nodeViewY - top) + (nodeViewX - left);
		final int[] pixels = new int[width * height];
		
		// The stride equals width, so the rows lie back to back in pixels; setPixels below uses
		// the same layout.
		parent.eraserBitmap.getPixels(pixels, 0, width, left, top, width, height);
		
		// The cast to int drops any fractional part of autoThreshold.
		parent.nativeFloodFill(pixels, width, height, nodeLocalIndex, (int)parent.autoThreshold);
		
		parent.eraserBitmap.setPixels(pixels, 0, width, left, top, width, height);
		
	    return null;
	}
	
	@Override
	protected final void onPostExecute(final Void result) {
		if (parent.imageView != null){
			parent.imageView.invalidate();
		}
		
		parent.pushEraserUndo();
		parent.changed = true;
		
		if (parent.progressDialog != null && parent.progressDialog.isShowing()){
			parent.progressDialog.dismiss();
		}
		
		super.onPostExecute(result);
	}
	
	@Override
	protected final void onPreExecute() {
		parent.progressDialog = new ProgressDialog(parent);
		parent.progressDialog.setMessage("Loading...");
		parent.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		try{
			// If showing the dialog throws, the error is swallowed and the fill still runs;
			// onPostExecute dismisses the dialog only if it is showing.
			parent.progressDialog.show();
		} catch (Exception e){
		}
		super.onPreExecute();
	}
}
