/*
 * Tests of the three summary screens: one worker over a period, one project over a period, and the
 * projects of ticked categories. Each test picks dates and taps execute, then waits for the
 * overview text and checks its totals against the seeded activities. exportBoth then checks that
 * the CSV written to Downloads equals the overview and that the PDF has a PDF header. The last
 * test adds 60 activities for today so that each summary spills onto a second PDF page.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.activity.DobrometrApi;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

public class SummaryTest extends AppTest {

    /**
     * Header of the CSV block of the project summaries. A row with -1 as the worker number and
     * empty names is a bulk activity.
     */
    private static final String HEADER = "číslo dobrovolníka;příjmení;jméno;název projektu;číslo aktivity;popis aktivity;datum;počet hodin;hodnota (Kč)\n";

    /**
     * Reads the overview text view of the given id as a string.
     */
    private static String overview(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Exports the summary as CSV and as PDF to Downloads and checks both files. */
    private static void exportBoth(Activity screen, String summary) throws Exception {
        // Both exports are written to the public Downloads folder under fixed names, so each
        // export replaces the previous file.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button_Souhrn_Projekty_SaveCSV).getVisibility());
        tap(screen, R.id.button_Souhrn_Projekty_SaveCSV);
        // The CSV file must hold exactly the text shown in the overview, in UTF-8.
        assertEquals(summary, new String(Files.readAllBytes(new File(downloads, "data.csv").toPath()), StandardCharsets.UTF_8));
        tap(screen, R.id.button_Souhrn_Projekty_SavePDF);
        byte[] pdf = Files.readAllBytes(new File(downloads, "doc_souhrn.pdf").toPath());
        // Only the four-byte PDF header is checked, not the content.
        assertArrayEquals("%PDF".getBytes(StandardCharsets.US_ASCII), java.util.Arrays.copyOf(pdf, 4));
    }

    @Test
    public void workerSummaryTotalsThePeriodAndSplitsItByProject() throws Exception {
        AgendaPracovniciActivity workers = open(agenda("DP_koordinator", "koord123"), R.id.button_AgPracovnici, AgendaPracovniciActivity.class);
        row(loadedList(workers, R.id.listView_SeznamPracovniku), 0).findViewById(R.id.button_PracovnikItem_SouhrnyPrehled).performClick();
        Souhr_PracovnikActivity screen = next(Souhr_PracovnikActivity.class);
        // The export buttons stay hidden until a summary has been computed.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.button_Souhrn_Projekty_SaveCSV).getVisibility());

        // Months are counted from 0 as in the date picker, so 9 picks October: 2026, 9, 1 shows as
        // 01.10.2026.
        pickDate(screen, R.id.textView_Souhrn_PracovnikObdobi_datumod, 2026, 9, 1);
        pickDate(screen, R.id.textView_Souhrn_PracovnikObdobi_datumdo, 2026, 10, 30);
        assertEquals("01.10.2026", screen.startDateView.getText().toString());
        tap(screen, R.id.button_Souhrn_PracovnikObdobi_Execute);
        await(() -> !overview(screen, R.id.textView_SouhrnOverview_PracovnikObdobi).isEmpty());

        String summary = overview(screen, R.id.textView_SouhrnOverview_PracovnikObdobi);
        // Jan Novák has 3 activities from 1 October to 30 November: two in the first project (4 h
        // at 600.0 and 2 h at 280.0, 880.0 in all) and one of 3 h at 600.0 in the second, giving 9
        // hours and 1480.0.
        assertTrue(summary, summary.contains("Výpis aktivit za období: 01.10.2026 - 30.11.2026\nJméno dobrovolníka Jan Novák\n"
                + "Počet aktivit: 3\nPočet hodin 9\nhodnota (Kč) 1480.0\nPočet projektů pracovníka 2\n"));
        assertTrue(summary, summary.contains("Název programu:Senioři v Praze(1)\n\t\t;číslo aktivity;hodnota (Kč);počet hodin\n"
                + "\t\t;1;600.0;4\n\t\t;2;280.0;2\nSoučet;2;880.0;6\n"));
        assertTrue(summary, summary.contains("Název programu:Doučování dětí(2)\n"));
        exportBoth(screen, summary);

        // Moving the start to 1 November (month 10) leaves only the 3-hour activity.
        pickDate(screen, R.id.textView_Souhrn_PracovnikObdobi_datumod, 2026, 10, 1);
        tap(screen, R.id.button_Souhrn_PracovnikObdobi_Execute);
        await(() -> overview(screen, R.id.textView_SouhrnOverview_PracovnikObdobi).contains("Počet aktivit: 1\nPočet hodin 3\n"));
    }

    @Test
    public void projectPeriodSummaryListsWorkersApartFromBulkActivities() throws Exception {
        Souhrn_ProjektObdobiActivity screen = open(agenda("DP_koordinator", "koord123"), R.id.button_Souhrn_ProjektObdobi, Souhrn_ProjektObdobiActivity.class);
        await(() -> screen.projectSpinner.getAdapter() != null);
        screen.projectSpinner.setSelection(0);
        pickDate(screen, R.id.textView_Souhrn_ProjektObdobi_datumod, 2026, 9, 1);
        pickDate(screen, R.id.textView_Souhrn_ProjektObdobi_datumdo, 2026, 10, 30);
        tap(screen, R.id.button_Souhrn_ProjektObdobi_Execute);
        await(() -> !overview(screen, R.id.textView_SouhrnOverview_Pracovnik).isEmpty());

        String summary = overview(screen, R.id.textView_SouhrnOverview_Pracovnik);
        // Total 9 hours and 2560.0 come from 4 h at 600.0, 2 h at 280.0 and the bulk activity 7 of
        // 3 h at 1680.0. The 6 volunteers are 1 + 1 + 4 people of the bulk activity.
        assertTrue(summary, summary.contains("V programu s názvem: Senioři v Praze\nObdobí: 01.10.2026 - 30.11.2026\n"
                + "Počet dobrovolníků: 6\nPočet odpracovaných hodin: 9\nCelková hodnota: 2560.0\n"));
        assertTrue(summary, summary.contains("hodnota (Kč)\n1;Novák;Jan;Senioři v Praze;1;Doprovod seniorů;2026-10-05;4;600.0\n"
                + "1;Novák;Jan;Senioři v Praze;2;Návštěva v domově;2026-10-12;2;280.0\n\n"));
        // Bulk activities come last, in their own CSV block, with -1 and empty names in place of
        // the worker.
        assertTrue(summary, summary.endsWith("\n" + HEADER + "-1;;;Senioři v Praze;7;Návštěva v domově;2026-11-21;3;1680.0\n"));
        exportBoth(screen, summary);

        pickDate(screen, R.id.textView_Souhrn_ProjektObdobi_datumod, 2026, 10, 1);
        tap(screen, R.id.button_Souhrn_ProjektObdobi_Execute);
        // From 1 November only bulk activity 7 remains, with its 4 people and 3 hours.
        await(() -> overview(screen, R.id.textView_SouhrnOverview_Pracovnik).contains("Počet dobrovolníků: 4\nPočet odpracovaných hodin: 3\n"));
    }

    @Test
    public void summaryOfTheProjectsOfATickedCategorySinceNewYear() throws Exception {
        // Adds one bulk activity dated today, so the since-new-year summary has at least one
        // current row.
        new DobrometrApi().createActivitiesBulk(1, new Date(), 2, 3, 0, 4, 900.0, 1);
        Souhrn_Projekt_PracovnikActivity screen = open(agenda("DP_koordinator", "koord123"), R.id.button_Souhrn_Projekty_Pracovnik, Souhrn_Projekt_PracovnikActivity.class);
        await(() -> screen.activityCheckBoxes != null);
        LinearLayout boxes = screen.findViewById(R.id.layout_Projekty);
        assertEquals(7, boxes.getChildCount());
        assertEquals("Sociální služby", ((CheckBox) boxes.getChildAt(0)).getText().toString());
        // Category boxes come before the boxes of their projects, and a project's box shows its id
        // before the name.
        assertEquals("4Doprovody k lékaři", ((CheckBox) boxes.getChildAt(2)).getText().toString());

        ((CheckBox) boxes.getChildAt(0)).setChecked(true);
        // Ticking a category ticks the boxes of its projects, here projects 1 and 4 but not box 4
        // of another category.
        assertTrue(((CheckBox) boxes.getChildAt(1)).isChecked() && ((CheckBox) boxes.getChildAt(2)).isChecked());
        assertTrue(!((CheckBox) boxes.getChildAt(4)).isChecked());
        tap(screen, R.id.button_Souhrn_Projekty_Execute);
        await(() -> !overview(screen, R.id.textView_SouhrnOverview_Pracovnik).isEmpty());

        // The expected totals are summed from the activity table for projects 1 and 4 between 1
        // January and today, so the test holds on any date. ISO dates compare correctly as
        // strings.
        String from = LocalDate.now().withDayOfYear(1).toString();
        String to = LocalDate.now().toString();
        long people = 0;
        long hours = 0;
        double price = 0;
        for (Map<String, Object> activity : service.table("aktivita")) {
            String date = (String) activity.get("datum");
            if (Set.of(1L, 4L).contains(activity.get("id_projekt")) && date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                people += (Long) activity.get("pocet_osob");
                hours += (Long) activity.get("pocet_hodin");
                price += (Double) activity.get("cena");
            }
        }
        String summary = overview(screen, R.id.textView_SouhrnOverview_Pracovnik);
        assertTrue(summary, summary.startsWith("Souhrny aktivit v programu za dané období\n\nV programu s názvem: Senioři v Praze; Doprovody k lékaři; \n"
                + "Období: 01.01." + LocalDate.now().getYear() + " - " + String.format("%1$td.%1$tm.%1$tY", LocalDate.now()) + "\n"
                + "Počet dobrovolníků: " + people + "\nPočet odpracovaných hodin: " + hours + "\nCelková hodnota: " + price + "\n"));
        assertTrue(summary, summary.contains("\n" + HEADER + "-1;;;Senioři v Praze;7;"));
        // The bulk activity added at the start is the ninth row, listed as activity 9 dated today
        // with 2 hours and 900.0.
        assertTrue(summary, summary.contains(";Doprovody k lékaři;9;Doprovod seniorů;" + to + ";2;900.0\n"));
        exportBoth(screen, summary);

        ((CheckBox) boxes.getChildAt(0)).setChecked(false);
        ((CheckBox) boxes.getChildAt(6)).setChecked(true);
        // Box 6 belongs to another category, so after the category is unticked the summary names
        // only Čistá Vltava.
        tap(screen, R.id.button_Souhrn_Projekty_Execute);
        await(() -> overview(screen, R.id.textView_SouhrnOverview_Pracovnik).contains("V programu s názvem: Čistá Vltava; \n"));
    }

    /** Taps the PDF export and returns the number of pages of the file written. */
    private static String pdfPages(Activity screen) throws Exception {
        tap(screen, R.id.button_Souhrn_Projekty_SavePDF);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "doc_souhrn.pdf");
        // Read as ISO-8859-1 so every byte becomes one character and the binary streams cannot
        // break decoding. The first /Count entry is taken as the page count.
        Matcher count = Pattern.compile("/Count (\\d+)").matcher(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1));
        assertTrue(count.find());
        return count.group(1);
    }

    /**
     * Native graphics mode makes Robolectric draw real text, so the PDF the screens lay out gets
     * real line heights and page breaks.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void longSummariesGoOnOnASecondPdfPage() throws Exception {
        DobrometrApi api = new DobrometrApi();
        // 60 activities of worker 1 dated today make each summary too long for one PDF page.
        for (int i = 0; i < 60; i++) {
            api.createActivityForWorker(1, new Date(), 1, 1, 0, 1, 150.0, 1);
        }
        LocalDate today = LocalDate.now();
        MainActivity main = agenda("DP_koordinator", "koord123");

        AgendaPracovniciActivity workers = open(main, R.id.button_AgPracovnici, AgendaPracovniciActivity.class);
        row(loadedList(workers, R.id.listView_SeznamPracovniku), 0).findViewById(R.id.button_PracovnikItem_SouhrnyPrehled).performClick();
        Souhr_PracovnikActivity worker = next(Souhr_PracovnikActivity.class);
        // getMonthValue is 1-based while the picker counts months from 0, so 1 is subtracted to
        // pick today.
        pickDate(worker, R.id.textView_Souhrn_PracovnikObdobi_datumod, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        pickDate(worker, R.id.textView_Souhrn_PracovnikObdobi_datumdo, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        tap(worker, R.id.button_Souhrn_PracovnikObdobi_Execute);
        await(() -> overview(worker, R.id.textView_SouhrnOverview_PracovnikObdobi).contains("Počet aktivit: 60\n"));
        assertEquals("2", pdfPages(worker));

        Souhrn_ProjektObdobiActivity period = open(main, R.id.button_Souhrn_ProjektObdobi, Souhrn_ProjektObdobiActivity.class);
        await(() -> period.projectSpinner.getAdapter() != null);
        pickDate(period, R.id.textView_Souhrn_ProjektObdobi_datumod, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        pickDate(period, R.id.textView_Souhrn_ProjektObdobi_datumdo, today.getYear(), today.getMonthValue() - 1, today.getDayOfMonth());
        tap(period, R.id.button_Souhrn_ProjektObdobi_Execute);
        await(() -> overview(period, R.id.textView_SouhrnOverview_Pracovnik).contains("Počet dobrovolníků: 60\n"));
        assertEquals("2", pdfPages(period));

        Souhrn_Projekt_PracovnikActivity chosen = open(main, R.id.button_Souhrn_Projekty_Pracovnik, Souhrn_Projekt_PracovnikActivity.class);
        await(() -> chosen.activityCheckBoxes != null);
        // Ticking the first category box is enough to include the projects holding today's 60
        // activities.
        chosen.activityCheckBoxes[0].setChecked(true);
        tap(chosen, R.id.button_Souhrn_Projekty_Execute);
        await(() -> !overview(chosen, R.id.textView_SouhrnOverview_Pracovnik).isEmpty());
        assertEquals("2", pdfPages(chosen));
    }
}
