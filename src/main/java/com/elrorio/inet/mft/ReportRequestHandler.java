package com.elrorio.inet.mft;

import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

public interface ReportRequestHandler extends Request.RequestHandler {

   void handle(ReportRequest request, EventContext context) throws Request.RequestException;
}
