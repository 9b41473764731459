/*
 * Turns a ready ad hoc transfer advice into an email body, sends it, and then stamps the advice
 * with its dispatch time. Building the body takes two requests through the shared event context:
 * one returns settings properties, and one returns a base URI chosen by the transfer's secure
 * flag. The properties can override the link host and port put into that URI. Settings and URI
 * failures come out as AdHocTransferException. Posting failures are turned into IOException and
 * then wrapped, so the dispatch time is set only after a post that did not throw. Subclasses can
 * override postMessage to send the body somewhere else.
 */
package com.elrorio.inet.mft.subsystems.adhoctransfer;

import com.elrorio.inet.mft.AdHocTransferAdvice;
import com.elrorio.inet.mft.AdHocTransferDetails;
import com.elrorio.inet.mft.EmailMessageRequest;
import com.elrorio.inet.mft.EmailSettingsRequest;
import com.elrorio.inet.mft.UriRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.DataProperties;
import com.elrorio.util.IOTools;
import com.elrorio.util.StringTools;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.Request;

import java.io.IOException;
import java.net.URI;
import java.util.Properties;

/**
 * Listener that posts advice data as a message body via the {@link
 * com.elrorio.inet.mft.EmailMessageRequest}. A {@link com.elrorio.inet.mft.EmailSettingsRequest}
 * is issued to obtain the properties used to build the message. Advice
 * dispatch time is updated upon successful message posting.
 */
public class AdviceEmailSender implements AdHocTransferListener {

    /**
     * Handles every request this sender posts. It is set once in the constructor and checked for
     * non-null there.
     */
    private final EventContext eventContext;
    
    /**
     * Holds a format pattern at index 0 and two property keys at indexes 1 and 2, all used by
     * resolveBaseUri. They are built once at class load through toXorChars and decode.
     */
    private static final String[] strings = {
        decode(toXorChars(""))
            , decode(toXorChars(""))
            , decode(toXorChars(""))
        };

    /**
     * Constructs new AdviceEmailSender instance.
     * 
     * @param context Event context that implements the <code>EventContext</code>
     * interface. Cannot be null. Must be capable of handling the 
     * <code>EmailSettingsRequest</code> and <code>EmailMessageRequest</code> 
     * requests.
     */
    public AdviceEmailSender(EventContext context) {
        Assert.notNull(context);
        this.eventContext = context;
    }

    public final void onAdviceReady(AdHocTransferAdvice advice, AdHocTransferDetails details) throws AdHocTransferException {
        try {
            String messageBody = buildMessage(advice.getAuthor(), advice, details);
            postMessage(advice.getSender(), advice.getRecipient(), advice.getSubject(), messageBody);
            // This runs only after buildMessage and postMessage both return. A failure in either
            // one leaves the advice's earlier dispatch time unchanged.
            advice.setDispatchTime(System.currentTimeMillis());
        } catch (IOException ex) {
            throw new AdHocTransferException(ex);
        }
    }

    /**
     * Hook that receives the finished message. The default sends it as an EmailMessageRequest and
     * converts a request failure into IOException, which onAdviceReady then wraps in
     * AdHocTransferException.
     */
    protected void postMessage(String sender, String recipient, String subject, String messageBody) throws IOException {
        try {
            eventContext.post(new EmailMessageRequest(sender, recipient, subject, messageBody));
        } catch (Request.RequestException ex) {
            throw IOTools.ioException(ex);
        }
    }

    private String buildMessage(String author, AdHocTransferAdvice advice, AdHocTransferDetails details) throws AdHocTransferException {
        // Settings are fetched on every call rather than kept between messages.
        DataProperties properties = new DataProperties(loadProperties());
        URI baseUri = resolveBaseUri(properties, details);
        AdHocTransferMessageBuilder builder = new AdHocTransferMessageBuilder(properties, baseUri);
        
        return builder.buildMessage(advice, author, details.getPassword().toCharArray());
    }

    /**
     * The scheme and path always come from the base URI. Host and port come from the properties
     * when the host is usable, and fall back otherwise.
     */
    private URI resolveBaseUri(DataProperties properties, AdHocTransferDetails details) throws AdHocTransferException {
        URI uri = getBaseUri(details.isSecure());
        String linkHost = properties.getProperty(strings[1], details.getServerName());
        // When the property is absent, the default for the port is the transfer's server port,
        // just as the server name is the default for the host.
        int linkPort = properties.getProperty(strings[2], details.getServerPort());
        
        // If the chosen host fails StringTools.isValidString, the host and port are replaced
        // together: first by the details' server name and port, and if that name is also invalid,
        // by the base URI's own host and port. For example, with an unusable configured host and
        // details giving server "mft-host" on port 8443, the link uses mft-host:8443 even if a
        // port was configured.
        if (!StringTools.isValidString(linkHost)) {
            if (StringTools.isValidString(details.getServerName())) {
                linkHost = details.getServerName();
                linkPort = details.getServerPort();
            } else {
                linkHost = uri.getHost();
                linkPort = uri.getPort();
            }
        } 

        // The format receives its arguments in the order scheme, host, port, path. URI.create
        // throws an unchecked IllegalArgumentException if the formatted text is not a valid URI.
        return URI.create(String.format(strings[0], uri.getScheme(), linkHost, linkPort, uri.getPath()));
    }

    /**
     * Posts an EmailSettingsRequest and returns its properties. A request failure becomes
     * AdHocTransferException.
     */
    private Properties loadProperties() throws AdHocTransferException {
        try {
            Properties properties = eventContext.post(new EmailSettingsRequest()).getProperties();
            
            return properties;
        } catch (Request.RequestException ex) {
            throw new AdHocTransferException(ex);
        }
    }

    /**
     * Asks the context for the server's base URI, choosing the secure or plain variant by the
     * flag.
     */
    private URI getBaseUri(boolean isSecure) throws AdHocTransferException {
        try {
            return eventContext.post(new UriRequest(isSecure)).getUri();
        } catch (Request.RequestException ex) {
            throw new AdHocTransferException(ex);
        }
    }
    
    /**
     * Changes only a one-character input, by XOR with a fixed mask. Empty or longer input is
     * returned as a plain char array.
     */
    private static char[] toXorChars(String string) {
        char[] chars = string.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 32;
        }
        return chars;
    }
    
    /**
     * XORs each character in place with a key picked by its index modulo 5, so the keys repeat
     * every five characters. Interning makes equal results share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0, len = chars.length; i < len; ++i) {
            chars[i] ^= i % 5 == 3 ? 13 : i % 5 == 1 ? '{' : i % 5 == 4 ? ' ' : i % 5 == 0 ? '0' : 'y';
        }
        return new String(chars).intern();
    }    
}
