/*
 * Shows a login form, sends the entered email and password to the web service on a background
 * task, and on success loads the returned user profile into Session before closing. The loginTask
 * field is set when an attempt starts and cleared in onPostExecute or onCancelled, and
 * attemptLogin uses it to block a second attempt while one is running. For a role other than 0, a
 * second task fetches the organization for Session.organizationId, and the screen closes only once
 * that succeeds. The email field gets suggestions from the email rows of the user's own contacts
 * profile, loaded through a CursorLoader once READ_CONTACTS is available. showProgress fades
 * between the form and the progress view while a request runs.
 */
package com.example.app_dobrometr;

import static android.Manifest.permission.READ_CONTACTS;


import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.activity.ContactsPermissionListener;
import app.activity.DobrometrApi;
import app.core.session.Organization;
import app.core.session.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    // UI references.
    public AutoCompleteTextView emailInput;
    public EditText passwordInput;
    public View formView;
    public View progressView;

    /**
     * Non-null while a login request is in flight; attemptLogin refuses to start another until
     * onPostExecute or onCancelled puts it back to null.
     */
    public LoginTask loginTask = null;

    public interface ContactsQuery {
        /**
         * Columns read from the profile data rows; fillEmailSuggestions reads only column 0, so
         * DATA1, which holds the address in email rows, must stay first.
         */
        String[] PROJECTION = {
                ContactsContract.Contacts.Data.DATA1,
                ContactsContract.Contacts.Data.IS_PRIMARY,
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.

        this.emailInput = (AutoCompleteTextView) findViewById(R.id.email);

        // Runs before the password field and the other views are looked up; mayRequestContacts
        // needs only emailInput, which is already set, as the anchor for its Snackbar.
        this.loadContactEmails();

        this.passwordInput = (EditText) findViewById(R.id.password);
        this.passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is the action id passed for the Enter key, so both the soft keyboard's
                // Done and Enter submit; returning true consumes the event.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    LoginActivity.attemptLogin(LoginActivity.this);
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = (Button) findViewById(R.id._sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.attemptLogin(LoginActivity.this);
            }
        });

        Button mRegisterOrgButton = (Button) findViewById(R.id.button_registraceOrganizace);
        mRegisterOrgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.openOrganizationRegistration(LoginActivity.this);
            }
        });

        this.formView = findViewById(R.id.login_form);
        this.progressView = findViewById(R.id.login_progress);
    }

    /**
     * Kliknuti na tlacitko pro zalozeni organizace
     */
    public static void openOrganizationRegistration(LoginActivity activity) {
        final Intent intent = new Intent(activity, ActivityOrganizace_Item.class);
        intent.putExtra("agenda", 1);
        activity.startActivity(intent);
    }

    /**
     * Callback pro tlacitko pro prihlaseni uzivatele k systemu
     */
    public static void attemptLogin(LoginActivity activity) {
        // Returns silently while an earlier attempt is still running, so a double tap or Done
        // followed by the button does not send two requests.
        if (activity.loginTask != null)
            return;

        // Reset errors.
        activity.emailInput.setError(null);
        activity.passwordInput.setError(null);

        // Store values at the time of the login attempt.
        final String email = activity.emailInput.getText().toString();
        // No local validation: empty strings are sent as they are, and any rejection ends in the
        // incorrect-password error.
        final String password = activity.passwordInput.getText().toString();

        activity.showProgress(true);
        // LoginTask is an inner class, so it is created through the activity instance to bind it
        // to that activity's fields, showProgress and finish().
        activity.loginTask = activity.new LoginTask(email, password);
        activity.loginTask.execute((Void) null);
    }

    public void fillEmailSuggestions(Cursor cursor) {
        List<String> emailAddresses = new ArrayList<>();
        // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop adds nothing
        // and the adapter gets an empty list.
        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            emailAddresses.add(cursor.getString(0));
            cursor.moveToNext();
        }

        android.widget.ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(LoginActivity.this,
                        android.R.layout.simple_dropdown_item_1line, emailAddresses);

        // The strings are copied into the list first, so the adapter does not keep the cursor.
        this.emailInput.setAdapter(adapter);
    }

    /**
     * Prihlaseni uzivatele a nacteni uzivatelskeho uctu do Session.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        public final String email;
        public final String password;
        /**
         * Kept from doInBackground so onPostExecute can read user_profile from the same reply on
         * the main thread.
         */
        public JSONObject response = null;

        public LoginTask(String _email, String _password) {
            this.email = _email;
            this.password = _password;
            this.response = null;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                this.response = new DobrometrApi().login(this.email, this.password);
                // Success needs a status field that is not 0; any exception, including a null
                // reply or a missing status, counts as failure.
                return (this.response.getInt("status") != 0);
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Cleared first so a new attempt is allowed whatever the outcome below.
            loginTask = null;
            showProgress(false);

            if (success) {
                try {
                    // Nacteni uzivatelskeho uctu do aplikace (Session)
                    JSONObject userProfile = this.response.getJSONObject("user_profile");
                    // Only the first record is used; an empty records array throws JSONException
                    // and falls through to the error below.
                    userProfile = userProfile.getJSONArray("records").getJSONObject(0);

                    Session.loadSession(userProfile);
                    // For role 0 the screen closes at once; other roles first load the
                    // organization and close only after that.
                    if (Session.currentPerson.role != 0) {
                        ProfileLoadTask task = new ProfileLoadTask(Session.organizationId);
                        task.execute();
                    } else {
                        finish();
                    }
                    return;
                } catch (JSONException e) { }
            }

            // Reached on a network error, a status of 0 and a malformed profile alike; all of them
            // show as an incorrect password.
            passwordInput.setError(getString(R.string.error_incorrect_password));
            passwordInput.requestFocus();
        }

        @Override
        public void onCancelled() {
            loginTask = null;
            showProgress(false);
        }
    }

    /**
     * Fetches the organization record after a login whose role is not 0 and makes it current in
     * Organization before closing the login screen.
     */
    public class ProfileLoadTask extends AsyncTask<Void, Void, Boolean> {

        public final int organizationId;
        public JSONObject profile;

        public ProfileLoadTask(final int organizationId) {
            this.organizationId = organizationId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            DobrometrApi webserviceFacade = new DobrometrApi();

            try {
                // Any exception, network errors included, becomes false and profile stays null.
                this.profile = webserviceFacade.getOrganization(this.organizationId);
            } catch (Exception e) {
                return false;
            }
            return true;
        }

        @Override
        public void onPostExecute(final Boolean success) {
            // Without the organization the login screen stays open.
            if (!success) {
                // The progress view was already hidden by LoginTask and loginTask is null, so the
                // user can simply try to log in again.
                return;
            }
            try {
                Organization.setCurrentFromJson(this.profile);

                // Closes only after the organization was parsed; a JSONException here also leaves
                // the screen open.
                finish();
            } catch(JSONException e) {
            }
        }

        @Override
        public void onCancelled() {
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public final void showProgress(final boolean show) {
        // Visibility is set both before the fade and again in onAnimationEnd, so each view ends in
        // the wanted state once its alpha animation finishes.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        this.formView.setVisibility(show ? View.GONE : View.VISIBLE);
        this.formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        this.progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        this.progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Reads the data rows of the user's own profile, limited by the selection argument to
        // email rows.
        return new CursorLoader(this,

                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                        ContactsContract.Contacts.Data.CONTENT_DIRECTORY),

                ContactsQuery.PROJECTION,

                ContactsContract.Contacts.Data.MIMETYPE + " = ?",
                new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},

                // Show primary email addresses first
                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        fillEmailSuggestions(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Request code matched in onRequestPermissionsResult to pick out the answer to this permission
     * request.
     */
    public static final int PERMISSIONS_REQUEST_READ_CONTACTS = 0;

    public final void loadContactEmails() {
        if (!mayRequestContacts())
            return;

        // Loader id 0; initLoader reuses an existing loader with that id and delivers its last
        // result instead of querying again.
        this.getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Checks the READ_CONTACTS permission and asks for it when it is missing.
     */
    private boolean mayRequestContacts() {
        // Before Android 6.0 permissions are granted at install time, so no runtime check is
        // needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }

        if (checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
            return true;

        // After an earlier refusal, a Snackbar explains the request and its OK action goes to
        // ContactsPermissionListener; no loader starts on this path.
        if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
            Snackbar.make(this.emailInput, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new ContactsPermissionListener(this))
                    .show();

            return false;
        }

        // The answer arrives asynchronously in onRequestPermissionsResult, which calls
        // loadContactEmails again when it is granted.
        requestPermissions(new String[]{READ_CONTACTS}, PERMISSIONS_REQUEST_READ_CONTACTS);

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSIONS_REQUEST_READ_CONTACTS)
            return;

        // Only one result, for READ_CONTACTS, is expected; an empty result array, which the system
        // can deliver when the request is interrupted, loads nothing.
        if (grantResults.length == 1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.loadContactEmails();
            }
        }
    }
}
