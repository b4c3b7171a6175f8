/*
 * Told after the user has changed the value of a form item.
 */
package unnamed;

public interface ItemChangeListener {

	void onItemStateChanged(FormItem item);
}
