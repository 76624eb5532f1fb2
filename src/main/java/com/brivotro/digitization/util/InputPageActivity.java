/*
 * Opens an editor prefilled with the caller's "content" extra and returns RESULT_OK with the
 * edited text under the same key when the title bar's right text is tapped. Leaving any other way
 * gives the standard cancelled result with no data.
 */
package com.brivotro.digitization.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.brivotro.digitization.R;

/**
 * Edits one text of the course form: "content" in, and out on "确定".
 */
public class InputPageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_input_page);
        EditText et_content = findViewById(R.id.et_content);
        // A missing extra yields null, which the EditText shows as empty text.
        et_content.setText(getIntent().getStringExtra("content"));
        TextView right_text = findViewById(R.id.right_text);
        // The label is set in code, which turns the layout's right_text into the confirm control.
        right_text.setText("确定");
        right_text.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().putExtra("content", et_content.getText().toString()));
            finish();
        });
    }
}
