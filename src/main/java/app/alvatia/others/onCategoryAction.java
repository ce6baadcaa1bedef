/*
 * Callback interface with two no-argument hooks, onSelect and OnUnSelect, for selection and
 * deselection.
 */
package app.alvatia.others;

public interface onCategoryAction {
    public void onSelect();
    public void OnUnSelect();
}
