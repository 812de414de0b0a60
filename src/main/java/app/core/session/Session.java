package app.core.session;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the currently logged-in person and the id of their organization.
 */
public class Session {
    public static int organizationId;
    public static Person currentPerson = null;

    /**
     * Nastavit session podle JSON
     * Pokud chybí nejaka data v JSON, propaguje se JSONException.
     * @param data Data prihlaseneho uzivatele.
     */
    public static void loadSession (JSONObject data) {
        // All six keys are read before either static field is assigned, so a missing key leaves
        // currentPerson and organizationId unchanged.
        try {
            int id = data.getInt("id");
            String email = data.getString("login");
            String firstName = data.getString("jmeno");
            String lastName = data.getString("prijmeni");
            int role = data.getInt("role");
            int orgId = data.getInt("id_organizace");

            Session.currentPerson = new Person(id, email, firstName, lastName, role);
            Session.organizationId = orgId;

        } catch (JSONException ex) {
            // The JSONException reaches callers unwrapped and unchecked, even though loadSession
            // declares no throws clause.
            throw Session.<RuntimeException>rethrow(ex);
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown as it is; the return type
        // only lets callers write "throw".
        throw (T) thrown;
    }

}
