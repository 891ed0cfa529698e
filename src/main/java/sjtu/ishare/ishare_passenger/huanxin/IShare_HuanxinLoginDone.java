/*
 * Declares a single no-argument callback, loginDone, to be implemented by whoever waits on Huanxin
 * login.
 */
package sjtu.ishare.ishare_passenger.huanxin;

public interface IShare_HuanxinLoginDone {
	/**
	 * 环信登录完成后回调
	 */
	void loginDone();
}
