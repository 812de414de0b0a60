/*
 * Shows the detail of one activity record that arrives as JSON text in the data extra. The fields
 * are joined into a single Czech-labelled text, one field per line.
 */
package com.example.app_dobrometr;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.activity.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CinnostItem2Activity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinnost_item2);

        TextView tv = (TextView) findViewById(R.id.textView_CinnostItem2Info);
        String strInfo = "";
        Intent intent = getIntent();
        try {
            // If any field is missing or of the wrong type, an exception is thrown before setText,
            // so the text view stays unchanged; all fields must be readable for anything to
            // appear.
            JSONObject o = new JSONObject(intent.getStringExtra("data")) ;
            strInfo = "Aktivita detail";
            strInfo += "\n\nId: " + o.getInt("id");
            // id_organizace is read with get, so a value of any type is printed in its string
            // form, while the other ids must be integers.
            strInfo += "\nOrganizace: " + o.get("id_organizace");
            strInfo += "\nRegion: " + o.getInt("id_region");
            strInfo += "\nPocet hodin: " + o.getInt("pocet_hodin");
            strInfo += "\nPopis: " + o.getString("popis");
            strInfo += "\nPracovník: " + o.getInt("id_pracovnik");
            strInfo += "\nDatum: " + o.getString("datum");
            strInfo += "\nPočet osob: " + o.getInt("pocet_osob");
            strInfo += "\nTyp aktivita: " + o.getInt("id_typ_aktivity");
            // cena is read as a string and shown with the Kč currency suffix.
            strInfo += "\nCena: " + o.getString("cena") + " Kč";
            strInfo += "\nProjekt: " + o.getInt("id_projekt");

            tv.setText(strInfo);
        } catch (JSONException e) {
        }
    }
}
