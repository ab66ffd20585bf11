/*
 * Collects one line of text for a calling activity, whose intent supplies the starting text, the
 * title and an optional keyboard type. The edit box opens prefilled with that text. Enter stores
 * the typed text in the shared GlobalData.result_string field and finishes with RESULT_OK, while
 * Back finishes with RESULT_CANCELED and leaves that field untouched.
 */
package test2.milk.com.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class String_input_Activity extends Activity {
    Button Back;
    Button Enter;
    Button Last;

    Context context;
    String caption;
    String keyboard;
    EditText Edit;

    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        Intent inp = getIntent();
        String input_value = inp.getStringExtra("input");
        caption = inp.getStringExtra("Caption");
        keyboard = inp.getStringExtra("keyboard");

        setContentView(R.layout.realinput);

        setTitle(caption);

        Last = (Button) findViewById(R.id.lastinv);
        Last.setVisibility(View.GONE);

        Edit = (EditText) findViewById(R.id.EditText02);

        Edit.setText(input_value);
        // Only the exact value "phone" selects the phone keypad; a missing extra or any other
        // value falls back to plain text input.
        if (keyboard != null && keyboard.equals("phone"))
            Edit.setInputType(InputType.TYPE_CLASS_PHONE );
        else
        Edit.setInputType(InputType.TYPE_CLASS_TEXT );

        Back = (Button) findViewById(R.id.real_back);
        Back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED );
                finish();
            }
        });

        Enter = (Button) findViewById(R.id.real_enter);
        Enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set without a data intent, so the text reaches the caller only
                // through this static field.
                GlobalData.result_string = Edit.getText().toString();

                setResult( RESULT_OK );
                finish();
            }
        });

    }
}
