// Stand-in for the design library's TabLayout: its tabs are the child views declared in its layout;
// tapping one selects it and tells the listener.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

    /** A tab; d is its position. */
    public static class f {
        public final int d;
        public final View view;

        f(int position, View view) {
            this.d = position;
            this.view = view;
        }
    }

    /** Told when a tab is selected (a), unselected (b) and reselected (c). */
    public interface c_2 {
        void a(f tab);

        void b(f tab);

        void c(f tab);
    }

    /** Selects the tab of the page that a ViewPager turns to. */
    public static class g implements ViewPager.OnPageChangeListener {
        private final TabLayout tabLayout;

        public g(TabLayout tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onPageSelected(int position) {
            tabLayout.selectTab(position);
        }
    }

    private final List<f> tabs = new ArrayList<>();
    private int selected;
    private c_2 listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            View view = getChildAt(i);
            tabs.add(new f(position, view));
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
        }
        showSelection();
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void setOnTabSelectedListener(c_2 listener) {
        this.listener = listener;
    }

    public void selectTab(int position) {
        if (position == selected) {
            if (listener != null) {
                listener.c(tabs.get(position));
            }
            return;
        }
        int previous = selected;
        selected = position;
        showSelection();
        if (listener != null) {
            listener.b(tabs.get(previous));
            listener.a(tabs.get(position));
        }
    }

    private void showSelection() {
        for (f tab : tabs) {
            tab.view.setSelected(tab.d == selected);
        }
    }
}
