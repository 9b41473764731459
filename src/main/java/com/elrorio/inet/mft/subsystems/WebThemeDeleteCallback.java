/*
 * Receives a web-theme delete task's progress messages and its completion notice.
 */
package com.elrorio.inet.mft.subsystems;

public interface WebThemeDeleteCallback {
    public void onMessage(WebThemeDeleteTask task, String message);

    public void onComplete(WebThemeDeleteTask task);
}
