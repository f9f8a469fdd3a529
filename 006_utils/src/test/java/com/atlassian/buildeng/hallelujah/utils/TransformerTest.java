/*
 * Checks Transformer's safelyTransform, andOf and orOf against a parser that turns text into a
 * Boolean and throws on "boom". The assertions show that an element whose function throws is left
 * out of the result instead of failing the call. They also show that andOf and orOf are then
 * judged only on the elements that remain, with empty input giving true for andOf and false for
 * orOf.
 */
package com.atlassian.buildeng.hallelujah.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.base.Function;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TransformerTest
{
    // "boom" throws, so it stands for a listener whose callback fails.
    private static final Function<String, Boolean> PARSE = new Function<String, Boolean>() {
        @Override
        public Boolean apply(String input) {
            if ("boom".equals(input)) {
                throw new IllegalStateException(input);
            }
            // Boolean.valueOf gives true only for "true" in any case, so any other text, "false"
            // included, parses as false.
            return Boolean.valueOf(input);
        }
    };

    @Test
    public void safelyTransformDropsAThrowingElement()
    {
        // Two results come back, not three: the one for "boom" is dropped rather than turned into
        // null or false, and order is kept.
        assertEquals(Arrays.asList(true, false), Transformer.safelyTransform(PARSE, Arrays.asList("true", "boom", "false")));
    }

    @Test
    public void andOfAndOrOfOverMixedThrowingAndEmptyInput()
    {
        List<String> mixed = Arrays.asList("true", "boom", "false");
        // The name fits only because the throwing element is skipped; otherwise this list would
        // not be all true.
        List<String> allTrue = Arrays.asList("true", "boom");
        List<String> throwing = Collections.singletonList("boom");
        List<String> empty = Collections.emptyList();

        assertFalse(Transformer.andOf(PARSE, mixed));
        assertTrue(Transformer.andOf(PARSE, allTrue));
        // With its only element dropped, andOf sees nothing and gives true, as it does for the
        // empty list.
        assertTrue(Transformer.andOf(PARSE, throwing));
        assertTrue(Transformer.andOf(PARSE, empty));

        assertTrue(Transformer.orOf(PARSE, mixed));
        assertFalse(Transformer.orOf(PARSE, Arrays.asList("false", "boom")));
        // Likewise orOf over a list whose only element throws is false, as for empty input.
        assertFalse(Transformer.orOf(PARSE, throwing));
        assertFalse(Transformer.orOf(PARSE, empty));
    }
}
