package sjtu.ishare.ishare_passenger.tools;

/**
 * 前后Fragment切换的监听类
 */
public interface IShare_FragmentChanged {
	/**
	 * 前进下一个Fragment
	 */
	void toNextFragment();

	/**
	 * 返回前一个Fragment
	 */
	void toPreviousFragment();

	/**
	 * 转向某个特定Fragment
	 * 
	 * @param step
	 *            目标Fragment的序号
	 */
	void toFragment(int step);
}
