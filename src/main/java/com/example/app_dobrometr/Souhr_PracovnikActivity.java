/*
 * Lets a user pick a date range for one volunteer, fetches that volunteer's activity summary from
 * the server in the background, and shows a text report that can be saved as CSV or PDF in the
 * public Downloads folder. The worker id and name come from the launching intent. The range starts
 * from fixed defaults and is changed through two date picker dialogs. A LoadSummaryTask fills
 * summary and activityRecords. Then, on the UI thread, computeSummaries groups the records by
 * project and buildSummaryReport produces reportText and reportLines. The export buttons stay
 * hidden until that sequence succeeds, because both exports read the report fields it sets.
 */
package com.example.app_dobrometr;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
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
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;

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

/**
 * SouhrnUdaju vykazu pracovniku od-do
 * Vypocita vybrane souhrny
 */
public class Souhr_PracovnikActivity extends BaseActivity {

    //worker passed in the intent
    public int employeeId;
    /**
     * Null if the intent carries no such extra, in which case string concatenation prints the word
     * null in the report header.
     */
    public String firstName;
    public String lastName;

    //actual date from SYSTEM
    public final Date today = new Date();
    /**
     * Formats both shown dates and the dates in the report header, and is used only from UI-thread
     * callbacks.
     */
    public final SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
    /**
     * These are the current range bounds; the execute button hands their values to each new task,
     * so picking a date while a task runs does not change that task's range.
     */
    public java.sql.Date startDate;
    public java.sql.Date endDate;
    public TextView startDateView;
    public TextView endDateView;

    /**
     * Filled by LoadSummaryTask on its worker thread: summary holds the first record of the total
     * summary, and activityRecords holds the per-activity records of the range.
     */
    public JSONObject summary;
    public JSONArray activityRecords;
    public JSONObject detailRecord;

    /**
     * Built by computeSummaries from activityRecords, all keyed by project id: the records of each
     * project, a small object with its id and name, and its totals.
     */
    public Map<Integer, List<JSONObject>> activitiesByProject;
    public Map<Integer, JSONObject> projectInfo;
    public Map<Integer, JSONObject> projectTotals;

    /**
     * reportText is what the overview shows and what the CSV export writes; reportLines is the
     * same text split at line breaks, which the PDF export draws one line per row.
     */
    public String reportText;
    public String[] reportLines;

    public Button saveCsvButton;
    public Button savePdfButton;
    public TextView overviewView;

    /**
     * The ids 998 and 999 select the dialog in onCreateDialog; showDialog builds each dialog once
     * and reuses it afterwards.
     */
    public void datumdo_click(View view) {
        showDialog(998);
    }

    public void datumod_click(View view) {
        showDialog(999);
    }

    public DatePickerDialog.OnDateSetListener endDateListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The deprecated constructor takes the year minus 1900 and a zero-based month,
                    // which matches the zero-based monthOfYear the picker reports, so no month
                    // adjustment is needed.
                    endDate = new java.sql.Date(year - 1900, monthOfYear, dayOfMonth);
                    endDateView.setText("" + dateFormat.format(endDate));
                }
            };
    public DatePickerDialog.OnDateSetListener startDateListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {

                    //all from java.util.Date --> java.sql.Date
                    startDate = new java.sql.Date(new Date(year - 1900, monthOfYear, dayOfMonth).getTime());
                    startDateView.setText("" + dateFormat.format(startDate));
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_souhr__pracovnik);

        //vychozi datum od a do
        startDate = new java.sql.Date(2019 - 1900, 10, 4);
        endDate = new java.sql.Date(2019 - 1900, 11, 31);

        startDateView = (TextView) findViewById(R.id.textView_Souhrn_PracovnikObdobi_datumod);
        endDateView = (TextView) findViewById(R.id.textView_Souhrn_PracovnikObdobi_datumdo);

        // The range is shown right away, so the user sees what the execute button will use even
        // without opening a picker.
        startDateView.setText("" + dateFormat.format(startDate));
        endDateView.setText("" + dateFormat.format(endDate));

        Button execAktivityButton = (Button) findViewById(R.id.button_Souhrn_PracovnikObdobi_Execute);
        execAktivityButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // A new task is created per click because an AsyncTask instance can execute only
                // once.
                new LoadSummaryTask(employeeId, startDate, endDate).execute();
            }
        });


        savePdfButton = (Button) findViewById(R.id.button_Souhrn_Projekty_SavePDF);
        // Both export buttons start hidden because reportText and reportLines are unset until a
        // load succeeds.
        savePdfButton.setVisibility(View.INVISIBLE);

        savePdfButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exportPdf(Souhr_PracovnikActivity.this);
            }
        });

        saveCsvButton = (Button) findViewById(R.id.button_Souhrn_Projekty_SaveCSV);
        saveCsvButton.setVisibility(View.INVISIBLE);

        saveCsvButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                exportCsv(Souhr_PracovnikActivity.this);
            }
        });

        overviewView = (TextView)findViewById(R.id.textView_SouhrnOverview_PracovnikObdobi);

        //parametry id_pracovnik, jmeno, prijmeni
        Intent intent = getIntent();
        // -1 marks a missing worker id; it is still sent to the server unchanged if the user runs
        // the summary.
        employeeId = intent.getIntExtra("id_pracovnik", -1);
        firstName = intent.getStringExtra("jmeno");
        lastName = intent.getStringExtra("prijmeni");
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case 998:
                // Each picker opens on the day the activity was created, not on the currently
                // selected bound; today's fields are converted back from the deprecated
                // year-minus-1900 form.
                return new DatePickerDialog(Souhr_PracovnikActivity.this,
                        endDateListener,
                        today.getYear() + 1900,
                        today.getMonth(),
                        today.getDate());
            case 999:
                return new DatePickerDialog(Souhr_PracovnikActivity.this,
                        startDateListener,
                        today.getYear() + 1900,
                        today.getMonth(),
                        today.getDate());
        }
        // Any other id yields no dialog.
        return null;
    }

    /**
     * ASYNC TASK READ GET EMPLOYEE SUMMARY DATA
     * -----------------------------------------------------------------------------------------
     */
    public class LoadSummaryTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These are copies of the range fixed at creation, so the request and the report header
         * use the same dates.
         */
        public final int employeeId;
        public final java.sql.Date fromDate;
        public final java.sql.Date toDate;

        public LoadSummaryTask(int employeeId, java.sql.Date fromDate, java.sql.Date toDate) {
            this.employeeId = employeeId;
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
        public Boolean doInBackground(Void... voids) {
            try {
                DobrometrApi api = new DobrometrApi();
                // The fields are cleared first so a failed request leaves no data from an earlier
                // range behind; they are written here off the UI thread and read only in
                // onPostExecute.
                summary = null;
                activityRecords = null;
                detailRecord = null;

                // toString of java.sql.Date gives the yyyy-mm-dd form sent to the server. Only the
                // first record of the total summary is kept, and an empty records array throws
                // into the catch below.
                summary = api.getWorkerTotalSummary(employeeId, fromDate.toString(), toDate.toString()).getJSONArray("records").getJSONObject(0);
                activityRecords = api.getWorkerSummary(employeeId, fromDate.toString(), toDate.toString()).getJSONArray("records");

            } catch (Exception e) {
                // Any exception, whether from the network, parsing or a missing key, ends as
                // false, which onPostExecute reports with a toast.
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {

            if (success) {
                try {
                    // Grouping has to run before the report, since buildSummaryReport reads the
                    // three maps computeSummaries builds.
                    computeSummaries(Souhr_PracovnikActivity.this);
                    reportText = buildSummaryReport(Souhr_PracovnikActivity.this, dateFormat.format(fromDate), dateFormat.format(toDate), firstName, lastName);
                    overviewView.setText(reportText);

                    // The buttons appear only after reportText and reportLines are set, which both
                    // export methods need.
                    saveCsvButton.setVisibility(View.VISIBLE);
                    savePdfButton.setVisibility(View.VISIBLE);


                } catch (JSONException e) {
                    // A missing key in the summary leaves the overview empty and the buttons
                    // hidden.
                    overviewView.setText("");
                    Toast.makeText(getApplicationContext(), "Při zpracování souhrnu došlo k chybě.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Při zpracování souhrnu došlo k chybě.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onCancelled() {

        }
    }

    /**
     * Rebuilds the three project maps from activityRecords in two passes. The first pass creates
     * the info entry and an empty list the first time a project id appears, then appends the
     * record to its project's list. A record lacking id_projektu or nazevprojektu is skipped
     * without notice.
     */
    public static void computeSummaries(Souhr_PracovnikActivity p) {
        p.projectInfo = new HashMap<>();
        p.activitiesByProject = new HashMap<>();
        p.projectTotals = new HashMap<>();

        JSONObject rec;
        int record_cnt = p.activityRecords.length();

        for (int i = 0; i < record_cnt; i++) {
            try {
                rec = p.activityRecords.getJSONObject(i);
                int pid = rec.getInt("id_projektu");
                if (!p.projectInfo.containsKey(pid)) {
                    JSONObject pinfo = new JSONObject();
                    pinfo.put("id_projektu", pid);
                    pinfo.put("nazev_projektu", rec.getString("nazevprojektu"));
                    p.projectInfo.put(pid, pinfo);

                    p.activitiesByProject.put(pid, new ArrayList<JSONObject>());
                }
                p.activitiesByProject.get(pid).add(rec);

            } catch (JSONException e) {

            }
        }

        // The second pass totals each project. For records with pocet_hodin 3 and 5 and cena 100
        // and 50.5, the stored object is pocet_hodin 8, suma_celkem 150.5 and pocet_aktivit 2. If
        // any record of a project lacks either key, that project gets no totals entry.
        String total = null;

        for (Map.Entry<Integer, List<JSONObject>> arp : p.activitiesByProject.entrySet()) {
            try {
                int pid = arp.getKey();
                List<JSONObject> actPrList = arp.getValue();
                int ntot = actPrList.size(), nhours = 0;
                double suma = 0;
                for (JSONObject jo : actPrList) {
                    nhours += jo.getInt("pocet_hodin");
                    suma += jo.getDouble("cena");
                }
                // The JSON text is assembled by hand and parsed back, so a non-finite sum would
                // fail parsing and fall into the catch.
                total = "{\"pocet_hodin\" : " + nhours + ", \"suma_celkem\" : " + suma + ", \"pocet_aktivit\" : " + ntot + "}";
                p.projectTotals.put(pid, new JSONObject(total));
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Reads summary and the three project maps, so computeSummaries must already have run on the
     * same data. Projects come out in HashMap order, not sorted by id. Each project gets a header
     * line, one semicolon-separated row per activity, and a Součet row with count, value and hours
     * from projectTotals.
     */
    public static String buildSummaryReport(Souhr_PracovnikActivity p, String dateFrom, String dateTo, String jmeno, String prijmeni) throws JSONException {
        p.reportLines = null;
        JSONObject so = p.summary;
        String report = "Souhrny aktivit dobrovolnika za období\n\n\n";
        report += "Výpis aktivit za období: " + dateFrom + " - " + dateTo + "\n";
        report += "Jméno dobrovolníka " + jmeno + " " + prijmeni + "\n";
        report += "Počet aktivit: " + so.getInt("pocet_aktivit") + "\n";
        report += "Počet hodin " + so.getInt("pocet_hodin") + "\n";
        report += "hodnota (Kč) " + so.getString("suma_cena") + "\n";
        report += "Počet projektů pracovníka " + so.getInt("pocet_projektu") + "\n";


        report += "\n\n\n";
        report += "Souhrnný výpis aktivit dobrovolníka za aktuální období v projektech\n";
        for (Map.Entry<Integer, JSONObject> p1 : p.projectInfo.entrySet()) {

            JSONObject prjInfo = p1.getValue();
            List<JSONObject> activities = p.activitiesByProject.get(p1.getKey());
            report += "Název programu:" + prjInfo.getString("nazev_projektu") + "(" + prjInfo.getInt("id_projektu") + ")\n";
            report += "\t\t;číslo aktivity;hodnota (Kč);počet hodin\n";
            for (JSONObject jo1 : activities) {
                report += "\t\t;" + jo1.getInt("id") + ";" + jo1.getString("cena") + ";" + jo1.getInt("pocet_hodin") + "\n";
            }
            JSONObject ps = p.projectTotals.get(p1.getKey());

            report += "Součet;" + ps.getInt("pocet_aktivit") + ";" + ps.getDouble("suma_celkem") + ";" + ps.getInt("pocet_hodin") + "\n";
        }

        report.replace("\n", "\\\\n");
        // The split lines are what exportPdf draws; because reportLines is cleared at the start, a
        // build that throws leaves it null.
        p.reportLines = report.split("\n");
        return report;
    }

    public static void exportCsv(Souhr_PracovnikActivity p) {
        try {
            File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // Each export overwrites the same file in the public Downloads folder, and the text is
            // encoded with the platform default charset.
            final File file = new File(path, "data.csv");
            FileOutputStream stream = new FileOutputStream(file);
            stream.write(p.reportText.getBytes());
            stream.close();
            Toast.makeText(p.getApplicationContext(), "Save data into file OK : " + file.toString(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Toast.makeText(p.getApplicationContext(), "Error save data into file : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }


    public static void exportPdf(Souhr_PracovnikActivity p) {

        // Pages are 595 by 842 points, which is the A4 size, and text starts 20 points from the
        // left and 50 from the top.
        PdfDocument document = new PdfDocument();

// create a page description
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
// start a page
        PdfDocument.Page page = document.startPage(pageInfo);

// draw the report lines on the page
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        int y = 50;
        for (String line : p.reportLines) {
            // a line that would fall into the bottom margin starts a new page
            if (y > pageInfo.getPageHeight() - 50) {
                document.finishPage(page);
                // finishPage must come before startPage because a PdfDocument allows only one open
                // page; each new page keeps the size and takes the next page number.
                page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, page.getInfo().getPageNumber() + 1).create());
                canvas = page.getCanvas();
                y = 50;
            }
            canvas.drawText(line, 20, y, paint);
            // Rows advance by the font's full height, descent minus the negative ascent, at the
            // paint's default text size.
            y = y + (int) (paint.descent() - paint.ascent());
        }

// finish the page
        document.finishPage(page);
// write the document content
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The document is closed after the write attempt whether or not it failed, which releases
        // its pages.
        final File filePath = new File(path, "doc_souhrn.pdf");

        try (FileOutputStream stream = new FileOutputStream(filePath)) {
            document.writeTo(stream);
            Toast.makeText(p, "Done: " + filePath.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("main", "error " + e.toString());
            Toast.makeText(p, "Something wrong: " + filePath + "\n" + e.toString(), Toast.LENGTH_LONG).show();
        }

// close the document
        document.close();

    }
}
