/*
 * Checks that GlobalConfiguration.getPublicKey reads an RSA public key from both PEM forms. One is
 * the SubjectPublicKeyInfo block JcaPEMWriter writes; the other is a PKCS#1 RSA PUBLIC KEY block
 * built from the same modulus and exponent.
 */
package com.atlassian.buildeng.build.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.security.interfaces.RSAPublicKey;

import org.bouncycastle.util.io.pem.PemObject;
import org.junit.Test;

public class GlobalConfigurationTest {

    @Test
    public void getPublicKeyReadsBothPemForms() throws Exception {
        RSAPublicKey key = (RSAPublicKey) Fixture.KEYS.getPublic();
        // The PKCS#1 body holds only modulus and exponent, with no algorithm identifier around
        // them.
        String pkcs1 = Fixture.pem(new PemObject("RSA PUBLIC KEY",
                new org.bouncycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent()).getEncoded()));

        assertTrue(Fixture.PUBLIC_PEM.startsWith("-----BEGIN PUBLIC KEY-----"));
        assertEquals(key, GlobalConfiguration.getPublicKey(Fixture.PUBLIC_PEM));
        assertEquals(key, GlobalConfiguration.getPublicKey(pkcs1));
    }
}
