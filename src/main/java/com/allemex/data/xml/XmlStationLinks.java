package com.allemex.data.xml;

import com.allemex.domain.StationLinks;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Station Link XML parsing.
 */
public final class XmlStationLinks implements XmlContent {

    // XmlStationLinks root
    public static final String XML_ROOT = "config";
    // The root element of the XML
    public static String [] ROOT_ELEMENTS = { "mobile" };
    // The link elements of the XML document
    public static String [] STATION_LINKS = { "contest_link", "shows_link", "schedule_link", "podcast_link" };
    //The children of link element
    public static String [] LINKS_ELEMENTS = { "label", "link" };


    /**
     * Maps each non-empty label to its matching link; rebuilt on every getStationLinksConf call.
     */
    private Hashtable<String,String> mLinksItems;

    /** The station link container; */
    private StationLinks mStationLink;
    
	public Hashtable<String,String> mLabelList;
	
	public Hashtable<String,String> mLinkList;


    /**
     * Default constructor.
     */
    public XmlStationLinks() {
    }

    /**
     * Parse the XML document containing the Staion links configuration
     * @return The Staion links configuration object
     */
    public StationLinks getStationLinksConf(Document xmlDoc) {
    	mLabelList = new Hashtable<String,String>();
    	mLinkList = new Hashtable<String,String>();
    	mLinksItems = new Hashtable<String,String>();
    	
    	mStationLink = new StationLinks();
        try {
            Parser parser = Parser.getParser();
            // A configuration failure is swallowed and an empty StationLinks is returned.
            parser.parseXMLContent(this, xmlDoc);
        } catch (ParserConfigurationException e) {
        }

        return getStationLinks();
    }

    /**
     * Retrieve the station links configuration
     *
     * @return Station config object
     */
    private StationLinks getStationLinks() {
        return mStationLink;
    }


    /**
     * Set the station links values
     * @param attrKey The station link element key
     * @param attrValue The station link  value
     */
    private void setStationLink(String attrKey, String attrValue) {
    	if(attrKey != null){
    		// Substring match: a key such as "label3" goes to labels. A key holding both words
    		// goes to labels only, since "label" is checked first.
    		if(attrKey.indexOf(LINKS_ELEMENTS[0]) >= 0){
    			mLabelList.put(attrKey, attrValue);
    		}else if(attrKey.indexOf(LINKS_ELEMENTS[1]) >= 0){
    			mLinkList.put(attrKey, attrValue);
    		}
    	}
    }
    
    /**    
     * Set the links items */    
     private void setLinksItems(){
    	// Pairs "labelN" with "linkN" for N from 1 to the number of links, so numbering must start
    	// at 1 without gaps; e.g. link1, link3 gives size 2 and link3 is never read.
    	for(int i=1; i<=mLinkList.size(); i++){
    		String key1 = LINKS_ELEMENTS[0]+String.valueOf(i);
    		String key2 = LINKS_ELEMENTS[1]+String.valueOf(i);
    		// A pair is kept only if both sides are present and non-empty; a duplicate label keeps
    		// the later link.
    		if(mLabelList.containsKey(key1) && mLinkList.containsKey(key2) &&
    				mLabelList.get(key1) != null && mLabelList.get(key1).length() > 0 &&
    				mLinkList.get(key2) != null && mLinkList.get(key2).length() > 0)
    			mLinksItems.put(mLabelList.get(key1), mLinkList.get(key2));
    	}
    	mStationLink.setLinksTable(mLinksItems);
    }
  
        
    @Override
    public void setMainLeafItems() {
    	setLinksItems();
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
    	return ROOT_ELEMENTS[0];
    }

    @Override
    public void handleElement(String attrKey, String attrValue) {
        // Set the station link parameters
        setStationLink(attrKey, attrValue);

    }
}
