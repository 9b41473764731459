/*
 * Handles the ad hoc transfer management pages: handle registers six page and request classes on
 * the connection and binds this handler to each. Named and request pages first check for error and
 * cancel submissions and forward to fixed internal views. Option, bundle, downloads and recipients
 * messages reached by a servlet forward are validated and then extend or remove transfer advice
 * through the service. Service failures are logged and turned into an error key on the shared
 * ResponseResult, which then decides between a redirect and a rebuilt JSTL page. Each callback
 * renders one view and marks its message handled.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer.web;

import com.elrorio.inet.ConnectionContext;
import com.elrorio.inet.ProtocolEvent;
import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.AdHocTransferObject;
import com.elrorio.inet.mft.subsystems.adhoctransfer.AdHocTransferService;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.servlet.View;
import com.elrorio.inet.mft.transport.web.servlet.view.InternalResourceView;
import com.elrorio.inet.mft.transport.web.servlet.view.JstlView;
import com.elrorio.inet.mft.transport.web.servlet.view.RedirectView;
import com.elrorio.inet.mft.transport.web.util.WebTools;
import com.elrorio.util.functor.UnaryPredicate;

import java.util.Date;
import java.util.logging.Level;

public class AdHocTransferPageHandler extends
        AbstractAccountMessageHandler
		implements
			ResultVisitor,
        	AdviceVisitor,
			DetailsVisitor,
			WorkflowVisitor,
			BundleVisitor,
			AdviceResultVisitor {

    private static final String redirectPath = decodeString(toScrambledChars(""));
    /**
     * Going by the code, errorPath is the form key tested by isCancelSubmission and forwardPath
     * the one tested by isErrorSubmission.
     */
    private static final String errorPath = decodeString(toScrambledChars(""));
    private static final String forwardPath = decodeString(toScrambledChars(""));
    /**
     * Positional table of view names, attribute keys and log messages; each of its seventeen slots
     * is read in one place only.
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
		decodeString(toScrambledChars(""))};

    public AdHocTransferPageHandler(AdHocTransferService service) {
		super(service);
    }

    /**
     * Pairs each attribute key with its page class and binds this handler to that class, for six
     * message types in all.
     */
    public void handle(ProtocolEvent event) {
		ConnectionContext conn = event.getState();
		conn.setAttribute(strings[9], AdHocNamedPage.class);
		conn.bind(AdHocNamedPage.class, this);
		conn.setAttribute(strings[10], AdHocOptionsPage.class);
		conn.bind(AdHocOptionsPage.class, this);
		conn.setAttribute(strings[8], ArrayParameterRequest.class);
		conn.bind(ArrayParameterRequest.class, this);
		conn.setAttribute(strings[11], AdHocRequestPage.class);
		conn.bind(AdHocRequestPage.class, this);
		conn.setAttribute(strings[12], AdHocDownloadsPage.class);
		conn.bind(AdHocDownloadsPage.class, this);
		conn.setAttribute(strings[7], AdHocRecipientsPage.class);
		conn.bind(AdHocRecipientsPage.class, this);
    }

    public void onResult(AdHocNamedPage evt) {
    	boolean flag = AdHocRequestPage.eventFlag;
        View view;
    	// An error submission forwards to the strings[6] view and returns at once. When
    	// AdHocRequestPage.eventFlag is set, that view is dropped and processing goes on to the
    	// cancel check and the page view.
    	if (isErrorSubmission(evt)) {
			view = new InternalResourceView(strings[6]);
    		if (!flag) {
    			view.render(evt.getRequest(), evt.getResponse());
    			evt.setHandled();
    			return;
    		}
    	}
        // Cancel submission works the same way with the strings[5] view.
        if (isCancelSubmission(evt)) {
			view = new InternalResourceView(strings[5]);
    		if (!flag) {
    			view.render(evt.getRequest(), evt.getResponse());
    			evt.setHandled();
    			return;
    		}
        }
        // Reached for ordinary submissions, or for any submission when the flag is set.
        evt.setModel(new AdviceValidator(createViewHelper(evt)));
        view = buildPageView(evt);
        view.render(evt.getRequest(), evt.getResponse());
        evt.setHandled();
    }

    public void onAdvice(AdHocRequestPage requestPage) {
    	boolean flag = AdHocRequestPage.eventFlag;
        ResponseResult result = requestPage.getResult();
        View view;
		// Same error and cancel handling as onResult, with the strings[2] and strings[3] views.
		if (isErrorSubmission(requestPage)) {
			view = new InternalResourceView(strings[2]);
			if (!flag) {
				view.render(requestPage.getRequest(), requestPage.getResponse());
				requestPage.setHandled();
				return;
			}
		}
		if (isCancelSubmission(requestPage)) {
			view = new InternalResourceView(strings[3]);
			if (!flag) {
				view.render(requestPage.getRequest(), requestPage.getResponse());
				requestPage.setHandled();
				return;
			}
        }
        requestPage.setModel(new AdviceValidator(createViewHelper(requestPage)));
        // A successful result shows the result page; a failed one redirects to redirectPath
        // instead of redisplaying the page.
        view = result.isSuccess() ? buildResultView(requestPage) : new RedirectView(redirectPath);
        view.render(requestPage.getRequest(), requestPage.getResponse());
        requestPage.setHandled();
    }

    public void onDetails(AdHocOptionsPage page) {
    	boolean flag = AdHocRequestPage.eventFlag;
        ResponseResult result = page.getResult();
		// Only a request reached by servlet forward is validated and acted on; a direct request
		// goes straight to the view choice with its result untouched.
		if (isForwardRequest(page)) {
			ViewHelper helper = createViewHelper(page);
			page.setModel(new AdviceValidator(helper));
			if (result.isSuccess()) {
				// One date, built from the long parameter as epoch milliseconds, is applied to
				// every advice id in the parameter values. With eventFlag set, only the first id
				// is processed.
				Date date = new Date(page.getLongParameter());
				for (String id : page.getParameterValues()) {
					runAdviceAt(
							helper.findAdvice(id),
							new UnaryPredicate.True<AdHocTransferObject>(),
							date,
							page.getRequestContext(), result);
					if (flag)
						break;
	        	}
			}
		}
        // runAdviceAt catches its own errors, so the loop tries every id; any recorded failure
        // keeps the user on the page view, and otherwise the request redirects to redirectPath.
        View view = result.isSuccess() ? new RedirectView(redirectPath) : buildPageView(page);
        view.render(page.getRequest(), page.getResponse());
        page.setHandled();
    }

    public void onBundle(final ArrayParameterRequest msg) {
    	boolean flag = AdHocRequestPage.eventFlag;
        ResponseResult result = msg.getResult();
		if (isForwardRequest(msg)) {
			ViewHelper helper = createViewHelper(msg);
			msg.setModel(new AdviceValidator(helper));
			if (result.isSuccess()) {
				// Same loop as onDetails, but removes each advice through runAdvice instead of
				// extending it, and takes no date.
				for (String id : msg.getParameterValues()) {
					runAdvice(helper.findAdvice(id),
							new UnaryPredicate.True<AdHocTransferObject>(),
							result);
					if (flag)
						break;
				}
			}
		}
        View view = result.isSuccess() ? new RedirectView(redirectPath) : buildPageView(msg);
        view.render(msg.getRequest(), msg.getResponse());
        msg.setHandled();
    }

    public void onWorkflow(final AdHocDownloadsPage evt) {
        ResponseResult result = evt.getResult();
		if (isForwardRequest(evt)) {
			ViewHelper helper = createViewHelper(evt);
			evt.setModel(new AdviceValidator(helper));
			if (result.isSuccess()) {
				// Extends the single advice named by the raw parameter, with a predicate built by
				// helper.transferObjectFilter from the parameter values, to the date in the long
				// parameter.
				runAdviceAt(
						helper.findAdvice(evt.getRawParameter()),
						helper.transferObjectFilter(evt
								.getParameterValues()),
						new Date(evt.getLongParameter()),
								evt.getRequestContext(),
								result);
				}
			}
			// Unlike onDetails, the result page is rendered whether or not the extension
			// succeeded.
			View view = buildResultView(evt);
        view.render(evt.getRequest(), evt.getResponse());
        evt.setHandled();
    }


    public void onAdviceResult(final AdHocRecipientsPage evt) {
        ResponseResult result = evt.getResult();
		if (isForwardRequest(evt)) {
            ViewHelper helper = createViewHelper(evt);
            evt.setModel(new AdviceValidator(helper));
			if (result.isSuccess()) {
				// Removes from the single advice named by the raw parameter whatever objects the
				// filter built from the parameter values selects; the result view follows either
				// way.
				runAdvice(
						helper.findAdvice(evt.getRawParameter()),
						helper.transferObjectFilter(evt
								.getParameterValues()),
								result);

				}
			}
        View view = buildResultView(evt);
        view.render(evt.getRequest(), evt.getResponse());
        evt.setHandled();
    }

	/**
	 * Copies the secure flag, server name and port of the current HTTP request into fresh details
	 * for the service's extend call. Any exception is logged and becomes the strings[15] error key
	 * instead of propagating.
	 */
	private void runAdviceAt(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> predicate, Date date, RequestContext context, ResponseResult result) {
        AdHocTransferDetails details = new AdHocTransferDetails();
        details.setSecure(context.getRequest().isSecure());
		details.setServerName(context.getRequest().getServerName());
		details.setServerPort(context.getRequest().getServerPort());

        try {
            service.extend(advice, predicate, date, details);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[16], e);
            result.setErrorKey(strings[15]);
        }
    }

    /**
     * Same error handling as runAdviceAt around service.remove, with the strings[14] key.
     */
    private void runAdvice(AdHocTransferAdvice advice, UnaryPredicate<AdHocTransferObject> predicate, ResponseResult result) {
        try {
            service.remove(advice, predicate);
        } catch (Exception e) {
            logger.log(Level.WARNING, strings[13], e);
            result.setErrorKey(strings[14]);
        }
    }

    private View buildPageView(AdHocTransferMessage view) {
        return buildJstlView(strings[1], view);
    }

    private View buildResultView(AdHocRequestPage view) {
        return buildJstlView(strings[0], view);
    }

    /**
     * Every page view carries the login-info model, the result and a view helper under strings[4];
     * a new helper is created here even when the caller already built one.
     */
    private View buildJstlView(String nextView, AdHocTransferMessage evt) {
		View view = new JstlView(nextView);
		view.addModel(createLoginInfoModel(evt));
		view.addObject(evt.getResult());
		view.addObject(strings[4], createViewHelper(evt));
		return view;
    }

    private boolean isErrorSubmission(AdHocTransferMessage evt) {
		return isFormSubmission(forwardPath, evt);
    }

    private boolean isCancelSubmission(AdHocTransferMessage evt) {
		return isFormSubmission(errorPath, evt);
    }

    /**
     * Decided by WebTools from the servlet request alone.
     */
    private boolean isForwardRequest(AdHocTransferMessage evt) {
		return WebTools.isForwardRequest(evt.getRequest());
    }

    /**
     * XORs the character with 0x1e only when there is exactly one; other arrays pass through
     * unchanged.
     */
    private static char[] toScrambledChars(String string)
    {
    	 char[] chars = string.toCharArray();
      
    	 if (chars.length == 1)
    	 {
    	 	chars[0] = (char) (chars[0] ^ '\u001e');
    	 }
    	 return chars;
    }

    // Decodes a string constant scrambled with a five-value XOR key.
    private static String decodeString(char[] chars)
    {
       for (int idx = 0, size = chars.length; size > idx; idx++)
       {
           char charAt = chars[idx];
           // Positions 1, 2 and 3 of each group of five share the key 111, so only three distinct
           // key values occur.
           chars[idx] = (char) (charAt ^ (idx % 5 == 0 ? 90 :
               idx % 5 == 1 ? 111 :
                   idx % 5 == 2 ? 111 :
                           idx % 5 == 3 ? 111 : 30));
       }
       return new String(chars).intern();
    }
}
