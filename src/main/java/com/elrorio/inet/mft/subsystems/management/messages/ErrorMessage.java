/*
 * Reports an error to the other end of a management connection as an ErrorCode plus description
 * and details text, and accept routes it to ErrorMessage.Handler.handle. The three-argument
 * constructor and each setter require non-null values through Assert.notNull, while the
 * no-argument constructor leaves all three fields null for the setters to fill.
 */
package com.elrorio.inet.mft.subsystems.management.messages;

import com.elrorio.inet.mft.subsystems.management.ErrorCode;
import com.elrorio.inet.mft.subsystems.management.ManagementConnection;
import com.elrorio.inet.mft.subsystems.management.Message;
import com.elrorio.util.Assert;

public class ErrorMessage implements Message<ErrorMessage.Handler> {

    private ErrorCode code;
    private String description;
    private String details;

    /**
     * The checks run field by field, so a null description fails after code has already been
     * assigned.
     */
    public ErrorMessage(ErrorCode code, String description, String details) {
        Assert.notNull(code);
        this.code = code;
        Assert.notNull(description);
        this.description = description;
        Assert.notNull(details);
        this.details = details;
    }

    public ErrorMessage() {
    }

    public void accept(Handler handler, ManagementConnection connection) {
        handler.handle(this, connection);
    }

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        Assert.notNull(code);
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        Assert.notNull(description);
        this.description = description;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        Assert.notNull(details);
        this.details = details;
    }

    @Override
    public String toString() {
        // Labels are read in reverse array order: labels[2] goes before the code, labels[1] before
        // the description and labels[0] before the details, and each value is followed by a quote.
        return labels[2] + code + '\'' + labels[1] + description + '\'' + labels[0] + details + '\'' + '}';
    }

    public interface Handler extends Message.HandlerBase {
        void handle(ErrorMessage message, ManagementConnection connection);
    }

    /**
     * Array initializers run left to right, and each unscramble call gets its own fresh char array
     * from toCharArray, so the three calls share no state.
     */
    private static final String[] labels= {unscramble(toMaskedChars("" + "" + "")), unscramble(toMaskedChars("" + "" + "")), unscramble(toMaskedChars("" + "" + ""))};

    private static char[] toMaskedChars(String value) {
        char[] chars= value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x31;
        }
        return chars;
    }

    // Decodes the XOR-obfuscated label text.
    private static String unscramble(char[] scrambled) {
        int count = scrambled.length;
        for (int i=0; i < count; i++) {
            scrambled[i] ^=
                    switch (i % 5) {
                        case 0 -> 0x57;
                        case 1 -> 0x13;
                        case 2 -> 0x31;
                        case 3 -> 0x4b;
                        default -> 0x31;
                    };
        }
        return new String(scrambled).intern();
    }
}
