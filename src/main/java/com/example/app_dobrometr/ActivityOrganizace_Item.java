/*
 * Drives one organization form screen whose behaviour is picked by the integer intent extra
 * agenda: 1 starts a blank registration form, 2 shows passed organization data as editable and
 * saves its regions, and 3 shows the same data read-only. onCreate builds the legal-form spinner,
 * starts the region list download, wires the save, cancel and ARES buttons, then fills and enables
 * the fields from a per-agenda branch. Network work runs in AsyncTask subclasses whose
 * doInBackground calls DobrometrApi or ConnectionOpener and whose onPostExecute updates views on
 * the main thread. Loaded data is shared through activity fields such as regions, regionCheckBoxes
 * and aresData. Region loading is chained so the checkboxes exist before the organization's own
 * regions tick them.
 */
package com.example.app_dobrometr;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;
import app.core.session.Session;
import data.remote.ares.client.ConnectionOpener;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrganizace_Item extends BaseActivity {

    /**
     * Mode read from the intent extra, -1 when absent. Values 1, 2 and 3 each pick a branch in
     * onCreate and in the save click handler. Any other value leaves editable false and the save
     * button disabled.
     */
    public int agenda;
    /**
     * Values held between reading the intent (or the agenda 1 defaults) and copying them into the
     * views at the end of onCreate. Saving reads the views, not these fields, so user edits never
     * flow back here.
     */
    public String organizationName;
    public String abbreviation;
    public String ico;
    public String dic;
    public String legalForm;
    public String address;
    public String postalCode;
    public String city;
    public String firstName;
    public String lastName;
    public String phone;
    public String email;
    // False until set, so data that stops early or a missing agenda leaves no flag unset.
    public Boolean aresLoaded = false;
    /**
     * These two flags pick which size radio button starts checked. Both stay false when the stored
     * employee code is neither 0 nor 1.
     */
    public Boolean lessThanTenEmployees = false;
    public Boolean moreThanTenEmployees = false;
    /**
     * Applied to every input at the end of onCreate. It is true for agenda 1 and 2 and false
     * otherwise.
     */
    public Boolean editable = false;
    /**
     * Server id of the organization shown, taken from the id key, and -1 for a new registration.
     * Region loading and region saving both pass it to the API.
     */
    public int organizationId;
    /**
     * Written by RegionsListLoadTask in the background. Entry i is the region shown by
     * regionCheckBoxes[i].
     */
    public JSONObject[] regions;
    /**
     * Built on the main thread after the regions load, and null until then. The agenda 2 save
     * branch checks for that null.
     */
    public CheckBox[] regionCheckBoxes;
    /**
     * Regions already linked to the organization. Each entry is read only for its id_region key.
     */
    public JSONObject[] organizationRegions;
    public CheckBox aresCheckBox;
    public Spinner legalFormSpinner;

    /**
     * Spinner labels. The chosen label itself is sent as the legal form, and a stored form is
     * mapped back by exact string match, so changing a label stops stored data from selecting it.
     */
    public String[] legalFormOptions = new String[] {
            "Nemáme právní formu, nejsme formálně registrováni",
            "Nadace a Nadační fond",
            "Ústav a Obecně prospěšná společnost",
            "Spolek a Organizační jednotka spolku",
            "Církevní organizace (církev i církevní právnická osoba)",
            "Příspěvková organizace",
            "Obce",
            "Kraj",
            "Školská právnická osoba",
            "Vysoká škola (veřejná)",
            "Politická strana, politické hnutí",
            "Akciová společnost",
            "Společnost s ručením omezeným",
            "Veřejná obchodní společnost",
            "Komanditní obchodní společnost",
            "Odborová organizace a organizace zaměstnavatele",
            "Zvláštní organizace pro zastoupení českých zájmů mezinárodních nevládních organizacích",
            "Stavovská organizace – profesní komora",
            "Komora (kromě profesních komor)",
            "Zájmové sdružení právnických osob",
            "Honební společenstvo",
            "Jiné", };
    /**
     * Result of the last lookup, keyed by the element names read in AresLookupTask.onPostExecute.
     */
    public Map<String, String> aresData;
    public CheckBox confirmCheckBox1;
    public CheckBox confirmCheckBox2;
    public CheckBox confirmCheckBox3;
    public EditText nameField;
    public EditText abbreviationField;
    public EditText icoField;
    public EditText dicField;
    public EditText addressField;
    public EditText postalCodeField;
    public EditText cityField;
    public EditText firstNameField;
    public EditText lastNameField;
    public EditText phoneField;
    public EditText emailField;
    public TextView aresInfoView;
    public RadioButton lessThanTenRadio;
    public RadioButton moreThanTenRadio;
    /**
     * Looks up the entered ico through ConnectionOpener off the main thread. On success it copies
     * name, city, address and postal code into the form and locks those fields.
     */
    public class AresLookupTask extends AsyncTask<Void, Void, Boolean> {
        public String ico;

        public Boolean doInBackground(Void... voidArray) {
            try {
                // Reset before the call, so when fetchAresData throws, the field is null rather
                // than holding an earlier result.
                ActivityOrganizace_Item.this.aresData = null;
                ActivityOrganizace_Item.this.aresData = ConnectionOpener.fetchAresData(this.ico);
                return true;
            } catch(Exception ignored) {
                // Any exception, whether from the network or from parsing, yields false, and
                // onPostExecute then changes nothing on screen.
                return false;
            }
        }

        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                ActivityOrganizace_Item.this.nameField.setText(ActivityOrganizace_Item.this.aresData.get("are:Obchodni_firma"));
                ActivityOrganizace_Item.this.cityField.setText(ActivityOrganizace_Item.this.aresData.get("dtt:Nazev_obce"));
                // The address joins street, a space, house number, a slash and orientation number.
                // For example, street Main with numbers 12 and 3 becomes Main 12/3.
                ActivityOrganizace_Item.this.addressField.setText(ActivityOrganizace_Item.this.aresData.get("dtt:Nazev_ulice") + " " + ActivityOrganizace_Item.this.aresData.get("dtt:Cislo_domovni") + "/" + ActivityOrganizace_Item.this.aresData.get("dtt:Cislo_orientacni"));
                ActivityOrganizace_Item.this.postalCodeField.setText(ActivityOrganizace_Item.this.aresData.get("dtt:PSC"));

                ActivityOrganizace_Item.this.aresInfoView.setText(ActivityOrganizace_Item.this.getString(R.string.INFO_NACTENO_Z_ARESU));
                // Marks the form as filled from the lookup. The checkbox ticked here is what the
                // register task sends later, and the user cannot toggle it because onCreate
                // disables it.
                ActivityOrganizace_Item.this.aresLoaded = true;
                ActivityOrganizace_Item.this.aresCheckBox.setChecked(true);
                ActivityOrganizace_Item.this.aresInfoView.setVisibility(View.VISIBLE);

                // Locks the ico and the four copied fields so the looked-up values go unchanged
                // into the registration. All other fields stay editable.
                ActivityOrganizace_Item.this.icoField.setEnabled(false);
                ActivityOrganizace_Item.this.nameField.setEnabled(false);
                ActivityOrganizace_Item.this.cityField.setEnabled(false);
                ActivityOrganizace_Item.this.addressField.setEnabled(false);
                ActivityOrganizace_Item.this.postalCodeField.setEnabled(false);
            }
        }

        public AresLookupTask(String ico){
            this.ico = ico;
        }
    }

    /**
     * Sends a new registration built from values captured at click time. The activity closes when
     * the server answers with status 1.
     */
    public class OrganizationRegisterTask extends AsyncTask<Void, Void, Boolean> {

        public JSONObject response = null;

        public final String name;
        public final String abbreviation;
        public final String ico;
        public final String dic;
        public final String legalForm;
        public final String address;
        public final String postalCode;
        public final String city;
        public final String firstName;
        public final String lastName;
        public final String phone;
        public final String email;
        public final Boolean aresLoaded;
        public final Boolean moreThanTenEmployees;

        /**
         * Takes plain string and flag copies so the background thread never touches views.
         */
        public OrganizationRegisterTask(String name, String abbreviation, String ico, String dic, String legalForm, String address, String postalCode, String city, String firstName, String lastName, String phone, String email, Boolean aresLoaded, Boolean moreThanTenEmployees) {
            this.name = name;
            this.abbreviation = abbreviation;
            this.ico = ico;
            this.dic = dic;
            this.legalForm = legalForm;
            this.address = address;
            this.postalCode = postalCode;
            this.city = city;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
            this.email = email;
            this.aresLoaded = aresLoaded;
            this.moreThanTenEmployees = moreThanTenEmployees;

        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                // The API call takes the employee flag before the ARES flag, the reverse of this
                // constructor's order. Keep the two in step when changing either signature.
                response = api.createRegistration(this.name, this.abbreviation, this.ico, this.dic, this.legalForm, this.address, this.postalCode, this.city, this.firstName, this.lastName, this.phone, this.email, this.moreThanTenEmployees, this.aresLoaded);

                return true;
            } catch(Exception ignored) {
                try {
                    response = new JSONObject(String.format("\"status\":\"0\",\"message\":\"%s\"", ignored.getMessage()));
                } catch(JSONException ignored2) { }

                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // There are four outcomes. Status 1 closes the screen, and any other status shows the
            // whole response as a toast. A null response shows a fixed error, and a missing or
            // non-numeric status lands in the JSONException toast.
            try {
                if(response != null) {
                    if(response.getInt("status") == 1) {
                        ActivityOrganizace_Item.this.finish();
                    } else {
                        Toast.makeText(getApplicationContext(), response.toString(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Chyba: Registraci se nepodařilo vytvořit.", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(getApplicationContext(), "Chyba při zpracování registrace: Registraci se nepodařilo vytvořit." + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Downloads the full region list and builds one checkbox per region in the regions panel. For
     * agenda 2 it then starts loading the organization's linked regions.
     */
    public class RegionsListLoadTask extends AsyncTask<Void, Void, Boolean> {

        public RegionsListLoadTask() {

        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                JSONArray regionsArray = api.listRegions();
                int n = regionsArray.length();
                // Written on the background thread and read only in onPostExecute, which runs
                // after doInBackground completes.
                regions = new JSONObject[n];
                for(int i = 0; i < n; i++) {
                    regions[i] = regionsArray.getJSONObject(i);
                }
                return true;
            } catch(Exception ignored) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if(success) {
                LinearLayout regionListPanel = findViewById(R.id.linearLayout_Organizace__Regiony);
                regionCheckBoxes = new CheckBox[regions.length];
                for(int i = 0, n = regions.length; i < n; i++) {
                    CheckBox cbx = null;
                    try {
                        // The checkbox is created before nazev is read, so a region without that
                        // key still gets an unlabeled checkbox. This keeps positions aligned with
                        // regions.
                        cbx = new CheckBox(getApplicationContext());
                        cbx.setText(regions[i].getString("nazev"));
                        cbx.setTextColor(Color.BLACK);
                        cbx.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        cbx.setVisibility(View.VISIBLE);
                    } catch (JSONException ignored) {}
                    regionListPanel.addView(cbx);
                    regionCheckBoxes[i] = cbx;
                }
                // Started here rather than from onCreate so that regionCheckBoxes exists when
                // RegionsLoadTask ticks them. organizationId is already set because onPostExecute
                // runs on the main thread only after onCreate has returned.
                if(agenda == 2) {
                    new RegionsLoadTask(organizationId).execute();

                }
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Fetches the regions linked to organizationId and ticks the matching checkboxes once they are
     * loaded.
     */
    public class RegionsLoadTask extends AsyncTask<Void, Void, Boolean> {

        public int organizationId;

        public RegionsLoadTask(int id) {
            organizationId = id;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                JSONArray regionsArray = api.listOrganizationRegions(organizationId);
                int n = regionsArray.length();
                organizationRegions = new JSONObject[n];
                for(int i = 0; i < n; i++) {
                    organizationRegions[i] = regionsArray.getJSONObject(i);
                }
                return true;
            } catch(Exception ignored) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if(success) {
                for(int i = 0, n = organizationRegions.length; i < n; i++) {
                    try {
                        // Region id N ticks the checkbox at position N-1, which relies on ids
                        // being 1-based positions in the full list. For example, id 4 ticks the
                        // fourth checkbox.
                        regionCheckBoxes[organizationRegions[i].getInt("id_region") - 1].setChecked(true);
                    } catch(JSONException ignored) {}
                }
            }
        }
    }

    /**
     * Spinner adapter over the fixed label array. It renders both the closed spinner and its
     * drop-down rows in black text.
     */
    public class LegalFormAdapter extends ArrayAdapter
    {
        public String[] legalFormOptions;

        public LegalFormAdapter(Context ctx, int textViewResourceId, String[] legalFormOptions)
        {
            super(ctx, textViewResourceId, legalFormOptions);

            this.legalFormOptions = legalFormOptions;
        }

        @Override
        public int getCount()
        {
            return legalFormOptions.length;
        }

        @Override
        public Object getItem(int i)
        {
            return legalFormOptions[i];
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt)
        {
            // Drop-down rows reuse the view built by the base getView from the layout passed to
            // the constructor, so both states look alike.
            TextView main_text = (TextView) super.getView(position, cnvtView, prnt);
            main_text.setTextColor(Color.BLACK);
            main_text.setText("" + legalFormOptions[position].toString());

            return main_text;
        }

        @Override
        public View getView(int pos, View cnvtView, ViewGroup prnt)
        {
            TextView main_text = (TextView) super.getView(pos, cnvtView, prnt);
            main_text.setTextColor(Color.BLACK);
            main_text.setText("" + legalFormOptions[pos].toString());

            return main_text;
        }
    }

    /**
     * Replaces the organization's region links with one delete call for organizationId, followed
     * by one RegionSaveTask per selected id.
     */
    public class OrganizationRegionsSaveTask extends AsyncTask<Void, Void, Boolean> {
        public JSONObject result = null;
        public final int organizationId;
        public final int[] regionIds;

        public OrganizationRegionsSaveTask(int organizationId, int[] regionIds) {
            this.organizationId = organizationId;
            this.regionIds = regionIds;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                // Existing links are removed first so the create calls that follow rebuild the set
                // from the checked boxes.
                result = api.deleteOrganizationRegion(organizationId);
                return true;
            } catch(Exception ignored) {
                try {
                    result = new JSONObject(String.format("\"status\":\"0\",\"message\":\"%s\"", ignored.getMessage()));
                } catch(JSONException ignored2) { }

                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {

            // Creates start only after the delete produced a result, and each one runs as its own
            // task. With an empty id array nothing is created, which leaves no regions linked.
            if (result != null) {
                for(int i = 0, n = regionIds.length; i < n; i++) {
                    new RegionSaveTask(organizationId, regionIds[i]).execute();
                }
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Links one region to the organization and shows the server's reply as a toast, so saving k
     * regions shows k toasts.
     */
    public class RegionSaveTask extends AsyncTask<Void, Void, Boolean> {
        public JSONObject result = null;
        public final int organizationId;
        public final int regionId;

        public RegionSaveTask(int organizationId, int regionId) {
            this.organizationId = organizationId;
            this.regionId = regionId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                result = api.createOrganizationRegion(organizationId, regionId);
                return true;
            } catch(Exception ignored) {
                try {
                    result = new JSONObject(String.format("\"status\":\"0\",\"message\":\"%s\"", ignored.getMessage()));
                } catch(JSONException ignored2) { }

                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {

            if (result != null) {
                Toast.makeText(getApplicationContext(), result.toString(), Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Builds the screen in order: spinner, region download, button listeners, view lookups,
     * per-agenda values, then copying values into views and applying editable.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_organizace__item);
        Intent intent = this.getIntent();

        // -1 when the extra is missing, which matches no case below.
        agenda = intent.getIntExtra("agenda", -1);
        legalFormSpinner = findViewById(R.id.spinner_PravniForma);
        // Adapter items are the label strings, so getSelectedItem().toString() later yields the
        // label that is sent.
        LegalFormAdapter spinnerArrayAdapter = new LegalFormAdapter(getApplicationContext(), android.R.layout.simple_spinner_dropdown_item, legalFormOptions);
        legalFormSpinner.setAdapter(spinnerArrayAdapter);
        // The listener does nothing, because the selection is read only when saving.
        legalFormSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Started before the views are looked up. Its onPostExecute runs only after onCreate
        // returns, so every field it or its chained task uses is set by then.
        new RegionsListLoadTask().execute();


        {
            ImageButton saveButton = (ImageButton) findViewById(R.id.imageButton_OrganizaceItem_Save);
            {
                boolean saveButtonEnabled = false;
                // Agenda 1 always enables saving.
                switch (agenda) {
                    case 1:
                        saveButtonEnabled = true;
                        break;
                    case 2:
                        // In agenda 2, saving is allowed only when the current person's role is
                        // neither 0 nor 3. Agenda 3 and any unknown agenda leave the button
                        // disabled.
                        saveButtonEnabled = Session.currentPerson.role != 0 && Session.currentPerson.role != 3;
                        break;
                }
                saveButton.setEnabled(saveButtonEnabled);
            }
            saveButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Role 3 is checked again at click time, so a role-3 user cannot save
                    // outside agenda 1.
                    if (agenda != 1 && Session.currentPerson.role == 3) {
                        return;
                    }

                    switch (agenda) {
                        case 1:
                            // All three confirmations must be ticked before anything is sent.
                            // Otherwise only a toast is shown.
                            if (!(confirmCheckBox1.isChecked() && confirmCheckBox2.isChecked() && confirmCheckBox3.isChecked())) {
                                Toast.makeText(getApplicationContext(), "Vyplňte povinné údaje - Potvrzení při registraci.", Toast.LENGTH_SHORT).show();
                            } else {
                                // Values are read from the views at click time, so user edits and
                                // lookup results are what gets sent.
                                new OrganizationRegisterTask(
                                        ActivityOrganizace_Item.this.nameField.getText().toString(),
                                        ActivityOrganizace_Item.this.abbreviationField.getText().toString(),
                                        ActivityOrganizace_Item.this.icoField.getText().toString(),
                                        ActivityOrganizace_Item.this.dicField.getText().toString(),
                                        ActivityOrganizace_Item.this.legalFormSpinner.getSelectedItem().toString(),
                                        ActivityOrganizace_Item.this.addressField.getText().toString(),
                                        ActivityOrganizace_Item.this.postalCodeField.getText().toString(),
                                        ActivityOrganizace_Item.this.cityField.getText().toString(),
                                        ActivityOrganizace_Item.this.firstNameField.getText().toString(),
                                        ActivityOrganizace_Item.this.lastNameField.getText().toString(),
                                        ActivityOrganizace_Item.this.phoneField.getText().toString(),
                                        ActivityOrganizace_Item.this.emailField.getText().toString(),
                                        ActivityOrganizace_Item.this.aresCheckBox.isChecked(),
                                        ActivityOrganizace_Item.this.moreThanTenRadio.isChecked())
                                        .execute();
                            }
                            break;
                        case 2:
                            // Without the loaded region list there is nothing to save.
                            if (regionCheckBoxes == null) {
                                break;
                            }

                            // The first pass counts ticked boxes to size the array exactly, and
                            // the second pass fills it. With boxes 0 and 3 ticked out of five, the
                            // ids become {1, 4}.
                            int nSelectedRegions = 0;
                            for (int i = 0, n = regionCheckBoxes.length; i < n; i++) {
                                if (regionCheckBoxes[i].isChecked()) {
                                    nSelectedRegions++;
                                }
                            }

                            // region ids are 1-based positions of the checkboxes
                            int[] newOrganizationRegionIds = new int[nSelectedRegions];
                            int j = 0;
                            for (int i = 0, n = regionCheckBoxes.length; i < n; i++) {
                                if (regionCheckBoxes[i].isChecked()) {
                                    newOrganizationRegionIds[j] = i + 1;
                                    j++;
                                }
                            }

                            // Only regions are saved in agenda 2. Edits to the text fields are not
                            // sent anywhere.
                            new OrganizationRegionsSaveTask(organizationId, newOrganizationRegionIds).execute();
                            break;
                    }
                }
            });
        }

        {
            // Cancel closes the screen without saving anything.
            ImageButton cancelButton = (ImageButton) findViewById(R.id.imageButton_OrganizaceItem_Cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        Button loadARES = findViewById(R.id.button_NacistARES);
        loadARES.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The lookup uses whatever is typed in the ico field at click time.
                String ico = icoField.getText().toString();
                new AresLookupTask(ico).execute();
            }
        });
        // Views are looked up after the listeners are set. This works because the listeners read
        // these fields only when clicked.
        nameField = findViewById(R.id.editText_Organizace_Název);
        abbreviationField = findViewById(R.id.editText_Organizace_Zkratka);
        icoField = findViewById(R.id.editText_Organizace_ICO);
        dicField = findViewById(R.id.editText_Organizace_DIC);
        addressField = findViewById(R.id.editText_Organizace_Adresa);
        cityField = findViewById(R.id.editText_Organizace_Mesto);
        postalCodeField = findViewById(R.id.editText_Organizace_PSC);
        firstNameField = findViewById(R.id.editText_Organizace_Jmeno);
        lastNameField = findViewById(R.id.editText_Organizace_Prijmeni);
        phoneField = findViewById(R.id.editText_Organizace_Telefon);
        emailField = findViewById(R.id.editText_Organizace_Email);

        aresCheckBox = findViewById(R.id.checkBox_ares);
        lessThanTenRadio = findViewById(R.id.radioButton_VelikostOrganizace_MensiNezDeset);
        moreThanTenRadio = findViewById(R.id.radioButton_VelikostOrganizace_ViceNez0Deset);
        aresInfoView = (TextView) findViewById(R.id.textView_InfoARES);


        confirmCheckBox1 = (CheckBox) this.findViewById(R.id.checkBox_RegistraceConfirm_1);
        confirmCheckBox2 = (CheckBox) this.findViewById(R.id.checkBox_RegistraceConfirm_2);
        confirmCheckBox3 = (CheckBox) this.findViewById(R.id.checkBox_RegistraceConfirm_3);

        // Per-agenda setup fills the held values, shows or removes the agenda-specific views, and
        // sets editable.
        switch(agenda) {
            case 1:
                editable = true;
                // A new registration starts blank, with the fewer-than-ten size preselected.
                organizationId = -1; organizationName = ""; abbreviation = ""; ico = ""; dic = ""; legalForm = ""; address = ""; postalCode = ""; city = ""; firstName = ""; lastName = ""; phone = ""; email = ""; aresLoaded = false; lessThanTenEmployees = true;
                moreThanTenEmployees = false;
                loadARES.setVisibility(View.VISIBLE);
                aresCheckBox.setVisibility(View.VISIBLE);
                confirmCheckBox1.setVisibility(View.VISIBLE);
                confirmCheckBox2.setVisibility(View.VISIBLE);
                confirmCheckBox3.setVisibility(View.VISIBLE);
                break;
            case 2:
                // Agenda 2 does not read the stored ARES flag. Its lookup button and checkbox are
                // removed from the layout.
                aresLoaded = false;
                ((ViewGroup)loadARES.getParent()).removeView(loadARES);
                ((ViewGroup)aresCheckBox.getParent()).removeView(aresCheckBox);
                // falls through: agenda 2 and 3 both load the passed organization data
            case 3:
                // The shared part for agenda 2 and 3 sets editable by agenda. It also removes the
                // confirmation checkboxes, which only registration uses.
                if(agenda == 3) {
                    editable = false;
                }
                if(agenda == 2) {
                    editable = true;
                }
                ((ViewGroup)confirmCheckBox1.getParent()).removeView(confirmCheckBox1);
                ((ViewGroup)confirmCheckBox2.getParent()).removeView(confirmCheckBox2);
                ((ViewGroup)confirmCheckBox3.getParent()).removeView(confirmCheckBox3);
                // A missing key or bad JSON throws, and the empty catch stops reading. Values read
                // before the failure keep them, while later ones stay at their earlier values.
                String organizationDataJSONString = intent.getStringExtra("dataOrganizace");
                try {
                    JSONObject organizationDataJSON = new JSONObject(organizationDataJSONString);
                    organizationId = organizationDataJSON.getInt("id");
                    organizationName = organizationDataJSON.getString("nazev");
                    abbreviation = organizationDataJSON.getString("zkratka");
                    ico = organizationDataJSON.getString("ico");
                    dic = organizationDataJSON.getString("dic");
                    legalForm = organizationDataJSON.getString("forma");
                    address = organizationDataJSON.getString("adresa");
                    postalCode = organizationDataJSON.getString("psc");
                    city = organizationDataJSON.getString("mesto");
                    firstName = organizationDataJSON.getString("jmeno");
                    lastName = organizationDataJSON.getString("prijmeni");
                    phone = organizationDataJSON.getString("telefon");
                    email = organizationDataJSON.getString("email");
                    if (agenda == 3)
                        aresLoaded = organizationDataJSON.getInt("ares") != 0;
                    // Code 0 preselects the fewer-than-ten radio and 1 the more-than-ten radio.
                    // Any other value leaves both unchecked.
                    int nZamestnancu = organizationDataJSON.getInt("velikost_organizace_pocet_zamestnancu");
                    switch (nZamestnancu) {
                        case 0:
                            lessThanTenEmployees = true;
                            moreThanTenEmployees = false;
                            break;
                        case 1:
                            lessThanTenEmployees = false;
                            moreThanTenEmployees = true;
                            break;
                        default:
                            lessThanTenEmployees = false;
                            moreThanTenEmployees = false;
                            break;
                    }

                } catch (JSONException ignored) { }
                break;
            default: break;
        }

        nameField.setText(organizationName);
        abbreviationField.setText(abbreviation);
        icoField.setText(ico);
        dicField.setText(dic);

// Selects the entry whose label equals legalForm exactly. With no match, such as the empty string
// of agenda 1, the spinner keeps its first entry.
for(int i = 0, n = legalFormOptions.length; i < n; i++) {
    if(legalFormOptions[i].equals(legalForm)) {
        legalFormSpinner.setSelection(i);
        break;
    }
}

        addressField.setText(address);
        postalCodeField.setText(postalCode);
        cityField.setText(city);
        firstNameField.setText(firstName);
        lastNameField.setText(lastName);
        phoneField.setText(phone);
        emailField.setText(email);

        lessThanTenRadio.setChecked(lessThanTenEmployees);
        moreThanTenRadio.setChecked(moreThanTenEmployees);
        // The ARES checkbox is display-only, and only a successful lookup ticks it.
        aresCheckBox.setEnabled(false);
        aresCheckBox.setChecked(aresLoaded);

        // Applies editable to every input. In agenda 1, a later successful lookup disables five of
        // them again.
        nameField.setEnabled(editable);
        abbreviationField.setEnabled(editable);
        icoField.setEnabled(editable);
        dicField.setEnabled(editable);
        legalFormSpinner.setEnabled(editable);
        addressField.setEnabled(editable);
        postalCodeField.setEnabled(editable);
        cityField.setEnabled(editable);
        firstNameField.setEnabled(editable);
        lastNameField.setEnabled(editable);
        phoneField.setEnabled(editable);
        emailField.setEnabled(editable);
        moreThanTenRadio.setEnabled(editable);
        lessThanTenRadio.setEnabled(editable);

    }
}
