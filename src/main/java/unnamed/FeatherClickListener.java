/*
 * Starts a save-then-open-feather task on each click; a new task is made each time, because an
 * AsyncTask can execute only once.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.EraserActivity;

public class FeatherClickListener implements View.OnClickListener {

    final EraserActivity activity;

    public FeatherClickListener(final EraserActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        new SaveAndOpenFeatherTask(activity).execute();
    }
}
