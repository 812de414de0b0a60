package com.example.app_dobrometr;

import a.b.g.a.f;
import a.b.g.a.l;
import a.b.g.a.t;
import a.b.h.a.h;

import android.os.Bundle;

import app.activity.ActivityEntryFragment;
import app.activity.CinnostDetailFragment;

public class ActivityCinnost_Item extends h {
    public int activityType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cinnost__item);

        // Data
        activityType = getIntent().getIntExtra("typ", -1); // -1 = NONE

        t ft;
        f fragment = null;

        // Both cases put their fragment into framelayout_fragment; case 2 is last, so it needs no
        // break.
        switch(this.activityType) {
            case 1:
                fragment = new ActivityEntryFragment();
                ft = new a.b.g.a.b_2((l) i());
                ft.d(R.id.framelayout_fragment, fragment);
                ft.b(null);
                ft.c();
                break;

            case 2:
                fragment = new CinnostDetailFragment();
                ft = new a.b.g.a.b_2((l) i());
                ft.d(R.id.framelayout_fragment, fragment);
                ft.b(null);
                ft.c();
        }



    }
}
