/*
 * Gives enum types one shared accessor that returns each constant's string value.
 */
package sjtu.ishare.ishare_passenger.data_type.enums;

public interface IShareEnum {
	public abstract String getValue();
}
