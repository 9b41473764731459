/*
 * Carries no state and only dispatches itself to Handler.handle, returning the handler's string
 * unchanged.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

@SuppressObfuscation
public class ManagementRedirection
				implements LoginRedirection<ManagementRedirection.Handler>
{
	@Override
	public String
	accept( Handler handler )
	{
		// Passing this gives the handler the concrete ManagementRedirection type without a cast.
		return handler.handle(this);
	}


	@SuppressObfuscation
	public interface Handler
					extends LoginRedirection.HandlerBase
	{
		String
		handle( ManagementRedirection redirection );
	}
}
