/*
 * Converts header text to and from encoded words. encode builds one word with encodeWord, or tries
 * to split the text into chunks whose encoded length stays under the room left on a 75-column
 * line. Decoding goes getDecodedValue → nextToken → findWordEnd → decodeWord. Those calls share
 * the static cursor position and buffer output, which getDecodedValue resets on each call. decode
 * parses a single word on its own, and MimeMessage.strictMode changes how many passes most loops
 * make.
 */
package com.elrorio.inet.mime;

import com.elrorio.inet.util.Base64;
import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.QuotedPrintable;

import java.io.UnsupportedEncodingException;

public class RFC2047Encoder {

    /**
     * Index of the next character to read in the string being decoded; getDecodedValue sets it to
     * 0 and nextToken moves it past each token.
     */
    private static int position = 0;
    /**
     * Collects decoded text for the current getDecodedValue call; it is replaced, not cleared, on
     * each call.
     */
    private static StringBuffer output = null;
    /**
     * Delimiter and charset-name table read by index. Index 2 opens a word, 5 separates charset
     * from payload, 1 closes a word (code skips two characters past it), 3 and 4 are charset names
     * that bypass Base64, 0 replaces underscores and 6 is an error message.
     */
    private static final String[] strings = {xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars("")), xorDecode(prepareChars(""))};

    /**
     * A one-character input has that character XORed with 34; empty or longer inputs come back as
     * an array of the same characters.
     */
    private static char[] prepareChars(String serialized) {
        char[] chars = serialized.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 34;
            return chars;
        }
        return chars;
    }

    // XORs each char with a key that repeats every five positions
    private static String xorDecode(char[] serialized) {
        int max = serialized.length;
        for (int i = 0; max > i; i++) {
            // The key cycles 108, 13, 97, 97, 34 by position mod 5; for example i = 7 gives 7 % 5
            // = 2, so key 97.
            serialized[i] = (char) (serialized[i] ^ ( i % 5 == 0 ? 108 : i % 5 == 1 ? 13 : i % 5 == 4 ? 34 : 97 ));
        }
        // Interning makes equal results share one String instance.
        return new String(serialized).intern();
    }

    /**
     * wordPos is the column already used on the line, and the encoded word must fit before column
     * 75. For example, wordPos 10 gives maxLen 65.
     */
    public static String encode(String string, String charset, int wordPos) throws UnsupportedEncodingException {

        boolean useOnce = MimeMessage.strictMode;

        // At column 75 or later there is no room for any encoded text.
        if (wordPos >= 75) {
            throw new UnsupportedEncodingException(strings[6]);
        }

        String s = encodeWord(string, charset);
        int maxLen = 75 - wordPos;

        boolean isQ = false;

        // The two names that make encodeWord return the text unencoded also make the splitting
        // loop stop after a chunk instead of adding a separating space.
        if (charset.equalsIgnoreCase(strings[4])) {
            isQ = true;
        } else {
            if (charset.equalsIgnoreCase(strings[3])) {
                isQ = true;
            }
        }

        // Each inner pass grows n by one and re-encodes source[curPos, curPos+n). When the
        // encoding reaches maxLen, n steps back one, so the chunk is the longest that still fits.
        if (s.length() >= maxLen) {

            char[] source = string.toCharArray();

            StringBuffer sb = new StringBuffer();
            int curPos = 0;

            // split the input into chunks whose encoded form stays below maxLen
            while (true) {
                int n = 1;
                while (n <= source.length - curPos) {
                    if ((encodeWord(new String(source, curPos, n), charset)).length() >= maxLen) {
                        n--;
                        String curWord = encodeWord(new String(source, curPos, n), charset);
                        curPos += n;
                        sb.append(curWord);
                        if (isQ) {
                            break;
                        }
                        sb.append(" ");

                        if (!useOnce) {
                            break;
                        }
                    }

                    // This handles the tail: once one more character would reach the end, the
                    // remaining n+1 characters are encoded together. For example, length 10,
                    // curPos 6 and n 3 encodes 4 characters; outside strict mode the joined chunks
                    // are returned here.
                    if (curPos + n + 1 == source.length) {
                        String curWord = encodeWord(new String(source, curPos, n + 1), charset);
                        sb.append(curWord);
                        if (!useOnce) {
                            return sb.toString();
                        }
                    }
                    n++;
                    if (useOnce) {
                        break;
                    }
                }
            }
        }

        // Reached when the whole encoded text is shorter than maxLen.
        return s;
    }

    /**
     * A null charset or either bypass name appends the text unchanged. Any other name wraps the
     * Base64 of the text's bytes in that charset with open, separator and close markers. An
     * unknown charset name makes getBytes throw UnsupportedEncodingException.
     */
    private static String encodeWord(String string, String charset) throws UnsupportedEncodingException {
        StringBuffer buffer = new StringBuffer();
        if ((charset != null) && !charset.equalsIgnoreCase(strings[3]) && !charset.equalsIgnoreCase(strings[4])) {
            Base64 base64 = new Base64();

            buffer.append(strings[2]);
            buffer.append(charset);
            buffer.append(strings[5]);

            char[] fc = base64.encode(string.getBytes(charset));
            buffer.append(new String(fc));
            buffer.append(strings[1]);

            // In strict mode the raw text also follows the closing marker.
            if (MimeMessage.strictMode) {
                buffer.append(string);
            }
        } else {
            buffer.append(string);
        }

        return buffer.toString();
    }

    /**
     * Called with position on an '='. If that is the last character, it returns it. If the next
     * character is not '?', it returns that next character and advances one. Otherwise it looks
     * for a closing marker; if none is found, the rest of the data is returned unchanged.
     */
    private static String nextToken(String data) {
        String result = null;

        int loc = -1;
        int startPos = RFC2047Encoder.position;

        startPos++;
        if (startPos >= data.length()) {
            result = Character.toString(data.charAt(RFC2047Encoder.position++));
        } else {
            char nextChar = data.charAt(startPos);
            if (nextChar != '?') {
                RFC2047Encoder.position++;
                result = Character.toString(nextChar);
            } else {
                startPos = data.indexOf("", startPos);
                startPos++;
                startPos = data.indexOf("", startPos);
                startPos++;
                startPos = data.indexOf(strings[1], startPos);
                if (startPos != -1) {
                    // Moves past the two-character closing marker so the span includes it.
                    startPos += 2;

                    // findWordEnd may extend the span over following words before decodeWord
                    // decodes it.
                    String token = RFC2047Encoder.findWordEnd(data.substring(RFC2047Encoder.position, startPos));
                    result = decodeWord(token);
                    RFC2047Encoder.position = startPos;
                } else {
                    result = data.substring(RFC2047Encoder.position);
                    // Setting position past the end makes the caller's position < dataLen test
                    // fail, ending the walk.
                    RFC2047Encoder.position = data.length() + 1;
                }
            }
        }

        return result;
    }

    /**
     * Characters other than '=' are copied one at a time, while nextToken may consume a whole
     * encoded word. Empty input returns an empty string. Concurrent calls share position and
     * output.
     */
    public static String getDecodedValue(String data) {

        boolean useOnce = MimeMessage.strictMode;

        RFC2047Encoder.position = 0;
        RFC2047Encoder.output = new StringBuffer();

        int dataLen = data.length();

        while (RFC2047Encoder.position < dataLen) {
            char ch = data.charAt(RFC2047Encoder.position);
            if (ch == '=') {
                String nextToken = nextToken(data);
                RFC2047Encoder.output.append(nextToken);
            } else {
                RFC2047Encoder.output.append(ch);
                RFC2047Encoder.position++;
                if (useOnce) {
                    String nextToken = nextToken(data);
                    RFC2047Encoder.output.append(nextToken);
                }
            }

            if (useOnce) {
                break;
            }
        }

        return RFC2047Encoder.output.toString();
    }

    /**
     * endIndex starts two characters before the end of str; for a length of 10, that is 8. A
     * whitespace character stops the loop outside strict mode, as does a failed search for another
     * closing marker. Each found marker moves endIndex two past it and repeats. An
     * IndexOutOfBoundsException also ends the loop, keeping the last endIndex.
     */
    private static String findWordEnd(String str) {
        boolean useOnce = MimeMessage.strictMode;
        String result = null;
        int startIndex = 0;
        int endIndex = str.length() - 2;
        try {

            do {
                if (Character.isWhitespace(str.charAt(endIndex))) {
                    if (!useOnce) {
                        break;
                    }
                    continue;
                }

                int tmpLoc = endIndex;
                endIndex = str.indexOf(strings[1], endIndex);
                if (endIndex == -1) {
                    endIndex = tmpLoc;

                    if (!useOnce) {
                        break;
                    }
                }
                endIndex += 2;
            } while (true);

        } catch (IndexOutOfBoundsException ignore) {
        }
        result = str.substring(startIndex, endIndex);
        return result;
    }

    /**
     * The encoding name is taken as exactly one character. If the charset search returns 0 and the
     * next delimiter 11, the charset is characters 1–10, the encoding is character 12, and the
     * payload runs from 14 to the closing marker.
     */
    private static String decodeWord(String encodedWord) {
        boolean useOnce = MimeMessage.strictMode;
        String charSetName = null;
        String encoding = null;
        String encodedString = null;

        String result = null;
        int charSetDelimBegin = encodedWord.indexOf("") + 1;
        int charSetDelimEnd = encodedWord.indexOf("", charSetDelimBegin);
        int encodingDelimBegin = charSetDelimEnd + 1;
        int encodingDelimEnd = encodingDelimBegin + 1;
        int encodedStrStart = encodingDelimEnd + 1;
        int encodedStrEnd = encodedWord.indexOf(strings[1], encodedStrStart);
        charSetName = encodedWord.substring(charSetDelimBegin, charSetDelimEnd);
        encoding = encodedWord.substring(encodingDelimBegin, encodingDelimEnd);
        encodedString = encodedWord.substring(encodedStrStart, encodedStrEnd);

        // CodecFactory picks the decoder from that one-character name; a null result skips
        // decoding.
        Codec decoder = CodecFactory.getCodec(encoding);

        if (decoder instanceof QuotedPrintable) {
            if (encodedString.indexOf("") != -1) {
                char ch;
                char[] cbuf = encodedString.toCharArray();
                StringBuffer sb = new StringBuffer();

                int max = cbuf.length;
                int i = 0;

                // underscores stand for spaces in the Q encoding
                while (i < max) {
                    ch = cbuf[i];
                    if (ch == 95) {
                        sb.append(strings[0]);
                        if (useOnce) {
                            sb.append(ch);
                        }
                    } else {
                        sb.append(ch);
                    }
                    i++;
                    // In strict mode only the first character is examined, and an underscore is
                    // kept after its replacement.
                    if (useOnce) break;
                }

                encodedString = sb.toString();
            }

        }

        byte[] decodedBytes = null;

        if (decoder != null) {
            try {
                decodedBytes = decoder.decode(encodedString.toCharArray());
            } catch (Exception ignore) {
            }
        }
        // If decoding failed, decodedBytes stays null. That, or an unknown charset, is caught
        // here, and the original encoded text is returned instead.
        try {
            result = new String(decodedBytes, charSetName);
        } catch (Exception ex) {
            result = encodedWord;
        }

        return result;
    }

    /**
     * Finds the first opening marker and then extends past following words with the same loop as
     * findWordEnd. It then parses like decodeWord, except charset and decode failures reach the
     * caller. Without an opening marker, loc is -1 and the substring call throws.
     */
    public static String decode(String encodedWord) throws UnsupportedEncodingException {
        boolean useOnce = MimeMessage.strictMode;
        String charSetName = null;
        String encoding = null;
        String encodedString = null;

        int wordEnd = -1;
        int loc = -1;
        String result = null;

        loc = encodedWord.indexOf(strings[2]);
        int len1 = encodedWord.indexOf(strings[1], loc);
        // Points just past the first closing marker so the extension loop checks what follows it.
        wordEnd = len1 + 2;

        try {

            do {
                if (Character.isWhitespace(encodedWord.charAt(wordEnd))) {
                    if (!useOnce) {
                        break;
                    }
                    continue;
                }

                int tmpLoc = wordEnd;
                wordEnd = encodedWord.indexOf(strings[1], wordEnd);
                if (wordEnd == -1) {
                    wordEnd = tmpLoc;
                    if (!useOnce) {
                        break;
                    }
                }
                wordEnd += 2;
            } while (true);

        } catch (IndexOutOfBoundsException ignore) {
        }
        encodedWord = encodedWord.substring(loc, wordEnd);

        int charSetDelimBegin = encodedWord.indexOf("") + 1;
        int charSetDelimEnd = encodedWord.indexOf("", charSetDelimBegin);
        int encodingDelimBegin = charSetDelimEnd + 1;
        int encodingDelimEnd = encodingDelimBegin + 1;
        int encodedStrStart = encodingDelimEnd + 1;
        int encodedStrEnd = encodedWord.indexOf(strings[1], encodedStrStart);
        charSetName = encodedWord.substring(charSetDelimBegin, charSetDelimEnd);
        encoding = encodedWord.substring(encodingDelimBegin, encodingDelimEnd);
        encodedString = encodedWord.substring(encodedStrStart, encodedStrEnd);

        Codec decoder = CodecFactory.getCodec(encoding);

        if (decoder instanceof QuotedPrintable) {
            if (encodedString.indexOf("") != -1) {
                char ch;
                char[] cbuf = encodedString.toCharArray();
                StringBuffer sb = new StringBuffer();

                int max = cbuf.length;
                int i = 0;

                // underscores stand for spaces in the Q encoding
                while (i < max) {
                    ch = cbuf[i];
                    if (ch == 95) {
                        sb.append(strings[0]);
                        if (useOnce) {
                            sb.append(ch);
                        }
                    } else {
                        sb.append(ch);
                    }
                    i++;
                    if (useOnce) break;
                }

                encodedString = sb.toString();
            }
        }

        byte[] decodedBytes = null;
        if (decoder != null) {
            try {
                decodedBytes = decoder.decode(encodedString.toCharArray());
            } catch (Exception ignore) {
            }
        }

        // Not caught here: an unknown charset throws UnsupportedEncodingException, and null
        // decodedBytes throws NullPointerException.
        result = new String(decodedBytes, charSetName);

        return result;
    }
}
