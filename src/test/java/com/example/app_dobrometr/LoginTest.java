/*
 * Robolectric tests of signing in and out. Each sign-in test starts the main screen, which without
 * a session opens the login screen. It then fills login and password, taps sign-in, waits for the
 * login task to end, and brings the main screen back to the front to check the agenda fragment and
 * buttons the role gets. The main controller is shared state: signInThroughLoginScreen sets it and
 * backToMain drives it, so the two must run in that order. Other tests stop the service before an
 * organization load, and run the contacts permission and email suggestions through
 * ProfileProvider, which is registered as the contacts provider.
 */
package com.example.app_dobrometr;

import static android.Manifest.permission.READ_CONTACTS;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.ListAdapter;

import app.activity.AdminAgendaFragment;
import app.activity.UserAgendaFragment;
import app.core.session.Organization;
import app.core.session.Session;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Kept across the two helpers so backToMain resumes the same main screen that launched the
     * login screen.
     */
    private ActivityController<MainActivity> main;

    /** Starts the app and signs in on its login screen; returns the login screen. */
    private LoginActivity signInThroughLoginScreen(String login, String password) {
        // With no session the main screen starts the login screen at once, and next picks that
        // started screen up.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity screen = next(LoginActivity.class);
        screen.emailInput.setText(login);
        screen.passwordInput.setText(password);
        tap(screen, R.id._sign_in_button);
        // The login task clears its own reference when it ends, so waiting for null keeps the
        // isFinishing and session assertions that follow from racing it.
        await(() -> screen.loginTask == null);
        return screen;
    }

    /** The main screen comes back to the front once the login screen has closed. */
    private MainActivity backToMain() {
        // Pause, stop, restart and resume replay the main screen coming back once the login screen
        // has finished, so its resume path builds the agenda fragment from the new session.
        main.pause().stop().restart().resume();
        await(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment) != null);
        return main.get();
    }

    @Test
    public void adminSignsInToTheAdminAgendaWithTheNameOnTheProfileItem() {
        LoginActivity screen = signInThroughLoginScreen("admin", "admin123");
        assertTrue(screen.isFinishing());
        // The admin belongs to no organization, so no organization is loaded after signing in.
        assertNull(Organization.current);

        MainActivity mainScreen = backToMain();
        assertTrue(mainScreen.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment) instanceof AdminAgendaFragment);
        await(() -> "Adam Správce".equals(String.valueOf(mainScreen.profileMenuItem.getTitle())));
    }

    @Test
    public void coordinatorFirstLoadsTheOrganizationThenGetsTheUserAgenda() {
        LoginActivity screen = signInThroughLoginScreen("DP_koordinator", "koord123");
        // Waited for rather than asserted, because the coordinator's sign-in goes on to load
        // organization 1 before the login screen finishes.
        await(screen::isFinishing);
        assertEquals("DP", Organization.current.abbreviation);
        assertEquals(1, Session.organizationId);

        MainActivity mainScreen = backToMain();
        assertTrue(mainScreen.getSupportFragmentManager().findFragmentById(R.id.framelayout_fragment) instanceof UserAgendaFragment);
        assertTrue(mainScreen.findViewById(R.id.button_AgUser).isEnabled());
    }

    @Test
    public void readerGetsTheUserAgendaWithoutTheUsersButton() {
        signInThroughLoginScreen("DP_ctenar", "ctenar123");
        MainActivity mainScreen = backToMain();
        // Readers get the same user agenda as the coordinator, but with the users button disabled.
        assertTrue(!mainScreen.findViewById(R.id.button_AgUser).isEnabled());
    }

    @Test
    public void wrongPasswordMarksThePasswordFieldAndLoadsNoSession() {
        LoginActivity screen = signInThroughLoginScreen("admin", "spatne");
        // A wrong password puts the error on the password field, leaves the session empty and
        // keeps the login screen open.
        assertEquals(screen.getString(R.string.error_incorrect_password), String.valueOf(screen.passwordInput.getError()));
        assertNull(Session.currentPerson);
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void signOutFromTheMainScreenOpensTheLoginScreenAgain() {
        signInThroughLoginScreen("admin", "admin123");
        MainActivity mainScreen = backToMain();
        // Clears the activities started so far, so next finds the login screen started by the
        // sign-out and not the one from the app start.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Menu menu = ((Toolbar) mainScreen.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        menu.performIdentifierAction(R.id.misignout, 0);
        await(() -> Session.currentPerson == null);

        assertEquals("OK", ShadowToast.getTextOfLatestToast());
        // Signing out resets the organization id to -1 as well as clearing the person.
        assertEquals(-1, Session.organizationId);
        next(LoginActivity.class);

        // A second sign-out with no session must still leave the person null without throwing.
        menu.performIdentifierAction(R.id.misignout, 0);
        assertNull(Session.currentPerson);
    }

    @Test
    public void organizationThatCannotBeLoadedKeepsTheLoginScreenOpen() {
        Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity screen = next(LoginActivity.class);
        // The service is stopped before the task runs, so the organization request for id 1 fails.
        service.stop();
        // The profile load is started directly for organization 1, with no sign-in before it.
        AsyncTask<Void, Void, Boolean> task = screen.new ProfileLoadTask(1).execute();
        await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(screen.isFinishing());
        assertNull(Organization.current);
    }

    /** The owner's profile, as the contacts provider of a device answers for it. */
    public static class ProfileProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query gets the same two rows, whatever the selection. Each row holds two
            // values in projection order, so the caller's projection must name exactly two columns
            // or addRow throws.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"jana.mala@example.cz", 1});
            cursor.addRow(new Object[] {"jana@example.org", 0});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsPermissionIsAskedAndOnceGrantedFillsTheEmailSuggestions() {
        // Registered under the contacts authority, so the login screen's profile query reaches
        // ProfileProvider.
        Robolectric.setupContentProvider(ProfileProvider.class, "com.android.contacts");
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertArrayEquals(new String[] {READ_CONTACTS}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CONTACTS);
        // Robolectric does not answer the permission request, so the grant is recorded first and
        // then the result is passed to the screen by hand.
        screen.onRequestPermissionsResult(0, new String[] {READ_CONTACTS}, new int[] {PackageManager.PERMISSION_GRANTED});

        await(() -> screen.emailInput.getAdapter() != null);
        ListAdapter suggestions = screen.emailInput.getAdapter();
        assertEquals(2, suggestions.getCount());
        // The suggestions keep the order in which ProfileProvider returned its rows.
        assertEquals("jana.mala@example.cz", suggestions.getItem(0));
    }

    @Test
    public void rationaleSnackbarAsksAgainWhenItsOkIsTapped() {
        // With the rationale flag set, the screen shows a snackbar first instead of requesting the
        // permission at once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(READ_CONTACTS, true);
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertNull(shadowOf(screen).getLastRequestedPermission());

        await(() -> screen.findViewById(android.support.design.R.id.snackbar_action) != null);
        assertEquals(screen.getString(R.string.permission_rationale), text(screen.getWindow().getDecorView(), android.support.design.R.id.snackbar_text));
        tap(screen, android.support.design.R.id.snackbar_action);

        assertArrayEquals(new String[] {READ_CONTACTS}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        // The snackbar goes away once its action has asked for the permission again.
        await(() -> screen.findViewById(android.support.design.R.id.snackbar_action) == null);
    }
}
