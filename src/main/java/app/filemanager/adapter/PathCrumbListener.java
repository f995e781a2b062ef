package app.filemanager.adapter;

import android.view.View;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.util.ArrayList;

/**
 * Navigates back to a breadcrumb level and opens that entry.
 */
public final class PathCrumbListener implements android.view.View.OnClickListener {

	public final BreadcrumbAdapter adapter;
	public final int level;
	public final FileEntry entry;

	public PathCrumbListener(BreadcrumbAdapter adapter, int level, FileEntry entry) {
		super();
		this.adapter = adapter;
		this.level = level;
		this.entry = entry;
	}

	@Override
    public void onClick(View v) {
        ArrayList<FileEntry> crumbs = adapter.crumbs;
        // drop every crumb after the clicked one
        crumbs.subList(level + 1, crumbs.size()).clear();
        adapter.notifyDataSetChanged();
        // Scrolls to the last remaining crumb.
        adapter.recyclerView.smoothScrollToPosition(adapter.crumbs.size() - 1);
        if (adapter.context instanceof FileManagerActivity) {
            // A search-root crumb reruns its search (the query is kept in id) instead of opening a folder.
            boolean isSearchRoot = "searchRoot".equals(entry.type);
            FileManagerActivity activity = (FileManagerActivity) adapter.context;
            if (isSearchRoot) {
                activity.searchAll(entry.id);
            } else {
                activity.loadFileList(entry);
            }
        }
    }
}
