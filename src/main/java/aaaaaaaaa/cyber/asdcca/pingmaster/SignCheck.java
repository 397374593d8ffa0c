/*
 * Checks a purchase record against its RSA signature. The Base64 X.509 public key is decoded into
 * a PublicKey, then a SHA1withRSA verifier is fed the purchase data bytes and compared with the
 * Base64-decoded signature. An empty argument, a bad signature encoding or a verification error
 * yields false. A key that cannot be decoded raises an exception instead.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import android.text.TextUtils;
import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignCheck {

    //算法RSA
    private static final String KEY_ALG = "RSA";
    //签名方式
    private static final String SIGN_ALG = "SHA1withRSA";

    /*
     * @param publicKey 公钥
     * @param purchaseData 交易订单信息
     * @param signature 签名链
     */
    public static boolean PurchaseCheckVerification(String publicKey, String purchaseData, String signature) throws Exception {
        if (TextUtils.isEmpty(purchaseData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key = publicKeyGen(publicKey);
        return SignVerify(key, purchaseData, signature);
    }

    /*
     * 从base64进行序列化获取RSA公钥
     * @param base64PublicKey Base64加密字符串
     */
    public static PublicKey publicKeyGen(String base64PublicKey) throws Exception {
        PublicKey publicKey;
        try {
            // Malformed Base64 throws IllegalArgumentException, which is not caught here and
            // reaches the caller.
            byte[] decodedKey = Base64.decode(base64PublicKey, Base64.DEFAULT);

            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALG);
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(decodedKey);
            publicKey = keyFactory.generatePublic(x509EncodedKeySpec);

        } catch (NoSuchAlgorithmException e) {
            // A missing RSA provider is rethrown unchecked. A malformed key is rethrown as a
            // checked Exception carrying the cause in its message.
            throw new RuntimeException(e);

        } catch (InvalidKeySpecException e) {
            throw new Exception("Invalid key specification: " + e);
        }

        return publicKey;
    }

    /**
     * 用RSA算法验证支付签名
     */
    private static boolean SignVerify(PublicKey publicKey, String purchaseData, String signature) {

        byte[] signatureBytes;
        try {
            signatureBytes = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return false;
        }

        try {

            Signature s = Signature.getInstance(SIGN_ALG);
            s.initVerify(publicKey);
            // getBytes() uses the platform default charset, UTF-8 on Android, so the signature
            // must have been made over those same bytes.
            s.update(purchaseData.getBytes());
            boolean retrun = s.verify(signatureBytes);
            return retrun;
        } catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

}
