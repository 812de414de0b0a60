/*
 * Drives the administrator's screens end to end against the local service. Each test signs in as
 * admin through agenda and opens a screen by tapping its agenda button. It then waits for lists to
 * load and checks both what the rows show and which rows the service's tables hold after an
 * action. Several tests stop the service part-way, to check that a failed call leaves the tables
 * and any lists already shown as they were. Row indexes and counts refer to the service's data
 * file, which is loaded fresh for every test.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.activity.CategoryItemFragment;
import app.activity.KategorieItemFragment;

import java.net.URI;
import java.util.Map;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AdminTest extends AppTest {

    @Test
    public void infoButtonShowsTheHelpText() throws Exception {
        // open waits for the started intent and builds the activity, so the help text can be
        // checked right after creation.
        InfoHelpActivity info = open(agenda("admin", "admin123"), R.id.button_AgInfoAndHelp, InfoHelpActivity.class);
        assertTrue(text(info.getWindow().getDecorView(), R.id.editText_Info).startsWith("Vítejte v aplikaci Dobrometr."));
    }

    @Test
    public void organizationsAreListedAndARowOpensItsDetail() throws Exception {
        ActivityOrganizace screen = open(agenda("admin", "admin123"), R.id.button_AgOrganizaci, ActivityOrganizace.class);
        ListView list = loadedList(screen, R.id.listView_SeznamOrganizaci);
        // The data file holds two organisations; row 1 is the second of them.
        assertEquals(2, list.getCount());
        // The row is bound by the list's adapter, so its buttons can be clicked without scrolling
        // or layout.
        View row = row(list, 1);
        assertTrue(text(row, R.id.textView_ItemOrganizaceInfo).startsWith("Název: Pomocná ruka Brno\n"));

        row.findViewById(R.id.button_ItemOrganizaceDetail).performClick();
        OrganizaceItem2Activity detail = next(OrganizaceItem2Activity.class);
        String overview = text(detail.getWindow().getDecorView(), R.id.textView_OrganizaceInfoOverview);
        assertTrue(overview.contains("IČO: 55667788\n"));
        assertTrue(overview.contains("Počet zaměstnanců < 10: Ano\n"));
    }

    @Test
    public void acceptingARegistrationCreatesTheOrganization() throws Exception {
        MainActivity main = agenda("admin", "admin123");
        ActivityOrganizaceRegistrace screen = open(main, R.id.button_AgRegistraci, ActivityOrganizaceRegistrace.class);
        ListView list = loadedList(screen, R.id.listView_SeznamOrganizaceReg);
        // The first registration offers no visible accept button, while the second, used below,
        // does.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.button_ItemOrganizaceRegAccept).getVisibility());
        View row = row(list, 1);

        row.findViewById(R.id.button_ItemOrganizaceRegAccept).performClick();
        // Accepting runs asynchronously, so the test waits until the organisation table grows from
        // two rows to three.
        await(() -> service.table("organizace").size() == 3);
        // Index 1 is the second registration, and 1 is the status the service holds after an
        // accept. The new organisation row, index 2, carries the size flag as 0.
        assertEquals(1L, service.table("registrace").get(1).get("status_schvalena"));
        assertEquals(0L, service.table("organizace").get(2).get("velikost_organizace_pocet_zamestnancu"));

        // A fresh visit to the organisation list must show the accepted organisation as its third
        // row.
        ActivityOrganizace all = open(main, R.id.button_AgOrganizaci, ActivityOrganizace.class);
        ListView allList = loadedList(all, R.id.listView_SeznamOrganizaci);
        assertTrue(text(row(allList, 2), R.id.textView_ItemOrganizaceInfo).startsWith("Název: Zelené Pardubice, z.s.\n"));
    }

    @Test
    public void anAcceptWhoseApprovalWasNotRecordedCreatesNoOrganization() throws Exception {
        ActivityOrganizaceRegistrace screen = open(agenda("admin", "admin123"), R.id.button_AgRegistraci, ActivityOrganizaceRegistrace.class);
        View row = row(loadedList(screen, R.id.listView_SeznamOrganizaceReg), 1);
        // Stopped after the row is built, so only the accept call meets the stopped service.
        service.stop();
        row.findViewById(R.id.button_ItemOrganizaceRegAccept).performClick();
        // the status update fails at once; its result waits on the main looper until the service is back
        Thread.sleep(500);
        // Restarted on the port the property already names, because the app reads the address from
        // that property.
        service.start(URI.create(System.getProperty("dobrometr.api.url")).getPort());
        // Drains the background tasks and their main-looper results, so whatever follows the
        // failed update has had its chance to run.
        settle();
        // The status stays 0 and no third organisation appears: a failed approval stops the accept
        // before any organisation is created.
        assertEquals(0L, service.table("registrace").get(1).get("status_schvalena"));
        assertEquals(2, service.table("organizace").size());
    }

    @Test
    public void rejectingARegistrationOnlySetsItsStatusAndItsDetailOpens() throws Exception {
        ActivityOrganizaceRegistrace screen = open(agenda("admin", "admin123"), R.id.button_AgRegistraci, ActivityOrganizaceRegistrace.class);
        View row = row(loadedList(screen, R.id.listView_SeznamOrganizaceReg), 1);

        row.findViewById(R.id.button_ItemOrganizaceRegReject).performClick();
        // Waits for the status 2 that a reject stores, then for a toast.
        await(() -> Long.valueOf(2).equals(service.table("registrace").get(1).get("status_schvalena")));
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        // Still two organisations: a reject creates none.
        assertEquals(2, service.table("organizace").size());

        // The same row's detail button still works after the reject.
        row.findViewById(R.id.button_ItemOrganizaceRegDetail).performClick();
        OrganizaceItem2Activity detail = next(OrganizaceItem2Activity.class);
        assertTrue(text(detail.getWindow().getDecorView(), R.id.textView_OrganizaceInfoOverview).startsWith("Název: Zelené Pardubice, z.s.\n"));
    }

    @Test
    public void aCategoryOpensItsTabsAndTheSecondTabListsItsActivityTypes() throws Exception {
        AgendaKategorieActivity screen = open(agenda("admin", "admin123"), R.id.button_AgKategorie, AgendaKategorieActivity.class);
        ListView list = loadedList(screen, R.id.listView_SeznamKategorii);
        // The data file holds three categories.
        assertEquals(3, list.getCount());
        row(list, 1).findViewById(R.id.imageButton_ItemKategorieDetail).performClick();
        AgendaTypCinnostiActivity category = next(AgendaTypCinnostiActivity.class);

        // The tab fragments are read from the pager adapter's fields. They fill their views
        // asynchronously, so the test waits for designationView before reading text.
        CategoryItemFragment first = category.pagerAdapter.firstTabFragment;
        KategorieItemFragment second = category.pagerAdapter.secondTabFragment;
        await(() -> first.designationView != null);
        assertEquals("Vzdělávání", first.designationView.getText().toString());
        assertEquals("Učení a kroužky", first.description1Field.getText().toString());
        // The pager starts on the first page.
        assertEquals(0, category.viewPager.getCurrentItem());

        ((ViewGroup) category.tabLayout.getChildAt(0)).getChildAt(1).performClick();
        // The tap above clicks child 1 of the tab strip (the tab layout's first child) and must
        // move the pager to page 1.
        assertEquals(1, category.viewPager.getCurrentItem());
        // Visibility hints change after the page switch, so both are awaited rather than asserted.
        await(() -> second.getUserVisibleHint() && !first.getUserVisibleHint());
        // The second tab's list is filled in the background, so the test waits for its adapter.
        await(() -> second.listView.getAdapter() != null);
        assertEquals(2, second.listView.getCount());
        assertTrue(text(row(second.listView, 0), R.id.textView_ItemTypCinnostiInfo).contains("Oznaceni: Doučování"));

        // The save button on this screen only closes it.
        tap(category, R.id.imageButton_KategorieItem_Save);
        assertTrue(category.isFinishing());
    }

    @Test
    public void adminCreatesAUserInAChosenOrganizationAndDeletesOne() throws Exception {
        AgendaUserActivity screen = open(agenda("admin", "admin123"), R.id.button_AgUser, AgendaUserActivity.class);
        ListView list = loadedList(screen, R.id.listView_SeznamUsers);
        // The data file holds four users.
        assertEquals(4, list.getCount());

        UserItemActivity item = open(screen, R.id.button_AgCinnosti_InsertUser, UserItemActivity.class);
        // A new-user form starts with the login prefilled as an underscore.
        assertEquals("_", item.loginInput.getText().toString());
        await(() -> item.organizationSpinner.getAdapter() != null);
        // Spinner position 1 is stored as id_organizace 2, and role position 2 is stored as role
        // 2.
        item.organizationSpinner.setSelection(1);
        item.roleSpinner.setSelection(2);
        item.firstNameInput.setText("Ota");
        item.surnameInput.setText("Brněnský");
        item.loginInput.setText("PRB_ota");
        item.passwordInput.setText("ota123");
        tap(item, R.id.imageButton_UserItem_Save);
        await(item::isFinishing);
        // get(4) is the fifth row, the one added after the four from the data file.
        Map<String, Object> created = service.table("user").get(4);
        assertEquals("PRB_ota", created.get("login"));
        assertEquals(2L, created.get("id_organizace"));
        assertEquals(2L, created.get("role"));

        // Row 3 is the fourth user, whose detail shows role position 2.
        row(list, 3).findViewById(R.id.imageButton_UserItem_DetailInfo).performClick();
        UserItemActivity detail = next(UserItemActivity.class);
        assertEquals("Lenka", detail.firstNameInput.getText().toString());
        assertEquals(2, detail.roleSpinner.getSelectedItemPosition());

        // The list's reload after the delete is detected by a new adapter object replacing this
        // one.
        ListAdapter before = list.getAdapter();
        row(list, 2).findViewById(R.id.imageButton_UserItem_Delete).performClick();
        // Deleting row 2 brings the table back from five rows to four, and the removed row is the
        // one with login DP_ctenar.
        await(() -> service.table("user").size() == 4);
        assertNull(service.table("user").stream().filter(u -> "DP_ctenar".equals(u.get("login"))).findAny().orElse(null));
        await(() -> list.getAdapter() != before);
        // The reloaded list again shows four rows: one added and one removed.
        assertEquals(4, list.getCount());
    }

    @Test
    public void hourlyRatesAreListedAndAPickedRateIsSaved() throws Exception {
        AgendaHodinoveSazbyActivity screen = open(agenda("admin", "admin123"), R.id.button_AgHodinoveSazby, AgendaHodinoveSazbyActivity.class);
        ListView list = loadedList(screen, R.id.listView_SeznamHodinoveSazby);
        // Each row shows both dates dotted, the price with Kč, and category / type on a second
        // line.
        assertEquals("01.01.2026 - 31.12.2099   150.0Kč\nSociální služby / Doprovod seniorů", text(row(list, 1), R.id.textView_ItemHodinovaSazbaInfo));

        ActivityHodinovaSazbaItem item = open(screen, R.id.button_AgProjekty_InsertHodinovaSazba, ActivityHodinovaSazbaItem.class);
        // The picker's months are zero-based, so 0 and 11 are the first and last month. The fields
        // then show day.month.year without leading zeros.
        pickDate(item, R.id.editText_HodinovaSazba_DatumOd, 2027, 0, 1);
        pickDate(item, R.id.editText_HodinovaSazba_DatumDo, 2027, 11, 31);
        assertEquals("1.1.2027", item.dateFromInput.getText().toString());
        assertEquals("31.12.2027", item.dateToInput.getText().toString());
        await(() -> item.typeSpinner.getAdapter() != null);
        // Type position 3 is saved as id_typ_aktivity_obecne 3.
        item.typeSpinner.setSelection(3);

        tap(item, R.id.imageButton_HodinovaSazbaItem_Save);
        // With no price entered, save shows the fill-in error and the rate table keeps its seven
        // rows.
        assertEquals("Chyba při zpracování.\nVyplňte všechny povinné údaje.", ShadowToast.getTextOfLatestToast());
        assertEquals(7, service.table("sazba").size());

        item.priceInput.setText("175.5");
        tap(item, R.id.imageButton_HodinovaSazbaItem_Save);
        await(item::isFinishing);
        Map<String, Object> rate = service.table("sazba").get(7);
        // The service receives the dates as yyyy-MM-dd, the form DobrometrApi.date produces, and
        // the price as a double.
        assertEquals("2027-01-01", rate.get("platnost_od"));
        assertEquals("2027-12-31", rate.get("platnost_do"));
        assertEquals(3L, rate.get("id_typ_aktivity_obecne"));
        assertEquals(175.5, rate.get("cena_hodina"));
    }

    @Test
    public void screensOpenedWhileTheServiceIsDownStayEmptyAndKeepWhatTheyShow() throws Exception {
        MainActivity main = agenda("admin", "admin123");
        AgendaKategorieActivity categories = open(main, R.id.button_AgKategorie, AgendaKategorieActivity.class);
        View category = row(loadedList(categories, R.id.listView_SeznamKategorii), 1);
        tap(main, R.id.button_AgUser);
        ActivityController<AgendaUserActivity> users = nextController(AgendaUserActivity.class);
        ListView userList = loadedList(users.get(), R.id.listView_SeznamUsers);
        tap(users.get(), R.id.button_AgCinnosti_InsertUser);
        // Stopped after the user list has loaded and the new-user form was requested, but before
        // that form activity is built.
        service.stop();

        // Activities built after the stop start their loads against the stopped service.
        UserItemActivity item = next(UserItemActivity.class);
        category.findViewById(R.id.imageButton_ItemKategorieDetail).performClick();
        AgendaTypCinnostiActivity types = next(AgendaTypCinnostiActivity.class);
        ActivityOrganizaceRegistrace registrations = open(main, R.id.button_AgRegistraci, ActivityOrganizaceRegistrace.class);
        AgendaKategorieActivity noCategories = open(main, R.id.button_AgKategorie, AgendaKategorieActivity.class);
        // Pauses and resumes the loaded user list while the service is still down.
        users.pause().resume();
        settle();
        // After settle, the failed loads leave these lists with no adapter at all, not with an
        // empty one.
        assertNull(types.pagerAdapter.secondTabFragment.listView.getAdapter());
        assertNull(((ListView) registrations.findViewById(R.id.listView_SeznamOrganizaceReg)).getAdapter());
        assertNull(((ListView) noCategories.findViewById(R.id.listView_SeznamKategorii)).getAdapter());

        tap(item, R.id.imageButton_UserItem_Save);
        // Save fails against the stopped service, so the form stays open.
        assertFalse(item.isFinishing());
        // The list loaded before the stop keeps its four rows.
        assertEquals(4, userList.getCount());
        // The detail of a row shown before the stop still opens with its data, even though the
        // service is down.
        row(userList, 3).findViewById(R.id.imageButton_UserItem_DetailInfo).performClick();
        assertEquals("Lenka", next(UserItemActivity.class).firstNameInput.getText().toString());
    }
}
