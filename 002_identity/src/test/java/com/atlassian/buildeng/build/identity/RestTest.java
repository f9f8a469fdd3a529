/*
 * Calls the identity settings resource directly, without HTTP, against a fresh Fixture, and reads
 * the audit entries to see what each save recorded. One test checks a full save, what GET returns,
 * and that a second save audits only what changed. The other checks that invalid expiry values
 * answer 400 and leave both settings and audit log as they were.
 */
package com.atlassian.buildeng.build.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.atlassian.bamboo.persister.AuditLogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Response;

import org.junit.Test;

public class RestTest {
    /**
     * JUnit builds a new instance for each test method, so the fixture and its audit log start
     * empty every time.
     */
    private final Fixture fixture = new Fixture("CI");
    private final Rest rest = new Rest(fixture.configuration);

    /**
     * Field names of the audit entries, in order, used to see which settings a save touched.
     */
    private List<String> auditedFields() {
        List<String> fields = new ArrayList<>();
        for (AuditLogEntry entry : fixture.auditLog.getEntries()) {
            fields.add(entry.getFieldName());
        }
        return fields;
    }

    @Test
    public void savesTheSettingsWithOneAuditEntryPerChangedValue() {
        Response saved = rest.saveConfiguration(Fixture.PRIVATE_PEM, Fixture.PUBLIC_PEM, "issuer-1", "60", "kid-1");

        assertEquals(200, saved.getStatus());
        Map<?, ?> settings = (Map<?, ?>) rest.getConfiguration().getEntity();
        assertEquals(Fixture.PUBLIC_PEM, settings.get("publicKey"));
        assertEquals("issuer-1", settings.get("issuer"));
        // The expiry comes back as the integer 60, not the form text "60".
        assertEquals(60, settings.get("expiry"));
        assertEquals("kid-1", settings.get("keyId"));
        assertFalse(settings.containsKey("privateKey"));
        assertEquals(Fixture.PRIVATE_PEM, fixture.configuration.getPrivateKeyAsString());
        // All five values change from empty on the first save, giving five entries.
        assertEquals(5, auditedFields().size());

        // Only the changed kid is audited, and a blank private key keeps the stored pair.
        rest.saveConfiguration("", "other public key", "issuer-1", "60", "kid-2");
        // Only the kid entry follows the first five: issuer and expiry are unchanged, and the
        // blank private key skips the key save, so neither key is audited.
        assertEquals(Collections.singletonList("Bamboo Build Identity kid claim"), auditedFields().subList(5, auditedFields().size()));
        assertEquals(Fixture.PUBLIC_PEM, fixture.configuration.getPublicKeyAsString());
    }

    @Test
    public void badExpiryAnswers400WithItsMessageAndSavesNothing() {
        // Sets a known baseline; the blank keys mean no key pair is stored, which the public-key
        // check below relies on.
        rest.saveConfiguration("", "", "issuer-1", "60", "kid-1");
        int audited = auditedFields().size();

        Response notANumber = rest.saveConfiguration(Fixture.PRIVATE_PEM, Fixture.PUBLIC_PEM, "issuer-2", "soon", "kid-2");
        // -5 parses as a number but fails as not positive, a different message from the non-number
        // case.
        Response negative = rest.saveConfiguration("", "", "issuer-2", "-5", "kid-2");

        assertEquals(400, notANumber.getStatus());
        assertEquals(Collections.singletonMap("message", "Expiry is not a integer number"), notANumber.getEntity());
        assertEquals(Collections.singletonMap("message", "Expiry is not a positive number"), negative.getEntity());
        assertEquals("issuer-1", fixture.configuration.getRawJwtIssuer());
        assertEquals(60, fixture.configuration.getJwtExpiry());
        assertEquals("kid-1", fixture.configuration.getKeyId());
        // Still empty: the first call carried a valid private key but failed on expiry before the
        // keys were saved.
        assertEquals("", fixture.configuration.getPublicKeyAsString());
        assertEquals(audited, auditedFields().size());
    }
}
