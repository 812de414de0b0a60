/*
 * Form for a project with a name, an accreditation flag, a note, a creation date and one category
 * chosen from radio buttons built at runtime. An id extra other than -1 opens an existing project
 * from the jsonObjectAsString_DataItem extra with saving and the category group disabled.
 * LoadCategoriesTask fetches the category list off the main thread, then builds one radio button
 * per category through createCategoryButtons and, when editing, fills the fields and checks the
 * project's category. A new project is sent by SaveProjectTask for Session.organizationId once a
 * name and selectedCategory are given; this code itself only resets selectedCategory to null, and
 * the group's ProjektItemCheckedListener receives the activity.
 */
package com.example.app_dobrometr;


import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.activity.DobrometrApi;
import app.activity.ProjektItemCheckedListener;
import app.core.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProjektItemActivity extends AppCompatActivity {

    /**
     * Raw list from the service; categoryObjects holds the same objects by index, and a button's
     * id minus 100 is that index.
     */
    public JSONArray categories;
    public JSONObject[] categoryObjects;

    public JSONObject selectedCategory;
    /**
     * Only initialised to -1 in this code.
     */
    public int selectedIndex;

    public boolean isEdit;
    /**
     * -1 when the id extra is missing, which marks a new project.
     */
    public int itemId;
    public JSONObject item;

    public EditText nameInput;
    public CheckBox accreditedCheckBox;
    public EditText noteInput;

    public RadioGroup categoryGroup;
    public RadioButton[] categoryButtons = null;

    public EditText categoryInput;

    public EditText dateInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_projekt_item);

        Intent intent;

        try {
            intent = this.getIntent();
            this.itemId = intent.getIntExtra("id", -1);

            if (this.itemId == -1) {
                this.isEdit = false;
            } else {
                this.isEdit = true;

                // Invalid JSON throws JSONException, caught at the end of onCreate, which skips
                // every later step including the view lookups, the category load and the button
                // listeners.
                this.item = new JSONObject(intent.getStringExtra("jsonObjectAsString_DataItem"));
            }

            this.nameInput = (EditText) findViewById(R.id.editText_Projekt_Oznaceni);
            this.accreditedCheckBox = (CheckBox) findViewById(R.id.checkBox_Projekt_Akreditace);

            // Started before categoryGroup and the other fields are looked up; this works because
            // onPostExecute is posted to the main thread and runs only after onCreate returns.
            new LoadCategoriesTask().execute();

            this.categoryGroup = (RadioGroup) findViewById(R.id.radioGroup_Program_Item_KategorieList);
            this.categoryGroup.setVisibility(View.VISIBLE);
            this.categoryInput = (EditText) findViewById(R.id.editText_ProjektItem_KategorieSelected);

            this.noteInput = (EditText) findViewById(R.id.editText_ProjektItem_Poznamka);

            this.dateInput = (EditText) findViewById(R.id.textView_ProjektItem_DatumVytvoreni);
            // The creation date is shown only, never typed.
            this.dateInput.setEnabled(false);

            if (this.isEdit) {
                this.categoryGroup.setEnabled(false);
            } else {
                ViewGroup parentView = (ViewGroup)this.dateInput.getParent();
                // A new project has no date yet, so the field is removed from the layout;
                // dateInput still points to the detached view.
                parentView.removeView(this.dateInput);
            }

            ImageButton btn = (ImageButton)findViewById(R.id.imageButton_ProjektItem_Save);
            // Saving is possible only for new projects and for roles other than 3; the click
            // handler repeats the role check.
            btn.setEnabled(!this.isEdit && Session.currentPerson.role != 3);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  if (Session.currentPerson.role == 3)
                      return;

                  try {
                            String name = ProjektItemActivity.this.nameInput.getText().toString();
                            // A name of only spaces counts as empty, though the untrimmed text is
                            // what gets sent.
                            if (name.trim().isEmpty()) {
                                Toast.makeText(getApplicationContext(), "Chyba: Vyplňte povinné údaje - název programu.", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (ProjektItemActivity.this.selectedCategory == null) {
                                Toast.makeText(getApplicationContext(), R.string.ERROR_TITLE_EMPTY_KATEGORIE, Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The service id of the chosen category, not its position in the list.
                            int categoryId = ProjektItemActivity.this.selectedCategory.getInt("id");

                            Boolean accreditated = ProjektItemActivity.this.accreditedCheckBox.isChecked();
                            String note = ProjektItemActivity.this.noteInput.getText().toString();

                            SaveProjectTask sTask = new SaveProjectTask(Session.organizationId, name, categoryId, accreditated, note);
                            sTask.execute();

                        } catch (JSONException e) {
                        }
                    }
                });

            btn = (ImageButton)findViewById(R.id.imageButton_ProjektItem_Cancel);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProjektItemActivity.this.finish();
                }
            });

        } catch (JSONException e) { }

        // Runs after setup, and also after a caught JSONException; since categories load only
        // after onCreate returns, any checked button, including the one set in edit mode, comes
        // after this reset.
        this.selectedCategory = null;
        this.selectedIndex = -1;
    }

    // obsluha ulozeni dat projektu k webove sluzbe
    public class SaveProjectTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Holds the organization id, not a project id.
         */
        public final int id;
        public final String name;
        public final boolean accredited;
        public final int categoryId;
        public final String note;

        public JSONObject response = null;

        public SaveProjectTask(final int organizationId, final String name, final int categoryId,
                        final boolean accredited, final String note) {

            this.id = organizationId;
            this.name = name;
            this.accredited = accredited;
            this.categoryId = categoryId;
            this.note = note;
        }

        @Override
        public Boolean doInBackground(Void... params) {

            try {
                this.response = new DobrometrApi().createProject(this.id, this.name, this.categoryId,
                        this.accredited, this.note);
                return true;
            } catch (Exception e) {
                try {
                    // On failure a reply with status "0" and the exception message is built
                    // locally, so the user still gets a toast.
                    this.response = new JSONObject().put("status", "0").put("message", e.getMessage());
                } catch (JSONException e1) {
                }

                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (this.response != null) {
                Toast.makeText(getApplicationContext(), this.response.toString(), Toast.LENGTH_SHORT).show();
                // Closes the screen whether the request succeeded or not; the success flag is not
                // read.
                finish();
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /*-- Kategorie-specificka cast -- */

    // nacitani kategorii projektu
    public class LoadCategoriesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                DobrometrApi webserviceFacade = new DobrometrApi();
                // Runs on a background thread and fills categories and categoryObjects, which the
                // main thread reads in onPostExecute.
                ProjektItemActivity.this.categories = webserviceFacade.listCategories();

                int length = ProjektItemActivity.this.categories.length();

                ProjektItemActivity.this.categoryObjects = new JSONObject[length];

                for (int i = 0; i < length; i++)
                    ProjektItemActivity.this.categoryObjects[i] = ProjektItemActivity.this.categories.getJSONObject(i);

                return true;
            } catch (Exception e) {
                // Rethrown and caught at once, so any failure, a null list included, just returns
                // false and no buttons are built.
                try { throw e; }
                catch (Exception e1) { return false; }
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            if (!success)
                return;

            try {
                // A JSONException stops building partway and leaves the buttons made so far in the
                // group.
                ProjektItemActivity.createCategoryButtons(ProjektItemActivity.this);
            }
            catch (JSONException e) {}

            if (ProjektItemActivity.this.isEdit) {
                try {
                    ProjektItemActivity.this.nameInput.setText(ProjektItemActivity.this.item.getString("oznaceni"));

                    ProjektItemActivity.this.accreditedCheckBox.setChecked(ProjektItemActivity.this.item.getInt("akreditace") != 0);
                    ProjektItemActivity.this.noteInput.setText(ProjektItemActivity.this.item.getString("poznamka"));
                    ProjektItemActivity.this.dateInput.setText(ProjektItemActivity.this.item.getString("datum"));

                    // pokusit se najit a nastavit pro polozku zaznam o kategorii
                    int id = ProjektItemActivity.this.item.getInt("id_kategorie");

                    for (RadioButton rb : categoryButtons) {
                        // Button ids are 100 plus the list index, set in createCategoryButtons;
                        // the category at that index is compared with id_kategorie.
                        if (ProjektItemActivity.this.categoryObjects[rb.getId() - 100].getInt("id") == id) {
                            // Checking a button this way fires the group's change listener, just
                            // as a tap would.
                            rb.setChecked(true);
                            break;
                        }
                    }

                } catch (JSONException e) {}
            }
        }

        @Override
        public void onCancelled() {}
    }

    // Generovani/zalozeni GUI elementu kategorii (viz onPostExecute)
    public static void createCategoryButtons(ProjektItemActivity activity) throws JSONException {

        // One slot per category; the ids 100 plus i let the edit loop map a button back to its
        // list index.
        activity.categoryButtons = new RadioButton[activity.categories.length()];

        RadioButton rb;
        int iconId;

        for (int i = 0; i < activity.categories.length(); i++) {
            try {
                rb = new RadioButton(activity.getApplicationContext());
                rb.setVisibility(View.VISIBLE);

                rb.setText("(" + activity.categories.getJSONObject(i).getInt("id")
                        + ") " + activity.categories.getJSONObject(i).getString("oznaceni"));

                rb.setTextColor(Color.BLACK);

                // Example: the third category (i = 2) gets id 102, and 102 - 100 picks
                // categoryObjects[2].
                rb.setId(100 + i);

                Resources r = activity.getResources();
                // Icons are chosen by list position, not category id: i = 2 looks up kategorie_3;
                // getIdentifier returns 0 when no such drawable exists, and 0 sets no icon.
                iconId = r.getIdentifier("kategorie_" + (i + 1), "drawable", activity.getPackageName());
                rb.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);

                activity.categoryGroup.addView(rb);
                activity.categoryButtons[i] = rb;

            } catch (JSONException e) { throw e; }
        }

        // Repeats the edit-mode rule from onCreate, which ran before these buttons existed.
        activity.categoryGroup.setEnabled(!activity.isEdit);
        // Attached after all buttons exist and before onPostExecute checks the edit-mode category,
        // so that programmatic check reaches this listener.
        activity.categoryGroup.setOnCheckedChangeListener(new ProjektItemCheckedListener(activity));
    }

}
