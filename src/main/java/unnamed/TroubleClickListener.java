/*
 * On click, disables the trouble button and then opens the "trouble" support page through
 * SupportLinkOpener. The button stays disabled until other code enables it again.
 */
package unnamed;

import android.view.View;

import com.lanbetix.formalmansuitframe.MainActivity2;

public class TroubleClickListener implements View.OnClickListener {

    final MainActivity2 activity;

    public TroubleClickListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.mainTroubleButton.setEnabled(false);
        SupportLinkOpener.openSupportPage(this.activity, "trouble");
    }

}
