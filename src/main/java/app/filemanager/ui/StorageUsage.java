/*
 * Holds one drive's name, type, and total and used bytes.
 */
package app.filemanager.ui;

public class StorageUsage {
    public String driveName;
    public long totalSpace;
    public long usedSpace;
    public String driveType;
}
