package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.content.Context;
import android.view.View;

import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;

/**
 * Contract voor iedere builder om een view te maken
 */
public abstract class ViewBuilder {
    /**
     * Both fields hold the same activity object; activityContext only exposes it as a Context.
     */
    protected Context activityContext;
    protected EvtActivity activity;
    protected View baseView;

    public ViewBuilder(View baseView, EvtActivity callingActivity) {
        this.baseView = baseView;
        this.activityContext = callingActivity;
        this.activity = callingActivity;
    }

    /**
     * Every subclass returns baseView after setting it up.
     */
    public abstract View buildView();
}
