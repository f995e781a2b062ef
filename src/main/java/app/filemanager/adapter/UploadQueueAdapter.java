/*
 * Lists URIs queued for upload. getView looks up each URI's display name through the content
 * resolver, falling back to the URI's last path segment. Each row gets a remove button that
 * deletes its position from the uris list and refreshes the list. That list is the one handed to
 * ArrayAdapter, so removals change the adapter's data directly.
 */
package app.filemanager.adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

public class UploadQueueAdapter extends ArrayAdapter<Uri> {

    public final Context context;
    public final ArrayList<Uri> uris;

    public UploadQueueAdapter(Context context, ArrayList<Uri> uris) {
        super(context, 0, uris);
        this.context=context;
        this.uris = uris;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Uri uri = getItem(position);
        if(convertView==null) {
            LayoutInflater inflater=LayoutInflater.from(getContext());
            convertView=inflater.inflate(R.layout.modal_upload_list_item, parent, false);
        }

        String name;
        // A query runs for every bind. The cursor is closed once the row has been filled in.
        Cursor cursor = context.getContentResolver()
                .query(uri, null, null, null, null);
        cursor.moveToFirst();
        int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
        // getColumnIndex returns -1 when the provider has no DISPLAY_NAME column. A URI ending in
        // "/files/42" would then show as "42".
        if (nameIndex == -1) {
            name = uri.getLastPathSegment();
        } else {
            name = cursor.getString(nameIndex);
        }

        TextView uploadFileName=(TextView) convertView.findViewById(R.id.uploadFileName);
        ImageButton removeButton=(ImageButton)convertView.findViewById(R.id.removeButton);
        uploadFileName.setText(name);
        removeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Removal only happens when this adapter lives in a FileManagerActivity. In any
                // other context the button does nothing.
                if(context instanceof FileManagerActivity)
                {
                    // position is fixed when the row is bound. notifyDataSetChanged rebinds the
                    // rows, so the remaining rows get listeners with updated positions.
                    uris.remove(position);
                    notifyDataSetChanged();
                }
            }
        });
        cursor.close();
        return convertView;
    }
}
