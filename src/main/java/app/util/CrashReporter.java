package app.util;

import android.widget.Toast;

import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The steps of a file-manager crash report: toast, stack trace, message prefix, send.
 */
public class CrashReporter {

  /**
   * Shows the crash message as a toast and returns the writer the stack trace goes into.
   */
  public static StringWriter createReportWriter(FileManagerActivity context, int messageRes, FileManagerActivity activity, int duration) {
    Toast.makeText(context, context.getString(messageRes), duration).show();
    return new StringWriter();
  }

  public static void writeException(StringWriter writer, Throwable throwable) {
    // Appends the full trace, causes included, after whatever the writer already holds.
    throwable.printStackTrace(new PrintWriter(writer));
  }

  /**
   * Sends the prefix followed by the stack trace through the activity's crash report.
   */
  public static void sendReport(StringWriter writer, StringBuilder prefix, FileManagerActivity activity) {
    // append changes prefix in place, so the caller's builder ends up holding the whole report.
    activity.reportCrash(prefix.append(writer).toString());
  }

  public static StringBuilder reportPrefix(String text) {
    return new StringBuilder(text);
  }

  public static StringBuilder concatPath(String first, String second) {
    // No separator is added: concatPath("a", "b") gives "ab".
    return new StringBuilder(first).append(second);
  }
}
