/*
 * Process-wide static store of pool orders, plus the most recent request parameter map. addData
 * parses each JSON array element into a PoolOrderBean and appends it, printing and skipping any
 * element that fails to parse. getData returns the backing list itself when no filter is given,
 * otherwise a new list of the matching beans.
 */
package sjtu.ishare.ishare_passenger.components.order_list;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import sjtu.ishare.ishare_passenger.data_type.beans.PoolOrderBean;

public class IShare_OrderList_DataHolder
{
	private static Map<String, String> map;
	private static ArrayList<PoolOrderBean> data = new ArrayList<>();
	
	public static PoolOrderBean addAndRemove(int index){
	
    // An out-of-range index returns null instead of throwing.
    if(index>=0 && index<data.size())
    	return data.remove(index);
        
    return null;
       
	}

	public static void setRequest(Map<String, String> map)
	{
		IShare_OrderList_DataHolder.map = map;
	}

	public static Map<String, String> getRequest()
	{
		return map;
	}

	public static ArrayList<PoolOrderBean> getData(IShare_OrderFilter filter)
	{
		ArrayList<PoolOrderBean> result;
		if (filter == null)
		{
			// Returns the same list object, so callers see later additions and clearing.
			result = data;
		}
		else
		{
			result = new ArrayList<PoolOrderBean>();
			for (PoolOrderBean bean : data)
			{
				if (filter.isFit(bean))
				{
					result.add(bean);
				}
			}
		}
		return result;
	}

	public static void addData(JSONArray data)
	{
		for(int i = 0; i < data.length(); i++)
		{
			try
			{
				IShare_OrderList_DataHolder.data.add(PoolOrderBean.fromJSON(data.getJSONObject(i)));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}

	public static void clearData()
	{
		data.clear();
	}
}
