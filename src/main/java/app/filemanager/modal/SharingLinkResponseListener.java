/*
 * Handles the response that fetches a sharing link for the cast play modal. It stores the link as
 * the modal's contentId, or shows the server's error, and then opens the play modal. Parse
 * failures show a generic error without opening it. The progress is hidden in every case.
 */
package app.filemanager.modal;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinex.topaz.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public final class SharingLinkResponseListener implements com.android.volley.Response.Listener {
    public final CastPlayModal castPlayModal;

    public SharingLinkResponseListener(CastPlayModal castPlayModal) {
        this.castPlayModal = castPlayModal;
    }

    @Override
    public final void onResponse(Object obj) {
        CastPlayModal castPlayModal = this.castPlayModal;
        JSONObject response = (JSONObject) obj;
        try {
            JSONObject jSONObject = response.getJSONObject("result");
            // A result without a success key counts as success; for example, a result holding only
            // sharingLink x sets contentId to x.
            if (!jSONObject.has("success") || Boolean.parseBoolean(jSONObject.getString("success"))) {
                castPlayModal.contentId = jSONObject.getString("sharingLink");
            } else {
                ((TextView) castPlayModal.dialogView.findViewById(R.id.errorMessage)).setText(jSONObject.getString("error"));
            }
            // Reached on both branches, so after a server error the modal still opens, with
            // contentId unchanged and the message shown.
            castPlayModal.showPlayModal();
        } catch (JSONException unused) {
            Log.v("Permissions", "Error parsing response: " + response.toString());
            ((TextView) castPlayModal.dialogView.findViewById(R.id.errorMessage)).setText(castPlayModal.activity.getString(R.string.generic_error));
        } catch (Throwable th) {
            Activity activity = castPlayModal.activity;
            Toast.makeText(activity, activity.getString(R.string.app_crash_error), Toast.LENGTH_LONG).show();
            StringWriter writer = new StringWriter();
            th.printStackTrace(new PrintWriter(writer));
            castPlayModal.activity.reportCrash("populateSharingLink\t" + writer.toString());
        } finally {
            castPlayModal.hideProgress();
        }
    }
}
