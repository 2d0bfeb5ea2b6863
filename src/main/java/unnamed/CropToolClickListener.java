package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.CropActivity;

/**
 * Launches the "crop" screen from the crop activity whenever the bound view is tapped.
 */
public class CropToolClickListener implements View.OnClickListener 
{
    
    final CropActivity cropActivity;

    public CropToolClickListener(CropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View view) {
	ScreenLauncher.launch(this.cropActivity,"crop");
    }
    

}
