/*
 * Sets the contract for accepting or rejecting a sender address: verify returns normally to allow
 * and throws AccessDeniedException to refuse. NullVerifier accepts every address.
 */
package com.elrorio.inet.vfs;

import com.elrorio.util.SuppressObfuscation;

import java.net.InetAddress;

@SuppressObfuscation
public interface IPAccessVerifier
{
	void verify( InetAddress sender )
	throws AccessDeniedException;


	@SuppressObfuscation
	public static class NullVerifier
					implements IPAccessVerifier
	{
		public void
		verify( InetAddress sender )
		throws AccessDeniedException
		{
		}


		/**
		 * The class has no fields, so handing back the same instance is enough for a copy.
		 */
		public IPAccessVerifier
		copy()
		{
			return this;
		}
	}

	@SuppressObfuscation
	public static class AccessDeniedException
					extends Exception
	{
		public
		AccessDeniedException()
		{
			super();
		}


		public
		AccessDeniedException( String message )
		{
			super(message);
		}


		public
		AccessDeniedException( String message,
		                              Throwable cause )
		{
			super(message, cause);
		}


		public
		AccessDeniedException( Throwable cause )
		{
			super(cause);
		}
	}


	/**
	 * Implementations return a verifier that the caller can hold independently of this one.
	 */
	IPAccessVerifier
	copy();
}
