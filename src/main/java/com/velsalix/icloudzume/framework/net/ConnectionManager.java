package com.velsalix.icloudzume.framework.net;

import com.velsalix.icloudzume.application.config.Configuration;

/**
 * @ProductName: iCloudZUME
 * @Description: 网络连接状态
 */

public class ConnectionManager {

	private static ConnectionManager instance;

	private ConnectionManager() {
	}

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	/**
	 * Whether an active network is available, asked of the ConnectivityManager of
	 * Configuration.getSysContext(), which must be set first (MainApp and Welcome set it).
	 */
	public boolean hasNetwork() {
		return Configuration.getCurrentNetsAvailable();
	}
}
