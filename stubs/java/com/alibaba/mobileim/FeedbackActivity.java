// Stand-in for the feedback screen of Alibaba Baichuan's feedback SDK (SDK not served).
package com.alibaba.mobileim;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Plain feedback screen built in code: the title, a text box and a send button. Sending logs the
 * text and closes the screen.
 */
public class FeedbackActivity extends Activity {

    private static final String TAG = "FeedbackActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView header = new TextView(this);
        header.setText(FeedbackAPI.title);
        root.addView(header);

        final EditText editText = new EditText(this);
        root.addView(editText);

        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "feedback: " + editText.getText().toString());
                finish();
            }
        });
        root.addView(send);

        setContentView(root);
    }
}
