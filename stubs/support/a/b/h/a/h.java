// Stand-in for the support library's activity base class, written for this app: a platform
// Activity whose i() gives its fragment manager.
package a.b.h.a;

import android.app.Activity;

import a.b.g.a.k;
import a.b.g.a.l;

public class h extends Activity {
    private l fragmentManager;

    /** The fragment manager of this activity, an l over the platform's FragmentManager. */
    public k i() {
        if (fragmentManager == null) {
            fragmentManager = new l(getFragmentManager());
        }
        return fragmentManager;
    }
}
