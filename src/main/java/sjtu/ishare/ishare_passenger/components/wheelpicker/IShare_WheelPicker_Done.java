/*
 * Generic picker callback; the time picker calls sure with its day, hour and minute strings.
 */
package sjtu.ishare.ishare_passenger.components.wheelpicker;

public interface IShare_WheelPicker_Done<T> {

	public void sure(T... result);

	public void cancel();
}
