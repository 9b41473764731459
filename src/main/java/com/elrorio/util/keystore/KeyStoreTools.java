/*
 * Creates and queries java.security KeyStore instances and turns any failure in the two
 * higher-level helpers into the nested OperationException. The three-argument create first obtains
 * the store through the two-argument create and then loads it empty, so the caller gets a store
 * that is ready for entries. getAliases copies the store's alias enumeration into a String array.
 */
package com.elrorio.util.keystore;

import com.elrorio.util.StringTools;
import com.elrorio.util.collections.Algorithms;
import com.elrorio.util.collections.EnumerationIterator;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;

public class KeyStoreTools {
	
	public static class OperationException extends Exception {
		public OperationException() {}
		
		public OperationException(String message) {
			super(message);
		}
		
		public OperationException(String message, Throwable cause) {
			super(message, cause);
		}
		
		public OperationException(Throwable cause) {
			super(cause);
		}
	}
	
	/**
	 * The named provider is used only when StringTools.isValidString accepts it. Otherwise the
	 * platform's default provider for the type is chosen.
	 */
	public static KeyStore create(String type, String provider) throws KeyStoreException, NoSuchProviderException {
		return StringTools.isValidString(provider) ? KeyStore.getInstance(type, provider) : KeyStore.getInstance(type); 
	}
	
	public static KeyStore create(String type, String password, String provider) throws OperationException {
		try {
			KeyStore keyStore = create(type, provider);
			// Loading with a null stream initialises an empty store, and a KeyStore refuses other
			// operations until it has been loaded. A null password throws at toCharArray, and that
			// exception is wrapped like any other.
			keyStore.load(null, password.toCharArray());
			return keyStore;
		} catch (Exception e) {
			throw new OperationException(e);
		}
	}
	
	public static String[] getAliases(KeyStore keyStore) throws OperationException {
		try {
			return Algorithms.toArray(EnumerationIterator.iterator(keyStore.aliases()), String.class);
		} catch (Exception e) {
			throw new OperationException(e);
		}
	}
	
	private KeyStoreTools() {}
}
