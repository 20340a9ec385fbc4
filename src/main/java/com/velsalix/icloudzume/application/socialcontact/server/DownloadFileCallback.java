/*
 * Callback pair that reports a download's result or its exception with the URL.
 */
package com.velsalix.icloudzume.application.socialcontact.server;

public interface DownloadFileCallback {
    void downloadSuccess(Object result);

    void downloadError(Exception result, String urlString);
}
