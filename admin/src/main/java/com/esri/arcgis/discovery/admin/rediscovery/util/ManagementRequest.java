/*
 * Plain management command naming a service by folder, name and type, plus the target Resource and
 * the Event to apply; Message.buildManagementRequest fills it in.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

public class ManagementRequest {
    public String folderName;
    public String serviceName;
    public String serviceType;
    public Resource resource;
    public Event event;

    public enum Resource {
        SERVICE,
        SERVICES_MANAGER
    }

    public enum Event {
        START,
        STOP,
        STATS,
        INITIALIZE,
        INITIALIZE_TEST
    }
}
