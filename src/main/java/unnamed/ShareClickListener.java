package unnamed;

import android.content.Intent;
import android.view.View;

import com.lanbetix.formalmansuitframe.MainActivity2;

/**
 * Click listener for the main screen's share button.
 */
public class ShareClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    public ShareClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    /**
     * Shares the app's store link as text; the share button stays disabled until the screen resumes.
     */
    @Override
    public final void onClick(View view) {
        this.activity.mainShareButton.setEnabled(false);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The link is built from the running app's package name.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + this.activity.getPackageName());
        this.activity.startActivity(Intent.createChooser(intent, null));
    }

}
