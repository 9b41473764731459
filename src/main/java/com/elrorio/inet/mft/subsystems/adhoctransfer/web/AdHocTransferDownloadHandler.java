/*
 * Serves ad hoc transfer pages on a connection: handle binds this handler to form-page and
 * transfer-action messages, whose callbacks are accept and onTransferObject. A form submission
 * runs the transfer through the service inside a session context and records a success or error
 * key on the shared ResponseResult, which then picks the view to render. A transfer action looks
 * up the stored object by id and password, resolves its file in the virtual file store and streams
 * it through a DownloadView with a TransferListener. When lookup or resolution fails it falls back
 * to JSTL domain views. Each callback renders one view and then marks its message handled.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.OperationContextHolder;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferCancelException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferException;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferFailure;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.DownloadView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileNotFoundException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.util.Assert;
import com.elrorio.util.TaggedProperties;
import com.elrorio.util.event.PermissionException;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;

public class AdHocTransferDownloadHandler extends
        AbstractAccountMessageHandler
        implements ObjectActionVisitor, TransferObjectVisitor {

    /**
     * Used both to resolve a transfer object's path to a file and to open that file's input
     * stream, so every download depends on it.
     */
    private final VirtualFileStore vfs;
    /**
     * Positional table of keys, view names and log messages, built once at class load by the two
     * helpers at the end; methods below read it by index.
     */
    private static final String[] strings = {
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars("")),
            decodeString(toScrambledChars(""))};

    public AdHocTransferDownloadHandler(AdHocTransferService service, VirtualFileStore vfs) {
		super(service);
		// Checked before it is kept, since the download path resolves and opens files through this
		// store.
		Assert.notNull(vfs);
		this.vfs = vfs;
    }

    public void handle(ProtocolEvent event) {
		ConnectionContext conn = event.getState();
		// Records the form page class under the attribute key, then binds this handler for form
		// pages and transfer-action requests on the same connection.
		conn.setAttribute(strings[8], AdHocTransferFormPage.class);
		conn.bind(AdHocTransferFormPage.class, this);
		conn.bind(TransferActionRequest.class, this);
    }

    public void accept(AdHocTransferFormPage formPage) {
		ResponseResult result = formPage.getResult();
		// Only a download submission gets a validator model and a transfer attempt; any other
		// request falls through to the plain form view.
		if (isDownloadSubmission(formPage)) {
			formPage.setModel(new AdviceValidator(createViewHelper(formPage)));
			if (result.isSuccess()) {
				// The transfer runs only if validation left the result successful; performTransfer
				// may then replace that with an error key.
				performTransfer(formPage.getConnection(), formPage.buildDetails(), result);
			}
		}
		// A download submission whose result is still successful after the transfer gets the
		// strings[10] view, a failed one gets the form again with its result, and any other
		// request gets the plain form.
		View view = isDownloadSubmission(formPage) ? result.isSuccess() ? buildErrorView(formPage) : buildFormViewWithResult(formPage) : buildFormView(formPage);
		view.render(formPage.getRequest(), formPage.getResponse());
		// Reached only after render returns, so a render that throws leaves the message unhandled.
		formPage.setHandled();
    }

    public void onTransferObject(TransferActionRequest request) {
		ResponseResult result = request.getResult();
		ViewHelper helper = createViewHelper(request);
		request.setModel(new AdviceValidator(helper));
		View view;
		// A result already failed by validation skips the file lookup and goes straight to the
		// domain error view.
		if (result.isSuccess()) {
			try {
				view = buildDownloadView(request, result);
			} catch (Exception e) {
				view = buildDomainErrorView(request);
			}
		} else {
			view = buildDomainErrorView(request);
		}
		view.render(request.getRequest(), request.getResponse());
		request.setHandled();
    }

    /**
     * Sets the success key only when send returns normally, and maps each caught failure type to
     * its own log message and error key. Exceptions of types not listed propagate to the caller.
     * The plain-text subclass overrides this and calls it from its own version.
     */
    protected void performTransfer(ConnectionContext connection, AdHocTransferDetails details, ResponseResult result) {
		try {
			SessionContext context = getOperationContext(connection);
			service.send(context, details);
			result.setSuccessKey(strings[16]);
		} catch (PermissionException e) {
			logger.log(Level.WARNING, strings[18], e);
			result.setErrorKey(strings[13]);
		} catch (AdHocTransferCancelException e) {
			logger.log(Level.WARNING, strings[14], e);
			result.setErrorKey(strings[17]);
		} catch (AdHocTransferException e) {
			logger.log(Level.WARNING, strings[15], e);
			result.setErrorKey(strings[12]);
		}
    }

    /**
     * An AdHocTransferFailure is not rethrown: it returns the domain view, with an error key only
     * for an advice submission. Not-found and every other exception set their own key and are
     * rethrown, so onTransferObject renders the domain error view instead.
     */
    private View buildDownloadView(TransferActionRequest request, ResponseResult result) throws Exception {
		try {
			SessionContext context = getOperationContext(request.getConnection());
			AdHocTransferObject object = service.findObject(context, request.getPrimaryParameter(), request.getPasswordChars());
			VirtualFile file = vfs.resolveFile(context, object.getPath());
			context.closed = true;
			return createDownloadView(context, file, request.getPrimaryParameter());
		} catch (AdHocTransferFailure e) {
			if (isAdviceSubmission(request)) {
				result.setErrorKey(strings[7]);
			}
			return buildDomainView(request);
		} catch (VirtualFileNotFoundException2 e) {
			result.setErrorKey(strings[6]);
			throw e;
		} catch (Exception e) {
			result.setErrorKey(strings[5]);
			// Logs only the exception's string form, without a stack trace.
			logger.warning(strings[4] + e);
			throw e;
		}
    }

    /**
     * Collects the paths of the listed objects in a TreeSet, so the view gets them sorted and
     * without duplicates. When AdHocRequestPage.eventFlag is set the loop stops after the first
     * file. Failures never propagate: a permission error yields a one-element set holding
     * strings[22], and any other error is logged and yields one holding strings[21].
     */
    private Set<String> listTransferPaths(ConnectionContext connection, AdHocTransferDetails details) {
    	boolean flag = AdHocRequestPage.eventFlag;
		try {
			// Takes the session context straight from the operation-context holder for this
			// connection instead of through getOperationContext.
			SessionContext context = (SessionContext) OperationContextHolder.OPERATION_CONTEXT.get(connection);
			Collection<VirtualFile> files = service.listObjects(context, details);
			SortedSet<String> paths = new TreeSet();
			for (VirtualFile file : files) {
				paths.add(file.getPath());
				if (flag) {
					break;
				}
			}
			return paths;
		} catch (PermissionException e) {
			return Collections.singleton(strings[22]);
		} catch (Exception e) {
			logger.log(Level.WARNING, strings[20], e);
			return Collections.singleton(strings[21]);
		}
    }

    /**
     * The file's stream is opened from offset 0 while the view is built. The view and its
     * TransferListener share the same session context, with the listener also given the service,
     * the transfer object id and the file.
     */
    private View createDownloadView(SessionContext context, VirtualFile file, String transferObjectId) throws VirtualFileException2 {
		DownloadView downloadView = new DownloadView(
				file.getName(),
				file.getLength(),
				vfs.openInputStreamFor(context, file, 0L),
				context,
				new TransferListener(
						service,
						context,
						transferObjectId,
						file));
		return downloadView;
    }

    /**
     * buildDetails is called twice, once for the details model and once for the path listing, so
     * each gets its own result.
     */
    private View buildFormView(AdHocTransferFormPage formPage) {
		View jstlView = new JstlView(strings[0]);
		jstlView.addObject(strings[2], createViewHelper(formPage));
		jstlView.addObject(strings[1], formPage.buildDetails());
		jstlView.addObject(strings[3],listTransferPaths(formPage.getConnection(), formPage.buildDetails()));
		return jstlView.addObject(formPage.getResult());
    }

    private View buildErrorView(AdHocTransferFormPage formPage) {
		return new JstlView(strings[10]).addObject(formPage.getResult());
    }

    /**
     * Attaches the result again on top of the one buildFormView already added.
     */
    private View buildFormViewWithResult(AdHocTransferFormPage formPage) {
		return buildFormView(formPage).addObject(formPage.getResult());
    }

    private View buildDomainView(TransferActionRequest request) {
		// Both domain views load the resources for the domain named by the secondary parameter,
		// passing false, and differ only in the view name.
		TaggedProperties props = request.getDomainResources(request.getSecondaryParameter(), false);
		return new JstlView(strings[23], props)
				.addObject(request.getResult());
    }

    private View buildDomainErrorView(TransferActionRequest request) {
		TaggedProperties props = request.getDomainResources(request.getSecondaryParameter(), false);
		return new JstlView(strings[9], props)
				.addObject(request.getResult());
    }

    private boolean isDownloadSubmission(AdHocTransferFormPage formPage) {
		return isFormSubmission(strings[11], formPage);
    }

    private boolean isAdviceSubmission(TransferActionRequest request) {
		return isFormSubmission(strings[19], request);
    }

    /**
     * Returns the string's characters, XORing the character with 0x44 only when there is exactly
     * one; empty and longer arrays come back unchanged.
     */
    private static char[] toScrambledChars(String string)
    {
         char[] chars = string.toCharArray();

         if (chars.length == 1)
         {
         	chars[0] = (char) (chars[0] ^ 0x44);
         }
         return chars;
    }

    // Decodes a string constant scrambled with a five-value XOR key.
    private static String decodeString(char[] chars) {
        // The key cycles with idx % 5, so positions 0, 5, 10 and so on all use 85.
        for (int idx = 0, size = chars.length; size > idx; ++idx) {
            char ch = (char) (chars[idx] ^ (idx % 5 == 0 ? 85 :
                    idx % 5 == 1 ? 29 :
                        idx % 5 == 2 ? 121 :
                            idx % 5 == 3 ? 80 : 68));
            chars[idx] = ch;
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
