/*
 * Request exception that keeps the request it concerns by passing it to Request.RequestException.
 */
package com.elrorio.inet.mft;

import com.elrorio.util.event.Request;

public class RequestAbortedException extends Request.RequestException {

	public RequestAbortedException(Request request) {
		super(request);
	}
}
