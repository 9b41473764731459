/*
 * Maps a Lucene Document to the stored value of a single field whose name is built once at class
 * load; Document.get returns null when the document has no such field.
 */
package com.elrorio.inet.mft.subsystems.searching;

import com.elrorio.util.functor.UnaryFunction;

import org.apache.lucene.document.Document;

public class DocumentContentFunction extends UnaryFunction<Document, String> {

    private static final String contentField = decodeString(toMaskedChars(""));

    @Override
    public String evaluate(Document arg) {
        return arg.get(contentField);
    }

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x69;
        }
        return chars;
    }

    /**
     * Each char is XORed with a key char chosen by its position modulo 5, and the interned string
     * becomes contentField.
     */
    private static String decodeString(char[] chars) {
        int index = 0;
        for (int length = chars.length; index < length; index++) {
            chars[index] ^= index % 5 == 0 ? 'O' : index % 5 == 1 ? 'G' : index % 5 == 2 ? 'k' : index % 5 == 3 ? '4' : 'i';
        }
        return new String(chars).intern();
    }
}
