/*
 * Callback pair for a finished request: result data or error id.
 */
package sjtu.ishare.ishare_passenger.tools.network;

/**
 * Functionality: Http请求完成回调接口，外部实现任务完成处理。
 */
public interface IShare_ResultCallback<T>{
	public void onSuccess(T data);
	public void onFail(int errorId);
}
