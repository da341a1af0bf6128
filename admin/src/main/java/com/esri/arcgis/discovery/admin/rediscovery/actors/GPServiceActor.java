/*
 * Akka actor for one service, created from a folder name, a service name and a service type.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.UntypedActor;

public class GPServiceActor extends UntypedActor {

    public GPServiceActor(String folderName, String serviceName, String serviceType) {
    }

    @Override
    public void onReceive(Object message) throws Exception {
        throw new UnsupportedOperationException();
    }
}
