package com.pv.twonky.metadata;

import com.pv.twonky.mediacontrol.Bookmark;
import com.pv.twonky.mediacontrol.ObjectType;
import com.pv.util.Log;
import com.pv.util.TextUtils;
import com.pv.util.converter.BiMap;
import com.pv.util.converter.BiMap.BiConverter;
import com.pv.util.converter.BiValue;
import com.pv.util.converter.Converter;
import com.pv.util.converter.DelegatingMap;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Each key maps to a BiValue. mVal2 holds the first value and mVal1 holds the full list once there
 * is more than one value. mSource views only first values, and getStringListMap views the lists.
 */
public abstract class Metadata extends DelegatingMap
{
    private static final String TAG = "Metadata";
    
    public static final String BOOKMARK     = "nmc:bookmark".intern();   // The item/container id (e.g. "44:5:3:5").
    public static final String CHILD_COUNT  = "Object@childCount".intern(); // The number of children of a container.
    public static final String IS_SEARCHABLE= "Object@searchable".intern(); // Whether this object is searchable (0 or 1).
    public static final String OBJECT_CLASS = "ObjectClass".intern(); // "object.container.album.musicAlbum" for example.
    public static final String OBJECT_TYPE  = "ObjectType".intern(); // "MUSIC" for example.
    public static final String TITLE        = "Title".intern();   // Title

    
    private static final String OBJECT_TAG  = "Object";
    private static final String[] NO_VALUES = new String[0];
    private static Map sCountedItems = null;
    
    private BiMap mBiMap = new BiMap(sBiConverter);
    private Bookmark mBookmark;
    private boolean mBookmarkSet;
    private String mUpnpXml;
    private StringBuilder mUpnpXmlBuilder = new StringBuilder();


    /**
     * Static, so it is set at class initialization before any mBiMap initializer uses it, despite
     * coming later in the text.
     */
    private static final BiConverter sBiConverter = new BiConverter(new StringListConverter(),
                                                                    new FirstValueConverter());
    
    
    Metadata( Bookmark bookmark )
    {
        super(null);
        // Reads through the map interface see only the first value of each key.
        mSource = mBiMap.getMap2();

        if (bookmark != null)
        {
            put(BOOKMARK, bookmark.toString());
        }
        
        mBookmark = bookmark;
        // Marks the bookmark as known, so getBookmark does not reparse BOOKMARK until
        // propertiesChanged clears this flag.
        mBookmarkSet = true;
    }
    
    
    
    /**
     * Returns <code>true</code> if <code>val</code> represents the boolean value True, such as
     * "True", "true", "tRue", "Yes", "yes", "YeS", "1", etc. Returns <code>false</code> if
     * <code>val</code> is the value False, such as "False", "false", "FaLsE", "no", etc, or
     * <code>defaultVal</code> if the value cannot be determined.
     */
    static boolean asBoolean( String val, boolean defaultVal )
    {
        if (!TextUtils.isEmpty(val))
        {
            // Case matters only for the digits: "1" and "0" must match exactly. Unrecognized text
            // such as "2" or "on" keeps defaultVal.
            if (   "true".equalsIgnoreCase(val)
                   || "yes".equalsIgnoreCase(val)
                   || "1".equals(val))
            {
                defaultVal = true;
            }
            else if (   "false".equalsIgnoreCase(val)
                        || "no".equalsIgnoreCase(val)
                        || "0".equals(val))
            {
                defaultVal = false;
            }
        }
        
        return defaultVal;
    }
    

    static int asInt( String val, int defaultVal )
    {
        if (!TextUtils.isEmpty(val))
        {
            try
            {
                // Any text Integer.parseInt rejects, such as " 5" or "12.0", is logged and leaves
                // defaultVal.
                defaultVal = Integer.parseInt(val);
            }
            catch (Exception e)
            {
                Log.w(TAG, "asInt(" + val + ", " + defaultVal + ") failed.");
            }
        }
        
        return defaultVal;
    }
    
    
    static String[] asStringArray( List<String> vals )
    {
        return (vals == null ? NO_VALUES : vals.toArray(new String[vals.size()]));
    }
    
    
    /**
     * Each multi-valued key is paired with the key that stores its value count. propertiesChanged
     * keeps those count keys in step.
     */
    private static synchronized Map getCountedItems()
    {
        if (sCountedItems == null)
        {
            //  Create this map that pairs a multi-valued key with the
            //  key that holds the number of its values.
            //
            sCountedItems = new HashMap();
            
            sCountedItems.put(MediaObjectMetadata.ALBUM,
                              MediaObjectMetadata.ALBUM_COUNT);
            sCountedItems.put(MediaObjectMetadata.ALBUM_ART_URI,
                              MediaObjectMetadata.ALBUM_ART_URI_COUNT);
            sCountedItems.put(MediaObjectMetadata.ARTIST,
                              MediaObjectMetadata.ARTIST_COUNT);
            sCountedItems.put(MediaObjectMetadata.GENRE,
                              MediaObjectMetadata.GENRE_COUNT);
            sCountedItems.put(MediaResource.RESOURCE_URI,
                              MediaItemMetadata.RESOURCE_COUNT);
            sCountedItems.put(ServerMetadata.WELL_KNOWN_BOOKMARK,
                              ServerMetadata.WELL_KNOWN_BOOKMARK_COUNT);
        }
        
        return sCountedItems;
    }
    
    
    /** Parse the XML or JSON into the corresponding Meta-data object. */
    public static Metadata parse( String str )
    {
        Metadata metadata = null;
        int len = str.length();
        
        // The first '<' or '{' decides the format. Text with neither, including "", yields null.
        for (int i = 0; i < len; ++i)
        {
            if (str.charAt(i) == '<')   //  XML string 
            {
                metadata = parseXML(str);
                break;
            }
            else if (str.charAt(i) == '{')   //  JSON string
            {
                metadata = parseJSON(str);
                break;
            }
        }
        
        return metadata;
    }
    
    
    private static Metadata parseJSON( String json )
    {
        Metadata metadata = null;

        return metadata;
    }
    
    
    private static String escapeXml( String s )
    {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    
    private void parseElement( Element element, String objName, String path, String subPath )
    {
        String value = null;
        
        //  Parse the child elements first and remember the text value
        //  of this element.
        //
        NodeList children = element.getChildNodes();
        // Children are parsed before this element's text is stored. Nested values, such as res
        // under item, are therefore added first.
        int si = children.getLength();
        
        for (int i = 0; i < si; ++i)
        {
            Node child = children.item(i);
            
            //  If the node is an element (e.g. <video>), parse it recursively
            if (child.getNodeType() == Node.ELEMENT_NODE)
            {
                String childName = child.getNodeName();
                
                String childKey = (String)MetadataKey.sUpnpToTwonkyMap.get(childName);
                String childSubPath = null;
                
                if (childKey == null)   //  Element not mapped
                {
                    //  Build the default name and location
                    childKey = childName.intern();
                    // An unmapped element keeps its own name as the key and uses "name@" as the
                    // prefix for its attributes.
                    childSubPath = childName + '@';
                }
                else
                {
                    int idx = childKey.lastIndexOf('@');
                    if (idx > 0)
                    {
                        // A mapped key such as "Resource@URI" gives the attribute prefix
                        // "Resource@".
                        childSubPath = childKey.substring(0, idx+1);
                    }
                    else
                    {
                        childSubPath = childKey + '@';
                    }
                }
                
                if (childKey != "SkipIt")
                {
                    parseElement((Element)child, childName, childKey, childSubPath);
                }
            }
            else if (child.getNodeType() == Node.TEXT_NODE)
            {
                // If there are several text nodes, only the last one is kept.
                value = child.getNodeValue();
            }
        }
        
        //  Store the text value under its key. The attributes of this element
        //  are stored at the index of that value (0 if there is none).
        //
        String key = path;
        if (key != null)
        {
            int idx = 0;
            
            // The object element's own text is never stored.
            if (   !key.equals(OBJECT_TAG)
                   && !TextUtils.isEmpty(value))
            {
                addValue(key, value);
                // The attributes are tied to the value just added. The n-th res element's
                // attributes therefore land at index n beside its URI. An element without text
                // puts its attributes at index 0.
                idx = getNumValues(key) - 1;
            }
            
            //  Rebuild the XML of this node if it is a known element.
            //
            boolean saveXml = false;
            String keyname = (String)MetadataKey.sUpnpToTwonkyMap.get(objName);
            
            // Only element names present in the mapping are written to the rebuilt XML.
            if (keyname != null)
            {
                mUpnpXmlBuilder.append("<" + objName);
                saveXml = true;
            }
            
            //  Now get the attributes for this path (e.g.
            //  "Resource@size")
            //
            NamedNodeMap attrs = element.getAttributes();
            int attrCount = attrs.getLength();
            String subPathPrefix = objName + '@';  //  element name prefix used to look up the attribute
            
            for (int i = 0; i < attrCount; ++i)
            {
                Node attr = attrs.item(i);
                String name = attr.getNodeName();
                
                String attrName = subPathPrefix + name;
                // The lookup key is the element name plus the attribute, for example "res@size".
                // If it is unmapped, subPath is used instead, for example "foo@bar".
                key = (String)MetadataKey.sUpnpToTwonkyMap.get(attrName);
                
                if (key == null)
                {
                    key = subPath + name;
                }
                
                if (key != "SkipIt")
                {
                    setValue(key.intern(), idx, attr.getNodeValue());
                    
                    if (saveXml)
                    {
                        mUpnpXmlBuilder.append(" " + name + "=\"" + escapeXml(attr.getNodeValue()) + "\"");
                    }
                }
            }   //  All attributes added
            
            if (saveXml)
            {
                String tmp = (value == null ? "" : escapeXml(value));
                mUpnpXmlBuilder.append(">" + tmp + "</" + objName + ">\r\n");
            }
        }
    }   //  parseElement()
    
    
    private static Metadata parseXML( String xmlStr )
    {
        try
        {
            Metadata metadata = null;
            String objectXml = xmlStr;
            boolean strippedDidl = false;
            
            //  Get rid of the DIDL-Lite tags, if present
            if (xmlStr.startsWith("<DIDL-Lite"))
            {
                strippedDidl = true;
                // Keeps the text between the end of the opening DIDL-Lite tag and the last '<'.
                // This assumes the closing wrapper tag comes last. Input that starts with anything
                // else, such as an XML declaration, is parsed unstripped.
                int beg = xmlStr.indexOf('>');     //  Find the begin tag end
                int end = xmlStr.lastIndexOf('<');
                objectXml = xmlStr.substring(beg + 1, end);
            }
            
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try
            {
                //  Do not resolve external entities.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                // If the parser rejects these features, parsing goes on with its defaults.
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (ParserConfigurationException e)
            {
                //  Not supported by this parser.
            }
            // The factory is not namespace-aware by default, so prefixed names such as "dc:title"
            // stay as written and are looked up that way in the mapping.
            Document doc = dbf.newDocumentBuilder().parse(new InputSource(new StringReader(objectXml)));
            NodeList topChildren = doc.getChildNodes();
            int si = topChildren.getLength();
            
            for (int i = 0; i < si; ++i)
            {
                Node node = topChildren.item(i);    //  Get child i at current level
                
                if (node.getNodeType() == Node.ELEMENT_NODE)
                {
                    String nodeName = node.getNodeName();
                    
                    // Only the first top-level element is used. An unknown name stops the loop and
                    // null is returned.
                    if ("container".equalsIgnoreCase(nodeName))
                    {
                        metadata = new MediaContainerMetadata((Bookmark)null);
                    }
                    else if ("item".equalsIgnoreCase(nodeName))
                    {
                        metadata = new MediaItemMetadata((Bookmark)null);
                    }
                    else if ("server".equalsIgnoreCase(nodeName))
                    {
                        metadata = new ServerMetadata((Bookmark)null);
                    }
                    else if ("renderer".equalsIgnoreCase(nodeName))
                    {
                        metadata = new RendererMetadata((Bookmark)null);
                    }
                    else
                    {
                        //  Unable to create the object.
                        break;
                    }

                    //  Copy the original text up to the end of the object's begin tag.
                    int idx = xmlStr.indexOf('<' + nodeName) + 1;
                    idx = xmlStr.indexOf('>', idx);
                    // Copies from the full input, so the rebuilt XML keeps the DIDL-Lite opening
                    // tag and the object's own begin tag.
                    metadata.mUpnpXmlBuilder.append(xmlStr.substring(0, idx + 1));
                    
                    //  Parse just the object elements
                    metadata.parseElement((Element)node, OBJECT_TAG, OBJECT_TAG, OBJECT_TAG + '@');
                    
                    // Must come before mUpnpXml is set, because propertiesChanged clears mUpnpXml.
                    metadata.propertiesChanged();
                    metadata.mUpnpXml = objectXml;
                    metadata.mUpnpXmlBuilder.append("</" + nodeName + ">\r\n");
                    
                    if (strippedDidl)
                    {
                        // Closes the wrapper whose opening tag was copied above.
                        metadata.mUpnpXmlBuilder.append("</" + "DIDL-Lite" + ">");
                    }
                    
                    break;
                }
            }
            
            return metadata;
        }
        catch (Exception e)
        {
            Log.w(TAG, "exception parsing Metadata XML: " + xmlStr, e);
        }
        
        return null;
    }


    /** Available for subclasses to add their own properties. */
    void addToString( StringBuilder sb )
    {
    }
    
    
    /**
     * Appends another value to the named key. If the key is associated with an existing value
     * <code>oldValue</code>, key will now be associated with an array containing
     * <code>[oldValue, value, ...]</code>. Otherwise the key will be associated with an array
     * containing just <code>value</code>.
     */
    public void addValue( String key, String value )
    {
        if (key == null)
        {
            throw new NullPointerException();
        }
        
        // A null value is ignored, so an existing key is never created or changed for null.
        if (value != null)
        {
            BiValue biVal = (BiValue)mBiMap.get(key);
            
            if (biVal == null)  //  Very first value for this key
            {
                biVal = new BiValue(null, value);
                mBiMap.put(key, biVal);
            }
            else if (biVal.mVal1 == null)    //  Second entry...create array list
            {
                // The first value is copied into the new list, so the list always starts with
                // mVal2.
                biVal.mVal1 = new ArrayList(4);
                ((List<String>)biVal.mVal1).add((String)biVal.mVal2);
                ((List<String>)biVal.mVal1).add(value);
            }
            else
            {
                ((List<String>)biVal.mVal1).add(value);
            }
        }
    }


    public boolean getAsBoolean( String key, int index, boolean defaultValue )
    {
        String val = getValue(key, index);

        return Metadata.asBoolean(val, defaultValue);
    }


    public int getAsInt( String key, int index, int defaultValue )
    {
        String val = getValue(key, index);

        return Metadata.asInt(val, defaultValue);
    }


    public String[] getAsStringArray( String key)
    {
        List<String> vals = (List<String>)getValues(key);
        
        return Metadata.asStringArray(vals);
    }


    public String getAsXML()
    {
        if (mUpnpXml == null)
        {
            // Empty before parsing and after any propertiesChanged call.
            mUpnpXml = "";
        }
            
        return mUpnpXml;
    }
    
    
    public Bookmark getBookmark()
    {
        if (!mBookmarkSet)
        {
            mBookmarkSet = true;
            // Parsed lazily from BOOKMARK. An unparsable value gives null, which is cached until
            // the next propertiesChanged.
            mBookmark = Bookmark.toBookmarkOrNull((String)get(BOOKMARK));
        }
        
        return mBookmark;
    }

    
    /** Returns the name of this object. */
    public abstract String getName();


    /** Returns the number of values associated with key. */
    public int getNumValues( String key )
    {
        int num;
        BiValue biVal = (BiValue)mBiMap.get(key);
        
        if (biVal == null)
        {
            num = 0;
        }
        else if (biVal.mVal1 == null)
        {
            // A single value is stored in mVal2 alone, with no list.
            num = 1;
        }
        else
        {
            num = ((List<String>)biVal.mVal1).size();
        }
        
        return num;
    }
    
    
    public ObjectType getObjectType()
    {
        String objType = (String)get(OBJECT_TYPE);
        
        return ObjectType.fromString(objType);
    }

    
    /** Returns the mapping from keys to lists of values, respectively. */
    public Map getStringListMap()
    {
        return mBiMap.getMap1();
    }


    public String getValue( String key, int index )
    {
        String val = null;
        BiValue biVal = (BiValue)mBiMap.get(key);
        
        if (biVal != null)
        {
            // Index 0 reads mVal2 directly. A negative index or one past the end gives null.
            if (index == 0)
            {
                val = (String)biVal.mVal2;
            }
            else if (   (biVal.mVal1 != null)
                        && (((List<String>)biVal.mVal1).size() > index)
                        && (index >= 0))
            {
                val = ((List<String>)biVal.mVal1).get(index);
            }
        }
        
        return val;
    }


    /**
     * Returns a list containing all values associated with <code>key</code> in the same order
     * that they were added, or <code>null</code> if there is no entry for <code>key</code>.
     * Users should treat the list as unmodifiable.
     */
    public List getValues( String key )
    {
        // Reading the list view creates the list inside the BiValue, so even a single value gets
        // one.
        return (List)getStringListMap().get(key);
    }


    /**
     * Clears the cached values after the properties have changed. In particular, this method
     * sets the values in the Meta-data used to hold the counts of multiple values (such as
     * Album, Genre, etc.) and the object type.
     */
    public void propertiesChanged()
    {
        mUpnpXml = null;
        mBookmark = null;
        // Clears cached state derived from the values so that it is recomputed on next use.
        mBookmarkSet = false;
        
        //  Update counts of attributes
        for (Iterator it = getCountedItems().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            
            int num = getNumValues((String)entry.getKey());
            
            // A count key is removed when its multi-valued key has no values. Otherwise it is
            // stored as text; for example, two ARTIST values give ARTIST_COUNT "2".
            if (num == 0)
            {
                removeValues((String)entry.getValue());
            }
            else
            {
                put(entry.getValue(), Integer.toString(num));
            }
        }

        //  Add the object type
        ObjectType objectType = ObjectType.fromUpnpClass((String)get(OBJECT_CLASS));
        
        // A container whose class maps to no known type is treated as a directory.
        if (   (objectType == ObjectType.UNKNOWN)
            && (this instanceof MediaContainerMetadata))
        {
            objectType = ObjectType.DIRECTORY;
        }
        
        put(OBJECT_TYPE, objectType.toString());
    }


    /**
     * Removes all values associated with <code>key</code>, and returns a boolean indicating
     * whether the Meta-data has been changed (e.g. <code>false</code> if the Meta-data did
     * not have a value to be removed, or <code>true</code> if the value was removed).
     */
    public boolean removeValues( String key)
    {
        Object oldVal = mBiMap.remove(key);
        
        return (oldVal != null);
    }
    
    
    /**
     * Sets or replaces the value associated with a given index.<br>
     * <br>
     * If <code>index</code> is less than 0, <code>value</code> is appended (as if
     * {@link #addValue(String,String)} was called).<br>
     * If <code>key</code> does not already exist and <code>value</code> is null, no action
     * is taken.<br>
     * If <code>index</code> is 0, the first value is replaced by <code>value</code>; the key is
     * removed if <code>value</code> is null and there is no other value.<br>
     * If <code>index</code> is greater than 0, the value at <code>index</code> is replaced by
     * <code>value</code>. If <code>index</code> is beyond the current values and
     * <code>value</code> is not null, the skipped indexes are filled with nulls.
     * @param key - This can not be null but may not already exist
     * @param index - The index at which the value is to be set
     * @param value - The new value to set, or <code>null</code> to remove the current value
     */
    public void setValue( String key, int index, String value )
    {
        if (key == null)
        {
            throw new NullPointerException();
        }
        
        if (index < 0)
        {
            //  Equivalent to adding value
            addValue(key, value);
        }
        else
        {
            BiValue biVal = (BiValue)mBiMap.get(key);
            
            if (biVal == null)  //  Very first value for this key
            {
                if (value == null)
                {
                    return;
                }
                else
                {
                    biVal = new BiValue(null, null);
                    mBiMap.put(key, biVal);
                }
            }
            
            if (index == 0)
            {
                biVal.mVal2 = value;
                
                // Removing the only value removes the whole key. If there are more values, index 0
                // becomes null in both mVal2 and the list.
                if (   (value == null)
                    && ((biVal.mVal1 == null) || (((List<String>)biVal.mVal1).size() == 1)))
                {
                    mBiMap.remove(key);
                }
                else if (biVal.mVal1 != null)
                {
                    ((List<String>)biVal.mVal1).set(0, value);
                }
            }
            else
            {
                if (biVal.mVal1 == null)    //  Second entry...create array list
                {
                    // The list is seeded with the current first value, which is null for a key
                    // created just above.
                    biVal.mVal1 = new ArrayList(index + 3);
                    ((List<String>)biVal.mVal1).add((String)biVal.mVal2);
                }
                
                int sz = ((List<String>)biVal.mVal1).size();
                
                if (index < sz)  //  index points to an existing location
                {
                    ((List<String>)biVal.mVal1).set(index, value);
                }
                else if (value != null) //  Do not expand the list for a null value
                {
                    // Gaps are padded with nulls. For example, setting index 3 on ["a"] gives
                    // ["a", null, null, value], and index 2 on a new key gives [null, null,
                    // value].
                    while (index > sz)
                    {
                        ((List<String>)biVal.mVal1).add(null);
                        ++sz;
                    }
                    
                    ((List<String>)biVal.mVal1).add(value);
                }
            }
        }
    }
    
    
    /** Returns a string containing a debugging representation of this object. */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(getClass().getSimpleName());
        sb.append(":\n");
        
        for (Iterator it = getStringListMap().entrySet().iterator(); it.hasNext();)
        {
            Map.Entry entry = (Map.Entry)it.next();
            
            sb.append("   ");
            sb.append((String)entry.getKey());
            
            // A single value is printed on the key's line; several values each go on their own
            // indented line.
            if (((List)entry.getValue()).size() == 1)
            {
                sb.append(": ");
                sb.append((String)((List)entry.getValue()).get(0));
                sb.append("\n");
            }
            else
            {
                sb.append(":\n");

                for (Iterator itv = ((List<String>)entry.getValue()).iterator(); itv.hasNext();)
                {
                    sb.append("      ");
                    sb.append((String)itv.next());
                    sb.append("\n");
                }
            }
        }
        
        addToString(sb);
        // Shows the source XML, not the rebuilt XML from toXML.
        sb.append("xml: ").append(mUpnpXml);
        
        return sb.toString();
    }
    
    
    /**
     * Returns the XML string rebuilt while parsing this meta-data object.
     */
    public String toXML()
    {
        // Not reset by propertiesChanged, so it always reflects the XML as parsed.
        return mUpnpXmlBuilder.toString();
    }


    /** Converts back and forth between a BiValue and a List of String values. */
    private static class StringListConverter implements Converter
    {
        @Override
        public Object fromSource( Object source )
        {
            return fromSource((BiValue)source);
        }


        /**
         * Converts the source object to the type of objects stored in the destination collection.
         */
        public List fromSource( BiValue source )
        {
            List valueList = null;
            
            if (source == null)
            {
                valueList = null;
            }
            else
            {
                if (source.mVal1 == null)
                {
                    // A lone value is moved into a one-element list, which then stays in the
                    // BiValue.
                    source.mVal1 = new ArrayList(1);
                    ((List)source.mVal1).add(source.mVal2);
                }
                
                valueList = (List)source.mVal1;
            }
            
            return valueList;
        }


        /** Converts the destination object to the type of objects stored in the source collection. */
        public BiValue toSource( List destination )
        {
            BiValue biValue = null;
            
            if (destination != null)
            {
                // mVal2 stays null until FirstValueConverter fills it from the list on the next
                // read.
                biValue = new BiValue(destination, null);
            }
            
            return biValue;
        }


        @Override
        public Object toSource( Object destination )
        {
            return toSource((List)destination);
        }
    }
    
    
    /** Converts back and forth between a BiValue and the first value of its List mapped String values. */
    private static class FirstValueConverter implements Converter
    {
        @Override
        public Object fromSource( Object source )
        {
            return fromSource((BiValue)source);
        }


        /**
         * Converts the source object to the type of objects stored in the destination collection.
         */
        public String fromSource( BiValue source )
        {
            String firstVal = null;
            
            if (source == null)
            {
                firstVal = null;
            }
            else
            {
                // Caches the first list element in mVal2 so that later first-value reads can
                // return it directly.
                if ((source.mVal2 == null) && !((List)source.mVal1).isEmpty())
                {
                    source.mVal2 = ((List)source.mVal1).get(0);
                }
                
                firstVal = (String)source.mVal2;
            }
            
            return firstVal;
        }


        /**
         * Converts the destination object to the type of objects stored in the source collection.
         */
        public BiValue toSource( String destination )
        {
            BiValue biValue = null;
            
            if (destination == null)
            {
                biValue = null;
            }
            else
            {
                // Writing a first value gives a fresh single-value BiValue; null gives no BiValue.
                biValue = new BiValue(null, destination);
            }
            
            return biValue;
        }


        @Override
        public Object toSource( Object destination )
        {
            return toSource((String)destination);
        }
    }
}
