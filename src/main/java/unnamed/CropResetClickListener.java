/*
 * On each tap, calls the static CropActivity.resetCrop with the activity given at construction.
 */
package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.CropActivity;

public class CropResetClickListener implements View.OnClickListener {
    
    final CropActivity cropActivity;

    public CropResetClickListener(CropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View view) {
	CropActivity.resetCrop(cropActivity);
    }
    
}
