package sjtu.ishare.ishare_passenger.tools.network;

/**
 * Functionality: Http请求数据解析回调接口。 外部实现对返回数据的解析。
 */
public interface IShare_ParseCallback<T> {
	// 需抛异常，让用户知道是否解析正常
	public T parse(byte[] result) throws IShare_NetworkParseException;
}
