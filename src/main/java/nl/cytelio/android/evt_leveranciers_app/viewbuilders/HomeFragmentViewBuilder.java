/*
 * Fills the home tab with the active user's name, target database, debtor number and last product
 * sync time, plus the app's version name and a logo chosen from the target database. On Android
 * 4.1 and later it also sets the tab's background drawable.
 */
package nl.cytelio.android.evt_leveranciers_app.viewbuilders;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.User;
import nl.cytelio.android.evt_leveranciers_app.helpers.PhpHelper;

public class HomeFragmentViewBuilder extends ViewBuilder {
    public HomeFragmentViewBuilder(final View baseView, final EvtActivity callingActivity) {
        super(baseView, callingActivity);
    }

    /**
     * Looks up every view from baseView first, so all these ids must exist in the inflated layout;
     * returns the same baseView after filling it.
     */
    @Override
    public View buildView() {
        // Find views for OS version specific settings
        RelativeLayout tabHomeLayout = (RelativeLayout) this.baseView.findViewById(R.id.layout_tab_home);
        // Find the regular views
        TextView nameValueText = (TextView) this.baseView.findViewById(R.id.text_name_value);
        TextView supplierValueText = (TextView) this.baseView.findViewById(R.id.text_supplier_value);
        TextView debitorNumberValueText = (TextView) this.baseView.findViewById(R.id.text_debitor_number_value);
        TextView lastSyncValueText = (TextView) this.baseView.findViewById(R.id.text_last_sync_value);
        TextView appVersionValueText = (TextView) this.baseView.findViewById(R.id.text_app_version_value);
        ImageView supplierImageView = (ImageView) this.baseView.findViewById(R.id.image_supplier_logo);

        // These settings are only applicable from OS version 16 and above
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Background image
            tabHomeLayout.setBackground(activity.getResources().getDrawable(R.drawable.dash_background));
        }
        // Fill the regular views with the necessary data
        User activeUser = activity.getActiveUser();

        nameValueText.setText(activeUser.getNaam());
        supplierValueText.setText(activeUser.getTargetDatabase());
        debitorNumberValueText.setText(activeUser.getDebiteurnummer());

        // Only the product sync time is shown as the last sync; if it was never set, the view's
        // text is left unchanged.
        Date lastSyncDate = activeUser.getLastSync_producten();
        if(lastSyncDate != null)
            lastSyncValueText.setText(PhpHelper.convertJavaDateToSimpleDateTime(lastSyncDate));

        try{
            // The version comes from this package's own PackageInfo; NameNotFoundException falls
            // back to the string_unknown resource.
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            appVersionValueText.setText(packageInfo.versionName);
        }
        catch(PackageManager.NameNotFoundException e){
            appVersionValueText.setText(activity.getResources().getText(R.string.string_unknown));
        }

        // Set the supplier logo, we're supplier specific
        int logoId = -1;
        // Maps the target database name to a logo index; any other name leaves -1, so the second
        // switch sets no image and the view keeps whatever drawable it had.
        switch(activeUser.getTargetDatabase()) {
            case "esschert":
                logoId = 0;
                break;
            case "velda":
                logoId = 1;
                break;
            case "tersteege":
                logoId = 2;
                break;
        }
        // Indexes 0, 1 and 2 pick the logo drawable that matches the name found by the first
        // switch.
        switch(logoId) {
            case 0:
                supplierImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.esschert_logo));
                break;
            case 1:
                supplierImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.velda_logo));
                break;
            case 2:
                supplierImageView.setImageDrawable(activity.getResources().getDrawable(R.drawable.tersteege_logo));
                break;
        }

        return this.baseView;
    }
}
