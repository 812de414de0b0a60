package app.activity;

import android.widget.RadioGroup;

import com.example.app_dobrometr.ProjektItemActivity;

import org.json.JSONException;

/**
 * This class handles cheking of the radio buttons
 * - checking of one shows the chosen category
 * in the category input.
 */
public class ProjektItemCheckedListener implements RadioGroup.OnCheckedChangeListener {

    public final ProjektItemActivity activity;

    public ProjektItemCheckedListener(ProjektItemActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup buttonGroup, int checkedId) {

        int buttonId = activity.categoryGroup.getCheckedRadioButtonId();

        try {
            // Reset the chosen category.
            activity.selectedIndex = -1;
            // Cleared first so that a failed lookup below leaves no stale category behind.
            activity.selectedCategory = null;

            // Find the chosen category.
            activity.selectedIndex = buttonId - 100;
            // Radio button ids are the category index plus 100, so id 102 selects categories[2].
            // Any index outside the array, including -101 when nothing is checked, throws
            // JSONException and leaves selectedCategory null.
            activity.selectedCategory = activity.categories.getJSONObject(activity.selectedIndex);

            // Show the chosen category in the button text.
            activity.categoryInput.setText("(" +
                    activity.selectedCategory.getInt("id") + ") " +
                    activity.selectedCategory.getString("oznaceni"));
        } catch (JSONException exception) {
        }
    }

}
