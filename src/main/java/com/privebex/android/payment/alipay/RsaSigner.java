/*
 * Produces a Base64 RSA signature over the UTF-8 bytes of a string. Any failure in decoding the
 * key or signing is rethrown as one unchecked exception.
 */
package com.privebex.android.payment.alipay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs an Alipay order: SHA1withRSA with the PKCS#8 key (Base64), the signature in Base64.
 */
final class RsaSigner {
    static String sign(String content, String privateKey) {
        try {
            // Base64.DEFAULT decoding also accepts key text that contains line breaks. A malformed
            // key throws here and ends in the RuntimeException below.
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(content.getBytes("UTF-8"));
            // NO_WRAP keeps the signature free of line breaks.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new RuntimeException("cannot sign", e);
        }
    }
}
