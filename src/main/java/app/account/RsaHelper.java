/*
 * Encrypts short strings with RSA-OAEP, using SHA-256 for both the digest and MGF1, and returns
 * the ciphertext as hex. The public key is a fixed hex prefix plus a hex tail read from the XML
 * resource named encrpter; on each call it is decoded to X.509 bytes and turned into a PublicKey.
 * A single shared instance keeps the context of its first caller.
 */
package app.account;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;

import org.xmlpull.v1.XmlPullParserException;

public class RsaHelper {
    String publicKeyValue = "";

    private Context context;

    private static RsaHelper instance;

    /**
     * Only the first call's context is stored; later contexts are ignored once the instance
     * exists.
     */
    public static RsaHelper getInstance(Context context) {
        synchronized (RsaHelper.class) {
            if (instance == null) {
                instance = new RsaHelper(context);
            }
        }
        return instance;
    }

    /**
     * Throws on malformed hex or key bytes; encryptRsa catches this and returns an empty string.
     */
    public PublicKey parsePublicKey(String publicKey) throws Exception {
        // 将 hex 字符串转为字节数据
        byte[] encodedKey = KeyHexCodec.hexToBytes(publicKey);
        // 复原公钥
        X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(encodedKey);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        PublicKey pubKey = kf.generatePublic(x509KeySpec);
        return pubKey;
    }

    private String buildPublicKeyString() {
        // Retries the resource read when the constructor found no key, so a later call can still
        // pick it up.
        if (TextUtils.isEmpty(publicKeyValue)) {
            publicKeyValue = loadKeyFromXml(context);
        }
        // The key is only as valid as this concatenation; any parse failure surfaces in encryptRsa
        // as an empty result.
        String publicKey = "308201A2300D06092A864886F70D01010105000382018F003082018A02820181"
                + "008DC0E93F069827FDDF97A1BCA4F281558D890CD1E521E40C6FDC8EC50E2F1B1F0B1F78"
                + "BA62529FE0B563FA8E8244ADE4BEE2B4E6161735A0B0CD276212B06FFCF451E7C48DD3D1"
                + "8B5E8FED65F59FC180DDB6DDA0EBFA1F" + publicKeyValue;
        return publicKey;
    }

    public String encryptRsa(String plaintext) {
        String encrypterOut = "";
        if (TextUtils.isEmpty(plaintext)) {
            return encrypterOut;
        }
        // Input is trimmed before UTF-8 encoding, so surrounding whitespace is not encrypted; any
        // failure, including input too long for one OAEP block, is logged and returns an empty
        // string.
        try {
            // 准备要加密的数据
            byte[] data = plaintext.trim().getBytes("UTF-8");

            // 生成公钥
            PublicKey publicKey = parsePublicKey(buildPublicKeyString());
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
            // The explicit spec pins the OAEP digest and the MGF1 digest to SHA-256 with an empty
            // label, rather than leaving them to provider defaults for the transform string.
            OAEPParameterSpec oaepParams =
                    new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA256, PSource.PSpecified.DEFAULT);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey, oaepParams);
            // 加密后转为 hex 字符串
            byte[] encryptedData = cipher.doFinal(data);
            encrypterOut = KeyHexCodec.toHexString(encryptedData);
        } catch (UnsupportedEncodingException e) {
            HwIdLog.error("HwIDRSAHelper", "rsaEncrpter Exception", true);
        } catch (Exception ex) {
            HwIdLog.error("HwIDRSAHelper", "rsaEncrpter Exception", true);
        }
        return encrypterOut;
    }

    public String loadKeyFromXml(Context context) {
        String publicKeyValue = "";
        if (context != null) {
            Resources res = context.getResources();
            XmlResourceParser xmlParser = res.getXml(ResourceIdLoader.getXmlResId(context, "encrpter"));
            if (xmlParser != null) {
                try {
                    // Walks pull events until the first key start tag and keeps its text; a parse
                    // or IO error is logged and leaves the value empty, and the parser is closed
                    // either way.
                    for (int eventType = xmlParser.getEventType(); eventType != XmlResourceParser.END_DOCUMENT; eventType = xmlParser.next()) {
                        String nodeName = xmlParser.getName();
                        if (eventType == XmlResourceParser.START_TAG && "key".equals(nodeName)) {
                            publicKeyValue = xmlParser.nextText();
                            break;
                        }
                    }
                } catch (XmlPullParserException e) {
                    HwIdLog.error("HwIDRSAHelper", "Parser xml exception: XmlPullParserException", true);
                } catch (IOException e) {
                    HwIdLog.error("HwIDRSAHelper", "Parser xml exception: IOException", true);
                } finally {
                    xmlParser.close();
                }
            }
        }
        return publicKeyValue;
    }

    private RsaHelper(Context context) {
        this.context = context;
        this.publicKeyValue = loadKeyFromXml(context);
    }
}
