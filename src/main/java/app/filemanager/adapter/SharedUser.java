package app.filemanager.adapter;

import java.util.Objects;

/**
 * One sharing permission of a file. PermissionsFetchTask stores the user id in name, the
 * canonical id in email and the permission id in userId.
 */
public class SharedUser {
    public String userId;
    public String name;
    public String email;
    public boolean canRead;
    public boolean canEdit;

    /**
     * Leaves the strings null and both flags false. equals and hashCode accept null fields.
     */
    public SharedUser() {
    }

    public SharedUser(String userId, String name, String email, boolean canRead, boolean canEdit) {
        this.userId = userId;
        this.name = name;
        this.email = email;
        this.canRead = canRead;
        this.canEdit = canEdit;
    }

    /**
     * All five fields are compared, including both flags. An entry whose boxes were changed is
     * therefore unequal to the fetched copy of the same user.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SharedUser)) {
            return false;
        }
        SharedUser other = (SharedUser) o;
        return canRead == other.canRead && canEdit == other.canEdit && Objects.equals(userId, other.userId)
                && Objects.equals(name, other.name) && Objects.equals(email, other.email);
    }

    /**
     * Built from the same fields as equals. Changing a flag changes the hash, so an entry already
     * in a HashSet or HashMap key cannot be found after a change.
     */
    @Override
    public int hashCode() {
        return Objects.hash(userId, name, email, canRead, canEdit);
    }
}
