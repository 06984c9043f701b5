/*
 * Wraps an output stream so each byte written passes through native AES routines from the jaes
 * library before reaching the wrapped stream. The constructor maps a key size to a mode, fetches a
 * salt and initializes a native context that later writes and finish share; finish fills the MAC
 * once, and close calls it before closing the wrapped stream.
 */
package com.obteria.jaes;

import com.obteria.ezip.InvalidEncryptionStrengthException;
import com.obteria.util.NativeAPIUtils;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AESEncryptedOutputStream extends FilterOutputStream
{
    boolean finished = false;
    /**
     * Single-element holder for the native context, passed to aes_initialize and to every later
     * native call.
     */
    int[] nativeAESContext = new int[1];

    byte[] salt;
    byte[] passwordVerifier = new byte[2];
    /**
     * Filled by aes_encryptEnd, so it holds the MAC only after finish or close.
     */
    byte[] mac = new byte[10];

    /* Class initializer */
    static
    {
        NativeAPIUtils.initializeNativeAPI(AESEncryptedOutputStream.class, "jaes");
    }

    /** @return the mac */
    public byte[] getMac()
    {
        return mac;
    }

    /** @return the passwordVerifier */
    public byte[] getPasswordVerifier()
    {
        return passwordVerifier;
    }

    /** @return the salt */
    public byte[] getSalt()
    {
        return salt;
    }

    static native byte[] getSalt(int AESMode);

    static native short aes_initialize(short AESMode, byte[] password, short passwordLength, byte[] salt, byte[] passwordVerifier, int[] nativeAESContext);

    static native void aes_encrypt(byte[] buff, int offset, int len, int[] nativeAESContext);

    static native void aes_encryptEnd(byte[] mac, int[] nativeAESContext);

    public AESEncryptedOutputStream(OutputStream out, int encryptionStrength, String password) throws InvalidEncryptionStrengthException
    {
        super(out);

        // For example, 192 gives mode 2; any size other than 128, 192 or 256 throws before any
        // native call is made.
        byte AESMode = getAESMode(encryptionStrength);
        this.salt = getSalt(AESMode);
        byte[] passwordBytes = password.getBytes();
        // The password is encoded with the platform default charset, and passwordVerifier is
        // passed for the native side to fill.
        aes_initialize(AESMode, passwordBytes, (short) passwordBytes.length, salt, passwordVerifier, nativeAESContext);
    }

    public static byte getAESMode(int encryptionStrength) throws InvalidEncryptionStrengthException
    {
        byte AESMode;
        if (encryptionStrength == 128)
        {
            AESMode = 1;
        }
        else if (encryptionStrength == 192)
        {
            AESMode = 2;
        }
        else if (encryptionStrength == 256)
        {
            AESMode = 3;
        }
        else
        {
            throw new InvalidEncryptionStrengthException();
        }
        return AESMode;
    }

    public void finish() throws IOException
    {
        if (finished)
        {
            return;
        }

        // Set before the native end call so repeated finish or close calls do not end the context
        // twice.
        finished = true;
        flush();
        aes_encryptEnd(mac, nativeAESContext);
    }

    public void close() throws IOException
    {
        finish();
        super.close();
    }

    /* Encrypts the bytes and writes them to the underlying stream. */
    public void write(byte buff[], int off, int len) throws IOException
    {
        // The same array range is written after this call, so what reaches the wrapped stream is
        // whatever the native call left in the caller's buffer.
        aes_encrypt(buff, off, len, nativeAESContext);
        out.write(buff, off, len);
    }

    /* Writes the specified byte to this output stream. */
    public void write(int b) throws IOException
    {
        // A single byte takes the array path so it is encrypted the same way; the cast keeps its
        // low eight bits.
        byte[] buff = new byte[]
        {
            (byte) b
        };
        write(buff, 0, 1);
    }
}
