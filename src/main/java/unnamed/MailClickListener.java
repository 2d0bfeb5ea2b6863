/*
 * On click, disables the mail button and then opens SupportMailActivity with a tag that names this
 * screen and button. The button stays disabled until other code enables it again.
 */
package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.MainActivity2;
import com.lanbetix.formalmansuitframe.SupportMailActivity;

public class MailClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    public MailClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.mainMailButton.setEnabled(false);
        SupportMailActivity.startWithMessage(this.activity, "FirstScreen-mailButton");
    }

}
