/*
 * Item-selection listener whose two callbacks do nothing. It can be set on a spinner when a
 * listener object is needed but selections should have no effect.
 */
package app.activity;

import android.view.View;
import android.widget.AdapterView;

import com.example.app_dobrometr.ActivityHodinovaSazbaItem;

public class EmptyItemSelectedListener implements AdapterView.OnItemSelectedListener {
    /**
     * The task argument is accepted but not stored or used.
     */
    public EmptyItemSelectedListener(ActivityHodinovaSazbaItem.LoadTypesTask loadTypesTask) {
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
