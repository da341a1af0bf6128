/*
 * Keeps one child actor per running service and routes admin messages to those children. preStart
 * creates a catalog child and an empty map keyed by fully qualified service name.
 * MANAGEMENT_REQUEST messages then create, stop or query service children. SERVICE_REQUEST
 * messages are forwarded to the child named in the request, and CATALOG_REQUEST messages go to the
 * catalog child. Replies are either a Message built by Message.buildManagementResponse or an
 * EXCEPTION message carrying SERVICE_NOT_FOUND. Log texts and provider and type names come from a
 * static table that decodeString unpacks on demand.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceRequest;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.admin.services.ServiceManager;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.util.HashMap;
import java.util.Map;

public class ServicesManagerActor extends UntypedActor {

    /**
     * Keys come from ServiceNameBuilder.buildFQServiceName(folder, name, type), so any lookup must
     * build its key the same way. The map is null until preStart runs, and Akka runs preStart
     * before delivering any message. There is no synchronization because Akka hands this actor one
     * message at a time.
     */
    private Map<String, ActorRef> serviceActors = null;
    /**
     * Created in preStart as a child of this actor and stopped explicitly in aroundPostStop.
     */
    private ActorRef catalogActor;
    /**
     * Assigned at the end of the static initializer, so it is set before any instance method can
     * run.
     */
    private static Logger logger;

    @Override
    public void preStart() throws Exception {
        // Clears the logger's request id so this lifecycle log line is not tagged with the id of
        // an earlier request.
        Logger.unsetRequestID();
        logger.debug(decodeString(-15320, -8312));
        // actorOf on this context makes the catalog actor a child, so its lifecycle is tied to
        // this actor.
        this.catalogActor = getContext().actorOf(Props.create(ESRICatalogServerActor.class));
        // Created after the catalog child; INITIALIZE and START fill it in later.
        this.serviceActors = new HashMap<>();
    }

    @Override
    public void aroundPostStop() {
        Logger.unsetRequestID();
        // The text comes from a table slot, as every log text in this class does.
        logger.debug(decodeString(-15316, -27218));
        // Akka's stop is asynchronous, so the catalog child may still be finishing a message when
        // this returns.
        context().stop(catalogActor);
        // Only the map is emptied here; the service actors are children of this context and are
        // not stopped one by one.
        serviceActors.clear();
    }

    @Override
    public void onReceive(Object message) throws Exception {
        // Read once per message. When it is clear, each handled branch ends at its break. When it
        // is set, those breaks are skipped so later checks and cases also run, and the loops in
        // INITIALIZE and STOP exit after their first element.
        boolean controlFlag = GPJobExecutorSingleton.isControlFlagSet();
        // Resets the logger's request id at the start of each message.
        Logger.setRequestID(null);
        // Anything that is not a Message is dropped silently, with no reply to the sender.
        if (!(message instanceof Message)) {
            return;
        }
        Message msg = (Message) message;
        switch (msg.type) {
            case MANAGEMENT_REQUEST:
                ManagementRequest data = (ManagementRequest) msg.messageData;
                String folderName = data.folderName;
                String serviceName = data.serviceName;
                String serviceType = data.serviceType;
                // Built for every management request, but only the SERVICE resource branch reads
                // it.
                String serviceKey = ServiceNameBuilder.buildFQServiceName(folderName, serviceName, serviceType);
                ManagementRequest.Resource resource = data.resource;
                ManagementRequest.Event event = data.event;
                
                // Requests addressed to the manager itself: INITIALIZE, INITIALIZE_TEST and STOP.
                // Any other event ends in replyServiceNotFound.
                if (resource == ManagementRequest.Resource.SERVICES_MANAGER) {
                    if (event == ManagementRequest.Event.INITIALIZE) {
                        // INITIALIZE creates children only when the site reports ready. Otherwise
                        // it still replies SUCCEEDED with no children created.
                        SiteManager siteManager = SiteManager.getInstance();
                        if (siteManager.isSiteReady()) {
                            ServiceManager serviceManager = siteManager.getServiceManager();
                            // Walks every folder, then every service configuration in it. For
                            // example, two folders holding three qualifying configurations each
                            // give six children, and a second INITIALIZE adds none because of the
                            // containsKey check.
                            for (Folder folder : serviceManager.getAllFolders()) {
                                for (ServiceCfg configuration : serviceManager.getAllServiceCfgs(folder.getName())) {
                                    // A configuration qualifies when its configured state is
                                    // STARTED and its provider matches one of two table strings,
                                    // ignoring case. When controlFlag is set, any provider
                                    // qualifies.
                                    if (configuration.getConfiguredState() == State.STARTED &&
                                        (configuration.getProvider().equalsIgnoreCase(decodeString(-15313, -12214)) ||
                                         (configuration.getProvider().equalsIgnoreCase(decodeString(-15317, 7894)) || controlFlag))) {
                                        String name = ServiceNameBuilder.buildFQServiceName(folder.getName(), configuration.getName(), configuration.getType());
                                        // Skipping names already in the map keeps repeated
                                        // INITIALIZE or START messages from creating a second
                                        // child for the same service.
                                        if (!serviceActors.containsKey(name)) {
                                            logger.debug(decodeString(-15315, 11063) + name + "");
                                            ActorRef actor = null;
                                            // A case-insensitive match on the service type picks
                                            // GPServiceActor; every other type gets
                                            // GenericServiceActor. Both receive folder, name and
                                            // type as constructor arguments.
                                            if (configuration.getType().equalsIgnoreCase(decodeString(-15319, -15076))) {
                                                actor = getContext().actorOf(Props.create(GPServiceActor.class,
                                                                              folder.getName(), configuration.getName(), configuration.getType()));
                                            } else {
                                                actor = getContext().actorOf(Props.create(GenericServiceActor.class,
                                                                              folder.getName(), configuration.getName(), configuration.getType()));
                                            }
                                            if (actor != null) {
                                                this.serviceActors.put(name, actor);
                                            }
                                        }
                                    }
                                    if (controlFlag) {
                                        break;
                                    }
                                }
                                if (controlFlag) {
                                    break;
                                }
                            }
                        }
                        // SUCCEEDED is sent even when the site was not ready or no configuration
                        // qualified.
                        Message reply = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
                        getSender().tell(reply, getSelf());
                        if (!controlFlag) {
                            break;
                        }
                    }
                    
                    // Replies SUCCEEDED without reading or changing any state.
                    if (event == ManagementRequest.Event.INITIALIZE_TEST) {
                        Message reply = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
                        getSender().tell(reply, getSelf());
                        if (!controlFlag) {
                            break;
                        }
                    }
                    
                    // Stops every child it holds and then empties the map, so a later INITIALIZE
                    // rebuilds the whole set.
                    if (event == ManagementRequest.Event.STOP) {
                        logger.debug(decodeString(-15327, -19276));
                        for (ActorRef actorRef : this.serviceActors.values()) {
                            // Stopping is asynchronous, so a child may still process queued
                            // messages after the map is cleared.
                            context().stop(actorRef);
                            if (controlFlag) {
                                break;
                            }
                        }
                        this.serviceActors.clear();
                        Message reply = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
                        getSender().tell(reply, getSelf());
                        if (!controlFlag) {
                            break;
                        }
                    }
                    // Reached when the event matched none of the three manager events, for example
                    // START sent to the SERVICES_MANAGER resource.
                    replyServiceNotFound(msg);
                    if (!controlFlag) {
                        break;
                    }
                }
                
                // Requests about one service, identified by serviceKey: START, STOP and STATS.
                if (resource == ManagementRequest.Resource.SERVICE) {
                    if (event == ManagementRequest.Event.START) {
                        // START creates a child only if the ServiceManager knows the service and
                        // its provider matches one of two table strings. An unknown service or
                        // another provider still gets a SUCCEEDED reply, but no child is created.
                        Service service = SiteManager.getInstance().getServiceManager().getService(folderName, serviceName, serviceType);
                        if (service != null && (service.getProvider().equalsIgnoreCase(decodeString(-15318, 16101)) || service.getProvider().equalsIgnoreCase(decodeString(-15325, 31306)))) {
                            logger.debug(decodeString(-15314, 11386) + serviceKey + "");
                            // A service that already has a child is left as is, and SUCCEEDED is
                            // still returned.
                            if (!this.serviceActors.containsKey(serviceKey)) {
                                ActorRef actor = null;
                                if (serviceType.equalsIgnoreCase(decodeString(-15326, -3014))) {
                                    actor = getContext().actorOf(Props.create(GPServiceActor.class,
                                                                  folderName, serviceName, serviceType));
                                } else {
                                    actor = getContext().actorOf(Props.create(GenericServiceActor.class,
                                                                  folderName, serviceName, serviceType));
                                }
                                if (actor != null) {
                                    this.serviceActors.put(serviceKey, actor);
                                }
                            }
                        }
                        Message reply = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
                        getSender().tell(reply, getSelf());
                        if (!controlFlag) {
                            break;
                        }
                    }
                    
                    // STOP for a key with no child falls through to replyServiceNotFound instead
                    // of replying SUCCEEDED.
                    if (event == ManagementRequest.Event.STOP && this.serviceActors.containsKey(serviceKey)) {
                        context().stop(this.serviceActors.get(serviceKey));
                        // Removing the entry means a later START for the same key creates a fresh
                        // child.
                        this.serviceActors.remove(serviceKey);
                        Message reply = Message.buildManagementResponse(ManagementResponse.ResponseStatus.SUCCEEDED, null);
                        getSender().tell(reply, getSelf());
                        if (!controlFlag) {
                            break;
                        }
                    }
                    
                    if (event == ManagementRequest.Event.STATS && this.serviceActors.containsKey(serviceKey)) {
                        // Forwards the original message with the original sender, so the child
                        // answers the requester directly and this actor sends nothing.
                        this.serviceActors.get(serviceKey).tell(message, getSender());
                        if (!controlFlag) {
                            break;
                        }
                    }
                    // Reached for START with controlFlag set, or for STOP or STATS on a service
                    // that has no child.
                    replyServiceNotFound(msg);
                    if (!controlFlag) {
                        break;
                    }
                }
                // Reached when the resource is neither SERVICES_MANAGER nor SERVICE.
                replyServiceNotFound(msg);
                if (!controlFlag) {
                    break;
                }
            case SERVICE_REQUEST:
                ServiceRequest request = (ServiceRequest) msg.messageData;
                // Looked up as-is, so fqsn must use the same format as the keys stored in
                // serviceActors.
                String fqsn = request.fqsn;
                if (this.serviceActors.containsKey(fqsn)) {
                    // Forwarded with the requester as sender, so the service child replies to the
                    // requester directly.
                    this.serviceActors.get(fqsn).tell(message, getSender());
                    if (!controlFlag) {
                        break;
                    }
                }
                // Sent when no child exists for fqsn.
                replyServiceNotFound(msg);
                if (!controlFlag) {
                    break;
                }
            case CATALOG_REQUEST:
                // Every catalog request is forwarded unchanged, with the requester kept as sender.
                this.catalogActor.tell(message, getSender());
                if (!controlFlag) {
                    break;
                }
            case EXCEPTION:
                // An EXCEPTION message is only logged and gets no reply, so exception replies sent
                // back to this actor do not bounce back and forth.
                Exception exception = (Exception) msg.messageData;
                logger.debug(exception);
                break;
        }
    }

    /**
     * Releases one count on the latch carried by the incoming message, then replies with an
     * EXCEPTION message. getSender() refers to the message being handled, so this may only be
     * called while handling that message.
     */
    private void replyServiceNotFound(Message message) {
        message.waitTimeoutLatch.countDown();
        Message reply = new Message();
        reply.type = Message.MessageType.EXCEPTION;
        reply.messageData = new Exception(AgsadminLogCode.SERVICE_NOT_FOUND.message());
        getSender().tell(reply, getSelf());
    }
    
    /**
     * The encoded entries filled in by the static initializer, one per slot, and read by
     * decodeString.
     */
    private static String[] strings;
    /**
     * Holds each entry once decodeString has run for it. A slot stays null until its first
     * request.
     */
    private static String[] decodedStrings;
    // Builds the encoded string table read by decodeString, then creates the logger
    static {
        // Eleven slots. Each chunk read from the source fills the next one.
        String[] tempArray = new String[11];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Length of the first chunk. Later chunk lengths are read from the character just before
        // each chunk.
        int keyHolder = 12;
        int indexer2 = -1;
        int keyHolder2 = 76;
        boolean secondPass = false;
        while (true) {
            // The pre-increment steps over the length character, and the chunk then covers
            // keyHolder characters.
            String tempString = encoded.substring(++indexer2, indexer2 + keyHolder);
            char[] chars = tempString.toCharArray();
            int i2 = 0;
            do {
                // Each character is XORed with keyHolder2 XOR one of seven constants picked by
                // position modulo 7. For example, position 8 uses the same constant as position 1.
                chars[i2] = (char) (chars[i2] ^ (keyHolder2 ^ ((i2 % 7) == 0 ? 32 : ((i2 % 7) == 1 ? 41 : ((i2 % 7) == 2 ? 126 : ((i2 % 7) == 3 ? 90 : ((i2 % 7) == 4 ? 8 : ((i2 % 7) == 5 ? 98 : 51))))))));
                i2++;
            } while (i2 < chars.length);
            // Interned so equal entries share one String instance.
            String simpleString = (new String(chars)).intern();
            tempArray[index++] = simpleString;
            // Moves the index onto the length character of the next chunk.
            indexer2 += keyHolder;
            if (indexer2 < encodedLength) {
                // A character read here becomes the length of the next chunk.
                keyHolder = encoded.charAt(indexer2);
            } else if (!secondPass) {
                encoded = "";
                encodedLength = encoded.length();
                keyHolder = 8;
                indexer2 = -1;
                keyHolder2 = 26;
                secondPass = true;
            } else {
                break;
            }
        }
        strings = tempArray;
        // Same size as strings, so every slot index valid for one is valid for the other.
        decodedStrings = new String[11];
        // Created only after the table is filled, because preStart and the other log calls read
        // both.
        logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(),
                                               PathFinder.getEtcDir(false),
                                               PathFinder.getDefaultStatsDir());
    }
    /**
     * Maps a caller's code to a slot and returns that slot's string, unpacking it on the first
     * call. For example, index -15320 is 0xFFFFC428, and XOR 0xFFFFC42B leaves 3, so it reads slot
     * 3. The key only matters on that first call; later calls return the cached string whatever
     * key they pass.
     */
    private static String decodeString(int index, int key) {
        // The XOR with a fixed constant, masked to 16 bits, turns the caller's code into the table
        // slot.
        int idx = (index ^ 0xFFFFC42B) & 0xFFFF;
        index = idx;
        if (decodedStrings[index] == null) {
            char[] chars = strings[idx].toCharArray();
            int i;
            // The low byte of the entry's first character selects a base value i through this
            // fixed table. Bytes not listed, that is 255, get the default.
            switch (chars[0] & 0xFF) {
                case 0: i = 242; break;
                case 1: i = 224; break;
                case 2: i = 180; break;
                case 3: i = 153; break;
                case 4: i = 163; break;
                case 5: i = 2; break;
                case 6: i = 35; break;
                case 7: i = 249; break;
                case 8: i = 193; break;
                case 9: i = 165; break;
                case 10: i = 127; break;
                case 11: i = 156; break;
                case 12: i = 169; break;
                case 13: i = 158; break;
                case 14: i = 177; break;
                case 15: i = 25; break;
                case 16: i = 214; break;
                case 17: i = 72; break;
                case 18: i = 240; break;
                case 19: i = 71; break;
                case 20: i = 47; break;
                case 21: i = 78; break;
                case 22: i = 210; break;
                case 23: i = 184; break;
                case 24: i = 24; break;
                case 25: i = 175; break;
                case 26: i = 49; break;
                case 27: i = 68; break;
                case 28: i = 191; break;
                case 29: i = 179; break;
                case 30: i = 114; break;
                case 31: i = 187; break;
                case 32: i = 154; break;
                case 33: i = 130; break;
                case 34: i = 136; break;
                case 35: i = 119; break;
                case 36: i = 208; break;
                case 37: i = 10; break;
                case 38: i = 171; break;
                case 39: i = 161; break;
                case 40: i = 251; break;
                case 41: i = 215; break;
                case 42: i = 99; break;
                case 43: i = 132; break;
                case 44: i = 185; break;
                case 45: i = 131; break;
                case 46: i = 84; break;
                case 47: i = 233; break;
                case 48: i = 197; break;
                case 49: i = 255; break;
                case 50: i = 160; break;
                case 51: i = 220; break;
                case 52: i = 77; break;
                case 53: i = 28; break;
                case 54: i = 85; break;
                case 55: i = 43; break;
                case 56: i = 196; break;
                case 57: i = 188; break;
                case 58: i = 5; break;
                case 59: i = 95; break;
                case 60: i = 14; break;
                case 61: i = 172; break;
                case 62: i = 247; break;
                case 63: i = 216; break;
                case 64: i = 9; break;
                case 65: i = 67; break;
                case 66: i = 90; break;
                case 67: i = 116; break;
                case 68: i = 205; break;
                case 69: i = 26; break;
                case 70: i = 1; break;
                case 71: i = 51; break;
                case 72: i = 204; break;
                case 73: i = 66; break;
                case 74: i = 135; break;
                case 75: i = 13; break;
                case 76: i = 19; break;
                case 77: i = 230; break;
                case 78: i = 194; break;
                case 79: i = 45; break;
                case 80: i = 150; break;
                case 81: i = 203; break;
                case 82: i = 189; break;
                case 83: i = 174; break;
                case 84: i = 199; break;
                case 85: i = 50; break;
                case 86: i = 23; break;
                case 87: i = 15; break;
                case 88: i = 92; break;
                case 89: i = 236; break;
                case 90: i = 213; break;
                case 91: i = 60; break;
                case 92: i = 83; break;
                case 93: i = 109; break;
                case 94: i = 121; break;
                case 95: i = 254; break;
                case 96: i = 231; break;
                case 97: i = 124; break;
                case 98: i = 183; break;
                case 99: i = 88; break;
                case 100: i = 27; break;
                case 101: i = 245; break;
                case 102: i = 65; break;
                case 103: i = 58; break;
                case 104: i = 103; break;
                case 105: i = 46; break;
                case 106: i = 57; break;
                case 107: i = 181; break;
                case 108: i = 209; break;
                case 109: i = 55; break;
                case 110: i = 211; break;
                case 111: i = 41; break;
                case 112: i = 91; break;
                case 113: i = 48; break;
                case 114: i = 4; break;
                case 115: i = 37; break;
                case 116: i = 107; break;
                case 117: i = 229; break;
                case 118: i = 75; break;
                case 119: i = 250; break;
                case 120: i = 44; break;
                case 121: i = 144; break;
                case 122: i = 21; break;
                case 123: i = 20; break;
                case 124: i = 134; break;
                case 125: i = 146; break;
                case 126: i = 207; break;
                case 127: i = 148; break;
                case 128: i = 76; break;
                case 129: i = 102; break;
                case 130: i = 239; break;
                case 131: i = 118; break;
                case 132: i = 253; break;
                case 133: i = 53; break;
                case 134: i = 200; break;
                case 135: i = 145; break;
                case 136: i = 212; break;
                case 137: i = 104; break;
                case 138: i = 93; break;
                case 139: i = 147; break;
                case 140: i = 6; break;
                case 141: i = 178; break;
                case 142: i = 162; break;
                case 143: i = 237; break;
                case 144: i = 139; break;
                case 145: i = 110; break;
                case 146: i = 0; break;
                case 147: i = 86; break;
                case 148: i = 16; break;
                case 149: i = 11; break;
                case 150: i = 96; break;
                case 151: i = 217; break;
                case 152: i = 155; break;
                case 153: i = 56; break;
                case 154: i = 111; break;
                case 155: i = 173; break;
                case 156: i = 226; break;
                case 157: i = 202; break;
                case 158: i = 248; break;
                case 159: i = 52; break;
                case 160: i = 218; break;
                case 161: i = 168; break;
                case 162: i = 157; break;
                case 163: i = 106; break;
                case 164: i = 170; break;
                case 165: i = 17; break;
                case 166: i = 241; break;
                case 167: i = 63; break;
                case 168: i = 252; break;
                case 169: i = 222; break;
                case 170: i = 167; break;
                case 171: i = 225; break;
                case 172: i = 32; break;
                case 173: i = 34; break;
                case 174: i = 70; break;
                case 175: i = 105; break;
                case 176: i = 164; break;
                case 177: i = 244; break;
                case 178: i = 82; break;
                case 179: i = 190; break;
                case 180: i = 40; break;
                case 181: i = 166; break;
                case 182: i = 22; break;
                case 183: i = 198; break;
                case 184: i = 38; break;
                case 185: i = 31; break;
                case 186: i = 7; break;
                case 187: i = 59; break;
                case 188: i = 227; break;
                case 189: i = 228; break;
                case 190: i = 235; break;
                case 191: i = 219; break;
                case 192: i = 112; break;
                case 193: i = 18; break;
                case 194: i = 30; break;
                case 195: i = 182; break;
                case 196: i = 140; break;
                case 197: i = 100; break;
                case 198: i = 149; break;
                case 199: i = 141; break;
                case 200: i = 234; break;
                case 201: i = 12; break;
                case 202: i = 115; break;
                case 203: i = 117; break;
                case 204: i = 129; break;
                case 205: i = 33; break;
                case 206: i = 221; break;
                case 207: i = 201; break;
                case 208: i = 206; break;
                case 209: i = 151; break;
                case 210: i = 101; break;
                case 211: i = 126; break;
                case 212: i = 142; break;
                case 213: i = 3; break;
                case 214: i = 232; break;
                case 215: i = 176; break;
                case 216: i = 94; break;
                case 217: i = 98; break;
                case 218: i = 238; break;
                case 219: i = 152; break;
                case 220: i = 133; break;
                case 221: i = 73; break;
                case 222: i = 29; break;
                case 223: i = 62; break;
                case 224: i = 243; break;
                case 225: i = 128; break;
                case 226: i = 61; break;
                case 227: i = 108; break;
                case 228: i = 246; break;
                case 229: i = 42; break;
                case 230: i = 74; break;
                case 231: i = 122; break;
                case 232: i = 97; break;
                case 233: i = 159; break;
                case 234: i = 36; break;
                case 235: i = 89; break;
                case 236: i = 8; break;
                case 237: i = 137; break;
                case 238: i = 39; break;
                case 239: i = 195; break;
                case 240: i = 87; break;
                case 241: i = 64; break;
                case 242: i = 80; break;
                case 243: i = 79; break;
                case 244: i = 138; break;
                case 245: i = 186; break;
                case 246: i = 69; break;
                case 247: i = 54; break;
                case 248: i = 125; break;
                case 249: i = 223; break;
                case 250: i = 81; break;
                case 251: i = 120; break;
                case 252: i = 123; break;
                case 253: i = 143; break;
                case 254: i = 192; break;
                default: i = 113;
            }
            // Each starting key is one byte of key minus i, wrapped into 0..255. For example, key
            // -8312 has low byte 136, and with i of 150 the result -14 wraps to 242.
            int g0 = (key & 0xFF) - i;
            g0 = (g0 < 0) ? g0 + 256 : g0;
            // Uses the second byte of key. For -8312 that byte is 223.
            int g1 = ((key & 0xFFFF) >>> 8) - i;
            g1 = (g1 < 0) ? g1 + 256 : g1;
            
            // Even positions use g0 and odd positions use g1, so the two keys advance
            // independently.
            for (int i2 = 0; i2 < chars.length; i2++) {
                if (i2 % 2 == 0) {
                    chars[i2] = (char) (chars[i2] ^ g0);
                    // Rotates the 8-bit key left by 5, then XORs in the character just produced.
                    // Each later character therefore depends on the earlier output at the same
                    // parity.
                    g0 = ((g0 << 5 | g0 >>> 3) ^ chars[i2]) & 0xFF;
                } else {
                    chars[i2] = (char) (chars[i2] ^ g1);
                    g1 = ((g1 << 5 | g1 >>> 3) ^ chars[i2]) & 0xFF;
                }
            }
            // Caching means each slot is unpacked at most once per class load; later calls just
            // read the array.
            decodedStrings[idx] = (new String(chars)).intern();
        }
        return decodedStrings[idx];
    }
}
