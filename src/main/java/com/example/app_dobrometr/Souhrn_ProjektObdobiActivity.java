/*
 * Shows a summary of one project's volunteer activities over a chosen date range and exports it to
 * the Downloads folder as PDF or CSV. On creation the screen starts ProjectsLoadTask, which
 * fetches the organization's projects into the projects array and fills the spinner through
 * ProjectAdapter. The execute button starts SummaryLoadTask with the selected project and the
 * current dates. That task fetches summary and per-worker records in the background, then
 * buildSummary turns them into summaryText and summaryLines. The save buttons stay hidden until
 * that succeeds, because savePdf reads summaryLines and saveCsv reads summaryText.
 */
package com.example.app_dobrometr;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;
import app.core.session.Organization;
import app.core.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Souhrn_ProjektObdobiActivity extends BaseActivity {

	/**
	 * Dialog id 998 opens the picker for the end date and 999 the picker for the start date;
	 * onCreateDialog maps these ids to their listeners.
	 */
	public void datumdo_click(View view) {
		showDialog(998);
	}

	public void datumod_click(View view) {
		showDialog(999);
	}

	/**
	 * Filled by ProjectsLoadTask in the background and indexed by spinner position, since
	 * ProjectAdapter shows the same array in the same order.
	 */
	public JSONObject[] projects;
	public ProjectAdapter projectAdapter=null;
	/**
	 * Set by SummaryLoadTask.doInBackground and read by buildSummary on the UI thread;
	 * summaryRecords must hold a records array whose first element carries the project totals.
	 */
	public JSONObject summaryRecords;
	public JSONObject activityRecords;
	public JSONObject detailRecords;

	public final Date today=new Date();
	public final SimpleDateFormat dateFormat=new SimpleDateFormat("dd.MM.yyyy");
	public Spinner projectSpinner;
	
	public Button savePdfButton;
	public Button saveCsvButton;
	
	public TextView overviewView;
	public TextView dateFromView;
	public TextView dateToView;

	/**
	 * Current range sent to the server; the picker listeners change it, and each SummaryLoadTask
	 * copies it when created.
	 */
	public java.sql.Date dateFrom;
	public java.sql.Date dateTo;

	/**
	 * Lines of the last built summary, drawn one per row by savePdf.
	 */
	public String[] summaryLines;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_souhrn__projekt_obdobi);
	    // The deprecated constructor takes the year as an offset from 1900 and a zero-based month,
	    // so these set a fixed initial range that the pickers replace.
	    dateFrom= new java.sql.Date(119, 10, 4);
		dateTo= new java.sql.Date(119, 11, 31);

		dateFromView = (TextView) findViewById(R.id.textView_Souhrn_ProjektObdobi_datumod);
		dateToView = (TextView) findViewById(R.id.textView_Souhrn_ProjektObdobi_datumdo);
		dateFromView.setText(dateFormat.format(dateFrom));
		dateToView.setText(dateFormat.format(dateTo));
		Button executeButton=(Button) findViewById(R.id.button_Souhrn_ProjektObdobi_Execute);
		executeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No project is selected while the list is loading, failed to load or is empty.
				if (projectSpinner.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
					return;
				}
				try {
					// The spinner position indexes projects directly; a missing id key throws
					// JSONException, and then no task is started. The summary request uses
					// Organization.current.id, while the project list was loaded for
					// Session.organizationId.
					int projectId=projects[projectSpinner.getSelectedItemPosition()].getInt("id");
					SummaryLoadTask summaryTask=new SummaryLoadTask(Organization.current.id, projectId, dateFrom, dateTo);
					summaryTask.execute();
				} catch (JSONException ex) {

				}
			}
		});
		projectSpinner = (Spinner) findViewById(R.id.spinner_ProjektyOrganizace);
		this.savePdfButton = (Button) findViewById(R.id.button_Souhrn_Projekty_SavePDF);
		// Hidden until a summary is built, so neither save runs before summaryLines and
		// summaryText exist.
		this.savePdfButton.setVisibility(View.INVISIBLE);
		this.savePdfButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePdf(Souhrn_ProjektObdobiActivity.this);
			}
		});
		this.saveCsvButton = (Button) findViewById(R.id.button_Souhrn_Projekty_SaveCSV);
		this.saveCsvButton.setVisibility(View.INVISIBLE);
		this.saveCsvButton.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveCsv(Souhrn_ProjektObdobiActivity.this);
			}
		});

		overviewView = (TextView) findViewById(R.id.textView_SouhrnOverview_Pracovnik);		

		ProjectsLoadTask projectsLoadTask=new ProjectsLoadTask(Session.organizationId);
		projectsLoadTask.execute();
	}

	public String summaryText;

	public static void savePdf(Souhrn_ProjektObdobiActivity activity)
	{
        PdfDocument document = new PdfDocument();
		// 595 x 842 points (1/72 inch) is an A4 page. Drawing starts on page 1 and goes on to a
		// new page when a line would fall into the bottom margin.
		PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, 1).create();
		PdfDocument.Page page = document.startPage(pageInfo);

		Canvas canvas = page.getCanvas();
        Paint paint = new Paint();
		paint.setColor(Color.BLACK);

		int y= 50;
		for(String line : activity.summaryLines) {
			// Breaks to a new page once y passes 842 - 50 = 792, keeping a 50-point bottom margin;
			// page numbers count up from 1.
			if (y > pageInfo.getPageHeight() - 50) {
				document.finishPage(page);
				page = document.startPage(new PdfDocument.PageInfo.Builder(595, 842, page.getInfo().getPageNumber() + 1).create());
				canvas = page.getCanvas();
				y = 50;
			}
			canvas.drawText(line, 20, y, paint);
			// Advances by the font's full height, with ascent negative above the baseline, so
			// lines don't overlap.
			y= (int) (y + (- paint.ascent() + paint.descent()));
		}

        document.finishPage(page);
		String directoryPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
        String targetPdf = "doc_souhrn.pdf";
        File filePath = new File(directoryPath, targetPdf);
        // FileOutputStream replaces any earlier doc_souhrn.pdf; try-with-resources closes the
        // stream before document.close releases the PDF.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            document.writeTo(out);
            Toast.makeText(activity, "Done: " + filePath.getAbsolutePath(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("main", "error " + e.toString());
            Toast.makeText(activity, "Something wrong: " + filePath + "\n" + e.toString(), Toast.LENGTH_LONG).show();
        }
        document.close();
	}

	public static void saveCsv(Souhrn_ProjektObdobiActivity activity) {
		try {
			String directoryPath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).toString();
			String targetCsv = "data.csv";
			File filePath = new File(directoryPath, targetCsv);
			FileOutputStream fos = new FileOutputStream(filePath);
			// getBytes uses the platform default charset, which decides how the Czech headers are
			// encoded in the file; each save overwrites data.csv.
			fos.write(activity.summaryText.getBytes());
            fos.close();
            Toast.makeText(activity.getApplicationContext(), "Save data into file OK : " + filePath.toString(), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            Toast.makeText(activity.getApplicationContext(), "Error save data into file : " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

	@Override
    public Dialog onCreateDialog(int id) {
    	switch (id) {
		case 998:
			
			// Both pickers open on today's date; getYear counts from 1900 and getMonth is
			// zero-based, matching the picker's month.
			return new DatePickerDialog(this, dateToListener, today.getYear()+1900, today.getMonth(), today.getDate());
		case 999:
			return new DatePickerDialog(this, dateFromListener, today.getYear()+1900, today.getMonth(), today.getDate());
		}
		return null;
	}

	public DatePickerDialog.OnDateSetListener dateFromListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker gives a full year and a zero-based month, so 1900 is taken off the year
			// before the date is built.
			dateFrom= new java.sql.Date(new Date(year -1900, monthOfYear, dayOfMonth).getTime());
			dateFromView.setText(""+dateFormat.format(dateFrom));
		}
	};

	public DatePickerDialog.OnDateSetListener dateToListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateTo= new java.sql.Date(year-1900,monthOfYear,dayOfMonth);
			dateToView.setText(""+dateFormat.format(dateTo));
		}
	};
	
    public class ProjectsLoadTask extends AsyncTask<Void, Void, Boolean> {
    	public final int organizationId;
    	public ProjectsLoadTask(int id) {
    		organizationId=id;
		}

		@Override
		public Boolean doInBackground(Void... voids) {
			boolean result=false;
			try {
				DobrometrApi api=new DobrometrApi();
				JSONArray prs=api.listProjects(organizationId);
				int count=prs.length();
				projects=new JSONObject[count];
				for (int i=0;i<count;i++) {
					projects[i]=prs.getJSONObject(i);
				}
				result=true;
			} catch (Exception ex) {
				result=false;			
			}
			return result;
		}

		@Override
		public void onCancelled() {
		}

		@Override
		public void onPostExecute(Boolean result) {
			if (result) {
				// The adapter is created on the UI thread, only after projects has been fully
				// filled.
				projectAdapter=new ProjectAdapter(getApplicationContext(),
				android.R.layout.simple_spinner_dropdown_item,projects);
				projectSpinner.setAdapter(projectAdapter);
			}
		}
    }

	/**
	 * ArrayAdapter whose count and items come straight from the JSON array; each row shows
	 * oznaceni and akreditace joined by a space, or the JSON error message if either key is
	 * missing.
	 */
	public class ProjectAdapter extends ArrayAdapter {
		public JSONObject[] items;
		public ProjectAdapter(Context context, int textViewResourceId,	JSONObject[] items) {
			super(context, textViewResourceId, items);
			this.items=items;
		}
		
		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int pos) {
			return items[pos];
		}
		
		@Override
		public long getItemId(int pos) {
			// Item ids are positions, matching the index the execute handler uses into projects.
			return pos;
		}

		@Override
		public View getView(int i, View convertView, ViewGroup parent) {
			TextView textView= (TextView) super.getView(i, convertView, parent);
			textView.setTextColor(Color.BLACK);
			try {
				textView.setText(items[i].getString("oznaceni")+" "+items[i].getString("akreditace"));
			} catch (JSONException ex) {
				textView.setText(""+ex.getMessage());
			}
			return textView;
		}
		
		@Override
		public View getDropDownView(int i, View convertView, ViewGroup parent) {
			// Drop-down rows are built with the base class getView, so they use the same layout as
			// the closed spinner.
			TextView textView= (TextView) super.getView(i, convertView, parent);
			textView.setTextColor(Color.BLACK);
			try {
				textView.setText(items[i].getString("oznaceni")+" "+items[i].getString("akreditace"));
			} catch (JSONException ex) {
				textView.setText(""+ex.getMessage());
			}
			return textView;
		}
		
	}

    public class SummaryLoadTask extends AsyncTask<Void, Void, Boolean> {
    	public final int organizationId, projectId;
    	public final java.sql.Date dateFrom, dateTo;
    	
    	/**
    	 * Dates are copied at construction, so a picker change while the task runs alters neither
    	 * the request nor the dates shown in the summary.
    	 */
    	public SummaryLoadTask(int organizationId, int projectId, java.sql.Date dateFrom, java.sql.Date dateTo) {
			this.organizationId=organizationId;
			this.projectId=projectId;
			this.dateFrom=dateFrom;
			this.dateTo=dateTo;
		}

		@Override
		public void onPreExecute() {
			// Views may only be touched on the UI thread, so the buttons are hidden before the
			// background step.
			boolean allowVisibleSaveButtons;
            	allowVisibleSaveButtons=false;
                saveCsvButton.setVisibility(allowVisibleSaveButtons ?View.VISIBLE:View.INVISIBLE); 
                savePdfButton.setVisibility(allowVisibleSaveButtons ?View.VISIBLE:View.INVISIBLE);
		}

		@Override
		public Boolean doInBackground(Void... args) {
			
			try {
                DobrometrApi api=new DobrometrApi();
                // Cleared first so that a failed call leaves no results of an earlier run; the two
                // calls run in order, and if either throws the task returns false.
                summaryRecords=null;
                activityRecords=null;
                detailRecords=null;
                // The dates go out as java.sql.Date strings in yyyy-mm-dd form.
                summaryRecords=api.getProjectSummary(organizationId, projectId, dateFrom.toString(), dateTo.toString());
                activityRecords=api.getProjectWorkersSummary(organizationId, projectId, dateFrom.toString(), dateTo.toString());

                return Boolean.TRUE;
            } catch (Exception ex) {
                return Boolean.FALSE;
            }
        }

        @Override
        public void onCancelled() {
        }
 
        @Override
        public void onPostExecute(Boolean result) {
        	boolean bresult= result;
        	overviewView.setText("");
			if (bresult) {
				// The loop body runs once. On success it returns after showing the text and the
				// save buttons; a JSONException from buildSummary breaks out to the error toast.
				while (true) {
					try {
						summaryText= buildSummary(Souhrn_ProjektObdobiActivity.this, dateFormat.format(dateFrom),dateFormat.format(dateTo));
						overviewView.setText(""+summaryText);      	
						saveCsvButton.setVisibility(View.VISIBLE);
						savePdfButton.setVisibility(View.VISIBLE);
						return;
					} catch (JSONException ex) {}
					break;
				}

				Toast.makeText(getApplicationContext(), "Při zpracování souhrnu došlo k chybě.", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), "Při zpracování souhrnu došlo k chybě.", Toast.LENGTH_SHORT).show();			}
        }
        
    }
    
    /**
     * Builds the overview from the first summary record, then both activity listings, stores the
     * text split on newlines in summaryLines and returns the whole text. Any missing key throws
     * JSONException before summaryLines is reassigned, so it stays null.
     */
    public static String buildSummary(Souhrn_ProjektObdobiActivity activity, String dateFrom, String dateTo) throws JSONException {
		
		String fileContents = null;
		
		activity.summaryLines= null;

		String newLine="\n";
		String overview="Souhrny aktivit v programu za daném období";
		overview+=	newLine+newLine+
				"V programu s názvem: "+activity.summaryRecords.getJSONArray("records").getJSONObject(0).getString("nazevprojektu")+newLine+
				"Období: "+dateFrom+" - "+dateTo+newLine+
				"Počet dobrovolníků: "+activity.summaryRecords.getJSONArray("records").getJSONObject(0).getInt("pocetosob")+newLine+
				"Počet odpracovaných hodin: "+activity.summaryRecords.getJSONArray("records").getJSONObject(0).getInt("pocethodin")+newLine+
				"Celková hodnota: "+activity.summaryRecords.getJSONArray("records").getJSONObject(0).getString("cena")+newLine;

		String activityDetailNewDoc="";
		String activityDetailAlreadyDoc="";
		JSONArray activityDetails=activity.activityRecords.getJSONArray("records");
		int activityCount=activityDetails.length();

		for (int i=0; i <activityCount; i++) {
			JSONObject activityItem= activityDetails.getJSONObject(i);
			int id_pracovnik=activityItem.getInt("id_pracovnik");
			String prijmeni=activityItem.getString("prijmeni");
			String jmeno=activityItem.getString("jmeno");
			String nazevProjektu=activityItem.getString("nazevprojektu");
			int id_aktivity= activityItem.getInt("id");
			String popis=activityItem.getString("popis");
			String datum=activityItem.getString("datum");
			int pocethodin=activityItem.getInt("pocet_hodin");
			String cena=activityItem.getString("cena");
			
			// Fields are joined with ';' exactly as received. The column order must stay in step
			// with the headers written below; both listings share it.
			String detailNewLine=
					id_pracovnik+";"+
					prijmeni+";"+
					jmeno+";"+
					nazevProjektu+";"+
					id_aktivity+";"+
					popis+";"+
					datum+";"+
					pocethodin+";"+
					cena+newLine;

			// records with id_pracovnik -1 go to the second listing
			if (id_pracovnik != -1) {
				// Example: records with id_pracovnik 5, -1 and 7 put the lines for 5 and 7 in the
				// first listing and the -1 line in the second, each keeping the order received.
				activityDetailAlreadyDoc+=detailNewLine;
			} else {
				activityDetailNewDoc+=detailNewLine;
			}

		}
		
		// Three newlines leave two blank lines between blocks; the same spacing separates the two
		// listings.
		fileContents = overview+newLine+newLine+newLine;

		fileContents += "Výpis aktivit jednotlivých dobrovolníků v programu za daném období"+newLine;
		fileContents += "číslo dobrovolníka;příjmení;jméno;název projektu;číslo aktivity;popis aktivity;datum;počet hodin;hodnota (Kč)"+newLine;
		fileContents += activityDetailAlreadyDoc+newLine+newLine+newLine;

		fileContents += "Výpis aktivit jednotlivých dobrovolníků v programu za daném období"+newLine;
		fileContents += "číslo dobrovolníka;příjmení;jméno;název projektu;číslo aktivity;popis aktivity;datum;počet hodin;hodnota (Kč)"+newLine;
		fileContents += activityDetailNewDoc;

		fileContents.replace("\n","\\\\n");
		// Splitting on newline gives savePdf one string per drawn row; inner blank lines become
		// empty strings and still advance y.
		activity.summaryLines= fileContents.split("\n");	
		
		return fileContents;
	}

}
