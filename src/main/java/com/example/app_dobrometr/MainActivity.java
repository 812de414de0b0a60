/*
 * Home screen that, on each start, sends a user without a session to LoginActivity or, once logged
 * in, puts the agenda fragment for Session.currentPerson.role into the frame layout.
 * fragmentAttached keeps the fragment from being added twice and is reset whenever no session is
 * found, so coming back from a successful login attaches it. refresh reruns the same check.
 */
package com.example.app_dobrometr;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import app.activity.AdminAgendaFragment;
import app.activity.BaseActivity;
import app.activity.UserAgendaFragment;
import app.core.session.Session;

public class MainActivity extends BaseActivity {

    /**
     * True once the agenda was set up for the current login; reset to false whenever no session is
     * found.
     */
    public boolean fragmentAttached;

    @Override
    public void onStart() {
        super.onStart();

        Boolean loggedIn = (Session.currentPerson != null);
        if (!loggedIn) {
            fragmentAttached = false;

            Intent loginActivityIntent = new Intent(this, LoginActivity.class);
            // MainActivity stays underneath; after LoginActivity finishes, onStart runs again here
            // and now finds a session.
            startActivity(loginActivityIntent);
        }
        else {
            if (!fragmentAttached) {
                Fragment sectionFragment = null;

                // Role 0 gets the admin agenda and 1 to 3 the user agenda; any other value
                // adds no fragment but is still marked as attached.
                switch(Session.currentPerson.role) {
                    case 0:
                        sectionFragment = new AdminAgendaFragment();
                        break;
                    case 1:
                    case 2:
                    case 3:
                        sectionFragment = new UserAgendaFragment();
                        break;
                }
                if (sectionFragment != null) {
                    FragmentManager fragmentManager = this.getSupportFragmentManager();

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.framelayout_fragment, sectionFragment);
                    // With the transaction on the back stack, Back first removes the fragment and
                    // leaves the frame empty.
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }

                onAgendaAttached();
                fragmentAttached = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    @Override
    public void refresh() { this.onStart(); }
}
