package com.allemex.data.xml;

import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;

import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Stations list XML parsing
 */
public class XmlStationsList implements XmlContent{

    // Station List root
    public static final String XML_ROOT = "plist";
    // The root elements of the XML
    public static String [] ROOT_ELEMENTS = { "dict", "key", "array" };
    // The elements of the XML document that contains data about a station
    public static String [] STATION_ELEMENTS = { "dict", "key", "string", "ad", "callsign", "city","coordinates", "description", "name", "website","support", "logoName", "UITheme", "Genre", "rss_feeds" };

    /** The radio stations list */
    private RadioStationsList mRadioStationsList;

    /** The radio station */
    private RadioStation mRadioStation;

    /** Station Name  */
    private String NAME;
    /** Station Ad URL  */
    private String AD;
    /** Station CALLSIGN  */
    private String CALLSIGN;
    /** Station CITY  */
    private String CITY;
    /** Station COORDINATES  */
    private String COORDINATES;
    /** Station Description  */
    private String DESCRIPTION;
    /** Station WEBSITE  */
    private String WEBSITE;
    /** Station SUPPORT  */
    private String SUPPORT;
    /** Station LOGONAME  */
    private String LOGONAME;
    /** Station UITHEME */
    private String UITHEME;
    /** Station GENRE  */
    private String GENRE;
    /** Station rssFeeds  */
    private String rssFeeds;

    /** Station elements*/   
	private Hashtable<String,String> mStationElements;


    public XmlStationsList() {
        // Created once per instance, so calling getStationsListConfig again appends to the same
        // list.
        mRadioStationsList = new RadioStationsList();
        mStationElements =  new Hashtable<String,String>();
    }

    /**
     * Parse the XML document containing the radio stations
     * @return The radio station list
     */
    public RadioStationsList getStationsListConfig(Document xmlDoc) { 
    	
        Parser parser = Parser.getParser();

        try {
            // A configuration failure is swallowed; the stations parsed so far are returned.
            parser.parseXMLContent(this, xmlDoc);
        } catch (ParserConfigurationException e) {
        }

        // Return the station list
        return getRadioStationsList();
    }

    /**
     * Parse the station configuration
     * @param attrKey The station element key
     * @param attrValue The station element value
     */
    private void setStationConfiguration(String attrKey, String attrValue) {
    	// Keys are exact element names; a repeated key in one station keeps only the last value,
    	// and a null key or value throws from Hashtable.
    	mStationElements.put(attrKey, attrValue);
    }

    /** Set the station elements attributes */
    public void setRadioStationElements() {
    	
    	// Get the station attributes
    	AD  = mStationElements.get(STATION_ELEMENTS[3]);
    	CALLSIGN  = mStationElements.get(STATION_ELEMENTS[4]);
    	CITY  = mStationElements.get(STATION_ELEMENTS[5]);
    	COORDINATES  = mStationElements.get(STATION_ELEMENTS[6]);
    	DESCRIPTION  = mStationElements.get(STATION_ELEMENTS[7]);
    	// Any field missing from a station is passed on as null.
    	NAME  = mStationElements.get(STATION_ELEMENTS[8]);
    	WEBSITE  = mStationElements.get(STATION_ELEMENTS[9]);
    	SUPPORT  = mStationElements.get(STATION_ELEMENTS[10]);
    	LOGONAME  = mStationElements.get(STATION_ELEMENTS[11]);
    	UITHEME = mStationElements.get(STATION_ELEMENTS[12]);
    	GENRE = mStationElements.get(STATION_ELEMENTS[13]);
    	rssFeeds = mStationElements.get(STATION_ELEMENTS[14]);

        // Add the station to the radio station list
        addRadioStation();

        // Clear the hashtable for the next item
        mStationElements.clear();
    }

    /** Add a radio station to the list of station */
    private void addRadioStation() {
        // Create an instance of radio station
        mRadioStation = new RadioStation();

        // Set the radio station attributes
        mRadioStation.setName(NAME);
        mRadioStation.setAd(AD);
        mRadioStation.setCallSign(CALLSIGN);
        mRadioStation.setCity(CITY);
        mRadioStation.setCoordinates(COORDINATES);
        mRadioStation.setDescription(DESCRIPTION);
        mRadioStation.setWebSiteUrl(WEBSITE);
        mRadioStation.setSupport(SUPPORT);
        mRadioStation.setLogoName(LOGONAME);
        mRadioStation.setUiTheme(UITHEME);
        mRadioStation.setGenre(GENRE);
        mRadioStation.setRssFeeds(rssFeeds);

        // Add the station to the list
        mRadioStationsList.add(mRadioStation);
    }

    /** Set the station items */
    private void setRadioStationItems() {
        // Set the station elements attributes
        setRadioStationElements();
    }

    /** Retrieve the list of stations */
    private RadioStationsList getRadioStationsList() {
        return mRadioStationsList;
    }

    @Override
    public void setMainLeafItems() {
        setRadioStationItems();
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
    	// The "array" node is the main leaf, so setMainLeafItems builds one station each time the
    	// parser signals it.
    	return ROOT_ELEMENTS[2];
    }

    @Override
    public void handleElement(String attrKey, String attrValue) {
        setStationConfiguration(attrKey, attrValue);
    }
}
