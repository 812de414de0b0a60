// Stand-in for the Dobrometr web service and for the ARES business register, which can't be
// reached here. It answers the calls of app.activity.DobrometrApi (POST /<call> with form
// parameters, JSON answers) and ARES look-ups (GET /ares?ico=..., XML answers), doing the work each
// call names on data kept in memory and seeded from stubs/service/data.txt.
// Start: java stubs/service/stub/DobrometrService.java [port, default 8080] [data file]
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.function.Predicate;

public class DobrometrService {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private HttpServer server;

    public DobrometrService(Path dataFile) throws IOException {
        List<Map<String, Object>> table = null;
        String[] fields = null;
        for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                table = rows(line.substring(1, line.indexOf(']')));
                fields = null;
            } else if (fields == null) {
                fields = line.split("\\|");
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, Object> record = new LinkedHashMap<>();
                for (int i = 0; i < fields.length; i++) {
                    record.put(fields[i], value(values[i]));
                }
                table.add(record);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/service/data.txt");
        port = new DobrometrService(data).start(port);
        System.out.println("Dobrometr service stand-in on http://localhost:" + port + "/, ARES on /ares");
    }

    /** Starts answering on that port (0: any free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of the records of a table, as the service holds them now. */
    public synchronized List<Map<String, Object>> table(String name) {
        return new ArrayList<>(rows(name));
    }

    private List<Map<String, Object>> rows(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String call = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        int code = 200;
        String type = "application/json";
        String body;
        try {
            if (call.equals("ares")) {
                type = "text/xml";
                body = ares(params.get("ico"));
                if (body == null) {
                    code = 404;
                    body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                            + "<are:Error xmlns:are=\"urn:stub:ares:odpoved\">IČO nenalezeno</are:Error>\n";
                }
            } else {
                Object answer = answer(call, new Params(params));
                if (answer == null) {
                    code = 404;
                    answer = status(0, "Neznámé volání: " + call);
                }
                body = json(answer);
            }
        } catch (RuntimeException e) {
            code = 400;
            body = json(status(0, "Chybný požadavek: " + e));
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String call, Params p) {
        switch (call) {
            case "login": {
                Map<String, Object> user = first("user", r -> text(r, "login").equals(p.text("login"))
                        && text(r, "heslo").equals(p.text("heslo")));
                if (user == null) {
                    return status(0, "Nesprávný login nebo heslo.");
                }
                Map<String, Object> profile = pick(user, "login", "jmeno", "prijmeni", "role", "id_organizace");
                profile.put("id", user.get("id_user"));
                Map<String, Object> answer = status(1, "Přihlášeno.");
                answer.put("user_profile", records(List.of(profile)));
                return answer;
            }
            case "getOrganization": {
                Map<String, Object> organization = first("organizace", r -> num(r, "id") == p.num("id"));
                return organization != null ? organization : status(0, "Organizace nenalezena.");
            }
            case "listOrganizations":
                return rows("organizace");
            case "listRegistrations":
                return rows("registrace");
            case "createRegistration": {
                Map<String, Object> registration = organization(p, "registrace");
                registration.put("dic", p.text("dic"));
                registration.put("psc", p.text("psc"));
                registration.put("ares", p.bool("ares"));
                registration.put("status_schvalena", 0L);
                return status(1, "Registrace čeká na schválení.");
            }
            case "updateRegistrationStatus": {
                Map<String, Object> registration = first("registrace", r -> num(r, "id") == p.num("id"));
                if (registration == null) {
                    return status(0, "Registrace nenalezena.");
                }
                registration.put("status_schvalena", p.num("status_schvalena"));
                return status(1, "Stav registrace změněn.");
            }
            case "createOrganization": {
                Map<String, Object> organization = organization(p, "organizace");
                organization.put("dic", "");
                organization.put("psc", "");
                organization.put("ares", p.bool("ares") ? 1L : 0L);
                return status(1, "Organizace vytvořena.");
            }
            case "listRegions":
                return rows("region");
            case "listOrganizationRegions":
                return where("organizace_region", r -> num(r, "id_organizace") == p.num("id_organizace"));
            case "deleteOrganizationRegion":
                rows("organizace_region").removeIf(r -> num(r, "id_organizace") == p.num("id_organizace"));
                return status(1, "Regiony organizace odebrány.");
            case "createOrganizationRegion":
                insert("organizace_region", "id_organizace", p.num("id_organizace"), "id_region", p.num("id_region"));
                return status(1, "Region přidán.");
            case "listCategories":
                return rows("kategorie");
            case "getCategory":
                return where("typ_aktivity", r -> num(r, "id_kategorie") == p.num("id_kategorie"));
            case "listActivityCategories": {
                List<Map<String, Object>> types = new ArrayList<>();
                for (Map<String, Object> type : rows("typ_aktivity")) {
                    Map<String, Object> copy = new LinkedHashMap<>(type);
                    copy.put("kategorie_oznaceni", category(num(type, "id_kategorie")).get("oznaceni"));
                    types.add(copy);
                }
                return types;
            }
            case "listProgramCategories": {
                Map<Long, Map<String, Object>> categories = new TreeMap<>();
                for (Map<String, Object> project : projects(p.num("id_organizace"))) {
                    categories.put(num(project, "id_kategorie"), pick(category(num(project, "id_kategorie")), "id", "oznaceni"));
                }
                return new ArrayList<>(categories.values());
            }
            case "listProjects": {
                List<Map<String, Object>> projects = new ArrayList<>();
                for (Map<String, Object> project : projects(p.num("id_organizace"))) {
                    projects.add(pick(project, "id", "id_kategorie", "oznaceni", "akreditace"));
                }
                return projects;
            }
            case "listProjectCategories": {
                List<Map<String, Object>> projects = new ArrayList<>();
                for (Map<String, Object> project : projects(p.num("id_organizace"))) {
                    Map<String, Object> copy = pick(project, "id", "id_kategorie", "oznaceni");
                    copy.put("oznacenikategorie", category(num(project, "id_kategorie")).get("oznaceni"));
                    copy.putAll(pick(project, "akreditace", "poznamka", "datum"));
                    projects.add(copy);
                }
                return projects;
            }
            case "createProject":
                insert("projekt", "id", nextId("projekt", "id"), "id_organizace", p.num("id_organizace"),
                        "id_kategorie", p.num("id_kategorie"), "oznaceni", p.text("oznaceni"),
                        "akreditace", p.bool("akreditace") ? 1L : 0L, "poznamka", p.text("poznamka"),
                        "datum", LocalDate.now().toString());
                return status(1, "Projekt uložen.");
            case "listWorkersByOrganization": {
                List<Map<String, Object>> workers = new ArrayList<>();
                for (Map<String, Object> worker : where("pracovnik", r -> num(r, "id_organizace") == p.num("id_organizace"))) {
                    workers.add(pick(worker, "id", "jmeno", "prijmeni"));
                }
                return workers;
            }
            case "createWorker":
                insert("pracovnik", "id", nextId("pracovnik", "id"), "id_organizace", p.num("id_organizace"),
                        "jmeno", p.text("jmeno"), "prijmeni", p.text("prijmeni"));
                return status(1, "Pracovník uložen.");
            case "listUsers":
                return users(r -> true);
            case "listUsersByOrganization":
                return users(r -> num(r, "id_organizace") == p.num("id_organizace"));
            case "createUser":
                if (first("user", r -> text(r, "login").equals(p.text("login"))) != null) {
                    return status(0, "Login " + p.text("login") + " už existuje.");
                }
                insert("user", "id_user", nextId("user", "id_user"), "login", p.text("login"), "heslo", p.text("heslo"),
                        "jmeno", p.text("jmeno"), "prijmeni", p.text("prijmeni"), "role", p.num("role"),
                        "id_organizace", p.num("id_organizace"));
                return status(1, "Uživatel uložen.");
            case "deleteUser":
                return rows("user").removeIf(r -> num(r, "id_user") == p.num("id_user"))
                        ? status(1, "Uživatel odstraněn.") : status(0, "Uživatel nenalezen.");
            case "listHourlyRates":
                return rows("sazba");
            case "listHourlyRatesByActivityType": {
                String date = isoDate(p.text("datum"));
                return where("sazba", r -> num(r, "id_typ_aktivity_obecne") == p.num("id_typ_aktivity_obecne")
                        && text(r, "platnost_od").compareTo(date) <= 0 && text(r, "platnost_do").compareTo(date) >= 0);
            }
            case "createHourlyRate":
                insert("sazba", "id", nextId("sazba", "id"), "id_typ_aktivity_obecne", p.num("id_typ_aktivity_obecne"),
                        "platnost_od", p.text("platnost_od"), "platnost_do", p.text("platnost_do"),
                        "cena_hodina", p.dbl("cena_hodina"));
                return status(1, "Hodinová sazba uložena.");
            case "getActivities":
                return records(where("aktivita", r -> num(r, "id_organizace") == p.num("id_organizace")));
            case "createActivityForWorker": {
                long organization = p.num("id_organizace");
                if (first("pracovnik", r -> num(r, "id") == p.num("id_pracovnik") && num(r, "id_organizace") == organization) == null) {
                    return status(0, "Pracovník nepatří k organizaci.");
                }
                return createActivity(p, p.num("id_pracovnik"), 1);
            }
            case "createActivitiesBulk":
                if (p.num("pocet_osob") < 1) {
                    return status(0, "Počet osob musí být alespoň 1.");
                }
                return createActivity(p, -1, p.num("pocet_osob"));
            case "getWorkerTotalSummary": {
                List<Map<String, Object>> activities = workerActivities(p);
                Map<String, Object> total = new LinkedHashMap<>();
                total.put("pocet_aktivit", (long) activities.size());
                total.put("pocet_hodin", sum(activities, "pocet_hodin"));
                total.put("suma_cena", sumPrice(activities));
                total.put("pocet_projektu", activities.stream().map(r -> r.get("id_projekt")).distinct().count());
                return records(List.of(total));
            }
            case "getWorkerSummary": {
                List<Map<String, Object>> lines = new ArrayList<>();
                for (Map<String, Object> activity : workerActivities(p)) {
                    Map<String, Object> line = pick(activity, "id");
                    line.put("id_projektu", activity.get("id_projekt"));
                    line.put("nazevprojektu", project(num(activity, "id_projekt")).get("oznaceni"));
                    line.putAll(pick(activity, "pocet_hodin", "cena"));
                    lines.add(line);
                }
                return records(lines);
            }
            case "getProjectSummary": {
                Map<String, Object> project = first("projekt", r -> num(r, "id") == p.num("id_projekt")
                        && num(r, "id_organizace") == p.num("id_organizace"));
                if (project == null) {
                    return records(List.of());
                }
                List<Map<String, Object>> activities = projectActivities(p);
                Map<String, Object> total = new LinkedHashMap<>();
                total.put("nazevprojektu", project.get("oznaceni"));
                total.put("pocetosob", sum(activities, "pocet_osob"));
                total.put("pocethodin", sum(activities, "pocet_hodin"));
                total.put("cena", sumPrice(activities));
                return records(List.of(total));
            }
            case "getProjectWorkersSummary": {
                List<Map<String, Object>> lines = new ArrayList<>();
                for (Map<String, Object> activity : projectActivities(p)) {
                    Map<String, Object> worker = first("pracovnik", r -> num(r, "id") == num(activity, "id_pracovnik"));
                    Map<String, Object> line = pick(activity, "id", "id_pracovnik");
                    line.put("jmeno", worker == null ? "" : worker.get("jmeno"));
                    line.put("prijmeni", worker == null ? "" : worker.get("prijmeni"));
                    line.put("nazevprojektu", project(num(activity, "id_projekt")).get("oznaceni"));
                    line.putAll(pick(activity, "popis", "datum", "pocet_hodin", "cena"));
                    lines.add(line);
                }
                return records(lines);
            }
            default:
                return null;
        }
    }

    // ---- the work behind the calls

    private Map<String, Object> organization(Params p, String table) {
        return insert(table, "id", nextId(table, "id"), "nazev", p.text("nazev"), "zkratka", p.text("zkratka"),
                "ico", p.text("ico"), "forma", p.text("forma"), "adresa", p.text("adresa"), "mesto", p.text("mesto"),
                "jmeno", p.text("jmeno"), "prijmeni", p.text("prijmeni"), "telefon", p.text("telefon"),
                "email", p.text("email"), "velikost_organizace_pocet_zamestnancu",
                p.bool("velikost_organizace_pocet_zamestnancu") ? 1L : 0L);
    }

    private Map<String, Object> createActivity(Params p, long worker, long people) {
        long organization = p.num("id_organizace");
        Map<String, Object> type = first("typ_aktivity", r -> num(r, "id") == p.num("id_typ_aktivity"));
        if (type == null) {
            return status(0, "Neznámý typ aktivity.");
        }
        if (first("projekt", r -> num(r, "id") == p.num("id_projekt") && num(r, "id_organizace") == organization) == null) {
            return status(0, "Projekt nepatří k organizaci.");
        }
        if (p.num("pocet_hodin") < 1) {
            return status(0, "Počet hodin musí být alespoň 1.");
        }
        insert("aktivita", "id", nextId("aktivita", "id"), "id_organizace", organization, "id_region", p.num("id_region"),
                "pocet_hodin", p.num("pocet_hodin"), "popis", type.get("oznaceni"), "id_pracovnik", worker,
                "datum", p.text("datum"), "pocet_osob", people, "id_typ_aktivity", p.num("id_typ_aktivity"),
                "cena", p.dbl("cena"), "id_projekt", p.num("id_projekt"));
        return status(1, "Aktivita uložena.");
    }

    private List<Map<String, Object>> workerActivities(Params p) {
        return where("aktivita", r -> num(r, "id_pracovnik") == p.num("id_pracovnik") && inPeriod(r, p));
    }

    private List<Map<String, Object>> projectActivities(Params p) {
        return where("aktivita", r -> num(r, "id_projekt") == p.num("id_projekt")
                && num(r, "id_organizace") == p.num("id_organizace") && inPeriod(r, p));
    }

    private static boolean inPeriod(Map<String, Object> activity, Params p) {
        String date = text(activity, "datum");
        return date.compareTo(p.text("od")) >= 0 && date.compareTo(p.text("do")) <= 0;
    }

    /** The organisation's projects, ordered by category, then id. */
    private List<Map<String, Object>> projects(long organization) {
        List<Map<String, Object>> projects = where("projekt", r -> num(r, "id_organizace") == organization);
        projects.sort(Comparator.<Map<String, Object>>comparingLong(r -> num(r, "id_kategorie")).thenComparingLong(r -> num(r, "id")));
        return projects;
    }

    private Map<String, Object> project(long id) {
        return Objects.requireNonNull(first("projekt", r -> num(r, "id") == id), "projekt " + id);
    }

    private Map<String, Object> category(long id) {
        return Objects.requireNonNull(first("kategorie", r -> num(r, "id") == id), "kategorie " + id);
    }

    private List<Map<String, Object>> users(Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> users = new ArrayList<>();
        for (Map<String, Object> user : where("user", filter)) {
            users.add(pick(user, "id_user", "login", "jmeno", "prijmeni", "role", "id_organizace"));
        }
        return users;
    }

    /** The ARES answer for that IČO, or null when the register doesn't hold it. */
    private String ares(String ico) {
        Map<String, Object> record = first("ares", r -> text(r, "are:ICO").equals(ico));
        if (record == null) {
            return null;
        }
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<are:Ares_odpovedi xmlns:are=\"urn:stub:ares:odpoved\" xmlns:dtt=\"urn:stub:ares:datove_typy\">\n"
                + "<are:Odpoved>\n<are:Zaznam>\n");
        for (Map.Entry<String, Object> field : record.entrySet()) {
            xml.append('<').append(field.getKey()).append('>')
                    .append(String.valueOf(field.getValue()).replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(field.getKey()).append(">\n");
        }
        return xml.append("</are:Zaznam>\n</are:Odpoved>\n</are:Ares_odpovedi>\n").toString();
    }

    /** A date as yyyy-MM-dd, from that form or from java.util.Date.toString() text. */
    private static String isoDate(String text) {
        String[] parts = text.trim().split("\\s+");
        if (parts.length < 6) {
            return LocalDate.parse(text.trim()).toString();
        }
        for (Month month : Month.values()) {
            if (month.getDisplayName(TextStyle.SHORT, Locale.US).equals(parts[1])) {
                return LocalDate.of(Integer.parseInt(parts[5]), month, Integer.parseInt(parts[2])).toString();
            }
        }
        throw new IllegalArgumentException("datum " + text);
    }

    // ---- records

    private Map<String, Object> first(String table, Predicate<Map<String, Object>> filter) {
        for (Map<String, Object> record : rows(table)) {
            if (filter.test(record)) {
                return record;
            }
        }
        return null;
    }

    private List<Map<String, Object>> where(String table, Predicate<Map<String, Object>> filter) {
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> record : rows(table)) {
            if (filter.test(record)) {
                found.add(record);
            }
        }
        return found;
    }

    private Map<String, Object> insert(String table, Object... fields) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < fields.length; i += 2) {
            record.put((String) fields[i], fields[i + 1]);
        }
        rows(table).add(record);
        return record;
    }

    private long nextId(String table, String field) {
        long max = 0;
        for (Map<String, Object> record : rows(table)) {
            max = Math.max(max, num(record, field));
        }
        return max + 1;
    }

    private static Map<String, Object> pick(Map<String, Object> record, String... fields) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String field : fields) {
            copy.put(field, record.get(field));
        }
        return copy;
    }

    private static long sum(List<Map<String, Object>> records, String field) {
        long sum = 0;
        for (Map<String, Object> record : records) {
            sum += num(record, field);
        }
        return sum;
    }

    private static double sumPrice(List<Map<String, Object>> records) {
        double sum = 0;
        for (Map<String, Object> record : records) {
            sum += ((Number) record.get("cena")).doubleValue();
        }
        return sum;
    }

    private static long num(Map<String, Object> record, String field) {
        return ((Number) record.get(field)).longValue();
    }

    private static String text(Map<String, Object> record, String field) {
        return String.valueOf(record.get(field));
    }

    private static Map<String, Object> records(List<Map<String, Object>> records) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("records", records);
        return answer;
    }

    private static Map<String, Object> status(int status, String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", status);
        answer.put("message", message);
        return answer;
    }

    /** A field of the data file: a whole number, a decimal, true/false or text. */
    private static Object value(String text) {
        if (text.equals("true") || text.equals("false")) {
            return Boolean.valueOf(text);
        }
        if (text.matches("-?(0|[1-9][0-9]{0,17})")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?(0|[1-9][0-9]*)\\.[0-9]+")) {
            return Double.valueOf(text);
        }
        return text;
    }

    // ---- requests and answers

    private static void parse(String encoded, Map<String, String> params) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** The parameters of a call; a missing one throws. */
    private static final class Params {
        private final Map<String, String> values;

        Params(Map<String, String> values) {
            this.values = values;
        }

        String text(String name) {
            return Objects.requireNonNull(values.get(name), "parametr " + name);
        }

        long num(String name) {
            return Long.parseLong(text(name));
        }

        double dbl(String name) {
            return Double.parseDouble(text(name));
        }

        boolean bool(String name) {
            return text(name).equals("true") || text(name).equals("1");
        }
    }

    private static String json(Object value) {
        StringBuilder out = new StringBuilder();
        json(value, out);
        return out.toString();
    }

    private static void json(Object value, StringBuilder out) {
        if (value instanceof Map) {
            out.append('{');
            String separator = "";
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(separator);
                json(String.valueOf(entry.getKey()), out);
                out.append(':');
                json(entry.getValue(), out);
                separator = ",";
            }
            out.append('}');
        } else if (value instanceof List) {
            out.append('[');
            String separator = "";
            for (Object item : (List<?>) value) {
                out.append(separator);
                json(item, out);
                separator = ",";
            }
            out.append(']');
        } else if (value instanceof Number || value instanceof Boolean) {
            out.append(value);
        } else if (value == null) {
            out.append("null");
        } else {
            out.append('"');
            for (char c : value.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    out.append('\\').append(c);
                } else if (c < 0x20) {
                    out.append(String.format("\\u%04x", (int) c));
                } else {
                    out.append(c);
                }
            }
            out.append('"');
        }
    }
}
