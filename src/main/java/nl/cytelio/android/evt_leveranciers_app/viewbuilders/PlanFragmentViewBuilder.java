package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.view.View;
import android.widget.ListView;

import com.activeandroid.query.Select;

import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.adapters.ShelfplansAdapter;
import nl.cytelio.android.evt_leveranciers_app.entities.Schappenplan;

/**
 * Algemeen handelingen voor schappenplan scherm
 */
public class PlanFragmentViewBuilder extends ViewBuilder {

    public PlanFragmentViewBuilder(View baseView, EvtActivity callingActivity) {
        super(baseView, callingActivity);
    }

    /**
     * Laad alle schappenplan records uit de database en toon deze lijst
     */
    @Override
    public View buildView() {
        // Haal data op uit de tabel
        final List<Schappenplan> allShelfplans = new Select().from(Schappenplan.class).execute();

        // Koppel de adapter
        final ListView shelfplansListView = baseView.findViewById(R.id.list_view_plan);
        // All records come from one query with no ordering, so row order is whatever the database
        // returns. An empty table gives an empty list.
        final ShelfplansAdapter shelfplansAdapter = new ShelfplansAdapter(allShelfplans, activity);
        shelfplansListView.setAdapter(shelfplansAdapter);

        return baseView;
    }
}
