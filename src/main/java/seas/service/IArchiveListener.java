package seas.service;

/**
 * 档案事件监听器
 */
public interface IArchiveListener {

	/**
	 * 档案事件监听
	 * @param objectXml 个案的 XML
	 */
	void notifyArchived(String objectXml);
}
