/*
 * On click, disables the help button and then opens the "main" support page through
 * SupportLinkOpener. The button stays disabled until other code enables it again.
 */
package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.MainActivity2;

public class MainHelpClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    public MainHelpClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.mainHelpButton.setEnabled(false);
        SupportLinkOpener.openSupportPage(this.activity, "main");
    }

}
