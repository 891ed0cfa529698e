/*
 * Callback run after the user presses OK on the network dialog.
 */
package sjtu.ishare.ishare_passenger.components;

public interface IShare_NetworkDialog_Done
{
	void done();
}
