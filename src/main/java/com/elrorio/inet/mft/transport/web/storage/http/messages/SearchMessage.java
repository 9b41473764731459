/*
 * Represents a search request for the storage web transport as a message whose fields are read
 * from the request context on each call. The filters are a free-text query, file name, tag, size
 * and date, and the size and date each come with a predicate. getDomain reaches the owning Domain
 * through two levels of enclosing context. accept hands the message to a SearchMessage.Handler.
 * Every parameter key and name is built once at class initialization by passing a literal through
 * toChars and then decode.
 */
package com.elrorio.inet.mft.transport.web.storage.http.messages;

import com.elrorio.inet.mft.Domain;
import com.elrorio.inet.mft.transport.web.common.RequestContext;
import com.elrorio.inet.mft.transport.web.common.ResponseContext;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.EventHandler;

public class SearchMessage extends WebMsg {

    private static final String QUERY = "";
    /**
     * Each key is the interned result of toChars then decode. It is computed once when the class
     * loads and passed to requestContext.getParameter.
     */
    private static final String FILENAME = decode(toChars(""));
    private static final String TAG = decode(toChars(""));
    private static final String SIZE = decode(toChars(""));
    private static final String DATE = decode(toChars(""));

    private static final String SIZE_PREDICATE = decode(toChars(""));
    private static final String DATE_PREDICATE = decode(toChars(""));
    /**
     * NAMES[0] is the prefix that getParametersString puts before the query, and NAMES[1] is what
     * getName returns.
     */
    private static final String[] NAMES = { decode(toChars("")), decode(toChars("")) };

    public SearchMessage(RequestContext requestContext, ResponseContext responseContext) {
        super(requestContext, responseContext);
    }

    @Override
    public String getName() {
        return NAMES[1];
    }

    @Override
    public String getParametersString() {
        // If getQuery gives null, string concatenation appends the text "null" after the prefix.
        return NAMES[0] + getQuery();
    }

    public Domain getDomain() {
        // Climbs two enclosing contexts above this message's context and casts the result, so a
        // ClassCastException follows if that object is not a Domain.
        return (Domain) getContext().getEnclosedContext().getEnclosedContext();
    }

    public String getQuery() {
        return requestContext.getParameter(QUERY);
    }

    public String getFilename() {
        return requestContext.getParameter(FILENAME);
    }

    public String getTag() {
        return requestContext.getParameter(TAG);
    }

    public String getSize() {
        return requestContext.getParameter(SIZE);
    }

    /**
     * Returned as raw text with no parsing or validation; it is meant to be read together with
     * getSize, as getDatePredicate is with getDate.
     */
    public String getSizePredicate() {
        return requestContext.getParameter(SIZE_PREDICATE);
    }

    public String getDate() {
        return requestContext.getParameter(DATE);
    }

    public String getDatePredicate() {
        return requestContext.getParameter(DATE_PREDICATE);
    }

    /**
     * Double dispatch: the handler must implement SearchMessage.Handler, or the cast throws
     * ClassCastException.
     */
    @Override
    public void accept(EventHandler eventHandler) {
        ((Handler) eventHandler).handle(this);
    }

    public static interface Handler extends EventHandler {
        void handle(SearchMessage message);
    }

    /**
     * Only a one-character input is changed here, by XOR with '"' (34), before decode applies its
     * own key for index 0.
     */
    private static char[] toChars(String string) {
        char[] charArray = string.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= '"';
        }
        return charArray;
    }

    // Removes the XOR mask from an encoded string constant.
    private static String decode(char[] arrayOfChar) {
        for (int i = 0; i < arrayOfChar.length; i++) {
            int key;
            // The key repeats every five characters. For example, index 7 gives 7 % 5 = 2, so key
            // 45.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 99;
                    break;
                case 2:
                    key = 45;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 34;
                    break;
            }
            arrayOfChar[i] = (char) (arrayOfChar[i] ^ key);
        }
        // Interning lets equal decoded constants share a single String instance.
        return new String(arrayOfChar).intern();
    }
}
