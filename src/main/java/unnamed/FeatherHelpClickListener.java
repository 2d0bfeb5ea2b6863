/*
 * On click, opens the support page for the "feather" topic through SupportLinkOpener, using the
 * stored activity as the context.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.FeatherActivity;

public class FeatherHelpClickListener implements View.OnClickListener {

    final FeatherActivity activity;

    public FeatherHelpClickListener(FeatherActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        SupportLinkOpener.openSupportPage(activity, "feather");
    }

}
