/*
 * Collects one activity record for a single worker and submits it. onCreateView binds the views,
 * wires the buttons and starts three background loads; each stores its JSON rows in a fragment
 * array and then sets an adapter on the matching spinner. Selecting a project fetches the activity
 * types of that project's category and rebuilds the radio group, giving each button the id 100
 * plus its index in activityTypes. The calculate button looks up the hourly rate for the checked
 * type and writes hours times rate into the price field. Save maps spinner positions and the
 * checked button back to ids and sends them in SaveEntryTask; the host activity closes when the
 * reply's status is 1. Each task's background step only writes fields, and the views are touched
 * in onPostExecute on the UI thread.
 */
package app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.session.Session;
import com.example.app_dobrometr.R;

/**
 * Form for one activity entry. Workers, projects and regions are loaded in the background and fill
 * the spinners. Picking a project loads the activity types of its category as radio buttons. Save
 * is enabled unless the current person's role is 3.
 */
public class ActivityEntryFragment extends Fragment {

    /**
     * Static so the static nested DatePickerFragment can write into it; it holds day.month.year
     * text, which the calculate and save handlers parse with dd.MM.yyyy.
     */
    public static EditText dateField;
    public EditText hoursField;
    public Spinner workerSpinner;
    public Spinner projectSpinner;
    public RadioGroup activityTypeGroup;
    public Spinner regionSpinner;
    public TextView categoryLabel;
    public EditText priceField;
    public Button calcButton;

    /**
     * Filled by WorkerLoadTask in the background in the same order as the worker spinner, so the
     * selected position indexes it directly; null until that load runs.
     */
    public JSONObject[] workers;
    public WorkerAdapter workerAdapter=null;

    /**
     * Project rows in project spinner order; each row supplies id for saving and id_kategorie for
     * loading the activity types.
     */
    public JSONObject[] projects;
    public ProjectAdapter projectAdapter=null;

    /**
     * Replaced only in ActivityTypeLoadTask.onPostExecute; element i belongs to the radio button
     * whose id is 100 + i.
     */
    public JSONArray activityTypes;
    /**
     * Read only when the activity type group is rebuilt, to set whether the group is enabled.
     */
    public boolean locked=false;

    /**
     * Taken from the inflater in onCreateView; populateActivityTypes creates its radio buttons
     * with it, so it must be set before any type list arrives.
     */
    public Context context;
    public RegionAdapter regionAdapter=null;

    /**
     * Region rows in region spinner order, filled by RegionLoadTask.
     */
    public JSONObject[] regions;

    /**
     * Parallel to activityTypes and replaced with a new array on every rebuild.
     */
    public RadioButton[] radioButtons=null;

    /**
     * First rate row returned for the chosen type and date; written by PriceTask in the background
     * and read in its onPostExecute.
     */
    public JSONObject activityRate;

    /**
     * Date dialog opened from the date field; it starts at today and writes the picked date back
     * through the static dateField.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // DatePicker months are zero-based, hence the +1: 5 March 2024 arrives as month 2 and
            // is written as "5.3.2024" without zero padding, which the dd.MM.yyyy parse still
            // accepts.
            dateField.setText(""+day+"."+(month+1)+"."+year);
        }
    }



    /**
     * Spinner adapter over the worker rows that shows each worker as prijmeni followed by jmeno in
     * black.
     */
    public class WorkerAdapter extends ArrayAdapter {
        public JSONObject workers[]=null;

        public WorkerAdapter(Context context, int layoutResourceId, JSONObject[] workers) {
            super(context, layoutResourceId, workers);
            this.workers=workers;
        }

        @Override
        public int getCount() {
            return workers.length;
        }

        @Override
        public Object getItem(int i) {
            return workers[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The base view comes from the layout passed to the constructor and is cast to
            // TextView, so that layout's root must be a TextView; its text is then overwritten.
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setTextColor(Color.BLACK);

            try {
                // A missing key shows the JSONException message as the item text instead of
                // failing the whole list.
                tv.setText(""+workers[position].getString("prijmeni")+" "+workers[position].getString("jmeno"));
            } catch (JSONException je) {
                tv.setText(""+je.getMessage());
            }

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // The open list is built with the base getView, so its rows use the same layout and
            // text as the closed spinner.
            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setTextColor(Color.BLACK);

            try {
                tv.setText(""+workers[position].getString("prijmeni")+" "+workers[position].getString("jmeno"));
            } catch (JSONException je) {
                tv.setText(""+je.getMessage());
            }

            return v;
        }
    }

    /**
     * Same adapter pattern for projects, showing oznaceni followed by akreditace.
     */
    public class ProjectAdapter extends ArrayAdapter {
        public JSONObject projects[]=null;

        public ProjectAdapter(Context context, int layoutResourceId, JSONObject[] projects) {
            super(context, layoutResourceId, projects);
            this.projects=projects;
        }

        @Override
        public int getCount() {
            return projects.length;
        }

        @Override
        public Object getItem(int i) {
            return projects[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setTextColor(Color.BLACK);

            try {
                tv.setText(""+projects[position].getString("oznaceni")+" "+projects[position].getString("akreditace"));
            } catch (JSONException je) {
                tv.setText(""+je.getMessage());
            }

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setTextColor(Color.BLACK);

            try {
                tv.setText(""+projects[position].getString("oznaceni")+" "+projects[position].getString("akreditace"));
            } catch (JSONException je) {
                tv.setText(""+je.getMessage());
            }

            return v;
        }
    }

    /**
     * Same adapter pattern for regions, showing nazev only.
     */
    public class RegionAdapter extends ArrayAdapter {
        public JSONObject regions[]=null;

        public RegionAdapter(Context context, int layoutResourceId, JSONObject[] regions) {
            super(context, layoutResourceId, regions);
            this.regions=regions;
        }

        @Override
        public int getCount() {
            return regions.length;
        }

        @Override
        public Object getItem(int i) {
            return regions[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setTextColor(Color.BLACK);

            try {
                tv.setText(""+regions[position].getString("nazev"));
            } catch (JSONException je) {
                tv.setText(""+je.getMessage());
            }

            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            TextView tv = (TextView) v;

            tv.setTextColor(Color.BLACK);

            try {
                tv.setText(""+regions[position].getString("nazev"));
            } catch (JSONException je) {
                tv.setText(""+je.getMessage());
            }

            return v;
        }
    }


    /**
     * Rebuilds the radio group from fragment.activityTypes; it touches views, so it must run on
     * the UI thread.
     */
    public static void populateActivityTypes(final ActivityEntryFragment fragment) throws JSONException {

        // Clears the buttons of the previously selected category so that switching projects does
        // not stack two sets.
        fragment.activityTypeGroup.removeAllViews();

        fragment.radioButtons = new RadioButton[fragment.activityTypes.length()];

        for (int i=0; i<fragment.activityTypes.length(); i++) {

            try {

                RadioButton rb = new RadioButton(fragment.context);

                rb.setVisibility(View.VISIBLE);

                rb.setText("("+fragment.activityTypes.getJSONObject(i).getInt("id")+")"+" "+fragment.activityTypes.getJSONObject(i).getString("oznaceni"));

                rb.setTextColor(Color.BLACK);

                // Ids start at 100 so that the handlers recover the index as checked id minus 100:
                // the third type gets id 102 and maps back to index 2. With nothing checked the
                // group reports -1, the index becomes -101 and getJSONObject throws JSONException.
                rb.setId(100+i);

                // The icon is chosen by position, not by type id: the first button uses drawable
                // cinnost_1. getIdentifier returns 0 when no such drawable exists, and 0 below
                // sets no icon.
                int imgid=fragment.getResources().getIdentifier("cinnost_"+(i+1),"drawable", fragment.context.getPackageName());

                rb.setCompoundDrawablesWithIntrinsicBounds(imgid,0,0,0);

                fragment.activityTypeGroup.addView(rb);

                fragment.radioButtons[i] = rb;

            } catch (JSONException je) {
                // Rethrown to the caller; buttons added before the failing element stay in the
                // group.
                throw je;
            }
        }

        fragment.activityTypeGroup.setEnabled(!fragment.locked);
    }



    /**
     * Loads the organization's workers. Any exception in the request or parsing makes it return
     * false, and the worker spinner is then left without an adapter.
     */
    public class WorkerLoadTask extends AsyncTask<Void, Void, Boolean> {
        public final int organizationId;

        public WorkerLoadTask(int organizationId) {
            this.organizationId = organizationId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();

                JSONArray workersResponse = api.listWorkersByOrganization(organizationId);

                final int totalResults = workersResponse.length();

                // The array is assigned before it is filled, so a failure partway leaves workers
                // holding a partly filled array with null slots.
                ActivityEntryFragment.this.workers = new JSONObject[totalResults];

                for (int j = 0; j < totalResults; j++)
                    ActivityEntryFragment.this.workers[j] = workersResponse.getJSONObject(j);

                return true;

        } catch (Exception e) {}

        return false;
    }

    @Override
    public void onPostExecute(final Boolean success) {

        if (success) {

            // The adapter is built only after a successful load, so it always receives a filled
            // array.
            workerAdapter = new WorkerAdapter(ActivityEntryFragment.this.getContext(), android.R.layout.simple_spinner_dropdown_item, workers);
            ActivityEntryFragment.this.workerSpinner.setAdapter(workerAdapter);

            // The listener does nothing; the save handler reads the selected position directly.
            workerSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final android.widget.AdapterView<?> parent, final View view, final int position,
                                           final long id) {
                }
                @Override
                public void onNothingSelected(
                        final android.widget.AdapterView<?> parent) {
                }
            });

        }

    }

    @Override
    public void onCancelled() {

    }

}

/**
 * Loads the organization's projects into projects and sets up the project spinner.
 */
public class ProjectLoadTask extends AsyncTask<Void, Void, Boolean> {
        public final int organizationId;

        public ProjectLoadTask(int organizationId) {
            this.organizationId = organizationId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();

                JSONArray projectsResponse = api.listProjects(organizationId);

                final int totalResults = projectsResponse.length();

                ActivityEntryFragment.this.projects = new JSONObject[totalResults];

                for (int j = 0; j < totalResults; j++)
                    ActivityEntryFragment.this.projects[j] = projectsResponse.getJSONObject(j);

                return true;

            } catch (Exception e) {}

            return false;
        }

        @Override
        public void onPostExecute(final Boolean success) {

            if (success) {

                projectAdapter = new ProjectAdapter(ActivityEntryFragment.this.getContext(), android.R.layout.simple_spinner_dropdown_item, projects);
                ActivityEntryFragment.this.projectSpinner.setAdapter(projectAdapter);

                // Replaces the listener set in onCreateView: from now on a selection also shows
                // the category id in categoryLabel before starting ActivityTypeLoadTask. Each
                // selection starts a new task, and the buttons come from whichever task finishes
                // last.
                projectSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final android.widget.AdapterView<?> parent, final View view, final int position,
                                               final long id) {
                        try {
                            categoryLabel.setText(Integer.toString(projects[projectSpinner.getSelectedItemPosition()].getInt("id_kategorie")));
                            ActivityTypeLoadTask atlt = new ActivityTypeLoadTask(projects[projectSpinner.getSelectedItemPosition()].getInt("id_kategorie"));
                            atlt.execute((Void) null);
                    } catch (JSONException je) { }
                    }

                    @Override
                    public void onNothingSelected(final android.widget.AdapterView<?> parent) { }
                });

            }
        }

        @Override
        public void onCancelled() {

        }
    }


/**
 * Loads all regions; unlike the other loads it takes no organization id.
 */
public class RegionLoadTask extends AsyncTask<Void, Void, Boolean> {

    public RegionLoadTask() { }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            DobrometrApi api = new DobrometrApi();

            JSONArray regionsResponse = api.listRegions();

            final int totalResults = regionsResponse.length();

            ActivityEntryFragment.this.regions = new JSONObject[totalResults];

            for (int j = 0; j < totalResults; j++)
                regions[j] = regionsResponse.getJSONObject(j);

            return true;

        } catch (Exception e) {}

        return false;
    }

    @Override
    public void onPostExecute(final Boolean success) {

        if (success) {

            regionAdapter = new RegionAdapter(ActivityEntryFragment.this.getContext(), android.R.layout.simple_spinner_dropdown_item, regions);
            ActivityEntryFragment.this.regionSpinner.setAdapter(regionAdapter);

            regionSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(final android.widget.AdapterView<?> parent, final View view, final int position,
                                           final long id) {
                }

                @Override
                public void onNothingSelected(
                        final android.widget.AdapterView<?> parent) {
                }
            });

        }
    }

    @Override
    public void onCancelled() {

    }
}


/**
 * Fetches the activity types of one category and rebuilds the radio group from them.
 */
public class ActivityTypeLoadTask extends AsyncTask<Void, Void, Boolean> {

    public int categoryId;
    public JSONArray types;

    public ActivityTypeLoadTask(int categoryId) { this.categoryId = categoryId; }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            DobrometrApi api = new DobrometrApi();

            // Kept in the task; activityTypes is replaced in onPostExecute together with the
            // buttons, so checked ids always refer to the array the buttons were built from.
            types = api.getCategory(categoryId);

            return true;

        } catch (Exception e) {}

        return false;
    }

    @Override
    public void onPostExecute(final Boolean success) {

        if (success) {

            ActivityEntryFragment.this.activityTypes = types;
            try {
                // A JSONException here is swallowed, so the group can be left holding only the
                // buttons built before the bad element.
                populateActivityTypes(ActivityEntryFragment.this);
            } catch (JSONException je) {}
        }

    }

    @Override
    public void onCancelled() {

    }
}

/**
 * Computes the price as whole hours times the hourly rate of the chosen activity type.
 */
public class PriceTask extends AsyncTask<Void, Void, Boolean> {

    public int activityTypeId;
    public String dateText;

    public PriceTask(int activityTypeId, String dateText) {
        this.activityTypeId = activityTypeId;
        this.dateText = dateText;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        try {
            DobrometrApi api = new DobrometrApi();

            // The date argument is the Date's toString text passed in by the calculate button, not
            // the field's day.month.year text.
            JSONArray rates = api.listHourlyRatesByActivityType(activityTypeId, dateText);

            // Only the first rate row is used; an empty array makes getJSONObject throw, the task
            // returns false and the price field keeps its old text.
            activityRate = rates.getJSONObject(0);

            return true;

        } catch (Exception e) {}

        return false;
    }

    @Override
    public void onPostExecute(final Boolean success) {

        if (success) {
            try {
                // Hours are read when the task finishes, not when it starts. Only whole numbers
                // parse: "8" with rate 150.0 gives 1200.0, while "7.5" throws
                // NumberFormatException and leaves the price field unchanged.
                int nhours = Integer.valueOf(hoursField.getText().toString());
                double rate = activityRate.getDouble("cena_hodina");
                double price = nhours*rate;
                priceField.setText(Double.toString(price));
            } catch (JSONException | NumberFormatException je) { }
        }
    }

    @Override
    public void onCancelled() {

    }
}

/**
 * Sends one activity entry and keeps the server's JSON reply in result for onPostExecute.
 */
public class SaveEntryTask extends AsyncTask<Void, Void, Boolean> {
        public final int organizationId;
        public final Date date;
        public final int hours;
        public final int workerId;
        public final int activityTypeId;
        public final int projectId;
        public final double price;
        public final int regionId;
        public JSONObject result = null;

        public SaveEntryTask(int organizationId, Date date, int hours, int workerId, int activityTypeId, int projectId, double price, int regionId) {

            this.organizationId = organizationId;
            this.date = date;
            this.hours = hours;
            this.workerId = workerId;
            this.activityTypeId = activityTypeId;
            this.projectId = projectId;
            this.price = price;
            this.regionId = regionId;
        }

        @Override
        public Boolean doInBackground(Void... params) {

            try {

                DobrometrApi api = new DobrometrApi();

                // The reply is stored as it comes; onPostExecute reads its status and message
                // keys.
                JSONObject resultItem = api.createActivityForWorker(organizationId, date, hours, workerId, activityTypeId, projectId, price, regionId);

                result = resultItem;

                return true;

            } catch (Exception e) {
                try {
                    // On any failure a reply of the same shape is built, status "0" plus the
                    // exception message, so onPostExecute shows it as a toast; String.valueOf
                    // turns a null message into "null".
                    result = new JSONObject().put("status", "0").put("message", String.valueOf(e.getMessage()));
                } catch (JSONException je) { }
            }

            return false;
        }

        @Override
        public void onPostExecute(final Boolean success) {

            try {

                // Only status 1 closes the activity; getInt also reads a status sent as the string
                // "1". Any other status shows the reply's message.
                if (success && result != null && result.getInt("status") == 1) {
                    ActivityEntryFragment.this.getActivity().finish();
                } else
                    Toast.makeText(ActivityEntryFragment.this.getActivity().getApplicationContext(), result.getString("message"), Toast.LENGTH_SHORT).show();


            } catch (JSONException je) {
                // Reached when the reply lacks status or message.
                Toast.makeText(ActivityEntryFragment.this.getActivity().getApplicationContext(), "Error: "+"Blíže nespecifikovaná chyba.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() { }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflates the single-worker entry form; every view field below is assigned from this
        // tree.
        View v = inflater.inflate(R.layout.fragment_cinnost__item__jeden_pracovnik_, parent, false);

        context = inflater.getContext();

        dateField = (EditText) v.findViewById(R.id.editText_Cinnost_Datum);
        // Tapping the date field opens the date dialog through the host activity's support
        // fragment manager.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(ActivityEntryFragment.this.getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        hoursField = (EditText) v.findViewById(R.id.editText_Cinnost_PocetHodin);

        workerSpinner = (Spinner) v.findViewById(R.id.spinner_Pracovnici);
        projectSpinner = (Spinner) v.findViewById(R.id.spinner_ProjektyOrganizace);

        // Initial project listener; it stays active until ProjectLoadTask.onPostExecute replaces
        // it.
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {

                    try {
                        ActivityTypeLoadTask atlt = new ActivityTypeLoadTask(projects[projectSpinner.getSelectedItemPosition()].getInt("id_kategorie"));
                        atlt.execute((Void) null);
                    } catch (JSONException je) { }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        activityTypeGroup = (RadioGroup) v.findViewById(R.id.radioGroup_TypyCinnosti);
        regionSpinner = (Spinner) v.findViewById(R.id.spinner_Region);
        categoryLabel = (TextView) v.findViewById(R.id.textView_CinnostItem_KategorieValue);
        priceField = (EditText) v.findViewById(R.id.editText_Aktivita_Cena);

        calcButton = (Button) v.findViewById(R.id.button_CalcCena);
        // The calculate button checks the date and the checked type and starts PriceTask; any
        // failure shows the same toast as save.
        calcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    DateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                    // The date is parsed here to check that the field holds a valid date; an empty
                    // field throws ParseException.
                    Date date = format.parse(dateField.getText().toString());
                    int checkedRadioId = activityTypeGroup.getCheckedRadioButtonId();
                    int activityTypeId = activityTypes.getJSONObject(checkedRadioId-100).getInt("id");
                    PriceTask pt = new PriceTask(activityTypeId, date.toString());
                    pt.execute((Void)null);
                } catch (JSONException | ParseException | RuntimeException e) {
                    Toast.makeText(ActivityEntryFragment.this.getActivity().getApplicationContext(), R.string.ERROR_VYPLNTE_POVINNE_UDAJE, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Save button: builds SaveEntryTask from every form value.
        ImageButton ib = (ImageButton) v.findViewById(R.id.imageButton_CinnostItemJedenPracovnik_Save);
        // The role check is repeated inside the handler, so save is refused even if the
        // button becomes enabled.
        ib.setEnabled(Session.currentPerson.role != 3);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (Session.currentPerson.role == 3)
                    return;

                try {
                    DateFormat format = new SimpleDateFormat("dd.MM.yyyy");

                    // Values are read in turn, and the first failure stops the handler before any
                    // task is created.
                    int personId = workers[workerSpinner.getSelectedItemPosition()].getInt("id");
                    Date entryDate = format.parse(dateField.getText().toString());
                    int hours = Integer.parseInt(hoursField.getText().toString());
                    int projectId = projects[projectSpinner.getSelectedItemPosition()].getInt("id");
                    int checkedRadioId = activityTypeGroup.getCheckedRadioButtonId();
                    int activityTypeId = activityTypes.getJSONObject(checkedRadioId-100).getInt("id");
                    int regionId = regions[regionSpinner.getSelectedItemPosition()].getInt("id");
                    // The price is taken from the field as typed, so calculating first is not
                    // required, but the field must hold a number.
                    double dprice = Double.valueOf(priceField.getText().toString());

                    SaveEntryTask setask = new SaveEntryTask(Session.organizationId, entryDate, hours, personId, activityTypeId, projectId, dprice, regionId);
                    setask.execute((Void) null);
                } catch (JSONException | ParseException | RuntimeException je) {
                    // An empty or non-numeric field, no checked type or lists that did not load.
                    Toast.makeText(ActivityEntryFragment.this.getActivity().getApplicationContext(), R.string.ERROR_VYPLNTE_POVINNE_UDAJE, Toast.LENGTH_SHORT).show();
                } finally {

                }
            }
        });

        ImageButton ib2 = (ImageButton) v.findViewById(R.id.imageButton_CinnostItem_Cancel);
        ib2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // Cancel closes the host activity without saving.
                  ActivityEntryFragment.this.getActivity().finish();
            }
        });

        // The three loads start last, after every view field is assigned, because their
        // onPostExecute methods set adapters on those spinners.
        WorkerLoadTask wlt = new WorkerLoadTask(Session.organizationId);
        wlt.execute((Void)null);

        ProjectLoadTask plt = new ProjectLoadTask(Session.organizationId);
        plt.execute((Void)null);

        RegionLoadTask rlt = new RegionLoadTask();
        rlt.execute((Void)null);

        return v;
    }

}
