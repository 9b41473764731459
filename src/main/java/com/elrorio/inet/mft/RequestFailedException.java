/*
 * Request exception whose four constructors forward the request, with an optional message, cause
 * or both, to Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class RequestFailedException extends Request.RequestException {

	public RequestFailedException(Request request) {
		super(request);
	}

	public RequestFailedException(Request request, String e) {
		super(request, e);
	}

	public RequestFailedException(Request request, String e, Throwable throwable) {
		super(request, e, throwable);
	}

	public RequestFailedException(Request request, Throwable throwable) {
		super(request, throwable);
	}
}
