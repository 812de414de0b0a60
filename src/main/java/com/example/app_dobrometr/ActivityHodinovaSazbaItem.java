/*
 * Lets the user enter an hourly rate: a date range, a price and an activity type, then save it
 * through DobrometrApi. On create, LoadTypesTask fetches the activity categories in the background
 * and binds them to the spinner through TypeAdapter. The two date fields open picker dialogs that
 * write "d.M.yyyy" text back into them. The save button parses those fields and starts
 * SaveRateTask, which calls createHourlyRate off the UI thread and closes the activity when the
 * server answers with status 1. Saving depends on the types having loaded first, since the
 * selected spinner position indexes typeObjects.
 */
package com.example.app_dobrometr;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityHodinovaSazbaItem extends BaseActivity {
    /**
     * Static so that the static picker fragment classes can write the chosen dates into them; they
     * are reassigned on each onCreate.
     */
    public static EditText dateFromInput;
    public static EditText dateToInput;
    public EditText priceInput;
    public Spinner typeSpinner;

    /**
     * Filled by LoadTypesTask.onPostExecute in the same order as typesArray, so a spinner position
     * is also an index here.
     */
    public JSONObject[] typeObjects; // array
    /**
     * Written on the background thread by LoadTypesTask.doInBackground and read on the UI thread
     * only after that task finishes.
     */
    public JSONArray typesArray;
    public TypeAdapter typeAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hodinova_sazba_item);

        // Ziskat potrebne vstupy
        dateFromInput = (EditText)findViewById(R.id.editText_HodinovaSazba_DatumOd);
        dateFromInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment fragment = new DateFromPickerFragment();
                fragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        dateToInput = (EditText)findViewById(R.id.editText_HodinovaSazba_DatumDo);
        dateToInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment fragment = new DateToPickerFragment();
                fragment.show(getSupportFragmentManager(), "datePicker");
            }
        });

        priceInput = (EditText)findViewById(R.id.editText_HodinovaSazba_Cena);
        typeSpinner = (Spinner)findViewById(R.id.spinner_HodinovaSazba_TypAktivity);

        // Prirazeni funkci k obsluze udalosti
        ImageButton button = (ImageButton)findViewById(R.id.imageButton_HodinovaSazbaItem_Save);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                try {
                    // Before the types load, typeObjects is null, and with an empty list the
                    // spinner position is -1; both throw here and end in the generic toast below.
                    int activityTypeId = typeObjects[typeSpinner.getSelectedItemPosition()].getInt("id");

                    // A) Create SimpleDateFormat from the pattern
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    // B) Use the formatter to convert from String to Date
                    Date dateFrom = df.parse(dateFromInput.getText().toString());
                    // The pattern accepts the single-digit day and month that the pickers write,
                    // since numeric fields are parsed by value rather than by fixed width.
                    Date dateTo = df.parse(dateToInput.getText().toString());
                    // An empty or non-numeric price throws NumberFormatException, which the
                    // generic catch reports as missing required data.
                    double priceVal = Double.valueOf(priceInput.getText().toString());

                    // The parsed values are copied into the task so that the background work does
                    // not read the views.
                    SaveRateTask task = new SaveRateTask(dateFrom, dateTo, priceVal, activityTypeId);
                    task.execute();

                } catch (JSONException jsonEx) {
                    toast = Toast.makeText(getApplicationContext(), "Chyba při zpracování.", Toast.LENGTH_SHORT);
                    toast.show();
                } catch (Exception ex) {
                    toast = Toast.makeText(getApplicationContext(), "Chyba při zpracování.\nVyplňte všechny povinné údaje.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
        // Started at the end of onCreate so that the spinner and the listeners already exist when
        // its result arrives.
        LoadTypesTask ltt = new LoadTypesTask();
        ltt.execute();
    }

    /**
     * Shows a picker set to today's date and writes the selection into the "to" field.
     */
    public static class DateToPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, so month index 2 is written as 3; day and month
            // are not zero-padded.
            dateToInput.setText(day+"."+(month+1)+"."+year);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Uses the device's current date only as the dialog's initial selection.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
    }

    /**
     * Same as DateToPickerFragment, but writes into the "from" field.
     */
    public static class DateFromPickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            dateFromInput.setText(day+"."+(month+1)+"."+year);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
    }

    // Ziska typy aktivit
    public class LoadTypesTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Any failure, including network or parse errors, is reduced to false here; the cause is
         * dropped.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                DobrometrApi api = new DobrometrApi();
                // Stores into the activity field so that onPostExecute can read it on the UI
                // thread.
                typesArray = api.listActivityCategories();
            } catch (Exception ex) {
                success = false;
            }
            return success;
        }

        /**
         * On failure nothing is shown and the spinner stays empty, so any later save reaches the
         * generic error toast.
         */
        @Override
        public void onPostExecute(final Boolean success) {
            if (success) { // = true
                try {
                    // Copies the JSONArray into a plain array, since TypeAdapter and the save
                    // handler index objects by position.
                    int len = typesArray.length();
                    typeObjects = new JSONObject[len];
                    for(int i=0; i<len; i++) {
                        typeObjects[i] = typesArray.getJSONObject(i);
                    }
                    // The adapter keeps a reference to typeObjects, so both share one array.
                    typeAdapter = new TypeAdapter(ActivityHodinovaSazbaItem.this,
                            R.layout.support_simple_spinner_dropdown_item, typeObjects);
                    typeSpinner.setAdapter(typeAdapter);
                    typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Zde nic neni potreba
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } catch (JSONException ex) {

                }
            }
        }

        /**
         * Nothing to clean up; an unfinished load simply leaves the spinner unbound.
         */
        @Override
        public void onCancelled() {

        }
    }

    /**
     * Spinner adapter over the category objects that labels each entry as "kategorie_oznaceni /
     * oznaceni".
     */
    public class TypeAdapter extends ArrayAdapter {
        public JSONObject[] items;

        public TypeAdapter(Context context, int textViewResourceId, JSONObject[] objects) {
            super(context, textViewResourceId, objects);
            this.items = objects;
        }

        /**
         * Counts come from the stored array rather than the ArrayAdapter's internal list, so the
         * two must not diverge.
         */
        public int getCount() {
            return items.length;
        }

        public Object getItem(int position) {
            return items[position];
        }

        /**
         * The position serves as the id; the server's own "id" is read only in the save handler.
         */
        public long getItemId(int position) {
            return position;
        }

        /**
         * Renders the closed spinner; the text is forced to black, and a missing key shows the
         * exception message in place of the label.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView v = (TextView)super.getView(position, convertView, parent);
            v.setTextColor(Color.BLACK);
            try {
                v.setText(items[position].getString("kategorie_oznaceni")
                        + " / "
                        +items[position].getString("oznaceni"));
            } catch (JSONException ex) {
                v.setText(new StringBuilder().append(ex.getMessage()).toString());
            }

            return v;
        }
        /**
         * Drop-down rows are rendered the same way as the closed spinner, with the same label and
         * fallback.
         */
        @Override
        public View getDropDownView(int position, View convertView,
                                    ViewGroup parent) {
            // Built with getView's layout as well, so drop-down rows look like the closed item.
            View v = super.getView(position, convertView, parent);
            TextView tv=(TextView)v;
            tv.setTextColor(Color.BLACK);
            try {
                tv.setText(items[position].getString("kategorie_oznaceni")
                        + " / "
                        +items[position].getString("oznaceni"));
            } catch (JSONException ex) {
                tv.setText(new StringBuilder().append(ex.getMessage()).toString());
            }
            return v;
        }
    }


    // Ulozi hodinovou sazbu
    public class SaveRateTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Final fields hold the form values captured on the UI thread before the task starts.
         */
        public final Date dateFrom;
        public final Date dateTo;
        public final double price;
        public final int typeId;

        /**
         * Set by doInBackground either to the server reply or to a synthetic error reply, then
         * read by onPostExecute.
         */
        public JSONObject response = null;

        // KONSTRUKTOR
        public SaveRateTask(Date dFrom, Date dTo, double p, int tId) {
            dateFrom = dFrom;
            dateTo = dTo;
            price = p;
            typeId = tId;
        }

        /**
         * The catch below builds a status-0 reply so that onPostExecute can show the exception's
         * message through the same path as a server error.
         */
        @Override
        public Boolean doInBackground(Void... params) {
            boolean success = true;
            try {
                DobrometrApi api = new DobrometrApi();
                response = api.createHourlyRate(dateFrom, dateTo, price, typeId);
            } catch (Exception ex) {
                try {
                    // String.valueOf turns a null message into the text "null", so the "message"
                    // key is always put and the later getString does not fail for lack of it.
                    response = new JSONObject()
                            .put("status", "0")
                            .put("message", String.valueOf(ex.getMessage()));
                } catch (JSONException ex2) {}
                // Stays true only when createHourlyRate returns without throwing.
                success = false;
            }
            return success;
        }

        /**
         * Runs on the UI thread, so it may finish the activity or show toasts.
         */
        @Override
        public void onPostExecute(final Boolean success) {
            try {
                // Only status 1 counts as saved; any other status, or a failed call, falls through
                // to the message toast.
                if (success && response != null && response.getInt("status") == 1) {
                    finish();
                } else {
                    // Shows the server's or the exception's message to the user.
                    Toast toast = Toast.makeText(getApplicationContext(), response.getString("message"), Toast.LENGTH_SHORT);
                    toast.show();
                }
            } catch (JSONException ex) {
                // Reached when the reply lacks an integer "status" or a "message" key.
                Toast toast = Toast.makeText(getApplicationContext(), "Error: Blíže nespecifikovaná chyba.", Toast.LENGTH_SHORT);
                toast.show();
            }
        }

        @Override
        public void onCancelled() {

        }
    }

}
