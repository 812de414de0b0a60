/*
 * Shows one category's designation and two descriptions; onCreate parses the category from a JSON
 * string argument, and onCreateView copies its fields into the views.
 */
package app.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

import com.example.app_dobrometr.R;

/**
 * Shows one category, passed in the arguments as a JSON string.
 */
public class CategoryItemFragment extends Fragment {

    public JSONObject category;

    public TextView designationView = null;

    public EditText description1Field = null;
    public EditText description2Field = null;

    public CategoryItemFragment() {  }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // With no arguments or unparsable JSON, category stays null.
        if (getArguments() != null) {
            try {
                category = new JSONObject(getArguments().getString("param1_jsonObject_KategorieItem_AsString"));

            } catch (JSONException je) {

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_kategorie_item, parent, false);

        designationView = (TextView) v.findViewById(R.id.textView_KategorieItem_Oznaceni);
        description1Field = (EditText) v.findViewById(R.id.editText_KategorieItem_Popisek1);
        description2Field = (EditText) v.findViewById(R.id.editText_KategorieItem_Popisek2);

        // The views are filled in order, so a missing key stops filling at that field and the
        // later views keep their layout text.
        try {
            designationView.setText(category.getString("oznaceni"));
            description1Field.setText(category.getString("popisek1"));
            description2Field.setText(category.getString("popisek2"));
        } catch (JSONException je) {

        }

        return v;
    }

    public void op_quit(View v) {

    }

}
