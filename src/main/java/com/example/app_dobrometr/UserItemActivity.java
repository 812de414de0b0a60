/*
 * Android screen for creating a user record or showing an existing one. onCreate wires the buttons
 * and fills the role spinner. For a role 0 user it starts LoadOrganizationsTask, which fills the
 * organization spinner. It then reads operationType from the intent: mode 1 fills the fields from
 * the "data" JSON, and mode 0 prefills the login. Pressing save in mode 0 collects the inputs and
 * hands them to SaveUserTask. That task calls the API off the main thread and closes the screen
 * only when the reply has status 1. Every permission check reads Session.currentPerson.role.
 */
package com.example.app_dobrometr;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import app.activity.DobrometrApi;
import app.core.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Vytvoření nebo editace záznamu uživatele.
 */
public class UserItemActivity extends AppCompatActivity {

	// Datove atributy aktivity.
	
	/**
	 * 1: cteni, 0: zapis
	 */
	public int operationType;

	/**
	 * The array index is the role number: save stores the selected spinner position as role, and
	 * edit mode calls setSelection(role), so the order must stay 0 to 3.
	 */
	public String[] roleNames = { "Role 0 - Admin",
			"Role 1 - Hlavní koordinátor organizace",
			"Role 2 - Koordinátor organizace",
			"Role 3 - Čtenář organizace" };

	public int organizationId;
	public String firstName;
	public String surname;
	public String login;
	public String password;

	public int role;

	// Prvky uzivatelskeho rozhraniu
	public EditText firstNameInput;
	public EditText surnameInput;
	public EditText loginInput;
	public EditText passwordInput;
	public Spinner roleSpinner;
	public Spinner organizationSpinner;
	
	/**
	 * Kept so LoadOrganizationsTask can build its adapter when it finishes.
	 */
	public Context appContext = null;

	/**
	 * Written on the background thread in doInBackground and read afterwards in onPostExecute.
	 */
	public JSONArray organizationsJson = null;
	/**
	 * Stays null until loading succeeds, and is reset to null if any entry fails to parse.
	 */
	public Organization[] organizationList = null;

	public class Organization {

		public int id;
		public String name;

		public Organization(int id, String name) {
			this.id = id;
			this.name = name;
		}

		@Override
		public String toString() {
			// This is the text shown in the spinner, e.g. id 5 with name "Brno" gives "(5) Brno".
			return "(" + id + ") " + name;
		}
	}

	/**
	 * Shows the role names in black, and the position doubles as the item id, which save treats as
	 * the role number.
	 */
	public class RoleAdapter extends ArrayAdapter {

		public String[] roles;

		public RoleAdapter(Context context, int textViewResourceId,
				String[] roles) {
			super(context, textViewResourceId, roles);
			this.roles = roles;
		}

		@Override
		public int getCount() {
			return roles.length;
		}

		@Override
		public Object getItem(int position) {
			return roles[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label = (TextView) super.getView(position, convertView,
					parent);

			label.setTextColor(Color.BLACK);
			label.setText(roles[position].toString());
			return label;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			// Builds the drop-down row through the same getView path as the closed spinner, so
			// both look alike.
			TextView label = (TextView) super.getView(position, convertView,
					parent);

			label.setTextColor(Color.BLACK);
			label.setText(roles[position].toString());
			return label;
		}
	}

	/**
	 * Same pattern as RoleAdapter, but the selected item is an Organization whose id is sent with
	 * the new user.
	 */
	public class OrganizationAdapter extends ArrayAdapter {

		public Organization[] organizations;

		public OrganizationAdapter(Context context, int textViewResourceId,
				Organization[] organizations) {
			super(context, textViewResourceId, organizations);
			this.organizations = organizations;
		}

		@Override
		public int getCount() {
			return organizations.length;
		}

		@Override
		public Object getItem(int position) {
			return organizations[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView label = (TextView) super.getView(position, convertView,
					parent);

			label.setTextColor(Color.BLACK);
			label.setText(organizations[position].toString());
			return label;
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			TextView label = (TextView) super.getView(position, convertView,
					parent);

			label.setTextColor(Color.BLACK);
			label.setText(organizations[position].toString());
			return label;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_item);

        appContext = getApplicationContext();
        
        // Tlačítko uložit
        ImageButton imgButton_Save = (ImageButton) findViewById(R.id.imageButton_UserItem_Save);	
        // Role 3 users cannot save; onClick repeats the check in case the button is enabled some
        // other way.
        imgButton_Save.setEnabled(Session.currentPerson.role !=3);
        imgButton_Save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Session.currentPerson.role == 3)
					return;
				// Saving only happens in create mode; in mode 1 the click does nothing.
				if (operationType==0) {
					role = roleSpinner.getSelectedItemPosition();
					// Only an admin may create another admin; the early return keeps the entered
					// data on screen.
					if ((role==0)&&(Session.currentPerson.role!=0)) {
						Toast.makeText(getApplicationContext(),
								"Nemáte oprávnění vytvořit uživatele s rolí admin."
								, Toast.LENGTH_SHORT).show();
						return;
					}
					firstName = firstNameInput.getText().toString();
					surname = surnameInput.getText().toString();
					login = loginInput.getText().toString();
					password = passwordInput.getText().toString();

					// Admins pick the organization from the spinner, while everyone else always
					// creates users in their own session organization.
					if (Session.currentPerson.role==0) {
						// Nothing to save into before the organizations have loaded.
						if (organizationSpinner.getSelectedItem() == null)
							return;
						// The cast holds because only OrganizationAdapter, which stores
						// Organization objects, is ever set on this spinner.
						organizationId = ((UserItemActivity.Organization) organizationSpinner
							.getSelectedItem()).id;
					} else
						organizationId = Session.organizationId;

					
					// Připojit k ASYNC úloze
					(new SaveUserTask(organizationId, firstName, surname,
							login, password, role)).execute();
				}
			}
		});
        
        // Tlačítko zahodit změny (zpět)
  		ImageButton imgButton_Cancel = (ImageButton) findViewById(R.id.imageButton_UserItem_Cancel);	
  		imgButton_Cancel.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				finish();
  			}
  		});
  		
  	    firstNameInput = (EditText) findViewById(R.id.editText_User_Jmeno);
  	    surnameInput = (EditText) findViewById(R.id.editText_User_Prijmeni);
  	    loginInput = (EditText) findViewById(R.id.editText_User_Login);
  	    passwordInput = (EditText) findViewById(R.id.editText_User_Heslo);
  	    roleSpinner = (Spinner) findViewById(R.id.spinner_User_Role);
  	    
  	    // Aplikuj data
  	    RoleAdapter adapter = new RoleAdapter(getApplicationContext(),
  	    		android.R.layout.simple_spinner_dropdown_item, roleNames);
  	    roleSpinner.setAdapter(adapter);
  	    
  	    roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  			@Override
  			public void onItemSelected(AdapterView<?> parent, View view,
  					int position, long id) {
  			}
  		
  	 		@Override
  	 		public void onNothingSelected(AdapterView<?> parent) {
  	 		}
  	 	});
  	    
  	    organizationSpinner = (Spinner) findViewById(R.id.spinner_User_Organizace);
  	    organizationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
  	    	
  			@Override
  			public void onItemSelected(AdapterView<?> parent, View view,
  					int position, long id) {
  			}
  	    	
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
  	    });
  	    
  	    // The organization picker is shown only to admins; INVISIBLE hides it but keeps its space
  	    // in the layout.
  	    if (Session.currentPerson.role == 0){
  	    	// Načti data pro organizace
  	 		organizationSpinner.setVisibility(View.VISIBLE);
  	 		findViewById(R.id.textView_User_Organizace_Title).setVisibility(View.VISIBLE);
	 		(new LoadOrganizationsTask()).execute();
  	    } else {
  	    	organizationSpinner.setVisibility(View.INVISIBLE);
  	 		findViewById(R.id.textView_User_Organizace_Title).setVisibility(View.INVISIBLE);
  	    	
  	    }
  	    
  	 // Ziskej relevantni data pro edit.
 		Intent currentIntent = getIntent();
 		// A missing extra defaults to 0, so the screen opens in create mode.
 		operationType = currentIntent.getIntExtra("typOperace", 0);
 		
 		switch (operationType) {
 		case 1:
 			// Ziskej data z JSONu tykajince sa editovaneho prvku a vypln data.
 			JSONObject userObject;
 			try {
 				// Fields are read one at a time, so if a later key is missing the earlier ones
 				// stay set and the exception is swallowed.
 				userObject = new JSONObject(currentIntent.getStringExtra(
						"data"));
 				firstName = userObject.getString("jmeno");
 				surname = userObject.getString("prijmeni");
 				login = userObject.getString("login");
 				role = userObject.getInt("role");

 			    firstNameInput.setText(firstName);
 			    surnameInput.setText(surname);
 			    loginInput.setText(login);
 			    // The real password is not in the data; a fixed mask is shown instead.
 			    passwordInput.setText("********");
 			    roleSpinner.setSelection(role);
 			    
 			} catch (JSONException e1) {
 			}
 			break;
 		case 0:
 			// Předvyplň login prefixem.
			loginInput.setText(""+currentIntent.getStringExtra("prefix") + '_');
			break;
 		}
    }

    /**
     * Načte seznam organizací.
     */
    public class LoadOrganizationsTask extends AsyncTask<Void, Integer, Boolean> {

		@Override
		public void onPostExecute(Boolean result) {
			
			// When the API call threw, the spinner gets no adapter and the admin save click
			// returns early because nothing is selected.
			if (result) {
				// store stuff in the view.
				int numr = organizationsJson.length();

				organizationList = new Organization[numr];
				for (int i = 0; i < numr; ++i) {
					try {
						JSONObject organizationObject = organizationsJson
								.getJSONObject(i);
						organizationList[i] = new Organization(organizationObject
								.getInt("id"), organizationObject
								.getString("nazev"));
					} catch (JSONException e) {
						// A single malformed entry discards the whole list rather than showing a
						// partial one.
						organizationList = null;
						break;
					}

				}

				if (organizationList != null) {
					OrganizationAdapter adapter = new OrganizationAdapter(
						appContext, android.R.layout.simple_spinner_dropdown_item,
							organizationList);
			        organizationSpinner.setAdapter(adapter);
				}
			}
		}

		@Override
		public Boolean doInBackground(Void... params) {
			try {
				DobrometrApi api = new DobrometrApi();
				// The network request runs here, off the main thread.
				organizationsJson = api.listOrganizations();
			} catch (Exception e) {
				return false;
			}

			return true;
		}

		@Override
		public void onCancelled() {
		}
	}

	public class SaveUserTask extends AsyncTask<Void, Integer, Boolean> {

		/**
		 * The values are captured when save is clicked, so later edits to the inputs do not change
		 * the request already sent.
		 */
		public final int organizationId;
		public final String firstName;
		public final String surname;
		public final String login;
		public final String password;
		public final int role;

		public JSONObject result = null;

		public SaveUserTask(int organizationId, String firstName, String surname,
				String login, String password, int role) {
			this.organizationId = organizationId;
			this.firstName = firstName;
			this.surname = surname;
			this.login = login;
			this.password = password;
			this.role = role;
		}

		@Override
		public Boolean doInBackground(Void... params) {
			// Success means only that createUser returned without throwing; whether the server
			// accepted the user is decided later from the status field.
			Boolean success = false;
			try {
				DobrometrApi api = new DobrometrApi();
				result = api.createUser(organizationId, firstName, surname,
						login, password, role);
				success = true;
			} catch (Exception e) {
				try {
					// On failure a reply-shaped object is built with status "0" and the exception
					// message, so onPostExecute can show it the same way as a server refusal.
					result = new JSONObject()
							.put("status", "0")
							.put("message", e.getMessage());
				} catch (JSONException e1) {
					result = null;
				}
			}

			return success;
		}

		/**
		 * The status check uses optInt, so the string "0" from a local failure reads as 0 and
		 * takes the error path.
		 */
		@Override
		public void onPostExecute(final Boolean success) {

			// Only a stored user closes the screen; a failed request or a refusal such as a login
			// already in use shows its message and keeps the entered data.
			if (success && result.optInt("status") == 1) {
				Toast
						.makeText(getApplicationContext(), result.toString(),
								Toast.LENGTH_SHORT).show();

				finish();
			} else {
				try {
					// The error toast needs a "message" key; if the reply lacks one, getString
					// throws and nothing is shown.
					Toast
							.makeText(
									getApplicationContext(),
									"Chyba: Vložení uživatele (user) se nepodařilo.\n"
											+ result.getString("message"),
									Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					return;
				}
			}
		}

		@Override
		public void onCancelled() {
		
		}
	}
	
}
