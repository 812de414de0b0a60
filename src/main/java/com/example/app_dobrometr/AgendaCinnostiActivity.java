/*
 * Lists the records fetched for the session's organization and offers two ways to add a new one.
 * Each onResume clears cinnostResponse and starts LoadCinnostiTask. Its background step fills that
 * field from the API, and onPostExecute, on the main thread, wraps the "records" array in a
 * CinnostAdapter. Each row shows the record's date, hours, price, person count and description. A
 * row's detail button sends the record as JSON text to CinnostItem2Activity.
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
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.BaseActivity;
import app.activity.DobrometrApi;
import app.core.session.Session;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaCinnostiActivity extends BaseActivity {

	/**
	 * Written by LoadCinnostiTask.doInBackground and read only afterwards in onPostExecute; set
	 * back to null at every resume before a new load starts.
	 */
	public JSONObject cinnostResponse = null;
	public ListView cinnostListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_cinnosti);

		// Must be looked up here, because onResume runs after onCreate and its task later sets the
		// adapter on this view.
		cinnostListView = (ListView) findViewById(R.id.listView_SeznamCinnosti);

		Button btnProjektCinnost1_JedenPracovnik = (Button) findViewById(R.id.button_AgCinnosti_InsertCinnost1_JedenPracovnik);
		// Both buttons open ActivityCinnost_Item and differ only in the "typ" extra: 1 here, 2 for
		// the second button.
		btnProjektCinnost1_JedenPracovnik.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), ActivityCinnost_Item.class);
				in.putExtra("typ", 1);
				startActivity(in);
			}
		});
		Button btnProjektCinnost2_Hromadne = (Button) findViewById(R.id.button_AgCinnosti_InsertCinnost2_Hromadne);
		btnProjektCinnost2_Hromadne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent in = new Intent(getApplicationContext(), ActivityCinnost_Item.class);
				in.putExtra("typ", 2);
				startActivity(in);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloading on every resume fetches the list again each time the user comes back from a
		// screen launched here.
		cinnostResponse = null;
		new LoadCinnostiTask(Session.organizationId).execute();
	}

	public class LoadCinnostiTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Organization id captured at construction, so later changes to Session.organizationId do
		 * not affect a task already running.
		 */
		public final int filterId;

		public LoadCinnostiTask(int id) {
			this.filterId = id;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				DobrometrApi api = new DobrometrApi();
				cinnostResponse = api.getActivities(filterId);
			} catch (Exception e) {
				return false;
			}

			try {
				return true;
			} catch (Exception e2) {
			}
			return false;
		}

		@Override
		public void onPostExecute(final Boolean success) {
			// On failure the list keeps its previous adapter, or stays empty on the first load.
			if (success) {

				try {
					// getJSONArray throws JSONException when "records" is missing or not an array;
					// the catch below then returns without setting an adapter.
					CinnostAdapter adapter = new CinnostAdapter(
							cinnostResponse.getJSONArray("records"),
							getApplicationContext());

					cinnostListView.setAdapter(adapter);

				} catch (JSONException e1) {
					return;
				}
			}
		}

		@Override
		public void onCancelled() {
			return;
		}
	}



	public class CinnostAdapter extends BaseAdapter {

		public Context context;

		public JSONArray items = new JSONArray();

		public CinnostAdapter(JSONArray json, Context ctx) {
			items = json;
			context = ctx;
		}

		@Override
		public int getCount() {
			// Requires items to be non-null, unlike isEmpty below, which also treats null as
			// empty.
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
			// A recycled row view is reused; a new one is inflated only when the list passes none.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService("layout_inflater");
				convertView = inflater.inflate(R.layout.layout_cinnost_item, null);
			}

			// Rows are striped: positions 0, 2, 4 get the list colour and 1, 3, 5 are transparent.
			// Both branches set a background, so a recycled view never keeps its old stripe.
			if (position % 2 == 0) {
				int color = getResources().getColor(R.color.color_row_list_1);
				convertView.setBackgroundColor(color);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			ImageButton imgBtnDetailInfo = (ImageButton)convertView.findViewById(R.id.imageButton_CinnostItem_DetailInfo);
			// The listener is set again on every bind, so a recycled view's button opens the
			// record at its current position, not at an earlier one.
			imgBtnDetailInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						JSONObject jsObject = (JSONObject) items.get(position);
						Intent in = new Intent(getApplicationContext(), CinnostItem2Activity.class);

						in.putExtra("typOperace", 1);

						in.putExtra("data", jsObject.toString());
						startActivity(in);
					} catch (JSONException e) {
					}
				}
			});

			TextView tvItem = (TextView)convertView.findViewById(R.id.textView_ItemCinnostInfo);
			try {

				JSONObject jsObject =(JSONObject) items.get(position);
				String dateInString = jsObject.getString("datum");
				// Converts the stored yyyy-MM-dd form to dd.MM.yyyy for display.
				DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				DateFormat formatter2 = new SimpleDateFormat("dd.MM.yyyy");
				Date date = formatter.parse(dateInString);
				dateInString = formatter2.format(date);

				// Builds four lines: the date, then hours and price, then the person count, then
				// the description.
				dateInString =  dateInString + ",\n" +
						jsObject.getInt("pocet_hodin") + " h : " +
						jsObject.getString("cena") + " Kč,\n" +
						"osob: " + jsObject.getInt("pocet_osob") + ",\n" +
						jsObject.getString("popis");
				tvItem.setText(dateInString);
			} catch (JSONException e) {
				// A missing or mistyped key leaves the row with whatever text it held before,
				// which may come from a recycled row.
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
