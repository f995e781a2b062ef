package app.filemanager.adapter;

import java.util.Comparator;
import java.util.Objects;

/**
 * One file or folder of a listing, a breadcrumb or a search result. The listing parsers store
 * the size in parentId, the parent's id in owner, the virtual parent id in parentPath, the
 * shared folder/drive id in extension, the shared drive name in thumbnailUrl, the account in
 * sourceDrive and the provider in description.
 */
public class FileEntry {
    public String id;
    public String displayName;
    public String path;
    public String type;
    public String parentId;
    public String owner;
    public String parentPath;
    public String sourceDrive;
    public String description;
    public String extension;
    public String thumbnailUrl;
    public String modifiedDate;
    public String sizeLabel;
    /** The listing's own "yyyy-MM-dd HH:mm:ss" date (modifiedDate is in the user's format, which may not sort by time). */
    public String date;

    public static final Comparator<FileEntry> BY_NAME = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry a, FileEntry b) {
            // Both entries need a non-null displayName; case is ignored, so "a.txt" and "A.txt"
            // compare equal.
            return a.displayName.compareToIgnoreCase(b.displayName);
        }
    };

    public static final Comparator<FileEntry> BY_DATE = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry a, FileEntry b) {
            // Falls back to modifiedDate when date is null; plain string order matches time order
            // only for fixed-width, year-first text.
            return (a.date != null ? a.date : a.modifiedDate).compareTo(b.date != null ? b.date : b.modifiedDate);
        }
    };

    public static final Comparator<FileEntry> BY_DRIVE = new Comparator<FileEntry>() {
        @Override
        public int compare(FileEntry a, FileEntry b) {
            // Both entries need a non-null sourceDrive; case is ignored.
            return a.sourceDrive.compareToIgnoreCase(b.sourceDrive);
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getSourceDrive() {
        return sourceDrive;
    }

    public void setSourceDrive(String sourceDrive) {
        this.sourceDrive = sourceDrive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(String modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getSizeLabel() {
        return sizeLabel;
    }

    /**
     * Two entries are the same file when id, path, account and provider match, so an entry
     * parsed again (by the destination picker, for instance) equals the one already held.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileEntry)) {
            return false;
        }
        FileEntry other = (FileEntry) o;
        // Name, type and dates are left out, so a renamed or modified entry with the same id,
        // path, account and provider still counts as equal.
        return Objects.equals(id, other.id) && Objects.equals(path, other.path)
                && Objects.equals(sourceDrive, other.sourceDrive)
                && Objects.equals(description, other.description);
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so hash-based sets and maps agree with it.
        return Objects.hash(id, path, sourceDrive, description);
    }
}
