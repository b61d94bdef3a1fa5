package com.allemex.data.xml;

import com.allemex.domain.Advertisement;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Handle the response from Advertisement service and create an
 * {@link Advertisement} instance
 */
public class HtmlAdvertisement implements XmlContent {

	/** The Constant XML_ROOT. */
	public static final String XML_ROOT = "html";
	/** The Constant SUB_ELEMENTS (attributes). */
	public static String[] SUB_ELEMENTS = {
			"id",
			"content",
			"name",
			"style",
			"href",
			"src",
	};
	/**
	 * Tag names; getFirstNode relies on "head" staying at index 0.
	 */
	public static String[] ELEMENTS = { "head", // <head>
			"meta", // <meta>
			"title",// <title>
			"body", // <body>
			"a", // <a>
			"img" // <img>
	};
	/** The advertisement. */
	private Advertisement mAdvertisement;

	/**
	 * Permet de recuperer l'unique instance de type Advertisement
	 * 
	 * @param doc
	 *            The document.
	 * @return the advertisement
	 */
	public Advertisement getAdvertisement(Document doc) {
		// A ParserConfigurationException is swallowed, so the result may be null or only partly
		// filled.
		Parser parser = Parser.getParser();
		try {
			parser.parseXMLContent(this, doc);
		}
		catch (ParserConfigurationException e) {
		}
		// Null when the document produced no elements; the field is never reset, so a reused
		// instance keeps values from an earlier parse.
		return mAdvertisement;
	}

	/**
	 * Sets the advertisement config.
	 * 
	 * @param attrKey
	 *            the attr key
	 * @param attrValue
	 *            the attr value
	 */
	private void setAdvertisementConf(String attrKey, String attrValue) {
		// The ad object is created on the first attribute seen, so even unrelated attributes yield
		// an empty advertisement.
		if (mAdvertisement == null) {
			mAdvertisement = new Advertisement();
		}
		// Indexes 4 and 5 of SUB_ELEMENTS are "href" and "src"; reordering that array changes
		// which attribute sets which link.
		if (attrKey.equalsIgnoreCase(SUB_ELEMENTS[4])) { //it is a node href 
			mAdvertisement.setAdLink(attrValue);
		}
		else if (attrKey.equalsIgnoreCase(SUB_ELEMENTS[5])) {
			// it's a node img
			mAdvertisement.setImageLink(attrValue);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void setMainLeafItems() {
		//no item 
	}

	/** {@inheritDoc} */
	@Override
	public String getRoot() {
		return XML_ROOT;
	}

	/** {@inheritDoc} */
	@Override
	public String getFirstNode() {
		return ELEMENTS[0];
	}

	/** {@inheritDoc} */
	@Override
	public String getMainLeaf() {
		return null;
	}

	/** {@inheritDoc} */
	@Override
	public void handleElement(String attrKey, String attrValue) {
		setAdvertisementConf(attrKey, attrValue);
	}
}
