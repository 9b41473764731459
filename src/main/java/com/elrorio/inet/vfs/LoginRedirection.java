/*
 * Visitor-style contract: accept passes the redirection to a typed handler and returns that
 * handler's string.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public interface LoginRedirection<H extends LoginRedirection.HandlerBase>
{
	String accept(H handler );

	@SuppressObfuscation
	interface HandlerBase {
	}
}
