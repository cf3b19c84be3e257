// Stand-in for the rate-dialog library, which can't be had: a small dialog that asks the user to
// rate the app, remembers in the app's preferences that it was rated, and opens the app's store
// page. With canExit it also offers to leave, which finishes the activity.
package company.librate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class RateDialog {
    private static final String KEY_RATED = "librate_is_rated";

    private final Context context;
    private final boolean canExit;

    /**
     * The second argument is not used by this stand-in.
     */
    public RateDialog(Context context, String unused, boolean canExit) {
        this.context = context;
        this.canExit = canExit;
    }

    public boolean isRate() {
        return preferences().getBoolean(KEY_RATED, false);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("Do you like it? Please rate it in the store.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences().edit().putBoolean(KEY_RATED, true).apply();
                        Uri page = Uri.parse("market://details?id=" + context.getPackageName());
                        context.startActivity(new Intent(Intent.ACTION_VIEW, page));
                    }
                })
                .setNegativeButton("Later", null);
        if (canExit) {
            builder.setNeutralButton("Exit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
        }
        builder.show();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("librate", Context.MODE_PRIVATE);
    }
}
