package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.CropActivity;

/**
 * Opens the "crop" support page from the crop activity whenever the bound view is tapped.
 */
public class CropHelpClickListener implements View.OnClickListener 
{
    
    final CropActivity cropActivity;

    public CropHelpClickListener(CropActivity cropActivity) {
        this.cropActivity = cropActivity;
    }

    @Override
    public final void onClick(View view) {
	// The topic key "crop" picks the page; the tapped view is not used.
	SupportLinkOpener.openSupportPage(this.cropActivity,"crop");
    }
    

}
