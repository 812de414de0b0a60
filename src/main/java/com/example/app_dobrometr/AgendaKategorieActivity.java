/*
 * Lists categories fetched once, when the activity is created, through LoadKategorieTask. The task
 * stores the array in kategorie and then sets a KategorieAdapter on the list. Each row shows three
 * text fields of its category. A detail button opens AgendaTypCinnostiActivity with the category's
 * id and its full JSON text. The back action simply finishes the screen.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaKategorieActivity extends BaseActivity {

	public JSONArray kategorie = null;
	public ListView kategorieListView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agenda_kategorie);

		kategorieListView = (ListView) findViewById(R.id.listView_SeznamKategorii);

		// Loaded only here, so returning from the detail screen shows the list as first fetched.
		new LoadKategorieTask().execute();

	}

	public class LoadKategorieTask extends AsyncTask<Void, Void, Boolean> {

		public LoadKategorieTask() {
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				DobrometrApi api = new DobrometrApi();
				kategorie = api.listCategories();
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
			// On failure no adapter is set and the list stays empty.
			if (success) {
				KategorieAdapter adapter = new KategorieAdapter(
						kategorie,
						getApplicationContext());

				kategorieListView.setAdapter(adapter);
			}
		}

		@Override
		public void onCancelled() {
			return;
		}
	}

	/**
	 * Overrides the BaseActivity hook; finish closes this screen and returns to the previous
	 * activity in the back stack.
	 */
	@Override
	public void onBackAction() {
		//akce zpet
		finish();

	}

	public class KategorieAdapter extends BaseAdapter {

		/**
		 * text and current are overwritten on every getView call, so they only ever hold the row
		 * bound last.
		 */
		public String text;
		public JSONObject current;

		public Context context;

		public JSONArray items = new JSONArray();

	public KategorieAdapter(JSONArray json, Context ctx) {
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
				convertView = inflater.inflate(R.layout.layout_kategorie_item, null);
			}

			if (position % 2 == 0) {
				int color = getResources().getColor(R.color.color_row_list_1);
				convertView.setBackgroundColor(color);
			} else {
				convertView.setBackgroundColor(Color.TRANSPARENT);
			}

			TextView tvItem = (TextView)convertView.findViewById(R.id.textView_ItemKategorieInfo);	
			ImageButton imgBtnDetail = (ImageButton)convertView.findViewById(R.id.imageButton_ItemKategorieDetail);
			// Set on every bind so a recycled view's button uses its current position.
			imgBtnDetail.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						Intent in = new Intent(getApplicationContext(), AgendaTypCinnostiActivity.class);
						JSONObject jsonObject = (JSONObject)getItem(position);
						// Passes both the numeric id and the whole category as JSON text.
						in.putExtra("id", jsonObject.getInt("id"));
						in.putExtra("string_jsonObject_KategorieItem", jsonObject.toString());
						startActivity(in);
					} catch (JSONException e) {
					}
				}
			});

			try {
				current =(JSONObject) items.get(position);
				// Reset on each bind so no earlier row's text is appended to.
				text = "";

				// Three labelled parts, with a blank line before the last one.
				text = text + "Označení: " + 
						current.getString("oznaceni") + 
						"\nMalá nápověda: " + 
						current.getString("popisek1") +
						"\n\nVelká nápověda: " + 
						current.getString("popisek2");

				tvItem.setText(text);
			} catch (JSONException e) {
				// On a missing key the row keeps its earlier text.
				e.printStackTrace();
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
