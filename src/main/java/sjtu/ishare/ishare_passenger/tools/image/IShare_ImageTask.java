/*
 * Receives image download requests; the implementer decides how and where to run them.
 */
package sjtu.ishare.ishare_passenger.tools.image;

import sjtu.ishare.ishare_passenger.tools.network.IShare_AsyncBaseRequest;

/**
 * Functionality: 图片请求任务接口
 */
public interface IShare_ImageTask {
	public void addTask(IShare_AsyncBaseRequest<?> request);
}
