/*
 * Wraps each call of the Dobrometr service in a typed Java method. Every public method lists its
 * arguments as alternating parameter names and values and passes them to object or array. Both of
 * those go through post and then parse the answer, as a JSON object or as a JSON array. post
 * builds a form-encoded body, opens a fresh connection to baseUrl plus the call name, sends the
 * body and returns the whole answer as text. Date arguments are turned into text by date before
 * they join the parameters. Beyond baseUrl, which is fixed at construction, calls share no state.
 */
package app.activity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Client of the Dobrometr web service. Each call posts its arguments as request parameters to
 * the service's address followed by the call's name, on the calling (background) thread, and
 * returns the JSON answer. The address is the system property dobrometr.api.url, by default this
 * machine. Any failure throws.
 */
public class DobrometrApi {
    /**
     * Used when the system property is unset; it already ends with a slash, so the constructor
     * adds none.
     */
    public static final String DEFAULT_URL = "http://localhost:8080/";

    /**
     * Always ends with '/', so appending a call name makes that name the last path segment. It is
     * read once, so changing the property later does not affect an existing instance.
     */
    public final String baseUrl;

    public DobrometrApi() {
        // Read at construction: the tests set this property before each run, so a new instance
        // reaches their local service.
        String url = System.getProperty("dobrometr.api.url", DEFAULT_URL);
        // A property value without the final slash gets one, so a base ending in /api becomes
        // /api/ and a call becomes /api/listUsers.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /**
     * The password goes in the request body as the parameter heslo. The answer's shape is not
     * checked here; callers read user_profile.records from it, as the tests' signIn does.
     */
    public JSONObject login(String login, String password) throws IOException, JSONException {
        return object("login", "login", login, "heslo", password);
    }

    public JSONObject getOrganization(int id) throws IOException, JSONException {
        return object("getOrganization", "id", id);
    }

    public JSONArray listOrganizations() throws IOException, JSONException {
        return array("listOrganizations");
    }

    public JSONArray listRegistrations() throws IOException, JSONException {
        return array("listRegistrations");
    }

    /**
     * The Boolean arguments may be null, and post sends a null as the four letters null, otherwise
     * as true or false. dic is sent here, but createOrganization has no such parameter.
     */
    public JSONObject createRegistration(String name, String abbreviation, String ico, String dic, String legalForm,
                                         String address, String postalCode, String city, String firstName,
                                         String lastName, String phone, String email, Boolean moreThanTen,
                                         Boolean aresLoaded) throws IOException, JSONException {
        return object("createRegistration", "nazev", name, "zkratka", abbreviation, "ico", ico, "dic", dic,
                "forma", legalForm, "adresa", address, "psc", postalCode, "mesto", city, "jmeno", firstName,
                "prijmeni", lastName, "telefon", phone, "email", email,
                "velikost_organizace_pocet_zamestnancu", moreThanTen, "ares", aresLoaded);
    }

    /**
     * Both numbers go out as decimal text; what each action value means is decided by the service.
     */
    public JSONObject updateRegistrationStatus(int id, int action) throws IOException, JSONException {
        return object("updateRegistrationStatus", "id", id, "status_schvalena", action);
    }

    public JSONObject createOrganization(String name, String shortName, String ico, String legalForm, String address,
                                         String city, String firstName, String lastName, String phone, String email,
                                         Boolean largeOrganization, Boolean ares) throws IOException, JSONException {
        return object("createOrganization", "nazev", name, "zkratka", shortName, "ico", ico, "forma", legalForm,
                "adresa", address, "mesto", city, "jmeno", firstName, "prijmeni", lastName, "telefon", phone,
                "email", email, "velikost_organizace_pocet_zamestnancu", largeOrganization, "ares", ares);
    }

    public JSONArray listRegions() throws IOException, JSONException {
        return array("listRegions");
    }

    public JSONArray listOrganizationRegions(int orgId) throws IOException, JSONException {
        return array("listOrganizationRegions", "id_organizace", orgId);
    }

    /**
     * Only the organisation id is sent, so this call names no single region.
     */
    public JSONObject deleteOrganizationRegion(int orgId) throws IOException, JSONException {
        return object("deleteOrganizationRegion", "id_organizace", orgId);
    }

    public JSONObject createOrganizationRegion(int orgId, int regionId) throws IOException, JSONException {
        return object("createOrganizationRegion", "id_organizace", orgId, "id_region", regionId);
    }

    public JSONArray listCategories() throws IOException, JSONException {
        return array("listCategories");
    }

    /**
     * The answer is parsed as an array even though the call fetches one category, so an answer
     * that is a JSON object fails with JSONException.
     */
    public JSONArray getCategory(int categoryId) throws IOException, JSONException {
        return array("getCategory", "id_kategorie", categoryId);
    }

    public JSONArray listActivityCategories() throws IOException, JSONException {
        return array("listActivityCategories");
    }

    public JSONArray listProgramCategories(int orgId) throws IOException, JSONException {
        return array("listProgramCategories", "id_organizace", orgId);
    }

    public JSONArray listProjects(int orgId) throws IOException, JSONException {
        return array("listProjects", "id_organizace", orgId);
    }

    public JSONArray listProjectCategories(int orgId) throws IOException, JSONException {
        return array("listProjectCategories", "id_organizace", orgId);
    }

    public JSONObject createProject(int orgId, String name, int categoryId, boolean accredited, String note)
            throws IOException, JSONException {
        return object("createProject", "id_organizace", orgId, "oznaceni", name, "id_kategorie", categoryId,
                "akreditace", accredited, "poznamka", note);
    }

    public JSONArray listWorkersByOrganization(int orgId) throws IOException, JSONException {
        return array("listWorkersByOrganization", "id_organizace", orgId);
    }

    public JSONObject createWorker(int orgId, String name, String surname) throws IOException, JSONException {
        return object("createWorker", "id_organizace", orgId, "jmeno", name, "prijmeni", surname);
    }

    public JSONArray listUsers() throws IOException, JSONException {
        return array("listUsers");
    }

    public JSONArray listUsersByOrganization(int orgId) throws IOException, JSONException {
        return array("listUsersByOrganization", "id_organizace", orgId);
    }

    public JSONObject createUser(int orgId, String firstName, String surname, String login, String password, int role)
            throws IOException, JSONException {
        return object("createUser", "id_organizace", orgId, "jmeno", firstName, "prijmeni", surname,
                "login", login, "heslo", password, "role", role);
    }

    public JSONObject deleteUser(int idUser) throws IOException, JSONException {
        return object("deleteUser", "id_user", idUser);
    }

    public JSONArray listHourlyRates() throws IOException, JSONException {
        return array("listHourlyRates");
    }

    /**
     * Unlike createHourlyRate, the date arrives as text and is passed on unchanged, so the caller
     * must already match the service's format.
     */
    public JSONArray listHourlyRatesByActivityType(int typeId, String date) throws IOException, JSONException {
        return array("listHourlyRatesByActivityType", "id_typ_aktivity_obecne", typeId, "datum", date);
    }

    /**
     * Both dates go through date, so the service sees yyyy-MM-dd text. The price is sent as Java
     * prints a double: 175.5 stays 175.5 and 150 becomes 150.0.
     */
    public JSONObject createHourlyRate(Date from, Date to, double price, int typeId) throws IOException, JSONException {
        return object("createHourlyRate", "platnost_od", date(from), "platnost_do", date(to), "cena_hodina", price,
                "id_typ_aktivity_obecne", typeId);
    }

    public JSONObject getActivities(int orgId) throws IOException, JSONException {
        return object("getActivities", "id_organizace", orgId);
    }

    public JSONObject createActivityForWorker(int orgId, Date date, int hours, int workerId, int typeId, int projectId,
                                              double price, int regionId) throws IOException, JSONException {
        return object("createActivityForWorker", "id_organizace", orgId, "datum", date(date), "pocet_hodin", hours,
                "id_pracovnik", workerId, "id_typ_aktivity", typeId, "id_projekt", projectId, "cena", price,
                "id_region", regionId);
    }

    /**
     * Takes the same parameters as createActivityForWorker, except that a head count sent as
     * pocet_osob replaces the worker id.
     */
    public JSONObject createActivitiesBulk(int orgId, Date date, int hours, int people, int typeId, int projectId,
                                           double price, int regionId) throws IOException, JSONException {
        return object("createActivitiesBulk", "id_organizace", orgId, "datum", date(date), "pocet_hodin", hours,
                "pocet_osob", people, "id_typ_aktivity", typeId, "id_projekt", projectId, "cena", price,
                "id_region", regionId);
    }

    /**
     * from and to are passed through as given, without formatting.
     */
    public JSONObject getWorkerTotalSummary(int workerId, String from, String to) throws IOException, JSONException {
        return object("getWorkerTotalSummary", "id_pracovnik", workerId, "od", from, "do", to);
    }

    public JSONObject getWorkerSummary(int workerId, String from, String to) throws IOException, JSONException {
        return object("getWorkerSummary", "id_pracovnik", workerId, "od", from, "do", to);
    }

    public JSONObject getProjectSummary(int orgId, int projectId, String from, String to)
            throws IOException, JSONException {
        return object("getProjectSummary", "id_organizace", orgId, "id_projekt", projectId, "od", from, "do", to);
    }

    public JSONObject getProjectWorkersSummary(int orgId, int projectId, String from, String to)
            throws IOException, JSONException {
        return object("getProjectWorkersSummary", "id_organizace", orgId, "id_projekt", projectId, "od", from,
                "do", to);
    }

    /**
     * Throws JSONException when the answer text is not a JSON object, and an empty body is one
     * such case.
     */
    private JSONObject object(String call, Object... params) throws IOException, JSONException {
        return new JSONObject(post(call, params));
    }

    private JSONArray array(String call, Object... params) throws IOException, JSONException {
        return new JSONArray(post(call, params));
    }

    /**
     * Builds a new formatter on each call, because SimpleDateFormat keeps mutable state and is not
     * meant to be shared across threads. Locale.US keeps the digits ASCII, and the date is read in
     * the default time zone.
     */
    private static String date(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /** Posts the name/value pairs in params, form-encoded, and returns the answer's text. */
    private String post(String call, Object... params) throws IOException {
        // params must alternate name and value. An odd count makes params[i + 1] run past the end
        // and throw ArrayIndexOutOfBoundsException before any connection opens.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < params.length; i += 2) {
            // The separator goes only between pairs, so an empty params gives an empty body.
            if (body.length() > 0) {
                body.append('&');
            }
            // Only values are URL-encoded; names are appended as given. Each value goes through
            // String.valueOf, so the pairs (id, 7) and (od, "a b") become id=7&od=a+b, and a null
            // value becomes null.
            body.append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
        }
        // Opens a new connection for every call; nothing is pooled or kept between calls.
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + call).openConnection();
        try {
            // Allows ten seconds to connect and thirty to read. Exceeding either throws
            // SocketTimeoutException, an IOException, to the caller.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            // Must be set before getOutputStream, which otherwise refuses to send a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Closing the stream before asking for the response code completes the request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Only 200 counts as success. Any other code, 201 included, throws with the call name,
            // for example listUsers: HTTP 500, and the body is not read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(call + ": HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Reads until the stream reports its end, keeping the whole answer in memory.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    answer.write(buffer, 0, n);
                }
                // Decodes the answer as UTF-8, whatever charset the response declares.
                return answer.toString("UTF-8");
            }
        } finally {
            // Runs on both success and throw, so the connection is always released.
            connection.disconnect();
        }
    }
}
