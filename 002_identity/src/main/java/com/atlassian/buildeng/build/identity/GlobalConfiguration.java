/*
 * Stores and reads the build identity signing settings in Bandana's global context: a PEM private
 * key (encrypted at rest), a PEM public key, the JWT issuer, the expiry in minutes and a key id.
 * Getters return "" or a default when nothing is stored. The persist methods write only values
 * that differ from the stored ones and add an audit log entry for each change, with the private
 * key shown only as redacted. getPrivateKey and getPublicKey parse the stored PEM text with Bouncy
 * Castle into JCA keys.
 */
package com.atlassian.buildeng.build.identity;

import static com.atlassian.bamboo.bandana.PlanAwareBandanaContext.GLOBAL_CONTEXT;

import com.atlassian.bamboo.configuration.AdministrationConfigurationAccessor;
import com.atlassian.bamboo.crypto.instance.SecretEncryptionService;
import com.atlassian.bamboo.persister.AuditLogEntry;
import com.atlassian.bamboo.persister.AuditLogMessage;
import com.atlassian.bamboo.persister.AuditLogService;
import com.atlassian.bamboo.user.BambooAuthenticationContext;
import com.atlassian.bandana.BandanaManager;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.io.StringReader;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

public class GlobalConfiguration {

    /**
     * Every setting lives in GLOBAL_CONTEXT under these keys; all are stored as String except
     * expiry, which is stored as an Integer and read back with an Integer cast.
     */
    private static final String BANDANA_PRIVATE_KEY = "com.atlassian.buildeng.identity.private";
    private static final String BANDANA_PUBLIC_KEY = "com.atlassian.buildeng.identity.public";
    private static final String BANDANA_ISSUER = "com.atlassian.buildeng.identity.issuer";
    private static final String BANDANA_EXPIRY = "com.atlassian.buildeng.identity.expiry";
    private static final String BANDANA_KEY_ID = "com.atlassian.buildeng.identity.kid";

    // Default to 120 minutes, converted when used
    private static final int DEFAULT_EXPIRY = 120; // minutes

    // Shown in the audit log in place of private key material
    private static final String REDACTED_VALUE = "<redacted>";

    private final BandanaManager bandanaManager;
    private final AuditLogService auditLogService;
    private final BambooAuthenticationContext authenticationContext;
    private final SecretEncryptionService secretEncryptionService;
    private final AdministrationConfigurationAccessor admConfAccessor;

    public GlobalConfiguration(BandanaManager bandanaManager,
                               AuditLogService auditLogService,
                               BambooAuthenticationContext authenticationContext,
                               SecretEncryptionService secretEncryptionService,
                               AdministrationConfigurationAccessor admConfAccessor) {
        this.bandanaManager = bandanaManager;
        this.auditLogService = auditLogService;
        this.authenticationContext = authenticationContext;
        this.secretEncryptionService = secretEncryptionService;
        this.admConfAccessor = admConfAccessor;
    }

    public String getPublicKeyAsString() {
        String key = (String)bandanaManager.getValue(GLOBAL_CONTEXT, BANDANA_PUBLIC_KEY);
        return key != null ? key : "";
    }
    public String getPrivateKeyAsString() {
        String key = (String)bandanaManager.getValue(GLOBAL_CONTEXT, BANDANA_PRIVATE_KEY);
        // The stored value is ciphertext and is decrypted on every read, so persistKeys can
        // compare plaintext against plaintext.
        return key != null ? secretEncryptionService.decrypt(key) : "";
    }
    public String getRawJwtIssuer() {
        String issuer = (String)bandanaManager.getValue(GLOBAL_CONTEXT, BANDANA_ISSUER);
        return issuer != null ? issuer : "";
    }
    // Returns BANDANA_ISSUER if set, otherwise defaults to instance name of Bamboo
    public String getJwtIssuer() {
        String issuer = getRawJwtIssuer();
        if (StringUtils.isBlank(issuer)) {
            issuer = admConfAccessor.getAdministrationConfiguration().getInstanceName().toLowerCase().replaceAll("\\s", "-");
        }
        return issuer;
    }
    // returns value in minutes
    public int getJwtExpiry() {
        // A stored value of a type other than Integer would throw ClassCastException here.
        Integer expiry = (Integer)bandanaManager.getValue(GLOBAL_CONTEXT, BANDANA_EXPIRY);
        return expiry != null ? expiry : DEFAULT_EXPIRY;
    }
    
    public String getKeyId() {
        String keyId = (String)bandanaManager.getValue(GLOBAL_CONTEXT, BANDANA_KEY_ID);
        return keyId != null ? keyId : "";
    }

    /**
     * Each key is compared with the current stored value first, so resubmitting an unchanged key
     * writes nothing and adds no audit entry.
     */
    public void persistKeys(String privateKey, String publicKey) {
        if (!StringUtils.equals(privateKey, getPrivateKeyAsString())) {
            auditLogEntry("Bamboo Build Identity Private Key", REDACTED_VALUE, REDACTED_VALUE);
            bandanaManager.setValue(GLOBAL_CONTEXT, BANDANA_PRIVATE_KEY, secretEncryptionService.encrypt(privateKey));
        }
        if (!StringUtils.equals(publicKey, getPublicKeyAsString())) {
            // Unlike the private key, old and new public keys appear in the audit log in full.
            auditLogEntry("Bamboo Build Identity Public Key", getPublicKeyAsString(), publicKey);
            bandanaManager.setValue(GLOBAL_CONTEXT, BANDANA_PUBLIC_KEY, publicKey);
        }
    }
    /**
     * All validation happens before any write, so an invalid expiry leaves issuer, expiry and key
     * id unchanged.
     */
    public void persistOtherProperties(String issuer, String expiry, String keyId) {
        //check inputs
        int exp = -1;
        try {
            // Null or non-numeric input ends in the "not a integer" error; zero or less in the
            // "not a positive number" one.
            exp = Integer.parseInt(expiry);
            if (exp <= 0) {
                throw new IllegalArgumentException("Expiry is not a positive number");
            }
        } catch (NumberFormatException ex) {
            throw new IllegalArgumentException("Expiry is not a integer number");
        }
        // The comparison uses the raw stored issuer, not the instance-name fallback, so a blank
        // issuer can be stored and the fallback is applied only when read.
        if (!StringUtils.equals(issuer, getRawJwtIssuer())) {
            auditLogEntry("Bamboo Build Identity JWT Issuer", getRawJwtIssuer(), issuer);
            bandanaManager.setValue(GLOBAL_CONTEXT, BANDANA_ISSUER, issuer);
        }
        // The comparison is on text: with nothing stored the current value reads as "120", so
        // submitting "120" stores nothing and the default stays in effect, while "0120" parses to
        // 120 but still differs as text and is written and audited.
        if (!StringUtils.equals(expiry, "" +getJwtExpiry())) {
            auditLogEntry("Bamboo Build Identity JWT Expiry", "" +getJwtExpiry(), expiry);
            bandanaManager.setValue(GLOBAL_CONTEXT, BANDANA_EXPIRY, exp);
        }
        if (!StringUtils.equals(keyId, getKeyId())) {
            auditLogEntry("Bamboo Build Identity kid claim", getKeyId(), keyId);
            bandanaManager.setValue(GLOBAL_CONTEXT, BANDANA_KEY_ID, keyId);
        }

    }

    private void auditLogEntry(String name, String oldValue, String newValue) {
        // Each entry is a FIELD_CHANGE recorded under the current user name and the current time.
        AuditLogEntry ent = new AuditLogMessage(authenticationContext.getUserName(), new Date(), null, null, "FIELD_CHANGE", name, oldValue, newValue);
        auditLogService.log(ent);
    }

    public PrivateKey getPrivateKey() throws IOException {
        return getPrivateKey(getPrivateKeyAsString());
    }

    @VisibleForTesting
    static PrivateKey getPrivateKey(String privateKey) throws IOException {
        PEMParser parser = new PEMParser(new StringReader(privateKey));

        Object keyPairObject = parser.readObject();
        if (keyPairObject instanceof PEMKeyPair) {
            PEMKeyPair pemKeyPair = (PEMKeyPair)keyPairObject;
            JcaPEMKeyConverter converter = new JcaPEMKeyConverter().setProvider(new BouncyCastleProvider());
            return converter.getPrivateKey(pemKeyPair.getPrivateKeyInfo());
        } else {
            throw new IllegalArgumentException("Error reading PEM private key, unknown key pair object type");
        }
    }

    public PublicKey getPublicKey() throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        return getPublicKey(getPublicKeyAsString());
    }

    @VisibleForTesting
    static PublicKey getPublicKey(String publicKey) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        PEMParser parser = new PEMParser(new StringReader(publicKey));
        Object key = parser.readObject();
        if (key instanceof RSAPublicKey) {
            RSAPublicKey rsaKey = (RSAPublicKey) key;
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent());
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return kf.generatePublic(keySpec);
        } else if (key instanceof SubjectPublicKeyInfo) {
            SubjectPublicKeyInfo subject = (SubjectPublicKeyInfo)key;
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(subject.getEncoded()));
        } else {
            throw new IllegalArgumentException("Error reading PEM public key, unknown object type");
        }
    }
}
