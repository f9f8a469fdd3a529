/*
 * Holds one remaining-test count as a JAXB root element so a REST response can marshal it.
 */
package com.atlassian.buildeng.hallelujah.rest;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RemainingTestsInfo implements Serializable
{
    @XmlElement
    public long numRemainingTests;
    /**
     * JAXB needs this no-argument constructor to unmarshal instances.
     */
    public RemainingTestsInfo() {}
    public RemainingTestsInfo(final long numRemainingTests)
    {
        this.numRemainingTests = numRemainingTests;
    }
}
