/*
 * Application subclass whose startup only runs the Frontia application setup it extends.
 */
package sjtu.ishare.ishare_passenger.push;

import com.baidu.frontia.FrontiaApplication;

public class DemoApplication extends FrontiaApplication {
	@Override
	public void onCreate() {
		super.onCreate();
	}

}
