// Stand-in for the support library's dialog fragment: a fragment without a view that shows the
// dialog p0 makes while it is added, and removes itself when that dialog is dismissed.
package a.b.g.a;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class d extends f implements DialogInterface.OnDismissListener {
    private Dialog dialog;

    /** Makes the dialog. */
    public Dialog p0(Bundle savedInstanceState) {
        return new Dialog(f());
    }

    /** Shows the dialog fragment under that tag. */
    public void q0(k manager, String tag) {
        manager.platform().beginTransaction().add(this, tag).commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (dialog == null) {
            dialog = p0(null);
            dialog.setOnDismissListener(this);
        }
        dialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dismissed) {
        if (isAdded()) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
