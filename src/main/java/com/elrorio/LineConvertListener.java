/*
 * Callback sent once a line-ending conversion has written its output.
 */
package com.elrorio;

import java.util.EventListener;

public interface LineConvertListener extends EventListener {

    void onLinesConverted(FileMoveEvent evt);

}
