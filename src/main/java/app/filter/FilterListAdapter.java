/*
 * Shows filter entries as list rows. Each row displays the id, then the type and label separated
 * by a tab. Its edit and remove icons pass the row's id and the adapter's title to the dashboard
 * activity. getView reads rows from an array copied from the list at construction.
 */
package app.filter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.topaz.R;

import java.util.ArrayList;

public class FilterListAdapter extends ArrayAdapter<FilterItem> {

    public final String title;
    public final Context context;
    public FilterItem[] filters;

    public FilterListAdapter(Context context, final ArrayList<FilterItem> filterList, String title) {
        super(context, 0, filterList);
        // An empty list leaves filters null, and getView then returns convertView without filling
        // it.
        if (filterList.size() != 0) {
            filters = new FilterItem[filterList.size()];
            // toArray fills the presized array and returns it, so filters holds the items in list
            // order.
            filters = filterList.toArray(filters);
        } else {
            filters = null;
        }
        this.context = context;
        this.title = title;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (filters != null) {
            // Rows are recycled: a layout is inflated only when no view is passed in, and every
            // field is rewritten on each call.
            if (convertView==null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.filter_list_item, parent, false);
            }
            TextView rowIdView = convertView.findViewById(R.id.rowIdView);
            // Prefixing an empty string turns the int id into text, which the click listeners
            // parse back. For example, id 7 shows "7", and an edit tap calls updateFilter(7).
            rowIdView.setText("" + filters[position].id);
            TextView filterTextView = convertView.findViewById(R.id.filterTextView);
            // For example, type 2 and label "Price" display as "2\tPrice".
            filterTextView.setText(filters[position].type + "\t" + filters[position].label);
            ImageView editFilterView = convertView.findViewById(R.id.editFilter);
            // New listeners are attached on every bind, replacing those of the recycled row, so a
            // tap always acts on the id the row now shows.
            editFilterView.setOnClickListener(new EditFilterClickListener(this, rowIdView, position));
            ImageView removeFilterView = convertView.findViewById(R.id.removeFilter);
            removeFilterView.setOnClickListener(new RemoveFilterClickListener(this, rowIdView, position));
        }
        return convertView;
    }
}
