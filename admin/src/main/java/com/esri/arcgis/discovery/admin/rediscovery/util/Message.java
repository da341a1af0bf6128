/*
 * Envelope passed between actors, made of a MessageType and untyped messageData whose class
 * depends on the type. Static builders create ManagementRequest, ManagementResponse and
 * ServiceRequest payloads and wrap them through one private build method. Every instance also
 * carries its own latch with a count of one and an active flag that starts as true.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.Request;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

public class Message {
    public MessageType type;
    public Object messageData;
    /**
     * With a count of 1, a single countDown releases every thread waiting on it.
     */
    public CountDownLatch waitTimeoutLatch = new CountDownLatch(1);
    /**
     * AtomicBoolean lets threads change the flag with compareAndSet without taking a lock.
     */
    public AtomicBoolean isMessageActive = new AtomicBoolean(true);

    public static Message buildManagementRequest(String folderName, String serviceName, String serviceType,
                                                 ManagementRequest.Resource resource, ManagementRequest.Event event) {
        ManagementRequest request = new ManagementRequest();
        request.folderName = folderName;
        request.serviceName = serviceName;
        request.serviceType = serviceType;
        request.resource = resource;
        request.event = event;
        return build(MessageType.MANAGEMENT_REQUEST, request);
    }

    public static Message buildManagementResponse(ManagementResponse.ResponseStatus status, Object response) {
        ManagementResponse managementResponse = new ManagementResponse();
        managementResponse.messageResponseStatus = status;
        managementResponse.response = response;
        return build(MessageType.MANAGEMENT_RESPONSE, managementResponse);
    }

    /**
     * The caller picks the type, so the same ServiceRequest payload can travel as SERVICE_REQUEST
     * or as CATALOG_REQUEST, the form ESRICatalogServerActor expects.
     */
    public static Message buildServiceRequest(String fqsn, Request request, MessageType type) {
        ServiceRequest serviceRequest = new ServiceRequest();
        serviceRequest.fqsn = fqsn;
        serviceRequest.request = request;
        return build(type, serviceRequest);
    }

    /**
     * The shared builder for all three payload kinds, setting only the type and messageData.
     */
    private static Message build(MessageType type, Object messageData) {
        Message message = new Message();
        message.type = type;
        message.messageData = messageData;
        return message;
    }

    public enum MessageType {
        MANAGEMENT_REQUEST,
        MANAGEMENT_RESPONSE,
        SERVICE_REQUEST,
        SERVICE_RESPONSE,
        CATALOG_REQUEST,
        CATALOG_RESPONSE,
        EXCEPTION;

        public static int[] getFlags() {
            return new int[0];
        }
    }
}
