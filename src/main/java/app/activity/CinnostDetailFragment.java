/*
 * Form for entering a bulk activity record: date, hours, worker count, project, region, activity
 * type and price, sent through DobrometrApi when saved. Creating the view starts two background
 * tasks that fill the project and region spinners. Selecting a project loads the activity types of
 * its category, and populateTypeButtons turns them into radio buttons with ids of 100 plus their
 * index. The price button fetches an hourly rate for the chosen type and writes rate times hours
 * times workers into the price field. Save reads every field and indexes the loaded arrays by
 * spinner position and radio id; until a load finishes those lookups fail and a message is shown.
 */
package app.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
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
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


import app.core.session.Session;
import app.text.StringUtils;

import com.example.app_dobrometr.R;

public class CinnostDetailFragment extends Fragment {
    public Spinner projectSpinner;
    public Spinner regionSpinner;
    public NumberPicker peopleCountPicker;
    public EditText peopleCountField;
    public EditText hoursField;
    public RadioGroup activityTypeGroup;
    /**
     * Filled in parallel with activityTypes, so entry i is the button with id 100 + i.
     */
    public RadioButton[] typeButtons = null;
    /**
     * Static so the static DatePickerFragment can write the chosen date into it without holding a
     * fragment reference.
     */
    public static EditText dateField;
    public Button calcPriceButton;
    public EditText priceField;
    public TextView categoryValue;
    /**
     * Same order as the project spinner rows, so a spinner position is also an index into this
     * array.
     */
    public JSONObject[] projects;
    public JSONObject[] regions;
    /**
     * Indexed by the checked radio id minus 100; replaced whenever a project selection finishes
     * loading types.
     */
    public JSONArray activityTypes;
    /**
     * First hourly rate returned by CalcPriceTask, read in its onPostExecute.
     */
    public JSONObject rate;
    public CinnostDetailFragment.ProjectAdapter projectAdapter = null;
    /**
     * When true, populateTypeButtons disables the type radio group after rebuilding it.
     */
    public boolean locked = false;
    public CinnostDetailFragment.RegionAdapter regionAdapter = null;
    public Context context;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_cinnost__item__hromadne_, container, false);
        // Kept for populateTypeButtons, which needs a context to create radio buttons and to look
        // up drawables by package name.
        this.context = inflater.getContext();

        // Date picker
        dateField = rootView.findViewById(R.id.editText_Cinnost_Datum);
        // Tapping the field opens the picker in the activity's support fragment manager; the
        // chosen date comes back through onDateSet.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CinnostDetailFragment.DatePickerFragment picker = new CinnostDetailFragment.DatePickerFragment();
                picker.show(CinnostDetailFragment.this.getActivity().getSupportFragmentManager(), "datePicker");
            }
        });

        hoursField = rootView.findViewById(R.id.editText_CinnostItem_PocetHodin);
        peopleCountField = rootView.findViewById(R.id.editText_CinnostItem_PocetPracovniku);

        peopleCountPicker = rootView.findViewById(R.id.numberPicker_PocetPracovniku);
        // Worker counts from 1 to 100; with wrapping, scrolling past 100 returns to 1.
        peopleCountPicker.setMinValue(1);
        peopleCountPicker.setMaxValue(100);
        peopleCountPicker.setWrapSelectorWheel(true);
        peopleCountPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldValue, int newValue) {
                // The text field, not the picker, is what save and the price calculation read, so
                // a count typed there directly is also used.
                String valueAsString = newValue + "";
                peopleCountField.setText(valueAsString);
            }
        });

        projectSpinner = rootView.findViewById(R.id.spinner_ProjektyOrganizace);
        // This listener is replaced by ProjectSelectListener once LoadProjectsTask succeeds.
        projectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                try {
                    // The position indexes projects directly, which matches because ProjectAdapter
                    // is built from the same array.
                    int selectedIndex = CinnostDetailFragment.this.projectSpinner.getSelectedItemPosition();
                    JSONObject selectedProject = CinnostDetailFragment.this.projects[selectedIndex];
                    // The project's category chooses which activity types load. Each selection
                    // starts a new task, and whichever task finishes last sets the buttons.
                    int category = selectedProject.getInt("id_kategorie");
                    new CinnostDetailFragment.LoadActivityTypesTask(category).execute();
                } catch (JSONException err) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // No-op
            }
        });

        activityTypeGroup = rootView.findViewById(R.id.radioGroup_TypyCinnosti);
        regionSpinner = rootView.findViewById(R.id.spinner_Region);
        categoryValue = rootView.findViewById(R.id.textView_CinnostItem_KategorieValue);
        priceField = rootView.findViewById(R.id.editText_Aktivita_Cena);

        calcPriceButton = rootView.findViewById(R.id.button_CalcCena);
        calcPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String inputDate = CinnostDetailFragment.dateField.getText().toString();
                    // Parsing accepts the single-digit day and month that DatePickerFragment
                    // writes. Text that does not parse throws ParseException, no price is
                    // requested and a message is shown.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    Date parsedDate = dateFormat.parse(inputDate);

                    // Radio ids are 100 plus the type's index, so id 102 selects activityTypes
                    // entry 2. With nothing checked the id is -1, the index -101 throws
                    // JSONException, and the message below is shown.
                    int selectedTypeId = CinnostDetailFragment.this.activityTypeGroup.getCheckedRadioButtonId();
                    JSONObject selectedType = CinnostDetailFragment.this.activityTypes.getJSONObject(selectedTypeId - 100);
                    int activityTypeId = selectedType.getInt("id");
                    // The server receives the Date's default toString form, not the typed
                    // dd.MM.yyyy text.
                    String dateString = parsedDate.toString();

                    CinnostDetailFragment.CalcPriceTask calcPriceTask = new CinnostDetailFragment.CalcPriceTask(activityTypeId, dateString);
                    calcPriceTask.execute();
                } catch (JSONException | ParseException | RuntimeException parseError) {
                    Toast.makeText(CinnostDetailFragment.this.getActivity().getApplicationContext(), R.string.ERROR_VYPLNTE_POVINNE_UDAJE, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton saveButton = rootView.findViewById(R.id.imageButton_CinnostItemHromadne_Save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A person whose role value is 3 cannot save; the click returns with no message.
                if (Session.currentPerson.role == 3) {
                    return;
                }
                try {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
                    // An empty or non-numeric field, a missing selection or an unparsable date
                    // lands in the catch below. Nothing is saved and a message is shown.
                    int peopleCount = Integer.parseInt(CinnostDetailFragment.this.peopleCountField.getText().toString());
                    String inputDate = CinnostDetailFragment.dateField.getText().toString();
                    Date date = dateFormat.parse(inputDate);
                    int hours = Integer.parseInt(CinnostDetailFragment.this.hoursField.getText().toString());

                    // Spinner positions index projects and regions because both adapters are built
                    // from those arrays; a list that has not loaded yet throws and reaches the
                    // catch.
                    int selectedProjectIndex = CinnostDetailFragment.this.projectSpinner.getSelectedItemPosition();
                    JSONObject selectedProject = CinnostDetailFragment.this.projects[selectedProjectIndex];
                    int projectId = selectedProject.getInt("id");

                    int selectedTypeId = CinnostDetailFragment.this.activityTypeGroup.getCheckedRadioButtonId();
                    JSONObject selectedType = CinnostDetailFragment.this.activityTypes.getJSONObject(selectedTypeId - 100);
                    int activityTypeId = selectedType.getInt("id");

                    int selectedRegionIndex = CinnostDetailFragment.this.regionSpinner.getSelectedItemPosition();
                    JSONObject selectedRegion = CinnostDetailFragment.this.regions[selectedRegionIndex];
                    int regionId = selectedRegion.getInt("id");

                    String priceString = CinnostDetailFragment.this.priceField.getText().toString();
                    // The price is either typed by hand or written earlier by CalcPriceTask; an
                    // empty field fails parsing and blocks the save.
                    double price = Double.parseDouble(priceString);

                    // The organization comes from Session, not from the form.
                    CinnostDetailFragment.SaveActivityTask saveActivityTask = new CinnostDetailFragment.SaveActivityTask(Session.organizationId, date, hours, peopleCount, activityTypeId, projectId, price, regionId);
                    saveActivityTask.execute();
                } catch (Exception e) {
                    Toast.makeText(CinnostDetailFragment.this.getActivity().getApplicationContext(), R.string.ERROR_VYPLNTE_POVINNE_UDAJE, Toast.LENGTH_SHORT).show();
                }
            }
        });

        ImageButton cancelButton = rootView.findViewById(R.id.imageButton_CinnostItem_Cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel closes the host activity without saving anything.
                CinnostDetailFragment.this.getActivity().finish();
            }
        });

        // Both loads start together and may finish in either order; each fills only its own
        // spinner.
        CinnostDetailFragment.LoadProjectsTask loadProjectsTask = new CinnostDetailFragment.LoadProjectsTask(Session.organizationId);
        loadProjectsTask.execute();

        CinnostDetailFragment.LoadRegionsTask loadRegionsTask = new CinnostDetailFragment.LoadRegionsTask();
        loadRegionsTask.execute();

        return rootView;
    }



    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
            // DatePicker months start at 0, hence month + 1: day 5 with month index 2 gives text
            // starting "5.3.". Day and month are not zero-padded.
            String dateText = day + "." + (month+1) + "." + year;
            CinnostDetailFragment.dateField.setText(dateText);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            // 1, 2 and 5 are the values of Calendar.YEAR, Calendar.MONTH and
            // Calendar.DAY_OF_MONTH, so the dialog opens on today's date.
            int year = c.get(1);
            int month = c.get(2);
            int day = c.get(5);
            // This fragment is passed as the listener, so the chosen date arrives in onDateSet.
            return new DatePickerDialog(this.getActivity(), this, year, month, day);
        }
    }



    public class LoadActivityTypesTask extends AsyncTask {
        public int categoryId;
        public JSONArray types;
        public LoadActivityTypesTask( int categoryId ) {
            this.categoryId = categoryId;
        }


        @Override
        public Object doInBackground(Object[] params) {
            Boolean success;
            try {
                DobrometrApi api = new DobrometrApi();
                // activityTypes is replaced only in onPostExecute, together with the buttons.
                types = api.getCategory( this.categoryId );
                success = Boolean.TRUE;
            } catch ( Exception err ) {
                success = Boolean.FALSE;
            }
            return success;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute( final Object obj ) {
            boolean success = (Boolean) obj;
            if( success ) {
                // The shared array is replaced on the UI thread right before the buttons are
                // rebuilt, so button ids and array indexes stay in step.
                activityTypes = types;
                try {
                    // A JSONException from a malformed type is dropped here, leaving the buttons
                    // built up to that entry.
                    populateTypeButtons(CinnostDetailFragment.this);
                } catch( JSONException err ) {

                }
            }
        }
    }

    public static void populateTypeButtons(CinnostDetailFragment fragment) throws JSONException{
        // Removing the old buttons first keeps a previous project's types from staying in the
        // group.
        fragment.activityTypeGroup.removeAllViews();
        // Sized to the new type list so that typeButtons[i] always matches activityTypes entry i.
        fragment.typeButtons = new RadioButton[fragment.activityTypes.length()];
        try {
            for( int i = 0; i < fragment.activityTypes.length(); i++ ) {
                RadioButton rb = new RadioButton(fragment.context);
                rb.setVisibility(View.VISIBLE);
                // Label format is "(id) oznaceni", for example "(7) " followed by that type's
                // oznaceni text.
                rb.setText("(" + fragment.activityTypes.getJSONObject(i).getInt("id") + ") " + fragment.activityTypes.getJSONObject(i).getString("oznaceni"));
                rb.setTextColor(Color.BLACK);
                // The offset of 100 is what the price and save handlers subtract to get back the
                // array index.
                rb.setId( 100 + i );
                Resources res = fragment.getResources();
                String resourceString = "cinnost_" + (i+1);
                // getIdentifier returns 0 when no drawable named cinnost_N exists; 0 in the left
                // slot means the button has no icon.
                rb.setCompoundDrawablesWithIntrinsicBounds(
                        res.getIdentifier(resourceString, "drawable", fragment.context.getPackageName()),
                        0,
                        0,
                        0);
                fragment.activityTypeGroup.addView( rb );
                fragment.typeButtons[i] = rb;
            }
            fragment.activityTypeGroup.setEnabled(!fragment.locked);
        } catch( JSONException err ) {
            // The exception goes back to the caller, which decides how to handle a malformed type
            // list.
            throw err;
        }

    }



    public class SaveActivityTask extends AsyncTask {
        public final int organizationId;
        public final Date date;
        public final int hours;
        public final int workerCount;
        public final int activityTypeId;
        public final int projectId;
        public final double price;
        public final int regionId;
        /**
         * Holds either the server reply or, after a failure, a locally built object with status
         * and message, so onPostExecute reads both cases the same way.
         */
        public JSONObject response = null;

        public SaveActivityTask( int organizationId, Date date, int hours, int peopleCount, int activityTypeId, int projectId, double price, int regionId ) {
            this.organizationId = organizationId;
            this.date = date;
            this.hours = hours;
            this.workerCount = peopleCount;
            this.activityTypeId = activityTypeId;
            this.projectId = projectId;
            this.price = price;
            this.regionId = regionId;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Boolean success;
            try {
                response = (new DobrometrApi()).createActivitiesBulk( organizationId, date, hours, workerCount, activityTypeId, projectId, price, regionId);
                success = Boolean.TRUE;
            } catch( Exception err ) {
                success = Boolean.FALSE;
                try {
                    JSONObject errorResponse = new JSONObject();
                    errorResponse.put( "status", "0" );
                    // String.valueOf turns a null exception message into the text "null", so the
                    // toast always has a string.
                    errorResponse.put( "message", String.valueOf( err.getMessage() ) );
                    response = errorResponse;
                } catch( JSONException e ) {

                }
            }
            return success;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute( final Object obj ) {
            boolean success = (Boolean) obj;
            try {
                // The local error object's status "0" reads as 0, so a failed request always takes
                // the else branch and shows its message.
                if( success && response != null && response.getInt("status") == 1 ) {
                    // Only a reply with status 1 closes the screen.
                    CinnostDetailFragment.this.getActivity().finish();
                } else {
                    String strErr = response.getString("message");
                    Toast.makeText(CinnostDetailFragment.this.getActivity().getApplicationContext(), strErr, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // Shown when the reply lacks a status or message field.
                Toast.makeText(CinnostDetailFragment.this.getActivity().getApplicationContext(), "Error: Blíže nespecifikovaná chyba.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public class LoadProjectsTask extends AsyncTask {

        public final int organizationId;
        // Outer fragment, reached by ProjectSelectListener
        final CinnostDetailFragment fragment = CinnostDetailFragment.this;

        public LoadProjectsTask( int organizationId ) {
            this.organizationId = organizationId;
        }

        @Override
        public Object doInBackground(Object[] x) {

            Boolean success;
            try {
                DobrometrApi api = new DobrometrApi();
                JSONArray resultSet = api.listProjects( this.organizationId );
                int length = resultSet.length();
                // The outer projects array is filled on the background thread and is used by the
                // UI only after onPostExecute attaches the adapter.
                projects = new JSONObject[length];
                for( int i = 0; i < length; i++ ) {
                    projects[i] = resultSet.getJSONObject( i );
                }
                success = Boolean.TRUE;
            } catch (Exception err) {
                success = Boolean.FALSE;
            }
            return success;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute( final Object obj ) {
            boolean success = (Boolean) obj;
            if( success ) {
                // The adapter wraps the same array, so spinner positions match the indexes the
                // handlers use.
                CinnostDetailFragment.this.projectAdapter = CinnostDetailFragment.this.new ProjectAdapter( CinnostDetailFragment.this.getContext(), android.R.layout.simple_spinner_dropdown_item, projects);
                CinnostDetailFragment.this.projectSpinner.setAdapter(CinnostDetailFragment.this.projectAdapter);
                // Replaces the listener set in onCreateView; the spinner has no rows before this
                // point.
                CinnostDetailFragment.this.projectSpinner.setOnItemSelectedListener(new ProjectSelectListener(this));
            }
        }
    }

    public class LoadRegionsTask extends AsyncTask {

        @Override
        public Object doInBackground(Object[] x) {
            Boolean success;
            try {
                DobrometrApi api = new DobrometrApi();
                JSONArray resultSet = api.listRegions();
                int length = resultSet.length();
                // Filled on the background thread, like projects, and shown only once
                // onPostExecute attaches the adapter.
                regions = new JSONObject[length];
                for( int i = 0; i < length; i++ ) {
                    regions[i] = resultSet.getJSONObject( i );
                }
                success = Boolean.TRUE;
            } catch (Exception err) {
                success = Boolean.FALSE;
            }
            return success;
        }

        @Override
        public void onCancelled() {
        }

        @Override
        public void onPostExecute( final Object obj ) {
            boolean success = (Boolean) obj;
            if( success ) {
                CinnostDetailFragment.this.regionAdapter = CinnostDetailFragment.this.new RegionAdapter( CinnostDetailFragment.this.getContext(), android.R.layout.simple_spinner_dropdown_item, regions );
                CinnostDetailFragment.this.regionSpinner.setAdapter(CinnostDetailFragment.this.regionAdapter );
                CinnostDetailFragment.this.regionSpinner.setOnItemSelectedListener(new RegionSelectListener( this ));
            }
        }
    }

    public class RegionAdapter extends ArrayAdapter {
        public JSONObject[] regions;
        public RegionAdapter(Context context, int textViewResourceId, JSONObject[] objects) {
            super(context, textViewResourceId, objects);
            this.regions = objects;
        }
        /**
         * The row count comes from the wrapped array.
         */
        public int getCount() {
            return this.regions.length;
        }
        public Object getItem(int position) {
            return this.regions[position];
        }
        /**
         * A row's id is its position, the same index the save handler uses.
         */
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass creates or reuses the row view; only its text and color are replaced
            // below.
            View v = super.getView(position, convertView, parent);
            TextView row = (TextView)v;
            row.setTextColor(Color.BLACK);
            try {
                // Each row shows the region's nazev value.
                row.setText( this.regions[position].getString("nazev") + "" );
            } catch( JSONException err ) {
                // A region without nazev shows the JSON exception message in place of a name.
                row.setText(StringUtils.newBuilder("").append(err.getMessage()).toString());
            }
            return row;
        }
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // The dropdown row is built through the superclass getView, so it has the same layout
            // and text as the closed spinner.
            TextView row = (TextView)super.getView(position, convertView, parent);
            row.setTextColor(Color.BLACK);
            try {
                row.setText( this.regions[position].getString("nazev") + "" );
            } catch( JSONException err ) {
                row.setText(StringUtils.newBuilder("").append(err.getMessage()).toString());
            }
            return row;
        }
    }


    public class ProjectAdapter extends ArrayAdapter {
        public JSONObject[] projects;
        public ProjectAdapter(Context context, int textViewResourceId, JSONObject[] objects) {
            super(context, textViewResourceId, objects);
            this.projects = objects;
        }
        /**
         * Count and items come from the wrapped projects array, not from the superclass list.
         */
        public int getCount() {
            return this.projects.length;
        }
        public Object getItem(int position) {
            return this.projects[position];
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);
            TextView row = (TextView)v;
            row.setTextColor(Color.BLACK);
            try {
                // A project row shows oznaceni, a space, then akreditace; if either field is
                // missing the exception message is shown instead.
                row.setText( this.projects[position].getString("oznaceni") + " " + this.projects[position].getString("akreditace"));
            } catch( JSONException err ) {
                row.setText(StringUtils.newBuilder("").append(err.getMessage()).toString());
            }
            return row;
        }
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView row = (TextView)super.getView(position, convertView, parent);
            row.setTextColor(Color.BLACK);
            try {
                row.setText( this.projects[position].getString("oznaceni") + " " + this.projects[position].getString("akreditace"));
            } catch( JSONException err ) {
                row.setText(StringUtils.newBuilder("").append(err.getMessage()).toString());
            }
            return row;
        }
    }





    public class CalcPriceTask extends AsyncTask {
        public int activityTypeId;
        public String date;
        public CalcPriceTask( int activityTypeId, String date ) {
            this.activityTypeId = activityTypeId;
            this.date = date;
        }

        @Override
        public Object doInBackground(Object[] params) {
            Boolean status;
            try {
                DobrometrApi api = new DobrometrApi();
                // The rate depends on both the activity type and the date. Only the first rate is
                // used; an empty list throws, the status becomes FALSE, and the price field stays
                // unchanged.
                JSONArray rates = api.listHourlyRatesByActivityType( this.activityTypeId, this.date );
                rate = rates.getJSONObject(0);
                status = Boolean.TRUE;
            } catch( Exception e ) {
                status = Boolean.FALSE;
            }
            return status;
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onPostExecute( Object success ) {
            if( (Boolean) success ) {
                try {
                    int numPersons = Integer.parseInt( CinnostDetailFragment.this.peopleCountField.getText().toString() );
                    int numHours = Integer.parseInt( CinnostDetailFragment.this.hoursField.getText().toString() );
                    double cenaHodina = rate.getDouble("cena_hodina");
                    // The rate is per hour and per person, so a rate of 150.0 with 4 hours and 3
                    // workers gives 1800.0.
                    double totalCena = cenaHodina * numHours * numPersons;
                    CinnostDetailFragment.this.priceField.setText( Double.toString( totalCena ) );
                } catch( JSONException | NumberFormatException err ) {

                }
            }
        }
    }
}
