/*
 * Read-only detail screen that parses the organization passed as a JSON string in the json_data
 * extra and writes its fields into one TextView as a single labelled block.
 */
package com.example.app_dobrometr;


import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrganizaceItem2Activity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_organizace_item2);

    Intent intent = getIntent();

    try {
      // Every field is read with getString or getInt, so one missing key throws JSONException, the
      // catch below swallows it, and the text view keeps whatever the layout gives it.
      JSONObject data = new JSONObject(intent.getStringExtra("json_data"));

      TextView tv = (TextView) findViewById(R.id.textView_OrganizaceInfoOverview);
      // A velikost_organizace_pocet_zamestnancu of 0 (fewer than ten) shows Ano, any other number Ne.
      String messageText = "Název: " + data.getString("nazev") + "\n"
              + "Zkratka: " + data.getString("zkratka") + "\n"
              + "Forma: " + data.getString("forma") + "\n"
              + "IČO: " + data.getString("ico") + "\n"
              + "DIČ: " + data.getString("dic") + "\n\n"

              + "Adresa: \n" + data.getString("adresa") + "\n"
              + data.getString("psc") + " " +  data.getString("mesto") + "\n"
              + "Počet zaměstnanců < 10: " + ((data.getInt("velikost_organizace_pocet_zamestnancu") == 0) ? "Ano" : "Ne") + "\n"
              + "Načteno z ARESu: \n"
              + "\nKontaktní osoba: \n" + data.getString("jmeno") + " " + data.getString("prijmeni") + "\n"
              + "Telefon: " + data.getString("telefon") + "\n"
              + "Email: " + data.getString("email");

      tv.setText(messageText);
    }
    catch (JSONException e) {}

  }

  /**
   * The View parameter matches the signature Android requires for an onClick handler named in a
   * layout; the method just closes the screen.
   */
  public void op_quit(View view) {
    finish();
  }

}
