/*
 * Checked failure from parse, which run turns into the parse-failure code for onFail.
 */
package sjtu.ishare.ishare_passenger.tools.network;

/**
 * Functionality: 网络解析异常，用户定义的异常类。
 */
public class IShare_NetworkParseException extends Exception {
	private static final long serialVersionUID = 1L;

	public IShare_NetworkParseException() {
		super();
	}

	public IShare_NetworkParseException(String detailMessage) {
		super(detailMessage);
	}
}
