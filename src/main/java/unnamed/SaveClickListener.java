package unnamed;

import android.view.View;

import com.ixdator.android.eraser.FeatherActivity;

public class SaveClickListener implements View.OnClickListener {

    final FeatherActivity activity;

    public SaveClickListener(FeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Saving runs in a SaveToGalleryTask so the PNG encoding stays off the main thread.
        new SaveToGalleryTask(activity).execute(new Void[0]);
    }

}
