package sjtu.ishare.ishare_passenger.components.order_list;

/**
 * Callback invoked when order data has loaded, passing a result code.
 */
public interface IShare_OrderList_DataLoaded
{
	void dataLoaded(int resultCode);
}
