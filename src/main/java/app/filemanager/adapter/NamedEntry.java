package app.filemanager.adapter;

import java.util.Comparator;

/**
 * A linked account (or an aggregate view when name is "") with its provider group.
 */
public class NamedEntry {
    public String name;
    public String group;
    public boolean selected;

    public static final Comparator<NamedEntry> BY_NAME = new Comparator<NamedEntry>() {
        @Override
        public int compare(NamedEntry a, NamedEntry b) {
            // Both names must be non-null; case is ignored.
            return a.name.compareToIgnoreCase(b.name);
        }
    };

    public static final Comparator<NamedEntry> BY_GROUP_THEN_NAME = new Comparator<NamedEntry>() {
        @Override
        public int compare(NamedEntry a, NamedEntry b) {
            int byGroup = a.group.compareToIgnoreCase(b.group);
            // Sorts by provider group first, then by name within the group, both ignoring case;
            // group must be non-null.
            return byGroup != 0 ? byGroup : a.name.compareToIgnoreCase(b.name);
        }
    };

    /**
     * Leaves name and group null, and the comparators above cannot take such an entry until both
     * are set.
     */
    public NamedEntry() {
    }

    public NamedEntry(String name, String group) {
        this.name = name;
        this.group = group;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
