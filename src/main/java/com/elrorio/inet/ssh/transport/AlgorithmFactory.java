/*
 * Keeps a registry of named SSH transport algorithms (key exchange, compression, cipher, MAC, host
 * key format, language) and builds working instances from it on demand. Each category maps a name
 * to what builds it, and the first name added becomes that category's preferred name unless
 * changed later. The getAll methods return each category's names with the preferred one first, and
 * createInitMessage puts those lists into a key-exchange init message. Ciphers and MACs are looked
 * up through JCA with an optional provider, while compression, key exchange and key format classes
 * are instantiated reflectively.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.compression.Compression;
import com.elrorio.inet.ssh.transport.compression.NullCompression;
import com.elrorio.inet.ssh.transport.compression.zlib.ZlibCompression;
import com.elrorio.inet.ssh.transport.kex.DHKeyExchange;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.transport.mac.NullMac;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.types.SshNameList;
import com.elrorio.util.Assert;

import java.lang.reflect.Constructor;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.NullCipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AlgorithmFactory {

    /**
     * JCA provider name used by CipherEntry and MacEntry; when null, getInstance is called without
     * a provider so the default provider search applies.
     */
    private String provider;
    /**
     * Compression, key exchange and key format maps hold Class objects; the cipher and MAC maps
     * hold CipherEntry and MacEntry values. Each matching preffered field names the entry that
     * getAll lists first.
     */
    private Map compressions;
    private String prefferedCompression;
    private Map macs;
    private String prefferedMac;
    private Map ciphers;
    private String prefferedCipher;
    private Map keyExchanges;
    private String prefferedKeyExchange;
    private Map keyFormats;
    private String prefferedKeyFormat;
    /**
     * Languages carry no implementation, so a set of names is enough.
     */
    private Set languages;
    private String prefferedLanguage;
    /**
     * Maps an SSH key format name to a name in keyFormats; the target is resolved at lookup time,
     * so removing it from keyFormats makes the alias unusable.
     */
    private Map sshKeyFormats;
    /**
     * Table of names and messages, filled once in the static block below and used only by index.
     */
    private static final String[] strings;

    static {
        // 0x18 is 24 slots; the first store uses i = 0, and each ++i advances before storing, so
        // the 24 lines fill indices 0 through 23 exactly.
        String[] strings1 = new String[0x18];
        int i = 0;
        strings1[i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings1[++i] = decodeString(encodeChars(""));
        strings = strings1;
    }

    static {
        String[] strings1 = new String[1];
        strings1[0] = decodeString(encodeChars(""));
        // Arrays.asList gives a fixed-size list over the array; initCipher checks upper-cased base
        // algorithm names against it to decide whether an IV is passed.
        ciphersWithoutIv = Arrays.asList(strings1);
    }

    /**
     * Every map and set is wrapped as synchronized, so single calls such as put, remove and
     * contains are thread-safe.
     */
    public AlgorithmFactory(String provider) {
        this.provider = provider;
        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        keyExchanges = Collections.synchronizedMap(new HashMap());
        keyFormats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshKeyFormats = Collections.synchronizedMap(new HashMap());

        // Registration order matters: the first entry added in each category becomes its preferred
        // name through the add method.
        addKeyExchange(strings[12], DHKeyExchange.class);
        addCompression(strings[5], NullCompression.class);
        addCompression(strings[10], ZlibCompression.class);
        addCipher(strings[17], strings[16], 16);
        addCipher(strings[13], strings[8], 24);
        // The null cipher and null MAC are registered with key length 0, which the greaterOrEqual
        // check accepts.
        addCipher(strings[5], nullAlgorithm, 0);
        addMac(strings[14], strings[7], 16);
        addMac(strings[3], strings[9], 20);
        addMac(strings[5], nullAlgorithm, 0);
        addKeyFormat(strings[4], RSAKeyFormat.class);
        addKeyFormat(strings[11], DSSKeyFormat.class);
        // These aliases point at the key format names registered just above; containsSshKeyFormat
        // is true only while both the alias and its target exist.
        addSshKeyFormat(strings[15], strings[4]);
        addSshKeyFormat(strings[6], strings[11]);
    }

    public AlgorithmFactory() {
        // Delegates with a null provider, so JCA default lookup is used.
        this(null);
    }

    /**
     * Same defaults as the provider constructor except that only the given cipher is registered,
     * which therefore becomes the preferred cipher.
     */
    public AlgorithmFactory(String key, String encryptionAlg, int encryptionKeyLen) {

        provider = null;

        compressions = Collections.synchronizedMap(new HashMap());
        macs = Collections.synchronizedMap(new HashMap());
        ciphers = Collections.synchronizedMap(new HashMap());
        keyExchanges = Collections.synchronizedMap(new HashMap());
        keyFormats = Collections.synchronizedMap(new HashMap());
        languages = Collections.synchronizedSet(new HashSet());
        sshKeyFormats = Collections.synchronizedMap(new HashMap());

        addKeyExchange(strings[12], DHKeyExchange.class);
        addCompression(strings[5], NullCompression.class);
        addCompression(strings[10], ZlibCompression.class);
        // Building the CipherEntry looks up the transformation at once, so an unknown algorithm
        // throws here and the constructor fails.
        addCipher(key, encryptionAlg, encryptionKeyLen);
        addMac(strings[14], strings[7], 16);
        addMac(strings[3], strings[9], 20);
        addMac(strings[5], nullAlgorithm, 0);
        addKeyFormat(strings[4], RSAKeyFormat.class);
        addKeyFormat(strings[11], DSSKeyFormat.class);
        addSshKeyFormat(strings[15], strings[4]);
        addSshKeyFormat(strings[6], strings[11]);
    }


    /**
     * The CipherEntry is built before the put, so if computeBlockLength throws, the map and the
     * preferred cipher stay unchanged. Adding an existing key replaces its entry and leaves the
     * preferred name as it was.
     */
    public void addCipher(String key, String encryptionAlg, int encryptionKeyLen) {
        Assert.notNull(key);
        Assert.notNull(encryptionAlg);
        Assert.greaterOrEqual(encryptionKeyLen, 0L, strings[1]+encryptionKeyLen);
        ciphers.put(key, new CipherEntry(encryptionAlg, encryptionKeyLen));
        if (prefferedCipher == null)
            setPrefferedCipher(key);
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    /**
     * The class is stored, not an instance; each getCompression call makes a fresh one.
     */
    public void addCompression(String key, Class value) {
        Assert.notNull(key);
        Assert.notNull(value);
        compressions.put(key, value);
        if (prefferedCompression == null)
            setPrefferedCompression(key);
    }

    public void removeCompression(String key) {
        Assert.notNull(key);
        compressions.remove(key);
    }

    public boolean containsCompression(String key) {
        Assert.notNull(key);
        return compressions.containsKey(key);
    }

    /**
     * The class must have an accessible no-argument constructor. Any failure in creation or in
     * init with the level is wrapped in TransportException.
     */
    public Compression getCompression(String key, int _compressionLevel)
            throws TransportException {
        Assert.isTrue(containsCompression(key), strings[21]);
        Class comprImpl = (Class) compressions.get(key);
        try {
            Compression compr = (Compression) comprImpl.newInstance();
            compr.init(_compressionLevel);
            return compr;
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getPrefferedCompression() {
        return prefferedCompression;
    }

    public void setPrefferedCompression(String key) {
        Assert.isTrue(containsCompression(key), strings[23]+ key);
        prefferedCompression = key;
    }

    /**
     * Keys are copied into a new array, so callers cannot change the map through it. Apart from
     * the preferred name moved to index 0, the order is whatever HashMap iteration gives.
     */
    public SshNameList getAllCompressions() {
        Set c = compressions.keySet();
        String[] lang = (String[]) c.toArray(new String[c.size()]);
        preferFirst(prefferedCompression, lang);
        return new SshNameList(lang);
    }

    public void addMac(String key, String hashingAlgorithm, int keyLength) {
        Assert.notNull(key);
        Assert.notNull(hashingAlgorithm);
        Assert.greaterOrEqual(keyLength, 0L, strings[1]+keyLength);
        macs.put(key, new MacEntry(hashingAlgorithm, keyLength));
        if (prefferedMac == null)
            setPrefferedMac(key);
    }

    public void removeMac(String key) {
        Assert.notNull(key);
        macs.remove(key);
    }

    public boolean containsMac(String key) {
        Assert.notNull(key);
        return macs.containsKey(key);
    }

    /**
     * Presence is asserted first; creation and key setup happen in MacEntry.createMac.
     */
    public Mac getMac(String macName, byte[] _key)
            throws TransportException {
        Assert.isTrue(containsMac(macName), strings[20]+macName);
        return ((MacEntry) macs.get(macName)).createMac(_key);
    }

    /**
     * Returns the length stored at registration, which tells callers how many key bytes to pass to
     * getMac.
     */
    public int getMacKeyLength(String macName) {
        Assert.isTrue(containsMac(macName), strings[20]+macName);
        return ((MacEntry) macs.get(macName)).keyLength;
    }

    public String getPrefferedMac() {
        return prefferedMac;
    }

    public void setPrefferedMac(String key) {
        Assert.isTrue(containsMac(key), strings[20]+key);
        prefferedMac = key;
    }

    public SshNameList getAllMacs() {
        Set m = macs.keySet();
        String[] lang = (String[]) m.toArray(new String[m.size()]);
        preferFirst(prefferedMac, lang);
        return new SshNameList(lang);
    }

    /**
     * Unlike the other remove methods, this one picks a new preferred cipher when the preferred
     * one is removed.
     */
    public void removeCipher(String key) {
        Assert.notNull(key);
        ciphers.remove(key);
        if (key.equals(prefferedCipher))
            resetPrefferedCipher();
    }

    public boolean containsCipher(String key) {
        Assert.notNull(key);
        return ciphers.containsKey(key);
    }

    /**
     * The key and IV arrays go straight to initCipher; a registered algorithm name is required, or
     * the assertion fails.
     */
    public Cipher getCipher(String cipherName, byte[] _key,
                            byte[] _initVector, int mode) throws TransportException {
        Assert.isTrue(containsCipher(cipherName), strings[22]+cipherName);
        return ((CipherEntry) ciphers.get(cipherName)).createCipher(_key,
                _initVector, mode);
    }

    public int getCipherKeyLength(String cipherName) {
        Assert.isTrue(containsCipher(cipherName), strings[22]+cipherName);
        return ((CipherEntry) ciphers.get(cipherName)).keyLength;
    }

    /**
     * The block length was computed once, when the entry was built, with the provider set at that
     * time.
     */
    public int getCipherBlockLength(String cipherName) {
        Assert.isTrue(containsCipher(cipherName), strings[22]+cipherName);
        return ((CipherEntry) ciphers.get(cipherName)).blockLength;
    }

    public String getPrefferedCipher() {
        return prefferedCipher;
    }

    public void setPrefferedCipher(String key) {
        Assert.isTrue(containsCipher(key), strings[22]+key);
        prefferedCipher = key;
    }

    public SshNameList getAllCiphers() {
        Set c = ciphers.keySet();
        String[] lang = (String[]) c.toArray(new String[c.size()]);
        preferFirst(prefferedCipher, lang);
        return new SshNameList(lang);
    }

    public void addKeyExchange(String key, Class value) {
        Assert.notNull(key);
        Assert.notNull(value);
        keyExchanges.put(key, value);
        if (prefferedKeyExchange == null)
            setPrefferedKeyExchange(key);
    }

    public void removeKeyExchange(String key) {
        Assert.notNull(key);
        keyExchanges.remove(key);
    }

    public boolean containsKeyExchange(String key) {
        Assert.notNull(key);
        return keyExchanges.containsKey(key);
    }

    /**
     * The implementation needs a public constructor that takes exactly a Transport. A missing
     * constructor and an exception thrown inside it both end up as TransportException.
     */
    public KeyExchange getKeyExchange(String kexName, Transport transport)
            throws TransportException {
        Assert.isTrue(containsKeyExchange(kexName), strings[19]+kexName);
        Class kexImpl = (Class) keyExchanges.get(kexName);
        Class[] constrSig = new Class[1];
        constrSig[0] = Transport.class;
        try {
            Constructor c = kexImpl.getConstructor(constrSig);
            return (KeyExchange) c.newInstance(transport);
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public String getPrefferedKeyExchange() {
        return prefferedKeyExchange;
    }

    public void setPrefferedKeyExchange(String key) {
        Assert.isTrue(containsKeyExchange(key), strings[19]+key);
        prefferedKeyExchange = key;
    }

    public SshNameList getAllKeyExchanges() {
        Set k = keyExchanges.keySet();
        String[] lang = (String[]) k.toArray(new String[k.size()]);
        preferFirst(prefferedKeyExchange, lang);
        return new SshNameList(lang);
    }

    /**
     * Sets the preferred field directly instead of calling the setter, since the name was just
     * stored.
     */
    public void addKeyFormat(String name, Class keyFormatClass) {
        Assert.notNull(name);
        Assert.notNull(keyFormatClass);
        keyFormats.put(name, keyFormatClass);
        if (prefferedKeyFormat == null)
            prefferedKeyFormat = name;
    }

    public void removeKeyFormat(String name) {
        Assert.notNull(name);
        keyFormats.remove(name);
    }

    public boolean containsKeyFormat(String name) {
        Assert.notNull(name);
        return keyFormats.containsKey(name);
    }

    public KeyFormat getKeyFormat(String name) throws TransportException {
        Assert.isTrue(containsKeyFormat(name), strings[18]+name);
        Class keyFormatClass = (Class) keyFormats.get(name);
        try {
            return (KeyFormat) keyFormatClass.newInstance();
        } catch (Exception e) {
            throw new TransportException(e);
        }
    }

    public void setPrefferedKeyFormat(String preferredKeyFormat) {
        Assert.isTrue(containsKeyFormat(preferredKeyFormat), strings[18]+preferredKeyFormat);
        this.prefferedKeyFormat = preferredKeyFormat;
    }

    public String getPrefferedFormat() {
        return prefferedKeyFormat;
    }

    public SshNameList getAllKeyFormats() {
        Set k = keyFormats.keySet();
        String[] lang = (String[]) k.toArray(new String[k.size()]);
        preferFirst(prefferedKeyFormat, lang);
        return new SshNameList(lang);
    }

    /**
     * The language set starts empty, so until this is called getAllLanguages returns an empty list
     * and the preferred language is null.
     */
    public void addLanguage(String key) {
        Assert.notNull(key);
        languages.add(key);
        if (prefferedLanguage == null)
            setPrefferedLanguage(key);
    }

    public void removeLanguage(String key) {
        Assert.notNull(key);
        languages.remove(key);
    }

    public boolean containsLanguage(String key) {
        Assert.notNull(key);
        return languages.contains(key);
    }

    public String getPrefferedLanguage() {
        return prefferedLanguage;
    }

    public void setPrefferedLanguage(String key) {
        Assert.isTrue(containsLanguage(key), strings[2]+key);
        prefferedLanguage = key;
    }

    public SshNameList getAllLanguages() {
        // Iterates the synchronized set through toArray rather than by hand, since toArray on the
        // wrapper holds the lock for the copy.
        String[] lang = (String[]) languages.toArray(new String[languages
                .size()]);
        preferFirst(prefferedLanguage, lang);
        return new SshNameList(lang);
    }

    public void addSshKeyFormat(String name, String keyFormatName) {
        Assert.notNull(name);
        Assert.notNull(keyFormatName);
        sshKeyFormats.put(name, keyFormatName);
    }

    public void removeSshKeyFormat(String name) {
        Assert.notNull(name);
        sshKeyFormats.remove(name);
    }

    /**
     * A missing alias yields null from get, which is treated as absent.
     */
    public boolean containsSshKeyFormat(String name) {
        Assert.notNull(name);
        String impl = (String) sshKeyFormats.get(name);
        return (impl != null) && containsKeyFormat(impl);
    }

    public KeyFormat getSshKeyFormat(String name) throws TransportException {
        Assert.isTrue(containsSshKeyFormat(name), strings[0]+name);
        // Resolves the alias to a key format name, then creates a fresh instance through
        // getKeyFormat.
        return getKeyFormat((String) sshKeyFormats.get(name));
    }

    /**
     * Both directions get the same lists, but each getAll call builds its own array and
     * SshNameList, so the two directions share no array.
     */
    protected SshMsgKexInit createInitMessage() {
        SshMsgKexInit init = new SshMsgKexInit();
        init.setKexAlgorithms(getAllKeyExchanges());
        init.setServerHostKeyAlgorithms(getAllKeyFormats());
        init.setClientServerEncryptionAlgorithms(getAllCiphers());
        init.setServerClientEncryptionAlgorithms(getAllCiphers());
        init.setClientServerMacAlgorithms(getAllMacs());
        init.setServerClientMacAlgorithms(getAllMacs());
        init.setClientServerCompressionAlgorithms(getAllCompressions());
        init.setServerClientCompressionAlgorithms(getAllCompressions());
        init.setClientServerLnguages(getAllLanguages());
        init.setServerClientLanguages(getAllLanguages());
        return init;
    }

    private void resetPrefferedCipher() {
        // The replacement is the first key in HashMap iteration order, with no ranking; an empty
        // map sets the preferred cipher to null.
        Set c = ciphers.keySet();
        String[] l = (String[]) c.toArray(new String[c.size()]);
        if (l.length == 0)
            prefferedCipher = null;
        else
            prefferedCipher = l[0];
    }

    // Puts the preferred name first, swapping it with the former first element.
    private void preferFirst(String firstSwap, String[] lang) {
        // Example: with lang [a, b, c] and firstSwap c, index 0 becomes c and the scan finds c at
        // index 2 and puts a there, giving [c, b, a]. A null name or an empty array leaves the
        // array unchanged.
        if ((lang.length == 0) || (firstSwap == null))
            return;
        String firstElem = lang[0];
        lang[0] = firstSwap;
        for (int i = 1; i < lang.length; i++) {
            if (firstSwap.equals(lang[i])) {
                lang[i] = firstElem;
                return;
            }
        }
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, then interns
     * the result so equal names share one String instance.
     */
    private static String decodeString(char[] as) {
        for (int j = 0, k = as.length; j < k; j ++){
            switch (j % 5){
                case 0:
                    as[j] ^= '%';
                    break;
                case 1:
                    as[j] ^= 'm';
                    break;
                case 2:
                    as[j] ^= ']';
                    break;
                case 3:
                    as[j] ^= '+';
                    break;
                default:
                    as[j] ^= 'D';
            }
        }
        return new String(as).intern();
    }

    /**
     * Converts the string to a char array; a one-character string is also XORed with the fifth key
     * before decodeString runs.
     */
    private static char[] encodeChars(String s) {
        char[] a = s.toCharArray();
        if (a.length == 1) {
            a[0] ^= 'D';
        }
        return a;
    }


    /**
     * Used by the constructors as the Java algorithm name of the null cipher and null MAC; it is
     * set during class initialization, before any constructor can run.
     */
    private static final String nullAlgorithm = decodeString(encodeChars(""));

    /**
     * Separates the base algorithm from mode and padding in a JCA transformation name; initCipher
     * cuts at its first occurrence.
     */
    private static final char modeSeparator = '/';

    /**
     * Inner class, so createMac reads the enclosing factory's current provider each time it is
     * called.
     */
    public class MacEntry {

        public final String javaAlgorithm;
        public final int keyLength;

        public MacEntry(String _javaAlgorithm, int _keyLength) {
            javaAlgorithm = _javaAlgorithm;
            keyLength = _keyLength;
        }

        /**
         * Compared with MacEntry's own nullAlgorithm, which shadows the outer one inside this
         * class. A match returns NullMac, skipping JCA lookup and key setup.
         */
        public Mac createMac(byte[] _key) throws TransportException {
            if (javaAlgorithm.equals(nullAlgorithm))
                return new NullMac();
            try {
                // Any exception from lookup or init, for example an unknown algorithm or provider
                // or a bad key, is wrapped in TransportException.
                Mac m = (provider != null) ? Mac.getInstance(javaAlgorithm,
                        provider) : Mac.getInstance(javaAlgorithm);
                initMac(m, _key);
                return m;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        private void initMac(Mac mac, byte[] key) throws Exception {
            // The key algorithm is taken from the Mac itself, so the key spec always matches the
            // instance being initialized.
            mac.init(new SecretKeySpec(key, mac.getAlgorithm()));
        }

        /**
         * Uses its own five-key XOR cycle and shadows the outer decodeString inside MacEntry.
         */
        private static String decodeString(char[] as) {
            for (int j = 0, k = as.length; j < k; j ++){
                switch (j % 5){
                    case 0:
                        as[j] ^= 1;
                        break;
                    case 1:
                        as[j] ^= 29;
                        break;
                    case 2:
                        as[j] ^= '+';
                        break;
                    case 3:
                        as[j] ^= 'p';
                        break;
                    default:
                        as[j] ^= '(';
                }
            }
            return new String(as).intern();
        }

        private static char[] encodeChars(String s) {
            char[] a = s.toCharArray();
            if (a.length == 1) {
                a[0] ^= '(';
            }
            return a;
        }


        private static final String nullAlgorithm = decodeString(encodeChars(""));
    }

    /**
     * Inner class whose cipher lookups use the enclosing factory's provider; blockLength is fixed
     * once construction finishes.
     */
    public class CipherEntry {

        public final String javaAlgorithm;
        public final int keyLength;
        public final int blockLength;

        public CipherEntry(String _javaAlgorithm, int _keyLength) {
            javaAlgorithm = _javaAlgorithm;
            keyLength = _keyLength;
            // Runs a JCA lookup at construction. A later setProvider does not change the stored
            // blockLength.
            blockLength = computeBlockLength();
        }

        public Cipher createCipher(byte[] _key, byte[] _initVector, int mode)
                throws TransportException {
            // strings here is CipherEntry's own two-entry table, which shadows the outer table
            // inside this class; a match returns a NullCipher with no key or IV setup.
            if (javaAlgorithm.equals(strings[0]))
                return new NullCipher();
            try {
                Cipher cipher = (provider != null) ? Cipher.getInstance(
                        javaAlgorithm, provider) : Cipher.getInstance(javaAlgorithm);
                initCipher(cipher, mode, _key, _initVector);
                return cipher;
            } catch (Exception e) {
                throw new TransportException(e);
            }
        }

        /**
         * Only block size is read from the throwaway instance; the cipher is never initialized
         * here.
         */
        private int computeBlockLength() {
            if (javaAlgorithm.equals(strings[0]))
                return new NullCipher().getBlockSize();

            try {
                Cipher c = (provider != null) ? Cipher.getInstance(
                        javaAlgorithm, provider) : Cipher.getInstance(javaAlgorithm);
                return c.getBlockSize();
            } catch (Exception e) {
                // Any lookup failure becomes an unchecked IllegalArgumentException, which makes
                // addCipher and the constructors fail.
                throw new IllegalArgumentException(strings[1] + javaAlgorithm);
            }
        }

        // Strips the mode and padding from the transformation to get the key algorithm.
        private void initCipher(Cipher cipher, int mode, byte[] key,
                                byte[] iv) throws Exception {
            // Example: a transformation AES/CBC/NoPadding is upper-cased, the separator sits at
            // index 3, and AES becomes the key algorithm. With no separator, or one at index 0,
            // the whole name is used.
            String algorithm = cipher.getAlgorithm().toUpperCase();
            int sep = algorithm.indexOf(modeSeparator);
            if (sep > 0)
                algorithm = algorithm.substring(0, sep);
            // Algorithms in ciphersWithoutIv get a null parameter spec; all others get an
            // IvParameterSpec built from the given IV array.
            AlgorithmParameterSpec paramSpec = ciphersWithoutIv
                    .contains(algorithm) ? null : new IvParameterSpec(iv);
            // The key spec is built from the stripped base name, since SecretKeySpec takes a key
            // algorithm, not a full transformation.
            cipher.init(mode, new SecretKeySpec(key, algorithm), paramSpec);
        }

        private static String decodeString(char[] as) {
            for (int j = 0, k = as.length; j < k; j ++){
                switch (j % 5){
                    case 0:
                        as[j] ^= '#';
                        break;
                    case 1:
                        as[j] ^= 3;
                        break;
                    case 2:
                        as[j] ^= '2';
                        break;
                    case 3:
                        as[j] ^= 'E';
                        break;
                    default:
                        as[j] ^= ':';
                }
            }
            return new String(as).intern();
        }

        private static char[] encodeChars(String s) {
            char[] a = s.toCharArray();
            if (a.length == 1) {
                a[0] ^= ':';
            }
            return a;
        }

        /**
         * Two-entry table used by createCipher and computeBlockLength; it shadows the outer
         * strings field inside CipherEntry.
         */
        private static final String[] strings = {decodeString(encodeChars("")), decodeString(encodeChars("")),
        };

    }

    /**
     * Assigned in the second static block above, which runs first in textual order; with no
     * initializer here, nothing overwrites that list later.
     */
    private static final List<String> ciphersWithoutIv;

}
