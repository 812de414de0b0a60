/*
 * Tests registering an organization from the login screen. The ARES lookup fills and locks the
 * form only for a known ICO. The save is refused until all three confirmation boxes are ticked,
 * and only then is a row written to the service's registration table.
 */
package com.example.app_dobrometr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegistrationTest extends AppTest {

    @Test
    public void aresFillsAKnownIcoAndTheRegistrationNeedsAllThreeConfirmations() {
        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityOrganizace_Item form = open(next(LoginActivity.class), R.id.button_registraceOrganizace, ActivityOrganizace_Item.class);
        // A form opened from the login screen is in agenda 1, the registration mode.
        assertEquals(1, form.agenda);

        form.icoField.setText("99999999");
        tap(form, R.id.button_NacistARES);
        // An unknown ICO leaves the name empty, the ARES box unticked and the ICO still editable.
        settle();
        assertEquals("", form.nameField.getText().toString());
        assertFalse(form.aresCheckBox.isChecked());
        assertTrue(form.icoField.isEnabled());

        form.icoField.setText("12345678");
        tap(form, R.id.button_NacistARES);
        await(form.aresCheckBox::isChecked);
        assertEquals("Spolek Dobrá vůle, z.s.", form.nameField.getText().toString());
        assertEquals("Praha", form.cityField.getText().toString());
        assertEquals("Korunní 1250/7", form.addressField.getText().toString());
        assertEquals("12000", form.postalCodeField.getText().toString());
        // After a successful lookup, name, ICO and postal code are locked so they stay as ARES
        // gave them.
        assertFalse(form.nameField.isEnabled() || form.icoField.isEnabled() || form.postalCodeField.isEnabled());
        assertEquals(View.VISIBLE, form.aresInfoView.getVisibility());

        form.abbreviationField.setText("SDV");
        form.firstNameField.setText("Věra");
        form.lastNameField.setText("Dobrá");
        form.confirmCheckBox1.setChecked(true);
        form.confirmCheckBox2.setChecked(true);
        tap(form, R.id.imageButton_OrganizaceItem_Save);
        assertEquals("Vyplňte povinné údaje - Potvrzení při registraci.", ShadowToast.getTextOfLatestToast());
        // The table still holds its two seeded rows, so the refused save wrote nothing.
        assertEquals(2, service.table("registrace").size());

        form.confirmCheckBox3.setChecked(true);
        tap(form, R.id.imageButton_OrganizaceItem_Save);
        await(form::isFinishing);
        // Index 2 is the first row after the two seeded ones.
        Map<String, Object> registration = service.table("registrace").get(2);
        assertEquals("Spolek Dobrá vůle, z.s.", registration.get("nazev"));
        assertEquals("Korunní 1250/7", registration.get("adresa"));
        assertEquals(true, registration.get("ares"));
        // A new registration is stored as not yet approved.
        assertEquals(0L, registration.get("status_schvalena"));
    }
}
