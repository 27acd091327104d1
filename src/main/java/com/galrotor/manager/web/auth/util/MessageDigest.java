package com.galrotor.manager.web.auth.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Implements a string-base utility methods for managing message digests of
 * arbitrary length texts. The messages are converted into a Base64 string
 * before being returned. When a message is hashed, a random salt is prepended
 * before applying a SHA-256 message digest. Additionally, the bytes in the
 * random salt are hashed with the value of the INTERNAL_SALT bytes.
 * <p/>
 * <p>The comparison method compares a plaintext message against a hash
 * value. The hash value is produced by applying a message digest algorithm
 * and returning a Base64 string. (Please see above description on ALGORITHM)
 * The result is compared of the digests of the plaintext message the stored version and
 * returns a boolean value according to whether they are the same.</p>
 * <p/>
 */
public class MessageDigest {
    private static final Logger logger = Logger.getLogger(MessageDigest.class);
    
    /**
     * The message digest algorithm which is being used in the context of this class. The strength
     * of the hash is dependent on the cryptographic hash strength of the algorithm and the length
     * of the hash. 
     */
    public static final String ALGORITHM = "SHA-256";

    /**
     * MD Hash length
     */
    public static final int HASH_LENGTH = 32;

    /**
     * Random salt length
     */
    public static final int RANDOM_SALT_LENGTH = 16;

    /**
     * Total length
     */
    public static final int TOTAL_LENGTH = HASH_LENGTH + RANDOM_SALT_LENGTH;

    /**
     * Size of the 96-bit salt used by the legacy SHA-1 hashes. It is kept only to validate
     * existing passwords.
     */
    private static final int OLD_SALT_SIZE = 12;
    /**
     * Defines the hash algorithm used in the original implementation. This is used solely for
     * compatibity with existing passwords. It should not be applied to new code changes.
     */
    private static final String OLD_ALGORITHM = "SHA-1";

    /**
     * A single instance of SecureRandom is used to initialize all of the random seeds.
     */

    private static final SecureRandom rand = new SecureRandom();

    /**
     * Internal salt mixed into every digest before the random salt.
     * Placeholder; supply the installation's internal salt bytes.
     */
    private static final byte[] INTERNAL_SALT = new byte[64];

    private static java.security.MessageDigest MD = null;

    private static synchronized java.security.MessageDigest getMessageDigest() throws NoSuchAlgorithmException {
        if (MD == null) {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(ALGORITHM);
            md.update(INTERNAL_SALT);
            if (md instanceof java.lang.Cloneable)
                MD = md;
            else
                return md;
        }
        try {
            return (java.security.MessageDigest) MD.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException(cnse);
        }
    }

    /**
     * Mixes a 64-bit number.
     */
    public static long mix64(long key) {
        key = (~key) + (key << 21); // key = (key << 21) - key - 1;
        key = key ^ (key >>> 24);
        key = (key + (key << 3)) + (key << 8); // key * 265
        key = key ^ (key >>> 14);
        key = (key + (key << 2)) + (key << 4); // key * 21
        key = key ^ (key >>> 28);
        key = key + (key << 31);
        return key;
    }

    /**
     * A support class that allows access to the byte array and count.
     */
    private static class OpenByteArrayOutputStream extends ByteArrayOutputStream {
        public OpenByteArrayOutputStream() {
            super();
        }

        public OpenByteArrayOutputStream(int size) {
            super(size);
        }

        public byte[] getInternalBuffer() {
            return buf;
        }

        public int getInternalCount() {
            return count;
        }
    }

    /**
     * A Base64 ByteArrayOutputStream. This is a simple implementation that
     * does not support Base64's abilty to handle large blocks of data (greater
     * than 76 bytes).
     */
    private static class Base64EncodingOutputStream extends OpenByteArrayOutputStream {
        public static final byte[] BASE_64_CODE = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
        // Bit accumulator
        private int acc;
        // Output state: 0,1,2 ... 3 bytes
        private int state;

        public Base64EncodingOutputStream() {
            super();
        }

        public Base64EncodingOutputStream(int size) {
            super(((size / 3) << 2) + ((size % 3) == 0 ? 0 : ((size % 3) + 1)));
        }

        public synchronized void write(byte[] b, int off, int len) {
            for (int i = 0; i < len; i++)
                write(b[off + i] & 0xFF);
        }

        public synchronized void write(int b) {
            switch (state) {
                case 0:
                    super.write(BASE_64_CODE[b >>> 2]);
                    acc = (b & 0x03) << 4;
                    state = 1;
                    break;
                case 1:
                    super.write(BASE_64_CODE[acc ^ (b >>> 4)]);
                    acc = (b & 0x0F) << 2;
                    state = 2;
                    break;
                case 2:
                    super.write(BASE_64_CODE[acc ^ (b >>> 6)]);
                    super.write(BASE_64_CODE[b & 0x3F]);
                    state = 0;
                    break;
            }
        }

        public synchronized void finish() {
            if (state != 0) {
                super.write(BASE_64_CODE[acc]);
                state = 0;
            }
        }
    }

    /**
     * A Base64 decoding stream.
     */
    private static class Base64DecodingOutputStream extends OpenByteArrayOutputStream {
        private static final int[] BASE_64_CODE = new int[256];

        static {
            Arrays.fill(BASE_64_CODE, -1);
            for (int i = 0; i < Base64EncodingOutputStream.BASE_64_CODE.length; i++) {
                BASE_64_CODE[Base64EncodingOutputStream.BASE_64_CODE[i] & 0xFF] = i;
            }
        }

        private int acc;
        private int state;

        public Base64DecodingOutputStream() {
            super();
        }

        public Base64DecodingOutputStream(int size) {
            super(((size >>> 2) * 3) + (((size & 3) == 0) ? 0 : ((size & 3) - 1)));
        }

        public synchronized void write(byte[] b, int off, int len) {
            for (int i = 0; i < len; i++)
                write(b[off + i] & 0xFF);
        }

        public synchronized void write(int b) {
            b = BASE_64_CODE[b & 0xFF];
            if (b == -1) return;
            switch (state) {
                case 0:
                    acc = b << 2;
                    state = 1;
                    break;
                case 1:
                    acc ^= b >>> 4;
                    super.write(acc);
                    acc = (b & 0x0F) << 4;
                    state = 2;
                    break;
                case 2:
                    acc ^= b >>> 2;
                    super.write(acc);
                    acc = (b & 0x03) << 6;
                    state = 3;
                    break;
                case 3:
                    acc ^= b;
                    super.write(acc);
                    state = 0;
                    break;
            }
        }
    }

    private static String base64Encode(byte[] src1, byte[] src2) {
        Base64EncodingOutputStream eos = new Base64EncodingOutputStream(src1.length + src2.length);
        try {
            eos.write(src1);
            eos.write(src2);
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        eos.finish();
        return eos.toString();
    }

    private static byte[] base64Decode(String src) {
        Base64DecodingOutputStream dos = new Base64DecodingOutputStream(src.length());
        try {
            dos.write(src.getBytes());
        } catch (IOException ioe) {
            throw new RuntimeException(ioe);
        }
        return dos.toByteArray();
    }

    private static byte[] createRandomSalt() {
        byte[] buf = new byte[RANDOM_SALT_LENGTH];
        long r;
        synchronized (rand) {
            r = rand.nextLong();
        }
        long t = mix64(System.currentTimeMillis() ^ r);
        buf[0] = (byte) (r >>> 56);
        buf[1] = (byte) (r >>> 48);
        buf[2] = (byte) (r >>> 40);
        buf[3] = (byte) (r >>> 32);
        buf[4] = (byte) (r >>> 24);
        buf[5] = (byte) (r >>> 16);
        buf[6] = (byte) (r >>> 8);
        buf[7] = (byte) r;
        buf[8] = (byte) (t >>> 56);
        buf[9] = (byte) (t >>> 48);
        buf[10] = (byte) (t >>> 40);
        buf[11] = (byte) (t >>> 32);
        buf[12] = (byte) (t >>> 24);
        buf[13] = (byte) (t >>> 16);
        buf[14] = (byte) (t >>> 8);
        buf[15] = (byte) t;
        return buf;
    }

    /**
     * This method is used for converting the original text into a hash
     * Base64 string. The return value contains a concatenated string
     * consisting of an array of randomly generated bytes (the random
     * salt), followed by the bytes representing the message digest
     * hash. The return is a Base64 encoded string. 
     *
     * @param text the text to hash.
     * @return the hash Base64 string.
     */
    public static String hash(String text) throws NoSuchAlgorithmException {
        // Generate a random 16 byte salt
        java.security.MessageDigest md = getMessageDigest();
        byte[] randomSalt = createRandomSalt();
        md.update(randomSalt);
        if (text != null && text.length() > 0) {
            md.update(text.getBytes());
        }
        return base64Encode(randomSalt, md.digest());
    }

    /**
     * This method is used for comparing the original text (param 1) against
     * a hash Base64 string. The hash corresponds to an Base64 encoded string with
     * a concatenated 16 byte salt and a byte representation of the hash
     * of the original text concatenated with the 16 byte salt. The hash value
     * is obtained using the algorithm specified by ALGORITHM and then
     * returned as a Base64 string. This particular method uses the 16 byte
     * salt concatenated with the original text and agorithm specified by
     * ALGORITHM to hash then compares the result with the stored digest.
     *
     * @param text the text to be hashed and compared against the stored hash.
     * @param hash
     * @return <code>true</code> if the digest of text is equal to the stored hash
     *         value.
     */
    public static boolean compare(String text, String hash) throws NoSuchAlgorithmException {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering compare(...)...");
        }

        if (hash == null || hash.length() == 0) {
            // If there is no password set and no password provided, we exit
            // without matching.
            return false;
        }
        byte[] buf = base64Decode(hash);
        if (buf.length != TOTAL_LENGTH) {
            return false;
        }
        java.security.MessageDigest md = getMessageDigest();
        md.update(buf, 0, RANDOM_SALT_LENGTH);
        if (text != null && text.length() > 0) {
            md.update(text.getBytes());
        }
        byte[] digest = md.digest();
        for (int i = 0; i < digest.length; i++) {
            if (digest[i] != buf[RANDOM_SALT_LENGTH + i]) {
                return false;
            }
        }
        return true;
    }

    public static boolean oldCompare(String plain, String hashedString) throws Exception {
        if (logger.isTraceEnabled()) {
            logger.trace("Entering oldCompare(...)...");
        }
        if (plain == null) {
            return false;
        }
        if (hashedString == null) {
            hashedString = "";
        }
        if (hashedString.length() > 0) {
            byte[] hashed = base64Decode(hashedString);
            byte[] salt = new byte[OLD_SALT_SIZE];
            byte[] digest = new byte[hashed.length - salt.length];
            System.arraycopy(hashed, 0, salt, 0, OLD_SALT_SIZE);
            System.arraycopy(hashed, OLD_SALT_SIZE, digest, 0, digest.length);
            java.security.MessageDigest md = java.security.MessageDigest.getInstance(OLD_ALGORITHM);
            md.update(salt);
            md.update(plain.getBytes());
            byte[] computedDigest = md.digest();
            return java.security.MessageDigest.isEqual(digest, computedDigest);
        } else if (hashedString.length() == 0) {
            return plain.equals(hashedString);
        } else {
            return false;
        }
    }
}
