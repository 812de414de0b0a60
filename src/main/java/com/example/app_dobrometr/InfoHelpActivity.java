/*
 * Shows a fixed welcome text and a placeholder help text in an EditText when the screen opens.
 */
package com.example.app_dobrometr;

import android.os.Bundle;
import android.widget.EditText;

import app.activity.BaseActivity;

public class InfoHelpActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_help);

        String text = "";
        text += "Vítejte v aplikaci Dobrometr.\n\n\n";
        text += "Zde budou uvedeny informace o aplikace a projektu, v rámci kterého byla aplikace vyvinuta. Bude zde uvedena i nápověda k ovládání aplikace. \n";

        EditText edit = (EditText) findViewById(R.id.editText_Info);
        // The text is built by appending, so further paragraphs are added as more += lines before
        // this call.
        edit.setText(text);
    }
}
