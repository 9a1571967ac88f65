package nl.cytelio.android.evt_leveranciers_app.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.cytelio.android.evt_leveranciers_app.R;
import nl.cytelio.android.evt_leveranciers_app.activities.EvtActivity;
import nl.cytelio.android.evt_leveranciers_app.activities.MainActivity;
import nl.cytelio.android.evt_leveranciers_app.entities.User;
import nl.cytelio.android.evt_leveranciers_app.helpers.PrefUtils;

/**
 * Adapter for list with users.
 */
public class UsersAdapter extends BaseAdapter
{
	/**
	 * List of users.
	 */
    private List<User> users = new ArrayList<>();
    /**
     * Used for inflating the list item layouts.
     */
    private LayoutInflater inflater;
    /**
     * The activity this adapter is used in.
     * Used for showing dialogs, requesting permissions and starting activities.
     */
    private EvtActivity callingActivity;

    /**
     * Instantiate the adapter with a list of users and the calling activity.
     * @param users The list of users.
     * @param callingActivity The activity in which this adapter should be used.
     */
    public UsersAdapter(List<User> users, EvtActivity callingActivity)
    {
        this.users = users;
        this.callingActivity = callingActivity;
        inflater = (LayoutInflater) callingActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @return The size of the list of users.
     */
    @Override
    public int getCount()
    {
        return users.size();
    }

    /**
     * @return Null.
     * @param position The position the item will be found at.
     */
    @Override
    public Object getItem(int position)
    {
        return null;
    }

    /**
     * @return The position of the item.
     * @param position The position of the user from its list.
     */
    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * @return The generated {@link View} with the proper username and its click listener.
     * @param position The position of the user from its list.
     * @param convertView The view that can be reused if possible.
     * @param parent The parent ViewGroup.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        TextView rowView = (TextView) convertView;
        if(rowView == null)
        {
            rowView = (TextView) inflater.inflate(R.layout.list_item_simple, parent, false);
        }

        // getItem returns null, so the username is read from the users list directly.
        rowView.setText(users.get(position).getUsername());
        // A new listener is set on every bind so a recycled row acts on the user it now shows.
        rowView.setOnClickListener(createListItemOnClickListener(position));

        return rowView;
    }

    /**
     * Creates the click listener for the user item.
     * @param position The position of the list element. Used for retrieving user details.
     * @return The defined {@link android.view.View.OnClickListener}
     */
    @NonNull
    private View.OnClickListener createListItemOnClickListener(final int position)
    {
        return new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The active user is stored first, then the permission is checked, then
                // MainActivity starts; a failure in either of the first two steps stops before
                // navigation.
                try
                {
                    // If storing the active user fails, an error dialog is shown and the main
                    // activity is not started.
                    PrefUtils.setActiveUserId(users.get(position).getId());
                } catch (Exception e)
                {
                    callingActivity.showAlertDialogWithOk("Error", "Error while setting active user.");
                    return;
                }

                // Request the permission for writing to the external storage if needed.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && requestWriteExternalStoragePermission())
                    return;

                // Proceed to main activity if the permission was requested before, or if build version is
                // lower than Marshmallow.
                Intent startMainActivityIntent = new Intent(callingActivity, MainActivity.class);
                callingActivity.startActivity(startMainActivityIntent);
            }
        };
    }

    /**
     * Requests the write permission for the external storage, unless it has been requested before.
     * @return Whether the permission needed to be requested, or the check failed.
     */
    private boolean requestWriteExternalStoragePermission()
    {
        // Starts as true so that an exception while checking still counts as a pending request,
        // which keeps the caller from starting the main activity.
        boolean requestingForPermission = true;
        try
        {
            // When the preference reports an earlier request, no new request is made and false is
            // returned.
            if(!PrefUtils.getRequestedPermissionWriteExternalStorage())
            {
                // The request code identifies this request in the activity's permission result
                // callback.
                ActivityCompat.requestPermissions(callingActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    EvtActivity.PERMISSION_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
            else
            {
                requestingForPermission = false;
            }
        } catch (Exception e)
        {
            // The dialog is shown and true is still returned.
            callingActivity.showAlertDialogWithOk("Error", "Error while requesting existing permissions.");
        }
        return requestingForPermission;
    }
}
