/*
 * Shows support messages as list rows, each with the title and detail on two lines. Rows flagged
 * alignEnd sit at the end edge with an accent background. The constructor copies the list into an
 * array, and getView reads that array by position.
 */
package app.support;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivinex.topaz.R;

import java.util.ArrayList;

public class SupportListAdapter extends ArrayAdapter<SupportItem> {

  public SupportItem[] items;

  @Override
  public View getView(final int position, View view, final ViewGroup parent) {
    // items is null only when the list was empty; ArrayAdapter then reports a count of 0, so no
    // rows are requested.
    if (items != null) {
      if (view == null)
        view =
            LayoutInflater.from(getContext())
                .inflate(R.layout.support_list_item, parent, false);

      final TextView supportTextView = view.findViewById(R.id.supportTextView);
      supportTextView.setText(items[position].title + "\n" + items[position].detail);
      final int alignment;
      // End-aligned rows also get the accent background; a recycled row's background is
      // cleared first.
      supportTextView.setBackgroundResource(0);
      // alignEnd must be non-null, because it is unboxed here.
      if (items[position].alignEnd) {
        supportTextView.setBackgroundResource(R.color.colorAccent);
        alignment = Gravity.END;
      } else
        alignment = Gravity.START;
      supportTextView.setGravity(alignment);
    }
    return view;
  }

  public SupportListAdapter(
          final Context context, final ArrayList<SupportItem> items, final String email) {
    super(context, 0, items);
    if (items.size() != 0) {
      this.items = new SupportItem[items.size()];
      this.items = items.toArray(this.items);
    } else
      this.items = null;
  }
}
