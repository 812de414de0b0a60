// Stand-in for the support library's fragment transaction begun on a fragment manager: hands the
// work on to a platform android.app.FragmentTransaction.
package a.b.g.a;

import android.app.FragmentTransaction;

public class b_2 extends t {
    private final FragmentTransaction transaction;

    public b_2(l manager) {
        transaction = manager.platform().beginTransaction();
    }

    @Override
    public t d(int containerViewId, f fragment) {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    @Override
    public t b(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    @Override
    public int c() {
        return transaction.commit();
    }
}
