/*
 * Builds a volunteer-activity summary screen for the session's organization, then saves that
 * summary as a PDF or CSV file in the public Downloads folder. On creation it loads categories,
 * then activities, in chained background tasks, and groups the activities by category into
 * checkboxes. The Execute button collects the checked activity ids and starts LoadSummaryTask,
 * which fetches one summary record and one activity list per id. On the UI thread, buildSummary
 * totals those results into summary and splits the activities into two arrays, and
 * buildSummaryText renders them as text and lines. The save buttons appear only after that
 * succeeds, and the exporters read summaryText and summaryLines from the activity.
 */
package com.example.app_dobrometr;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;
import app.activity.SouhrnPracovnikCheckedListener;
import app.core.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Souhrn_Projekt_PracovnikActivity extends BaseActivity {

    public JSONArray categories = null;
    public JSONArray activities = null;
    /**
     * Maps each id_kategorie value to the activities carrying it, in the order they appear in
     * activities; filled by LoadActivitiesTask.onPostExecute.
     */
    public Map<Integer, List<JSONObject>> activitiesByCategory = null;
    public LinearLayout checkboxContainer;

    public java.sql.Date periodStart;
    public java.sql.Date periodEnd;
    public final Date now = new Date();
    public String summaryText;
    /**
     * summaryText split on newlines; exportPdf draws one entry per text line, and buildSummaryText
     * resets it to null before rebuilding.
     */
    public String[] summaryLines;

    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    public Button savePdfButton;
    public Button saveCsvButton;

    /**
     * Sized to the full activities array, so an activity that never got a checkbox leaves a null
     * slot.
     */
    public CheckBox[] activityCheckBoxes = null;
    public CheckBox[] categoryCheckBoxes = null;
    public Context appContext;

    public TextView overviewText;

    /**
     * Parallel to activityRecords: LoadSummaryTask adds one entry to each per requested id, in the
     * same order.
     */
    public ArrayList<JSONObject> projectRecords;
    public ArrayList<JSONArray> activityRecords;

    public JSONObject summary;
    /**
     * Rows whose id_pracovnik is anything but -1; rows with -1 go to unassignedActivities.
     */
    public JSONArray assignedActivities;
    public JSONArray unassignedActivities;

    public static void exportPdf(Souhrn_Projekt_PracovnikActivity activity) {
        PdfDocument myPdfDocument = new PdfDocument();
        // Pages of 595 x 842 points (A4). Lines start at x=20, y=50, and a line that would fall into
        // the bottom margin starts a new page.
        PdfDocument.PageInfo myPageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
        PdfDocument.Page myPage = myPdfDocument.startPage(myPageInfo);
        Canvas canvas = myPage.getCanvas();
        Paint myPaint = new Paint();
        myPaint.setColor(Color.BLACK);

        // Baseline y of the next line; it resets to 50 on each new page, and once it passes 842 -
        // 50 = 792 a new page starts before drawing.
        int pozice = 50;
        for(String line : activity.summaryLines) {
            if (pozice > myPageInfo.getPageHeight() - 50) {
                myPdfDocument.finishPage(myPage);
                // Each new page gets the previous page number plus one, so pages are numbered 1,
                // 2, 3 in order.
                myPage = myPdfDocument.startPage(new PdfDocument.PageInfo.Builder(595, 842, myPage.getInfo().getPageNumber() + 1).create());
                canvas = myPage.getCanvas();
                pozice = 50;
            }
            canvas.drawText(line, 20, pozice, myPaint);
            // ascent is negative, so descent - ascent is the full line height of the default
            // paint, added to move down one line.
            pozice = (int) (myPaint.descent() - myPaint.ascent() + pozice);
        }

        myPdfDocument.finishPage(myPage);
        // Fixed file name, so each export overwrites the previous PDF in Downloads.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "doc_souhrn.pdf");
        try (FileOutputStream stream = new FileOutputStream(file)) {
            myPdfDocument.writeTo(stream);
            Toast.makeText(activity, "Done: " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("main", "error " + e.toString());
            Toast.makeText(activity, "Something wrong: " + file + "\n" + e.toString(), Toast.LENGTH_LONG).show();
        }
        // Closing the document releases its pages; it runs whether or not the write succeeded.
        myPdfDocument.close();
    }

    public static void exportCsv(Souhrn_Projekt_PracovnikActivity activity)
    {
        try {
            // Same fixed-name overwrite as the PDF, but with its own name, data.csv.
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "data.csv");

            FileOutputStream stream = new FileOutputStream(file);
            // getBytes() uses the platform default charset, UTF-8 on Android, so the Czech
            // headings keep their accents.
            stream.write(activity.summaryText.getBytes());
            stream.close();
            Toast.makeText(activity.getApplicationContext(), "Save data into file OK : " + file.toString(), Toast.LENGTH_SHORT)
                    .show();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Toast.makeText(activity.getApplicationContext(), "Error save data into file : " + e.getMessage(), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    public static void buildSummary(Souhrn_Projekt_PracovnikActivity activity)
    {
        // All three outputs are replaced on each call, so results from an earlier run never mix
        // in.
        activity.summary = new JSONObject();
        activity.assignedActivities = new JSONArray();
        activity.unassignedActivities = new JSONArray();
        try {
            String projectName = "";
            int workerCount = 0;
            int workHours = 0;
            int activityCount = 0;
            double totalPrice = 0;

            for(JSONObject record : activity.projectRecords)
            {
                try {
                    // Names are joined with a trailing separator, so records named A and B give
                    // "A; B; ".
                    projectName = projectName + record.getString("nazevprojektu") + "; ";
                    // If a key is missing, the fields of that record read before it have already
                    // been added; the rest of that record is skipped and the loop goes on.
                    workerCount += record.getInt("pocetosob");
                    workHours += record.getInt("pocethodin");
                    totalPrice += record.getDouble("cena");
                } catch (JSONException e) {
                    continue;
                }
            }

            for(JSONArray array : activity.activityRecords)
            {
                for(int i = 0, ni = array.length(); i < ni; i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    activityCount++;

                    // -1 in id_pracovnik marks an activity with no volunteer, which sends it to
                    // the second listing.
                    if(object.getInt("id_pracovnik") == -1)
                    {
                        activity.unassignedActivities.put(object);
                    }
                    else {
                        activity.assignedActivities.put(object);
                    }
                }
            }

            activity.summary.put("nazevprojektu", projectName);
            activity.summary.put("pocetosob", workerCount);
            activity.summary.put("pocethodin", workHours);
            activity.summary.put("cena",totalPrice);
            activity.summary.put("pocetaktivit", activityCount);

        } catch (JSONException e) {
        }
    }

    /**
     * Needs buildSummary to have run first, because it reads summary, assignedActivities and
     * unassignedActivities; a missing key is rethrown to the caller.
     */
    public static String buildSummaryText(Souhrn_Projekt_PracovnikActivity activity, String dateFrom, String dateTo) throws JSONException {
        activity.summaryLines = null;
        try {
            String summaryText = "Souhrny aktivit v programu za dané období\n";
            summaryText += "\nV programu s názvem: " + activity.summary.getString("nazevprojektu") + "\n";
            summaryText += "Období: " + dateFrom + " - " + dateTo + "\n";
            summaryText += "Počet dobrovolníků: " + activity.summary.getInt("pocetosob") + "\n";
            summaryText += "Počet odpracovaných hodin: " + activity.summary.getInt("pocethodin") + "\n";
            // getString turns the stored double into text, so a total of 1500 shows as 1500.0.
            summaryText += "Celková hodnota: " + activity.summary.getString("cena") + "\n";

            String activitiesData = "";
            for(int i = 0; i < activity.assignedActivities.length(); i++)
            {
                JSONObject actData = activity.assignedActivities.getJSONObject(i);
                String actLine = "";
                // A row reads, for example, 5;Surname;Name;Project;12;description;date;3;300, with
                // price last and no trailing separator.
                actLine +=actData.getInt("id_pracovnik")+";";
                actLine +=actData.getString("prijmeni")+";";
                actLine +=actData.getString("jmeno")+";";
                actLine +=actData.getString("nazevprojektu")+";";
                actLine +=actData.getInt("id")+";";
                actLine +=actData.getString("popis")+";";
                actLine +=actData.getString("datum")+";";
                actLine +=actData.getInt("pocet_hodin")+";";
                actLine +=actData.getString("cena");

                actLine +="\n";
                activitiesData += actLine;

            }

            // Built the same way as the assigned rows, but from activities whose id_pracovnik is
            // -1.
            String unassignedActivitiesData = "";
            for(int i = 0; i < activity.unassignedActivities.length(); i++)
            {
                JSONObject actData = activity.unassignedActivities.getJSONObject(i);
                String actLine = "";
                actLine +=actData.getInt("id_pracovnik")+";";
                actLine +=actData.getString("prijmeni")+";";
                actLine +=actData.getString("jmeno")+";";
                actLine +=actData.getString("nazevprojektu")+";";
                actLine +=actData.getInt("id")+";";
                actLine +=actData.getString("popis")+";";
                actLine +=actData.getString("datum")+";";
                actLine +=actData.getInt("pocet_hodin")+";";
                actLine +=actData.getString("cena");

                actLine +="\n";
                unassignedActivitiesData += actLine;

            }

            summaryText += "\n\n\nVýpis aktivit jednotlivých dobrovolníků v programu za dané období\n";
            // Each row of both listings uses this column order, with the fields joined by ';'.
            summaryText += "číslo dobrovolníka;příjmení;jméno;název projektu;číslo aktivity;popis aktivity;datum;počet hodin;hodnota (Kč)\n";
            summaryText += activitiesData;

            // The second block repeats the heading and column row, but lists the unassigned
            // activities.
            summaryText += "\n\n\nVýpis aktivit jednotlivých dobrovolníků v programu za dané období\n";
            summaryText += "číslo dobrovolníka;příjmení;jméno;název projektu;číslo aktivity;popis aktivity;datum;počet hodin;hodnota (Kč)\n";
            summaryText += unassignedActivitiesData;

            summaryText.replace("\n","\\\\n");

            // These lines feed exportPdf; the whole string becomes summaryText for the screen and
            // the CSV.
            activity.summaryLines = summaryText.split("\n");

            return summaryText;
        }
        catch (JSONException je)
        {
            throw je;
        }
    }

    /**
     * Needs categories, activities and activitiesByCategory loaded; it clears the container first,
     * so calling it again replaces the checkboxes instead of adding to them.
     */
    public static void buildCheckBoxes(Souhrn_Projekt_PracovnikActivity activity) throws JSONException {

        activity.checkboxContainer.removeAllViews();

        // Slots are filled in the order the category map is walked, not in the order of the
        // activities array, so each activity checkbox carries its activity as its tag.
        activity.activityCheckBoxes = new CheckBox[activity.activities.length()];
        // One slot per distinct category id found among the activities, not per loaded category.
        activity.categoryCheckBoxes = new CheckBox[activity.activitiesByCategory.keySet().size()];

        SouhrnPracovnikCheckedListener listener = new SouhrnPracovnikCheckedListener(activity);

        int k = 0;
        int l = 0;
        int activityIndex = 0;
        for (Map.Entry<Integer, List<JSONObject>> entry : activity.activitiesByCategory.entrySet()) {
            // Linear search for the category with this map key; when the loop ends with i equal to
            // ni, no category matched.
            int ni = activity.categories.length();
            int i = 0;
            for(; i < ni; i++)
            {
                if(activity.categories.getJSONObject(i).getInt("id") == entry.getKey())
                {
                    break;
                }
            }

            CheckBox checkbox = new CheckBox(activity.appContext);
            checkbox.setVisibility(View.VISIBLE);

            if(i < ni) {
                checkbox.setText(activity.categories.getJSONObject(i).getString("oznaceni"));
                checkbox.setTextColor(Color.BLACK);
                // Ids count up across categories and their activities alike: a category with two
                // activities gets 100, its activities 101 and 102, and the next category 103.
                checkbox.setId(100 + k++);
                // Only category checkboxes get the listener; activity checkboxes are read directly
                // when Execute is pressed.
                checkbox.setOnCheckedChangeListener(listener);
                activity.checkboxContainer.addView(checkbox);
                activity.categoryCheckBoxes[l] = checkbox;

                for(int j = 0, nj = entry.getValue().size(); j < nj; j++)
                {
                    CheckBox activityCheckbox = new CheckBox(activity.appContext);
                    activityCheckbox.setVisibility(View.VISIBLE);
                    // The id and label are joined with no separator, so id 12 with label X shows
                    // as 12X.
                    activityCheckbox.setText(entry.getValue().get(j).getInt("id")+entry.getValue().get(j).getString("oznaceni"));
                    activityCheckbox.setTextColor(Color.BLACK);
                    activityCheckbox.setId(100 + k++);
                    // The tag holds the activity object, and Execute reads its id from there.
                    activityCheckbox.setTag(entry.getValue().get(j));
                    activity.checkboxContainer.addView(activityCheckbox);
                    activity.activityCheckBoxes[activityIndex++] = activityCheckbox;
                }
            }
            // each category entry takes a slot, even when the category was not found
            l++;
        }
    }

    //Pri vytvoreni obrazovky nastavi vychozi stav a spusti nacteni kategorii a aktivit
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide the Execute, SavePDF and SaveCSV buttons, the overview text view
        // and the checkbox container found below.
        setContentView(R.layout.activity_souhrn__projekt__pracovnik);

        appContext = getApplicationContext();

        Button button = findViewById(R.id.button_Souhrn_Projekty_Execute);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing to choose from until the activities have loaded.
                if (activityCheckBoxes == null) {
                    return;
                }

                try {
                    ArrayList<Integer> selectedActivities = new ArrayList<>();

                    // A slot stays empty for an activity whose category was not loaded.
                    for (CheckBox check : activityCheckBoxes) {
                        if (check != null && check.isChecked())
                            selectedActivities.add(((JSONObject) check.getTag()).getInt("id"));
                    }

                    // Period runs from January 1 of the current year, local midnight, to the
                    // moment the screen was created; getYear returns year minus 1900, and this
                    // constructor expects the same offset.
                    periodStart = new java.sql.Date(new Date(now.getYear(), 0, 1).getTime());
                    periodEnd = new java.sql.Date(now.getTime());

                    // The checked activity ids go in as the task's workerIds, and each id becomes
                    // one pair of requests.
                    LoadSummaryTask loadSummary = new LoadSummaryTask(Session.organizationId, selectedActivities, periodStart, periodEnd);
                    loadSummary.execute();

                } catch (JSONException e) {
                    // nastala chyba ...
                }
            }
        });

        savePdfButton = findViewById(R.id.button_Souhrn_Projekty_SavePDF);
        // Both save buttons stay hidden until a summary has been built, because the exporters need
        // summaryText and summaryLines.
        savePdfButton.setVisibility(View.INVISIBLE);
        savePdfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportPdf(Souhrn_Projekt_PracovnikActivity.this);
            }
        });

        saveCsvButton = findViewById(R.id.button_Souhrn_Projekty_SaveCSV);
        saveCsvButton.setVisibility(View.INVISIBLE);
        saveCsvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exportCsv(Souhrn_Projekt_PracovnikActivity.this);
            }
        });

        overviewText = findViewById(R.id.textView_SouhrnOverview_Pracovnik);

        checkboxContainer = findViewById(R.id.layout_Projekty);

        // Starts the chain: categories, then activities, then checkboxes.
        LoadCategoriesTask loadCategories = new LoadCategoriesTask(Session.organizationId);
        loadCategories.execute();
    }


    /**
     * Fetches, for each id, the summary record and the activity list, on a background thread;
     * onPostExecute then builds the text on the UI thread.
     */
    public class LoadSummaryTask extends AsyncTask<Void, Void, Boolean> {
        public final int projectId;
        public final List<Integer> workerIds;
        public final java.sql.Date fromDate;
        public final java.sql.Date toDate;

        public JSONArray recordList;
        public JSONObject summaryRecord;

        public LoadSummaryTask(int projectId, List<Integer> workerIds, java.sql.Date fromDate, java.sql.Date toDate) {
            this.projectId = projectId;
            this.workerIds = workerIds;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        @Override
        public void onPreExecute() {
            // Views may only be touched on the UI thread, so the buttons are hidden before the
            // background step.
            saveCsvButton.setVisibility(View.INVISIBLE);
            savePdfButton.setVisibility(View.INVISIBLE);
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                // Replaced on each run. On failure, entries for the ids already fetched stay in
                // both lists.
                projectRecords = new ArrayList<>();
                activityRecords = new ArrayList<>();

                for (int id : this.workerIds) {
                    summaryRecord = null;
                    recordList = null;

                    // Only the first record of the summary response is used; an empty records
                    // array throws and ends the whole run with false.
                    summaryRecord = api.getProjectSummary(this.projectId, id, this.fromDate.toString(), this.toDate.toString()).getJSONArray("records").getJSONObject(0);
                    recordList = api.getProjectWorkersSummary(this.projectId, id, this.fromDate.toString(), this.toDate.toString()).getJSONArray("records");

                    projectRecords.add(summaryRecord);
                    activityRecords.add(recordList);
                }

                // With no ids selected the loop does nothing and the run still succeeds, giving a
                // summary of zeros.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // The old text is cleared first, so a failed run leaves the overview empty instead of
            // stale.
            overviewText.setText("");

            if (success) {
                try {
                    Souhrn_Projekt_PracovnikActivity.buildSummary(Souhrn_Projekt_PracovnikActivity.this);
                    // Dates are shown as day.month.year, matching dateFormat.
                    summaryText  = buildSummaryText(Souhrn_Projekt_PracovnikActivity.this, dateFormat.format(this.fromDate), dateFormat.format(this.toDate));

                    overviewText.setText(summaryText);

                    saveCsvButton.setVisibility(View.VISIBLE);
                    savePdfButton.setVisibility(View.VISIBLE);

                } catch (JSONException e) {
                    Toast.makeText(Souhrn_Projekt_PracovnikActivity.this.getApplicationContext(), "Při zpracování souhrnu došlo k chybě.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(Souhrn_Projekt_PracovnikActivity.this.getApplicationContext(), "Při zpracování souhrnu došlo k chybě.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Loads the organization's program categories and, on success, starts LoadActivitiesTask; on
     * failure nothing further loads and no message is shown.
     */
    public class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {
        public final int projectId;

        public LoadCategoriesTask(int projectId) {
            this.projectId = projectId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                // Categories load before activities because buildCheckBoxes looks up category
                // labels. If this request fails, the activities are not loaded.
                Souhrn_Projekt_PracovnikActivity.this.categories = api.listProgramCategories(this.projectId);

            } catch (Exception e) {
                // nepodarilo se nacist moznosti programu
                return false;
            }
            try {
                // Reached only after the categories request returned without an exception.
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) {
                LoadActivitiesTask loadActivities = new LoadActivitiesTask(this.projectId);
                loadActivities.execute();
            }

        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Loads the activities list, groups it by category on the UI thread, and then builds the
     * checkboxes.
     */
    public class LoadActivitiesTask extends AsyncTask<Void, Void, Boolean> {
        public final int projectId;

        public LoadActivitiesTask(int projectId) {
            this.projectId = projectId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi api = new DobrometrApi();
                Souhrn_Projekt_PracovnikActivity.this.activities = api.listProjects(this.projectId);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (success) {


                // Rebuilt from scratch each time, so the grouping matches only the latest
                // activities array.
                Souhrn_Projekt_PracovnikActivity.this.activitiesByCategory = new HashMap<>();

                for(int i = 0, ni = Souhrn_Projekt_PracovnikActivity.this.activities.length(); i < ni; i++) {
                    try {
                        JSONObject activity = Souhrn_Projekt_PracovnikActivity.this.activities.getJSONObject(i);
                        // An activity without id_kategorie is skipped here, so it gets no checkbox
                        // and its slot in activityCheckBoxes stays null.
                        int catId = activity.getInt("id_kategorie");
                        if (!Souhrn_Projekt_PracovnikActivity.this.activitiesByCategory.containsKey(catId)) {
                            Souhrn_Projekt_PracovnikActivity.this.activitiesByCategory.put(catId, new ArrayList<JSONObject>());
                        }
                        Souhrn_Projekt_PracovnikActivity.this.activitiesByCategory.get(catId).add(activity);
                    } catch (JSONException e) {

                    }
                }

                try {
                    Souhrn_Projekt_PracovnikActivity.buildCheckBoxes(Souhrn_Projekt_PracovnikActivity.this);
                } catch (JSONException e) {
                    // Shown when a category lookup or an activity label field is missing;
                    // checkboxes added before the failure stay on screen.
                    Toast.makeText(getApplicationContext(),"Při zpracování došlo k chybě.!", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onCancelled() {

        }
    }
}
