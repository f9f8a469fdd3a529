package com.atlassian.buildeng.hallelujah.utils;

import com.google.common.base.Function;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;

public class Transformer
{
    private static final Logger log = Logger.getLogger(Transformer.class);


    /**
     * A failing element is logged and dropped, so the result may be shorter than the input.
     */
    public static <F,T> Collection<T> safelyTransform(Function<F,T> function, Iterable<F> listeners) {
        List<T> transformed = Lists.newArrayList();

        for(F listener : listeners) {
            try {
                transformed.add(function.apply(listener));
            }
            catch(Exception ex) {
                log.error("Exception occurred when applying " + function + " to " + listener);
            }
        }

        return transformed;
    }

    // the function is applied to every listener in the collection, even once the result is already known
    public static <F> boolean andOf(Function<F,Boolean> function,  Iterable<F> listeners) {
        Collection<Boolean> booleans = safelyTransform(function, listeners);
        // A listener that throws or returns null never counts as false; empty input yields true.
        return !booleans.contains(Boolean.FALSE);
    }

    // the function is applied to every listener in the collection, even once the result is already known
    public static <F> boolean orOf(Function<F,Boolean> function, Iterable<F> listeners) {
        Collection<Boolean> booleans = safelyTransform(function, listeners);
        // Empty input, or listeners that all throw, yield false.
        return booleans.contains(Boolean.TRUE);
    }





}
