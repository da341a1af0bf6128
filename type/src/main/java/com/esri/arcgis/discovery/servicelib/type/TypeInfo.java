/*
 * Holds the descriptive settings of a type (name, display name, description, CLSIDs, upload
 * limits, private and deprecated flags, and four property maps) and converts them between a DOM
 * element, a JSON object and plain getters and setters. Subclasses supply the root tag name; the
 * two-argument constructor walks the direct children of an XML element, matches each tag name
 * case-insensitively against strings returned by decodeString, and fills the matching field.
 * toJSON and toXMLElement read the fields back through the public getters, so a subclass that
 * overrides a getter changes both outputs. The child tag names and JSON keys come from a static
 * string table built once at class load and decoded lazily, one cached entry per index.
 */
package com.esri.arcgis.discovery.servicelib.type;

import com.esri.arcgis.discovery.json.JSONObject;
import com.esri.arcgis.discovery.servicelib.AGSException;
import com.esri.arcgis.discovery.util.Args;
import com.esri.arcgis.discovery.util.XMLUtil;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract base for type descriptions; a subclass fixes the root XML tag and can add its own
 * fields on top of the ones parsed and serialized here.
 */
public abstract class TypeInfo {
    public final static String TAG_NAME = "Name";
    public final static String TAG_DESCRIPTION = "Description";
    public final static String TAG_DISPLAYNAME = "DisplayName";
    public final static String TAG_CLSID = "CLSID";
    public final static String TAG_PROGID = "PROGID";
    public final static String TAG_CFG_FACTORY_CLSID = "CfgFactoryPROGID";
    public final static String TAG_OBJ_FACTORY_CLSID = "ObjectFactoryCLSID";
    public final static String TAG_PRIVATE = "Private";
    public final static String TAG_INFO = "Info";
    public final static String TAG_PROPERTIES = "Properties";
    public final static String TAG_OBJ_PROPERTIES = "ObjectProperties";
    public final static String TAG_RESOURCES = "Resources";
    public final static String TAG_ALL_WEB_CAPABILITES = "AllWebCapabilities";
    public final static String TAG_ALLOWED_UPLOAD_FILE_TYPES = "AllowedUploadFileTypes";
    public final static String TAG_MAX_UPLOAD_FILE_SIZE = "MaxUploadFileSize";
    public final static String TAG_PARENT_SERVICE_TYPE = "ParentServiceType";
    public final static String TAG_DEPRECATED = "Deprecated";
    public final static String ATTR_FILE = "file";

    private String rootTagName = null;
    private String name = null;
    private String description = null;
    private String displayName = null;
    private String typeCLSID = null;
    private String configFactoryCLSID = null;
    private String objectFactoryCLSID = null;
    private boolean privateFlag = false;
    /**
     * Stays -1 until a parsed element or setMaxUploadFileSize replaces it; toXMLElement writes the
     * number as text even when it is still -1.
     */
    private long maxUploadFileSize = -1;
    private String allowedUploadFileTypes = null;
    private boolean deprecatedFlag = false;
    /**
     * The three string maps start empty, so getters and serializers work on an object built with
     * the one-argument constructor; the XML constructor swaps in whole new maps when it meets the
     * matching elements.
     */
    private Map<String, String> infoProperties = new HashMap<String, String>();
    private Map<String, String> typeProperties = new HashMap<String, String>();
    private Map<String, String> resourceProperties = new HashMap<String, String>();

    /**
     * Only setObjectProperty and getObjectProperty touch this map; neither the XML constructor nor
     * toJSON or toXMLElement read or write it.
     */
    private Map<String, PropertyInfo> objectProperties = new HashMap<String, PropertyInfo>();

    // Shared flag; when set, the XML loops stop after their first entry.
    public static boolean p;

    /**
     * Filled once by the static initializer; decodeString reads entries by index and never changes
     * them.
     */
    private static final String[] encodedStrings;
    /**
     * Same length as encodedStrings; an entry stays null until decodeString first asks for that
     * index, then holds the decoded, interned text.
     */
    private static final String[] decodedStrings;

    static {
        // There are 26 slots, so the two data segments together must yield at most 26 chunks, or
        // the store at the next line throws ArrayIndexOutOfBoundsException.
        String[] strings = new String[26];
        int count = 0;
        String data = "";
        int length = data.length();
        // Only the first chunk of the first segment has a fixed length (9); every later chunk is
        // preceded by one char whose value is that chunk's length.
        int chunkLength = 9;
        int offset = -1;
        boolean secondPart = false;
        while (true) {
            // The pre-increment steps over the length char. Trace: offset starts at -1 and becomes
            // 0, the chunk is [0,9), offset becomes 9, the char at 9 gives length L, and the next
            // pass reads [10, 10+L).
            offset++;
            strings[count++] = unmask(data.substring(offset, offset + chunkLength));
            if ((offset += chunkLength) < length) {
                // The char value is used directly as a length, so the char at this offset is a
                // count rather than text.
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondPart)
                break;
            // After the first segment runs out, the same loop parses a second segment whose first
            // chunk is 18 long; the secondPart check ends the loop when that segment is exhausted
            // too.
            secondPart = true;
            data = "";
            length = data.length();
            chunkLength = 18;
            offset = -1;
        }
        encodedStrings = strings;
        decodedStrings = new String[26];
    }

    protected TypeInfo( String rootXMLTagName ){
        Args.checkForNull(rootXMLTagName);
        this.rootTagName = rootXMLTagName;
    }

    /**
     * Leaves every field untouched when no child matches it, so defaults such as -1 and false
     * survive missing elements.
     */
    protected TypeInfo( String rootXMLTagName, Element rootNode) throws Exception{
        this(rootXMLTagName);
        Args.checkForNull(rootNode);
        // Reads the shared static once, so a change made by another call while this loop runs does
        // not alter how this element is parsed.
        boolean flag = p;

        NodeList childNodes = rootNode.getChildNodes();
        // Only direct children are examined; the order of the if-chain decides nothing because
        // each tag matches at most one branch, but when a tag repeats, the last occurrence wins.
        for( int i = 0; i < childNodes.getLength(); i++ ){
            Node node = childNodes.item(i);
            if(node.getNodeType() != Node.ELEMENT_NODE && !flag)
                continue;

            Element curElement = (Element)node;
            // The match ignores case, so the same tag in a different case still fills the field.
            if( curElement.getTagName().equalsIgnoreCase(decodeString(-9199, 24303)) ){
                this.name = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9211, 2019)) ){
                this.displayName = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9210, -14318)) ){
                // Two different tag strings both write typeCLSID; if both appear, whichever comes
                // later in the document decides the value.
                this.typeCLSID = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9187, 9016)) ){
                this.description = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9192, 25441)) ){
                this.typeCLSID = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9198, -11614)) ){
                this.configFactoryCLSID = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9202, 30387)) ){
                this.objectFactoryCLSID = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9209, -18823)) ){
                this.allowedUploadFileTypes = curElement.getTextContent();
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9197, 23443)) ){
                // Long.parseLong rejects surrounding whitespace and non-digits, throwing
                // NumberFormatException out of the constructor, so an indented or padded value
                // aborts the whole parse.
                this.maxUploadFileSize = Long.parseLong(curElement.getTextContent());
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9191, 31064)) ){
                // Replaces the map built at field initialisation rather than merging into it; the
                // nested child nodes are turned into key/value pairs by XMLUtil.extractProperties.
                this.infoProperties = XMLUtil.extractProperties(curElement.getChildNodes());
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9216, -10891)) ){
                this.typeProperties = XMLUtil.extractProperties(curElement.getChildNodes());
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9194, 19223)) ){
                this.resourceProperties = XMLUtil.extractProperties(curElement.getChildNodes());
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9186, 4910)) ){
                // Boolean.parseBoolean gives true only for the text "true" in any case; anything
                // else, including padded text, yields false.
                this.privateFlag = Boolean.parseBoolean(curElement.getTextContent());
            }
            else if( curElement.getTagName().equalsIgnoreCase(decodeString(-9185, -4043)) ){
                this.deprecatedFlag = Boolean.parseBoolean(curElement.getTextContent());
            }

            if( flag )
                break;
        }

        // The name is the only required value: the constructor fails if no child matched the
        // branch that sets it. An empty element still passes, since its text content is an empty
        // string, not null.
        if( this.name == null )
            throw new Exception(decodeString(-9188, 13278));
    }

    /**
     * Writes into the live map, unlike the getAll methods, which hand out copies.
     */
    public void setResourceProperty( String key, String value ){
        this.resourceProperties.put(key, value);
    }

    public String getResourceProperty( String key ){
        return this.resourceProperties.get(key);
    }

    /**
     * Returns a new HashMap each call, so callers may change the result without affecting this
     * object, and later setter calls are not reflected in an earlier copy.
     */
    public Map<String, String> getAllResourceProperties(){
        return new HashMap<String, String>(this.resourceProperties);
    }

    public void setInfoProperty( String key, String value ){
        this.infoProperties.put(key, value);
    }

    public String getInfoProperty( String key ){
        return this.infoProperties.get(key);
    }

    public Map<String, String> getAllInfoProperties(){
        return new HashMap<String, String>(this.infoProperties);
    }

    public void setTypeProperty(String key, String value){
        this.typeProperties.put(key, value);
    }

    public String getTypeProperty( String key ){
        return this.typeProperties.get(key);
    }

    public Map<String, String> getAllTypeProperties(){
        return new HashMap<String, String>(this.typeProperties);
    }

    /**
     * Values are PropertyInfo objects, not strings; they stay in memory only and never reach JSON
     * or XML output.
     */
    public void setObjectProperty( String key, PropertyInfo value ){
        this.objectProperties.put(key, value);
    }

    public PropertyInfo getObjectProperty( String key ){
        return this.objectProperties.get(key);
    }

    public Map<String, PropertyInfo> getAllObjectProperties(){
        return new HashMap<String, PropertyInfo>(this.objectProperties);
    }

    public String getRootTagName(){
        return this.rootTagName;
    }

    public long getMaxUploadFileSize(){
        return this.maxUploadFileSize;
    }

    public void setMaxUploadFileSize(long maxFileSize){
        this.maxUploadFileSize = maxFileSize;
    }

    public String getAllowedUploadFileTypes(){
        return this.allowedUploadFileTypes;
    }

    public void setAllowedUploadFileTypes( String fileTypes ){
        this.allowedUploadFileTypes = fileTypes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * When an object factory CLSID is present, it replaces the type CLSID with a '*' appended: an
     * object factory value of "X" returns "X*". A null or empty factory value returns the stored
     * typeCLSID unchanged. Both serializers call this getter, so their type CLSID field carries
     * the suffix too.
     */
    public String getTypeCLSID() {
        if( this.objectFactoryCLSID != null && !this.objectFactoryCLSID.isEmpty() )
            return this.objectFactoryCLSID + '*';

        return typeCLSID;
    }

    public void setTypeCLSID(String typeCLSID) {
        this.typeCLSID = typeCLSID;
    }

    public String getConfigFactoryCLSID() {
        return this.configFactoryCLSID;
    }

    public void setConfigFactoryCLSID( String cfCLSID ){
        this.configFactoryCLSID = cfCLSID;
    }

    public String getObjectFactoryCLSID(){
        return this.objectFactoryCLSID;
    }

    public void setObjectFactoryCLSID( String ofCLSID ){
        this.objectFactoryCLSID = ofCLSID;
    }

    public boolean isPrivate(){
        return this.privateFlag;
    }

    public void setPrivate( boolean isPrivate ){
        this.privateFlag = isPrivate;
    }

    public boolean isDeprecated(){
        return this.deprecatedFlag;
    }

    public void setDeprecated( boolean isDeprecated ){
        this.deprecatedFlag = isDeprecated;
    }

    /**
     * Builds a fresh JSON object on every call, using getters and map copies, so the returned
     * object shares no maps with this instance.
     */
    public JSONObject toJSON(){
        JSONObject json = new JSONObject();
        json.put(decodeString(-9201, 2867), getName());
        json.put(decodeString(-9213, 27251), getDisplayName());
        json.put(decodeString(-9189, -4884), getTypeCLSID());
        json.put(decodeString(-9215, 14470), getDescription());
        // The local shadows the field of the same name; reading through the getter keeps subclass
        // overrides in effect.
        String configFactoryCLSID = getConfigFactoryCLSID();
        // The config and object factory entries are added only when non-null, while name, display
        // name, type CLSID and description are always put.
        if( configFactoryCLSID != null )
            json.put(decodeString(-9195, 30275), configFactoryCLSID);

        // The long is boxed and is never null, so the upload size key is always present, holding
        // -1 when no limit was set.
        json.putOpt(decodeString(-9196, 29284), getMaxUploadFileSize());
        json.putOpt(decodeString(-9214, -16994), getAllowedUploadFileTypes());

        String objectFactoryCLSID = getObjectFactoryCLSID();
        if( objectFactoryCLSID != null )
            json.put(decodeString(-9190, -7288), objectFactoryCLSID);

        Map<String, String> typeProp = getAllTypeProperties();
        // Each map copy is wrapped in its own JSONObject and nested under one key, keeping the
        // three property groups apart in the output.
        JSONObject typeProperties = new JSONObject(typeProp);
        json.put(decodeString(-9193, -3933), typeProperties);

        Map<String, String> infoProp = getAllInfoProperties();
        JSONObject infoProperties = new JSONObject(infoProp);
        json.put(decodeString(-9212, 4513), infoProperties);

        Map<String, String> resProp = getAllResourceProperties();
        JSONObject resProperties = new JSONObject(resProp);
        json.put(decodeString(-9200, 14569), resProperties);

        return json;
    }

    /**
     * The child element names match the JSON keys used in toJSON; the fixed fields come first,
     * then the optional factory CLSIDs, then the three property containers.
     */
    public Element toXMLElement( Document doc ) throws Exception{
        // Snapshotted once so that all three property loops below follow the same setting during
        // this call.
        boolean flag = p;
        // The root element takes the tag name given at construction; the element is created from
        // doc but is not attached to it here, so the caller must append it.
        Element rootElement = doc.createElement(this.rootTagName);
        XMLUtil.createChildElement(rootElement, decodeString(-9201, 2867), getName());
        XMLUtil.createChildElement(rootElement, decodeString(-9213, 27251), getDisplayName());
        XMLUtil.createChildElement(rootElement, decodeString(-9189, -4884), getTypeCLSID());
        XMLUtil.createChildElement(rootElement, decodeString(-9215, 14470), getDescription());
        // The size is written as a decimal string, so a value of -1 appears as the text "-1".
        XMLUtil.createChildElement(rootElement, decodeString(-9196, 29284), String.valueOf(getMaxUploadFileSize()));
        XMLUtil.createChildElement(rootElement, decodeString(-9214, -16994), getAllowedUploadFileTypes());
        
        String cfClsid = getConfigFactoryCLSID();
        if( cfClsid != null )
            XMLUtil.createChildElement(rootElement, decodeString(-9195, 30275), cfClsid);

        String ofClsid = getObjectFactoryCLSID();
        if( ofClsid != null )
            XMLUtil.createChildElement(rootElement, decodeString(-9190, -7288), ofClsid);

        // Passing null text creates an empty container element; the returned element is the parent
        // for the per-key children below.
        Element typePropertiesElement = XMLUtil.createChildElement(rootElement, decodeString(-9193, -3933), null);
        Map<String, String> typeProp = getAllTypeProperties();
        // Each map key becomes a child tag name and its value the text. HashMap iteration order is
        // unspecified, so the order of these children can differ between runs.
        for(Map.Entry<String, String> e: typeProp.entrySet()){
            XMLUtil.createChildElement(typePropertiesElement, e.getKey(), e.getValue());
            if( flag ) break;
        }

        Element infoPropertiesElement = XMLUtil.createChildElement(rootElement, decodeString(-9212, 4513), null);
        Map<String, String> infoProp = getAllInfoProperties();
        for(Map.Entry<String, String> e: infoProp.entrySet()){
            XMLUtil.createChildElement(infoPropertiesElement, e.getKey(), e.getValue());
            if( flag ) break;
        }

        Element resPropertiesElement = XMLUtil.createChildElement(rootElement, decodeString(-9200, 14569), null);
        Map<String, String> resProp = getAllResourceProperties();
        for(Map.Entry<String, String> e: resProp.entrySet()){
            XMLUtil.createChildElement(resPropertiesElement, e.getKey(), e.getValue());
            if( flag ) break;
        }

        // Returns at once when AGSException.b is zero; otherwise the shared static p is inverted
        // before returning, which changes how later constructor and serialization calls on any
        // instance loop.
        if( AGSException.b == 0 )
            return rootElement;

        p = !flag;
        return rootElement;
    }

    // Undoes the per-position mask applied to each stored chunk.
    private static String unmask(String chunk) {
        // The mask cycles every seven chars, so char 7 uses the same mask as char 0. Interning
        // lets equal chunks share one String instance.
        char[] chars = chunk.toCharArray();
        int index = 0;
        do {
            chars[index] = (char) (chars[index] ^ maskFor(index % 7));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    /**
     * Positions 0 through 5 have their own mask value and 6 falls to the default; callers pass
     * index % 7, so no other position arrives.
     */
    private static int maskFor(int position) {
        switch (position) {
            case 0: return 42;
            case 1: return 24;
            case 2: return 70;
            case 3: return 108;
            case 4: return 20;
            case 5: return 95;
            default: return 91;
        }
    }

    // Decodes the stored string at the given id, caching the result.
    private static String decodeString(int id, int seed) {
        // XOR with the constant, then keeping the low 16 bits, turns the id into a table index.
        // For example, an id whose low 16 bits are 0xDC11 gives 0xDC11 ^ 0xDC16 = 7. The result
        // must be below 26, or the array reads throw.
        int index = (id ^ 0xFFFFDC16) & 0xFFFF;
        // Decoding runs once per index; later calls return the cached string whatever seed they
        // pass, so the seed only matters on the first call for an index.
        if (decodedStrings[index] == null) {
            char[] cs = encodedStrings[index].toCharArray();
            // The starting key depends on the first stored char's low byte, looked up in the
            // keyFor table.
            int key = keyFor(cs[0] & 0xFF);
            // The even-position key is the seed's low byte minus that key, wrapped into 0..255.
            // For example, a low byte of 10 and a key of 30 give -20, which becomes 236.
            int evenKey = (seed & 0xFF) - key;
            if (evenKey < 0) {
                evenKey += 256;
            }
            // The odd-position key is worked out the same way from bits 8 to 15 of the seed, so
            // even and odd chars run on separate key streams.
            int oddKey = ((seed & 0xFFFF) >>> 8) - key;
            if (oddKey < 0) {
                oddKey += 256;
            }
            // Even and odd chars are XORed with their own running keys, which lets the two streams
            // evolve independently through the string.
            for (int i = 0; i < cs.length; i++) {
                if (i % 2 == 0) {
                    cs[i] = (char) (cs[i] ^ evenKey);
                    // The key is rotated right by three bits within a byte and mixed with the char
                    // just decoded, so every later char of the same parity depends on all earlier
                    // ones; changing one stored char alters the rest of its stream.
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ cs[i]) & 0xFF;
                } else {
                    cs[i] = (char) (cs[i] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ cs[i]) & 0xFF;
                }
            }
            // Interning makes repeated look-ups of the same index return the identical String
            // instance.
            decodedStrings[index] = new String(cs).intern();
        }
        return decodedStrings[index];
    }

    /**
     * Fixed lookup from a byte value to a byte-sized key: values 0 through 254 have explicit cases
     * and 255 falls to the default. decodeString passes the low byte of a stored string's first
     * char, so every possible input has an entry.
     */
    private static int keyFor(int value) {
        switch (value) {
            case 0: return 15;
            case 1: return 9;
            case 2: return 82;
            case 3: return 219;
            case 4: return 116;
            case 5: return 182;
            case 6: return 143;
            case 7: return 198;
            case 8: return 83;
            case 9: return 57;
            case 10: return 78;
            case 11: return 144;
            case 12: return 241;
            case 13: return 63;
            case 14: return 208;
            case 15: return 145;
            case 16: return 247;
            case 17: return 165;
            case 18: return 5;
            case 19: return 184;
            case 20: return 103;
            case 21: return 162;
            case 22: return 254;
            case 23: return 196;
            case 24: return 71;
            case 25: return 77;
            case 26: return 175;
            case 27: return 127;
            case 28: return 50;
            case 29: return 178;
            case 30: return 204;
            case 31: return 73;
            case 32: return 38;
            case 33: return 95;
            case 34: return 164;
            case 35: return 235;
            case 36: return 123;
            case 37: return 8;
            case 38: return 46;
            case 39: return 19;
            case 40: return 69;
            case 41: return 187;
            case 42: return 152;
            case 43: return 76;
            case 44: return 134;
            case 45: return 210;
            case 46: return 121;
            case 47: return 2;
            case 48: return 1;
            case 49: return 194;
            case 50: return 159;
            case 51: return 174;
            case 52: return 173;
            case 53: return 28;
            case 54: return 218;
            case 55: return 203;
            case 56: return 207;
            case 57: return 140;
            case 58: return 61;
            case 59: return 126;
            case 60: return 113;
            case 61: return 110;
            case 62: return 212;
            case 63: return 201;
            case 64: return 100;
            case 65: return 89;
            case 66: return 232;
            case 67: return 70;
            case 68: return 138;
            case 69: return 221;
            case 70: return 231;
            case 71: return 160;
            case 72: return 236;
            case 73: return 223;
            case 74: return 16;
            case 75: return 248;
            case 76: return 199;
            case 77: return 191;
            case 78: return 44;
            case 79: return 42;
            case 80: return 22;
            case 81: return 107;
            case 82: return 47;
            case 83: return 192;
            case 84: return 133;
            case 85: return 23;
            case 86: return 215;
            case 87: return 131;
            case 88: return 14;
            case 89: return 26;
            case 90: return 225;
            case 91: return 132;
            case 92: return 66;
            case 93: return 111;
            case 94: return 118;
            case 95: return 206;
            case 96: return 91;
            case 97: return 220;
            case 98: return 67;
            case 99: return 101;
            case 100: return 11;
            case 101: return 62;
            case 102: return 60;
            case 103: return 33;
            case 104: return 20;
            case 105: return 29;
            case 106: return 120;
            case 107: return 193;
            case 108: return 75;
            case 109: return 35;
            case 110: return 31;
            case 111: return 171;
            case 112: return 119;
            case 113: return 34;
            case 114: return 102;
            case 115: return 157;
            case 116: return 176;
            case 117: return 96;
            case 118: return 238;
            case 119: return 104;
            case 120: return 250;
            case 121: return 251;
            case 122: return 41;
            case 123: return 217;
            case 124: return 205;
            case 125: return 186;
            case 126: return 72;
            case 127: return 202;
            case 128: return 177;
            case 129: return 130;
            case 130: return 99;
            case 131: return 142;
            case 132: return 4;
            case 133: return 243;
            case 134: return 117;
            case 135: return 88;
            case 136: return 98;
            case 137: return 79;
            case 138: return 122;
            case 139: return 0;
            case 140: return 252;
            case 141: return 183;
            case 142: return 197;
            case 143: return 170;
            case 144: return 216;
            case 145: return 188;
            case 146: return 163;
            case 147: return 244;
            case 148: return 209;
            case 149: return 3;
            case 150: return 43;
            case 151: return 253;
            case 152: return 128;
            case 153: return 214;
            case 154: return 97;
            case 155: return 58;
            case 156: return 179;
            case 157: return 139;
            case 158: return 181;
            case 159: return 17;
            case 160: return 172;
            case 161: return 230;
            case 162: return 39;
            case 163: return 224;
            case 164: return 21;
            case 165: return 55;
            case 166: return 109;
            case 167: return 156;
            case 168: return 141;
            case 169: return 149;
            case 170: return 166;
            case 171: return 154;
            case 172: return 155;
            case 173: return 32;
            case 174: return 129;
            case 175: return 37;
            case 176: return 180;
            case 177: return 81;
            case 178: return 30;
            case 179: return 25;
            case 180: return 86;
            case 181: return 242;
            case 182: return 195;
            case 183: return 74;
            case 184: return 87;
            case 185: return 92;
            case 186: return 147;
            case 187: return 18;
            case 188: return 114;
            case 189: return 64;
            case 190: return 200;
            case 191: return 108;
            case 192: return 115;
            case 193: return 48;
            case 194: return 255;
            case 195: return 112;
            case 196: return 27;
            case 197: return 239;
            case 198: return 6;
            case 199: return 211;
            case 200: return 84;
            case 201: return 7;
            case 202: return 125;
            case 203: return 169;
            case 204: return 167;
            case 205: return 80;
            case 206: return 135;
            case 207: return 94;
            case 208: return 56;
            case 209: return 90;
            case 210: return 151;
            case 211: return 185;
            case 212: return 136;
            case 213: return 229;
            case 214: return 146;
            case 215: return 150;
            case 216: return 53;
            case 217: return 54;
            case 218: return 189;
            case 219: return 168;
            case 220: return 12;
            case 221: return 124;
            case 222: return 148;
            case 223: return 65;
            case 224: return 10;
            case 225: return 240;
            case 226: return 52;
            case 227: return 106;
            case 228: return 13;
            case 229: return 222;
            case 230: return 158;
            case 231: return 245;
            case 232: return 137;
            case 233: return 68;
            case 234: return 161;
            case 235: return 228;
            case 236: return 233;
            case 237: return 213;
            case 238: return 237;
            case 239: return 227;
            case 240: return 36;
            case 241: return 59;
            case 242: return 24;
            case 243: return 226;
            case 244: return 85;
            case 245: return 49;
            case 246: return 190;
            case 247: return 51;
            case 248: return 153;
            case 249: return 249;
            case 250: return 105;
            case 251: return 234;
            case 252: return 45;
            case 253: return 246;
            case 254: return 40;
            default: return 93;
        }
    }
}
