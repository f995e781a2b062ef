package app.filemanager.adapter;

/**
 * A Dropbox team group offered when creating a team folder.
 */
public class GroupOption {
    public String id;
    public String label;
    /**
     * Starts false and is changed only by the check box in GroupOptionAdapter.
     */
    public boolean checked;
}
