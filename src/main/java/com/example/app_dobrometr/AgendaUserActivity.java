/*
 * Lists users in a ListView and opens UserItemActivity to add a user (typOperace 0 with a prefix)
 * or to edit one (typOperace 1 with the row's JSON). A person with role 0 sees all users; other
 * roles see only the users of the session organization. onResume clears users and starts a
 * LoadUsersTask, whose onPostExecute installs a new UserAdapter. A row's delete button runs
 * DeleteUserTask, which calls the API and then starts a fresh LoadUsersTask with the same
 * role-based filter, so the list refreshes without leaving the screen.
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
import app.core.session.Organization;
import app.core.session.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AgendaUserActivity extends BaseActivity {
    /**
     * Written by LoadUsersTask in the background; null means no load has succeeded since the last
     * onResume.
     */
    public JSONArray users = null;
    public ListView userList;
    @Override
    public void closeActivity() {
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agenda_user);
        userList = (ListView) findViewById(R.id.listView_SeznamUsers);
        ImageButton btn = (ImageButton) findViewById(R.id.button_AgCinnosti_InsertUser);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), UserItemActivity.class);
                intent.putExtra("typOperace", 0);
                // Role 0 gets an empty prefix, and any other role gets the current organization's
                // abbreviation.
                String prefix = (Session.currentPerson.role == 0 ? "" : Organization.current.abbreviation);
                intent.putExtra("prefix", prefix);
                startActivity(intent);
            }
        });
        // The list is loaded by onResume, which always follows; a second load from here could
        // finish after onResume has cleared users and build the adapter on null.
    }

    @Override
    public void onResume()
    {
        super.onResume();
        this.users = null;
        // Role 0 uses the no-filter constructor, which loads every user; other roles are filtered
        // by Session.organizationId.
        if (Session.currentPerson.role == 0)
        {
            LoadUsersTask t = new LoadUsersTask();
            t.execute();
        }
        else
        {
            LoadUsersTask t = new LoadUsersTask(Session.organizationId);
            t.execute();
        }
    }

    public class UserAdapter extends BaseAdapter {
        public JSONArray items = new JSONArray();
        public Context context;
        public UserAdapter (JSONArray data, Context context) {
            this.items = data;
            this.context = context;
        }


        @Override
        public int getCount() { return items.length(); }
        @Override
        public Object getItem (int i) {
            try {
                return items.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        @Override
        public long getItemId(int i) {
            return 0;
        }
        @Override
        public boolean hasStableIds() {
            return true;
        }
        @Override
        public boolean isEmpty() {
            return  this.items == null || this.items.length() == 0;
        }
        @Override
        public View getView (final int position, View view, ViewGroup parent) {

            View v = view;
            if(v == null) {
                LayoutInflater v_inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = v_inflater.inflate(R.layout.layout_user_item, null);
            }

            // Even rows are striped and odd rows are transparent; the explicit transparent branch
            // clears a stripe left on a recycled row.
            if(position%2 == 0)
                v.setBackgroundColor(getResources().getColor(R.color.color_row_list_1));
            else
                v.setBackgroundColor(Color.TRANSPARENT);

            TextView tv = (TextView) v.findViewById(R.id.textView_ItemUserInfo);

            ImageButton btn = (ImageButton) v.findViewById(R.id.imageButton_UserItem_DetailInfo);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), UserItemActivity.class);
                        intent.putExtra("typOperace", 1);
                        // Reads the adapter's items, the array this row shows; the activity's users
                        // array is null while a reload runs.
                        intent.putExtra("data", items.getJSONObject(position).toString());
                        startActivity(intent);
                    }
                    catch (JSONException ex) {
                    }
                }
            });

            // btn is reused for the delete button; both listeners capture position and read items
            // only when tapped.
            btn = (ImageButton) v.findViewById(R.id.imageButton_UserItem_Delete);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DeleteUserTask t = new DeleteUserTask(Session.organizationId);
                        // The user is identified to the API by the record's id_user field, not by
                        // the row position.
                        t.execute(items.getJSONObject(position).getInt("id_user"));
                    }
                    catch (JSONException ex) {
                    }
                }
            });

            try {
                JSONObject obj = (JSONObject)items.get(position);
                // role is shown as its raw number.
                tv.setText(
                    obj.getString("jmeno") + " " + obj.getString("prijmeni") +  ",\n"
                        + "login: " + obj.getString("login")  + ",\n"
                        + "oprávnění: " + obj.getInt("role")
                );
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return v;
        }
    }

    public class LoadUsersTask extends AsyncTask<Void, Void, Boolean> {
        public final int filterId;

        /**
         * -1 means no filter, and doInBackground maps it to listUsers instead of
         * listUsersByOrganization.
         */
        public LoadUsersTask() { this.filterId = -1;  }
        public LoadUsersTask(int filterId) { this.filterId = filterId; }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                final DobrometrApi api = new DobrometrApi();

                if (this.filterId == -1)
                    AgendaUserActivity.this.users = api.listUsers();
                else AgendaUserActivity.this.users = api.listUsersByOrganization(this.filterId);
            } catch (Exception ex) {
            }
            // onResume cleared users, so a failed load builds no adapter on null.
            return AgendaUserActivity.this.users != null;
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                AgendaUserActivity.UserAdapter adapter = new AgendaUserActivity.UserAdapter(AgendaUserActivity.this.users, getApplicationContext());
                userList.setAdapter(adapter);
            }
        }
    }

    public class DeleteUserTask extends AsyncTask<Integer, Void, Boolean> {
        public final int organizationId;
        public DeleteUserTask(int organizationId) { this.organizationId = organizationId; }
        @Override
        protected Boolean doInBackground(Integer... params) {
            try {
                final DobrometrApi api = new DobrometrApi();
                int id = params[0];
                api.deleteUser(id);
            } catch (Exception ex) {
                // the list is reloaded even when the delete failed
            }
            return true;
        }
        @Override
        protected void onCancelled() {
        }
        @Override
        protected void onPostExecute(final Boolean success) {
            if (success) {
                // After a delete, the list is reloaded as onResume loads it: all users for role 0,
                // else filtered by the session organization.
                new LoadUsersTask(Session.currentPerson.role == 0 ? -1 : Session.organizationId).execute();
            }
        }
    }
}
