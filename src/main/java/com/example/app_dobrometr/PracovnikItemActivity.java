/*
 * Form for a worker's first name and surname. The typOperace extra sets the mode: 1 fills the
 * fields from the JSON in the data extra, and 0, the default, lets the save button create a worker
 * through SaveWorkerTask for Session.organizationId. Role 3 cannot save: the button is disabled
 * and the click handler checks again. After a save attempt the raw reply is shown as a toast and
 * the screen closes.
 */
package com.example.app_dobrometr;


import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import app.activity.DobrometrApi;
import app.core.session.Session;

import org.json.JSONException;
import org.json.JSONObject;

public class PracovnikItemActivity extends AppCompatActivity {

  public EditText nameInput;
  public EditText surnameInput;

  public String name;
  public String surname;

  /**
   * From typOperace, default 0; only 0 makes the save button start a request, and 1 means the
   * fields were filled from the data extra.
   */
  public int operation;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pracovnik__item_);

    Intent intent;

    this.nameInput = (EditText)findViewById(R.id.editText_Pracovnik_Jmeno);
    this.surnameInput = (EditText)findViewById(R.id.editText_Pracovnik_Prijmeni);

    intent = getIntent();

    this.operation = intent.getIntExtra("typOperace", 0);
    ImageButton btn;

    if (this.operation == 1) {
      try {
        // Both keys are read before either setText, so if one is missing the JSONException is
        // ignored and neither field is filled.
        JSONObject dataItem = new JSONObject(intent.getStringExtra("data"));

        this.name = dataItem.getString("jmeno");
        this.surname = dataItem.getString("prijmeni");

        this.nameInput.setText(this.name);
        this.surnameInput.setText(this.surname);
      }
      catch (JSONException e) {}
    }

    btn = (ImageButton)findViewById(R.id.imageButton_PracovnikItem_Save);

    // Assumes a logged-in session; role 3 gets a disabled save button.
    Boolean display = (Session.currentPerson.role != 3);
    btn.setEnabled(display);

    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (Session.currentPerson.role == 3)
          return;

        PracovnikItemActivity.this.name = PracovnikItemActivity.this.nameInput.getText().toString();
        // Empty names are not rejected here; they are sent to the service as typed.
        PracovnikItemActivity.this.surname = PracovnikItemActivity.this.surnameInput.getText().toString();

        if (PracovnikItemActivity.this.operation == 0) {
          SaveWorkerTask sTask = new SaveWorkerTask(Session.organizationId,
                  PracovnikItemActivity.this.name, PracovnikItemActivity.this.surname);
          sTask.execute();
        }
      }
    });



    btn = (ImageButton)findViewById(R.id.imageButton_PracovnikItem_Cancel);

    btn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PracovnikItemActivity.this.finish();
      }
    });
  }


  public class SaveWorkerTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Holds the organization id passed in the constructor, not a worker id.
     */
    public final int id;
    public final String name;
    public final String surname;

    public JSONObject response = null;

    public SaveWorkerTask(final int organizationId, final String name, final String surname) {
      this.id = organizationId;
      this.name = name;
      this.surname = surname;
    }

    @Override
    public Boolean doInBackground(Void... params) {
      try {
        this.response = new DobrometrApi().createWorker(this.id, this.name, this.surname);
        return Boolean.TRUE;
      }
      catch (Exception e) {
        try {
          // On failure a reply with status "0" and the exception message is built locally, so a
          // failed call still shows a toast and closes the screen.
          this.response = new JSONObject().put("status", "0").put("message", e.getMessage());
        }
        catch (JSONException e1) { }

        return Boolean.FALSE;
      }
    }

    @Override
    public void onPostExecute(final Boolean success) {
      if (this.response != null) {
        // The toast shows the whole JSON reply as text, and the screen closes whatever the success
        // flag says.
        Toast.makeText(getApplicationContext(), this.response.toString(), Toast.LENGTH_SHORT).show();
        finish();
      }
    }

    @Override
    public void onCancelled() {}
  }

}
