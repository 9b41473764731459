/*
 * Performs a WebDAV-style copy. handle takes the source from the request path and the target from
 * the Destination header, checks both, resolves them in the VirtualFileStore and calls copy. copy
 * creates directories and recurses into them, or streams file content. The handler registers
 * itself on the connection state for CopyMsg through handle(ProtocolEvent). Status codes are
 * written to the response in handle, while failures inside copy are collected per path in a map
 * rather than thrown.
 */
package com.elrorio.inet.mft.transport.web.storage.webdav.handlers;

import com.elrorio.inet.mft.transport.web.storage.webdav.messages.CopyMsg;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.vfs.VirtualFileIOException;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.FileInfo;
import com.elrorio.util.event.PermissionException;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CopyMsgHandler extends AbstractMessageHandler implements CopyMsg.Handler {

	private static final String messageKey = decodeString(xorChars(""));
	
	public CopyMsgHandler(VirtualFileStore operationService) {
		super(operationService);
	}

	public void handle(ProtocolEvent pe) {
		ConnectionContext state = pe.getState();
		state.setAttribute(messageKey, CopyMsg.class);
        state.bind(CopyMsg.class, this);
	}

	/**
	 * With loopBreakFlag false, each branch returns right after writing its status: 400 when there
	 * is no usable destination, 403 when source and target are the same path, 412 when the target
	 * exists and overwrite is off, 201 for a new copy and 404 for a missing source. An overwrite
	 * copy sets no status of its own. Any Throwable becomes 500, and setHandled always runs.
	 */
	public void handle(CopyMsg wm) {
        boolean flag = loopBreakFlag;
		HttpServletRequest request = wm.getRequest();
		HttpServletResponse response = wm.getResponse();
		
		try {
			SessionContext context = getOperationContext(wm.getConnectionContext());
			String fromPath = getRelativePath(request);
			String toPath = getDestinationPath(request);
			
			if (toPath == null) {
				sendError(response, HttpServletResponse.SC_BAD_REQUEST);
				if(!flag) return;
			}
			
			if (toPath.equals(fromPath)) {
				sendError(response, HttpServletResponse.SC_FORBIDDEN);
				if(!flag) return;
			}
			
			ConnectionContext state = wm.getConnectionContext();
			VirtualFile from = operationService.resolveFile(context, fromPath);
			VirtualFile to = operationService.resolveFile(context, toPath);
			
			if (from.exists()) {
				if (to.exists()) {
					if (isOverwrite(request)) {
						copy(context, from, to, state, request);
						if(!flag) return;
					}
					sendError(response, HttpServletResponse.SC_PRECONDITION_FAILED);
					if(!flag) return;
				}
				copy(context, from, to, state, request);
				response.setStatus(HttpServletResponse.SC_CREATED);
				if(!flag) return;
			}
			sendError(response, HttpServletResponse.SC_NOT_FOUND);
		} catch (Throwable e) {
			sendError(response, HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		} finally {
			wm.setHandled();
		}
	}
	
	/**
	 * Returns a map from target path to status text for each failure, so an empty map means every
	 * step succeeded. For a directory it creates the target and, at infinite depth (the default
	 * when the Depth header is missing or invalid), copies each listed child recursively and
	 * merges the results. A failed child therefore does not stop its siblings, and any other depth
	 * copies only the directory itself.
	 */
	private Map copy(SessionContext context, VirtualFile from, VirtualFile to, ConnectionContext state, HttpServletRequest request) {
        boolean flag = loopBreakFlag;
		Map<String, String> map = new HashMap<String, String>();
		try {
			if (from.isDirectory()) {
				operationService.createDirectory(context, to.getPath());
				if (getDepth(request, Depth.INFINITY) == Depth.INFINITY) {
					for (final FileInfo fileInfo : getDirListing(from.getPath(), state, request)) {
						// Child paths join the parent path, SEPARATOR and the entry name.
						VirtualFile sourceChild = operationService.resolveFile(context, from.getPath() + SEPARATOR + fileInfo.getName());
						VirtualFile destinationChild = operationService.resolveFile(context, to.getPath() + SEPARATOR + fileInfo.getName());
						map.putAll(copy(context, sourceChild, destinationChild, state, request));
                        if(flag) break;
					}
				}
                if(!flag) return map;
			}
			
			// Reads the source from offset 0 and writes the target from offset 0; setFileContent
			// closes both streams.
			setFileContent(to, operationService.openInputStreamFor(context, from, 0), state);
		} catch (PermissionException e) {
			map.put(to.getPath(), String.valueOf(HttpServletResponse.SC_FORBIDDEN));
		} catch (VirtualFileNotFoundException2 e) {
			map.put(to.getPath(), String.valueOf(HttpServletResponse.SC_FORBIDDEN));
		} catch (VirtualFileIOException e) {
			map.put(to.getPath(), String.valueOf(HttpServletResponse.SC_FORBIDDEN));
		} catch (Exception e) {
			map.put(to.getPath(), String.valueOf(HttpServletResponse.SC_INTERNAL_SERVER_ERROR));
		}
		
		return map;
	}
	
	// First step of decoding an obfuscated string constant
	private static char[] xorChars(String string) {
		
		char[] chars = string.toCharArray();
		
		if (chars.length == 1) {
			chars[0] ^= 0x57;
		}
		
		return chars;
	}
	
	// Second step: XOR each character with a repeating five-value key
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x6a;
				break;
			case 1:
				chars[i] ^= 0x62;
				break;
			case 2:
				chars[i] ^= 0x31;
				break;
			case 3:
				chars[i] ^= 0x5e;
				break;
			default:
				chars[i] ^= 0x57;
				break;
			}
		}
		
		return new String(chars).intern();
	}

}
