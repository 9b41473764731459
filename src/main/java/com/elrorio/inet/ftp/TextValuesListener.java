package com.elrorio.inet.ftp;

import com.elrorio.util.event.EventHandler;

public interface TextValuesListener extends EventHandler {

	void handle(TextValuesItem item);
}
