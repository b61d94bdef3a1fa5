package com.allemex.data.xml;

import com.allemex.domain.Advertisement;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * The class which parses a single XML-Document with the advertisement
 * configurations
 * 
 */
public final class XmlAdvertisement implements XmlContent {
	/**
	 * Root tag that must match, or getXmlAdvertisement parses nothing.
	 */
	public static final String XML_ROOT = "adserver-response";
	public static String[] BANNER_ELEMENTS = { "banner-info", "image", "link",
			"alttext" };
	private Advertisement mAdvertisement;

	// Parse the xml-document
	public Advertisement getAdvertisement(Document doc) {
		// Uses the shared Parser, so it must not run alongside another parse.
		Parser parser = Parser.getParser();
		try {
			parser.parseXMLContent(this, doc);
		} catch (ParserConfigurationException e) {
			// do nothing
		}
		// Null when neither image nor link was delivered.
		return mAdvertisement;
	}

	// Set the advertisement tokens that were found
	private void setAdvertisementConf(String attrKey, String attrValue) {
		// Created on first value, so a response without values returns null.
		if (mAdvertisement == null) {
			mAdvertisement = new Advertisement();
		}
		// Keys other than image and link are ignored.
		if (attrKey.equalsIgnoreCase(BANNER_ELEMENTS[1])) {
			mAdvertisement.setImageLink(attrValue);
		} else if (attrKey.equalsIgnoreCase(BANNER_ELEMENTS[2])) {
			mAdvertisement.setAdLink(attrValue);
		}
	}

	@Override
	public void setMainLeafItems() {
		// values are set directly in handleElement()
	}

	@Override
	public String getRoot() {
		return XML_ROOT;
	}

	@Override
	public String getFirstNode() {
		return null; // First node is not used in this xml-file
	}

	@Override
	public String getMainLeaf() {
		return BANNER_ELEMENTS[0];
	}

	@Override
	public void handleElement(String attrKey, String attrValue) {
		setAdvertisementConf(attrKey, attrValue);
	}
}
