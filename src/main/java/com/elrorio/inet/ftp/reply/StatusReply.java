/*
 * Event carrying a numeric reply code and its parameter text for a connection. The constructor
 * asserts a code from 100 to 999 and non-null parameters. The classification methods read single
 * digits: the hundreds digit gives the outcome and the tens digit the topic. Handlers receive the
 * reply through accept, which calls onReply, and dispatch3 fires the event while discarding
 * handler errors.
 */
package com.elrorio.inet.ftp.reply;

import com.elrorio.inet.NamedEvent2;
import com.elrorio.inet.TargetedEvent;
import com.elrorio.inet.ConnectionContext;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventHandler;
import com.elrorio.util.event.HandleException;

public final class StatusReply extends NamedEvent2 {

        /**
         * Bounds for the range check in the constructor; the remaining constants name individual
         * reply codes.
         */
        public static final int CODE_100 = 100;
        public static final int CODE_999 = 999;
	public static final int CODE_110 = 110;
	public static final int CODE_120 = 120;
	public static final int CODE_125 = 125;
	public static final int CODE_150 = 150;
	public static final int CODE_151 = 151;
	public static final int CODE_200 = 200;
	public static final int CODE_202 = 202;
	public static final int CODE_211 = 211;
	public static final int CODE_212 = 212;
	public static final int CODE_213 = 213;
	public static final int CODE_214 = 214;
	public static final int CODE_215 = 215;
	public static final int CODE_220 = 220;
	public static final int CODE_221 = 221;
	public static final int CODE_225 = 225;
	public static final int CODE_226 = 226;
	public static final int CODE_227 = 227;
	public static final int CODE_228 = 228;
	public static final int CODE_229 = 229;
	public static final int CODE_230 = 230;
	public static final int CODE_234 = 234;
        public static final int CODE_250 = 250;
	public static final int CODE_257 = 257;
	public static final int CODE_331 = 331;
	public static final int CODE_332 = 332;
	public static final int CODE_334 = 334;
        public static final int CODE_350 = 350;
	public static final int CODE_421 = 421;
	public static final int CODE_425 = 425;
	public static final int CODE_426 = 426;
	public static final int CODE_431 = 431;
	public static final int CODE_434 = 434;
	public static final int CODE_450 = 450;
	public static final int CODE_451 = 451;
	public static final int CODE_452 = 452;
	public static final int CODE_500 = 500;
	public static final int CODE_501 = 501;
	public static final int CODE_502 = 502;
	public static final int CODE_503 = 503;
	public static final int CODE_504 = 504;
	public static final int CODE_521 = 521;
	public static final int CODE_522 = 522;
	public static final int CODE_530 = 530;
	public static final int CODE_532 = 532;
	public static final int CODE_534 = 534;
	public static final int CODE_536 = 536;
	public static final int CODE_550 = 550;
	public static final int CODE_551 = 551;
	public static final int CODE_552 = 552;
	public static final int CODE_553 = 553;

    private final int    code;
    private final String parameters;

    private static final String RANGE_ERROR = decodeText(prepareKey(""));

    /**
     * Asserts that the code lies within CODE_100..CODE_999 inclusive and that parameters is
     * non-null; an empty string is accepted, and ReplyChannel then sends the code alone.
     */
    public StatusReply(ConnectionContext context, int code, String parameters) {
        super(context);

        Assert.inRangeInclusive(code, CODE_100, CODE_999, RANGE_ERROR);

        this.code = code;

        Assert.notNull(parameters);

        this.parameters = parameters;
    }

    public int getCode() {
        return code;
    }

    public String getParameters() {
        return parameters;
    }

    /**
     * Hundreds digit: 150 / 100 = 1, so 150 is positive preliminary; the five methods below test
     * digits 1 to 5 and never overlap.
     */
    public boolean isPositivePreliminary() {
        boolean pp = (code / 100) == 1;

        return pp;
    }

    public boolean isPositiveCompletion() {
        boolean pc = (code / 100) == 2;

        return pc;
    }

    public boolean isPositiveIntermediate() {
        boolean pi = (code / 100) == 3;

        return pi;
    }

    public boolean isTransientNegative() {
        boolean tn = (code / 100) == 4;

        return tn;
    }

    public boolean isPermanentNegative() {
        boolean pn = (code / 100) == 5;

        return pn;
    }

    /**
     * Tens digit via (code % 100) / 10: for 227, 27 / 10 = 2, so isConnection holds; for 550, 50 /
     * 10 = 5, so isFileSystem holds. A tens digit of 4 or above 5 matches none of these methods.
     */
    public boolean isSyntax() {
        boolean s = ((code % 100) / 10) == 0;
 
        return s;
    }

    public boolean isInformation() {
        boolean i = ((code % 100) / 10) == 1;

        return i;
    }

    public boolean isConnection() {
        boolean c = ((code % 100) / 10) == 2;

        return c;
    }

    public boolean isAuthentication() {
        boolean a = ((code % 100) / 10) == 3;

        return a;
    }

    public boolean isFileSystem() {
        boolean f = ((code % 100) / 10) == 5;

        return f;
    }

    /**
     * The code as text, such as "226", serves as the event name.
     */
    @Override
    public String getName() {
        return Integer.toString(code);
    }

    @Override
    public String getParametersString() {
        return parameters;
    }

    /**
     * Unlike BaseReply.dispatch2, this catches and drops any HandleException from the handlers, so
     * the caller cannot tell that handling failed.
     */
    public void dispatch3() {
        try {
            new TargetedEvent(getConnection(), this).complete();
        } catch (HandleException ignored) { }
    }

    /**
     * Every handler passed here must be a ReplyListener; any other type fails the cast with
     * ClassCastException.
     */
    @Override
    protected void accept(EventHandler handler) {
        ((com.elrorio.inet.ftp.ReplyListener) handler).onReply(this);
    }

    /**
     * A one-character literal is XORed with 0x76 before decodeText applies its rotating key.
     */
    private static char[] prepareKey(String s1) {
        char[] key = s1.toCharArray();

        if (key.length == 1) key[0] ^= 0x76;

        return key;
    }

    // XOR-decodes an embedded string with a five-value rotating key.
    private static String decodeText(char[] value) {
        char[] buffer     = value;
        int    bufferSize = value.length;

        for (int i = 0; bufferSize > i; i++) {
            int key;

            switch (i % 5) {
                case 0:  key = 35;  break;
                case 1:  key = 73;  break;
                case 2:  key = 99;  break;
                case 3:  key = 13;  break;
                default: key = 118; break;
            }

            buffer[i] ^= key;
        }

        return new String(buffer).intern();
    }


}
