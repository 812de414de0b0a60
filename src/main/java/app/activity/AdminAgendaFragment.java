/*
 * Inflates the admin menu layout and wires six buttons, each of whose clicks starts a different
 * screen through the fragment's own startActivity. The buttons share no data; the only shared
 * state is the context field, which onCreateView fills before it attaches any listener.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.app_dobrometr.ActivityOrganizace;
import com.example.app_dobrometr.ActivityOrganizaceRegistrace;
import com.example.app_dobrometr.AgendaHodinoveSazbyActivity;
import com.example.app_dobrometr.AgendaKategorieActivity;
import com.example.app_dobrometr.AgendaUserActivity;
import com.example.app_dobrometr.InfoHelpActivity;
import com.example.app_dobrometr.R;

/**
 * Admin main menu: each button builds an Intent for one agenda activity and passes it to startActivity.
 */
public class AdminAgendaFragment extends Fragment {
    /**
     * Stays null until onCreateView runs; every click listener below reads it to build its Intent.
     */
    public Context context = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass; no arguments or saved state are read here.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself; passing true would attach it twice.
        View rootView = inflater.inflate(R.layout.fragment_main_for_admin,
                container, false);
        // Captured before the listeners are created, so any click already sees a non-null context.
        context = inflater.getContext();

        // findViewById returns null when the id is absent from fragment_main_for_admin, and the
        // setOnClickListener call would then throw NullPointerException; the same holds for each
        // button below.
        Button button_AgInfoAndHelp = (Button) rootView.findViewById(R.id.button_AgInfoAndHelp);
        button_AgInfoAndHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, InfoHelpActivity.class));
            }
        });


        // The layout id is button_AgOrganizaci; the variable name differs, and only the id decides
        // which view is found.
        Button button_AgOrganizace = (Button) rootView.findViewById(R.id.button_AgOrganizaci);
        button_AgOrganizace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ActivityOrganizace.class));
            }
        });

        Button button_AgRegistraci = (Button) rootView.findViewById(R.id.button_AgRegistraci);
        button_AgRegistraci.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, ActivityOrganizaceRegistrace.class));
            }
        });

        Button button_AgKategorie = (Button) rootView.findViewById(R.id.button_AgKategorie);
        button_AgKategorie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaKategorieActivity.class));
            }
        });

        Button button_AgUser = (Button) rootView.findViewById(R.id.button_AgUser);
        button_AgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaUserActivity.class));
            }
        });

        Button button_AgHodinoveSazby = (Button) rootView.findViewById(R.id.button_AgHodinoveSazby);
        button_AgHodinoveSazby.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaHodinoveSazbyActivity.class));
            }
        });


        // The caller attaches this view to container.
        return rootView;
    }
}
