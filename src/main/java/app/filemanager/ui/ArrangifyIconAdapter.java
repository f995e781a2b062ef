/*
 * Reuses the AccountsAdapter behaviour for Arrangify, passing every constructor argument through
 * unchanged and overriding only the fallback icon id, which it sets to R.id.arrangifyIcon.
 */
package app.filemanager.ui;

import android.content.Context;

import app.filemanager.adapter.AccountsAdapter;
import app.filemanager.adapter.NamedEntry;

import com.mivinex.topaz.R;

import java.util.ArrayList;

public class ArrangifyIconAdapter extends AccountsAdapter {
    public ArrangifyIconAdapter(Context context, ArrayList<NamedEntry> entries, String userName, String role) {
        super(context, entries, userName, role);
    }

    @Override
    public int getFallbackIconId() {
        return R.id.arrangifyIcon;
    }
}
