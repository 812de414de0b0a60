/*
 * Fetches one organisation's record as XML from the ARES lookup address and flattens it into a map
 * from element name to text. fetchAresData builds the address from the property plus an encoded
 * ico query. It reads the answer with a pull parser and remembers the last opened element, so each
 * non-blank text lands under that element's name. The class holds no state; each call opens and
 * disconnects its own connection.
 */
package data.remote.ares.client;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the ARES business register for one organisation. The register's address is the system
 * property ares.url, by default this machine.
 */
public class ConnectionOpener {
    public static final String DEFAULT_URL = "http://localhost:8080/ares";

    /**
     * Returns the answer's elements, each name with its prefix (are:Obchodni_firma, dtt:PSC…),
     * mapped to its text. An IČO the register doesn't know throws.
     */
    public static Map<String, String> fetchAresData(String ico) throws IOException, XmlPullParserException {
        // The ico is URL-encoded, so a space or other reserved character cannot break the query.
        URL url = new URL(System.getProperty("ares.url", DEFAULT_URL) + "?ico=" + URLEncoder.encode(ico, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(30000);
        // getInputStream throws an IOException when the answer carries an error status, so no map
        // is built in that case.
        try (InputStream in = connection.getInputStream()) {
            // Namespaces are not processed, so each name keeps its prefix.
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            Map<String, String> data = new HashMap<>();
            // Not cleared at END_TAG, so text that follows a closing tag is filed under the
            // element opened last.
            String element = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    element = parser.getName();
                } else if (event == XmlPullParser.TEXT && element != null && !parser.isWhitespace()) {
                    // A repeated element name keeps only its last text, since put replaces the
                    // value; two dtt:PSC elements leave the second one's text.
                    data.put(element, parser.getText());
                }
            }
            return data;
        } finally {
            connection.disconnect();
        }
    }
}
