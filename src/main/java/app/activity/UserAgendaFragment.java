/*
 * Builds the user menu, where seven buttons start their screens directly. Settings instead runs
 * OrganizaceLoadTask, which fetches the organization on a worker thread and opens
 * ActivityOrganizace_Item only if the fetch succeeds. The view reads Session.currentPerson.role
 * when it is created, and each click reads Session.organizationId.
 */
package app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.app_dobrometr.ActivityOrganizace_Item;
import com.example.app_dobrometr.AgendaCinnostiActivity;
import com.example.app_dobrometr.AgendaPracovniciActivity;
import com.example.app_dobrometr.AgendaProjektyActivity;
import com.example.app_dobrometr.AgendaUserActivity;
import com.example.app_dobrometr.InfoHelpActivity;
import com.example.app_dobrometr.R;
import com.example.app_dobrometr.Souhrn_ProjektObdobiActivity;
import com.example.app_dobrometr.Souhrn_Projekt_PracovnikActivity;

import app.core.session.Session;

import org.json.JSONObject;

public class UserAgendaFragment extends Fragment {
    /**
     * Set in onCreateView and read by the click listeners and by OrganizaceLoadTask.onPostExecute
     * to build Intents.
     */
    public Context context = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view.
        View rootView = inflater.inflate(R.layout.fragment_main_for_user,
                container, false);
        context = inflater.getContext();



        // tlačítka hlavního UI ( agedna ) - klient, administrátor

        Button button_AgInfoAndHelp = (Button) rootView.findViewById(R.id.button_AgInfoAndHelp);
        button_AgInfoAndHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, InfoHelpActivity.class));
            }
        });


        // Settings first fetches the user's own organization by Session.organizationId,
        // and the Intent is built only after that load succeeds.
        Button button_AgSetting = (Button) rootView.findViewById(R.id.button_AgSetting);
        button_AgSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // načíst data o organizaci jednotlivého uživatele - z organizačního plánu

                new OrganizaceLoadTask(Session.organizationId).execute();
            }
        });

        Button button_AgCinnosti = (Button) rootView.findViewById(R.id.button_AgCinnosti);
        button_AgCinnosti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaCinnostiActivity.class));
            }
        });

        Button button_AgPracovnici = (Button) rootView.findViewById(R.id.button_AgPracovnici);
        button_AgPracovnici.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaPracovniciActivity.class));
            }
        });

        Button button_AgUser = (Button) rootView.findViewById(R.id.button_AgUser);
        button_AgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaUserActivity.class));
            }
        });
        // Role 3 leaves the button visible but disabled. Session.currentPerson must be
        // non-null when the view is created.
        button_AgUser.setEnabled(Session.currentPerson.role != 3);

        // Like the other direct buttons, the click only starts a screen and passes no extras.
        Button button_AgProjekt = (Button) rootView.findViewById(R.id.button_AgProjekt);
        button_AgProjekt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, AgendaProjektyActivity.class));
            }
        });

        Button button_Souhrn_ProjektObdobi = (Button) rootView.findViewById(R.id.button_Souhrn_ProjektObdobi);
        button_Souhrn_ProjektObdobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Souhrn_ProjektObdobiActivity.class));
            }
        });

        Button button_Souhrn_Projekty_Pracovnik = (Button) rootView.findViewById(R.id.button_Souhrn_Projekty_Pracovnik);
        button_Souhrn_Projekty_Pracovnik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, Souhrn_Projekt_PracovnikActivity.class));
            }
        });



        // The listeners hold this fragment through their inner classes, so context stays reachable
        // for them.
        return rootView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only delegates to the superclass.
        super.onCreate(savedInstanceState);
    }

    // načtení dat o organizaci
    public class OrganizaceLoadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Fixed at construction, so later session changes do not affect a task that is already
         * running.
         */
        public final int organizaceId; // ID načítané organizace

        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask makes the write visible
         * to the main thread. The field stays null after a failed load, but that path never reads
         * it.
         */
        public JSONObject organizaceJson; // načtená data organizace


        public OrganizaceLoadTask(int data) {
            this.organizaceId = data;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // A new API client is created for each task run.
            DobrometrApi dobrometrApi = new DobrometrApi();

            // načíst data záznamu z Online DB
            try {
                // Any exception from getOrganization ends in false, so the failure cause is
                // dropped.
                organizaceJson = dobrometrApi.getOrganization(organizaceId);
                return true;
            } catch (Exception e) {}

            return false;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // On false, nothing is shown and no screen opens.
            if (success) {
                Intent intent = new Intent(context, ActivityOrganizace_Item.class);
                intent.putExtra("agenda", 2);
                // The JSON goes as a string because org.json.JSONObject cannot be put into Intent
                // extras directly; the receiving screen has to parse it back.
                intent.putExtra("dataOrganizace", organizaceJson.toString());
                // This runs through the fragment, which must still be attached to its activity
                // when the task finishes.
                startActivity(intent);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

}
