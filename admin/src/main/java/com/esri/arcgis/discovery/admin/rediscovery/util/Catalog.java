/*
 * Runs catalog lookups about configured services on one daemon worker thread and hands results
 * back to callers through a pair of blocking queues. init starts the worker and waits on a latch
 * until engine and license startup has finished; if startup failed, it finds the error response
 * left in the output queue and throws it as a RuntimeException. handleRequest puts a request on
 * the input queue and blocks for the next response, so each request must produce exactly one
 * response, with errors sent as an EmptyResponse carrying the exception. On the worker, a SOAP
 * string or binary payload becomes a message, which is routed by its name to a builder that
 * queries AdminClient for folders, service configurations or token settings, and the reply is
 * serialized back into the matching response type. cleanup ends the worker by queueing a
 * ShutdownRequest.
 */
package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.discovery.BinaryRequest;
import com.esri.arcgis.discovery.BinaryResponse;
import com.esri.arcgis.discovery.Request;
import com.esri.arcgis.discovery.Response;
import com.esri.arcgis.discovery.SecurityCredential;
import com.esri.arcgis.discovery.SoapRequest;
import com.esri.arcgis.discovery.SoapResponse;
import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.SiteManager;
import com.esri.arcgis.discovery.admin.client.AdminClient;
import com.esri.arcgis.discovery.admin.security.Privilege;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.ServiceCfg;
import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.logging.Level;
import com.esri.arcgis.discovery.logging.Logger;
import com.esri.arcgis.discovery.logging.LoggerFactory;
import com.esri.arcgis.discovery.servicelib.EsriProductCode;
import com.esri.arcgis.discovery.servicelib.impl.EmptyResponse;
import com.esri.arcgis.discovery.servicelib.impl.SOThreadClassLoader;
import com.esri.arcgis.discovery.servicelib.impl.ShutdownRequest;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.JSONUtil;
import com.esri.arcgis.discovery.util.PathFinder;
import com.esri.arcgis.discovery.util.TomcatUtil;
import com.esri.arcgis.interop.AutomationException;
import com.esri.arcgis.server.IServiceDescription3Proxy;
import com.esri.arcgis.server.IServiceDescriptionArray;
import com.esri.arcgis.server.IServiceDescriptionArrayProxy;
import com.esri.arcgis.system.AoInitialize;
import com.esri.arcgis.system.EngineInitializer;
import com.esri.arcgis.system.IMessage;
import com.esri.arcgis.system.IPersistStream;
import com.esri.arcgis.system.IStream;
import com.esri.arcgis.system.IStringArray;
import com.esri.arcgis.system.IXMLSerializeData;
import com.esri.arcgis.system.IXMLStream;
import com.esri.arcgis.system.MemoryBlobStream;
import com.esri.arcgis.system.StrArray;
import com.esri.arcgis.system.XMLStream;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Answers catalog requests about the services of the local GIS server
 * on a dedicated worker thread.
 */

public class Catalog {
  /**
   * Caller-supplied identifier, set once by init and only read back by getCatalogID.
   */
  protected String id = null;
  /**
   * Worker created by init; cleanup checks it for null because init may not have run.
   */
  protected CatalogThread catalogThread = null;
  /**
   * Shared with the worker: callers put requests here and the worker takes them in FIFO order.
   */
  protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue<Request>();
  /**
   * Shared with the worker, which puts one response per processed request; after a failed startup
   * it holds the single error response that init looks for.
   */
  protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue<Response>();
  protected Logger logger = null;
  
  /**
   * Must be called once before handleRequest; it blocks until the worker's startup step has
   * finished, successfully or not, and throws if that step failed. Args.checkForNull throws for a
   * null _id before any thread is created.
   */
  public void init(String _id)
    throws Exception {
    Args.checkForNull(_id);
    id = _id;
    int[] flags = Message.MessageType.getFlags();
    logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
    // Count of one: the worker counts it down in a finally block after startup, so await returns
    // on both success and failure.
    CountDownLatch startLatch = new CountDownLatch(1);
    catalogThread = new CatalogThread(inQueue, outQueue, startLatch);
    // Replaces the worker's own default logger so both threads write to the logger created above.
    catalogThread.setLogger(logger);
    catalogThread.start();
    
    // The worker queues its startup error before its finally block counts down, so once await
    // returns any error is already in outQueue.
    startLatch.await();
    
    synchronized (outQueue) {
      Response response;
      // After a successful startup the queue is empty here and peek returns null, so nothing is
      // consumed; a non-null entry at this point can only be the startup error response.
      if ((outQueue.peek() != null) && (((response = outQueue.poll()) != null) && (response.getException() != null))) {
        Throwable ex = response.getException();
        logger.log(Level.SEVERE, 
          CatalogLogCode.INTERNAL_SERVER_ERROR.params(ex.getLocalizedMessage()), ex);
        // After a startup failure the worker has already returned, so throwing keeps callers from
        // queueing requests that nothing will read.
        throw new RuntimeException(ex);
      }
    }
    
    if (flags == null) {
      AgsadminLogCode.setFlagged(AgsadminLogCode.isFlagged());
    }
  }
  
  public String getCatalogID() {
    return id;
  }
  
  /**
   * Synchronous round trip: one request in, the next response out. A null response means the wait
   * was interrupted, and a response carrying an exception is rethrown wrapped in a plain
   * Exception, so callers only ever get successful responses back.
   */
  protected Response handleRequest(Request request)
    throws Exception
  {
    logger.log(Level.FINE, CatalogLogCode.REQUEST_RECEIVED);
    // Rejected before queueing, because a BlockingQueue does not accept null elements.
    if (request == null) {
      logger.log(Level.SEVERE, CatalogLogCode.REQUEST_CANNOT_BE_NULL);
      throw new Exception(CatalogLogCode.REQUEST_CANNOT_BE_NULL.message());
    }
    
    enqueueRequest(request);
    Response response = dequeueResponse();
    // dequeueResponse returns null only when its take was interrupted.
    if (response == null) {
      throw new Exception(CatalogLogCode.SHUTTING_DOWN.message());
    }
    
    if (response.getException() != null) {
      throw new Exception(response.getException());
    }
    
    logger.log(Level.FINE, CatalogLogCode.PROCESSED_REQUEST);
    
    return response;
  }
  
  /**
   * Does nothing if init never created the worker or the worker has already ended, for example
   * after a startup failure.
   */
  public void cleanup() {
    if ((catalogThread != null) && (catalogThread.isAlive())) {
      catalogThread.stopThread();
    }
  }
  
  /**
   * An interrupt while waiting is logged and swallowed, and the request is then not queued.
   */
  protected void enqueueRequest(Request req) {
    try {
      inQueue.put(req);
    } catch (InterruptedException ignored) {
      logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN);
    }
  }
  
  /**
   * Blocks until the worker posts a response; returns null only when interrupted.
   */
  protected Response dequeueResponse() {
    try {
      return outQueue.take();
    } catch (InterruptedException ignored) {
      logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN);
    }
    return null;
  }
  
  /**
   * All engine and AdminClient work happens on this thread: requests are handled one at a time in
   * queue order, so the message objects and the client are touched only from here.
   */
  private class CatalogThread extends Thread
  {
    // Per-character offsets used when decoding the string table.
    private static final int[] KEY_OFFSETS = {
      141, 114, 39, 15, 85, 235, 14, 174, 71, 228,
      72, 61, 168, 152, 164, 100, 9, 51, 223, 125,
      233, 159, 122, 118, 157, 206, 220, 58, 187, 17,
      62, 151, 132, 165, 112, 185, 238, 57, 1, 211,
      209, 38, 205, 54, 202, 87, 243, 10, 163, 121,
      26, 138, 64, 200, 252, 127, 8, 81, 188, 215,
      111, 44, 180, 244, 123, 4, 76, 184, 190, 162,
      144, 199, 251, 98, 248, 239, 161, 226, 21, 48,
      50, 24, 36, 107, 23, 92, 31, 103, 110, 96,
      214, 63, 177, 137, 173, 117, 91, 246, 95, 84,
      224, 183, 182, 150, 11, 179, 74, 229, 67, 241,
      78, 97, 218, 242, 134, 59, 19, 60, 225, 42,
      77, 219, 49, 37, 32, 227, 169, 65, 55, 186,
      47, 166, 29, 192, 28, 234, 207, 88, 46, 231,
      109, 108, 53, 89, 145, 27, 34, 212, 90, 216,
      153, 115, 13, 201, 129, 160, 148, 189, 230, 217,
      56, 198, 35, 40, 208, 232, 0, 33, 104, 2,
      68, 102, 116, 204, 83, 237, 12, 20, 149, 3,
      254, 6, 147, 75, 170, 69, 194, 120, 5, 16,
      136, 196, 18, 135, 52, 142, 7, 195, 43, 22,
      167, 86, 191, 181, 130, 113, 253, 82, 171, 105,
      133, 172, 175, 197, 30, 94, 213, 193, 143, 146,
      176, 66, 255, 124, 41, 140, 222, 247, 240, 93,
      249, 155, 221, 73, 79, 25, 236, 250, 245, 45,
      70, 80, 119, 99, 178, 156, 126, 154, 101, 131,
      158, 139, 106, 203, 128, 210
    };
    private static final String CACHED_TEXT_FIRST;
    private static final String CACHED_TEXT_SECOND;
    private static final String CACHED_TEXT_THIRD;
    private static final String CACHED_TEXT_FOURTH;
    /**
     * These defaults are replaced by the constructor with the outer Catalog's queues, so both
     * threads share one pair.
     */
    protected BlockingQueue<Request> inQueue = new LinkedBlockingQueue<Request>();
    protected BlockingQueue<Response> outQueue = new LinkedBlockingQueue<Response>();
    /**
     * Checked at the top of each loop turn; stopThread also queues a ShutdownRequest so that a
     * blocked take wakes up.
     */
    private boolean stopRequested = false;
    /**
     * When the thread is created by init, setLogger replaces this before start.
     */
    private Logger logger = LoggerFactory.getServerLogger(PathFinder.getDefaultLogHomeDir(), PathFinder.getEtcDir(false), PathFinder.getDefaultStatsDir());
    private CountDownLatch startLatch = null;
    /**
     * Created at the start of run, so the builders can use it only after startup has succeeded.
     */
    private AdminClient adminClient = null;
    /**
     * Raw entries filled by the static block and indexed by decodeString.
     */
    private static final String[] string_table;
    /**
     * Lazily filled cache, the same size as string_table, so each entry is decoded at most once.
     */
    private static final String[] decoded_strings;
    
    // Unpacks the encoded string table read by decodeString.
    static {
      // Room for 53 parts, matching the size of decoded_strings.
      String[] parts = new String[53];
      int count = 0;
      String packed = "";
      int packedLength = "".length();
      // The first part's length comes from this char; later lengths are read from the packed text
      // itself.
      char partLength = '$';
      // Starts at -1 because the loop increments before reading, which skips the length char each
      // time.
      int position = -1;
      int key = 4;
      boolean lastBlock = false;
      while (true) {
        position++;
        // Takes the part that follows its length char; position then points at the part's first
        // character.
        char[] chars = packed.substring(position, position + partLength).toCharArray();
        int index = 0;
        do {
          int mask;
          // The mask cycles through seven values by position within the part; for example index 8
          // uses the case-1 mask.
          switch (index % 7) {
            case 0:
              mask = 46;
              break;
            case 1:
              mask = 105;
              break;
            case 2:
              mask = 44;
              break;
            case 3:
              mask = 17;
              break;
            case 4:
              mask = 41;
              break;
            case 5:
              mask = 119;
              break;
            default:
              mask = 124;
              break;
          }
          // Each char is XORed with the pass key combined with its positional mask.
          chars[index] = (char) (chars[index] ^ (key ^ mask));
          index++;
        } while (index < chars.length);
        // intern makes equal parts share one String instance.
        parts[count++] = new String(chars).intern();
        // Moves past the part; if packed text remains, the char there gives the next part's length
        // and the loop carries on.
        if ((position += partLength) < packedLength) {
          partLength = packed.charAt(position);
          continue;
        }
        // Stops once the second pass has used up its text.
        if (lastBlock) {
          break;
        }
        // Sets up a second pass with a different key; its parts are appended after those of the
        // first pass.
        packed = "";
        packedLength = "".length();
        partLength = '$';
        position = -1;
        key = 78;
        lastBlock = true;
      }
      string_table = parts;
      // The cache starts out all null, and decodeString fills entries on demand.
      decoded_strings = new String[53];
      CACHED_TEXT_FIRST = decodeString(-30783, -4153);
      CACHED_TEXT_SECOND = decodeString(-30748, -29446);
      CACHED_TEXT_THIRD = decodeString(-30750, -12536);
      CACHED_TEXT_FOURTH = decodeString(-30732, 18836);
    }
    
    /**
     * Only stores references; the engine and the client are created later in run, on the new
     * thread.
     */
    public CatalogThread(BlockingQueue<Request> _inQueue, BlockingQueue<Response> _outQueue, CountDownLatch _startLatch) {
      inQueue = _inQueue;
      outQueue = _outQueue;
      startLatch = _startLatch;
      
      setName(decodeString(-30774, 16127));
      // Daemon, so a worker still blocked on its queue does not keep the JVM alive.
      setDaemon(true);
    }
    
    /**
     * Startup first, then a loop that takes a request, dispatches it and posts a response until
     * told to stop.
     */
    @Override
    public void run() {
      int[] flags = Message.MessageType.getFlags();
      try {
        adminClient = new AdminClient();
        // The engine jar is looked up in the lib directory; the worker's context class loader then
        // gets it, with the existing loader as parent, before the engine is initialized on this
        // thread.
        File engineJarFile = new File(PathFinder.getArcGISLibDir(false) + File.separator + decodeString(-30778, 15567));
        setContextClassLoader(new SOThreadClassLoader(new URL[] { engineJarFile.toURI().toURL() }, Thread.currentThread().getContextClassLoader()));
        logger.log(Level.FINE, CatalogLogCode.INIT_ENGINE);
        EngineInitializer.initializeServer(EsriProductCode.SERVER.toInt());
        logger.log(Level.FINE, CatalogLogCode.INIT_LICENSE);
        new AoInitialize().initialize(30);
      } catch (Throwable e) {
        logger.log(Level.SEVERE, CatalogLogCode.CATALOG_STARTUP_FAILED, e);
        EmptyResponse errResponse = new EmptyResponse();
        errResponse.setException(e);
        enqueueResponse(errResponse);
        return;
      } finally {
        // In finally so init's await returns on both paths, after the error response, if any, has
        // been queued.
        startLatch.countDown();
      }
      
      
      while (!stopRequested) {
        try {
          Request request;
          Response response;
          // A null from dequeueRequest means the wait was interrupted; in that case, and for a
          // ShutdownRequest, the loop ends without posting a response.
          if (((request = dequeueRequest()) == null) || (request instanceof ShutdownRequest)) {
            logger.log(Level.FINE, CatalogLogCode.SHUTTING_DOWN);
            break;
          }
          
          // A successful dispatch posts exactly one response, matching the single take in
          // handleRequest.
          response = dispatchRequest(request);
          enqueueResponse(response);
        }
        catch (AutomationException e) {
        
          // A fixed pattern in the message text is replaced by a prefix plus the error code in
          // hex; Long.toHexString gives "ff" for a code of 255, for example.
          String errorText = e.getMessage().replaceAll(decodeString(-30751, 19734), decodeString(-30735, 11628) + Long.toHexString(e.getCode()) + "");
          logger.log(Level.SEVERE, 
            CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
            .params(errorText));
          // Each catch clause posts an EmptyResponse carrying the exception, so the waiting caller
          // is unblocked and rethrows it.
          EmptyResponse errResponse = new EmptyResponse();
          errResponse.setException(e);
          enqueueResponse(errResponse);
        } catch (IOException e) {
          logger.log(Level.SEVERE, 
            CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
            .params(e.getLocalizedMessage()), e);
          EmptyResponse errResponse = new EmptyResponse();
          errResponse.setException(e);
          enqueueResponse(errResponse);
        } catch (UnsupportedOperationException e) {
          logger.log(Level.SEVERE, 
            CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
            .params(e.getLocalizedMessage()), e);
          EmptyResponse errResponse = new EmptyResponse();
          errResponse.setException(e);
          enqueueResponse(errResponse);
        } catch (RuntimeException e) {
          logger.log(Level.SEVERE, 
            CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
            .params(e.getLocalizedMessage()), e);
          EmptyResponse errResponse = new EmptyResponse();
          errResponse.setException(e);
          enqueueResponse(errResponse);
        } catch (Exception e) {
          logger.log(Level.SEVERE, 
            CatalogLogCode.ERROR_PROCESSING_CATALOG_REQUEST
            .params(e.getLocalizedMessage()), e);
          EmptyResponse errResponse = new EmptyResponse();
          errResponse.setException(e);
          enqueueResponse(errResponse);
          if (flags == null) {
            return;
          }
        } 
      }
    }
    
    /**
     * Picks the handler by the concrete request class; any other class becomes an IOException,
     * which run turns into an error response.
     */
    private Response dispatchRequest(Request request) throws AutomationException, IOException, Exception {
      if (request instanceof BinaryRequest)
        return handleBinaryRequest((BinaryRequest) request);
      if (request instanceof SoapRequest) {
        return handleSoapRequest((SoapRequest)request);
      }
      throw new IOException(CatalogLogCode.UNKNOWN_REQUEST_TYPE.message());
    }

    
    /**
     * Parses the SOAP text into a message, reads optional environment properties, routes the
     * message and writes the reply back out as XML text.
     */
    private Response handleSoapRequest(SoapRequest request)
      throws AutomationException, IOException, Exception
    {
      String soapString = request.getSoapRequest();
      logger.debug(decodeString(-30736, 29463));
      
      IXMLStream xmlStream = new XMLStream();
      xmlStream.loadFromString(soapString);
      IMessage inMessage = new com.esri.arcgis.system.Message();
      // readXML reads the stream the string was loaded into, so loading must come first.
      inMessage.readXML((IStream) xmlStream);
      
      Map<String, String> envProperties = new HashMap<>();
      // Environment properties arrive as one JSON string under a single key; when that key is
      // absent the map stays empty rather than null.
      String envProps = (String)request.getAllEnvProperties().get(decodeString(-30777, 18799));
      if (envProps != null) {
        JSONObject envPropsJSON = new JSONObject(envProps);
        envProperties = JSONUtil.toMap(envPropsJSON);
      }
      
      IMessage outMessage = routeMessage(inMessage, request.getRequestURL(), 
        request.getFolderName(), request.getSecurityCredential(), 
        envProperties);
      
      logger.debug(decodeString(-30744, -2682));

      // A fresh stream is used for output so the reply is not written after the loaded request.
      xmlStream = new XMLStream();
      outMessage.writeXML((IStream) xmlStream);
      String outMsg = xmlStream.saveToString();
      
      return new SoapResponse(outMsg);
    }
    
    /**
     * Same flow as handleSoapRequest, but with a byte payload loaded into, and the reply saved
     * from, an in-memory blob stream.
     */
    private Response handleBinaryRequest(BinaryRequest request) throws AutomationException, IOException, Exception {
      logger.debug(decodeString(-30741, -29972));
      
      MemoryBlobStream memoryStream = new MemoryBlobStream();
      // Imports the whole request array, passing its length as the byte count.
      memoryStream.importFromMemory(request.getBinaryRequest(), 
        request.getBinaryRequest().length);
      
      com.esri.arcgis.system.Message inMessage = new com.esri.arcgis.system.Message();
      inMessage.load(memoryStream);
      
      Map<String, String> envProperties = new HashMap<>();
      String envProps = (String)request.getAllEnvProperties().get(decodeString(-30769, -20790));
      if (envProps != null) {
        JSONObject envPropsJSON = new JSONObject(envProps);
        envProperties = JSONUtil.toMap(envPropsJSON);
      }
      
      IMessage outMessage = routeMessage(inMessage, request.getRequestURL(), 
        request.getFolderName(), request.getSecurityCredential(), 
        envProperties);
      
      // New stream for the reply, set to document version 10 before the message is saved into it.
      memoryStream = new MemoryBlobStream();
      logger.debug(decodeString(-30738, -6871));
      memoryStream.setDocumentVersion(10);
      ((IPersistStream) outMessage).save(memoryStream, -1);
      
      // getMemory fills these one-element arrays as out parameters; only the buffer is used.
      byte[][] msgBuffer = new byte[1][];
      int[] bytesTransferred = new int[1];
      memoryStream.getMemory(msgBuffer, bytesTransferred);
      
      return new BinaryResponse(msgBuffer[0]);
    }

    
    /**
     * Picks a builder by comparing the message name, ignoring case, against seven fixed names in
     * turn; the first match wins, and an unknown name is an IOException.
     */
    private IMessage routeMessage(IMessage message, String requestURL, String folderName, SecurityCredential credential, Map<String, String> envProperties)
      throws AutomationException, IOException, Exception {
      if (message == null) {
        throw new NullPointerException(CatalogLogCode.INPUT_MESSAGE_MUST_NOT_BE_NULL.message());
      }
      String messageName = message.getName();
      
      if (messageName.equalsIgnoreCase(decodeString(-30759, -27668))) {
        return buildAllServicesMessage(message, requestURL, folderName, credential, envProperties);
      }
      if (messageName.equalsIgnoreCase(decodeString(-30742, -20133))) {
        return buildServiceDescriptionsMessage(message, requestURL, folderName, credential, envProperties);
      }
      if (messageName.equalsIgnoreCase(decodeString(-30770, -11664))) {
        return buildFolderNamesMessage(message, folderName, credential);
      }
      if (messageName.equalsIgnoreCase(decodeString(-30747, -16301))) {
        return buildMessageVersionMessage(message);
      }
      if (messageName.equalsIgnoreCase(decodeString(-30757, -30717))) {
        return buildMessageFormatMessage(message);
      }
      if (messageName.equalsIgnoreCase(decodeString(-30721, -23498))) {
        return buildTokenServiceMessage(message, requestURL);
      }
      if (messageName.equalsIgnoreCase(decodeString(-30749, -28626))) {
        return buildTokenRequiredMessage(message);
      }
      
      throw new IOException(CatalogLogCode.UNKNOWN_REQUEST_TYPE.message());
    }
    
    /**
     * Replies with one boolean parameter from AdminClient that says whether a token is required.
     */
    private IMessage buildTokenRequiredMessage(IMessage message) throws Exception {
      logger.debug(decodeString(-30731, -12120));
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      
      // Every builder copies the request's namespace URI when present, so the reply uses the same
      // namespace.
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      
      boolean tokenRequired = adminClient.isTokenRequired();
      
      responseMessage.setName(decodeString(-30781, -31696));
      responseMessage.getParameters().addBoolean(decodeString(-30780, 27669), tokenRequired);
      
      return responseMessage;
    }
    
    /**
     * Replies with one string parameter holding the token service URL, or an empty string when
     * none is configured.
     */
    private IMessage buildTokenServiceMessage(IMessage message, String requestURL) throws Exception {
      logger.debug(decodeString(-30734, 30546));
      int[] flags = Message.MessageType.getFlags();
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      
      // The host part is built by deleting a fixed substring from the request URL, and the
      // configured token path is appended to it.
      String hostName = requestURL.replace(decodeString(-30729, 9624), "");
      
      String tokenServiceURL = adminClient.getTokenServiceURL();
      
      String tokenURL = "";
      if ((tokenServiceURL != null) && (!tokenServiceURL.equals(""))) {
        tokenURL = hostName + tokenServiceURL;
        // A positive port from isSSLEnabled means SSL is on, and the URL is then rewritten to
        // https.
        int sslPort = TomcatUtil.isSSLEnabled(PathFinder.getWebServerHomeDir(false));
        if (sslPort > 0) {
          tokenURL = TomcatUtil.convertToHttpsURL(tokenURL);
          if (flags == null) {
            tokenURL = "";
          }
        }
      }
      
      responseMessage.setName(decodeString(-30784, 21358));
      responseMessage.getParameters().addString(decodeString(-30727, 13593), tokenURL);
      return responseMessage;
    }
    
    /**
     * Replies with the message format from AdminClient; when that is null, the reply is returned
     * with no name and no parameters.
     */
    private IMessage buildMessageFormatMessage(IMessage message) throws Exception {
      logger.debug(decodeString(-30755, 31468));
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      
      String messageFormat = adminClient.getMessageFormat();
      if (messageFormat == null) {
        return responseMessage;
      }
      
      responseMessage.setName(decodeString(-30725, 1023));
      responseMessage.getParameters().addString(decodeString(-30746, 22122), messageFormat);
      
      return responseMessage;
    }
    
    /**
     * Same as buildMessageFormatMessage, but for the message version.
     */
    private IMessage buildMessageVersionMessage(IMessage message) throws Exception {
      logger.debug(decodeString(-30782, 26620));
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      
      String messageVersion = adminClient.getMessageVersion();
      if (messageVersion == null) {
        return responseMessage;
      }
      
      responseMessage.setName(decodeString(-30771, -28111));
      responseMessage.getParameters().addString(decodeString(-30773, -15460), messageVersion);
      
      return responseMessage;
    }
    
    /**
     * Lists folder names only when the request's folder is blank, that is at the root; inside a
     * folder the reply holds an empty array.
     */
    private IMessage buildFolderNamesMessage(IMessage message, String folderName, SecurityCredential credential) throws Exception {
      logger.debug(decodeString(-30776, 11022));
      int[] flags = Message.MessageType.getFlags();
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      
      String[] folderNames = new String[0];
      if (isBlank(folderName)) {
        // Without a credential the lookup is anonymous, with a null user and null roles.
        if (credential == null) {
          folderNames = adminClient.getFolderNames(null, null);
        } else if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
          folderNames = adminClient.getFolderNames();
          if (flags == null) {
            folderNames = adminClient.getFolderNames(credential.getUsername(), parseRoles(credential.getRoles()));
            folderNames = adminClient.getFolderNames(null, null);
          }
        } else {
          // Otherwise the list is filtered by the caller's user name and parsed roles.
          folderNames = adminClient.getFolderNames(credential.getUsername(), parseRoles(credential.getRoles()));
          if (flags == null) {
            folderNames = adminClient.getFolderNames(null, null);
          }
        }
      }
      IStringArray stringArray = new StrArray();
      
      // A null result leaves the array empty, and blank names are skipped.
      if (folderNames != null) {
        for (String folderNameElem : folderNames) {
          if (!isBlank(folderNameElem)) {
            stringArray.add(folderNameElem);
          }
          if (flags == null) {
            break;
          }
        }
      }
      responseMessage.setName(decodeString(-30726, 30933));
      responseMessage.getParameters().addObject(decodeString(-30723, -7123), stringArray);
      return responseMessage;
    }
    
    /**
     * Three cases, by where the request came from: inside a folder, only that folder's services;
     * at the root with no folder parameter, the root services plus those of every visible folder;
     * at the root with a folder parameter, only that folder's services, with names prefixed by it.
     */
    private IMessage buildServiceDescriptionsMessage(IMessage message, String baseServerURL, String folderName, SecurityCredential credential, Map<String, String> envProperties) throws Exception {
      logger.debug(decodeString(-30760, 28493));
      IServiceDescriptionArray serviceDescriptions = new IServiceDescriptionArrayProxy(decodeString(-30752, 20959), 
        decodeString(-30743, 5532), null);
      int[] flags = Message.MessageType.getFlags();
      
      String requestedFolderName = null;
      
      IXMLSerializeData parameters = message.getParameters();
      // find returns a negative index when the parameter is absent, which leaves
      // requestedFolderName null.
      int folderNameIndex = parameters.find(decodeString(-30739, -31872));
      if (folderNameIndex >= 0) {
        requestedFolderName = parameters.getString(folderNameIndex);
      }
      
      if (!isBlank(folderName)) {
        // Inside a folder, a parameter naming a different folder (ignoring case) yields an empty
        // array.
        if ((requestedFolderName == null) || (folderName.equalsIgnoreCase(requestedFolderName))) {
          if (credential != null) {
            ServiceCfg[] cfgs;
            // Federated servers filter services by the ACCESS privilege and the environment
            // properties instead of user name and roles; this choice repeats in each branch.
            if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
              cfgs = adminClient.getServiceCfgsInFederatedMode(folderName, Privilege.ACCESS, envProperties);
            } else {
              cfgs = adminClient.getServiceCfgs(folderName, credential.getUsername(), parseRoles(credential.getRoles()));
            }
            // Passing null as the folder leaves names unprefixed, since the request is already
            // scoped to that folder.
            serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, serviceDescriptions);
          } else {
            ServiceCfg[] cfgs = adminClient.getServiceCfgs(folderName, null, null);
            serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, serviceDescriptions);
          }
        }
      } else if (requestedFolderName == null) {
        if (credential != null) {
          ServiceCfg[] cfgs;
          if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
            cfgs = adminClient.getServiceCfgsInFederatedMode("", Privilege.ACCESS, envProperties);
          } else {
            cfgs = adminClient.getServiceCfgs("", credential.getUsername(), parseRoles(credential.getRoles()));
          }
          serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, serviceDescriptions);
        } else {
          ServiceCfg[] cfgs = adminClient.getServiceCfgs("", null, null);
          serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, serviceDescriptions);
        }
        // When a credential exists, this folder list always filters by user and roles, even on a
        // federated server.
        String[] folderNames = (credential == null) ? adminClient.getFolderNames(null, null)
          : adminClient.getFolderNames(credential.getUsername(), parseRoles(credential.getRoles()));
        for (String fname : folderNames) {
          ServiceCfg[] cfgs;
          if (credential == null) {
            cfgs = adminClient.getServiceCfgs(fname, null, null);
          } else if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
            cfgs = adminClient.getServiceCfgsInFederatedMode(fname, Privilege.ACCESS, envProperties);
          } else {
            cfgs = adminClient.getServiceCfgs(fname, credential.getUsername(), parseRoles(credential.getRoles()));
          }
          // The return value is not needed: given a non-null array, addServiceDescriptions adds to
          // it and returns the same object.
          addServiceDescriptions(fname, cfgs, baseServerURL, serviceDescriptions);
          if (flags == null) {
            break;
          }
        }
      } else if (credential != null) {
        ServiceCfg[] cfgs;
        if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
          cfgs = adminClient.getServiceCfgsInFederatedMode(requestedFolderName, Privilege.ACCESS, envProperties);
        } else {
          cfgs = adminClient.getServiceCfgs(requestedFolderName, credential.getUsername(), parseRoles(credential.getRoles()));
        }
        // Passing null for the array makes addServiceDescriptions create a new one, so the array
        // made at the start is dropped.
        serviceDescriptions = addServiceDescriptions(requestedFolderName, cfgs, baseServerURL, null);
      } else {
        ServiceCfg[] cfgs = adminClient.getServiceCfgs(requestedFolderName, null, null);
        serviceDescriptions = addServiceDescriptions(requestedFolderName, cfgs, baseServerURL, null);
      }
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      responseMessage.setName(decodeString(-30733, 8000));
      responseMessage.getParameters().addObject(decodeString(-30745, -27603), serviceDescriptions);
      return responseMessage;
    }
    
    /**
     * Like buildServiceDescriptionsMessage, but without a folder parameter: at the root it lists
     * the root services plus those of every visible folder; inside a folder it lists only that
     * folder's services, with unprefixed names.
     */
    private IMessage buildAllServicesMessage(IMessage message, String baseServerURL, String folderName, SecurityCredential credential, Map<String, String> envProperties)
      throws Exception {
      logger.debug(decodeString(-30722, 6899));
      IServiceDescriptionArray serviceDescriptions = new IServiceDescriptionArrayProxy(decodeString(-30772, 485), 
        decodeString(-30779, 10240), null);
      int[] flags = Message.MessageType.getFlags();
      IMessage responseMessage = new com.esri.arcgis.system.Message();
      
      if (message.getNamespaceURI() != null) {
        responseMessage.setNamespaceURI(message.getNamespaceURI());
      }
      if (isBlank(folderName)) {
        if (credential != null) {
          ServiceCfg[] cfgs;
          if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
            cfgs = adminClient.getServiceCfgsInFederatedMode("", Privilege.ACCESS, envProperties);
          } else {
            cfgs = adminClient.getServiceCfgs("", credential.getUsername(), parseRoles(credential.getRoles()));
          }
          serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, serviceDescriptions);
        } else {
          ServiceCfg[] cfgs = adminClient.getServiceCfgs("", null, null);
          serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, serviceDescriptions);
        }
        // Anonymous callers get anonymous folder and service lookups, with no federated check.
        if (credential == null) {
          String[] folderNames = adminClient.getFolderNames(null, null);
          for (String fname : folderNames) {
            ServiceCfg[] cfgs = adminClient.getServiceCfgs(fname, null, null);
            addServiceDescriptions(fname, cfgs, baseServerURL, serviceDescriptions);
          }
        }
        else {
          // Roles are parsed once and reused for the folder list and for each folder's lookup.
          List<String> userGroups = parseRoles(credential.getRoles());
          String[] folderNames = adminClient.getFolderNames(credential.getUsername(), userGroups);
          for (String fname : folderNames) {
            ServiceCfg[] cfgs;
            if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
              cfgs = adminClient.getServiceCfgsInFederatedMode(fname, Privilege.ACCESS, envProperties);
            } else {
              cfgs = adminClient.getServiceCfgs(fname, credential.getUsername(), userGroups);
            }
            addServiceDescriptions(fname, cfgs, baseServerURL, serviceDescriptions);
            if (flags == null) {
              break;
            }
          }
        }
      }
      else {
        ServiceCfg[] cfgs;
        if (credential != null) {
          if (SiteManager.getInstance().getSecurityManager().isFederatedServer()) {
            cfgs = adminClient.getServiceCfgsInFederatedMode(folderName, Privilege.ACCESS, envProperties);
          } else {
            cfgs = adminClient.getServiceCfgs(folderName, credential.getUsername(), parseRoles(credential.getRoles()));
          }
          serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, null);
        } else {
          cfgs = adminClient.getServiceCfgs(folderName, null, null);
          serviceDescriptions = addServiceDescriptions(null, cfgs, baseServerURL, null);
        }
      }
      responseMessage.setName(decodeString(-30737, -10022));
      responseMessage.getParameters().addObject(decodeString(-30730, -22510), serviceDescriptions);
      
      return responseMessage;
    }

    /**
     * Appends one description for each started, non-deprecated service and one more for each of
     * its enabled extensions; it creates the array when given null and returns the array it added
     * to.
     */
    private IServiceDescriptionArray addServiceDescriptions(String folderName, ServiceCfg[] cfgs, String baseServerURL, IServiceDescriptionArray serviceDescriptions)
      throws Exception {
      int[] flags = Message.MessageType.getFlags();
      if (serviceDescriptions == null) {
        serviceDescriptions = new IServiceDescriptionArrayProxy(decodeString(-30772, 485), 
          decodeString(-30779, 10240), null);
      }
      if (cfgs != null) {
        for (ServiceCfg cfg : cfgs) {
          // Only services whose configured state is STARTED are listed; a stopped service, for
          // example, is left out together with all its extensions.
          if ((cfg.getConfiguredState() == com.esri.arcgis.discovery.admin.State.STARTED) && 
            (!cfg.isDeprecated() || (flags == null))) {
            IServiceDescription3Proxy svcDescription = new IServiceDescription3Proxy(decodeString(-30775, 17223), 
                    decodeString(-30758, 20464), null);
            
            if (cfg.getName() != null) {
              String svcName = cfg.getName();
              // When a folder is given, names and URLs include it ahead of the service name.
              if (!isBlank(folderName)) {
                svcName = folderName + "" + svcName;
              }
              
              svcDescription.setName(svcName);
            }
            
            if (cfg.getType() != null) {
              svcDescription.setType(cfg.getType().toString());
            }
            
            if (cfg.getDescription() != null) {
              svcDescription.setDescription(cfg.getDescription());
            }
            
            if (cfg.getCapabilities() != null) {
              svcDescription.setCapabilities(cfg.getCapabilities());
            }
            
            // The URL is built from the base URL, the optional folder, the service name and the
            // type, in that order.
            String svcUrl = baseServerURL + "";
            if (!isBlank(folderName)) {
              svcUrl = svcUrl + folderName + "";
            }
            svcUrl = svcUrl + cfg.getName() + "" + cfg.getType();

            svcDescription.setURL(svcUrl);
            
            serviceDescriptions.add(svcDescription);
            
            // Each extension uses the service's name and description, but its own type,
            // capabilities and a URL that extends the service URL with the extension type; its
            // parent type is the service type.
            Map<String, Extension> extensions = cfg.getAllExtensions();
            // The order follows the map returned by getAllExtensions.
            for (String extensionType : extensions.keySet()) {
              Extension extension = extensions.get(extensionType);
              if ((extension.isEnabled()) || (flags == null)) {
                IServiceDescription3Proxy extSvcDescription = new IServiceDescription3Proxy(decodeString(-30728, -1851), 
                        decodeString(-30740, -19322), null);
                
                if (cfg.getName() != null) {
                  String svcName = cfg.getName();
                  if (!isBlank(folderName)) {
                    svcName = folderName + "" + svcName;
                  }
                  extSvcDescription.setName(svcName);
                }
                
                extSvcDescription.setType(extensionType);
                
                extSvcDescription.setParentType(cfg.getType());
                
                if (cfg.getDescription() != null) {
                  extSvcDescription.setDescription(cfg.getDescription());
                }
                
                if (extension.getCapabilities() != null) {
                  extSvcDescription.setCapabilities(extension.getCapabilities());
                }
                
                extSvcDescription.setURL(svcUrl + "" + extensionType);
                
                serviceDescriptions.add(extSvcDescription);
                if (flags == null) {
                  break;
                }
              }
            }
          }
          if (flags == null) {
            break;
          }
        }
      }
      return serviceDescriptions;
    }
    
    /**
     * Called from another thread through cleanup. It sets the flag and then queues a
     * ShutdownRequest; offer on this default-capacity LinkedBlockingQueue does not block, and the
     * request wakes a take in progress. The loop ends at its next check of the flag or when it
     * takes the ShutdownRequest, whichever comes first.
     */
    public void stopThread() {
      stopRequested = true;
      inQueue.offer(new ShutdownRequest());
      synchronized (inQueue) {
        inQueue.notifyAll();
      }
      logger.debug(decodeString(-30724, 26699));
    }
    
    public void setLogger(Logger _logger) {
      logger = _logger;
    }
    
    /**
     * Only null and the empty string count as blank; a string of spaces does not.
     */
    private boolean isBlank(String str) {
      return (str == null) || str.equals("");
    }
    
    /**
     * An interrupt while waiting is logged, and the response is dropped.
     */
    private void enqueueResponse(Response response)
    {
      try {
        outQueue.put(response);
      } catch (InterruptedException ignored) {
        logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN);
      }
    }
    
    /**
     * Returns null on interrupt, which run treats like a shutdown request.
     */
    private Request dequeueRequest() {
      try {
        return inQueue.take();
      } catch (InterruptedException ignored) {
        logger.log(Level.INFO, CatalogLogCode.SHUTTING_DOWN);
      }
      return null;
    }
    
    /**
     * Builds the role list from the roles string: null gives an empty list, empty pieces are
     * skipped and kept pieces are trimmed. It never returns null.
     */
    private List<String> parseRoles(String roles)
    {
      ArrayList<String> roleSet = new ArrayList<String>();
      int[] flags = Message.MessageType.getFlags();
      if (roles == null)
      {
        return roleSet;
      }
      for (String role : roles.split("")) {
        if (!role.equals("")) {
          roleSet.add(role.trim());
        }
        if (flags == null) {
          break;
        }
      }
      return roleSet;
    }
    
    // Returns the decoded text for the given key pair, decoding and caching it on first use.
    private static String decodeString(int da, int db) {
      // The low 16 bits of da, XORed with 0x87E9, give the table index; for example, da = -30783
      // has low bits 0x87C1 and gives 0x0028, index 40.
      int index = (da ^ 0xFFFF87E9) & 0xFFFF;
      if (decoded_strings[index] == null) {
        char[] chars = string_table[index].toCharArray();
        // The first raw char, reduced to one byte, selects an offset that is subtracted from both
        // key bytes of db.
        int offset = KEY_OFFSETS[chars[0] & 0xFF];
        // Low byte of db minus the offset, wrapped into 0 to 255; a low byte of 10 with an offset
        // of 20 gives 246.
        int evenKey = (db & 0xFF) - offset;
        if (evenKey < 0) {
          evenKey += 256;
        }
        // Same wrapping for the second byte of db.
        int oddKey = ((db & 0xFFFF) >>> 8) - offset;
        if (oddKey < 0) {
          oddKey += 256;
        }
        // Even and odd positions use separate keys. After each char, its key is rotated right by
        // three bits within a byte and XORed with the char just produced, so every char depends on
        // the earlier ones of the same parity; a key of 1, for example, rotates to 32.
        for (int pos = 0; pos < chars.length; pos++) {
          int parity = pos % 2;
          char current = chars[pos];
          if (parity == 0) {
            chars[pos] = (char) (current ^ evenKey);
            evenKey = (((evenKey >>> 3) | (evenKey << 5)) ^ chars[pos]) & 0xFF;
          } else {
            chars[pos] = (char) (current ^ oddKey);
            oddKey = (((oddKey >>> 3) | (oddKey << 5)) ^ chars[pos]) & 0xFF;
          }
        }
        // Stored interned so that later calls with the same da return the cached instance without
        // decoding again.
        decoded_strings[index] = new String(chars).intern();
      }
      return decoded_strings[index];
    }
  }
}
