/*
 * Listener that receives each ProgressEvent through its single onEvent callback.
 */
package com.elrorio;

import java.util.EventListener;

public interface SessionListener extends EventListener {
 void onEvent(ProgressEvent e);
}
