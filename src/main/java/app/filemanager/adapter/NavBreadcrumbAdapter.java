package app.filemanager.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.filemanager.dialog.SelectDestinationDialog;

import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * The destination picker's breadcrumb bar. Tapping a crumb drops the crumbs after it and lists
 * that folder in the picker.
 */
public class NavBreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.CrumbHolder> {
    /**
     * Held by reference, so a tapped crumb truncates the caller's list as well as the bar.
     */
    public final SelectDestinationDialog picker;
    public final ArrayList<FileEntry> crumbs;

    public NavBreadcrumbAdapter(SelectDestinationDialog picker, ArrayList<FileEntry> crumbs) {
        this.picker = picker;
        this.crumbs = crumbs;
    }

    @NonNull
    @Override
    public BreadcrumbAdapter.CrumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(picker.activity).inflate(R.layout.breadcrumb_item, parent, false);
        return new BreadcrumbAdapter.CrumbHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull BreadcrumbAdapter.CrumbHolder holder, final int position) {
        final FileEntry entry = crumbs.get(position);
        holder.crumbName.setText(entry.displayName);
        holder.crumbName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears through a subList view, which removes the tail from crumbs itself. With 4
                // crumbs, tapping position 1 leaves positions 0 and 1. Tapping the last crumb
                // clears an empty range.
                crumbs.subList(position + 1, crumbs.size()).clear();
                // The item count has changed, so the whole bar is rebound.
                notifyDataSetChanged();
                picker.loadFolder(entry.id, entry.parentPath, entry.path);
            }
        });
    }

    @Override
    public int getItemCount() {
        return crumbs.size();
    }
}
