/*
 * One support-list row: title, detail, and an end-alignment flag.
 */
package app.support;

public class SupportItem {

  public String title, detail;
  public Boolean alignEnd;
}
