// Stand-in for the dialog library's launcher: plain AlertDialogs for the update and rate-us prompts.
package com.eos.ui.demo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.eos.ui.demo.dialog.UpdateDialog;
import com.eos.ui.demo.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * showUpdate shows a two-button dialog calling the listener's onUpdate or onCancel, returning
 * silently on malformed JSON; showPraise shows one whose Rate button opens the store page,
 * attaching the dismiss listener only when non-null.
 */
public class DialogLauncher {
    /** Shows the update dialog only when extraData holds "show_update":1. */
    public static void showUpdate(Context context, String tag, String extraData,
                                  final UpdateDialog.UpdateListener listener) {
        try {
            if (new JSONObject(extraData).optInt("show_update") != 1) {
                return;
            }
        } catch (JSONException e) {
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("A new version is available.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onUpdate();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onCancel();
                    }
                })
                .show();
    }

    public static void showPraise(final Context context, String tag,
                                  DialogInterface.OnDismissListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage("Enjoying the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openStore(context, context.getPackageName());
                    }
                })
                .setNegativeButton("Later", null)
                .create();
        if (listener != null) {
            dialog.setOnDismissListener(listener);
        }
        dialog.show();
    }
}
