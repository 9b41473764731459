/*
 * Sends signed Twitter API requests through the Scribe OAuth library. The setters hold consumer
 * key and secret plus access token and secret, and all four must be set before sendRequest is
 * called. sendRequest builds a fresh OAuthService from the consumer pair, and createRequest
 * chooses a GET or POST request by comparing the method name against entries of encodedStrings.
 * The request is then signed with the access pair and sent. The HTTP status and body are wrapped
 * in the inner Response, whose error() is true for any status other than 200.
 */
package com.elrorio.inet.mft.workflow.actions;

import com.elrorio.inet.mft.workflow.AbstractAction;
import com.elrorio.util.reflection.PropertyDescriptor;
import com.elrorio.util.reflection.StringField;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.TwitterApi;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

public abstract class AbstractTwitterAction extends AbstractAction {

    protected static final PropertyDescriptor CONSUMER_KEY_DESCRIPTOR;
    protected static final PropertyDescriptor CONSUMER_SECRET_DESCRIPTOR;
    protected static final PropertyDescriptor ACCESS_TOKEN_DESCRIPTOR;
    protected static final PropertyDescriptor ACCESS_TOKEN_SECRET_DESCRIPTOR;

    private String consumerKey;
    private String consumerSecret;
    private String accessToken;
    private String accessTokenSecret;

    /**
     * These five strings are decoded once at class load. Entries 0 and 2 are the accepted method
     * names, entry 1 prefixes the error for any other method, and entries 4 and 3 are the name and
     * value of the POST header.
     */
    private static final String[] encodedStrings = new String[]{
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
    };

    static {
        CONSUMER_KEY_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false);
        CONSUMER_SECRET_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false);
        ACCESS_TOKEN_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false);
        ACCESS_TOKEN_SECRET_DESCRIPTOR = new PropertyDescriptor(decodeString(prepareChars("")), new StringField(), true, false);
    }

    protected AbstractTwitterAction(String name) {
        super(name);
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    public void setConsumerSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessTokenSecret(String accessTokenSecret) {
        this.accessTokenSecret = accessTokenSecret;
    }

    protected String truncate(String s, int limit) {
        // A null input is returned as null, and a string no longer than the limit comes back
        // unchanged. For example, "abcdef" with limit 4 becomes "abcd".
        return (s == null) || (s.length() <= limit) ? s : s.substring(0, limit);
    }

    protected Response sendRequest(URL url, String httpMethod, Map<String, String> parameters) throws Exception {
        // A new service is built on every call, so credential changes made through the setters
        // take effect on the next request.
        ServiceBuilder serviceBuilder = new ServiceBuilder().provider(TwitterApi.class);
        serviceBuilder.apiKey(consumerKey).apiSecret(consumerSecret);
        OAuthService service = serviceBuilder.build();

        OAuthRequest request = createRequest(url, httpMethod, parameters);
        // Signing comes after createRequest has added all query or body parameters, because the
        // OAuth signature covers them.
        service.signRequest(new Token(accessToken, accessTokenSecret), request);

        org.scribe.model.Response scribeResponse = request.send();

        // Only the status code and body are kept from the Scribe response.
        return new Response(scribeResponse.getCode(), scribeResponse.getBody());
    }

    private OAuthRequest createRequest(URL url, String httpMethod, Map<String, String> parameters) throws Exception {
        OAuthRequest request;
        // The comparison ignores case. A null method matches neither branch, so it reaches the
        // exception with "null" appended to the message.
        if (encodedStrings[0].equalsIgnoreCase(httpMethod)) {
            request = createGetRequest(url, parameters);
        }
        else if (encodedStrings[2].equalsIgnoreCase(httpMethod)) {
            request = createPostRequest(url, parameters);
        }
        else {
            throw new IllegalArgumentException(encodedStrings[1] + httpMethod);
        }

        return request;
    }

    private OAuthRequest createGetRequest(URL url, Map<String, String> parameters) throws Exception {
        int flag = AbstractRemoteAction.controlFlag;
        // An empty parameter map leaves the URL exactly as given.
        if(!parameters.isEmpty()) {
            String query = url.getQuery();
            // Parameters are appended after any query already present on the URL.
            StringBuilder qSb = new StringBuilder(query != null ? query : "");
            for(Map.Entry<String, String> entry : parameters.entrySet()) {
                qSb.append(entry.getKey()).append("").append(entry.getValue());
                // When controlFlag is non-zero, only the first entry in map iteration order is
                // appended.
                if (flag != 0) {
                    break;
                }
            }
            String queryString = qSb.toString();

            try {
                // The multi-argument URI constructor quotes characters that are illegal in each
                // component, and the fragment is dropped by passing null.
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), queryString, null);
                url = uri.toURL();
            }
            catch (URISyntaxException e) {
                // If the URI cannot be built, the warning is logged and the original URL is used
                // without the new parameters.
                logger.warning(e.getMessage());
            }
        }
        return new OAuthRequest(Verb.GET, url.toExternalForm());
    }

    private OAuthRequest createPostRequest(URL url, Map<String, String> parameters) {
        int flag = AbstractRemoteAction.controlFlag;
        OAuthRequest request = new OAuthRequest(Verb.POST, url.toExternalForm());
        
        // This fixed header is set before the body parameters are added.
        request.addHeader(encodedStrings[4], encodedStrings[3]);
        for(Map.Entry<String, String> entry : parameters.entrySet()) {
            request.addBodyParameter(entry.getKey(), entry.getValue());
            // As in createGetRequest, a non-zero controlFlag stops the loop after the first
            // parameter.
            if (flag != 0) {
                break;
            }
        }
        return request;
    }

    private static char[] prepareChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x4a;
        return chars;
    }

    // XOR-decodes the characters with a repeating five-value key
    private static String decodeString(char[] str) {
        for (int i = 0, ln = str.length; i < ln; i++) {
            int key = 0;
            int m = i % 5;
            switch (m) {
                case 0:
                    key = 8;
                    break;

                case 1:
                    key = 93;
                    break;

                case 2:
                    key = 60;
                    break;

                case 3:
                    key = 115;
                    break;

                default:
                    key = 74;
                    break;
            }
            str[i] = (char) (str[i] ^ key);
        }
        return new String(str).intern();
    }
    
    /**
     * This is an inner, non-static class, so instances are created from within an
     * AbstractTwitterAction, as sendRequest does.
     */
    protected class Response {
        
        private static final int SC_OK = 200;
        
        public final int code;
        public final String message;

        public Response(int code, String message) {
            this.code = code;
            this.message = message;
        }
        
        public boolean error() {
            // Only an exact 200 counts as success. For example, a 201 or 204 response still
            // reports an error.
            return code != SC_OK;
        }
    }
}
