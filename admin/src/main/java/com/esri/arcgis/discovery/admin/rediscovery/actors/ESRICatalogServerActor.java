/*
 * Akka actor that answers catalog requests through an ActorCatalog. The catalog is initialized
 * with the actor's own path name at start and cleaned up at stop. Only Message objects of type
 * CATALOG_REQUEST are processed, and anything else goes to unhandled. The Request inside the
 * message's ServiceRequest is passed to the catalog. The sender gets back a CATALOG_RESPONSE
 * wrapping the Response, or an EXCEPTION message carrying the thrown exception.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.rediscovery.util.Catalog;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceResponse;

public class ESRICatalogServerActor extends UntypedActor {

    private ActorCatalog catalog;

    @Override
    public void preStart() throws Exception {
        this.catalog = new ActorCatalog();
        this.catalog.init(getSelf().path().name());
    }

    @Override
    public void postStop() {
        this.catalog.cleanup();
    }

    @Override
    public void onReceive(Object message) throws Exception {
        // The cast runs only after the instanceof check passes, because || stops at the first true
        // operand.
        if (!(message instanceof Message) || ((Message) message).type != Message.MessageType.CATALOG_REQUEST) {
            unhandled(message);
            return;
        }
        Message reply = new Message();
        try {
            ServiceResponse response = new ServiceResponse();
            // A CATALOG_REQUEST whose messageData is not a ServiceRequest throws
            // ClassCastException here, which the catch turns into an EXCEPTION reply.
            response.response = this.catalog.handle(((ServiceRequest) ((Message) message).messageData).request);
            reply.type = Message.MessageType.CATALOG_RESPONSE;
            reply.messageData = response;
        } catch (Exception e) {
            reply.type = Message.MessageType.EXCEPTION;
            reply.messageData = e;
        }
        // Each accepted request gets exactly one reply, whether it succeeded or failed.
        getSender().tell(reply, getSelf());
    }

    /**
     * Makes Catalog's handleRequest reachable from this actor through a package-visible method.
     */
    private static class ActorCatalog extends Catalog {
        Response handle(Request request) throws Exception {
            return handleRequest(request);
        }
    }
}
