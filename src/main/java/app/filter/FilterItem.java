/*
 * Holds one filter entry's id, label and type, as FilterListAdapter shows them.
 */
package app.filter;

public class FilterItem {
    public int id;
    public String label;
    public int type;
}
