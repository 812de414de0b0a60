/*
 * Lists project records for the session organization in a ListView and opens ProjektItemActivity
 * from two places: the add button opens it with no extras, and a row's detail button opens it with
 * that record's id and JSON. Each onResume starts a LoadProjektyTask, which fetches the array off
 * the UI thread into the shared projekty field. Its onPostExecute then wraps that array in a new
 * ProjektAdapter, so the list refreshes after returning from the item screen. The adapter formats
 * each record into one text block with Czech labels and rewrites its ISO date in day.month.year
 * form.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;
import app.core.session.Session;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaProjektyActivity extends BaseActivity {
    /**
     * Written on the background thread and read in onPostExecute; it stays null until the first
     * successful load.
     */
    public JSONArray projekty = null;
    public ListView listView;

    @Override
    public void closeActivity() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agenda_projekty);
        listView = (ListView) findViewById(R.id.listView_SeznamProjektu);

        ImageButton btn = (ImageButton) findViewById(R.id.button_AgProjekty_InsertProjekt);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ProjektItemActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Loading here rather than in onCreate makes the list reload whenever the activity comes
        // back to the front, for example after ProjektItemActivity closes; the filter is
        // Session.organizationId.
        AgendaProjektyActivity.LoadProjektyTask t = new AgendaProjektyActivity.LoadProjektyTask(Session.organizationId);
        t.execute();
    }

    public class ProjektAdapter extends BaseAdapter {
        public JSONArray items = new JSONArray();
        public Context context;

        /**
         * Keeps a reference to the given array rather than a copy, and getCount and getView read
         * it directly; onPostExecute only passes a non-null array.
         */
        public ProjektAdapter (JSONArray data, Context context) {

            this.items = data;
            this.context = context;


        }

        @Override
        public int getCount() {
            return items.length();
        }

        @Override
        public Object getItem (int i) {
            try {
                return items.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }


        @Override
        public boolean isEmpty() {
            return  this.items == null || this.items.length() == 0;
        }


        @Override
        public View getView (final int position, View view, ViewGroup parent) {

            View v = view;
            // A recycled row from the ListView is reused as is; only a missing row is inflated.
            if(v == null) {
                LayoutInflater v_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = v_inflater.inflate(R.layout.layout_projekt_item, null);
            }

            // Even positions get the stripe colour and odd ones are transparent, so rows 0, 2 and
            // 4 are striped; the else branch is needed because a recycled row may still carry the
            // stripe.
            if(position%2 == 0)
                v.setBackgroundColor(getResources().getColor(R.color.color_row_list_1));
            else
                v.setBackgroundColor(Color.TRANSPARENT);

            TextView tv = (TextView) v.findViewById(R.id.textView_ItemProjektInfo);
            ImageButton btn = (ImageButton) v.findViewById(R.id.imageButton_ItemProjektDetail);
            // A new listener is attached on every bind, so the captured position always matches
            // the record the row currently shows, even after recycling.
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), ProjektItemActivity.class);
                        JSONObject o = (JSONObject) getItem(position);
                        // The item screen receives the key as an int extra and the full record as
                        // JSON text.
                        intent.putExtra("id", o.getInt("id"));
                        intent.putExtra("jsonObjectAsString_DataItem", o.toString());
                        startActivity(intent);
                    }
                    catch (JSONException e) {
                    }
                }
            });

            try {
                JSONObject obj = (JSONObject)items.get(position);
                try {

                    // Parses the date as yyyy-MM-dd and prints it as dd.MM.yyyy, so the
                    // year-month-day order becomes day.month.year; if parsing fails, setText is
                    // skipped for this row.
                    final DateFormat dateFormatIso = new SimpleDateFormat("yyyy-MM-dd");
                    final DateFormat dateFormatCz = new SimpleDateFormat("dd.MM.yyyy");


                    // akreditace 0 shows Ne, and any other value shows Ano.
                    tv.setText("Označení: " + obj.getString("oznaceni") + "\n"
                            + "Kategorie: " + obj.getString("oznacenikategorie") + ","+"\n"
                            + "Akreditace: " + (obj.getInt("akreditace") == 0 ? "Ne" : "Ano") + "\n"
                            + "Poznámka: " + obj.getString("poznamka") + "," + "\n"
                            + "Datum vytvoření: " + dateFormatCz.format(dateFormatIso.parse(obj.getString("datum")))


                    );
                }
                catch (ParseException e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return v;
        }
    }



    public class LoadProjektyTask extends AsyncTask<Void, Void, Boolean> {
        public final int filterId;
        public LoadProjektyTask(int filterId) { this.filterId = filterId; }
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final DobrometrApi api = new DobrometrApi();

                // Runs off the UI thread; projekty is replaced only when the call returns without
                // throwing.
                AgendaProjektyActivity.this.projekty = api.listProjectCategories(this.filterId);

            } catch (Exception ex) {
                // a failed load still shows the adapter with the current data
            }

            // True whenever there is a list, so after a failure onPostExecute rebuilds the adapter
            // with the previous data; a first load that failed builds none.
            return AgendaProjektyActivity.this.projekty != null;
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // A new adapter is built for each load, and the application context it receives is
                // used only to get the layout inflater.
                ProjektAdapter adapter = new ProjektAdapter(AgendaProjektyActivity.this.projekty, getApplicationContext());
                listView.setAdapter(adapter);
            }
        }
    }
}
