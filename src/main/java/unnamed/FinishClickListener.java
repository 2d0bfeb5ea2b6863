/*
 * On click, closes the FeatherActivity by calling finish; no result is set first.
 */
package unnamed;

import android.view.View;

import com.ixdator.android.eraser.FeatherActivity;

// 버튼 클릭 리스너.
public class FinishClickListener implements View.OnClickListener {

    final FeatherActivity activity;

    public FinishClickListener( FeatherActivity activity ) {
        this.activity = activity;
    }

    public final void onClick( View view ) {
        activity.finish();
    }

}
