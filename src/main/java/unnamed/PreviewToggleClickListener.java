/*
 * Each click flips the activity's showOriginal flag and then calls updatePreview, so the preview
 * refreshes using the new value.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.FeatherActivity;

public class PreviewToggleClickListener implements View.OnClickListener {

    final FeatherActivity activity;

    public PreviewToggleClickListener(FeatherActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showOriginal = (!this.activity.showOriginal);
        activity.updatePreview();
    }

}
