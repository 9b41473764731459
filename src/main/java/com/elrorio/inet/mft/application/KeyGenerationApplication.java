/*
 * Command-line tool that generates one key pair and writes it out in two formats. main parses the
 * algorithm and output-prefix options, registers BouncyCastle, and asks KeyPairGenerator for the
 * chosen algorithm from a named provider. The full pair goes to a PKCS#8 file and the public key
 * to an SSH public key file. Both file names are the output prefix plus a fixed suffix from the
 * messages table. Option errors print usage and exit with status 1; generation or write errors
 * only print a message.
 */
package com.elrorio.inet.mft.application;

import com.elrorio.util.cli.CommandLine;
import com.elrorio.util.cli.Option;
import com.elrorio.util.cli.PairOption;
import com.elrorio.util.keystore.KeyPairRecord;
import com.elrorio.util.keystore.PKCS8KeyPairFile;
import com.elrorio.util.keystore.PublicKeyRecord;
import com.elrorio.util.keystore.SshPublicKeyFile;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class KeyGenerationApplication {


    /**
     * Its value is passed unchanged to KeyPairGenerator.getInstance as the algorithm name.
     */
    private static final PairOption algorithmOption;

    /**
     * Its value is a path prefix that the fixed suffixes are appended to.
     */
    private static final PairOption outputOption;

    /**
     * Shared by initCommandLine, which fills it, and main, which reads both options.
     */
    private static final CommandLine commandLine;

    private static final String[] messages;

    static {

        messages = new String[] {
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars("")),
                xorDecode(toXorChars(""))
        };
        algorithmOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), true, Integer.MAX_VALUE);
        outputOption = new PairOption(xorDecode(toXorChars("")), xorDecode(toXorChars("")), true, Integer.MAX_VALUE);
        commandLine = new CommandLine(new Option[]{algorithmOption, outputOption});
    }

    public static void main(String[] args) {
        // Runs before the provider is registered and before the try, so bad arguments exit through
        // initCommandLine with status 1.
        initCommandLine(args);
        Security.addProvider(new BouncyCastleProvider());
        try {
            // Requests the algorithm from the provider named by messages[3]; an unknown algorithm
            // or provider throws and is reported by the catch below.
            KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(commandLine.getOptionValue(algorithmOption), messages[3]);
            // initialize is never called, so the key size and parameters are the provider's
            // defaults for that algorithm.
            KeyPair keyPair = keyGenerator.generateKeyPair();
            String prefix = commandLine.getOptionValue(outputOption);
            // The private-key file is written first; if it fails, the public-key file is not
            // written.
            new PKCS8KeyPairFile(new File(prefix + messages[0])).setKeyPair(new KeyPairRecord(keyPair));
            new SshPublicKeyFile(new File(prefix + messages[2])).setPublicKey(new PublicKeyRecord(keyPair.getPublic()));
        } catch (Throwable t) {
            // Errors are printed but the process ends normally, without a nonzero exit status.
            System.out.println(messages[1] + t.getMessage());
        }
    }

    private static void initCommandLine(String[] args) {
        try {
            commandLine.setArguments(args);
        } catch (Throwable t) {
            // Prints the message, the class and the CommandLine's string form, then exits with
            // status 1.
            System.out.println(messages[4] + KeyGenerationApplication.class + " "
                    + commandLine);
            System.exit(1);
        }
    }

    // Decodes the string constants
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only a single-character string gets this XOR with 0x56, and xorDecode then applies
            // its index-0 key of 0x5e.
            chars[0] ^= (char) 0x56;
        }
        return chars;
    }

    private static String xorDecode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            // The key cycles with index modulo 5: 0x5e at index 0, 0x1a at index 1 and 0x56 at
            // index 4, repeating from index 5.
            switch (i % 5) {
                case 1:
                    chars[i] ^= (char) 0x1a;
                    continue;
                case 2:
                    chars[i] ^= (char) 0x1f;
                    continue;
                case 3:
                    chars[i] ^= (char) 0x6b;
                    continue;
                case 4:
                    chars[i] ^= (char) 0x56;
                    continue;
                case 0:
                    chars[i] ^= (char) 0x5e;
                    continue;
            }
        }
        return new String(chars).intern();
    }
}
