/*
 * On a dialog button click, ends marker editing first and then selects the eraser tool for the
 * given button, passing the activity's current extractor button id along.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

import com.ixdator.android.eraser.EraserActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    final EraserActivity activity;
    final View toolButton;

    public ConfirmClickListener(final EraserActivity activity,
            final View toolButton){
        this.activity = activity;
        this.toolButton = toolButton;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        activity.finishMarkerEditing();
        activity.selectEraserTool(toolButton.getId(), activity.selectedExtractorButtonId);
    }
}
