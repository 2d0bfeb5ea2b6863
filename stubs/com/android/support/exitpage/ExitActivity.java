// Stand-in for the exit-page library's ExitActivity: asks whether to leave. "Exit" returns result
// 29999, "Rate" returns 39999 (the caller opens the store listing); back cancels.
package com.android.support.exitpage;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExitActivity extends Activity {

    private static final int RESULT_EXIT = 29999;
    private static final int RESULT_RATE = 39999;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);

        TextView question = new TextView(this);
        question.setText("Do you want to exit?");
        question.setGravity(Gravity.CENTER);
        layout.addView(question);

        layout.addView(resultButton("Exit", RESULT_EXIT));
        layout.addView(resultButton("Rate", RESULT_RATE));
        setContentView(layout);
    }

    private Button resultButton(String text, final int resultCode) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(resultCode);
                finish();
            }
        });
        return button;
    }
}
