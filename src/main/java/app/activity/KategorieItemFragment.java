package app.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.app_dobrometr.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the activity types of one category. The category comes as a JSON string in the Bundle, the
 * types are loaded through DobrometrApi, and the result fills a ListView.
 */
public class KategorieItemFragment extends Fragment {
    public int kategorieId;// ID vybrané kategorie typů činnosti
    public String kategorieItemString; // řetězec JSONObjectu obsahujícího data vybrané kategorie typů činnosti
    public JSONObject kategorieItemJson; // objekt obsahující data vybrané kategorie typů činnosti
    public JSONArray typyCinnostiArray = null; // pole objektů představujících námi vybranou kategorii typů činnosti

    public ListView listView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // získají data z argumentů fragmentu
        Bundle args = getArguments();
        // With no Bundle, kategorieId keeps its default of 0, and that 0 is still used for the
        // load below.
        if (args != null)
        {
            // název : jsonObject_KategorieItem_AsString
            kategorieItemString = args.getString("jsonObject_KategorieItem_AsString");

            // převést na JSONObject
            try {
                // If the string does not parse or has no integer "id", the exception is ignored
                // and kategorieId stays as it was.
                kategorieItemJson = new JSONObject(kategorieItemString);
                kategorieId = kategorieItemJson.getInt("id"); // ID položky kategorie
            } catch (JSONException e) { }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_kategorie_item__typy_cinnosti, container, false);

        // listView must be assigned before the load task starts, because that task's result is set
        // on this field.
        listView = (ListView) rootView.findViewById(R.id.listView_SeznamTypuCinnosti);

        // načtení dat z databáze
        new LoadTypCinnostiTask(kategorieId, -1).execute();


        return rootView;
    }


    // třída adaptéru typů činnosti v dané kategorii
    public class TypCinnostiAdapter extends BaseAdapter {

        public JSONArray typyCinnosti = new JSONArray(); // pole JSONů typů činnosti v kategorii
        public Context context;

        /**
         * Keeps the given array itself, not a copy. Each element is read as a JSONObject with id,
         * id_kategorie, oznaceni, popisek1 and popisek2.
         */
        public TypCinnostiAdapter(JSONArray typyCinnostAD, Context context ){
            super();
            this.typyCinnosti = typyCinnostAD;
            this.context = context;
        }

        // počet položek v adapteru
        @Override
        public int getCount() {
            return this.typyCinnosti.length();
        }

        // vrátit objekt informace
        @Override
        public Object getItem(int i) {
            try {
                // An index past the end throws JSONException, so null is returned instead.
                return this.typyCinnosti.getJSONObject(i);
            } catch (JSONException e) { e.printStackTrace(); }
            return null;
        }

        // parametr není podstatný
        @Override
        public long getItemId(int i) {
            return 0;
        }

        // vrátit požadovaný View adapteru
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View rView = view;

            // A recycled view is reused as is, and only a missing one is inflated.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rView = inflater.inflate(R.layout.layout_typcinnosti_item, null);
            }

            // barva dle sudého nebo lichého Item-u
            if ((i % 2) == 0) {
                // Even positions (0, 2, 4…) get color_row_list_1; odd ones are reset, since a
                // recycled view may come from an even row.
                rView.setBackgroundColor(getResources().getColor(R.color.color_row_list_1));
            } else {
                rView.setBackgroundColor(Color.TRANSPARENT);
            }


            // název
            TextView textView = (TextView) rView.findViewById(R.id.textView_ItemTypCinnostiInfo);
            String text = "";
            try {
                // setText runs only after all five fields are read, so a missing key leaves the
                // TextView's existing text.
                JSONObject tCinnostJson = (JSONObject) this.typyCinnosti.get(i);
                text += "Id:" + tCinnostJson.getInt("id");
                text += "\nId kategorie" + tCinnostJson.getInt("id_kategorie");
                text += "\n\nOznaceni: " + tCinnostJson.getString("oznaceni");
                text += "\n\nPopisek1: " + tCinnostJson.getString("popisek1");
                text += "\n\nPopisek2: " + tCinnostJson.getString("popisek2");

                textView.setText(text);
            } catch (JSONException e) { e.printStackTrace(); }

            return rView;
        }

        // parametr není podstatný
        @Override
        public boolean hasStableIds() {
            return true;
        }

        // zjištění zda je adapter prázdný
        @Override
        public boolean isEmpty() {
            // A null array also counts as empty.
            return (this.typyCinnosti == null || this.typyCinnosti.length() == 0) ? true : false;
        }
    }

    /**
     * Načtení typů činnosti vybrané kategorie z API a jejich zobrazení v seznamu.
     */
    public class LoadTypCinnostiTask extends AsyncTask<Void, Void, Boolean> {

        public final int kategorieId; // ID kategorie typu činností


        public LoadTypCinnostiTask(int kategorieId, int idItem) {
            this.kategorieId = kategorieId;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A failed API call returns false, so onPostExecute builds no adapter on a null array.
            try {
                // načíst typ činnosti z API
                DobrometrApi dobrometrApi = new DobrometrApi();

                // načíst data záznamu z Online DB
                typyCinnostiArray = dobrometrApi.getCategory(kategorieId);


            } catch (Exception e) {
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // onPostExecute runs on the UI thread, which is where listView may be changed.
            if (success) {

                // Uses the outer field written in doInBackground.
                TypCinnostiAdapter adapter = new TypCinnostiAdapter(
                        typyCinnostiArray, getActivity());
                listView.setAdapter(adapter);


            }
        }

        @Override
        protected void onCancelled() {
        }
    }
}
