package com.lanbetix.formalmansuitframe;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

public class PLsGPSCheckActivity extends Activity {
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(0xff000000));
        StringBuilder tag = new StringBuilder().append(getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        StringBuilder tag = new StringBuilder().append(getClass().getSimpleName());
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        finish();
    }
}
