package app.filemanager.adapter;

import java.util.HashMap;

/**
 * One server notification: a failed operation with either per-file errors or one message.
 */
public class NotificationItem {
    public String id;
    public String title;
    public int count;
    /**
     * When this is non-null the adapter shows it and ignores errorMessage.
     */
    public HashMap<String, String> details;
    public String errorMessage;
}
