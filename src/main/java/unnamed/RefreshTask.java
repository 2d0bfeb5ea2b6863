package unnamed;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.ixdator.android.eraser.EraserActivity;

/**
 * Runs runWaterShed off the UI thread. The progress spinner covers the wait and is dismissed
 * afterwards.
 */
public class RefreshTask extends AsyncTask<Void, Void, Boolean>{
	
	final EraserActivity parent;
	
	public RefreshTask(final EraserActivity parent){
		this.parent = parent;
	}
	
	@Override
	protected final Boolean doInBackground(final Void... unused) {		
		// The Boolean from runWaterShed becomes the result handed to onPostExecute.
		return parent.runWaterShed();
	}
	
	@Override
	protected final void onPostExecute(final Boolean result) {
		// imageView may be null; if so, no redraw is requested.
		if (parent.imageView != null){
			parent.imageView.invalidate();
		}
		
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
		parent.progressDialog.show();
		super.onPreExecute();
	}
}
