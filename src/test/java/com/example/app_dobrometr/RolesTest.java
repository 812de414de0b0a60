/*
 * Tests of what each role may save. The coordinator sees only the users of organization 1, gets a
 * login prefilled with the organization's prefix, and is refused the admin role and a duplicate
 * login before a user is finally stored. The reader opens every form, but each save is disabled or
 * fails. The end checks that every table still holds only its seeded rows.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import app.activity.ActivityEntryFragment;
import app.activity.CinnostDetailFragment;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RolesTest extends AppTest {

    @Test
    public void coordinatorManagesOnlyItsOrganizationsUsersAndCannotCreateAnAdmin() throws Exception {
        AgendaUserActivity screen = open(agenda("DP_koordinator", "koord123"), R.id.button_AgUser, AgendaUserActivity.class);
        // Three users are listed though the user table holds four, so the list is limited to the
        // coordinator's organization.
        assertEquals(3, loadedList(screen, R.id.listView_SeznamUsers).getCount());

        UserItemActivity item = open(screen, R.id.button_AgCinnosti_InsertUser, UserItemActivity.class);
        // A new user's login starts with the organization prefix, and the organization spinner
        // stays hidden because the user always joins the coordinator's organization.
        assertEquals("DP_", item.loginInput.getText().toString());
        assertEquals(View.INVISIBLE, item.organizationSpinner.getVisibility());
        item.firstNameInput.setText("Iva");
        item.surnameInput.setText("Nová");
        item.loginInput.setText("DP_iva");
        item.passwordInput.setText("iva123");
        item.roleSpinner.setSelection(0);
        tap(item, R.id.imageButton_UserItem_Save);
        // Role index 0 is refused for a coordinator before any request, so the user table keeps
        // its 4 rows.
        assertEquals("Nemáte oprávnění vytvořit uživatele s rolí admin.", ShadowToast.getTextOfLatestToast());
        assertEquals(4, service.table("user").size());

        item.roleSpinner.setSelection(3);
        item.loginInput.setText("DP_ctenar");
        tap(item, R.id.imageButton_UserItem_Save);
        // An existing login is rejected by the service, and its message is appended to the error
        // toast; the form stays open so the login can be changed.
        await(() -> "Chyba: Vložení uživatele (user) se nepodařilo.\nLogin DP_ctenar už existuje.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(item.isFinishing());

        item.loginInput.setText("DP_iva");
        tap(item, R.id.imageButton_UserItem_Save);
        await(item::isFinishing);
        Map<String, Object> created = service.table("user").get(4);
        assertEquals(1L, created.get("id_organizace"));
        assertEquals(3L, created.get("role"));
    }

    @Test
    public void readerCanSaveNothing() throws Exception {
        MainActivity main = agenda("DP_ctenar", "ctenar123");

        AgendaPracovniciActivity workers = open(main, R.id.button_AgPracovnici, AgendaPracovniciActivity.class);
        PracovnikItemActivity worker = open(workers, R.id.button_AgPracovnik_InsertPracovnik, PracovnikItemActivity.class);
        worker.nameInput.setText("Karla");
        worker.surnameInput.setText("Nová");
        // The save is tapped even though it is disabled, to prove the tap stores nothing.
        assertFalse(worker.findViewById(R.id.imageButton_PracovnikItem_Save).isEnabled());
        tap(worker, R.id.imageButton_PracovnikItem_Save);

        AgendaProjektyActivity projects = open(main, R.id.button_AgProjekt, AgendaProjektyActivity.class);
        ProjektItemActivity project = open(projects, R.id.button_AgProjekty_InsertProjekt, ProjektItemActivity.class);
        await(() -> project.categoryButtons != null);
        project.nameInput.setText("Letní tábor");
        // The category radio buttons are numbered from 100, so 100 is the first one.
        project.categoryGroup.check(100);
        assertFalse(project.findViewById(R.id.imageButton_ProjektItem_Save).isEnabled());
        tap(project, R.id.imageButton_ProjektItem_Save);

        AgendaCinnostiActivity activities = open(main, R.id.button_AgCinnosti, AgendaCinnostiActivity.class);
        ActivityCinnost_Item single = open(activities, R.id.button_AgCinnosti_InsertCinnost1_JedenPracovnik, ActivityCinnost_Item.class);
        ActivityEntryFragment singleForm = (ActivityEntryFragment) single.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment);
        // The fragment fills its spinners and radio buttons after loading, so they are awaited
        // before the form is filled.
        await(() -> singleForm != null && singleForm.regionSpinner.getAdapter() != null && singleForm.radioButtons != null);
        singleForm.activityTypeGroup.check(100);
        ActivityEntryFragment.dateField.setText("1.12.2026");
        singleForm.hoursField.setText("2");
        singleForm.priceField.setText("300");
        assertFalse(single.findViewById(R.id.imageButton_CinnostItemJedenPracovnik_Save).isEnabled());
        tap(single, R.id.imageButton_CinnostItemJedenPracovnik_Save);

        ActivityCinnost_Item bulk = open(activities, R.id.button_AgCinnosti_InsertCinnost2_Hromadne, ActivityCinnost_Item.class);
        CinnostDetailFragment bulkForm = (CinnostDetailFragment) bulk.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment);
        await(() -> bulkForm != null && bulkForm.regionSpinner.getAdapter() != null && bulkForm.typeButtons != null);
        bulkForm.activityTypeGroup.check(100);
        CinnostDetailFragment.dateField.setText("1.12.2026");
        bulkForm.hoursField.setText("2");
        bulkForm.peopleCountField.setText("4");
        bulkForm.priceField.setText("1200");
        tap(bulk, R.id.imageButton_CinnostItemHromadne_Save);

        ActivityOrganizace_Item settings = open(main, R.id.button_AgSetting, ActivityOrganizace_Item.class);
        // Waits until the organization's regions are loaded and ticked, so the change to box 5 is
        // not overwritten by the load.
        await(() -> settings.regionCheckBoxes != null && settings.regionCheckBoxes[0].isChecked());
        settings.regionCheckBoxes[5].setChecked(true);
        assertFalse(settings.findViewById(R.id.imageButton_OrganizaceItem_Save).isEnabled());
        tap(settings, R.id.imageButton_OrganizaceItem_Save);

        settle();
        // The counts are the seeded ones: 4 workers, 5 projects, 8 activities, and 3 region links
        // (two of organization 1, one of organization 2).
        assertEquals(4, service.table("pracovnik").size());
        assertEquals(5, service.table("projekt").size());
        assertEquals(8, service.table("aktivita").size());
        assertEquals(3, service.table("organizace_region").size());
        assertFalse(worker.isFinishing() || project.isFinishing() || single.isFinishing() || bulk.isFinishing());
    }
}
