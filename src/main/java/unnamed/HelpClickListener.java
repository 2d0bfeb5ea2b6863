/*
 * Opens the support page under the key "eraser" through SupportLinkOpener whenever the view is
 * clicked.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.EraserActivity;

public class HelpClickListener implements View.OnClickListener{

    final EraserActivity activity;

    public HelpClickListener(final EraserActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(final View v) {
        SupportLinkOpener.openSupportPage(activity, "eraser");
    }
}
