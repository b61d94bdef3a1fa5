package com.allemex.data.xml;

import android.util.Log;

import com.allemex.domain.RssFeedsItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * RSS feed item XML parsing
 */
public class XmlRssFeedsItem implements XmlContent {

    // XML root
    public static final String XML_ROOT = "rss";
    // The root elements of the XML
    public static String [] ROOT_ELEMENTS = { "channel", "item" };
    //The children of feed element
    public static String [] CHANNEL_ELEMENTS = { "title", "link", "description", "language" };
    //The children of item element
    public static String [] RSS_FEEDS_ITEM_ELEMENTS = { "title", "link", "description", "pubDate", "dc:creator", "content:encoded" , "media:thumbnail"};

    /** The list of RSS feed items */
    private Vector<RssFeedsItem> mRssFeeds;
    /** RSS feed item configuration */
    private Hashtable<String,String> mRssFeedsItemElements;
    /** The title (item) */
    private String mTitle;
    /** The content (item) */
    private String mContent;
    /** The description (item) */
    private String mDescription;
    /** The link (item) */
    private String mLink;
    /** The pubDate (item) */
    private long mTimestamp;
   
    /** Creator (item) */
    private String mCreator;
    /** Thumbnail URL  (item)*/
    private String mThumbnailUrl;
    
    // RSS dates use English day and month names
    private final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

    /**
     * Parse the XML document containing the rss feed contents
     * @param xmlDoc The xmlDoc parsed document
     * @return The rss feed's object
     */
    public Vector<RssFeedsItem> getRssFeedsConfig(Document xmlDoc) {
        // Fresh containers on each call, so one instance can be reused for several documents.
        mRssFeeds = new Vector<RssFeedsItem>();
        mRssFeedsItemElements = new Hashtable<String, String>();
        Parser parser = Parser.getParser();

        try {
            parser.parseXMLContent(this, xmlDoc);

        } catch (ParserConfigurationException e) {
            // On a configuration failure the list holds only the items completed so far, possibly
            // none.
            Log.e("XmlRssFeedsItem", "ParserConfigurationException : " + e);
        }

        // Return the rss feed items list
        return mRssFeeds;
    }

    /**
     * Parse the item configuration
     * @param attrKey The item element key
     * @param attrValue The item element value
     */
    private void setRssFeedsItemConfiguration(String attrKey, String attrValue) {
        // Values are keyed by exact element name, so a repeated element within one item keeps only
        // the last value.
        mRssFeedsItemElements.put(attrKey, attrValue);
    }

    /** Set the feed feed items */
    private void setRssFeedsItemElements() {
        // Get the feed feed attributes
        mTitle = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[0]);
        mLink = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[1]);
        mDescription = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[2]);
        // Parsed separately because mTimestamp must be a number; e.g. "Tue, 10 Jun 2003 04:00:00
        // GMT" gives epoch milliseconds.
        String pubDate = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[3]);
        mCreator = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[4]);
        mContent = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[5]);
        mThumbnailUrl = mRssFeedsItemElements.get(RSS_FEEDS_ITEM_ELEMENTS[6]);
        
        Date date = null;
        // An item with a missing or unparsable date has no timestamp (0).
        mTimestamp = 0;
        if(pubDate != null){
        	pubDate = pubDate.trim();
	        try {
	        	date = DATE_FORMAT.parse(pubDate);
	        	mTimestamp = date.getTime();
			} catch (ParseException e) {
				Log.e("XmlParsing", "BAd date format");
			}
        }
        
        // Trimming removes whitespace around CDATA or indented text values; absent elements stay
        // null.
        if(mTitle != null){
        	mTitle=mTitle.trim();
        }
        if(mLink != null){
        	mLink=mLink.trim();
        }
        if(mDescription != null){
        	mDescription=mDescription.trim();
        }
        if(mCreator != null){
        	mCreator=mCreator.trim();
        }
        if(mContent != null){
        	mContent=mContent.trim();
        }
        if(mThumbnailUrl != null){
        	mThumbnailUrl=mThumbnailUrl.trim();
        }
        

        // Add the item to the feed items list
        addRssFeedsItem();

        // Clear the hashtable for the next item
        mRssFeedsItemElements.clear();
    }

    /**
     * Add a rss feed item to the list of items
     */
    private void addRssFeedsItem() {
        // Create an instance of rss feed item
    	RssFeedsItem rssFeedsItem = new RssFeedsItem();

        // Set the rss feed item attributes
    	 rssFeedsItem.setTitle(mTitle);
    	 rssFeedsItem.setLink(mLink);
    	 rssFeedsItem.setDescription(mDescription);
    	 rssFeedsItem.setCreator(mCreator);
    	 rssFeedsItem.setContent(mContent);
    	 rssFeedsItem.setThumbnailUrl(mThumbnailUrl);
    	 // A new item object is built per call, so items in the list do not share state.
    	 rssFeedsItem.setTimestamp(mTimestamp);

        // Add the item to the list
    	 mRssFeeds.addElement(rssFeedsItem);
    }

    @Override
    public void setMainLeafItems() {
        setRssFeedsItemElements();
    }

    @Override
    public String getRoot() {
        return XML_ROOT;
    }

    @Override
    public String getFirstNode() {
        return ROOT_ELEMENTS[0];
    }
    

    @Override
    public String getMainLeaf() {
    	// No main leaf is named here; item boundaries come from the parser's own handling of
    	// ROOT_ELEMENTS.
    	return null;
    }

    @Override
    public void handleElement(String attrKey, String attrValue) {
        setRssFeedsItemConfiguration(attrKey, attrValue);
    }
}
