/*
 * Passes every touch on the view to the activity's featherView.handleTouch. Its return value
 * decides whether the event counts as consumed, and featherView must already be set when touches
 * arrive.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.ixdator.android.eraser.FeatherActivity;

// Touch 데이터를 Feather 뷰에 전달하는 목적
public class TouchForwardListener implements View.OnTouchListener {

    final FeatherActivity activity;

    public TouchForwardListener( FeatherActivity activity ) {
        this.activity = activity;
    }

    public final boolean onTouch( View view, MotionEvent event) {
        return activity.featherView.handleTouch(event);
    }

}
