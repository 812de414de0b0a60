/*
 * Lists all organizations from DobrometrApi. LoadOrganizacesTask fetches the list off the UI
 * thread into the organizations field, then binds an OrganizaceAdapter to the list view. Each row
 * shows the organization's main details with alternating background colors, and its detail button
 * opens OrganizaceItem2Activity with that row's JSON passed as a string extra.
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

import app.activity.BaseActivity;
import app.activity.DobrometrApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOrganizace extends BaseActivity {
    /**
     * Stays null until the load succeeds; it is written on the background thread and read in
     * onPostExecute.
     */
    public JSONArray organizations = null;
    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organizace);

        listView = (ListView) findViewById(R.id.listView_SeznamOrganizaci);

        // Loading starts only after the list view is found, since onPostExecute sets its adapter.
        LoadOrganizacesTask task = new LoadOrganizacesTask();
        task.execute();
    }

    public class LoadOrganizacesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                DobrometrApi api = new DobrometrApi();
                // Any exception, network or parsing, only marks the load as failed and leaves the
                // list empty.
                organizations = api.listOrganizations();
            } catch (Exception ex) {
                success = false;
            }
            return success;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) { // = true
                // The adapter holds the same JSONArray as the activity rather than a copy of it.
                OrganizaceAdapter organizaceAdapter = new OrganizaceAdapter(organizations,getApplicationContext());
                // set adapter
                listView.setAdapter(organizaceAdapter);
            }
        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Reads the rows straight from the JSONArray, with no model objects in between.
     */
    public class OrganizaceAdapter extends BaseAdapter {

        public Context context;
        public JSONArray organizations = new JSONArray();


        public OrganizaceAdapter(JSONArray orgs, Context ctx) {
            organizations = orgs;
            context = ctx;
        }


        public int getCount() {
            return organizations.length();
        }

        /**
         * Returns null when the index does not hold a JSON object.
         */
        public Object getItem(int i) {
            try {
                return organizations.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        public long getItemId(int i) {
            return 0;
        }


        public boolean hasStableIds() {
            return true;
        }

        /**
         * Reuses convertView when the list recycles a row and inflates the row layout only when
         * there is none.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater inflater = (LayoutInflater)
                        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.layout_organizace_item, null);

            }

            // Even positions (0, 2, 4...) get color_row_list_1; odd rows are reset, since a
            // recycled view may come from an even row.
            if (position % 2 == 0) {
                // delam pridavam pozadi
                v.setBackgroundColor(getResources().getColor(R.color.color_row_list_1));
            } else {
                v.setBackgroundColor(Color.TRANSPARENT);
            }

            TextView textView = (TextView) v.findViewById(R.id.textView_ItemOrganizaceInfo);

            Button btnDetail = (Button) v.findViewById(R.id.button_ItemOrganizaceDetail);
            // A new listener is bound on every call so that a recycled row opens the organization
            // at its current position, not the one it first showed.
            View.OnClickListener ocl = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getApplicationContext(), OrganizaceItem2Activity.class);
                    // The JSON is passed as text, so the detail screen must parse "json_data" back
                    // into an object.
                    String objectString = getItem(position).toString();
                    i.putExtra("json_data",objectString);
                    startActivity(i);
                }
            };

            btnDetail.setOnClickListener(ocl);


            //render text
            try {
                // If any of the read keys is missing, the exception is only logged and the row
                // keeps the text of the view it was recycled from.
                JSONObject object     = (JSONObject) organizations.get(position);

                textView.setText(
                        "Název: " + object.getString("nazev") +
                        "\nForma: " + object.getString("forma") +
                        "\nZkratka: " + object.getString("zkratka") +
                        "\nIČO: " + object.getString("ico") +
                        "\n" + object.getString("psc") + " " + object.getString("mesto") +
                        "\n" + object.getString("jmeno") + " " + object.getString("prijmeni")
                );
                // nazev, forma, zkratka, ico,  psc, mesto, jmeno, prijmeni

            } catch (JSONException e) {
                e.printStackTrace();
            }



            return v;
        }

        /**
         * Treats both a missing and an empty array as empty.
         */
        public boolean isEmpty() {
            return organizations == null || organizations.length() == 0;
        }

    }

    /**
     * Back closes the activity directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
