package com.elrorio.inet;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface TaskRequestHandler extends Request.RequestHandler
{
	boolean process(AccountRequest event, EventContext context) throws Request.RequestException;
}
