/*
 * Lists the training plans in a vertical RecyclerView and rebuilds that list when a result comes
 * back for request code 400. onCreateView inflates the layout, keeps the list in a field and gives
 * it a fresh TrainingPlanAdapter. onActivityResult uses the same field, so it depends on the view
 * having been created first.
 */
package app.exercise.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.TrainingPlanAdapter;

import pl.zenteno.android.fitwoman.R;

/**
 * The training plans as cards; a plan chosen in PlanDetailsActivity (result 400) refreshes them.
 */
public class PlanFragment extends Fragment {

    public RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_plan, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new TrainingPlanAdapter(this, recyclerView));
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400) {
            // A new adapter replaces the old one, so every row is bound again. The result code and
            // data are not looked at, and any other request code leaves the list unchanged.
            recyclerView.setAdapter(new TrainingPlanAdapter(this, recyclerView));
        }
    }
}
