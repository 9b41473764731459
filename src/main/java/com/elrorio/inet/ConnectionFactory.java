package com.elrorio.inet;

import com.elrorio.util.net.ConnectionDescriptor;
import com.elrorio.util.net.SyncRawConnection;

import java.io.IOException;

/**
 * Can be used to set up underlying connection
 */
public interface ConnectionFactory
{
	SyncRawConnection connect(ConnectionDescriptor descriptor) throws IOException;
}
