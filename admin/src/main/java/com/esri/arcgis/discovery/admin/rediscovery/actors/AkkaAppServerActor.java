/*
 * Akka actor that creates one ServicesManagerActor child when it starts and forwards every message
 * it receives to that child.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

public class AkkaAppServerActor extends UntypedActor {

    private ActorRef servicesManagerActor;

    @Override
    public void preStart() throws Exception {
        // The child is created in preStart, so it exists before onReceive handles any message.
        this.servicesManagerActor = getContext().actorOf(Props.create(ServicesManagerActor.class));
    }

    @Override
    public void onReceive(Object message) throws Exception {
        // forward keeps the original sender, so the child's replies go straight to the caller
        // rather than to this actor.
        this.servicesManagerActor.forward(message, getContext());
    }
}
