// Stand-in for the support library's ViewPager: shows one page of its adapter at a time and tells
// the page-change listeners in S when the page changes.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import a.b.g.a.r;

import java.util.List;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    /** The page-change listeners. */
    public List<OnPageChangeListener> S;

    private r adapter;
    private int currentItem;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getId() == NO_ID) {
            setId(generateViewId());
        }
    }

    public void setAdapter(r adapter) {
        this.adapter = adapter;
        currentItem = 0;
        adapter.addPages(this, currentItem);
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item == currentItem || item < 0 || item >= adapter.getCount()) {
            return;
        }
        currentItem = item;
        adapter.showPage(item);
        if (S != null) {
            for (OnPageChangeListener listener : S) {
                listener.onPageSelected(item);
            }
        }
    }
}
