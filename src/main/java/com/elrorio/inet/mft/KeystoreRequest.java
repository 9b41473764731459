/*
 * Hands four key stores to a KeystoreRequestHandler: a CertificateMap, a PublicKeyMap, a
 * KeyPairMap and a PgpKeystore. All four are set at construction, are never replaced, and are read
 * by the handler through the getters.
 */
package com.elrorio.inet.mft;

import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;
import com.elrorio.util.keystore.CertificateMap;
import com.elrorio.util.keystore.KeyPairMap;
import com.elrorio.util.keystore.PublicKeyMap;

public class KeystoreRequest implements Request<KeystoreRequestHandler> {
	private final CertificateMap certificateMap;
	private final PublicKeyMap publicKeyMap;
	private final KeyPairMap keyPairMap;
	private final PgpKeystore pgpKeystore;

	/**
	 * Each of the four arguments must be non-null. They are stored by reference rather than
	 * copied, so the handler works on the caller's own objects.
	 */
	public KeystoreRequest(CertificateMap certificateMap, PublicKeyMap publicKeyMap, KeyPairMap keyPairMap, PgpKeystore pgpKeystore) {
		Assert.notNull(certificateMap);
		this.certificateMap = certificateMap;
		Assert.notNull(publicKeyMap);
		this.publicKeyMap = publicKeyMap;
		Assert.notNull(keyPairMap);
		this.keyPairMap = keyPairMap;
		Assert.notNull(pgpKeystore);
		this.pgpKeystore = pgpKeystore;
	}

	/**
	 * Returns true once the handler returns, and a RequestException from it propagates.
	 */
	@Override
	public boolean accept(KeystoreRequestHandler keystoreRequestHandler, EventContext eventContext) throws Request.RequestException {
		keystoreRequestHandler.handle(this, eventContext);
		return true;
	}

	/**
	 * Throws RequestNotHandledException carrying this request.
	 */
	@Override
	public void onNotHandled() throws Request.RequestException {
		throw new Request.RequestNotHandledException(this);
	}

	public CertificateMap getCertificateMap() {
		return certificateMap;
	}

	public PublicKeyMap getPublicKeyMap() {
		return publicKeyMap;
	}

	public KeyPairMap getKeyPairMap() {
		return keyPairMap;
	}

	public PgpKeystore getPgpKeystore() {
		return pgpKeystore;
	}
}
