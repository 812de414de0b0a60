// Stand-in for the support library's pager adapter over fragments: the pages of a ViewPager, each
// a fragment that a transaction on the fragment manager adds to the pager and shows or hides.
package a.b.g.a;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class r {
    private final k manager;
    private final List<f> pages = new ArrayList<>();

    public r(k manager) {
        this.manager = manager;
    }

    /** The fragment of the page at that position. */
    public abstract f getItem(int position);

    /** The number of pages. */
    public abstract int getCount();

    /** Adds every page to the container, showing only the page at that position. */
    public void addPages(ViewGroup container, int shown) {
        FragmentTransaction transaction = manager.platform().beginTransaction();
        for (int i = 0; i < getCount(); i++) {
            f page = getItem(i);
            pages.add(page);
            transaction.add(container.getId(), page);
            if (i != shown) {
                transaction.hide(page);
            }
        }
        transaction.commit();
    }

    /** Shows the page at that position and hides the others. */
    public void showPage(int position) {
        FragmentTransaction transaction = manager.platform().beginTransaction();
        for (int i = 0; i < pages.size(); i++) {
            if (i == position) {
                transaction.show(pages.get(i));
            } else {
                transaction.hide(pages.get(i));
            }
        }
        transaction.commit();
    }
}
