/*
 * Tests of the coordinator's agenda screens: organization settings and their region links, the
 * activity list with its detail and reload, the single-worker and bulk activity forms with price
 * calculation and validation, and the worker and project lists with insert and detail. Each test
 * signs in as the coordinator through agenda and opens screens with open. Saves are checked on the
 * service tables, where a new row follows the seeded rows. The last test stops the service before
 * the screens load and checks that they stay empty and save nothing.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.activity.ActivityEntryFragment;
import app.activity.CinnostDetailFragment;
import app.activity.DobrometrApi;

import java.time.LocalDate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class UserAgendaTest extends AppTest {

    private static List<Long> regionsOf(List<Map<String, Object>> links, long organization) {
        // The organization id is compared as a boxed Long, and the region ids are sorted so the
        // result can be compared with List.of regardless of the order the service stores them in.
        return links.stream().filter(l -> l.get("id_organizace").equals(organization)).map(l -> (Long) l.get("id_region")).sorted().toList();
    }

    @Test
    public void settingsShowTheOwnOrganizationAndSaveReplacesItsRegions() throws Exception {
        MainActivity main = agenda("DP_koordinator", "koord123");
        ActivityOrganizace_Item form = open(main, R.id.button_AgSetting, ActivityOrganizace_Item.class);
        // Settings opened from the main screen use agenda 2, where registration uses agenda 1.
        assertEquals(2, form.agenda);
        assertEquals("Dobrovolníci Praha, z.s.", form.nameField.getText().toString());
        assertEquals("Vinohradská 1200/15", form.addressField.getText().toString());
        assertTrue(form.moreThanTenRadio.isChecked());
        // The region boxes are filled after loading, so the test waits until the organization's
        // saved regions are ticked.
        await(() -> form.regionCheckBoxes != null && form.regionCheckBoxes[1].isChecked());
        assertEquals(14, form.regionCheckBoxes.length);
        assertTrue(form.regionCheckBoxes[0].isChecked());
        assertFalse(form.regionCheckBoxes[2].isChecked());

        // Box i stands for region i + 1: the organization starts with regions 1 and 2, and this
        // swaps region 2 for region 14.
        form.regionCheckBoxes[1].setChecked(false);
        form.regionCheckBoxes[13].setChecked(true);
        tap(form, R.id.imageButton_OrganizaceItem_Save);
        // Saving replaces the organization's links, so it ends with exactly regions 1 and 14.
        await(() -> regionsOf(service.table("organizace_region"), 1).equals(List.of(1L, 14L)));
        // The links of organization 2 are left unchanged by the save.
        assertEquals(List.of(11L), regionsOf(service.table("organizace_region"), 2));
    }

    @Test
    public void activitiesAreListedReloadedOnReturnAndARowOpensItsDetail() throws Exception {
        MainActivity main = agenda("DP_koordinator", "koord123");
        tap(main, R.id.button_AgCinnosti);
        // The controller is kept so the list screen can later be paused and resumed.
        ActivityController<AgendaCinnostiActivity> controller = nextController(AgendaCinnostiActivity.class);
        AgendaCinnostiActivity screen = controller.get();
        ListView list = loadedList(screen, R.id.listView_SeznamCinnosti);
        // The list shows the coordinator's 7 activities out of 8 in the table.
        assertEquals(7, list.getCount());
        View row = row(list, 0);
        // The row shows the date, hours, price, number of people and description on separate
        // lines.
        assertEquals("05.10.2026,\n4 h : 600.0 Kč,\nosob: 1,\nDoprovod seniorů", text(row, R.id.textView_ItemCinnostInfo));

        row.findViewById(R.id.imageButton_CinnostItem_DetailInfo).performClick();
        CinnostItem2Activity detail = next(CinnostItem2Activity.class);
        String info = text(detail.getWindow().getDecorView(), R.id.textView_CinnostItem2Info);
        assertTrue(info.startsWith("Aktivita detail\n\nId: 1\n"));
        // The detail shows the price without decimals, where the list shows 600.0.
        assertTrue(info.contains("\nCena: 600 Kč\n"));

        new DobrometrApi().createActivitiesBulk(1, new Date(), 2, 3, 4, 3, 780.0, 1);
        // Resuming the screen reloads the list, so the activity added while it was paused shows up
        // as the eighth row.
        controller.pause().resume();
        await(() -> list.getCount() == 8);
    }

    /** Opens the activity form of that type from the activity list of the coordinator. */
    private ActivityCinnost_Item activityForm(int insertButton) throws Exception {
        AgendaCinnostiActivity list = open(agenda("DP_koordinator", "koord123"), R.id.button_AgCinnosti, AgendaCinnostiActivity.class);
        return open(list, insertButton, ActivityCinnost_Item.class);
    }

    @Test
    public void activityOfOneWorkerIsPricedFromTheRateAndSaved() throws Exception {
        ActivityCinnost_Item screen = activityForm(R.id.button_AgCinnosti_InsertCinnost1_JedenPracovnik);
        ActivityEntryFragment form = (ActivityEntryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment);
        await(() -> form != null && form.regionSpinner.getAdapter() != null && form.radioButtons != null);
        // The workers and the 14 regions are loaded into the spinners before the form can be used.
        assertEquals(3, form.workerSpinner.getCount());
        assertEquals(14, form.regionSpinner.getCount());
        // The category label shows 0 until a project is chosen.
        assertEquals("0", form.categoryLabel.getText().toString());

        form.workerSpinner.setSelection(1);
        form.projectSpinner.setSelection(2);
        // Choosing project 2 loads its category 1 and the two activity types of that category as
        // radio buttons.
        await(() -> "1".equals(form.categoryLabel.getText().toString()) && form.activityTypeGroup.getChildCount() == 2
                && ((RadioButton) form.activityTypeGroup.getChildAt(0)).getText().toString().equals("(2) Doučování"));
        // The type radio buttons are numbered from 100, so 100 is the first one, "(2) Doučování".
        form.activityTypeGroup.check(100);
        // Month 11 is December, since the picker counts months from 0; the field shows 1.12.2026.
        pickDate(screen, R.id.editText_Cinnost_Datum, 2026, 11, 1);
        assertEquals("1.12.2026", ActivityEntryFragment.dateField.getText().toString());
        form.hoursField.setText("3");
        tap(screen, R.id.button_CalcCena);
        // 3 hours give 600.0, that is 200 per hour for the chosen type.
        await(() -> "600.0".equals(form.priceField.getText().toString()));

        form.hoursField.setText("");
        tap(screen, R.id.button_CalcCena);
        settle();
        // With no hours the calculation leaves the previous price in place, while the save is
        // refused for the missing hours.
        assertEquals("600.0", form.priceField.getText().toString());
        tap(screen, R.id.imageButton_CinnostItemJedenPracovnik_Save);
        assertEquals(screen.getString(R.string.ERROR_VYPLNTE_POVINNE_UDAJE), ShadowToast.getTextOfLatestToast());

        form.hoursField.setText("0");
        tap(screen, R.id.imageButton_CinnostItemJedenPracovnik_Save);
        // Zero hours pass the required-fields check but fail the at-least-one-hour check, and the
        // form stays open.
        await(() -> "Počet hodin musí být alespoň 1.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        form.hoursField.setText("3");
        tap(screen, R.id.imageButton_CinnostItemJedenPracovnik_Save);
        await(screen::isFinishing);
        // Index 8 is the first row after the 8 seeded activities. Worker selection 1 is stored as
        // id 2, and the date is stored in ISO form.
        Map<String, Object> activity = service.table("aktivita").get(8);
        assertEquals(2L, activity.get("id_pracovnik"));
        assertEquals(2L, activity.get("id_projekt"));
        assertEquals(2L, activity.get("id_typ_aktivity"));
        assertEquals("Doučování", activity.get("popis"));
        assertEquals("2026-12-01", activity.get("datum"));
        assertEquals(1L, activity.get("pocet_osob"));
        // A single-worker activity always counts one person.
        assertEquals(600.0, activity.get("cena"));
    }

    @Test
    public void bulkActivityIsPricedForAllPeopleAndSavedWithoutAWorker() throws Exception {
        ActivityCinnost_Item screen = activityForm(R.id.button_AgCinnosti_InsertCinnost2_Hromadne);
        CinnostDetailFragment form = (CinnostDetailFragment) screen.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment);
        await(() -> form != null && form.regionSpinner.getAdapter() != null && form.typeButtons != null);
        // The people picker allows 1 to 100 people.
        assertEquals(1, form.peopleCountPicker.getMinValue());
        assertEquals(100, form.peopleCountPicker.getMaxValue());

        form.projectSpinner.setSelection(3);
        await(() -> "2".equals(form.categoryValue.getText().toString()) && form.activityTypeGroup.getChildCount() == 2
                && ((RadioButton) form.activityTypeGroup.getChildAt(1)).getText().toString().equals("(5) Výsadba stromů"));
        // 101 is the second type button, "(5) Výsadba stromů".
        form.activityTypeGroup.check(101);
        // Region selection 8 is stored as region 9.
        form.regionSpinner.setSelection(8);
        // setValue on a NumberPicker does not call its change listener, so the internal setter is
        // called with notify true to make the form copy 5 into the people field.
        ReflectionHelpers.callInstanceMethod(form.peopleCountPicker, "setValueInternal",
                ClassParameter.from(int.class, 5), ClassParameter.from(boolean.class, true));
        assertEquals("5", form.peopleCountField.getText().toString());
        pickDate(screen, R.id.editText_Cinnost_Datum, 2026, 10, 14);
        form.hoursField.setText("4");
        tap(screen, R.id.button_CalcCena);
        // 5 people for 4 hours give 3200.0, that is 160 per person-hour.
        await(() -> "3200.0".equals(form.priceField.getText().toString()));

        form.hoursField.setText("");
        tap(screen, R.id.button_CalcCena);
        settle();
        tap(screen, R.id.imageButton_CinnostItemHromadne_Save);
        assertEquals(screen.getString(R.string.ERROR_VYPLNTE_POVINNE_UDAJE), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        form.hoursField.setText("4");
        tap(screen, R.id.imageButton_CinnostItemHromadne_Save);
        await(screen::isFinishing);
        Map<String, Object> activity = service.table("aktivita").get(8);
        // A bulk activity is stored with -1 in place of a worker.
        assertEquals(-1L, activity.get("id_pracovnik"));
        assertEquals(5L, activity.get("pocet_osob"));
        assertEquals(3L, activity.get("id_projekt"));
        assertEquals(9L, activity.get("id_region"));
        assertEquals("2026-11-14", activity.get("datum"));
        assertEquals(3200.0, activity.get("cena"));
    }

    @Test
    public void workersAreListedInsertedAndShown() throws Exception {
        AgendaPracovniciActivity screen = open(agenda("DP_koordinator", "koord123"), R.id.button_AgPracovnici, AgendaPracovniciActivity.class);
        ListView list = loadedList(screen, R.id.listView_SeznamPracovniku);
        // Three workers of the coordinator's organization are listed.
        assertEquals(3, list.getCount());

        PracovnikItemActivity item = open(screen, R.id.button_AgPracovnik_InsertPracovnik, PracovnikItemActivity.class);
        item.nameInput.setText("Karla");
        item.surnameInput.setText("Nová");
        tap(item, R.id.imageButton_PracovnikItem_Save);
        await(item::isFinishing);
        // Index 4 follows the 4 seeded workers, and the new worker gets the coordinator's
        // organization 1.
        Map<String, Object> worker = service.table("pracovnik").get(4);
        assertEquals("Karla", worker.get("jmeno"));
        assertEquals(1L, worker.get("id_organizace"));

        // The list loaded before the insert is still used, so row 1 is Eva Svobodová.
        row(list, 1).findViewById(R.id.imageButton_PracovnikItem_DetailInfo).performClick();
        PracovnikItemActivity detail = next(PracovnikItemActivity.class);
        assertEquals("Eva", detail.nameInput.getText().toString());
        assertEquals("Svobodová", detail.surnameInput.getText().toString());
    }

    @Test
    public void projectsAreListedAndANewOneNeedsANameAndACategory() throws Exception {
        AgendaProjektyActivity screen = open(agenda("DP_koordinator", "koord123"), R.id.button_AgProjekt, AgendaProjektyActivity.class);
        ListView list = loadedList(screen, R.id.listView_SeznamProjektu);
        // Four of the five seeded projects belong to the coordinator's organization.
        assertEquals(4, list.getCount());
        assertEquals("Označení: Senioři v Praze\nKategorie: Sociální služby,\nAkreditace: Ano\nPoznámka: Pravidelné návštěvy,\nDatum vytvoření: 10.01.2026",
                text(row(list, 0), R.id.textView_ItemProjektInfo));

        ProjektItemActivity item = open(screen, R.id.button_AgProjekty_InsertProjekt, ProjektItemActivity.class);
        await(() -> item.categoryButtons != null);
        // The name is checked before the category, so an empty form reports the missing name
        // first.
        tap(item, R.id.imageButton_ProjektItem_Save);
        assertEquals("Chyba: Vyplňte povinné údaje - název programu.", ShadowToast.getTextOfLatestToast());
        item.nameInput.setText("Letní tábor");
        tap(item, R.id.imageButton_ProjektItem_Save);
        assertEquals(item.getString(R.string.ERROR_TITLE_EMPTY_KATEGORIE), ShadowToast.getTextOfLatestToast());
        // Neither refused save added a row to the 5 seeded projects.
        assertEquals(5, service.table("projekt").size());

        // 101 is the second category button, category 1.
        item.categoryGroup.check(101);
        assertEquals("(1) Vzdělávání", item.categoryInput.getText().toString());
        item.accreditedCheckBox.setChecked(true);
        tap(item, R.id.imageButton_ProjektItem_Save);
        await(item::isFinishing);
        Map<String, Object> project = service.table("projekt").get(5);
        assertEquals("Letní tábor", project.get("oznaceni"));
        assertEquals(1L, project.get("id_kategorie"));
        // The accreditation box is stored as 1, and the creation date is today in ISO form.
        assertEquals(1L, project.get("akreditace"));
        assertEquals(LocalDate.now().toString(), project.get("datum"));

        row(list, 3).findViewById(R.id.imageButton_ItemProjektDetail).performClick();
        ProjektItemActivity detail = next(ProjektItemActivity.class);
        // The category buttons are built after loading; button 2 is ticked for a project of
        // category 2.
        await(() -> detail.categoryButtons != null && detail.categoryButtons[2].isChecked());
        assertEquals("Čistá Vltava", detail.nameInput.getText().toString());
        assertEquals("(2) Životní prostředí", detail.categoryInput.getText().toString());
        // Opening an existing project leaves its save button disabled.
        assertFalse(detail.findViewById(R.id.imageButton_ProjektItem_Save).isEnabled());
    }

    @Test
    public void screensOpenedWhileTheServiceIsDownStayEmptyAndSaveNothing() throws Exception {
        MainActivity main = agenda("DP_koordinator", "koord123");
        tap(main, R.id.button_AgSetting);
        // Waits until the settings screen has been started but not yet created, so the service can
        // be stopped before it loads.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        service.stop();
        ActivityOrganizace_Item settings = next(ActivityOrganizace_Item.class);
        AgendaCinnostiActivity activities = open(main, R.id.button_AgCinnosti, AgendaCinnostiActivity.class);
        AgendaPracovniciActivity workers = open(main, R.id.button_AgPracovnici, AgendaPracovniciActivity.class);
        AgendaProjektyActivity projects = open(main, R.id.button_AgProjekt, AgendaProjektyActivity.class);
        Souhrn_ProjektObdobiActivity period = open(main, R.id.button_Souhrn_ProjektObdobi, Souhrn_ProjektObdobiActivity.class);
        Souhrn_Projekt_PracovnikActivity chosen = open(main, R.id.button_Souhrn_Projekty_Pracovnik, Souhrn_Projekt_PracovnikActivity.class);
        ActivityCinnost_Item single = open(activities, R.id.button_AgCinnosti_InsertCinnost1_JedenPracovnik, ActivityCinnost_Item.class);
        ActivityCinnost_Item bulk = open(activities, R.id.button_AgCinnosti_InsertCinnost2_Hromadne, ActivityCinnost_Item.class);
        settle();
        // No adapter is set on a list whose load failed.
        assertNull(((ListView) activities.findViewById(R.id.listView_SeznamCinnosti)).getAdapter());
        assertNull(((ListView) workers.findViewById(R.id.listView_SeznamPracovniku)).getAdapter());
        assertNull(((ListView) projects.findViewById(R.id.listView_SeznamProjektu)).getAdapter());

        // The save and execute taps must not reach the stopped service in a way that finishes a
        // screen.
        tap(settings, R.id.imageButton_OrganizaceItem_Save);
        tap(period, R.id.button_Souhrn_ProjektObdobi_Execute);
        tap(chosen, R.id.button_Souhrn_Projekty_Execute);
        for (ActivityCinnost_Item form : List.of(single, bulk)) {
            ((TextView) form.findViewById(R.id.editText_Cinnost_Datum)).setText("1.12.2026");
            ((TextView) form.findViewById(R.id.editText_Aktivita_Cena)).setText("300");
            // With a price but no hours, the calculation reports the required fields; the toast is
            // reset so the next check cannot see an old message.
            tap(form, R.id.button_CalcCena);
            assertEquals(form.getString(R.string.ERROR_VYPLNTE_POVINNE_UDAJE), ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        ((TextView) single.findViewById(R.id.editText_Cinnost_PocetHodin)).setText("2");
        tap(single, R.id.imageButton_CinnostItemJedenPracovnik_Save);
        assertEquals(single.getString(R.string.ERROR_VYPLNTE_POVINNE_UDAJE), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((TextView) bulk.findViewById(R.id.editText_CinnostItem_PocetHodin)).setText("2");
        tap(bulk, R.id.imageButton_CinnostItemHromadne_Save);
        assertEquals(bulk.getString(R.string.ERROR_VYPLNTE_POVINNE_UDAJE), ShadowToast.getTextOfLatestToast());
        settle();
        // No form closed, so nothing was saved while the service was down.
        assertFalse(settings.isFinishing() || single.isFinishing() || bulk.isFinishing());
    }
}
