/*
 * Mirrors a category checkbox onto the checkboxes of its activities. Index k of categoryCheckBoxes
 * must match the k-th map entry, and activityCheckBoxes must hold each category's activities
 * contiguously in that same entry order.
 */
package app.activity;

import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.example.app_dobrometr.Souhrn_Projekt_PracovnikActivity;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class handles checking of the category CheckBoxes
 * - checking of one sets all CheckBoxes of the activities
 * in that category to the same state.
 */
public class SouhrnPracovnikCheckedListener implements CheckBox.OnCheckedChangeListener {

    public final Souhrn_Projekt_PracovnikActivity activity;

    public SouhrnPracovnikCheckedListener(Souhrn_Projekt_PracovnikActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // iterace přes CheckBoxy
        int index = 0;
        int index_Item = 0;
        // The loop stops at this count, so map entries without a matching box are never read.
        int lenght = activity.categoryCheckBoxes.length;

        // Example: the categories hold 2, 3 and 1 activities, and the second box is clicked. Entry
        // 0 does not match, so the offset becomes 2. Entry 1 matches, so boxes 2 to 4 are set.
        for (Map.Entry<Integer, List<JSONObject>> kategorieItem : activity.activitiesByCategory.entrySet())  {
            if (index >= lenght) {
                break;
            }
            // Reference comparison: the clicked view itself is looked up, not its id.
            if (buttonView == activity.categoryCheckBoxes[index]) {
                int countActivities = kategorieItem.getValue().size();
                // nastavení true/false CheckBoxů vybraného
                int indexActivity = index_Item;
                for (int iC = indexActivity; iC < indexActivity + countActivities; iC++) {
                    activity.activityCheckBoxes[iC].setChecked(((CheckBox) buttonView).isChecked());
                }
                break;
            } else {
                index_Item = index_Item + kategorieItem.getValue().size();
            }
            index++;
        }
    }

}
