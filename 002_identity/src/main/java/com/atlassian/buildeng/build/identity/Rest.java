/*
 * Serves the identity settings as JSON at configuration. GET returns the public key, issuer,
 * expiry and key id read from GlobalConfiguration, and POST takes them as form fields. The save
 * validates and stores issuer, expiry and key id first and only then the key pair, so a rejected
 * expiry leaves the keys untouched too. A successful POST answers with the same map a GET would.
 */
package com.atlassian.buildeng.build.identity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The settings screen's REST resource: reads and saves the identity settings. The private key is
 * never answered.
 */
@Path("/")
@Produces({"application/json"})
public class Rest {

    // Every read and write goes through this one configuration object; the resource keeps no state
    // of its own.
    private final GlobalConfiguration globalConfiguration;

    @Autowired
    public Rest(GlobalConfiguration globalConfiguration) {
        this.globalConfiguration = globalConfiguration;
    }

    @GET
    @Path("configuration")
    public Response getConfiguration() {
        // No privateKey entry is ever put in this map, so the private key is not sent back by
        // either endpoint.
        Map<String, Object> result = new HashMap<>();
        result.put("publicKey", globalConfiguration.getPublicKeyAsString());
        // The issuer as stored, possibly blank, without the instance-name fallback that token
        // issuance applies.
        result.put("issuer", globalConfiguration.getRawJwtIssuer());
        result.put("expiry", globalConfiguration.getJwtExpiry());
        result.put("keyId", globalConfiguration.getKeyId());
        return Response.ok(result).build();
    }

    /**
     * A bad expiry answers 400 with its message and saves nothing; a blank private key keeps the
     * stored key pair.
     */
    @POST
    @Path("configuration")
    @Consumes({"application/x-www-form-urlencoded"})
    public Response saveConfiguration(@FormParam("privateKey") String privateKey, @FormParam("publicKey") String publicKey,
                                      @FormParam("issuer") String issuer, @FormParam("expiry") String expiry,
                                      @FormParam("keyId") String keyId) {
        try {
            // Throws IllegalArgumentException for an expiry that is not a positive integer, such
            // as "soon" or "-5", and then none of the three values is kept.
            globalConfiguration.persistOtherProperties(issuer, expiry, keyId);
        } catch (IllegalArgumentException e) {
            // The exception text goes back as a one-entry map, e.g. {"message": "Expiry is not a
            // positive number"} for -5.
            return Response.status(Response.Status.BAD_REQUEST).entity(Collections.singletonMap("message", e.getMessage())).build();
        }
        // Blank covers null, empty and whitespace, so a form with an empty private key keeps the
        // stored pair even when publicKey is filled in.
        if (StringUtils.isNotBlank(privateKey)) {
            globalConfiguration.persistKeys(privateKey, publicKey);
        }
        // A fresh read answers with what was actually stored, not with the raw form input.
        return getConfiguration();
    }
}
