package app.filemanager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;
import com.mivinex.topaz.R;

import java.util.ArrayList;

/**
 * The file manager's breadcrumb bar over the activity's path stack. Tapping a crumb goes back to
 * that level (PathCrumbListener).
 */
public class BreadcrumbAdapter extends RecyclerView.Adapter<BreadcrumbAdapter.CrumbHolder> {
    public final Context context;
    /**
     * The list is held as passed, not copied; changes made through the activity appear only after
     * a notify call on this adapter.
     */
    public final ArrayList<FileEntry> crumbs;
    /**
     * Set once the adapter is attached, and null before that.
     */
    public RecyclerView recyclerView;

    public BreadcrumbAdapter(FileManagerActivity context, ArrayList<FileEntry> crumbs) {
        this.context = context;
        this.crumbs = crumbs;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public CrumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.breadcrumb_item, parent, false);
        return new CrumbHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CrumbHolder holder, int position) {
        FileEntry entry = crumbs.get(position);
        holder.crumbName.setText(entry.displayName);
        // The listener takes the position and entry at bind time; they stay fixed until the row is
        // bound again.
        holder.crumbName.setOnClickListener(new PathCrumbListener(this, position, entry));
    }

    @Override
    public int getItemCount() {
        return crumbs.size();
    }

    public static class CrumbHolder extends RecyclerView.ViewHolder {
        public final TextView crumbName;

        public CrumbHolder(View itemView) {
            super(itemView);
            crumbName = (TextView) itemView.findViewById(R.id.crumbName);
        }
    }
}
