package com.allemex.data.xml;

import com.allemex.domain.LoadingMessage;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Loading message XML parsing
 */
public final class XmlLoadingMessage implements XmlContent{

    // XML root
    public static final String XML_ROOT = "stwconfig";
    // The root elements of the XML
    public static String [] ROOT_ELEMENTS = { "config", "key" };
    // The elements of the XML document that contains data about a station
    public static String [] STATION_ELEMENTS = { "key", "string", "message", "quit","appversion", "stations_list_ver", "ad_url", "provisioning_url", "themes_list_ver" };

    /** The count of entries in the configuration file */
    private int mParamsCount = 0;

    /** The loading message message*/
    private LoadingMessage mLoadingMessage;
    /** Message*/
    private String mMessage;
    /** Quit*/
    private boolean mQuit;
    /** App version*/
    private String mAppVersion;
    /** Station list version*/
    private String mStationsListVersion;
    /** Ad Url*/
    private String mAdUrl;
    /** Provisioning  Url*/
    private String mProvisioningUrl;
    /** Themes lits version*/
    private String mThemesListVersion;



    public XmlLoadingMessage() {
    }

    /**
     * Parse the XML document containing the loading message contents
     * @return The loading message's object
     */
    public LoadingMessage getAppLoadingMessage(Document xmlDoc) {
        // The parser drives this object through handleElement and setMainLeafItems; the result is
        // whatever those callbacks left in mLoadingMessage.
        Parser parser = Parser.getParser();

        try {
            // A ParserConfigurationException is swallowed, so the return value is null if no
            // element was handled before the failure.
            parser.parseXMLContent(this, xmlDoc);
        } catch (ParserConfigurationException e) {
        }

        // Return the loading message object
        return mLoadingMessage;
    }

    /**
     * Set the message parameters
     * @param attrKey The message attribute key
     * @param attrValue The message attribute value
     */
    private void setMessageConfiguration(String attrKey, String attrValue) {
        // Create the loading message object
        if(mParamsCount == 0) {
            // Create an instance of the loading message object
            mLoadingMessage = new LoadingMessage();
        }

        // Keys are matched case-insensitively; "key", "string" and unknown keys are ignored.
        if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[2])) {   //"message"
            mMessage =attrValue;
        }else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[3])) {   //"quit"
            // Any value other than "true" in any case, including an empty one, gives false.
            mQuit = attrValue.equalsIgnoreCase("true") ? true : false;
        }else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[4])) {   //"appversion"
            mAppVersion =attrValue;
        }else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[5])) {   //"stations_list_ver"
            mStationsListVersion =attrValue;
        }else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[6])) {   //"ad_url"
            mAdUrl =attrValue;
        }else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[7])) {   //"provisioning_url"
            mProvisioningUrl =attrValue;
        }else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[8])) {   //"themes_list_ver"
        	// mParamsCount is never incremented, so every call replaces mLoadingMessage with a new
        	// object while the field values carry over.
        	mThemesListVersion =attrValue;
        }
    }

    /** Set the loading message object items */
    private void setLoadingMessageItems() {
    	
        // Requires at least one prior handleElement call, because mLoadingMessage is only created
        // there; with no elements it is still null and this throws.
        mLoadingMessage.setMessage(mMessage);
        mLoadingMessage.setQuit(mQuit);
        mLoadingMessage.setAppVersion(mAppVersion);
        mLoadingMessage.setAdUrl(mAdUrl);
        mLoadingMessage.setProvisioningUrl(mProvisioningUrl);
        mLoadingMessage.setStationsListVersion(mStationsListVersion);
        mLoadingMessage.setThemesListVersion(mThemesListVersion);
    }

    @Override
    public void setMainLeafItems() {
        setLoadingMessageItems();
    }

    @Override
    public String getRoot() {
        return XML_ROOT;
    }

    @Override
    public String getFirstNode(){
        return ROOT_ELEMENTS[0];
    }
    

    @Override
    public String getMainLeaf() {
    	// The same "config" node serves as first node and main leaf, so the items are copied once
    	// that node is finished.
    	return ROOT_ELEMENTS[0];
    }

    @Override
    public void handleElement(String attrKey, String attrValue) {
        setMessageConfiguration(attrKey, attrValue);

    }
}
