/*
 * Shows one row per StorageUsage: a drive logo chosen by driveType, the drive name, and
 * "used/total" text. It also shows a progress bar with used space as a whole percentage. The
 * static formatSize helper turns both byte counts into short strings with decimal unit prefixes.
 * The Context field is kept only to read the localized "used" string.
 */
package app.filemanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mivinex.topaz.R;

import java.text.StringCharacterIterator;
import java.util.ArrayList;

public class UsageChartAdapter extends ArrayAdapter<StorageUsage> {

    public final Context context;

    public UsageChartAdapter(Context context, ArrayList<StorageUsage> usages) {
        super(context, 0, usages);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final StorageUsage item = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.usage_chart_item, parent, false);
        }
        ImageView driveLogo = (ImageView) convertView.findViewById(R.id.driveLogo);
        TextView driveName = (TextView) convertView.findViewById(R.id.driveName);
        TextView usageText = (TextView) convertView.findViewById(R.id.usageText);
        ProgressBar usageProgressBar = (ProgressBar) convertView.findViewById(R.id.stats_progressbar);

        int logo;
        // Matching is exact and case-sensitive. An unknown type clears the image drawable and
        // any background set on a recycled view.
        switch (item.driveType) {
            case "gdrive":
                logo = R.drawable.drive;
                driveLogo.setBackgroundResource(logo);
                break;
            case "box":
                logo = 2131230829;
                driveLogo.setBackgroundResource(logo);
                break;
            case "onedrive":
                logo = R.drawable.onedrive;
                driveLogo.setBackgroundResource(logo);
                break;
            case "dropbox":
                logo = R.drawable.dropbox;
                driveLogo.setBackgroundResource(logo);
                break;
            case "unix":
                logo = R.drawable.arrangify_logo;
                driveLogo.setBackgroundResource(logo);
                break;
            case "s3drive":
                logo = R.drawable.amazon;
                driveLogo.setBackgroundResource(logo);
                break;
            default:
                driveLogo.setImageDrawable(null);
                driveLogo.setBackground(null);
        }

        driveName.setText(item.driveName);
        usageText.setText(formatSize(item.usedSpace) + "/" + formatSize(item.totalSpace) + " " + context.getString(R.string.used_text) );
        // The percentage is truncated, not rounded: 250 used of 1000 gives 25, and 9 of 1000 gives
        // 0. If totalSpace is 0 the double division gives NaN or Infinity. The int cast turns NaN
        // into 0 and positive Infinity into Integer.MAX_VALUE.
        int value = (int)((double) item.usedSpace/(double) item.totalSpace*100.0);
        // show at least a sliver of progress
        usageProgressBar.setProgress(value != 0? value:1);

        return convertView;
    }

    // Formats a byte count with decimal (SI) unit prefixes
    public static String formatSize(long bytes) {
        // Magnitudes below 1000 are printed exactly in bytes, with no decimal place.
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        // The iterator starts on 'k', so a value that passes the first check is already treated as
        // kilobytes. Each further loop step moves one prefix on.
        StringCharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // The bound 999,950 is where bytes/1000.0 would round to "1000.0" under %.1f, so such
        // values move up a unit. For example, 999,950 becomes 999 with 'M' and prints "1.0 MB". By
        // contrast, 1,500,000 becomes 1500 with 'M' and prints "1.5 MB", and 999,949 stays on 'k'
        // and prints "999.9 kB".
        while (bytes <= -999_950 || bytes >= 999_950) {
            // Integer division truncates at each step, so the printed figure can fall below the
            // exact value by the dropped remainder.
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }
}
