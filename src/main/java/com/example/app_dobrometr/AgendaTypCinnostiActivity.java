/*
 * Shows one category item in two tabs, a CategoryItemFragment and a KategorieItemFragment, and
 * each receives the item's JSON text as an argument. onCreate parses the intent extra before it
 * builds the pager adapter, and that order must hold because the adapter's constructor reads
 * kategorieItem. The ViewPager and TabLayout are linked in both directions: a swipe moves the tab
 * indicator through TabLayoutOnPageChangeListener, and a tap on a tab moves the pager. SaveItem
 * only closes the screen.
 */
package com.example.app_dobrometr;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import app.activity.BaseActivity;
import app.activity.CategoryItemFragment;
import app.activity.KategorieItemFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class AgendaTypCinnostiActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TypCinnostiPagerAdapter pagerAdapter;
    public JSONObject kategorieItem;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agenda_typ_cinnosti);

        String args = getIntent().getStringExtra("string_jsonObject_KategorieItem");
        try {
            // an item without an id is treated as no item
            this.kategorieItem = new JSONObject(args);
            // getInt throws when id is absent or cannot be read as a number, and the catch then
            // leaves kategorieItem null.
            this.kategorieItem.getInt("id");
        } catch (JSONException e) {
            this.kategorieItem = null;
        }

        ImageButton btn = (ImageButton)findViewById(R.id.imageButton_KategorieItem_Save);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout_KategorieItem);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The page count comes from the tabs declared in the layout, so each tab added there adds
        // a page.
        pagerAdapter = new TypCinnostiPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // A tap on a tab moves the pager, and the listener above moves the tabs on a swipe, which
        // keeps both views on the same position.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
    }

    /**
     * Closes the screen and writes nothing itself.
     */
    public void SaveItem(View v)
    {
        this.finish();
    }


    /**
     * Both fragments are created once in the constructor and returned on every getItem call, so
     * position 0 always maps to the first instance and every other position to the second.
     */
    public class TypCinnostiPagerAdapter extends FragmentPagerAdapter {
        public int tabCount;
        public CategoryItemFragment firstTabFragment;
        public KategorieItemFragment secondTabFragment;

        public TypCinnostiPagerAdapter(FragmentManager fm, int tabCount) {
            super(fm);
            this.tabCount = tabCount;
            // Both fragments get the same JSON text but under different argument keys, and each
            // fragment must read back its own key.
            String param1 = AgendaTypCinnostiActivity.this.kategorieItem.toString();
            CategoryItemFragment first = new CategoryItemFragment();
            Bundle firstArgs = new Bundle();
            firstArgs.putString("param1_jsonObject_KategorieItem_AsString", param1);
            first.setArguments(firstArgs);
            this.firstTabFragment = first;
            String param2 = AgendaTypCinnostiActivity.this.kategorieItem.toString();
            KategorieItemFragment second = new KategorieItemFragment();
            Bundle secondArgs = new Bundle();
            secondArgs.putString("jsonObject_KategorieItem_AsString", param2);
            second.setArguments(secondArgs);
            this.secondTabFragment = second;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? firstTabFragment : secondTabFragment;
        }

        @Override
        public int getCount() {
            return tabCount;
        }

    }
}
