/*
 * Lets the region spinner take a listener without reacting to its events.
 */
package app.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Ignores its constructor argument and selection events. Only the spinner position read at save
 * time matters.
 */
public class RegionSelectListener implements AdapterView.OnItemSelectedListener {
    /**
     * The argument is neither stored nor read.
     */
    public RegionSelectListener(CinnostDetailFragment.LoadRegionsTask loadRegionsTask) {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        /* no-op */
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        /* no-op */
    }
}
