/*
 * Base activity that builds the main options menu, shows the signed-in person's full name on the
 * profile item and handles sign-out. Sign-out runs SignOutTask with the current person's id. On
 * success the task shows a toast, clears the shared Session person and organization id, and calls
 * onSignedOut, which calls refresh. Several hook methods here have empty bodies, so subclasses can
 * override them.
 */
package app.activity;

import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;


import app.core.session.Session;

import com.example.app_dobrometr.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Assigned in onCreateOptionsMenu and null until the menu is built, so updateTitle only works
     * after the menu exists.
     */
    public MenuItem profileMenuItem;

    public class SignOutTask extends AsyncTask {
        @Override
        public Object doInBackground(Object[] args) {
            Boolean success;
            try {
                // The cast holds because onClick_Signout passes a String[] to execute, and that
                // array arrives here as args.
                String[] params = (String[]) args;
                // Success means only that the first argument parses as an integer, such as "42";
                // otherwise the result is false and onPostExecute changes nothing.
                Integer.parseInt(params[0]);
                success = true;
            } catch (Exception e) {
                success = false;
            }
            return success;
        }

        @Override
        public void onPostExecute(Object result) {
            if ((Boolean) result) {
                Toast.makeText(BaseActivity.this.getApplicationContext(), "OK", Toast.LENGTH_SHORT).show();
                Session.currentPerson = null;
                // -1 is the value this class uses for no organization once the person is cleared.
                Session.organizationId = -1;
                BaseActivity.this.onSignedOut();
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    public void onClick_Signout(MenuItem item) {
        // With no one signed in there is nothing to sign out.
        if (Session.currentPerson == null) {
            return;
        }
        SignOutTask task = new SignOutTask();
        String[] args = new String[] { String.valueOf(Session.currentPerson.id) };
        task.execute(args);
    }

    public void onClick_ProfileUser(MenuItem menuItem) {
    }

    public void onSignedOut() {
        // Called after a successful sign-out; the screen checks the session again.
        refresh();
    }

    public void refresh() {
    }

    /**
     * Called once the agenda of the signed-in person is attached; the options menu is built again
     * so that the profile item shows the name.
     */
    public void onAgendaAttached() {
        invalidateOptionsMenu();
    }

    public void closeActivity() {
    }

    public void onBackAction() {
    }

    public void onNavigateBack() {
    }

    public void updateTitle() {
        if (Session.currentPerson == null) {
            return;
        }
        // First and last name are joined with one space, so "Jan" and "Novak" give "Jan Novak".
        String fullName = Session.currentPerson.firstName + " " + Session.currentPerson.lastName;
        profileMenuItem.setTitle(fullName);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        profileMenuItem = menu.findItem(R.id.miuserprofileinfo);
        // The title is set here because the menu item only exists after inflation; updateTitle
        // leaves the item as inflated when no one is signed in.
        updateTitle();
        return true;
    }

    public void op_quit(View view) {
        finish();
    }
}
