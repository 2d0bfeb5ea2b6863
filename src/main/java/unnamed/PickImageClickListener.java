/*
 * On click, disables the start button and starts an ImageSizeCheckTask, which checks free storage
 * before an image can be picked. The button is not enabled again here.
 */
package unnamed;

import android.util.Log;
import android.view.View;

import com.lanbetix.formalmansuitframe.MainActivity;

public class PickImageClickListener implements View.OnClickListener {

    final MainActivity activity;

    public PickImageClickListener(MainActivity activity) {
        Log.w("my", "ax");
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.startButton.setEnabled(false);
        Log.w("my", "ax onClick");
        new ImageSizeCheckTask( activity ).execute( new Void[0] );
    }

}
