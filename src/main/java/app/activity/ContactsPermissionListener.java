package app.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.example.app_dobrometr.LoginActivity;

/**
 * This class handles clicks that request access to the contacts
 * from the login page of the app.
 */
public class ContactsPermissionListener implements View.OnClickListener {

    public final LoginActivity activity;

    public ContactsPermissionListener(LoginActivity activity) {
        this.activity = activity;
    }

    /**
     * An OnClickListener which requests the Contacts permission from the operating system.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(View view) {
        // requestPermissions exists only from API 23, hence the TargetApi mark.
        activity.requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, LoginActivity.PERMISSIONS_REQUEST_READ_CONTACTS);
    }

}
