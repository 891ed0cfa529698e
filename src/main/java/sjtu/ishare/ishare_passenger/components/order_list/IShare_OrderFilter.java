/*
 * Predicate that decides whether a pool order is kept when the order data holder filters.
 */
package sjtu.ishare.ishare_passenger.components.order_list;

import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;

public interface IShare_OrderFilter
{
	boolean isFit(PoolOrderBean bean);
}
