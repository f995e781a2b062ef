/*
 * Shows a read-only details dialog for the activity's selected item: name, modified date,
 * provider, shared drive, account, path and, for anything not of type "dir", a size. The
 * constructor resolves account, provider and shared drive name, falling back to the activity's own
 * account and provider when the item lacks them. showDetailsModal then fills the inflated layout
 * and shows it with a single full-width OK button. formatFileSize is a static helper that turns a
 * byte count into a decimal-unit label.
 */
package app.filemanager.dialog;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.filemanager.adapter.FileEntry;
import app.util.CrashReporter;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.io.StringWriter;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class FileDetailsDialog {
    public final FileManagerActivity activity;
    public final FileEntry fileInfo;
    public final String accountName;
    public final String sharedDriveName;
    public final String provider;

    public FileDetailsDialog(FileManagerActivity activity) {
        this.activity = activity;
        //determine the account selected item belongs to
        fileInfo = activity.selectedItem;
        // The literal text "null" is treated like a missing value, so the shared drive line is
        // left blank instead of showing that word.
        sharedDriveName = fileInfo.getThumbnailUrl() == null || fileInfo.getThumbnailUrl().equals("null")
                ? ""  : fileInfo.getThumbnailUrl();

        accountName = fileInfo.getSourceDrive() == null ? activity.accountName  : fileInfo.getSourceDrive();
        provider = fileInfo.getDescription() == null ? activity.provider  : fileInfo.getDescription();
    }

    public void showDetailsModal() {
        try {
            LayoutInflater inflater = activity.getLayoutInflater();

            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.CustomAlertDialogLight);
            builder.setTitle(R.string.details);

            // Inflated against modalContainer with attachToRoot false, so layout params resolve
            // without adding the view to the activity.
            View dialogView = inflater.inflate(R.layout.modal_file_details, activity.modalContainer, false);
            builder.setView(dialogView);

            TextView nameView = dialogView.findViewById(R.id.fileName);
            nameView.setText(fileInfo.getDisplayName());

            TextView dateView = dialogView.findViewById(R.id.fileDate);
            dateView.setText(fileInfo.getModifiedDate());

            //provider
            TextView providerView = dialogView.findViewById(R.id.fileProvider);
            providerView.setText(provider);

            //shared drive
            TextView sharedDriveView = dialogView.findViewById(R.id.fileSharedDriveName);
            sharedDriveView.setText(sharedDriveName);

            TextView accountView = dialogView.findViewById(R.id.fileAccount);
            accountView.setText(accountName);

            TextView pathView = dialogView.findViewById(R.id.filePath);
            // The path field is filled from getSizeLabel (a search result's path in its drive, which
            // listings do not fill: their entries show getPath) and the size from getParentId.
            pathView.setText(fileInfo.getSizeLabel() == null ? fileInfo.getPath() : fileInfo.getSizeLabel());

            //file size
            if (!fileInfo.getType().equals("dir")) {
                dialogView.findViewById(R.id.sizeContainer).setVisibility(View.VISIBLE);
                TextView sizeView = dialogView.findViewById(R.id.fileSize);
                // A blank or whitespace-only value, or one that is not a plain integer (for
                // example "12.5" or "abc"), leaves the size empty instead of failing the dialog.
                if ((fileInfo.getParentId() != null) && !fileInfo.getParentId().trim().equals("")) {
                    try {
                        String f_size = formatFileSize(Long.parseLong(fileInfo.getParentId()));
                        sizeView.setText(f_size);
                    } catch (NumberFormatException ne) {
                        sizeView.setText("");
                    }
                } else {
                    sizeView.setText("");
                }
            } else  {
                // Entries of type "dir" get no size row at all.
                dialogView.findViewById(R.id.sizeContainer).setVisibility(View.GONE);
            }
            DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            };
            builder.setNeutralButton(R.string.ok, cancelListener);
            AlertDialog alert = builder.create();

            alert.show();


            //stretch the Ok button width to fill up the space
            Button okButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            // This runs after show because getButton may return null before then; the cast expects
            // the button bar to lay its buttons out in a LinearLayout, and any ClassCastException
            // would be reported by the catch below.
            LinearLayout.LayoutParams okLayoutParams = (LinearLayout.LayoutParams)okButton.getLayoutParams();
            okLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            okButton.setLayoutParams(okLayoutParams);
        } catch(Throwable e) {
            StringWriter reportWriter = CrashReporter.createReportWriter(activity, R.string.app_crash_error, activity, Toast.LENGTH_LONG);
            CrashReporter.writeException(reportWriter, e);
            CrashReporter.sendReport(reportWriter, CrashReporter.reportPrefix("showDetailsModal\t"), activity);
        }
    }


    /**
     * Uses powers of 1000 with units k, M, G, T, P, E. Values strictly between -1000 and 1000
     * print as bytes, e.g. 512 gives "512 B". Larger magnitudes are integer-divided by 1000 per
     * step while at or beyond 999,950, and the label shows one more division as a decimal: 1,500
     * gives "1.5 kB", and 2,500,000 becomes 2,500 and prints "2.5 MB". The cut-off moves values
     * that would round to "1000.0" up a unit: 999,950 becomes 999 and prints "1.0 MB", while
     * 999,949 prints "999.9 kB". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long size) {
        if (-1000 < size && size < 1000) {
            return size + " B";
        }
        CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        while (size <= -999_950 || size >= 999_950) {
            size /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", size / 1000.0, ci.current());
    }
}
