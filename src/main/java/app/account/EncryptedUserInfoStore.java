/*
 * Saves one Serializable object per private app file, encrypted with AES/CBC under a key from
 * AesCipherHelper.deriveDefaultKey, and reads it back. saveObject writes a fresh random 16-byte IV
 * and then a SealedObject. readObject must read that layout in the same order, taking the IV first
 * and using it to open the sealed object. Both methods turn every failure they catch into a logged
 * false or null instead of an exception. filesExist and deleteFiles check for or remove the same
 * files by name.
 */
package app.account;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SealedObject;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypted object store using AES/CBC/PKCS5Padding.
 */
public final class EncryptedUserInfoStore {

    private static EncryptedUserInfoStore instance;
    private Context context;

    private EncryptedUserInfoStore(Context context) {
        // Only the application context is kept, so passing an Activity does not keep that Activity
        // alive.
        this.context = context.getApplicationContext();
    }

    /**
     * The first caller's context is the one stored, and later calls ignore their argument. The
     * class lock makes concurrent first calls build a single instance.
     */
    public static EncryptedUserInfoStore getInstance(Context context) {
        synchronized (EncryptedUserInfoStore.class) {
            if (instance == null) {
                instance = new EncryptedUserInfoStore(context);
            }
            return instance;
        }
    }

    public boolean saveObject(Serializable obj, String fileName) {
        ObjectOutputStream writer = null;
        HwIdLog.debug("UserInfoHelper", "saveObject2File", true);
        try {
            byte[] aesKey = AesCipherHelper.deriveDefaultKey(context);
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            // Each save gets a new IV, so saving the same object twice produces different file
            // bytes. The IV is not secret and is stored in the clear ahead of the sealed data.
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[16];
            random.nextBytes(iv);

            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            SealedObject sealedObject = new SealedObject(obj, cipher);

            // MODE_PRIVATE replaces any existing file with this name, so each save overwrites the
            // previous object.
            writer = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE));
            // The raw IV bytes go into the stream's block data before the object, and readObject
            // depends on this exact order.
            writer.write(iv);
            writer.writeObject(sealedObject);
            return true;
        } catch (NoSuchAlgorithmException e) {
            HwIdLog.info("UserInfoHelper", "NoSuchAlgorithmException in saveUserInfo2File", true);
            return false;
        } catch (NoSuchPaddingException e) {
            HwIdLog.info("UserInfoHelper", "NoSuchPaddingException in saveUserInfo2File", true);
            return false;
        } catch (IllegalBlockSizeException e) {
            HwIdLog.info("UserInfoHelper", "IllegalBlockSizeException in saveUserInfo2File", true);
            return false;
        } catch (GeneralSecurityException e) {
            HwIdLog.info("UserInfoHelper", "GeneralSecurityException in saveUserInfo2File", true);
            return false;
        } catch (IllegalArgumentException e) {
            // No usable key (the key material is missing): SecretKeySpec refuses it.
            HwIdLog.info("UserInfoHelper", "IllegalArgumentException in saveUserInfo2File", true);
            return false;
        } catch (OptionalDataException e) {
            HwIdLog.info("UserInfoHelper", "OptionalDataException in saveUserInfo2File", true);
            return false;
        } catch (FileNotFoundException e) {
            HwIdLog.info("UserInfoHelper", "FileNotFoundException in saveUserInfo2File", true);
            return false;
        } catch (StreamCorruptedException e) {
            HwIdLog.info("UserInfoHelper", "StreamCorruptedException in saveUserInfo2File", true);
            return false;
        } catch (IOException e) {
            HwIdLog.info("UserInfoHelper", "IOException in saveUserInfo2File", true);
            return false;
        } finally {
            // Closing also flushes what the ObjectOutputStream has buffered, and it runs on both
            // the success and the failure paths.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    HwIdLog.info("UserInfoHelper", "IOException in saveUserInfo2File#close file", true);
                }
            }
        }
    }

    /**
     * Returns the decrypted object, or null when the file is missing, the key or IV does not match
     * and the padding check fails, the stream is damaged, or the class is unknown. Callers cast
     * the result themselves.
     */
    public Object readObject(String fileName) {
        ObjectInputStream reader = null;
        HwIdLog.info("UserInfoHelper", "UserInfoDS:readUserInfoFromFile", true);
        try {
            byte[] aesKey = AesCipherHelper.deriveDefaultKey(context);
            SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] iv = new byte[16];

            reader = new ObjectInputStream(context.openFileInput(fileName));
            Object readObject = null;

            // A single read must return all 16 IV bytes. Any other count, such as -1 when no block
            // data remains, skips decryption and returns null.
            if (16 == reader.read(iv)) {
                SealedObject sealedObject = (SealedObject) reader.readObject();
                // Decryption has to use the IV stored with this file, not a fresh one, or the
                // first block comes out wrong.
                cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
                readObject = sealedObject.getObject(cipher);
            }
            return readObject;
        } catch (ClassNotFoundException e) {
            HwIdLog.error("UserInfoHelper", "ClassNotFoundException in ReadUserInfo", true);
            return null;
        } catch (GeneralSecurityException e) {
            HwIdLog.error("UserInfoHelper", "GeneralSecurityException in ReadUserInfo", true);
            return null;
        } catch (IllegalArgumentException e) {
            HwIdLog.error("UserInfoHelper", "IllegalArgumentException in ReadUserInfo", true);
            return null;
        } catch (IOException e) {
            HwIdLog.error("UserInfoHelper", "IOException in ReadUserInfo:", true);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    HwIdLog.error("UserInfoHelper", "IOException in ReadUserInfo#close file", true);
                }
            }
        }
    }

    /**
     * True only when every named file exists in the app's files directory. With no names the loop
     * never runs and the result is true.
     */
    public boolean filesExist(String... fileNames) {
        for (String fileName : fileNames) {
            File file = context.getFileStreamPath(fileName);
            if (file == null || !file.exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Names that do not exist are skipped. A failed delete is logged and the loop goes on, so no
     * error reaches the caller.
     */
    public void deleteFiles(String... fileNames) {
        for (String fileName : fileNames) {
            File file = context.getFileStreamPath(fileName);
            if (file != null && file.exists()) {
                if (!file.delete()) {
                    HwIdLog.info("UserInfoHelper", "delete cached file failed", true);
                }
            }
        }
    }
}
