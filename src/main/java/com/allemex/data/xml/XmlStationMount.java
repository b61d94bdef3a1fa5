package com.allemex.data.xml;

import com.allemex.domain.RadioStationServer;
import com.allemex.domain.RadioStationServersList;

import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Mount point XML parsing
 */
public class XmlStationMount implements XmlContent{

    // XmlStationMount root
    public static final String XML_ROOT = "live_stream_config";
    // The root elements of the XML
    public static String [] ROOT_ELEMENTS = { "mountpoints", "mountpoint", "servers", "mount", "format", "bitrate", "localization" };
    // The elements of the XML document that contains data about a Server of a Station
    public static String [] STATION_ELEMENTS = { "server", "sid", "ip", "ports", "port" };

    // The Status XML Information
    public static String [] STATUS_ELEMENTS = { "status","status-code","status-message" };
    
    // The localization string IDs
   public static String [] LOCALIZATION_IDS  = {   "TIMEOUT",
					            "CONNECTED",
					            "DISCONNECTED",
					            "CONNECT_IMPOSSIBLE",
					            "BUFFERING",
					            "CONFIG_LOADING"
					          };


    /** The count of entries in the configuration file */
    private int mParamsCount = 0;

    /** The radio station server list */
    private RadioStationServersList mRadioStationServerList;

    /** The radio station server */
    private RadioStationServer mRadioStationServer;

    /** The Server ID */
    private String mServerId;

    /** The Server IP Address */
    private String mServerIpAddress;

    /** The Server Mount */
    private String mServerMount;

    /** The Server Ports */
    private Vector<String> mServerPorts;

    /** The Stream Format of the Server*/
    private String mStreamFormat;

    /** The Stream Bit Rate of the Server*/
    private String mStreamBitRate;
    
      /** Store Localization Strings */   
	private Hashtable<String,String> mStationLocalizationsString;
   
  	private String mStatusMessage;

	private int mStatusCode;



    public XmlStationMount() {
    }

    /**
     * Get the radio station server list contained in the XML document
     * @return The radio station server list
     */
    public RadioStationServersList getServersListConfig(Document xmlDoc) {
    	
    	// Localization strings are reset per call, but the server list and counters are not, so
    	// reusing an instance appends to the earlier list.
    	mStationLocalizationsString = new Hashtable<String,String>();
    	
        Parser parser = Parser.getParser();

        try {            
            parser.parseXMLContent(this, xmlDoc);
            
        } catch (ParserConfigurationException e) {     
        }         
        
         // Defaults are used only when the document supplied no localization string at all; a
         // partial set is not merged with them.
         if(getStationLocalizationsString().size() <= 0)
         {
         	setStationLocalizationsString(getDefaultLocalizationStrings());
         }       
        
        // Return the station list
        return getRadioStationServerList();
    }

    /**
     * Set the server parameters
     * @param attrKey The server attribute key
     * @param attrValue The server attribute value
     */
    private void setServerConfiguration(String attrKey, String attrValue)
    {
    	
    	if(attrKey != null)
    	{
			// Guards handleElement being called without getServersListConfig having created the
			// table.
			if(mStationLocalizationsString==null){
				mStationLocalizationsString = new Hashtable<String,String>();
			}    		
			    	
			// Create the radio station server object
			if(mParamsCount == 0) {
			    // A new server object is started whenever no parameter of the current one has been
			    // collected yet.
			    createRadioStationServer();
			}
			
			
			// Check the status of the request
			if(attrKey.equalsIgnoreCase(STATUS_ELEMENTS[1])) 
			{   
				// Status code
			    try {
			        // A non-numeric status code is ignored and the earlier code is kept.
			        int statusCode = Integer.parseInt(attrValue);
			        setStatusCode(statusCode);
			    } catch(NumberFormatException e) {
			    }
			
			} else if(attrKey.equalsIgnoreCase(STATUS_ELEMENTS[2])) {   
				// Status message
			    setStatusMessage(attrValue);
			    
			} else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[1])) {  // Server Id
			    mServerId = attrValue;
			    // Each recognised field counts once; a repeated field also counts, so duplicates
			    // can complete a server early with other fields unset.
			    mParamsCount++;
			    
			} else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[2])) {  // Server IP Address
			    mServerIpAddress = attrValue;
			    mParamsCount++;
			}
			else if(attrKey.equalsIgnoreCase(ROOT_ELEMENTS[3])) {  // Stream Mount
			    mServerMount = attrValue;
			    mParamsCount++;
			}
			else if(attrKey.equalsIgnoreCase(ROOT_ELEMENTS[4])) {  // Stream format
			    mStreamFormat = attrValue;
			    mParamsCount++;
			}
			else if(attrKey.equalsIgnoreCase(ROOT_ELEMENTS[5])) {  // Stream bitrate
			    mStreamBitRate = attrValue;
			    mParamsCount++;
			}
			else if(attrKey.equalsIgnoreCase(STATION_ELEMENTS[4])) {   // Server Port
			    Integer port = null;
			    try {
			        port = Integer.valueOf(attrValue);
			    } catch(NumberFormatException e) {
			        // Do not throw an error, just go to the next element
			    }
			
			    if(port != null) {
			        // mServerPorts is never reset, so each later server shares and extends the
			        // same port vector.
			        if(mServerPorts == null) {
			            mServerPorts = new Vector<String>();
			        }
			
			        mServerPorts.addElement(port.toString());
			        // Ports count as a single parameter however many there are; only the first
			        // valid port increments.
			        if(mServerPorts.size() == 1) {
			            mParamsCount++;
			        }
			    }
			} else if(isLocalizationID(attrKey)){  // Localization String
				// Localization IDs are matched case-sensitively, unlike the other keys.
				mStationLocalizationsString.put(attrKey,attrValue);
			}
			

		    // Add the server to the server list
		    if(mParamsCount == RadioStationServer.getNumberOfParams()) {
		        // Add the element
		        addRadioStationServer();
		
		        // Reset the parameters count
		        mParamsCount = 0;
		    }

    	}	    
	}

    /** Create an instance of the station server */
    private void createRadioStationServer() {
        mRadioStationServer = new RadioStationServer();
    }

    /** Add a radio station server object to the list */
    private void addRadioStationServer() {
        mRadioStationServer.setServerId(mServerId);
        mRadioStationServer.setServerIpAddress(mServerIpAddress);
        mRadioStationServer.setServerPorts(mServerPorts);
        mRadioStationServer.setServerMount(mServerMount);
        mRadioStationServer.setStreamFormat(mStreamFormat);
        mRadioStationServer.setStreamBitRate(mStreamBitRate);

         // Add the server to the list
        getRadioStationServerList().add(mRadioStationServer);
    }

    //Get the radio station server list, creating it if needed
    public RadioStationServersList getRadioStationServerList() {
    	if(mRadioStationServerList == null){
            mRadioStationServerList = new RadioStationServersList();        		
    	}
        return mRadioStationServerList;
    }
	
	
	/**
	 * Returns a new table on each call, so callers may modify it.
	 */
	public static Hashtable<String,String> getDefaultLocalizationStrings()
	{
	        Hashtable<String,String> defaultStringIds = new Hashtable<String,String>();
	
	        defaultStringIds.put("TIMEOUT","To continue the streaming, please click the button Continue below or the stream will stop.Thank you.");
	        defaultStringIds.put("CONNECTED","On Air");
	        defaultStringIds.put("DISCONNECTED","DISCONNECTED");
	        defaultStringIds.put("CONNECT_IMPOSSIBLE","CANNOT CONNECT");
	        defaultStringIds.put("BUFFERING","BUFFERING...");
	        defaultStringIds.put("CONFIG_LOADING","DOWNLOADING CONFIG FILE...");
	
	        return defaultStringIds;
	}



    /**
     * Servers are completed by parameter counting in handleElement, so nothing is needed at the
     * end of a mountpoint.
     */
    @Override
    public void setMainLeafItems() {
    }

    @Override
    public String getRoot() {
        return XML_ROOT;
    }
   

    @Override
    public String getMainLeaf() {
    	return ROOT_ELEMENTS[1];
    }

    @Override
    public String getFirstNode() {
    	return ROOT_ELEMENTS[0];
    }

    @Override
    public void handleElement(String attrKey, String attrValue) {
        setServerConfiguration(attrKey, attrValue);
    }


   public void setStationLocalizationsString(Hashtable<String,String> stationLocalizationsString) {
        this.mStationLocalizationsString = stationLocalizationsString;
    }

    public Hashtable<String,String> getStationLocalizationsString() {
        return mStationLocalizationsString;
    }
    
	/**
	 * Linear scan of LOCALIZATION_IDS; null gives false.
	 */
	private boolean isLocalizationID (String str) {       
	       if(str!=null)
	       {
		       boolean isLocalizationID = false;
		       
		       for(int i=0; i<LOCALIZATION_IDS.length; i++)
		       {
		               if(str.equals(LOCALIZATION_IDS[i]))
		               {
		                       isLocalizationID = true;
		                       break;
		               }
		       }
		       return isLocalizationID;
	       }
	       return false;
	}



	public void setStatusMessage(String statusMessage) {
	    this.mStatusMessage = statusMessage;
	}

	public String getStatusMessage() {
	    return mStatusMessage;
	}
	
	public void setStatusCode(int statusCode) {
	    this.mStatusCode = statusCode;
	}

	public int getStatusCode() {
	    return mStatusCode;
	}
}
