/*
 * Declares static calls that ask for a job's id and whether it is asynchronous or cancelled, and
 * that write its status, step counts and messages. submitOperation takes an operation name and a
 * reflected Method with its target and arguments, and returns a String. Every body throws
 * UnsupportedOperationException, so any call fails at run time.
 */
package com.esri.arcgis.discovery.admin.system;

import com.esri.arcgis.discovery.admin.AdminException;

import java.lang.reflect.Method;

public class AsyncJobsManager {
    public static String getAsyncJobId() {
        throw new UnsupportedOperationException();
    }

    public static boolean isJobAsync() {
        throw new UnsupportedOperationException();
    }

    public static boolean isJobCancelled(boolean updateStatus) {
        throw new UnsupportedOperationException();
    }

    public static void setAsyncJobStatus(AsyncJobStatus status) {
        throw new UnsupportedOperationException();
    }

    public static void incrementAsyncJobStepCount() {
        throw new UnsupportedOperationException();
    }

    public static void writeAsyncJobMessage(String message) {
        throw new UnsupportedOperationException();
    }

    public static void writeAsyncJobTotalStepCount(int totalStepCount) {
        throw new UnsupportedOperationException();
    }

    public String submitOperation(String operationName, Object target, Method method, Object[] args) throws AdminException {
        throw new UnsupportedOperationException();
    }
}
