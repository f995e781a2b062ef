/*
 * Shows string items in a list or spinner under readable labels. Both getView and getDropDownView
 * let ArrayAdapter produce the TextView, then replace its text with getDisplayLabel of the item,
 * cut to at most maxLength characters.
 */
package app.filemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class DisplayLabelAdapter extends ArrayAdapter<String> {
	public final int maxLength;
	/**
	 * This is the same list handed to super, so position indexes the same items the base adapter
	 * binds.
	 */
	public final List<String> items;

	public DisplayLabelAdapter(
			Context context
			, int textViewResourceId
			, List list
			, int maxLength
	) {
		super(context, textViewResourceId, list);
		this.items = list;
		this.maxLength = maxLength;
	}

	/**
	 * Known keys map to labels, for example "allGdrive" becomes "All GDrive". Any other string is
	 * returned unchanged, and a null item throws NullPointerException at the switch.
	 */
	public final String getDisplayLabel(String tempItem) {
		switch (tempItem) {
			case "allS3drive":
				tempItem = "All S3Drive";
				break;
			case "allGdrive":
				tempItem = "All GDrive";
				break;
			case "allDrives":
				tempItem = "All Drives";
				break;
			case "allOnedrive":
				tempItem = "All OneDrive";
				break;
			case "allDropbox":
				tempItem = "All Dropbox";
				break;
			case "allBox":
				tempItem = "All Box";
				break;
		}
		return tempItem;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView tempView = (TextView) super.getView(position, convertView, parent);
		String tempItem = items.get(position);
		tempItem=getDisplayLabel(tempItem);
		// With maxLength 6, "All Dropbox" is shown as "All Dr", while "All Box" (7 characters)
		// becomes "All Bo".
		tempView.setText((tempItem.length() > maxLength) ? tempItem.substring(0, maxLength) : tempItem);
		return tempView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tempView = (TextView) super.getView(position, convertView, parent);
		String tempItem = items.get(position);
		tempItem=getDisplayLabel(tempItem);
		tempView.setText((tempItem.length() > maxLength) ? tempItem.substring(0, maxLength) : tempItem);
		return tempView;
	}
}
