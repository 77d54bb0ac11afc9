package seas.service;

/**
 * 档案监听接口定义
 */
public interface IArchiveListenable {

	/**
	 * 注册档案监听
	 * @param listener 监听器
	 */
	void addArchiveListener(IArchiveListener listener);
	/**
	 * 取消档案监听
	 * @param listener 监听器
	 */
	void removeArchiveListener(IArchiveListener listener);
	
	/**
	 * 取消所有监听
	 */
	void removeAllArchiveListener();
	
	/**
	 * 通知所有档案已建档
	 * @param objectXml 个案对象的 XML
	 */
	void notifyListeners(String objectXml);
}
