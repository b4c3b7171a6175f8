/*
 * Form items whose editing can be switched on and off.
 */
package unnamed;

public interface FormItem {

	void setEnabled(boolean enabled);
}
