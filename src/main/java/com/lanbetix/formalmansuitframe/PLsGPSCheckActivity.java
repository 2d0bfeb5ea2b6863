/*
 * Shows an activity whose window background is black and which finishes as soon as it resumes;
 * when it pauses, any dialog held in the field is dismissed and the field is cleared.
 */
package com.lanbetix.formalmansuitframe;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class PLsGPSCheckActivity extends Activity {
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing in onResume closes the activity right after it becomes visible, so it never
        // stays on screen.
        finish();
    }
}
