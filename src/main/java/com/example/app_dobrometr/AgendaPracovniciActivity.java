/*
 * Lists the workers of the session's organization. The list is reloaded on every resume through
 * LoadPracovniciTask, which fills pracovnici and then sets a PracovnikAdapter. Each row shows the
 * worker's name and has two buttons. One opens the worker's detail through openDetail. The other
 * opens Souhr_PracovnikActivity with the worker's id and name parts. The insert button opens
 * PracovnikItemActivity with no extras.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaPracovniciActivity extends BaseActivity {

	public ListView pracovnikListView = null;
	public JSONArray pracovnici = null;

	/**
	 * Opens the worker screen with "typOperace" 1 and the worker's JSON text. It is static and
	 * takes the calling activity explicitly, so row listeners pass AgendaPracovniciActivity.this.
	 */
	public static void openDetail(AgendaPracovniciActivity caller, JSONObject jsObject) {
		Intent in = new Intent(caller.getApplicationContext(), PracovnikItemActivity.class);
		in.putExtra("typOperace", 1);
		in.putExtra("data", jsObject.toString());
		caller.startActivity(in);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_pracovnici);

		pracovnikListView = (ListView) findViewById(R.id.listView_SeznamPracovniku);

		ImageButton imgBtnInsert = (ImageButton) findViewById(R.id.button_AgPracovnik_InsertPracovnik);
		imgBtnInsert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sends no extras, unlike openDetail, which sets "typOperace" and "data".
				Intent in = new Intent(getApplicationContext(), PracovnikItemActivity.class);
				startActivity(in);
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// Clearing the field does not empty the visible list, because the current adapter keeps
		// its own reference until the task sets a new one.
		pracovnici = null;
		new LoadPracovniciTask(Session.organizationId).execute();
	}

	@Override
	public void onBackAction() {
		//akce zpet
		finish();

	}

	public class PracovnikAdapter extends BaseAdapter {

		public Context context;

		public JSONArray items = new JSONArray();

		public PracovnikAdapter(JSONArray json, Context ctx) {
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
				convertView = inflater.inflate(R.layout.layout_pracovnik_item, null);
			}

			// Even positions are coloured and odd ones are transparent; both branches set a
			// background for recycled views.
			if (position % 2 == 0) {
				int color = getResources().getColor(R.color.color_row_list_1);
				convertView.setBackgroundColor(color);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			TextView tvItem = (TextView)convertView.findViewById(R.id.textView_ItemPracovnikInfo);			

			try {

				// Declared final so both listeners below capture this row's object. They are set
				// again on each bind, so a recycled view acts on its current worker.
				final JSONObject  item =(JSONObject) items.get(position);
				tvItem.setText("Pracovník:\n" + 
						item.getString("jmeno") + " " + 
						item.getString("prijmeni"));

				//show detail
				ImageButton imgBtnDetailInfo = (ImageButton)convertView.findViewById(R.id.imageButton_PracovnikItem_DetailInfo);
				imgBtnDetailInfo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						openDetail(AgendaPracovniciActivity.this, item);
					}
				});

				Button imgBtnSouhrny = (Button)convertView.findViewById(R.id.button_PracovnikItem_SouhrnyPrehled);
				imgBtnSouhrny.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						try {
							Intent in = new Intent(
									AgendaPracovniciActivity.this,
									Souhr_PracovnikActivity.class);
							// Passes the id and both name parts as separate extras, not the JSON
							// text that openDetail sends.
							in.putExtra("id_pracovnik", item.getInt("id"));
							in.putExtra("jmeno", item.getString("jmeno"));
							in.putExtra("prijmeni", item.getString("prijmeni"));
							startActivity(in);
						} catch (JSONException e) {
						}
					}
				});

			} catch (JSONException e) {
				// When a key is missing, the row shows the exception message instead of a name.
				tvItem.setText(e.getMessage());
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

	public class LoadPracovniciTask extends AsyncTask<Void, Void, Boolean> {

		public final int filterId;

		public LoadPracovniciTask(int id) {
			this.filterId = id;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				DobrometrApi api = new DobrometrApi();
				pracovnici = api.listWorkersByOrganization(filterId);
			} catch (Exception e) {
				// Any exception from the API call yields false, and onPostExecute then sets no
				// adapter.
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
			// On success, a new adapter replaces the old one, so the list shows the freshly
			// fetched workers.
			if (success) {
				PracovnikAdapter adapter = new PracovnikAdapter(
						pracovnici,
						getApplicationContext());

				pracovnikListView.setAdapter(adapter);
			}
		}

		@Override
		public void onCancelled() {
			return;
		}
	}
}
