/*
 * Shows the organization registrations fetched through DobrometrApi and lets the user open, accept
 * or reject each one. onCreate starts LoadOrganizacesTask, which fetches the array off the UI
 * thread into the shared organizations field and then wraps it in a new OrganizaceAdapter on the
 * ListView. The accept and reject buttons start OrganizaceActionTask with action 1 or 2. An
 * accepted update then starts RegisterOrganizaceTask, which creates the organization from the
 * row's JSON. Both follow-up paths show the server response as a toast and start another
 * LoadOrganizacesTask so the list is rebuilt.
 */
package com.example.app_dobrometr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrganizaceRegistrace extends BaseActivity {

    public ListView listView = null;
    /**
     * Written by LoadOrganizacesTask on its background thread and read in onPostExecute on the UI
     * thread; stays null until the first load succeeds.
     */
    public JSONArray organizations = null;
    /**
     * Replaced with a new adapter on every successful load rather than updated in place.
     */
    public OrganizaceAdapter adapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizace_registrace);

        listView = findViewById(R.id.listView_SeznamOrganizaceReg);

        // The list is fetched once per creation; later refreshes come from the action and register
        // tasks.
        LoadOrganizacesTask task = new LoadOrganizacesTask();
        task.execute();
    }



    public class LoadOrganizacesTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
                try {
                    DobrometrApi api = new DobrometrApi();
                    // The shared field is assigned directly, so a call that throws leaves the
                    // previous array in place.
                    organizations = api.listRegistrations();
                } catch (Exception ex) {
                    // no adapter is built on a list that did not load
                    return false;
                }

            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // On failure the list view keeps whatever adapter it had, and nothing is reported to
            // the user.
            if (success) {
                adapter = new OrganizaceAdapter(organizations , getApplicationContext());
                listView.setAdapter(adapter);
            }
        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Creates an organization from the twelve values taken from an accepted registration row; the
     * server's answer ends up in response.
     */
    public class RegisterOrganizaceTask extends AsyncTask<Void, Void, Boolean> {

        public final String name;
        public final String shortName;
        public final String ico;
        public final String legalForm;
        public final String address ;
        public final String city ;
        public final String firstName ;
        public final String lastName ;
        public final String phone ;
        public final String email ;
        public final Boolean ares ;
        public final Boolean largeOrganization ;

        /**
         * Stays null only when both the API call and the fallback JSON fail; onPostExecute then
         * shows nothing and skips the reload.
         */
        public JSONObject response = null;


        public RegisterOrganizaceTask(String name,
                              String shortName,
                              String ico,
                              String legalForm,
                              String address,
                              String city,
                              String firstName,
                              String lastName,
                              String phone,
                              String email,
                              Boolean ares,
                              Boolean largeOrganization) {

            this.name = name;
            this.shortName = shortName;
            this.ico = ico;
            this.legalForm = legalForm;
            this.address = address;
            this.city = city;
            this.firstName = firstName;
            this.lastName = lastName;
            this.phone = phone;
            this.email = email;
            this.ares = ares;
            this.largeOrganization = largeOrganization;

        }


        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // createOrganization takes largeOrganization before ares, the reverse of this
                // constructor's order.
                response = new DobrometrApi().createOrganization(name,shortName,ico,legalForm,address,city,firstName,lastName,phone,email,largeOrganization,ares);
            } catch (Exception ex) {
                try {
                    // Wraps the exception message in a status 0 object so the toast still has
                    // something to show. A message containing a quote, for instance, makes this
                    // parse throw and leaves response null.
                    response = new JSONObject(String.format("{\"status\":\"0\",\"message\":\"%s\"}",ex.getMessage()));
                } catch (JSONException jsonEx) {

                }

                return false;
            }

            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // This runs after both success and failure, since the failure path also fills
            // response.
            if (response != null) {
                Toast.makeText(getApplicationContext(),response.toString(),Toast.LENGTH_SHORT).show();

                // Loads the list again so the accepted registration shows its new status.
                new LoadOrganizacesTask().execute();

            }
        }

        @Override
        public void onCancelled() {

        }
    }

    @Override
    public void onNavigateBack() {
        this.finish();
    }

    /**
     * Binds each JSON object in items to a row with a text summary and detail, accept and reject
     * buttons.
     */
    public class OrganizaceAdapter extends BaseAdapter {

        public JSONArray items  = new JSONArray();
        public Context context;

        public OrganizaceAdapter(JSONArray items, Context context) {
            this.items = items;
            this.context = context;
        }

        public int getCount() {
            // Unlike isEmpty, this does not check for a null array.
            return items.length();
        }

        public Object getItem(int position) {
            try {
                return items.getJSONObject(position);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Null is returned when the element at position is missing or is not a JSON object.
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return (items == null || items.length() == 0);
        }

        public View getView(final int position, View convertView, ViewGroup parent)
        {

            View rowView = convertView;


            // Rows are recycled: a new view is inflated only when ListView has none to reuse, so
            // every later step must reset each view and listener it touches.
            if(rowView == null) {

                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.layout_organizacereg_item, null);
            }

            // Even positions (0, 2, 4) get the stripe colour and odd ones are set transparent
            // explicitly, because a recycled row would otherwise keep the colour of its previous
            // position.
            if (position%2 == 0) {
                rowView.setBackgroundColor(getResources().getColor(R.color.color_row_list_1));
            } else {
                rowView.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView txtInfo = (TextView) rowView.findViewById(R.id.textView_ItemOrganizaceRegInfo);
            Button btnDetail = (Button) rowView.findViewById(R.id.button_ItemOrganizaceRegDetail);
            Button btnAccept = (Button) rowView.findViewById(R.id.button_ItemOrganizaceRegAccept);
            Button btnReject = (Button) rowView.findViewById(R.id.button_ItemOrganizaceRegReject);

            try {
                final JSONObject object = (JSONObject) items.get(position);

                // A status of 0 marks a registration still awaiting a decision; only those rows
                // show the accept and reject buttons.
                Boolean proposed = (object.getInt("status_schvalena") == 0);

                btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // otevrit novou detail aktivitu
                        Intent i = new Intent(getApplicationContext(), OrganizaceItem2Activity.class);

                        // The detail screen receives the row as a JSON string under the json_data
                        // key.
                        i.putExtra("json_data", ((JSONObject)(getItem(position))).toString());

                        startActivity(i);
                    }
                });

                // The employee-count line shows "Ano" when that field is 0 (fewer than ten) and
                // "Ne" for any other value.
                txtInfo.setText(""+
                        object.getString("nazev") + ",\n" +
                        object.getString("forma") + ",\n" +
                        object.getString("zkratka") + ",\n" +
                        object.getString("ico") + ",\n" +
                        object.getString("mesto") + ",\n" +
                        object.getString("adresa") + ",\n" +
                        object.getString("jmeno") + " " + object.getString("prijmeni") + ",\n" +
                        object.getString("email") + ",\n" +
                        object.getString("telefon") + ",\n" +
                        "Počet zaměstnanců < 10: " + ((object.getInt("velikost_organizace_pocet_zamestnancu") == 0) ? "Ano" : "Ne") +
                        "Schvalena: " + object.getInt("status_schvalena"));

                // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                // buttons show.
                btnAccept.setVisibility((proposed) ? View.VISIBLE : View.INVISIBLE);
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Action 1 means accept; the row object is passed along because the
                            // task needs its fields to create the organization afterwards.
                            OrganizaceActionTask task = new OrganizaceActionTask(object.getInt("id"), 1, object);
                            task.execute();
                        } catch (JSONException ex) {

                        }
                    }
                });

                btnReject.setVisibility((proposed) ? View.VISIBLE : View.INVISIBLE);
                btnReject.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            JSONObject jsonObj = (JSONObject) getItem(position);
                            // Action 2 means reject; no organization object is needed, so null is
                            // passed.
                            OrganizaceActionTask task = new OrganizaceActionTask(jsonObj.getInt("id"),2, null);
                            task.execute();

                        } catch (JSONException ex) {

                        }
                    }
                });
            } catch (JSONException ex) {
                // A row whose fields fail to parse offers no accept or reject, even if a recycled
                // view had them visible.
                btnAccept.setVisibility(View.INVISIBLE);
                btnReject.setVisibility(View.INVISIBLE);

                ex.printStackTrace();
            }

            return rowView;
        }

    }

    /**
     * Sends an accept (1) or reject (2) decision for one registration id and handles the follow-up
     * on the UI thread.
     */
    public class OrganizaceActionTask extends AsyncTask<Void, Void, Boolean> {

        public final int organizationId;
        public final int action;
        public final JSONObject organization;
        /**
         * Stays null when the status call threw.
         */
        public JSONObject response;

        public OrganizaceActionTask(int id, int action, JSONObject organization) {
            organizationId = id;
            this.action = action;
            this.organization = organization;
        }


        @Override
        public Boolean doInBackground(Void... params) {
            try {
                this.response = new DobrometrApi().updateRegistrationStatus(organizationId ,action);
            } catch (Exception ex) {
                return false;
            }

            return true;
        }



        @Override
        public void onPostExecute(final Boolean success) {

            // Any action other than 1 or 2 does nothing here.
            switch (action) {
                // The organization is created only once the status update went through.
                case 1:
                    // A failed status update stops here with no message and no reload.
                    if (!success) {
                        break;
                    }
                    try {
                        // ares is a boolean; the employee count is a number, non-zero for
                        // more than ten. A missing or mistyped field is reported by the toast
                        // below.
                        RegisterOrganizaceTask task = new RegisterOrganizaceTask(
                            organization.getString("nazev"),
                            organization.getString("zkratka"),
                            organization.getString("ico"),
                            organization.getString("forma"),
                            organization.getString("adresa"),
                            organization.getString("mesto"),
                            organization.getString("jmeno"),
                            organization.getString("prijmeni"),
                            organization.getString("telefon"),
                            organization.getString("email"),
                            organization.getBoolean("ares"),
                            organization.getInt("velikost_organizace_pocet_zamestnancu") != 0
                        );

                        // The list is reloaded by this task's own onPostExecute, not here.
                        task.execute();

                    } catch (JSONException ex) {
                        Toast.makeText(getApplicationContext(),"Error: " + ex.getMessage() ,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    // The reject branch does not read success; a failed call leaves response null,
                    // so the toast and the reload are skipped.
                    if (this.response != null) {
                        Toast.makeText(getApplicationContext(),this.response.toString() ,Toast.LENGTH_SHORT).show();
                        new LoadOrganizacesTask().execute();
                    }
                    break;
            }
        }

        @Override
        public void onCancelled() {

        }
    }
}
