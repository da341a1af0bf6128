/*
 * Runs this server's application-server role inside an in-process Akka actor system. start creates
 * the system and one AkkaAppServerActor. Service start and stop, statistics, bulk initialize and
 * cleanup, and service and catalog requests each become a Message sent with Patterns.ask and
 * awaited with a timeout chosen per operation. Machine-level operations such as ports,
 * configuration, security, clustering and archives do nothing and return empty values. Two
 * concurrent maps cache each service's configuration and resolved target name by fully qualified
 * key: resolveServiceKey fills them and removeService clears them. start must run before any call
 * that asks the actor, because the actor reference is assigned only there.
 */
package com.esri.arcgis.discovery.admin.rediscovery.actors;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.AppServer;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfig;
import com.esri.arcgis.discovery.admin.machine.ServerMachineConfigurator;
import com.esri.arcgis.discovery.admin.rediscovery.util.ArcSOCManager;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementRequest;
import com.esri.arcgis.discovery.admin.rediscovery.util.ManagementResponse;
import com.esri.arcgis.discovery.admin.rediscovery.util.Message;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceConfigurationWrapper;
import com.esri.arcgis.discovery.admin.rediscovery.util.ServiceResponse;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.services.ServiceStatInfo;
import com.esri.arcgis.discovery.admin.util.AdminTokenUtil;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.type.ProviderInfo;
import com.esri.arcgis.discovery.servicelib.type.TypeManager;
import com.esri.arcgis.discovery.util.AGSIPUtil;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.EJBRunningTable;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.ServiceNameBuilder;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import scala.concurrent.Await;
import scala.concurrent.Future;
import scala.concurrent.duration.Duration;

public class RediscoveryAppServer extends AppServer {
    /**
     * The single actor that receives every management, service and catalog message in this class;
     * assigned only in start and never cleared by stop.
     */
    private ActorRef actor;
    /**
     * Created in start and shut down in stop; stop checks it for null before calling shutdown.
     */
    private ActorSystem actorSystem;
    /**
     * volatile so that isStarted, cleanAllServices and stop, called from any thread, see the value
     * most recently written by start or stop.
     */
    private volatile boolean started = false;
    /**
     * Service configurations keyed by the buildFQServiceName key; filled by resolveServiceKey and
     * cleared per key by removeService.
     */
    private Map<String, Service> services = new ConcurrentHashMap<>();
    /**
     * Same keys as services, mapping to the name placed in service request messages; it equals the
     * key unless the provider's properties redirect it.
     */
    private Map<String, String> resolvedNames = new ConcurrentHashMap<>();
    private Logger logger = null;
    /**
     * Filled once by the static initializer with 44 entries that decode(int, int) reads by slot.
     */
    private static final String[] encodedStrings;
    /**
     * Per-slot cache of decoded text, the same length as encodedStrings; each slot is filled on
     * its first decode call and reused afterwards.
     */
    private static final String[] decodedStrings;

    // Unpacks the encoded string table used by decode(int, int)
    static {
        // The table holds 44 entries, the same length as decodedStrings, so every slot decode
        // computes has a matching cache cell.
        String[] table = new String[44];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        // The length of each chunk is carried as a char: the first one comes from this literal,
        // and each later one is read from the packed text at the position just past the previous
        // chunk.
        char chunkLength = ':';
        int offset = -1;
        // Each turn of this loop takes one chunk, rewrites its characters in place, interns the
        // result and appends it to the table; count advances once per stored entry.
        outer: while (true) {
            // The first packed segment is processed with this seed, and the second segment is
            // processed with the seed set further down.
            int seed = 28;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                int mode = pass;
                int modeCopy = pass;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int limit = charCount;
                char[] buffer = chars;
                int key = seed;
                int checkDone;
                // A one-character chunk goes straight to rewriting its only character; a longer
                // chunk passes the end-of-chunk check first and then starts rewriting at position
                // 0.
                if (charCount <= 1) {
                    checkDone = 0;
                } else {
                    checkDone = 1;
                }
                while (true) {
                    if (checkDone != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyCopy = key;
                        limit = limitCopy;
                        // Once position reaches the chunk length, every character has been
                        // rewritten and the chunk is stored.
                        if (limitCopy <= position) {
                            String value = new String(buffer).intern();
                            int limitSnapshot = limit;
                            // mode 0 is the pass over the second segment: when its last chunk is
                            // stored, the table and the empty cache are published and
                            // initialisation ends. Any other mode is the first pass: while chunks
                            // remain it continues outer, which resets the seed; when the segment
                            // runs out it switches to the second segment.
                            switch (mode) {
                                case 0:
                                    table[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        break;
                                    }
                                    encodedStrings = table;
                                    decodedStrings = new String[44];
                                    break outer;
                                default:
                                    table[count++] = value;
                                    if ((offset += chunkLength) < packedLength) {
                                        chunkLength = packed.charAt(offset);
                                        continue outer;
                                    }
                                    // Moves to the second packed segment with a fresh chunk length
                                    // and offset, then falls through to read that segment's first
                                    // chunk with pass set to 0.
                                    packed = "";
                                    packedLength = ""
                                            .length();
                                    chunkLength = ' ';
                                    offset = -1;
                                    break;
                            }
                            seed = 33;
                            offset++;
                            chunk = packed.substring(offset, offset + chunkLength);
                            pass = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }
                    int keyCopy = key;
                    char[] source = buffer;
                    int index = position;
                    while (true) {
                        char[] target = source;
                        int slot = index;
                        int slotKey = keyCopy;
                        char original = source[index];
                        int mask;
                        // The per-character mask repeats with a period of 7 chosen by position,
                        // and each character is XORed with the seed combined with that mask.
                        switch (position % 7) {
                            case 0:
                                mask = 110;
                                break;
                            case 1:
                                mask = 45;
                                break;
                            case 2:
                                mask = 118;
                                break;
                            case 3:
                                mask = 75;
                                break;
                            case 4:
                                mask = 84;
                                break;
                            case 5:
                                mask = 48;
                                break;
                            default:
                                mask = 111;
                                break;
                        }
                        target[slot] = (char) (original ^ (slotKey ^ mask));
                        position++;
                        // With a non-zero seed control returns to the end-of-chunk check after
                        // each character, so the chunk is rewritten one character at a time in
                        // order.
                        if (key != 0) {
                            checkDone = 1;
                            break;
                        }
                        keyCopy = key;
                        source = buffer;
                        index = key;
                    }
                }
            }
        }
    }

    public RediscoveryAppServer() {
	// The logger writes to the default log home, etc and stats directories that PathFinder
	// reports.
	logger  = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(),
	        PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
    }


    @Override
    public Set<String> getAllPortNames() {
	// No ports are exposed, so callers always get an empty, new set.
	return new HashSet<>();
    }

    @Override
    public Map<String, Integer> assignPorts(Map<String, Integer> ports, int lowerBound, int upperBound) throws Exception {
	// The requested ports and bounds are ignored, and an empty, new map is returned, so nothing is
	// assigned.
	return new HashMap<>();
    }

    /**
     * No machine configuration is done; the arguments are ignored.
     */
    @Override
    public void configure(ServerMachineConfig machine, String username, String password) throws Exception {

    }

    /**
     * No security setup is done.
     */
    @Override
    public void setupSecurity(String username, String password) throws Exception {
    }

    @Override
    public Properties getEJBLookupProperties(Cluster cluster, List<ServerMachineConfig> machines) throws Exception {
	// Returns empty, new properties whatever cluster and machines are passed.
	return new Properties();
    }

    /**
     * Joining a cluster does nothing here.
     */
    @Override
    public void joinCluster(Cluster cluster, ServerMachineConfig[] machines, String username, String password) throws Exception {

    }

    /**
     * Deleting does nothing here.
     */
    @Override
    public void delete(String username, String password) throws Exception {

    }

    @Override
    public byte[] createServiceArchive(String folderName, Service service) throws Exception {
	// No archive is produced; callers receive null.
	return null;
    }

    @Override
    public void start(String username, String password, long waitTimeInMins) throws Exception {
        // Clears any request ID left on this thread so that startup log lines are not tagged with
        // a caller's request.
        Logger.unsetRequestID();
        logger.debug(decode(29619, -31742));
        // A second call returns here, so repeated calls do not create another actor system or
        // actor; the debug line above is still written on every call.
        if(started)
            return;
        actorSystem = ActorSystem.create(decode(29595, 5365));
        // Creates the single actor that every later ask in this class targets.
        actor = actorSystem.actorOf(Props.create(AkkaAppServerActor.class), decode(29572, -3236));
        // Set before the runtime-table cleanup, so a failed cleanup, which is only logged, leaves
        // the server marked started.
        started = true;
        try {
            // Clears the running table in the runtime directory; any exception is logged at debug
            // and not rethrown.
            EJBRunningTable.clean(PathFinder.getRuntimeDir(false));
        } catch (Exception e) {
            logger.debug(e);
        }
    }

    @Override
    public void stop(String username, String password, long waitTimeInMins) throws Exception {
        Logger.unsetRequestID();
        // the server was not running, which is logged differently during cleanup
        boolean notRunning = false;
        try {
            logger.debug(decode(29627, 14594));
            if(started) {
                if (actorSystem != null) {
                    logger.debug(decode(29616, 5457));
                    // shutdown begins stopping the actors and awaitTermination blocks until the
                    // system has terminated, so started is cleared only after the actors are gone.
                    actorSystem.shutdown();
                    logger.debug(decode(29593, -28405));
                    logger.debug(decode(29570, 3825));
                    actorSystem.awaitTermination();
                    logger.debug(decode(29568, 1266));
                }
                // Not reached if shutdown or awaitTermination throws; in that case started stays
                // true and the exception is only logged.
                started = false;
                logger.debug(decode(29623, -19786));
            } else {
                notRunning = true;
            }
        }
        catch (Exception e) {
            logger.debug(decode(29589, 30427));
            logger.debug(e);
        }
        finally {
            // Both branches kill ArcSOC processes with the argument 30 and clean the running
            // table; they differ only in the log lines, and failures in either are logged and
            // swallowed.
            if (notRunning) {
                try {
                    logger.debug(decode(29622, 670));
                    ArcSOCManager manager = new ArcSOCManager();
                    manager.killArcSOCProcesses(30);
                    EJBRunningTable.clean(PathFinder.getRuntimeDir(false));
                    logger.debug(decode(29618, -31004));
                } catch (Exception e) {
                    logger.debug(decode(29584, 20798));
                    logger.debug(e);
                }
            } else {
                try {
                    logger.debug(decode(29591, 9371));
                    ArcSOCManager manager = new ArcSOCManager();
                    manager.killArcSOCProcesses(30);
                    EJBRunningTable.clean(PathFinder.getRuntimeDir(false));
                    logger.debug(decode(29617, -31858));
                } catch (Exception e) {
                    logger.debug(decode(29626, 19660));
                    logger.debug(e);
                }
            }
        }
    }

    @Override
    public boolean isStarted(String username, String password) throws Exception {
	// Reports only this JVM's flag; use isStartedOnMachine to ask another machine.
	return started;
    }

    @Override
    public boolean isStartedOnMachine(String username, String password, ServerMachineConfig machine) throws Exception {
        // Rejects a null machine before its name is read.
        Args.checkForNull(machine);
        // A machine whose name differs, ignoring case, from the local fully qualified host name is
        // asked remotely. The admin URL comes from the site's server machine record, and a new
        // admin token is generated from the config store.
        if(!machine.getMachineName().equalsIgnoreCase(AGSIPUtil.getFQLocalHost()))
        {
            String adminToken = AdminTokenUtil.generateAdminToken(SiteManager.getInstance().getConfigStore());
            String adminURL = SiteManager.getInstance().getServerMachineManager().getServerMachine(machine.getMachineName()).getAdminURL();
            AdminClient client = new AdminClient(adminURL, adminToken);
            return client.isAppServerStartedOnMachine();
        }

        // The local machine is answered from this process's started flag.
        return started;
    }

    @Override
    public void deployService(String folderName, String serviceName, String serviceType, InputStream archiveStream, boolean overwrite) throws Exception {
        Logger.unsetRequestID();
        // overwrite is a primitive boolean, so it is autoboxed for the null check and cannot be
        // null; folderName, serviceName and serviceType are the values checked.
        Args.checkForNull(folderName, serviceName, serviceType, overwrite);
        // Read once at entry, before any work; the success return below depends on this value.
        boolean wasGPEnabled = GPJobExecutorSingleton.isEnabled();
        logger.debug(decode(29586, 6047) + serviceName);
        // Drops any cached configuration and resolved name for this service, so the next request
        // re-reads the newly deployed configuration through resolveServiceKey.
        removeService(folderName, serviceName, serviceType);
	// The classic fully qualified name is used only in the error message; the caches use the key
	// from buildFQServiceName.
	String serviceKey = ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
	Service serviceCfg = ServiceConfigurationWrapper.getService(folderName, serviceName, serviceType);
	if(serviceCfg == null)
	    throw new RuntimeException(AgsadminLogCode.SERVICE_CFG_NOT_FOUND.params(serviceKey).message());

        // The same 300-second timeout bounds both the ask and the blocking Await; when it elapses,
        // Await.result throws a TimeoutException, which propagates to the caller.
        Timeout t = new Timeout(Duration.create(300, TimeUnit.SECONDS));
        Message message = Message.buildManagementRequest(folderName, serviceName, serviceType, ManagementRequest.Resource.SERVICE, ManagementRequest.Event.START);
        Future<Object> future = Patterns.ask(actor, message, t);
        // The reply is cast to Message without a type check, so any other reply object raises a
        // ClassCastException.
        Message result = (Message)Await.result(future, t.duration());
        if(result.type == Message.MessageType.MANAGEMENT_RESPONSE)
        {
            ManagementResponse response = (ManagementResponse)result.messageData;
            if(response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED)
                throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
            if(wasGPEnabled)
                return;
        }

        // An exception reported by the actor is rethrown as it is, keeping its type and stack.
        if(result.type == Message.MessageType.EXCEPTION) {
            Exception exception = (Exception)result.messageData;
            throw exception;
        }

        // Every path that neither returned nor threw above ends here with the generic
        // start-failure message.
        throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
    }

    @Override
    public void undeployService(String folderName, String serviceName, String serviceType) throws Exception {
        boolean wasGPEnabled = GPJobExecutorSingleton.isEnabled();
        Logger.unsetRequestID();
        // The cache entries are dropped before the actor is asked to stop the service, so they are
        // gone even when the stop fails.
        removeService(folderName, serviceName, serviceType);
        Args.checkForNull(folderName, serviceName, serviceType);
        logger.debug(decode(29596, -8135) + serviceName);
        String serviceKey = ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
        // Like deployService, both the ask and the Await are bounded by 300 seconds.
        Timeout t = new Timeout(Duration.create(300, TimeUnit.SECONDS));
        Message message = Message.buildManagementRequest(folderName, serviceName, serviceType, ManagementRequest.Resource.SERVICE, ManagementRequest.Event.STOP);
        Future<Object> future = Patterns.ask(actor, message, t);
        Message result = (Message)Await.result(future, t.duration());
        if(result.type == Message.MessageType.MANAGEMENT_RESPONSE)
        {
            ManagementResponse response = (ManagementResponse)result.messageData;
            if(response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED)
                throw new Exception(AgsadminLogCode.SERVICE_STOP_FAILED.params(serviceKey).message());
            if(wasGPEnabled)
                return;
        }

        if(result.type == Message.MessageType.EXCEPTION) {
            Exception exception = (Exception) result.messageData;
            throw exception;
        }

        // Every path that neither returned nor threw above ends here with the stop-failure message
        // for this service.
        throw new Exception(AgsadminLogCode.SERVICE_STOP_FAILED.params(serviceKey).message());
    }

    @Override
    public int isServiceStarted(String folderName, String serviceName, String serviceType, String username, String password) throws Exception {
        Logger.unsetRequestID();
        try {
            // The result is the number of instances, busy plus free; for example, 2 busy and 3
            // free give 5. -1 means no statistics were available or an exception occurred.
            ServiceStatInfo statInfo = getServiceStats(folderName, serviceName, serviceType, username, password);
            if(statInfo == null || !statInfo.isStatisticsAvailable())
                return -1;
            return (int)(statInfo.getBusy() + statInfo.getFree());
        }
        catch (Exception e) {
            // Only the message is logged, not the stack, before falling back to -1.
            logger.debug(e.getMessage());
            return -1;
        }
    }

    @Override
    public int isServiceStartedOnMachine(String folderName, String serviceName, String serviceType, String username, String password, ServerMachineConfig machine) throws Exception {
        Logger.unsetRequestID();
        try {
            // Same rule as isServiceStarted, but for a given machine; here exceptions turn into -1
            // without being logged.
            ServiceStatInfo statInfo = getServiceStatsOnMachine(folderName, serviceName, serviceType, username, password, machine);
            if(statInfo == null || !statInfo.isStatisticsAvailable())
                return -1;
            return (int)(statInfo.getBusy() + statInfo.getFree());
        }
        catch (Exception e) {
            return -1;
        }
    }

    @Override
    public ServiceStatInfo getServiceStats(String folderName, String serviceName, String serviceType, String username, String password) throws Exception {
        Logger.unsetRequestID();
        // folderName is not among the checked arguments, so a null folder is passed through to
        // name building.
        Args.checkForNull(serviceName, serviceType, username, password);
	// Statistics for the local machine use this server's own machine configuration; without one
	// there is no machine to query, so an error naming the local host is thrown.
	ServerMachineConfig config = ServerMachineConfigurator.getServerMachineConfig();
	if(config == null)
	    throw new Exception(AgsadminLogCode.ADMIN_LOCAL_MACHINE_UNCONFIGURED.params(AGSIPUtil.getFQLocalHost()).message());
        return getServiceStatsOnMachine(folderName, serviceName, serviceType, username, password, config);
    }

    @Override
    public ServiceStatInfo getServiceStatsOnMachine(String folderName, String serviceName, String serviceType, String username, String password, ServerMachineConfig machine) throws Exception {
        Logger.unsetRequestID();
        Args.checkForNull(serviceName, serviceType, username, password);
	try {
	    // The built name is discarded; any exception this call throws is caught below and reported
	    // as unavailable statistics, and an IllegalArgumentException is not logged.
	    ServiceNameBuilder.buildClassicFQServiceName(folderName, serviceName, serviceType);
            // A machine other than the local host is asked through its admin URL with a freshly
            // generated token; any failure there also ends in the catch below.
            if(!machine.getMachineName().equalsIgnoreCase(AGSIPUtil.getFQLocalHost()))
            {
                String adminURL = SiteManager.getInstance().getServerMachineManager().getServerMachine(machine.getMachineName()).getAdminURL();
                String adminToken = AdminTokenUtil.generateAdminToken(SiteManager.getInstance().getServerMachineManager().getConfigStore());
                AdminClient client = new AdminClient(adminURL, adminToken);
                return client.getServiceStats(folderName, serviceName, serviceType);
            }

            // Statistics use a 1800-second timeout, longer than the 300 seconds used for start and
            // stop.
            Timeout t = new Timeout(Duration.create(1800, TimeUnit.SECONDS));
            Message message = Message.buildManagementRequest(folderName, serviceName, serviceType, ManagementRequest.Resource.SERVICE, ManagementRequest.Event.STATS);
            Future<Object> future = Patterns.ask(actor, message, t);
            Message result = (Message)Await.result(future, t.duration());
            if(result.type == Message.MessageType.MANAGEMENT_RESPONSE)
            {
                ManagementResponse response = (ManagementResponse)result.messageData;
                // A failed management response becomes a stats object marked unavailable instead
                // of an exception, so callers such as isServiceStarted turn it into -1.
                if(response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED)
                {
                    ServiceStatInfo info = new ServiceStatInfo(folderName, serviceName, serviceType);
                    info.setMachineName(machine.getMachineName());
                    info.setStatisticsAvailable(false);
                    return info;
                }
                // On success the response payload is read as a JSON object with seven integer
                // fields, whose keys come from decode.
                JSONObject obj = (JSONObject)response.response;
                if(obj != null) {
                    ServiceStatInfo info = new ServiceStatInfo(folderName, serviceName, serviceType);
                    info.setMachineName(machine.getMachineName());
                    info.setMax(obj.getInt(decode(29624, -21180)));
                    info.setBusy(obj.getInt(decode(29598, 25895)));
                    info.setFree(obj.getInt(decode(29573, -26533)));
                    info.setNotCreated(obj.getInt(decode(29581, -2292)));
                    info.setInitializing(obj.getInt(decode(29569, 10960)));
                    info.setTransactions(obj.getInt(decode(29599, -28068)));
                    info.setTotalBusyTime(obj.getInt(decode(29621, 2259)));
                    return info;
                }
                // A successful response with no JSON payload is also reported as unavailable.
                ServiceStatInfo info = new ServiceStatInfo(folderName, serviceName, serviceType);
                info.setMachineName(machine.getMachineName());
                info.setStatisticsAvailable(false);
                return info;
            }
            // Any reply type other than a management response is reported as unavailable.
            ServiceStatInfo info = new ServiceStatInfo(folderName, serviceName, serviceType);
            info.setMachineName(machine.getMachineName());
            info.setStatisticsAvailable(false);
            return info;

	} catch (Exception ex) {
        // Every exception is absorbed here and reported as unavailable statistics for the machine;
        // only exceptions that are not IllegalArgumentException are logged.
        if(!(ex instanceof IllegalArgumentException))
            logger.debug(ex);
        ServiceStatInfo info = new ServiceStatInfo(folderName, serviceName, serviceType);
        info.setMachineName(machine.getMachineName());
        info.setStatisticsAvailable(false);
        return info;
	}
    }

    @Override
    public void initializeAllServices() throws Exception {
        // Read at entry; the success return below depends on it.
        boolean wasGPEnabled = GPJobExecutorSingleton.isEnabled();
        Logger.unsetRequestID();
        logger.debug(decode(29574, -16022));
        // Bulk initialisation waits up to 3600 seconds. Empty folder, name and type address the
        // services manager as a whole rather than one service.
        Timeout t = new Timeout(Duration.create(3600, TimeUnit.SECONDS));
        Message message = Message.buildManagementRequest("", "", "", ManagementRequest.Resource.SERVICES_MANAGER, ManagementRequest.Event.INITIALIZE);
        Future<Object> future = Patterns.ask(actor, message, t);
        Message result = (Message)Await.result(future, t.duration());
        // There is no exception branch here: an exception reply from the actor ends in the generic
        // start failure below instead of being rethrown.
        if(result.type == Message.MessageType.MANAGEMENT_RESPONSE)
        {
            ManagementResponse response = (ManagementResponse)result.messageData;
            if(response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED)
                throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
            if(wasGPEnabled)
                return;
        }

        // Every path that did not return above throws the start-failure message.
        throw new Exception(AgsadminLogCode.SERVICE_START_FAILED.message());
    }

    @Override
    public void cleanAllServices(String username, String password) throws Exception {
        // Unlike the other methods, this reads the disabled state; the return below happens only
        // when it was false at entry.
        boolean wasGPDisabled = GPJobExecutorSingleton.isDisabled();
        Logger.unsetRequestID();
        logger.debug(decode(29576, 6029));
        // Nothing is stopped when start has not run or stop has already cleared the flag, which
        // also keeps the actor from being asked when it was never created.
        if(!started)
            return;
        // Stopping all services waits up to 600 seconds, addressing the services manager with
        // empty names.
        Timeout t = new Timeout(Duration.create(600, TimeUnit.SECONDS));
        Message message = Message.buildManagementRequest("", "", "", ManagementRequest.Resource.SERVICES_MANAGER, ManagementRequest.Event.STOP);
        Future<Object> future = Patterns.ask(actor, message, t);
        Message result = (Message)Await.result(future, t.duration());
        if(result.type == Message.MessageType.MANAGEMENT_RESPONSE)
        {
            ManagementResponse response = (ManagementResponse)result.messageData;
            if(response.messageResponseStatus == ManagementResponse.ResponseStatus.FAILED)
                throw new Exception(AgsadminLogCode.SERVICE_CLEANUP_FAILED.message());
            if(!wasGPDisabled)
                return;
        }

        // Every path that did not return above throws the cleanup-failure message.
        throw new Exception(AgsadminLogCode.SERVICE_CLEANUP_FAILED.message());
    }

    @Override
    public Response handleRequestNoWait(String folderName, String serviceName, String serviceType, Request request) throws Exception {
        // Tags this thread's log lines with the incoming request's ID for the rest of the call.
        Logger.setRequestID(request.getRequestID());
        String serviceKey = null;
        try {
            // Resolves and caches the service before lookup; a service that has no configuration
            // throws here and ends in the generic catch below.
            serviceKey  = resolveServiceKey(folderName, serviceName, serviceType);
            logger.debug(decode(29579, -19648) + serviceKey);
            Service svc = services.get(serviceKey);
            // Null here means resolveServiceKey returned without caching this key.
            if(svc == null)
                throw new RuntimeException(decode(29583, -13767) + serviceKey + decode(29594, 9971));

            String resolvedName  = resolvedNames.get(serviceKey);
            // The timeout is the service's maximum usage time plus maximum wait time, in seconds;
            // for example, 60 and 30 give 90 seconds for both the ask and the Await.
            Timeout t = new Timeout(Duration.create(svc.getMaxUsageTime()+svc.getMaxWaitTime(), TimeUnit.SECONDS));
            // The message names the resolved target, which may differ from the service key when
            // the provider redirects it.
            Message message = Message.buildServiceRequest(resolvedName, request, Message.MessageType.SERVICE_REQUEST);
            Future<Object> future = Patterns.ask(actor, message, t);
            Message result = (Message)Await.result(future, t.duration());
            if(result.type != Message.MessageType.SERVICE_RESPONSE)
            {
                if(result.type == Message.MessageType.EXCEPTION) {
                    Exception exception = (Exception)result.messageData;
                    // Only the localized message of the actor's exception is kept; its type and
                    // stack are not passed on.
                    throw new Exception(exception.getLocalizedMessage());
                }
                throw new Exception(AgsadminLogCode.CANNOT_SERVICE_REQUEST.message());
            }

            ServiceResponse response = (ServiceResponse)result.messageData;
            return response.response;
        }
        catch (TimeoutException te) {
            logger.debug(te);
            throw new Exception(AgsadminLogCode.REQUEST_TIMED_OUT.params(serviceKey).message());
        }
        catch (Exception e) {
            logger.debug(e);
            throw new Exception(e);
        }
    }

    /**
     * Marks the case where no instance took the request within the maximum wait time, so
     * handleRequest can report it apart from an Await timeout.
     */
    private class WaitTimeoutException extends Exception {
        public WaitTimeoutException(String message) {
            super(message);
        }
    }

    @Override
    public Response handleRequest(String folderName, String serviceName, String serviceType, Request request) throws Exception {
        Logger.setRequestID(request.getRequestID());
        String serviceKey = null;
        try {
            serviceKey  = resolveServiceKey(folderName, serviceName, serviceType);
            logger.debug(decode(29588, -23870) + serviceKey);
            Service svc = services.get(serviceKey);
            if(svc == null)
                throw new RuntimeException(decode(29577, -25170) + serviceKey + decode(29578, -19792));

            String resolvedName  = resolvedNames.get(serviceKey);
            Timeout t = new Timeout(Duration.create(svc.getMaxUsageTime()+svc.getMaxWaitTime(), TimeUnit.SECONDS));
            Message message = Message.buildServiceRequest(resolvedName, request, Message.MessageType.SERVICE_REQUEST);
            Future<Object> future = Patterns.ask(actor, message, t);
            // The start time lets the wait for an instance be measured in milliseconds for the
            // FINE log below.
            long st = System.currentTimeMillis();
            // Blocks until the message's latch is released or maxWaitTime seconds pass; on timeout
            // isMessageActive is cleared on the message before the caller is told it timed out.
            if(!message.waitTimeoutLatch.await(svc.getMaxWaitTime(), TimeUnit.SECONDS)) {
                message.isMessageActive.set(false);
                throw new WaitTimeoutException(decode(29580, 338));
            }
            else {
                long wt = System.currentTimeMillis() - st;
                logger.log(Level.FINE, AgsadminLogCode.WAIT_TIME_FOR_REQUEST.params(serviceKey, String.valueOf(wt)));
            }

            // The ask's own timeout t started at the ask, before the latch wait, so the reply must
            // arrive within t of the ask even though Await allows t again from this point.
            Message result = (Message)Await.result(future, t.duration());
            if(result.type != Message.MessageType.SERVICE_RESPONSE)
            {
                if(result.type == Message.MessageType.EXCEPTION) {
                    Exception exception = (Exception)result.messageData;
                    throw new Exception(exception.getLocalizedMessage());
                }
                throw new Exception(AgsadminLogCode.CANNOT_SERVICE_REQUEST.message());
            }

            ServiceResponse response = (ServiceResponse)result.messageData;
            return response.response;
        }
        catch (WaitTimeoutException te) {
            logger.debug(te);
            throw new TimeoutException(te.getLocalizedMessage());
        }
        catch (TimeoutException te) {
            logger.debug(te);
            throw new Exception(AgsadminLogCode.REQUEST_TIMED_OUT.params(serviceKey).message());
        }
        catch (Exception e) {
            logger.debug(e);
            throw new Exception(e);
        }
    }

    @Override
    public Response handleCatalogRequest(Request wsdlRequest) throws Exception {
        Logger.setRequestID(wsdlRequest.getRequestID());
        try {
            logger.debug(decode(29585, 7844));
            // Catalog requests wait up to 60 seconds and carry an empty service name, because they
            // are not tied to one service.
            Timeout t = new Timeout(Duration.create(60, TimeUnit.SECONDS));
            Message message = Message.buildServiceRequest("", wsdlRequest, Message.MessageType.CATALOG_REQUEST);
            Future<Object> future = Patterns.ask(actor, message, t);
            Message result = (Message)Await.result(future, t.duration());
            // Only a catalog response is accepted; an exception reply keeps only its localized
            // message, and any other type gives the generic cannot-service error.
            if(result.type != Message.MessageType.CATALOG_RESPONSE)
            {
                if(result.type == Message.MessageType.EXCEPTION) {
                    Exception exception = (Exception)result.messageData;
                    throw new Exception(exception.getLocalizedMessage());
                }
                throw new Exception(AgsadminLogCode.CANNOT_SERVICE_REQUEST.message());
            }
            ServiceResponse response = (ServiceResponse)result.messageData;
            return response.response;
        }
        catch (Exception e) {
            logger.debug(e);
            throw new Exception(e);
        }
    }

    private String resolveServiceKey(String folder, String service, String type) throws Exception {
        // Builds the same non-classic key that removeService uses, so a deploy or undeploy clears
        // exactly the entries this method caches.
        String serviceKey = ServiceNameBuilder.buildFQServiceName(folder, service, type);
        // Fast path: an entry counts as cached only when both maps hold it.
        if(services.containsKey(serviceKey) && resolvedNames.containsKey(serviceKey))
            return serviceKey;

        Service svc = ServiceConfigurationWrapper.getService(folder, service, type);
        // Missing configuration throws with the key, using the same decoded text as the not-found
        // error in handleRequestNoWait.
        if(svc == null)
            throw new RuntimeException(decode(29583, -13767) + serviceKey + decode(29594, 9971));

        String updatedServiceName = serviceKey;
        String provider = svc.getProvider();
        // With no provider set, the key is returned without caching, so the following services.get
        // finds nothing for it.
        if(provider == null || provider.isEmpty())
            return serviceKey;

        ProviderInfo pInfo = TypeManager.getTypeManager(provider).getProviderInfo(provider);
        // The provider type is compared to the decoded constant ignoring case; only that provider
        // type can redirect the resolved name.
        if(pInfo != null && pInfo.getProviderType() != null && pInfo.getProviderType().equalsIgnoreCase(decode(29587, 30237))) {
            Map<String, String> props = pInfo.getProperties();
            // The redirect is used only when the properties are present and contain all three
            // checked keys; otherwise the resolved name stays equal to the service key.
            if(props != null && props.containsKey(decode(29597, 18384)) && props.containsKey(decode(29590, 28005))&& props.containsKey(decode(29625, -10115))) {
                updatedServiceName = ServiceNameBuilder.buildFQServiceName(props.get(decode(29592, 15577)), props.get(decode(29571, 29601)), props.get(decode(29582, 10673)));
                logger.debug(decode(29620, 9117) + serviceKey + decode(29575, -13798) + updatedServiceName);
            }
        }

        // Both maps are written only after configuration and provider checks have passed, so the
        // fast path above always finds both entries together.
        services.put(serviceKey, svc);
        resolvedNames.put(serviceKey, updatedServiceName);
        return serviceKey;
    }

    private void removeService(String folder, String service, String type) throws Exception {
        // Uses the same key builder as resolveServiceKey; a key that was never cached is simply
        // not found, and removal has no other effect.
        String serviceKey = ServiceNameBuilder.buildFQServiceName(folder, service, type);
        services.remove(serviceKey);
        resolvedNames.remove(serviceKey);
    }

    // Decodes and caches an entry of the encoded string table
    private static String decode(int id, int key) {
        // The slot is id XORed with 0x7391 and kept to 16 bits; for example, 29619 is 0x73B3,
        // which gives 0x22, so slot 34. The ids used in this class give slots 0 to 42.
        int slot = (id ^ 0x7391) & 0xffff;
        if (decodedStrings[slot] == null) {
            char[] chars = encodedStrings[slot].toCharArray();
            int seed;
            // The first character of the entry, kept to its low byte, selects the base value
            // through this fixed table.
            switch (chars[0] & 0xff) {
                case 0: seed = 163; break;
                case 1: seed = 54; break;
                case 2: seed = 114; break;
                case 3: seed = 193; break;
                case 4: seed = 254; break;
                case 5: seed = 40; break;
                case 6: seed = 135; break;
                case 7: seed = 211; break;
                case 8: seed = 3; break;
                case 9: seed = 50; break;
                case 10: seed = 216; break;
                case 11: seed = 0; break;
                case 12: seed = 1; break;
                case 13: seed = 236; break;
                case 14: seed = 168; break;
                case 15: seed = 252; break;
                case 16: seed = 46; break;
                case 17: seed = 48; break;
                case 18: seed = 86; break;
                case 19: seed = 219; break;
                case 20: seed = 25; break;
                case 21: seed = 112; break;
                case 22: seed = 52; break;
                case 23: seed = 30; break;
                case 24: seed = 75; break;
                case 25: seed = 150; break;
                case 26: seed = 14; break;
                case 27: seed = 245; break;
                case 28: seed = 224; break;
                case 29: seed = 67; break;
                case 30: seed = 118; break;
                case 31: seed = 202; break;
                case 32: seed = 206; break;
                case 33: seed = 73; break;
                case 34: seed = 126; break;
                case 35: seed = 13; break;
                case 36: seed = 18; break;
                case 37: seed = 132; break;
                case 38: seed = 167; break;
                case 39: seed = 17; break;
                case 40: seed = 187; break;
                case 41: seed = 38; break;
                case 42: seed = 221; break;
                case 43: seed = 39; break;
                case 44: seed = 123; break;
                case 45: seed = 235; break;
                case 46: seed = 188; break;
                case 47: seed = 207; break;
                case 48: seed = 41; break;
                case 49: seed = 228; break;
                case 50: seed = 35; break;
                case 51: seed = 213; break;
                case 52: seed = 31; break;
                case 53: seed = 149; break;
                case 54: seed = 234; break;
                case 55: seed = 20; break;
                case 56: seed = 125; break;
                case 57: seed = 111; break;
                case 58: seed = 195; break;
                case 59: seed = 208; break;
                case 60: seed = 11; break;
                case 61: seed = 174; break;
                case 62: seed = 100; break;
                case 63: seed = 210; break;
                case 64: seed = 93; break;
                case 65: seed = 77; break;
                case 66: seed = 192; break;
                case 67: seed = 76; break;
                case 68: seed = 185; break;
                case 69: seed = 47; break;
                case 70: seed = 171; break;
                case 71: seed = 184; break;
                case 72: seed = 251; break;
                case 73: seed = 152; break;
                case 74: seed = 246; break;
                case 75: seed = 62; break;
                case 76: seed = 243; break;
                case 77: seed = 178; break;
                case 78: seed = 82; break;
                case 79: seed = 151; break;
                case 80: seed = 142; break;
                case 81: seed = 101; break;
                case 82: seed = 238; break;
                case 83: seed = 57; break;
                case 84: seed = 159; break;
                case 85: seed = 157; break;
                case 86: seed = 69; break;
                case 87: seed = 136; break;
                case 88: seed = 226; break;
                case 89: seed = 7; break;
                case 90: seed = 51; break;
                case 91: seed = 49; break;
                case 92: seed = 140; break;
                case 93: seed = 110; break;
                case 94: seed = 212; break;
                case 95: seed = 128; break;
                case 96: seed = 71; break;
                case 97: seed = 87; break;
                case 98: seed = 53; break;
                case 99: seed = 191; break;
                case 100: seed = 74; break;
                case 101: seed = 45; break;
                case 102: seed = 180; break;
                case 103: seed = 97; break;
                case 104: seed = 9; break;
                case 105: seed = 255; break;
                case 106: seed = 205; break;
                case 107: seed = 129; break;
                case 108: seed = 96; break;
                case 109: seed = 121; break;
                case 110: seed = 223; break;
                case 111: seed = 237; break;
                case 112: seed = 116; break;
                case 113: seed = 12; break;
                case 114: seed = 222; break;
                case 115: seed = 85; break;
                case 116: seed = 197; break;
                case 117: seed = 98; break;
                case 118: seed = 182; break;
                case 119: seed = 94; break;
                case 120: seed = 218; break;
                case 121: seed = 10; break;
                case 122: seed = 78; break;
                case 123: seed = 158; break;
                case 124: seed = 138; break;
                case 125: seed = 16; break;
                case 126: seed = 120; break;
                case 127: seed = 15; break;
                case 128: seed = 232; break;
                case 129: seed = 134; break;
                case 130: seed = 147; break;
                case 131: seed = 34; break;
                case 132: seed = 201; break;
                case 133: seed = 196; break;
                case 134: seed = 166; break;
                case 135: seed = 244; break;
                case 136: seed = 143; break;
                case 137: seed = 204; break;
                case 138: seed = 56; break;
                case 139: seed = 26; break;
                case 140: seed = 225; break;
                case 141: seed = 173; break;
                case 142: seed = 183; break;
                case 143: seed = 172; break;
                case 144: seed = 21; break;
                case 145: seed = 81; break;
                case 146: seed = 36; break;
                case 147: seed = 83; break;
                case 148: seed = 88; break;
                case 149: seed = 215; break;
                case 150: seed = 89; break;
                case 151: seed = 27; break;
                case 152: seed = 189; break;
                case 153: seed = 99; break;
                case 154: seed = 133; break;
                case 155: seed = 117; break;
                case 156: seed = 139; break;
                case 157: seed = 22; break;
                case 158: seed = 19; break;
                case 159: seed = 199; break;
                case 160: seed = 119; break;
                case 161: seed = 109; break;
                case 162: seed = 43; break;
                case 163: seed = 5; break;
                case 164: seed = 247; break;
                case 165: seed = 230; break;
                case 166: seed = 194; break;
                case 167: seed = 177; break;
                case 168: seed = 148; break;
                case 169: seed = 190; break;
                case 170: seed = 32; break;
                case 171: seed = 64; break;
                case 172: seed = 130; break;
                case 173: seed = 105; break;
                case 174: seed = 176; break;
                case 175: seed = 8; break;
                case 176: seed = 156; break;
                case 177: seed = 227; break;
                case 178: seed = 146; break;
                case 179: seed = 61; break;
                case 180: seed = 214; break;
                case 181: seed = 169; break;
                case 182: seed = 137; break;
                case 183: seed = 253; break;
                case 184: seed = 84; break;
                case 185: seed = 179; break;
                case 186: seed = 181; break;
                case 187: seed = 103; break;
                case 188: seed = 209; break;
                case 189: seed = 144; break;
                case 190: seed = 92; break;
                case 191: seed = 229; break;
                case 192: seed = 198; break;
                case 193: seed = 72; break;
                case 194: seed = 217; break;
                case 195: seed = 104; break;
                case 196: seed = 24; break;
                case 197: seed = 6; break;
                case 198: seed = 102; break;
                case 199: seed = 186; break;
                case 200: seed = 42; break;
                case 201: seed = 231; break;
                case 202: seed = 107; break;
                case 203: seed = 44; break;
                case 204: seed = 106; break;
                case 205: seed = 66; break;
                case 206: seed = 113; break;
                case 207: seed = 59; break;
                case 208: seed = 250; break;
                case 209: seed = 115; break;
                case 210: seed = 70; break;
                case 211: seed = 249; break;
                case 212: seed = 175; break;
                case 213: seed = 141; break;
                case 214: seed = 170; break;
                case 215: seed = 220; break;
                case 216: seed = 29; break;
                case 217: seed = 200; break;
                case 218: seed = 37; break;
                case 219: seed = 161; break;
                case 220: seed = 242; break;
                case 221: seed = 160; break;
                case 222: seed = 28; break;
                case 223: seed = 63; break;
                case 224: seed = 162; break;
                case 225: seed = 80; break;
                case 226: seed = 203; break;
                case 227: seed = 239; break;
                case 228: seed = 131; break;
                case 229: seed = 2; break;
                case 230: seed = 33; break;
                case 231: seed = 124; break;
                case 232: seed = 95; break;
                case 233: seed = 65; break;
                case 234: seed = 23; break;
                case 235: seed = 55; break;
                case 236: seed = 68; break;
                case 237: seed = 127; break;
                case 238: seed = 164; break;
                case 239: seed = 165; break;
                case 240: seed = 233; break;
                case 241: seed = 241; break;
                case 242: seed = 60; break;
                case 243: seed = 154; break;
                case 244: seed = 145; break;
                case 245: seed = 122; break;
                case 246: seed = 91; break;
                case 247: seed = 155; break;
                case 248: seed = 4; break;
                case 249: seed = 108; break;
                case 250: seed = 79; break;
                case 251: seed = 153; break;
                case 252: seed = 248; break;
                case 253: seed = 240; break;
                case 254: seed = 90; break;
                default: seed = 58; break;
            }
            int base = seed;
            // Two running keys come from the low byte and the second byte of key, each minus the
            // base and wrapped into 0 to 255. For example, key -31742 masked to 16 bits is 0x8402,
            // so the starting values are 2 minus base and 0x84 minus base.
            int evenKey = (key & 0xff) - base;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - base;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Characters at even positions use one key and those at odd positions use the other;
            // after each character, its key is rotated right by 3 within 8 bits and XORed with the
            // new character, so each later character depends on the earlier ones of the same
            // parity.
            for (int index = 0; index < chars.length; index++) {
                int parity = index % 2;
                int at = index;
                char original = chars[at];
                if (parity == 0) {
                    chars[at] = (char) (original ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
                } else {
                    chars[at] = (char) (original ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
                }
            }
            // The interned result is cached in the slot, so later calls with the same id return it
            // without decoding again.
            decodedStrings[slot] = new String(chars).intern();
        }
        return decodedStrings[slot];
    }
}
