/*
 * Tests the purchase signature check against freshly made RSA keys. Signatures are made with
 * SHA1withRSA over the UTF-8 bytes of a sample purchase. Keys and signatures are passed as Base64
 * text. A matching key must verify. Changed data, a different key, or any empty argument must give
 * false. A Base64 string that decodes to no key must throw.
 */
package aaaaaaaaa.cyber.asdcca.pingmaster;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;

/** The purchase signature check (it uses android.util.Base64, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class SignCheckTest {
    /**
     * Sample purchase JSON; the failing test changes "pro" to "max" to alter signed data.
     */
    private static final String PURCHASE = "{\"orderId\":\"GPA.1\",\"productId\":\"pro\"}";

    /**
     * Each call makes a new 2048-bit pair, so two calls give unrelated keys.
     */
    private static KeyPair keys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static String publicKey(KeyPair keys) {
        // An RSA public key encodes as X.509 SubjectPublicKeyInfo, the form the check expects,
        // then as Base64 text.
        return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private static String sign(KeyPair keys, String data) throws Exception {
        // The algorithm must match the check's, or even the right key would fail.
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(keys.getPrivate());
        signature.update(data.getBytes(UTF_8));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    @Test
    public void signatureMadeWithTheMatchingKeyVerifies() throws Exception {
        KeyPair keys = keys();
        assertTrue(SignCheck.PurchaseCheckVerification(publicKey(keys), PURCHASE, sign(keys, PURCHASE)));
    }

    @Test
    public void changedTextOtherKeyOrEmptyArgumentFailsAndInvalidKeyThrows() throws Exception {
        KeyPair keys = keys();
        String key = publicKey(keys);
        String signature = sign(keys, PURCHASE);
        // The signature is tied to both the exact text and the key, so either change must give
        // false.
        assertFalse(SignCheck.PurchaseCheckVerification(key, PURCHASE.replace("pro", "max"), signature));
        assertFalse(SignCheck.PurchaseCheckVerification(publicKey(keys()), PURCHASE, signature));
        // Empty key, data or signature returns false rather than throwing.
        assertFalse(SignCheck.PurchaseCheckVerification("", PURCHASE, signature));
        assertFalse(SignCheck.PurchaseCheckVerification(key, "", signature));
        assertFalse(SignCheck.PurchaseCheckVerification(key, PURCHASE, ""));
        // Valid Base64 ("not a key"), but no X.509 key.
        assertThrows(Exception.class, () -> SignCheck.PurchaseCheckVerification("bm90IGEga2V5", PURCHASE, signature));
    }
}
