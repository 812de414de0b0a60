/*
 * Base for the app's Robolectric tests. Before each test it starts a DobrometrService from
 * stubs/service/data.txt, points both system properties the app's clients read at it and clears
 * the session statics; after the test it stops the service. signIn and agenda log in through the
 * same API the app uses. open, next and nextController follow the intents the app starts. await
 * and settle run the main looper and wait for AsyncTask work, which keeps asynchronous loads and
 * assertions in step.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.activity.DobrometrApi;
import app.core.session.Organization;
import app.core.session.Session;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.DobrometrService;

/** Runs the app under Robolectric against a fresh service stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected DobrometrService service;

    @Before
    public void startService() throws Exception {
        service = new DobrometrService(Paths.get("stubs/service/data.txt"));
        // The port that start returns goes into both addresses below.
        int port = service.start(0);
        // Must be set before any DobrometrApi is built, since its constructor reads the property.
        // ares.url names the same server with /ares appended.
        System.setProperty("dobrometr.api.url", "http://localhost:" + port + "/");
        System.setProperty("ares.url", "http://localhost:" + port + "/ares");
        // Session and Organization keep static state that would otherwise carry one test's sign-in
        // into the next.
        Session.currentPerson = null;
        Session.organizationId = -1;
        Organization.current = null;
    }

    @After
    public void stopService() {
        service.stop();
    }

    /** Lets the main looper and the background tasks run until the condition holds. */
    protected static void await(BooleanSupplier condition) {
        // Allows fifteen seconds overall. Each round idles the main looper for 10 ms, checks the
        // condition, then sleeps 10 ms so background threads can progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets every background task and what it posts to the main looper run to its end. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Needs three quiet rounds in a row, because a main-looper callback may hand the pool a
        // new task after a round looked empty. Any busy round resets the count to 0.
        for (int quiet = 0; quiet < 3; ) {
            await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                // a task just handed to the pool is not yet counted as active
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // A round counts as quiet only if, after the looper ran and the pause passed, the pool
            // still has no active or queued task.
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
        }
    }

    /** Signs in as LoginActivity does once the service accepts the credentials. */
    protected static void signIn(String login, String password) throws Exception {
        DobrometrApi api = new DobrometrApi();
        Session.loadSession(api.login(login, password).getJSONObject("user_profile").getJSONArray("records").getJSONObject(0));
        // Only a non-zero role also loads the organisation whose id the session now holds.
        if (Session.currentPerson.role != 0) {
            Organization.setCurrentFromJson(api.getOrganization(Session.organizationId));
        }
    }

    /** Signs in and opens the main screen with the agenda of the signed-in person. */
    protected static MainActivity agenda(String login, String password) throws Exception {
        signIn(login, password);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen adds its agenda fragment asynchronously, so the fragment is awaited
        // before returning.
        await(() -> main.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment) != null);
        return main;
    }

    /** Taps the button with that id and starts the activity it asks for. */
    protected static <T extends Activity> T open(Activity from, int buttonId, Class<T> type) {
        tap(from, buttonId);
        // peekNextStartedActivity leaves the intent in place for next to consume.
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return next(type);
    }

    /** Starts the activity that the app asked to start last, checking its class. */
    protected static <T extends Activity> T next(Class<T> type) {
        return nextController(type).get();
    }

    protected static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        // getNextStartedActivity removes the intent, so each started activity can be taken only
        // once; a missing one fails the test.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps the view with that id on the activity's screen. */
    protected static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static ListView loadedList(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        await(() -> list.getAdapter() != null);
        return list;
    }

    /** Taps the date field, sets that date on the picker it opens and confirms it. */
    protected static void pickDate(Activity screen, int fieldId, int year, int month, int day) {
        tap(screen, fieldId);
        await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate followed by the positive button runs the date listener the way a user's
        // confirmation would.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !picker.isShowing());
    }

    /** The row of the list at that position, as its adapter binds it. */
    protected static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row on every call, so two
        // calls return different views bound to the same item.
        return list.getAdapter().getView(position, null, list);
    }
}
