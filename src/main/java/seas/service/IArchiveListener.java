package seas.service;

/**
 * 档案事件监听器
 */
public interface IArchiveListener {

	/**
	 * 档案事件监听
	 * @param objectId 个案ID
	 */
	void notifyArchived(String objectId);
}
