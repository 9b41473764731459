/*
 * Holds the field checks for keystore web forms. Each check writes its failures into a
 * ResponseResult under one of a fixed table of message keys. The key pair, self-signed and upload
 * checks first confirm the message's form key with the helper, and they stop if the result is then
 * in error. The self-signed check ends by rejecting an alias already used in the helper's PGP
 * keystore, but only when every earlier check passed.
 */
package com.elrorio.inet.mft.subsystems.authentication.keystore.web;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.mft.transport.web.common.ResponseResult;
import com.elrorio.inet.mft.transport.web.multipart.MultipartFile;
import com.elrorio.inet.mft.transport.web.servlet.Validator;
import com.elrorio.pgp.PgpKeystore;
import com.elrorio.util.Assert;

import java.util.Arrays;

class FormValidator<T extends KeyStoreWebMsg> implements Validator<T> {

    private final ViewHelper helper;

    /**
     * Keys are looked up by index, and several checks share one. For example, index 2 covers both
     * a missing key size and a missing index, and index 7 covers both a missing algorithm and a
     * missing upload format.
     */
    private static final String[] messageKeys = new String[]{
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
    };

    FormValidator(ViewHelper helper) {
        Assert.notNull(helper);
        this.helper = helper;
    }

    @Override
    public void validate(KeyStoreWebMsg msg, ResponseResult result) {
    }

    public void validatePrivateKey(KeystoreInfoRequest msg, ResponseResult result) {
        // Both conditions report under the same key. Private key data must exist, and its hash
        // must equal the message's blank parameter.
        Util.assertNotNull(helper.getPrivateKeyData(), result, messageKeys[10]);
        Util.assertIsTrue(helper.getPrivateKeyHash().equals(msg.getBlankParameter()), result, messageKeys[10]);
    }

    public void validateKeyPair(KeyGenerationRequest msg, ResponseResult result) {
        validateFormKey(msg, result);
        // Stops when the form key check, or an error already on the result, left it in error, so a
        // stale form gets only that one message.
        if (result.isError()) return;
        Util.assertIsTrue(msg.getKeySize() != -1, result, messageKeys[2]);
        Util.assertNotNull(msg.getFormat(), result, messageKeys[0]);
        Util.assertNotNull(msg.getAlgorithm(), result, messageKeys[7]);
        // Arrays.equals treats two null arrays as equal, while a null array against a non-null one
        // fails.
        Util.assertIsTrue(Arrays.equals(msg.getCommonName(), msg.getSubject()), result, messageKeys[1]);
    }

    public void validateSelfSigned(KeyImportRequest msg, ResponseResult result) {
        validateFormKey(msg, result);
        if (result.isError()) return;
        Util.assertIsValid(msg.getAlias(), result, messageKeys[4]);
        // An empty key alias skips the email check, so that field is optional.
        validateEmail(msg.getKeyAlias(), result, messageKeys[3]);
        Util.assertIsTrue(msg.getIndex() != -1, result, messageKeys[2]);
        Util.assertNotNull(msg.getPassword(), result, messageKeys[0]);
        Util.assertIsTrue(Arrays.equals(msg.getStorePassword(), msg.getKeyPassword()), result, messageKeys[1]);
        // The keystore lookup runs only if every check above left the result successful.
        if (result.isSuccess()) validateAlias(msg.getCompositeAlias(), result);
    }

    public void validateUpload(KeyUploadRequest msg, ResponseResult result) {
        validateFormKey(msg, result);
        if (result.isError()) return;
        MultipartFile file = msg.getUploadedFile();
        // A missing file and an empty file produce the same message.
        Util.assertIsTrue(file != null && !file.isEmpty(), result, messageKeys[8]);
        Util.assertNotNull(msg.getFormat(), result, messageKeys[7]);
    }

    public void validateFile(KeystoreUploadRequest msg, ResponseResult result) {
        validateFormKey(msg, result);
        if (result.isError()) return;
        MultipartFile file = msg.getUploadedFile();
        Util.assertIsTrue(file != null && !file.isEmpty(), result, messageKeys[9]);
    }

    private void validateEmail(String email, ResponseResult result, String key) {
        if (email.length() > 0) {
            Util.assertIsTrue(new EmailAddress(email).isValid(), result, key);
        }
    }

    private void validateFormKey(FormKeyed msg, ResponseResult result) {
        // Only the result text is set here. Callers read result.isError() right after this to
        // decide whether to go on.
        if (!helper.isOriginalForm(msg.formKey())) {
            result.setText(messageKeys[6], false);
        }
    }

    private void validateAlias(String alias, ResponseResult result) {
        PgpKeystore pgpKeys = helper.getPgpKeys();
        // The alias is rejected if it appears among either the public or the secret aliases. The
        // alias is passed along to fill the message.
        if (Arrays.asList(pgpKeys.getPublicAliases()).contains(alias) || Arrays.asList(pgpKeys.getSecretAliases()).contains(alias)) {
            result.setErrorKey(messageKeys[5], alias);
        }
    }

    // Decodes the obfuscated message keys.
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) cs[0] ^= (byte) 11;
        return cs;
    }

    private static String xorToString(char[] cs) {
        for (int i = 0, csLength = cs.length; i < csLength; i++) {
            switch (i % 5) {
                case 0:
                    cs[i] ^= (char) 67;
                    break;
                case 1:
                    cs[i] ^= (char) 14;
                    break;
                case 2:
                    cs[i] ^= (char) 33;
                    break;
                case 3:
                    cs[i] ^= (char) 64;
                    break;
                default:
                    cs[i] ^= (char) 11;
            }
        }
        return new String(cs).intern();
    }
}
