package com.esri.arcgis.discovery.admin.store;

import com.esri.arcgis.discovery.admin.AgsadminLogCode;
import com.esri.arcgis.discovery.admin.State;
import com.esri.arcgis.discovery.admin.cluster.Cluster;
import com.esri.arcgis.discovery.admin.cluster.ClusterInfo;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocol;
import com.esri.arcgis.discovery.admin.cluster.ClusterProtocolType;
import com.esri.arcgis.discovery.admin.machine.ServerMachine;
import com.esri.arcgis.discovery.admin.services.Extension;
import com.esri.arcgis.discovery.admin.services.Folder;
import com.esri.arcgis.discovery.admin.services.IsolationLevel;
import com.esri.arcgis.discovery.admin.services.LoadBalancingPolicy;
import com.esri.arcgis.discovery.admin.services.Service;
import com.esri.arcgis.discovery.admin.system.ServerDirectory;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryCleanupMode;
import com.esri.arcgis.discovery.admin.system.ServerDirectoryType;
import com.esri.arcgis.discovery.admin.uploads.Item;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XMLSerializer {

  public static final String ELEM_MACHINES = "Machines";

  public static final String ELEM_MACHINE = "Machine";

  public static final String ELEM_MACHINE_NAME = "MachineName";

  public static final String ELEM_ADMIN_URL = "AdminURL";

  public static final String ELEM_CONFIGURED_STATE = "ConfiguredState";

  public static String ELEM_CLUSTERS;

  public static String ELEM_CLUSTER;

  public static String ELEM_CLUSTER_NAME;

  public static String ELEM_MACHINE_NAMES;

  public static String ELEM_CLUSTER_PROTOCOL;

  public static final String ELEM_CLUSTER_PROT_TYPE = "Type";

  public static final String ELEM_UDP_MCAST_PORT = "MulticastPort";

  public static final String ELEM_UDP_MCAST_ADDRESS = "MulticastAddress";

  public static final String ELEM_TCP_CLUSTER_PORT = "TCPClusterPort";

  public static final String ELEM_SERVICES = "Services";

  public static final String ELEM_SERVICE = "Service";

  public static final String ELEM_PROPERTIES = "Properties";

  public static final String ELEM_SERVICE_NAME = "ServiceName";

  public static final String ELEM_PRIVATE = "Private";

  public static final String ELEM_SERVICE_TYPE = "Type";

  public static final String ELEM_CAPABILITIES = "Capabilities";

  public static final String ELEM_LOAD_BALANCING = "LoadBalancing";

  public static final String ELEM_MIN_INSTANCES_PER_NODE = "MinInstancesPerNode";

  public static final String ELEM_MAX_INSTANCES_PER_NODE = "MaxInstancesPerNode";

  public static final String ELEM_MAX_INSTANCES_PER_CTXT = "instancesPerContainer";

  public static final String ELEM_MAX_WAIT_TIME = "MaxWaitTime";

  public static final String ELEM_MAX_IDLE_TIME = "MaxIdleTime";

  public static final String ELEM_MAX_USAGE_TIME = "MaxUsageTime";

  public static final String ELEM_MAX_UPLOAD_FILE_SIZE = "MaxUploadFileSize";

  public static final String ELEM_RECYCLE_INTERVAL = "RecycleInterval";

  public static final String ELEM_DESCRIPTION = "Description";

  public static final String ELEM_EXTENSIONS = "Extensions";

  public static final String ELEM_FOLDERS = "Folders";

  public static final String ELEM_FOLDER = "Folder";

  public static final String ELEM_FOLDER_NAME = "FolderName";

  public static final String ELEM_FOLDER_DESCRIPTION = "Description";

  public static final String ELEM_FOLDER_WEB_ENCRYPTED = "WebEncrypted";

  public static final String ELEM_FOLDER_ISDEFAULT = "IsDefault";

  public static final String ELEM_SERVICE_ISDEFAULT = "IsDefault";

  public static final String ELEM_ISOLATION_LEVEL = "IsolationLevel";

  public static final String ELEM_MANAGES = "Manages";

  public static final String ELEM_START_AUTO = "StartAutomatically";

  public static final String ELEM_DATASETS = "DataSets";

  public static final String ELEM_FRAMEWORK_PROPS = "FrameworkProperties";

  public static final String ELEM_DATASET = "DataSet";

  public static final String ELEM_DATASET_NAME = "DataSetName";

  public static final String ELEM_THUMBNAIL = "Thumbnail";

  public static final String ELEM_PROVIDER = "Provider";

  public static final String ELEM_ITEMINFO = "ItemInfo";

  public static final String ELEM_ITEMINFO_DESCRIPTION = "Description";

  public static final String ELEM_ITEMINFO_SUMMARY = "Summary";

  public static final String ELEM_ITEMINFO_TAGS = "Tags";

  public static final String ELEM_ITEMINFO_TAG = "Tag";

  public static final String ELEM_ITEMINFO_ACCESS = "AccessInformation";

  public static final String ELEM_EXTENSION = "Extension";

  public static final String ELEM_TYPE_NAME = "TypeName";

  public static final String ELEM_ENABLED = "Enabled";

  public static final String ELEM_SERVER_DIRS = "Directories";

  public static final String ELEM_SERVER_DIR = "Directory";

  public static final String ELEM_SERVER_DIR_NAME = "Name";

  public static final String ELEM_PHYSICAL_PATH = "PhysicalPath";

  public static final String ELEM_VIRTUAL_PATH = "VirtualPath";

  public static final String ELEM_DIR_TYPE = "DirectoryType";

  public static final String ELEM_CLEANUP_MODE = "CleanupMode";

  public static final String ELEM_MAX_FILE_AGE = "MaxFileAge";

  public static final String ELEM_ITEMS = "Items";

  public static final String ELEM_ITEM = "Item";

  public static final String ELEM_ITEM_ID = "ItemID";

  public static final String ELEM_PATH_ON_SERVER = "PathOnServer";

  public static final String ELEM_ITEM_DATE = "Date";

  public static final String ELEM_ITEM_NAME = "ItemName";

  public static final String ELEM_ITEM_DESC = "Description";

  public static final String ELEM_COMMITTED = "Committed";

  public static final String ELEM_EVENTS = "Events";

  public static final String ELEM_EVENT = "Event";

  public static final String ELEM_PUBLISHED_DATE = "PublishedDate";

  public static final String ELEM_TITLE = "Title";

  public static final String ELEM_AUTHOR = "Author";

  public static final String ELEM_LINK = "Link";

  private static final String[] encodedStrings;

  private static final String[] decodedStrings;

  // Decodes an entry of the string table on first use and caches the result.
  private static String decodeString(int id, int seed) {
    int index = (id ^ 0x281F) & 0xFFFF;
    if (decodedStrings[index] == null) {
      char[] chars = encodedStrings[index].toCharArray();
      int shift;
      switch (chars[0] & 0xFF) {
      case 0: shift = 247; break;
      case 1: shift = 201; break;
      case 2: shift = 123; break;
      case 3: shift = 20; break;
      case 4: shift = 1; break;
      case 5: shift = 151; break;
      case 6: shift = 65; break;
      case 7: shift = 19; break;
      case 8: shift = 192; break;
      case 9: shift = 126; break;
      case 10: shift = 176; break;
      case 11: shift = 77; break;
      case 12: shift = 57; break;
      case 13: shift = 191; break;
      case 14: shift = 172; break;
      case 15: shift = 41; break;
      case 16: shift = 207; break;
      case 17: shift = 4; break;
      case 18: shift = 251; break;
      case 19: shift = 169; break;
      case 20: shift = 230; break;
      case 21: shift = 80; break;
      case 22: shift = 18; break;
      case 23: shift = 232; break;
      case 24: shift = 40; break;
      case 25: shift = 39; break;
      case 26: shift = 83; break;
      case 27: shift = 161; break;
      case 28: shift = 187; break;
      case 29: shift = 53; break;
      case 30: shift = 175; break;
      case 31: shift = 220; break;
      case 32: shift = 109; break;
      case 33: shift = 160; break;
      case 34: shift = 113; break;
      case 35: shift = 6; break;
      case 36: shift = 91; break;
      case 37: shift = 3; break;
      case 38: shift = 197; break;
      case 39: shift = 63; break;
      case 40: shift = 222; break;
      case 41: shift = 73; break;
      case 42: shift = 174; break;
      case 43: shift = 150; break;
      case 44: shift = 221; break;
      case 45: shift = 97; break;
      case 46: shift = 88; break;
      case 47: shift = 199; break;
      case 48: shift = 177; break;
      case 49: shift = 204; break;
      case 50: shift = 132; break;
      case 51: shift = 105; break;
      case 52: shift = 58; break;
      case 53: shift = 54; break;
      case 54: shift = 212; break;
      case 55: shift = 64; break;
      case 56: shift = 134; break;
      case 57: shift = 33; break;
      case 58: shift = 135; break;
      case 59: shift = 98; break;
      case 60: shift = 186; break;
      case 61: shift = 140; break;
      case 62: shift = 74; break;
      case 63: shift = 92; break;
      case 64: shift = 111; break;
      case 65: shift = 243; break;
      case 66: shift = 245; break;
      case 67: shift = 76; break;
      case 68: shift = 168; break;
      case 69: shift = 115; break;
      case 70: shift = 75; break;
      case 71: shift = 166; break;
      case 72: shift = 158; break;
      case 73: shift = 215; break;
      case 74: shift = 71; break;
      case 75: shift = 95; break;
      case 76: shift = 165; break;
      case 77: shift = 100; break;
      case 78: shift = 213; break;
      case 79: shift = 231; break;
      case 80: shift = 78; break;
      case 81: shift = 210; break;
      case 82: shift = 10; break;
      case 83: shift = 107; break;
      case 84: shift = 89; break;
      case 85: shift = 152; break;
      case 86: shift = 26; break;
      case 87: shift = 117; break;
      case 88: shift = 137; break;
      case 89: shift = 255; break;
      case 90: shift = 250; break;
      case 91: shift = 124; break;
      case 92: shift = 90; break;
      case 93: shift = 141; break;
      case 94: shift = 170; break;
      case 95: shift = 79; break;
      case 96: shift = 138; break;
      case 97: shift = 48; break;
      case 98: shift = 46; break;
      case 99: shift = 21; break;
      case 100: shift = 85; break;
      case 101: shift = 146; break;
      case 102: shift = 241; break;
      case 103: shift = 202; break;
      case 104: shift = 42; break;
      case 105: shift = 225; break;
      case 106: shift = 34; break;
      case 107: shift = 72; break;
      case 108: shift = 156; break;
      case 109: shift = 171; break;
      case 110: shift = 104; break;
      case 111: shift = 227; break;
      case 112: shift = 17; break;
      case 113: shift = 200; break;
      case 114: shift = 59; break;
      case 115: shift = 127; break;
      case 116: shift = 27; break;
      case 117: shift = 37; break;
      case 118: shift = 196; break;
      case 119: shift = 11; break;
      case 120: shift = 93; break;
      case 121: shift = 173; break;
      case 122: shift = 7; break;
      case 123: shift = 51; break;
      case 124: shift = 145; break;
      case 125: shift = 69; break;
      case 126: shift = 190; break;
      case 127: shift = 236; break;
      case 128: shift = 0; break;
      case 129: shift = 167; break;
      case 130: shift = 228; break;
      case 131: shift = 217; break;
      case 132: shift = 237; break;
      case 133: shift = 233; break;
      case 134: shift = 189; break;
      case 135: shift = 211; break;
      case 136: shift = 195; break;
      case 137: shift = 56; break;
      case 138: shift = 81; break;
      case 139: shift = 24; break;
      case 140: shift = 14; break;
      case 141: shift = 206; break;
      case 142: shift = 214; break;
      case 143: shift = 229; break;
      case 144: shift = 219; break;
      case 145: shift = 194; break;
      case 146: shift = 106; break;
      case 147: shift = 149; break;
      case 148: shift = 139; break;
      case 149: shift = 253; break;
      case 150: shift = 61; break;
      case 151: shift = 234; break;
      case 152: shift = 180; break;
      case 153: shift = 240; break;
      case 154: shift = 235; break;
      case 155: shift = 159; break;
      case 156: shift = 198; break;
      case 157: shift = 55; break;
      case 158: shift = 116; break;
      case 159: shift = 94; break;
      case 160: shift = 28; break;
      case 161: shift = 129; break;
      case 162: shift = 110; break;
      case 163: shift = 16; break;
      case 164: shift = 66; break;
      case 165: shift = 136; break;
      case 166: shift = 36; break;
      case 167: shift = 223; break;
      case 168: shift = 31; break;
      case 169: shift = 45; break;
      case 170: shift = 96; break;
      case 171: shift = 114; break;
      case 172: shift = 164; break;
      case 173: shift = 128; break;
      case 174: shift = 99; break;
      case 175: shift = 32; break;
      case 176: shift = 183; break;
      case 177: shift = 23; break;
      case 178: shift = 179; break;
      case 179: shift = 249; break;
      case 180: shift = 44; break;
      case 181: shift = 216; break;
      case 182: shift = 142; break;
      case 183: shift = 209; break;
      case 184: shift = 208; break;
      case 185: shift = 112; break;
      case 186: shift = 120; break;
      case 187: shift = 163; break;
      case 188: shift = 29; break;
      case 189: shift = 102; break;
      case 190: shift = 108; break;
      case 191: shift = 157; break;
      case 192: shift = 224; break;
      case 193: shift = 118; break;
      case 194: shift = 121; break;
      case 195: shift = 22; break;
      case 196: shift = 67; break;
      case 197: shift = 62; break;
      case 198: shift = 5; break;
      case 199: shift = 205; break;
      case 200: shift = 246; break;
      case 201: shift = 238; break;
      case 202: shift = 60; break;
      case 203: shift = 9; break;
      case 204: shift = 15; break;
      case 205: shift = 133; break;
      case 206: shift = 84; break;
      case 207: shift = 82; break;
      case 208: shift = 13; break;
      case 209: shift = 70; break;
      case 210: shift = 68; break;
      case 211: shift = 38; break;
      case 212: shift = 178; break;
      case 213: shift = 119; break;
      case 214: shift = 47; break;
      case 215: shift = 49; break;
      case 216: shift = 248; break;
      case 217: shift = 242; break;
      case 218: shift = 125; break;
      case 219: shift = 130; break;
      case 220: shift = 103; break;
      case 221: shift = 154; break;
      case 222: shift = 87; break;
      case 223: shift = 30; break;
      case 224: shift = 131; break;
      case 225: shift = 155; break;
      case 226: shift = 254; break;
      case 227: shift = 203; break;
      case 228: shift = 188; break;
      case 229: shift = 147; break;
      case 230: shift = 35; break;
      case 231: shift = 153; break;
      case 232: shift = 184; break;
      case 233: shift = 8; break;
      case 234: shift = 43; break;
      case 235: shift = 226; break;
      case 236: shift = 193; break;
      case 237: shift = 244; break;
      case 238: shift = 2; break;
      case 239: shift = 252; break;
      case 240: shift = 144; break;
      case 241: shift = 239; break;
      case 242: shift = 52; break;
      case 243: shift = 148; break;
      case 244: shift = 162; break;
      case 245: shift = 181; break;
      case 246: shift = 101; break;
      case 247: shift = 50; break;
      case 248: shift = 122; break;
      case 249: shift = 218; break;
      case 250: shift = 86; break;
      case 251: shift = 182; break;
      case 252: shift = 143; break;
      case 253: shift = 185; break;
      case 254: shift = 25; break;
      default: shift = 12; break;
      }
      int evenKey = (seed & 0xFF) - shift;
      if (evenKey < 0)
        evenKey += 256;
      int oddKey = ((seed & 0xFFFF) >>> 8) - shift;
      if (oddKey < 0)
        oddKey += 256;
      for (int pos = 0; pos < chars.length; pos++)
        if (pos % 2 == 0) {
          chars[pos] = (char) (chars[pos] ^ evenKey);
          evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xFF;
        } else {
          chars[pos] = (char) (chars[pos] ^ oddKey);
          oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xFF;
        }
      decodedStrings[index] = new String(chars).intern();
    }
    return decodedStrings[index];
  }

  public static Cluster xmlToCluster(Element clusterElem) throws Exception {
    int[] flags = ConfigStoreFactory.getGuardFlags();
    Args.checkForNull(clusterElem);
    String clusterName = XMLUtil.getTextContentOfChildElement(clusterElem, ELEM_CLUSTER_NAME, false);
    Cluster cluster = new Cluster(new ClusterInfo(clusterName));
    NodeList containerList = clusterElem.getElementsByTagName(decodeString(10258, -1190));
    if ((containerList != null) && (containerList.getLength() > 0)) {
      NodeList machineList = ((Element) containerList.item(0)).getElementsByTagName(decodeString(10277, 18786));
      for (int i = 0; i < machineList.getLength(); i++) {
        cluster.addMachine(machineList.item(i).getTextContent());
        if (flags == null)
          break;
      }
    }
    Object protocolNode = XMLUtil.runXPathQuery(decodeString(10284, -19932) + ELEM_CLUSTER_PROTOCOL, clusterElem, 
      XPathConstants.NODE);
    if ((protocolNode != null) && ((protocolNode instanceof Node))) {
      ClusterProtocol protocol = xmlToClusterProtocol((Element) protocolNode);
      cluster.getClusterInfo().setProtocol(protocol);
    }
    return cluster;
  }

  public static Element toXML(Cluster cluster, Document document) throws Exception {
    Args.checkForNull(cluster);
    Args.checkForNull(document);
    int[] flags = ConfigStoreFactory.getGuardFlags();
    Element clusterElement = XMLUtil.createElement(document, ELEM_CLUSTER, null);
    Element nameElement = XMLUtil.createElement(document, ELEM_CLUSTER_NAME, cluster.getClusterInfo()
      .getClusterName());
    clusterElement.appendChild(nameElement);
    Element machinesElement = XMLUtil.createElement(document, decodeString(10251, 25181), null);
    for (String machine : cluster.getMachines()) {
      Element machineElement = XMLUtil.createElement(document, decodeString(10296, 2411), machine);
      machinesElement.appendChild(machineElement);
      if (flags == null)
        break;
    }
    clusterElement.appendChild(machinesElement);
    ClusterProtocol protocol = cluster.getClusterInfo().getProtocol();
    Element protocolElement = toXML(protocol, document);
    clusterElement.appendChild(protocolElement);
    return clusterElement;
  }

  public static Element toXML(ClusterProtocol protocol, Document document) throws Exception {
    Element protocolElement = XMLUtil.createElement(document, ELEM_CLUSTER_PROTOCOL, null);
    Element typeElement = XMLUtil.createElement(document, decodeString(10293, -23974), protocol.getType().toString());
    protocolElement.appendChild(typeElement);
    if (protocol.getType() == ClusterProtocolType.UDP_MULTICAST) {
      Element addressElement = XMLUtil.createElement(document, decodeString(10326, 8651), 
        protocol.getUDPMcastAddress());
      protocolElement.appendChild(addressElement);
      Element portElement = XMLUtil.createElement(document, decodeString(10285, -12880), 
        String.valueOf(protocol.getUDPMcastPort()));
      protocolElement.appendChild(portElement);
    } else if (protocol.getType() == ClusterProtocolType.TCP) {
      Element portElement = XMLUtil.createElement(document, decodeString(10318, 11247), 
        String.valueOf(protocol.getTCPClusterPort()));
      protocolElement.appendChild(portElement);
    } else {
      protocolElement = null;
    }
    return protocolElement;
  }

  public static ClusterProtocol xmlToClusterProtocol(Element clusterProtocolElement) throws Exception {
    ClusterProtocolType type = ClusterProtocolType.valueOf(XMLUtil.getTextContentOfChildElement(clusterProtocolElement, 
      decodeString(10293, -23974), false));
    ClusterProtocol protocol = new ClusterProtocol(type);
    if (type == ClusterProtocolType.UDP_MULTICAST) {
      protocol.setUDPMcastAddress(XMLUtil.getTextContentOfChildElement(clusterProtocolElement, decodeString(10317, 15493), false));
      protocol.setUDPMcastPort(Integer.parseInt(XMLUtil.getTextContentOfChildElement(clusterProtocolElement, 
        decodeString(10321, -31790), false)));
      return protocol;
    }
    if (type == ClusterProtocolType.TCP) {
      protocol.setTCPClusterPort(Integer.parseInt(XMLUtil.getTextContentOfChildElement(clusterProtocolElement, 
        decodeString(10306, -27637), false)));
      return protocol;
    }
    return null;
  }

  public static ServerMachine xmlToServerMachine(Element machineElem) throws Exception {
    Args.checkForNull(machineElem);
    String machineName = XMLUtil.getTextContentOfChildElement(machineElem, decodeString(10296, 2411), false);
    ServerMachine machine = new ServerMachine(machineName);
    machine
      .setAdminURL(XMLUtil.getTextContentOfChildElement(machineElem, decodeString(10245, -31525), false));
    machine.setConfiguredState(State.valueOf(XMLUtil.getTextContentOfChildElement(machineElem, 
      decodeString(10265, -24630), false)));
    return machine;
  }

  public static Element toXML(ServerMachine machine, Document document) throws Exception {
    Args.checkForNull(machine);
    int[] flags = ConfigStoreFactory.getGuardFlags();
    Element machineElement = XMLUtil.createElement(document, decodeString(10266, -20216), null);
    machineElement.appendChild(XMLUtil.createElement(document, decodeString(10296, 2411), machine
      .getMachineName()));
    if (machine.getAdminURL() != null) {
      machineElement.appendChild(XMLUtil.createElement(document, decodeString(10324, -9963), machine
        .getAdminURL()));
      if (flags == null)
        throw new Exception(AgsadminLogCode.NULL_ADMSVCURL_ERROR.message());
    } else {
      throw new Exception(AgsadminLogCode.NULL_ADMSVCURL_ERROR.message());
    }
    machineElement.appendChild(XMLUtil.createElement(document, decodeString(10265, -24630), 
      machine.getConfiguredState().toString()));
    return machineElement;
  }

  public static Element toXML(Folder folder, Document document) throws Exception {
    Element folderElement = XMLUtil.createElement(document, decodeString(10365, 6307), null);
    Element nameElement = XMLUtil.createElement(document, decodeString(10314, 1739), folder.getName());
    folderElement.appendChild(nameElement);
    Element descriptionElement = XMLUtil.createElement(document, decodeString(10281, -30646), 
      folder.getDescription());
    folderElement.appendChild(descriptionElement);
    Element webEncryptedElement = XMLUtil.createElement(document, decodeString(10297, -3316), 
      String.valueOf(folder.isWebEncrypted()));
    folderElement.appendChild(webEncryptedElement);
    Element defaultElement = XMLUtil.createElement(document, decodeString(10259, -29336), 
      String.valueOf(folder.isDefault()));
    folderElement.appendChild(defaultElement);
    return folderElement;
  }

  public static Folder xmlToFolder(Element folderElem) throws Exception {
    String folderName = XMLUtil.getTextContentOfChildElement(folderElem, decodeString(10359, 31226), false);
    Folder folder = new Folder(folderName);
    String description = XMLUtil.getTextContentOfChildElement(folderElem, decodeString(10361, -29618), false);
    folder.setDescription(description);
    String webEncrypted = XMLUtil.getTextContentOfChildElement(folderElem, decodeString(10312, 26907), false);
    folder.setWebEncrypted(Boolean.parseBoolean(webEncrypted));
    String isDefault = XMLUtil.getTextContentOfChildElement(folderElem, decodeString(10356, 4449), false);
    if (isDefault != null)
      folder.setIsDefault(Boolean.parseBoolean(isDefault));
    return folder;
  }

  public static Service xmlToService(Element serviceElem) throws Exception {
    int[] flags = ConfigStoreFactory.getGuardFlags();
    Args.checkForNull(serviceElem);
    String serviceType = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10271, -8814), false);
    Service service = new Service(serviceType);
    service.setName(XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10273, 2004), false));
    service.setDescription(
      XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10361, -29618), false));
    String provider = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10367, -29280), false);
    if (provider != null)
      service.setProvider(provider);
    String privateText = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10301, 21628), false);
    if (privateText != null)
      service.setPrivate(privateText.equalsIgnoreCase(decodeString(10246, -499)));
    service.setConfiguredState(
      State.valueOf(XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10311, -5101), false)));
    String isDefault = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10356, 4449), false);
    if (isDefault != null)
      service.setIsDefault(Boolean.parseBoolean(isDefault));
    service
      .setCapabilities(XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10288, 6811), false));
    String clusterName = XMLUtil.getTextContentOfChildElement(serviceElem, ELEM_CLUSTER_NAME, false);
    if (clusterName != null)
      service.setClusterName(clusterName);
    String minInstancesPerNode = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10275, -26933), false);
    if (minInstancesPerNode != null)
      service.setMinInstancesPerNode(Integer.parseInt(minInstancesPerNode));
    String maxInstancesPerNode = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10269, -31657), false);
    if (maxInstancesPerNode != null)
      service.setMaxInstancesPerNode(Integer.parseInt(maxInstancesPerNode));
    String maxInstancesPerCtxt = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10263, -9806), false);
    if (maxInstancesPerCtxt != null)
      service.setMaxInstancesPerCtxt(Integer.parseInt(maxInstancesPerCtxt));
    String maxWaitTime = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10256, 22025), false);
    if (maxWaitTime != null)
      service.setMaxWaitTime(Long.parseLong(maxWaitTime));
    String maxIdleTime = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10244, -14077), false);
    if (maxIdleTime != null)
      service.setMaxIdleTime(Long.parseLong(maxIdleTime));
    String maxUsageTime = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10295, -4926), false);
    if (maxUsageTime != null)
      service.setMaxUsageTime(Long.parseLong(maxUsageTime));
    String maxUploadFileSize = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10331, 18341), false);
    if (maxUploadFileSize != null)
      service.setMaxUploadFileSize(Long.parseLong(maxUploadFileSize));
    String recycleInterval = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10294, 25864), false);
    if (recycleInterval != null)
      service.setRecycleInterval(Integer.parseInt(recycleInterval));
    String loadBalancing = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10316, -1266), false);
    if (loadBalancing != null)
      service.setLoadBalancingPolicy(LoadBalancingPolicy.valueOf(loadBalancing));
    String isolationLevel = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10262, 25700), false);
    if (isolationLevel != null)
      service.setIsolationLevel(IsolationLevel.valueOf(isolationLevel));
    String managedServices = XMLUtil.getTextContentOfChildElement(serviceElem, decodeString(10252, -15102), false);
    if (managedServices != null) {
      String[] managedNames = managedServices.split(",");
      for (String managedName : managedNames) {
        service.addManagedService(managedName);
        if (flags == null) {
          AgsadminLogCode.setGuard(AgsadminLogCode.isGuardSet());
          break;
        }
      }
    }
    Object propertyResult = XMLUtil.runXPathQuery(decodeString(10319, -16063), serviceElem, XPathConstants.NODESET);
    if (propertyResult instanceof NodeList) {
      NodeList propertyNodes = (NodeList) propertyResult;
      for (int i = 0; i < propertyNodes.getLength(); i++) {
        StringBuilder propertyName = new StringBuilder(propertyNodes.item(i).getNodeName());
        propertyName.setCharAt(0, Character.toLowerCase(propertyName.charAt(0)));
        String propertyValue = propertyNodes.item(i).getTextContent();
        service.setServiceProperty(propertyName.toString(), propertyValue);
        if (flags == null)
          break;
      }
    }
    Object extensionResult = XMLUtil.runXPathQuery(decodeString(10279, -18774), serviceElem, 
      XPathConstants.NODESET);
    if (extensionResult instanceof NodeList) {
      NodeList extensionNodes = (NodeList) extensionResult;
      for (int i = 0; i < extensionNodes.getLength(); i++) {
        Node extensionNode = extensionNodes.item(i);
        if ((extensionNode.getNodeType() == Node.ELEMENT_NODE) || (flags == null)) {
          Extension extension = xmlToServiceExtension((Element) extensionNode, serviceType);
          service.addExtension(extension.getType(), extension);
        }
        if (flags == null)
          break;
      }
    }
    Object dataSetResult = XMLUtil.runXPathQuery(decodeString(10329, -8300), serviceElem, 
      XPathConstants.NODESET);
    if (dataSetResult instanceof NodeList) {
      NodeList dataSetNodes = (NodeList) dataSetResult;
      for (int i = 0; i < dataSetNodes.getLength(); i++) {
        Node dataSetNode = dataSetNodes.item(i);
        if ((dataSetNode.getNodeType() == Node.ELEMENT_NODE) || (flags == null))
          service.addDataSet(dataSetNode.getTextContent());
        if (flags == null)
          break;
      }
    }
    Object frameworkResult = XMLUtil.runXPathQuery(decodeString(10250, 23730), serviceElem, 
      XPathConstants.NODESET);
    if (frameworkResult instanceof NodeList) {
      NodeList frameworkNodes = (NodeList) frameworkResult;
      for (int i = 0; i < frameworkNodes.getLength(); i++) {
        Node frameworkNode = frameworkNodes.item(i);
        if ((frameworkNode.getNodeType() == Node.ELEMENT_NODE) || (flags == null))
          service.setFrameworkProperty(frameworkNode.getNodeName(), frameworkNode.getTextContent());
        if (flags == null)
          break;
      }
    }
    Object itemInfoNode = XMLUtil.runXPathQuery(decodeString(10283, -23569), serviceElem, XPathConstants.NODE);
    String itemInfoDescription = XMLUtil.getTextContentOfChildElement((Node) itemInfoNode, decodeString(10361, -29618), 
      false);
    service.setItemInfoDescription(itemInfoDescription);
    String itemInfoSummary = XMLUtil.getTextContentOfChildElement((Node) itemInfoNode, decodeString(10241, 6561), 
      false);
    service.setItemInfoSummary(itemInfoSummary);
    String itemInfoAccess = XMLUtil.getTextContentOfChildElement((Node) itemInfoNode, decodeString(10364, 16747), 
      false);
    service.setItemInfoAccessInformation(itemInfoAccess);
    String itemInfoThumbnail = XMLUtil.getTextContentOfChildElement((Node) itemInfoNode, decodeString(10254, -12724), 
      false);
    service.setItemInfoThumbnailFile(itemInfoThumbnail);
    Object tagsNode = XMLUtil.runXPathQuery(decodeString(10290, -20401), serviceElem, 
      XPathConstants.NODE);
    String tagElementName = decodeString(10300, -612);
    String tags = XMLUtil.getTextContentOfChildElements((Element) tagsNode, tagElementName);
    service.setItemInfoTags(tags);
    return service;
  }

  public static Element toXML(Service service, Document document) throws Exception {
    Args.checkForNull(service);
    Args.checkForNull(document);
    int[] flags = ConfigStoreFactory.getGuardFlags();
    Element serviceElement = XMLUtil.createElement(document, decodeString(10299, 21205), null);
    Element nameElement = XMLUtil.createElement(document, decodeString(10253, -26683), 
      service.getName());
    serviceElement.appendChild(nameElement);
    Element descriptionElement = XMLUtil.createElement(document, decodeString(10361, -29618), 
      service.getDescription());
    serviceElement.appendChild(descriptionElement);
    Element typeElement = XMLUtil.createElement(document, decodeString(10293, -23974), 
      service.getType());
    serviceElement.appendChild(typeElement);
    if (service.getProvider() != null) {
      Element providerElement = XMLUtil.createElement(document, decodeString(10330, 24293), 
        service.getProvider());
      serviceElement.appendChild(providerElement);
    }
    State configuredState = service.getConfiguredState();
    String stateText = null;
    if (configuredState != null)
      stateText = configuredState.toString();
    Element stateElement = XMLUtil.createElement(document, decodeString(10265, -24630), 
      stateText);
    serviceElement.appendChild(stateElement);
    Element capabilitiesElement = XMLUtil.createElement(document, decodeString(10288, 6811), 
      service.getCapabilities());
    serviceElement.appendChild(capabilitiesElement);
    Element privateElement = XMLUtil.createElement(document, decodeString(10301, 21628), 
      String.valueOf(service.isPrivate()));
    serviceElement.appendChild(privateElement);
    Element isDefaultElement = XMLUtil.createElement(document, decodeString(10356, 4449), 
      String.valueOf(service.isDefault()));
    serviceElement.appendChild(isDefaultElement);
    String[] managedServices = service.getManagedServices();
    if (managedServices.length > 0)
      serviceElement.appendChild(XMLUtil.createElement(document, decodeString(10252, -15102), 
        String.join(",", managedServices)));
    Element clusterNameElement = XMLUtil.createElement(document, ELEM_CLUSTER_NAME, 
      service.getClusterName());
    serviceElement.appendChild(clusterNameElement);
    Element minInstancesElement = XMLUtil.createElement(document, decodeString(10282, 25967), 
      String.valueOf(service.getMinInstancesPerNode()));
    serviceElement.appendChild(minInstancesElement);
    Element maxInstancesElement = XMLUtil.createElement(document, decodeString(10280, 22952), 
      String.valueOf(service.getMaxInstancesPerNode()));
    serviceElement.appendChild(maxInstancesElement);
    Element maxInstancesPerCtxtElement = XMLUtil.createElement(document, decodeString(10264, 16022), 
      String.valueOf(service.getMaxInstancesPerCtxt()));
    serviceElement.appendChild(maxInstancesPerCtxtElement);
    Element maxWaitTimeElement = XMLUtil.createElement(document, decodeString(10287, -26600), 
      String.valueOf(service.getMaxWaitTime()));
    serviceElement.appendChild(maxWaitTimeElement);
    Element maxIdleTimeElement = XMLUtil.createElement(document, decodeString(10247, 12592), 
      String.valueOf(service.getMaxIdleTime()));
    serviceElement.appendChild(maxIdleTimeElement);
    Element maxUsageTimeElement = XMLUtil.createElement(document, decodeString(10240, -22836), 
      String.valueOf(service.getMaxUsageTime()));
    serviceElement.appendChild(maxUsageTimeElement);
    Element maxUploadFileSizeElement = XMLUtil.createElement(document, decodeString(10278, 25823), 
      String.valueOf(service.getMaxUploadFileSize()));
    serviceElement.appendChild(maxUploadFileSizeElement);
    Element recycleIntervalElement = XMLUtil.createElement(document, decodeString(10307, -10971), 
      String.valueOf(service.getRecycleInterval()));
    serviceElement.appendChild(recycleIntervalElement);
    Element loadBalancingElement = XMLUtil.createElement(document, decodeString(10270, -20788), 
      service.getLoadBalancingPolicy().toString());
    serviceElement.appendChild(loadBalancingElement);
    Element isolationLevelElement = XMLUtil.createElement(document, decodeString(10243, 21248), 
      service.getIsolationLevel().toString());
    serviceElement.appendChild(isolationLevelElement);
    Element propertiesElement = XMLUtil.createElement(document, decodeString(10322, -27647), null);
    serviceElement.appendChild(propertiesElement);
    Map<String, String> serviceProperties = service.getServiceProperties();
    for (String propertyKey : serviceProperties.keySet()) {
      StringBuilder propertyName = new StringBuilder(propertyKey);
      propertyName.setCharAt(0, Character.toUpperCase(propertyName.charAt(0)));
      String propertyValue = serviceProperties.get(propertyKey);
      Element propertyElement = XMLUtil.createElement(document, propertyName.toString(), propertyValue);
      propertiesElement.appendChild(propertyElement);
      if (flags == null)
        break;
    }
    Element extensionsElement = XMLUtil.createElement(document, decodeString(10309, 12638), null);
    serviceElement.appendChild(extensionsElement);
    Map<String, Extension> allExtensions = service.getAllExtensions();
    for (String extensionKey : allExtensions.keySet()) {
      Extension extension = allExtensions.get(extensionKey);
      Element extensionElement = toXML(extension, document);
      extensionsElement.appendChild(extensionElement);
      if (flags == null)
        break;
    }
    Element dataSetsElement = XMLUtil.createElement(document, decodeString(10315, 18949), null);
    serviceElement.appendChild(dataSetsElement);
    String[] allDataSets = service.getAllDataSets();
    for (String dataSet : allDataSets) {
      Element dataSetElement = XMLUtil.createElement(document, decodeString(10298, -17202), dataSet);
      dataSetsElement.appendChild(dataSetElement);
      if (flags == null)
        break;
    }
    Element frameworkPropertiesElement = XMLUtil.createElement(document, ELEM_FRAMEWORK_PROPS, null);
    serviceElement.appendChild(frameworkPropertiesElement);
    Map<String, String> frameworkProperties = service.getFrameworkProperties();
    for (String propertyKey : frameworkProperties.keySet()) {
      Element propertyElement = XMLUtil.createElement(document, propertyKey, frameworkProperties.get(propertyKey));
      frameworkPropertiesElement.appendChild(propertyElement);
      if (flags == null)
        break;
    }
    Element itemInfoElement = XMLUtil.createElement(document, ELEM_ITEMINFO, null);
    serviceElement.appendChild(itemInfoElement);
    itemInfoElement.appendChild(XMLUtil.createElement(document, decodeString(10361, -29618), 
      service.getItemInfoDescription()));
    itemInfoElement.appendChild(XMLUtil.createElement(document, decodeString(10241, 6561), 
      service.getItemInfoSummary()));
    itemInfoElement.appendChild(XMLUtil.createElement(document, decodeString(10364, 16747), 
      service.getItemInfoAccessInformation()));
    itemInfoElement.appendChild(XMLUtil.createElement(document, decodeString(10254, -12724), 
      service.getItemInfoThumbnailFile()));
    Element tagsElement = XMLUtil.createElement(document, ELEM_ITEMINFO_TAGS, null);
    itemInfoElement.appendChild(tagsElement);
    tagsElement.appendChild(XMLUtil.createElement(document, decodeString(10300, -612), service.getItemInfoTags()));
    return serviceElement;
  }

  public static Extension xmlToServiceExtension(Element extensionElem, String serviceType) throws Exception {
    Args.checkForNull(extensionElem);
    String typeName = XMLUtil.getTextContentOfChildElement(extensionElem, decodeString(10276, 7622), false);
    Extension extension = new Extension(serviceType, typeName);
    int[] flags = ConfigStoreFactory.getGuardFlags();
    String capabilities = XMLUtil.getTextContentOfChildElement(extensionElem, decodeString(10288, 6811), false);
    extension.setCapabilities(capabilities);
    String enabled = XMLUtil.getTextContentOfChildElement(extensionElem, decodeString(10249, 11756), false);
    extension.setEnabled(Boolean.valueOf(enabled));
    Object propertyResult = XMLUtil.runXPathQuery(decodeString(10335, 26961), extensionElem, XPathConstants.NODESET);
    if (propertyResult instanceof NodeList) {
      NodeList propertyNodes = (NodeList) propertyResult;
      for (int i = 0; i < propertyNodes.getLength(); i++) {
        Node propertyNode = propertyNodes.item(i);
        if ((propertyNode.getNodeType() == Node.ELEMENT_NODE) || (flags == null)) {
          StringBuilder propertyName = new StringBuilder(propertyNode.getNodeName());
          propertyName.setCharAt(0, Character.toLowerCase(propertyName.charAt(0)));
          String propertyValue = propertyNode.getTextContent();
          extension.setExtensionProperty(propertyName.toString(), propertyValue);
        }
        if (flags == null)
          break;
      }
    }
    return extension;
  }

  public static Element toXML(Extension extension, Document document) throws Exception {
    Args.checkForNull(extension);
    Args.checkForNull(document);
    Element extensionElement = XMLUtil.createElement(document, decodeString(10358, 20670), null);
    Element typeElement = XMLUtil.createElement(document, decodeString(10362, -18377), extension.getType());
    extensionElement.appendChild(typeElement);
    Element enabledElement = XMLUtil.createElement(document, decodeString(10248, -7318), 
      String.valueOf(extension.isEnabled()));
    extensionElement.appendChild(enabledElement);
    Element capabilitiesElement = XMLUtil.createElement(document, decodeString(10304, -23783), 
      extension.getCapabilities());
    extensionElement.appendChild(capabilitiesElement);
    int[] flags = ConfigStoreFactory.getGuardFlags();
    Element propertiesElement = XMLUtil.createElement(document, decodeString(10291, -16769), null);
    extensionElement.appendChild(propertiesElement);
    Map<String, String> extensionProperties = extension.getExtensionProperties();
    for (String propertyKey : extensionProperties.keySet()) {
      StringBuilder propertyName = new StringBuilder(propertyKey);
      propertyName.setCharAt(0, Character.toUpperCase(propertyName.charAt(0)));
      String propertyValue = extensionProperties.get(propertyKey);
      propertiesElement.appendChild(XMLUtil.createElement(document, propertyName.toString(), propertyValue));
      if (flags == null)
        break;
    }
    return extensionElement;
  }

  public static ServerDirectory xmlToServerDirectory(Element dirElem) throws Exception {
    Args.checkForNull(dirElem);
    String name = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10255, -31396), false);
    String physicalPath = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10267, -1020), false);
    String directoryType = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10327, -27740), false);
    String virtualPath = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10292, -19396), false);
    String description = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10361, -29618), false);
    String cleanupMode = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10305, 15519), false);
    String maxFileAge = XMLUtil.getTextContentOfChildElement(dirElem, decodeString(10332, 7205), false);
    if ((physicalPath == null) || (directoryType == null))
      throw new Exception(AgsadminLogCode.MISSING_XML_ELEMS.params(decodeString(10272, -1226), decodeString(10333, 24548)).message());
    ServerDirectory directory = new ServerDirectory(name, physicalPath, ServerDirectoryType.valueOf(directoryType));
    if (description != null)
      directory.setDescription(description);
    if (virtualPath != null)
      directory.setVirtualPath(virtualPath);
    if (cleanupMode != null)
      directory.setCleanupMode(ServerDirectoryCleanupMode.valueOf(cleanupMode));
    if (maxFileAge != null)
      directory.setMaxFileAge(Long.parseLong(maxFileAge));
    return directory;
  }

  public static Element toXML(ServerDirectory dir, Document document) throws Exception {
    Args.checkForNull(dir);
    Args.checkForNull(document);
    Element dirElement = XMLUtil.createElement(document, decodeString(10323, -12190), null);
    Element nameElement = XMLUtil.createElement(document, decodeString(10289, -26906), 
      dir.getName().trim());
    dirElement.appendChild(nameElement);
    Element pathElement = XMLUtil.createElement(document, decodeString(10272, -1226), 
      dir.getDirectoryPath().trim());
    dirElement.appendChild(pathElement);
    Element typeElement = XMLUtil.createElement(document, decodeString(10333, 24548), 
      dir.getDirectoryType().toString());
    dirElement.appendChild(typeElement);
    Element cleanupModeElement = XMLUtil.createElement(document, decodeString(10320, -5704), 
      dir.getCleanupMode().toString());
    dirElement.appendChild(cleanupModeElement);
    Element maxFileAgeElement = XMLUtil.createElement(document, decodeString(10363, 3955), 
      String.valueOf(dir.getMaxFileAge()));
    dirElement.appendChild(maxFileAgeElement);
    if (dir.getVirtualPath() != null) {
      Element virtualPathElement = XMLUtil.createElement(document, decodeString(10242, -4866), 
        dir.getVirtualPath().trim());
      dirElement.appendChild(virtualPathElement);
    }
    if (dir.getDescription() != null) {
      Element descriptionElement = XMLUtil.createElement(document, decodeString(10361, -29618), 
        dir.getDescription());
      dirElement.appendChild(descriptionElement);
    }
    return dirElement;
  }

  public static Item xmlToPackageItem(Element pkgItemElem) throws Exception {
    Args.checkForNull(pkgItemElem);
    String itemId = XMLUtil.getTextContentOfChildElement(pkgItemElem, decodeString(10302, 21653), false);
    String itemName = XMLUtil.getTextContentOfChildElement(pkgItemElem, decodeString(10325, 23166), false);
    String description = XMLUtil.getTextContentOfChildElement(pkgItemElem, decodeString(10361, -29618), false);
    String dateText = XMLUtil.getTextContentOfChildElement(pkgItemElem, decodeString(10360, -18916), false);
    String committed = XMLUtil.getTextContentOfChildElement(pkgItemElem, decodeString(10328, -11942), false);
    String pathOnServer = XMLUtil.getTextContentOfChildElement(pkgItemElem, decodeString(10268, -28661), false);
    Item item = new Item();
    item.setItemID(itemId);
    long time = 0L;
    try {
      time = Long.parseLong(dateText);
    } catch (Exception numberException) {
      try {
        SimpleDateFormat dateFormat = new SimpleDateFormat(decodeString(10334, -22317));
        Date date = dateFormat.parse(dateText);
        time = date.getTime();
      } catch (ParseException parseException) {
      }
    }
    item.setDate(time);
    item.setItemName(itemName);
    item.setDescription(description);
    item.setCommitted(Boolean.parseBoolean(committed));
    item.setPathOnServer(pathOnServer);
    return item;
  }

  public static Element toXML(Item pkgItem, Document document) throws Exception {
    Args.checkForNull(pkgItem);
    Args.checkForNull(document);
    Element itemElement = XMLUtil.createElement(document, decodeString(10274, -2982), null);
    Element nameElement = XMLUtil.createElement(document, decodeString(10303, -21997), pkgItem.getItemName());
    itemElement.appendChild(nameElement);
    Element idElement = XMLUtil.createElement(document, decodeString(10260, 17169), pkgItem.getItemID());
    itemElement.appendChild(idElement);
    Element dateElement = XMLUtil.createElement(document, decodeString(10257, -30233), String.valueOf(pkgItem.getDate()));
    itemElement.appendChild(dateElement);
    Element descriptionElement = XMLUtil.createElement(document, decodeString(10361, -29618), pkgItem.getDescription());
    itemElement.appendChild(descriptionElement);
    Element pathElement = XMLUtil.createElement(document, decodeString(10366, 21659), pkgItem.getPathOnServer());
    itemElement.appendChild(pathElement);
    Element committedElement = XMLUtil.createElement(document, decodeString(10313, -1334), 
      String.valueOf(pkgItem.isCommitted()));
    itemElement.appendChild(committedElement);
    return itemElement;
  }

  // Builds the encoded string table from length-prefixed chunks, then initializes the cluster element names.
  static {
    String[] strings = new String[108];
    int count = 0;
    String encoded = "";
    int length = encoded.length();
    char chunkLength = '\u0004';
    int pos = -1;
    int key = 124;
    boolean secondPart = false;
    while (true) {
      pos++;
      char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
      int j = 0;
      do {
        int mask;
        switch (j % 7) {
        case 0:
          mask = 23;
          break;
        case 1:
          mask = 97;
          break;
        case 2:
          mask = 79;
          break;
        case 3:
          mask = 108;
          break;
        case 4:
          mask = 109;
          break;
        case 5:
          mask = 92;
          break;
        default:
          mask = 125;
          break;
        }
        chars[j] = (char) (chars[j] ^ (key ^ mask));
        j++;
      } while (j < chars.length);
      strings[count++] = new String(chars).intern();
      if ((pos += chunkLength) < length) {
        chunkLength = encoded.charAt(pos);
        continue;
      }
      if (secondPart)
        break;
      encoded = "";
      length = encoded.length();
      chunkLength = '\u000f';
      pos = -1;
      key = 45;
      secondPart = true;
    }
    encodedStrings = strings;
    decodedStrings = new String[108];
    ELEM_CLUSTERS = decodeString(10261, 18598);
    ELEM_CLUSTER = decodeString(10310, 921);
    ELEM_CLUSTER_NAME = decodeString(10308, 29124);
    ELEM_MACHINE_NAMES = decodeString(10286, -8431);
    ELEM_CLUSTER_PROTOCOL = decodeString(10357, -11238);
  }
}
