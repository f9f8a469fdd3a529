/*
 * Checks that JAXB can marshal a RemainingTestsInfo holding 42 to XML text and unmarshal that text
 * back, through one context, with numRemainingTests unchanged.
 */
package com.atlassian.buildeng.hallelujah.rest;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

public class RemainingTestsInfoTest
{
    @Test
    public void survivesMarshalAndUnmarshal() throws Exception
    {
        JAXBContext context = JAXBContext.newInstance(RemainingTestsInfo.class);
        StringWriter xml = new StringWriter();
        context.createMarshaller().marshal(new RemainingTestsInfo(42), xml);

        RemainingTestsInfo read = (RemainingTestsInfo) context.createUnmarshaller().unmarshal(new StringReader(xml.toString()));
        assertEquals(42, read.numRemainingTests);
    }
}
