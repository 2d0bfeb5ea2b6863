/*
 * Forwards each tap on the bound view to confirmCrop on the crop activity given at construction.
 */
package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.CropActivity;

public class CropConfirmClickListener implements View.OnClickListener {

    final CropActivity cropActivity;

    public CropConfirmClickListener(CropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View view) {
	this.cropActivity.confirmCrop();
    }
    
}
