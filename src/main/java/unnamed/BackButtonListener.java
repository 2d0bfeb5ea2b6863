package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.SaveActivity;

/**
 * The compose screen's title back button: leaves the screen.
 */
public class BackButtonListener implements View.OnClickListener {

    final SaveActivity activity;

    public BackButtonListener(SaveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Returns to whichever activity lies below in the back stack.
        activity.finish();
    }
}
