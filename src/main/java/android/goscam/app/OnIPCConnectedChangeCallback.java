package android.goscam.app;

/**
 * IPC连接变化回调函数
 */
public interface OnIPCConnectedChangeCallback
{
	/**
	 * IPC网络连接恢复，需要重新连接IPC。
	 * @param type  - 当前活动网络的类型（NetworkInfo.getType()）
	 */
	public void doIPCReconnect(int type);
	/**
	 * IPC网络断开
	 */
	public void doIPCDisconnect();
}
