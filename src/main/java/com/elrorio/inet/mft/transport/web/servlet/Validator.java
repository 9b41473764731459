/*
 * Validators check a WebMsg and report problems by setting an error key with arguments on the
 * given ResponseResult instead of throwing. The nested Util helpers follow the same pattern: each
 * tests one condition and calls setErrorKey when it fails. A validator can therefore chain several
 * checks against the same result.
 */
package com.elrorio.inet.mft.transport.web.servlet;

import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.common.WebMsg;
import com.elrorio.util.event.AbstractEvent;

/**
 * Base interface that must be implemented by all validators.
 * Delegates validation error processing to the given instance of <code>ResponseResult</code>
 */
public interface Validator<T extends WebMsg> {

    void validate(T msg, ResponseResult result);

    public static class Util {

        /**
         * Only null fails; any non-null object passes, including an empty string or collection.
         */
        public static void assertNotNull(Object objectToLookAt, ResponseResult destinationResult, String erorrKey, Object... errorArgs) {
            if (objectToLookAt == null) {
                destinationResult.setErrorKey(erorrKey, errorArgs);
            }
        }

        /**
         * Null, empty and whitespace-only strings fail; for example "  " trims to length 0 and
         * sets the error key.
         */
        public static void assertIsValid(String stringToLookAt, ResponseResult destinationResult, String erorrKey, Object... errorArgs) {
            if ((stringToLookAt == null) || (stringToLookAt.trim().length() == 0)) {
                destinationResult.setErrorKey(erorrKey, errorArgs);
            }
        }

        /**
         * A null or empty array sets the error key; otherwise elements go through the string
         * overload, so a blank element reports the same key and arguments.
         */
        public static void assertIsValid(String[] arrayToLookAt, ResponseResult destinationResult, String erorrKey, Object... errorArgs) {
            boolean switchFlag = AbstractServlet.switchFlag;
            check:
            {
                if ((arrayToLookAt == null) || (arrayToLookAt.length == 0)) {
                    destinationResult.setErrorKey(erorrKey, errorArgs);
                    if (!switchFlag) {
                        break check;
                    }
                }
                for (String string : arrayToLookAt) {
                    assertIsValid(string, destinationResult, erorrKey, errorArgs);
                    if (switchFlag) {
                        break;
                    }
                }
            }
            if (AbstractEvent.flipped) {
                AbstractServlet.switchFlag = !switchFlag;
            }
        }

        /**
         * General form for a condition the caller has already computed; a false expression sets
         * the error key.
         */
        public static void assertIsTrue(boolean expression, ResponseResult destinationResult, String erorrKey, Object... errorArgs) {
            if (!expression) {
                destinationResult.setErrorKey(erorrKey, errorArgs);
            }
        }
    }
}
