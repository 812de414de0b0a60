/*
 * Reacts to a pick in the fragment's project spinner. It reads the selected project's id_kategorie
 * from the fragment's projects array, shows it in categoryValue and starts a LoadActivityTypesTask
 * for that category. The listener reaches the fragment only through the LoadProjectsTask it is
 * given. projects must therefore already hold an entry for every spinner position when a selection
 * event arrives.
 */
package app.activity;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;

/**
 * Shows the chosen project's category and reloads the activity types for it.
 */
public class ProjectSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * Kept only to reach its fragment field.
     */
    public final CinnostDetailFragment.LoadProjectsTask projectTask;

    public ProjectSelectListener(CinnostDetailFragment.LoadProjectsTask loadProjectsTask) {
        this.projectTask = loadProjectsTask;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        try {
            // The index comes from the spinner, not from the position argument. A project without
            // id_kategorie leaves both the category text and the types unchanged.
            projectTask.fragment.categoryValue.setText(Integer.toString(projectTask.fragment.projects[projectTask.fragment.projectSpinner.getSelectedItemPosition()].getInt("id_kategorie")));
            // Built with the fragment as outer instance, so the task works on that fragment. A new
            // task starts on each selection, and nothing here cancels one that is still running.
            CinnostDetailFragment.LoadActivityTypesTask loadTypesTask = projectTask.fragment.new LoadActivityTypesTask(projectTask.fragment.projects[projectTask.fragment.projectSpinner.getSelectedItemPosition()].getInt("id_kategorie"));
            loadTypesTask.execute();
        } catch (JSONException err) {
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        // No-op
    }
}
