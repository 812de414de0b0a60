/*
 * Hosts one fragment chosen by the integer "typ" extra of the starting intent and places it in the
 * layout's frame container. Type 1 shows ActivityEntryFragment, type 2 shows
 * CinnostDetailFragment, and a missing extra (read as -1) or any other value leaves the frame
 * empty.
 */
package com.example.app_dobrometr;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import app.activity.ActivityEntryFragment;
import app.activity.CinnostDetailFragment;

public class ActivityCinnost_Item extends AppCompatActivity {
    public int activityType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinnost__item);

        // Data
        activityType = getIntent().getIntExtra("typ", -1); // -1 = NONE

        FragmentTransaction ft;
        Fragment fragment = null;

        // No default branch exists, so only values 1 and 2 load a fragment.
        switch(this.activityType) {
            case 1:
                fragment = new ActivityEntryFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.framelayout_fragment, fragment);
                // Because this first replace is on the back stack, the first back press pops the
                // fragment and leaves the empty frame; a second press leaves the activity.
                ft.addToBackStack(null);
                ft.commit();
                break;

            case 2:
                fragment = new CinnostDetailFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.framelayout_fragment, fragment);
                ft.addToBackStack(null);
                ft.commit();
        }



    }
}
