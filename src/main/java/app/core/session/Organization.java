package app.core.session;

import org.json.JSONException;
import org.json.JSONObject;

public class Organization {
    public int id;
    public String abbreviation;
    /**
     * Singleton
     */
    public static Organization current;

    /**
     * Only id and abbreviation are kept; every other argument is accepted but discarded.
     */
    public Organization(
            int id, String name, String abbreviation, String identificationNumber, String legalForm,
            String address, String city, String representativeFirstName, String representativeLastName,
            String representativePhone, String representativeEmail,
            int orgSize) {
        this.id = id;
        this.abbreviation = abbreviation;
    }

    /**
     * Nastavit singleton (static) organizaci podle JSON objektu.
     * Pokud chybí nejaka data v JSON, nastavi se null a vyhodi se JSONException.
     * @param data Data organizace.
     * @throws JSONException Kdyz nejsou nastavena
     */
    public static void setCurrentFromJson(JSONObject data) throws JSONException {
        try {
            // All keys are read before the constructor runs, so one missing or wrongly typed key
            // throws before current is replaced.
            current = new Organization(
                    /*id*/                           data.getInt("id"),
                    /*name*/                         data.getString("nazev"),
                    /*abbreviation*/                 data.getString("zkratka"),
                    /*identificationNumber*/         data.getString("ico"),
                    /*legalForm*/                    data.getString("forma"),
                    /*address*/                      data.getString("adresa"),
                    /*city*/                         data.getString("mesto"),
                    /*representativeFirstName*/      data.getString("jmeno"),
                    /*representativeLastName*/       data.getString("prijmeni"),
                    /*representativePhone*/          data.getString("telefon"),
                    /*representativeEmail*/          data.getString("email"),
                    /*orgSize*/                      data.getInt("velikost_organizace_pocet_zamestnancu")
            );
        } catch (JSONException ex) {
            // Clear current so that a failed load never leaves the previous organization in place,
            // then let the caller handle the exception.
            current = null;
            throw ex;
        }
    }
}
