/*
 * Each instance holds one tool index. A click on a view that is not selected makes that index the
 * activity's selectedTool, refreshes the tool UI and runs prepareFeather through a FeatherTask. A
 * click on the view that is already selected does nothing.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.FeatherActivity;

public class ToolSelectListener implements View.OnClickListener {

    final int index;
    final FeatherActivity activity;

    public ToolSelectListener( FeatherActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    public final void onClick(View view) {
        if (!view.isSelected()) {
            this.activity.selectedTool = this.index;
            this.activity.updateToolUi();
            new FeatherTask(this.activity).execute(new Void[0]);
        }
    }

}
