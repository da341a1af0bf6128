/*
 * Declares one generic call that takes Callables with a timeout and TimeUnit and returns their
 * Futures as a list; its body throws UnsupportedOperationException.
 */
package com.esri.arcgis.discovery.admin.util;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class CallableUtil {
    public static <T> List<Future<T>> execute(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException();
    }
}
