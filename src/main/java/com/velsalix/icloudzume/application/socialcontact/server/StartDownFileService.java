/*
 * Keeps one lazily created instance whose only job is to start the download service.
 */
package com.velsalix.icloudzume.application.socialcontact.server;

import android.content.Context;
import android.content.Intent;

public class StartDownFileService {

    private static StartDownFileService uniqueInstance = null;

    /**
     * 构造方法私有化
     */
    private StartDownFileService() {}

    /**
     * 获得该类的唯一实例
     */
    public static StartDownFileService getInstance() {

        // The instance is created on the first call and returned on every later one.
        if (uniqueInstance == null) {
            uniqueInstance = new StartDownFileService();
        }
        return uniqueInstance;
    }

    /**
     * 启动下载服务
     */
    public void startDownFileServic(Context context) {
        // 启动服务
        Intent intent = new Intent();
        // The intent names only an action and no component, so the system finds the service by
        // matching this action.
        intent.setAction("com.velsalix.DownloadFileService.service");
        context.startService(intent);
    }
}
