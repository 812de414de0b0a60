/*
 * Lists hourly rates, each joined to its activity type. onCreate starts LoadActivityTypesTask, and
 * only when that succeeds does its onPostExecute start LoadRatesTask. This order ensures
 * activityTypes is filled before SazbyAdapter renders rows that look types up by id. Both lists
 * are loaded once per onCreate. The insert button opens ActivityHodinovaSazbaItem with no extras.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaHodinoveSazbyActivity extends BaseActivity {

	public JSONArray rates = null;
	/**
	 * Filled by LoadActivityTypesTask; searched by SazbyAdapter.getView for every row it binds.
	 */
	public JSONArray activityTypes;
	public ListView ratesListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_hodinove_sazby);

		ratesListView = (ListView) findViewById(R.id.listView_SeznamHodinoveSazby);
		// Nothing in this class reloads the lists when the user returns from the insert screen;
		// only a new onCreate does.
		new LoadActivityTypesTask().execute();
		ImageButton imgBtnInsert = (ImageButton) findViewById(R.id.button_AgProjekty_InsertHodinovaSazba);
		imgBtnInsert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) 
			{
				Intent in = new Intent(getApplicationContext(), ActivityHodinovaSazbaItem.class);
				startActivity(in);
			}
		});

	}

	public class LoadActivityTypesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			boolean success = true;
			try {
				DobrometrApi api = new DobrometrApi();
				activityTypes = api.listActivityCategories();
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// Chaining the tasks makes the type list available before any rate row is shown. If
			// loading the types fails, the rates are never requested and the list stays empty.
			if (success) {		
				new LoadRatesTask().execute();
			}
		}

		@Override
		public void onCancelled() {
			return;
		}
	}

	public class LoadRatesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		public Boolean doInBackground(Void... params) {
			boolean success = true;
			try {
				DobrometrApi api = new DobrometrApi();
				rates = api.listHourlyRates();
			} catch (Exception e) {
				success = false;
			}

			return success;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// On failure no adapter is set, so the list keeps its previous content.
			if (success) {
				SazbyAdapter adapter = new SazbyAdapter(
						rates,
						getApplicationContext());

				ratesListView.setAdapter(adapter);
			}
		}

		@Override
		public void onCancelled() {
			return;
		}
	}

	public class SazbyAdapter extends BaseAdapter {

		public Context context;

		public JSONArray items = new JSONArray();
		/**
		 * Held as fields so each getView reuses the same two formatters instead of creating new
		 * ones per row.
		 */
		public final DateFormat databaseDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		public final DateFormat displayDateFormat = new SimpleDateFormat("dd.MM.yyyy");

		public SazbyAdapter(JSONArray json, Context ctx) {
			items = json;
			context = ctx;
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int position) {

			try {
				return items.getJSONObject(position);
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}


		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService("layout_inflater");
				convertView = inflater.inflate(R.layout.layout_hodinova_sazba_item, null);
			}

			// Even positions get the list colour and odd ones are transparent; both branches run
			// so recycled views are restriped.
			if (position % 2 == 0) {
				int color = getResources().getColor(R.color.color_row_list_1);
				convertView.setBackgroundColor(color);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			TextView tvItem = (TextView)convertView.findViewById(R.id.textView_ItemHodinovaSazbaInfo);			

			JSONObject jsObject;
			try {
				jsObject = (JSONObject) items.get(position);
				int typId = jsObject.getInt("id_typ_aktivity_obecne");
				// Looks up the activity type whose id is id_typ_aktivity_obecne. An unknown id leaves
				// the position at -1, which getJSONObject rejects.
				int typePosition = -1;
				// The loop does not stop at a match, so the last match wins. With type ids [3, 7,
				// 7] and typId 7, typePosition ends at 2.
				for (int i = 0; i < activityTypes.length(); i++) {
					if (activityTypes.getJSONObject(i).getInt("id") == typId) {
						typePosition = i;
					}
				}
				JSONObject at = activityTypes.getJSONObject(typePosition);
				// Both ends of the validity range go through the same yyyy-MM-dd to dd.MM.yyyy
				// conversion. If either one fails to parse, the rest is skipped.
				String dateFromInString = jsObject.getString("platnost_od");
				Date date = databaseDateFormat.parse(dateFromInString);
				dateFromInString = displayDateFormat.format(date);
				String dateToInString = jsObject.getString("platnost_do");
				date = databaseDateFormat.parse(dateToInString);
				dateToInString = displayDateFormat.format(date);
				String activityTypeDetails = at.getString("kategorie_oznaceni") + " / " + at.getString("oznaceni");
				// First line: "from - to", three spaces, then the hourly price. Second line: the
				// type's category label, " / ", then its own label.
				dateFromInString = dateFromInString + " - " + dateToInString + "   " + jsObject.getString("cena_hodina") + "Kč\n" +
						activityTypeDetails;
				tvItem.setText(dateFromInString);

			} catch (JSONException e) {
				// Also catches an unknown type id. The row keeps its earlier text.
				e.printStackTrace();
			} catch (ParseException e) {
				// unparseable date: the row text is left unchanged
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		public boolean isEmpty() {
			return items == null || items.length() == 0;
		}


	}
}
