/*
 * Registers itself as the handler for TagRequest messages on a connection. For each request it
 * either stores the submitted tags for a target or shows a form with the target's current tags. A
 * POST with a target that passes TagValidator is split into tags and stored through the inherited
 * operationService. A successful store renders the result view, while a GET, a failed validation
 * or a failed store renders the tag form with the result. handle has to run before any TagRequest
 * reaches handleTagRequest.
 */
package com.elrorio.inet.mft.subsystems.tagging.web;

import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.storage.http.handlers.AbstractMessageHandler;
import com.elrorio.inet.mft.AccountRequest4;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.vfs.Account;
import com.elrorio.inet.vfs.SessionContext;
import com.elrorio.inet.vfs.VirtualFile;
import com.elrorio.inet.vfs.VirtualFileException2;
import com.elrorio.inet.vfs.VirtualFileStore;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.event.Request;

import java.util.Arrays;
import java.util.HashSet;

public class TagRequestController extends AbstractMessageHandler implements TagRequestHandler {

    /**
     * By use, the keys are: 0 success key, 1 error key, 2 log prefix, 3 connection attribute, 4
     * result view, 5 tags attribute, 6 tag form view, 7 target attribute.
     */
    private static final String[] keys = new String[]{fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    public TagRequestController(VirtualFileStore vfs) {
        super(vfs);
    }

    public void handle(ProtocolEvent event) {
        ConnectionContext connectionContext = event.getState();
        // Records the TagRequest class under keys[3] and binds it to this controller, which
        // implements the TagRequestHandler that TagRequest.accept casts to.
        connectionContext.setAttribute(keys[3], TagRequest.class);
        connectionContext.bind(TagRequest.class, this);
    }

    public void handleTagRequest(TagRequest request) {
        ResponseResult result = request.getResult();
        // Validation runs on every request, GET included, and writes into the same result that the
        // checks below read.
        new TagValidator().validate(request, result);
        if (isSubmission(request) && result.isSuccess()) {
            // The session context comes from the inherited getOperationContext for this request's
            // connection.
            SessionContext sessionContext = getOperationContext(request.getConnection());
            String[] tags = new DefaultTagFormatter().splitTags(request.getTags());
            storeTags(sessionContext, request.getTarget(), tags, result);
        }
        View view;
        // checked again because storing the tags may have turned the result into an error
        if (isSubmission(request) && result.isSuccess()) {
            view = createResultView(request);
        } else {
            view = createTagView(request, result);
        }
        // Rendering comes before setHandled, so an exception from render leaves the request
        // unmarked.
        view.render(request.getRequest(), request.getResponse());
        request.setHandled();
    }

    private void storeTags(SessionContext sessionContext, String target, String[] tags, ResponseResult result) {
        try {
            // Copying into a HashSet collapses repeated tags and drops their order, so split
            // output {"a","a","b"} is passed to setAcl as {"a","b"}.
            operationService.setAcl(sessionContext, target, new HashSet<String>(Arrays.asList(tags)));
            result.setSuccessKey(keys[0]);
        } catch (VirtualFileException2 e) {
            // Only VirtualFileException2 becomes an error key. Any other exception from setAcl
            // propagates out of handleTagRequest before a view is rendered.
            result.setErrorKey(keys[1]);
        }
    }

    private View createTagView(TagRequest request, ResponseResult result) {
        // The form gets the target under keys[7], the current tags joined into one string under
        // keys[5], and the result holding any validation or store message.
        View view = new JstlView(keys[6]);
        view.addObject(keys[7], request.getTarget());
        view.addObject(keys[5], renderTags(request));
        view.addObject(result);
        return view;
    }

    private View createResultView(TagRequest request) {
        // Only the result is attached; this view gets neither the target nor the tags.
        return new JstlView(keys[4]).addObject(request.getResult());
    }

    private String renderTags(TagRequest request) {
        // Any failure while resolving the file or fetching its tags is logged with the target and
        // yields an empty tag string, so the form still renders.
        try {
            SessionContext operationContext = getOperationContext(request.getConnection());
            VirtualFile file = operationService.resolveFile(operationContext, request.getTarget());
            // account is read directly as a field of the session context.
            String[] tags = fetchKeywords(operationContext.account, file, request.getRequestContext());
            return new DefaultTagFormatter().joinTags(tags);
        } catch (Exception e) {
            logger.warning(keys[2] + request.getTarget());
            return "";
        }
    }

    private String[] fetchKeywords(Account account, VirtualFile file, RequestContext requestContext) throws Request.RequestException {
        String domainContextName = requestContext.getDomainContext().getName();
        AccountRequest4 fileTagsRequest =
                new AccountRequest4(domainContextName, account, file);
        // Posts an AccountRequest4 built from the domain name, the account and the file, and
        // returns the response's selectors as the file's tags.
        return requestContext.postApplicationRequest(fileTagsRequest).getSelectors();
    }

    private boolean isSubmission(TagRequest request) {
        // A GET, or a POST without a target parameter, counts as a request to view the form rather
        // than to store tags.
        return request.getRequestContext().isPostMethod()
                && request.getTarget() != null;
    }

    // Restores the masked string constants.
    private static char[] toXorChars(String s) {
        // Only a one-character string gets an extra XOR on its single char; other lengths come
        // back as an unchanged copy.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    /**
     * Changes the array in place, XORing the char at index i with the mask chosen by i % 5, and
     * interns the result.
     */
    private static String fromXorChars(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 82;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 92;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
