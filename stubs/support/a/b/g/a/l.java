// Stand-in for the support library's fragment manager: hands the work on to the platform's
// android.app.FragmentManager.
package a.b.g.a;

import android.app.FragmentManager;

public class l extends k {
    private final FragmentManager manager;

    public l(FragmentManager manager) {
        this.manager = manager;
    }

    @Override
    public FragmentManager platform() {
        return manager;
    }
}
