/*
 * Walks an org.w3c.dom Document and feeds the strings it finds into an XmlContent sink.
 * parseXMLContent stores the sink in mXmlContent, which every helper reads, and then picks one
 * walker by the sink's runtime type. The walkers take tag names from the sink's getRoot,
 * getFirstNode and getMainLeaf and from public arrays on the content classes. Each value found
 * goes to handleElement as a key/value pair, and setMainLeafItems closes one record after a group
 * of pairs. getParser hands out one lazily created instance, so the sink is whichever one the last
 * parseXMLContent call set.
 */
package com.allemex.data.xml;

import android.util.Log;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class which parses XML-Documents (Android DOM) into XmlContent objects
 * 
 */
public final class Parser {
	private static Parser mParser;

	// Content object that receives the parsed values
	private XmlContent mXmlContent;

	/**
	 * Used to get the parser-object.
	 * @return the shared parser instance
	 */
	public static Parser getParser() {
		if (mParser == null) {
			mParser = new Parser();
		}
		return mParser;
	}

	/**
	 * The sink is stored first because every walker and helper reads it through getXmlContent. The
	 * first matching instanceof branch wins, so HtmlAdvertisement is tested before
	 * XmlAdvertisement, and a sink of none of these types leaves the document unread.
	 */
	public void parseXMLContent(XmlContent contentType, Document xmlDoc)
			throws ParserConfigurationException {
		setXmlContent(contentType);
		if (this.getXmlContent() instanceof XmlLoadingMessage) {
			getLoadingMessage(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlStationsList) {
			getStationsList(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlStationMount) {
			getStationMount(xmlDoc);
		} else if (this.getXmlContent() instanceof HtmlAdvertisement) {
			getAdvertisement(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlAdvertisement) {
			getXmlAdvertisement(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlThemeContentList) {
			getThemesList(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlStationLinks) {
			getStationLinks(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlLastSong) {
			getLastTenSongs(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlRssFeedsItem) {
			getRssFeeds(xmlDoc);
		} else if (this.getXmlContent() instanceof XmlAppTheme) {
			getAppTheme(xmlDoc);
		}
	}

	// Get list of stations
	private void getStationsList(Document doc) {
		// Plist layout: the root must match getRoot. The children of the first child named
		// getFirstNode are scanned for elements named getMainLeaf, and each non-empty child of
		// such an element is one record, closed by getKeyStringPairs.
		NodeList firstDictNode = getPlistNodes(doc, getXmlContent()
				.getFirstNode());
		if (firstDictNode != null) {
			for (int j = 0; j < firstDictNode.getLength(); j++) {
				Node item = firstDictNode.item(j);
				String itemNodeName = item.getNodeName();
				if (itemNodeName.equals(getXmlContent().getMainLeaf())) {
					if (item.hasChildNodes()) {
						// Found list of stations
						NodeList dictStations = item.getChildNodes();
						for (int k = 0; k < dictStations.getLength(); k++) {
							// Text nodes have no children, so whitespace between records is
							// skipped here.
							if (dictStations.item(k).hasChildNodes()) {
								getKeyStringPairs(dictStations.item(k),
										XmlStationsList.STATION_ELEMENTS[1],
										XmlStationsList.STATION_ELEMENTS[2]);
							}
						}

					}
				}
			}
		}
	}

	// Get list of themes
	public void getThemesList(Document doc) {
		// Same plist walk as getStationsList, with the theme key and value tag names. It is
		// public, so a direct call needs setXmlContent first.
		NodeList firstDictNode = getPlistNodes(doc, getXmlContent()
				.getFirstNode());
		if (firstDictNode != null) {
			for (int j = 0; j < firstDictNode.getLength(); j++) {
				Node item = firstDictNode.item(j);
				String itemNodeName = item.getNodeName();
				if (itemNodeName.equals(getXmlContent().getMainLeaf())) {
					if (item.hasChildNodes()) {
						// Found list of themes
						NodeList dictThemes = item.getChildNodes();
						for (int k = 0; k < dictThemes.getLength(); k++) {
							if (dictThemes.item(k).hasChildNodes()) {
								getKeyStringPairs(dictThemes.item(k),
										XmlThemeContentList.THEME_ELEMENTS[1],
										XmlThemeContentList.THEME_ELEMENTS[2]);
							}
						}
					}
				}
			}
		}
	}

	// Get station mountpoint
	private void getStationMount(Document doc) {
		// Expected nesting is root, then the getFirstNode child, then the getMainLeaf mount
		// element. The status child gives name/value pairs, and each server element gives its
		// attribute, its child values and the values of one nested element. Localization strings
		// are read from the root's children even when the mount element is missing.
		String tag = doc.getDocumentElement().getTagName();
		if (tag.equals(getXmlContent().getRoot())) {
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			Node aNode = getNode(nodeList, getXmlContent().getFirstNode());
			Node mountpoint = getNode(aNode, getXmlContent().getMainLeaf());
			if (mountpoint != null) {
				Node statusNode = getNode(mountpoint,
						XmlStationMount.STATUS_ELEMENTS[0]);
				getNameValuePairs(statusNode);
				Node serversNode = getNode(mountpoint,
						XmlStationMount.ROOT_ELEMENTS[2]);
				Node serverNode = getNode(serversNode,
						XmlStationMount.STATION_ELEMENTS[0]);
				// getNextNode skips siblings with other names, such as whitespace text, and null
				// ends the loop.
				while (serverNode != null) {
					getAttr(serverNode, XmlStationMount.STATION_ELEMENTS[1]);
					getNameValuePairs(serverNode);
					Node elementNode = getNode(serverNode,
							XmlStationMount.STATION_ELEMENTS[3]);
					getValueOfNodes(elementNode,
							XmlStationMount.STATION_ELEMENTS[4]);
					serverNode = getNextNode(serverNode,
							(XmlStationMount.STATION_ELEMENTS[0]));
				}
				// Name-value pairs directly below the mount-node
				getNameValuePairs(mountpoint);
			}
			// Get localization-strings
			getLocalizationStrings(nodeList);
		}

	}

	// Get the translated sentences
	private void getLocalizationStrings(NodeList nodeList) {
		// Starts at the first "string" child of the localization element and then takes every
		// following sibling, whatever its name. For each one, getAttr reports ("id", value), then
		// the id attribute paired with the element text is reported. A missing id makes
		// getNamedItem return null, which is caught and leaves attr null.
		Node bNode = getNode(nodeList, XmlStationMount.ROOT_ELEMENTS[6]);
		Node stringNode = getNode(bNode, "string");
		while (stringNode != null) {
			getAttr(stringNode, "id");
			String attr = null;
			if (stringNode.hasAttributes()) {
				NamedNodeMap attributes = stringNode.getAttributes();
				try {
					attr = attributes.getNamedItem("id").getNodeValue();
				} catch (NullPointerException e) {
					Log.e("Triton Parser.java",
							"Exception getLocalizationStrings: " + e);
				}
			}
			String attrVal = getLineContent(stringNode, "string");
			getXmlContent().handleElement(attr, attrVal);
			Node previousNode = stringNode;
			stringNode = previousNode.getNextSibling();
		}
	}

	// Get the loading messages
	private void getLoadingMessage(Document doc) {
		// Each root child named getFirstNode that has children becomes one key/value record. Other
		// children, including whitespace text, are ignored.
		String tag = doc.getDocumentElement().getTagName();
		if (tag.equals(getXmlContent().getRoot())) {
			NodeList childNodeList = doc.getDocumentElement().getChildNodes();
			for (int i = 0; i < childNodeList.getLength(); i++) {
				Node aNode = childNodeList.item(i);
				String childNodeName = aNode.getNodeName();
				if (childNodeName.equals(getXmlContent().getFirstNode())) {
					if (aNode.hasChildNodes()) {
						getKeyStringPairs(aNode,
								XmlLoadingMessage.STATION_ELEMENTS[0],
								XmlLoadingMessage.STATION_ELEMENTS[1]);
					}
				}
			}
		}
	}

	// Get HTML-Advertisements (Banner)
	private void getAdvertisement(Document doc) {
		// The anchor inside the body reports its SUB_ELEMENTS[4] attribute, and an image inside it
		// reports its SUB_ELEMENTS[5] attribute, each through getAttr. A missing body, anchor or
		// image ends the walk at that level.
		String tag = doc.getDocumentElement().getTagName();
		if (tag.equals(getXmlContent().getRoot())) {
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			Node headNode = getNode(nodeList, getXmlContent().getFirstNode());
			if (headNode != null) {
				getNode(headNode, HtmlAdvertisement.ELEMENTS[1]);
			}
			Node bodyNode = getNode(nodeList, HtmlAdvertisement.ELEMENTS[3]);
			if (bodyNode != null) {
				Node aNode = getNode(bodyNode, HtmlAdvertisement.ELEMENTS[4]);
				if (aNode != null) {
					getAttr(aNode, HtmlAdvertisement.SUB_ELEMENTS[4]);
					Node imgNode = getNode(aNode,
							HtmlAdvertisement.ELEMENTS[5]);
					if (imgNode != null) {
						getAttr(imgNode, HtmlAdvertisement.SUB_ELEMENTS[5]);
					}
				}
			}
		}
	}

	// Get XML-Advertisement
	private void getXmlAdvertisement(Document doc) {
		// Reports the url attribute of the image and link children of the first banner element
		// under each child's tag name. A missing child reports nothing, and a child without url is
		// still reported, with a null value.
		String tag = doc.getDocumentElement().getTagName();
		if (tag.equals(getXmlContent().getRoot())) {
			NodeList nodeList = doc.getDocumentElement().getChildNodes();
			Node bannerNode = getNode(nodeList,
					XmlAdvertisement.BANNER_ELEMENTS[0]);
			// Get banner-image
			Node imageNode = getNode(bannerNode,
					XmlAdvertisement.BANNER_ELEMENTS[1]);
			String attr = null;
			if (imageNode != null && imageNode.hasAttributes()) {
				NamedNodeMap attributes = imageNode.getAttributes();
				try {
					attr = attributes.getNamedItem("url").getNodeValue();
				} catch (NullPointerException e) {
					Log.e("Triton Parser.java",
							"Exception getXmlAdvertisement: " + e);
				}
				getXmlContent().handleElement(
						XmlAdvertisement.BANNER_ELEMENTS[1], attr);
			}
			// Get banner-link
			Node linkNode = getNode(bannerNode,
					XmlAdvertisement.BANNER_ELEMENTS[2]);
			if (linkNode != null && linkNode.hasAttributes()) {
				NamedNodeMap attributes = linkNode.getAttributes();
				// Reset so the image URL is not reported as the link when the link has no url
				// attribute.
				attr = null;
				try {
					attr = attributes.getNamedItem("url").getNodeValue();
				} catch (NullPointerException e) {
					Log.e("Triton Parser.java",
							"Exception getXmlAdvertisement2: " + e);
				}
				getXmlContent().handleElement(
						XmlAdvertisement.BANNER_ELEMENTS[2], attr);
			}
		}
	}

	// Get station-links
	private void getStationLinks(Document doc) {
		// The first root child named ROOT_ELEMENTS[0] gives name/value pairs, and
		// getNameValuePairs closes one record for it. If that child is absent, getNode returns
		// null and nothing is reported.
		if (doc.getDocumentElement() != null) {
			String tag = doc.getDocumentElement().getTagName();
			if (tag != null && tag.equals(getXmlContent().getRoot())) {
				NodeList nodeList = doc.getDocumentElement().getChildNodes();
				Node mobileNode = getNode(nodeList,
						XmlStationLinks.ROOT_ELEMENTS[0]);
				getNameValuePairs(mobileNode);
			}
		}
	}

	// Get last played songs
	private void getLastTenSongs(Document doc) {

		// There is no root-tag check here. Every child of the root, whitespace text included,
		// reports its timestamp attribute (null when absent), then its property children, and then
		// closes one record.
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			getAttr(aNode, XmlLastSong.NOWPLAYING_ELEMENTS[1]);
			// From the first property child, every later sibling is visited. Each reports ("name",
			// value) through getAttr and then its name attribute paired with its text.
			Node propertyNode = getNode(aNode,
					XmlLastSong.NOWPLAYING_ELEMENTS[3]);
			while (propertyNode != null) {
				getAttr(propertyNode, "name");
				String attr = null;
				if (propertyNode.hasAttributes()) {
					NamedNodeMap attributes = propertyNode.getAttributes();
					try {
						attr = attributes.getNamedItem("name").getNodeValue();
					} catch (NullPointerException e) {
						Log.e("Triton Parser.java",
								"Exception getLastTenSongs: " + e);
					}
				}
				String attrVal = getLineContent(propertyNode,
						XmlLastSong.NOWPLAYING_ELEMENTS[3]);
				getXmlContent().handleElement(attr, attrVal);
				try {
					propertyNode = propertyNode.getNextSibling();
				} catch (Exception e) {
					propertyNode = null;
				}
			}
			// Add last song
			getXmlContent().setMainLeafItems();
		}
	}

	// Get RSS-feeds
	private void getRssFeeds(Document doc) {
		// getPlistNodes returns null for another root tag or no channel: nothing is parsed then.
		NodeList channelNode = getPlistNodes(doc, getXmlContent()
				.getFirstNode());
		for (int i = 0; channelNode != null && i < channelNode.getLength(); i++) {
			Node aNode = channelNode.item(i);
			String rssFeedItemNodeName = aNode.getNodeName();
			// Matching ignores case. Each matched item becomes one record because
			// getNameValuePairs closes a record after reading its children.
			if (rssFeedItemNodeName != null
					&& rssFeedItemNodeName
							.equalsIgnoreCase(XmlRssFeedsItem.ROOT_ELEMENTS[1])) {
				getNameValuePairs(aNode);
			}
		}
	}

	private void getAppTheme(Document doc) {
		// The two root-level text elements are reported with their text, and the tabBar children
		// go through getNameValuePairs, which then calls setMainLeafItems and builds the theme. So
		// root-level values reach the theme only if they come before tabBar. Names match ignoring
		// case but are reported with the document's spelling.
		NodeList items = doc.getDocumentElement().getChildNodes();
		for (int i = 0; i < items.getLength(); i++) {
			Node aNode = items.item(i);
			String childNodeName = aNode.getNodeName();
			if (childNodeName
					.equalsIgnoreCase(XmlAppTheme.ROOT_ELEMENTS[0])
					|| childNodeName
							.equalsIgnoreCase(XmlAppTheme.ROOT_ELEMENTS[1])) {
				String lineContent = getLineContent(aNode, childNodeName);
				getXmlContent().handleElement(childNodeName, lineContent);
			} else if (childNodeName
					.equalsIgnoreCase(XmlAppTheme.ROOT_ELEMENTS[2])) {
				getNameValuePairs(aNode);
			}
		}
	}

	private void getValueOfNodes(Node node, String nodeName) {
		// Reports every child under nodeName. A child named nodeName gives its text, a true/false
		// element gives that word, and anything else, such as whitespace text, gives null.
		if (node != null && node.hasChildNodes()) {
			Node aNode = node.getFirstChild();
			while (aNode != null) {
				String content = getLineContent(aNode, nodeName);
				getXmlContent().handleElement(nodeName, content);
				aNode = aNode.getNextSibling();
			}
		}
	}

	private void getNameValuePairs(Node node) {
		// Reports each non-text child under its own tag name. Because getLineContent gets the
		// child's own name, the value is the concatenated child values, or "" when the child has
		// none.
		if (node != null && node.hasChildNodes()) {
			// Get information from the child elements
			NodeList items = node.getChildNodes();
			for (int k = 0; k < items.getLength(); k++) {
				Node mountItem = items.item(k);
				if (mountItem != null
						&& !"#text".equalsIgnoreCase(mountItem.getNodeName())) {
					String itemName = items.item(k).getNodeName();
					if (itemName != null) {
						// This child reports its url attribute instead of its text, and is skipped
						// when that attribute is absent.
						if (itemName
								.equalsIgnoreCase(XmlRssFeedsItem.RSS_FEEDS_ITEM_ELEMENTS[6])) {
							if (mountItem.hasAttributes()) {
								NamedNodeMap attributes = mountItem
										.getAttributes();
								try {
									String attr = attributes.getNamedItem("url")
											.getNodeValue();
									if (attr != null) {
										getXmlContent().handleElement(itemName,
												attr);
									}
								} catch (NullPointerException e) {
									Log.e("Triton Parser.java",
											"Exception getNameValuePairs: " + e);
								}
							}
						} else {
							String lineContent = getLineContent(mountItem,
									itemName);
							if (lineContent != null) {
								getXmlContent().handleElement(itemName,
										lineContent);
							}
						}
					}
				}
			}
			// Set values to correct objects
			if (this.getXmlContent() instanceof XmlStationLinks) {
				// For these three sink types each call closes one record. Other sinks, such as
				// XmlStationMount, keep collecting across calls.
				getXmlContent().setMainLeafItems();
			} else if (this.getXmlContent() instanceof XmlAppTheme) {
				getXmlContent().setMainLeafItems();
			} else if (this.getXmlContent() instanceof XmlRssFeedsItem) {
				getXmlContent().setMainLeafItems();
			}
		}
	}

	/**
	 * Searches one level only and returns the first child with exactly this name. It returns null
	 * when node is null, has no children or has no such child.
	 */
	private Node getNode(Node node, String nodeName) {
		Node namedNode = null;
		if (node != null && node.hasChildNodes()) {
			NodeList nodeList = node.getChildNodes();
			namedNode = getNode(nodeList, nodeName);
		}
		return namedNode;
	}

	/**
	 * Stops at the first match, so later elements with the same name are ignored. A null list
	 * gives null, and nodeName must not be null.
	 */
	private Node getNode(NodeList nodeList, String nodeName) {
		Node namedNode = null;
		if (nodeList != null) {
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node aNode = nodeList.item(i);
				String childNodeName = aNode.getNodeName();
				if (nodeName.equals(childNodeName)) {
					namedNode = aNode;
					break;
				}
			}
		}
		return namedNode;
	}

	/**
	 * Always reports (attrName, value), with null when the node has no attributes or lacks this
	 * one. node must not be null.
	 */
	private void getAttr(Node node, String attrName) {
		String attr = null;
		if (node.hasAttributes()) {
			NamedNodeMap attrs = node.getAttributes();
			try {
				attr = attrs.getNamedItem(attrName).getNodeValue();
			} catch (NullPointerException e) {
				Log.e("Triton Parser.java", "Exception getAttr: " + e);
			}
		}
		getXmlContent().handleElement(attrName, attr);
	}

	/**
	 * Returns the children of the first root child named nodeName, or null when the root tag
	 * differs from getRoot or no such child exists.
	 */
	private NodeList getPlistNodes(Document result, String nodeName) {
		String tag = result.getDocumentElement().getTagName();
		NodeList firstPlistNode = null;
		if (tag.equals(getXmlContent().getRoot())) {
			NodeList childNodeList = result.getDocumentElement()
					.getChildNodes();
			firstPlistNode = getNodes(childNodeList, nodeName);
		}
		return firstPlistNode;

	}

	private NodeList getNodes(NodeList nodeList, String nodeName) {
		NodeList dictNodes = null;
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node aNode = nodeList.item(i);
			if (nodeName.equals(aNode.getNodeName())) {
				dictNodes = aNode.getChildNodes();
				break;
			}
		}
		return dictNodes;
	}

	/**
	 * Pairs each key element with the next value element, skipping anything in between. Example:
	 * for children [text, key "Name", text, string "X"], m=1 gives "Name", m advances to 3, and
	 * handleElement("Name", "X") runs. The outer loop resumes after the value, so the value is
	 * never read as a key. A key with no later value is dropped.
	 */
	private void getKeyStringPairs(Node node, String key, String valueName) {
		NodeList keyOrString = node.getChildNodes();
		for (int m = 0; m < keyOrString.getLength(); m++) {
			Node keyNode = keyOrString.item(m);
			String keyContent = getLineContent(keyNode, key);
			if (keyContent != null) {
				String stringContent = null;
				// Look for the value element following the key
				while (m + 1 < keyOrString.getLength()) {
					m++;
					Node stringNode = keyOrString.item(m);
					stringContent = getLineContent(stringNode, valueName);
					if (stringContent != null) {
						break;
					}
				}
				if (keyContent != null && stringContent != null) {
					getXmlContent().handleElement(keyContent, stringContent);
				}
			}
		}
		// Set values to caller object
		if (this.getXmlContent() instanceof XmlStationsList) {
			getXmlContent().setMainLeafItems();
		} else if (this.getXmlContent() instanceof XmlThemeContentList) {
			getXmlContent().setMainLeafItems();
		} else if (this.getXmlContent() instanceof XmlLoadingMessage) {
			getXmlContent().setMainLeafItems();
		}
	}

	/**
	 * Moves past siblings until one has the given name and returns null at the end of the list.
	 * node itself is never returned.
	 */
	private Node getNextNode(Node node, String name) {
		Node nextNode = node;
		do {
			nextNode = nextNode.getNextSibling();
		} while (nextNode != null && !name.equals(nextNode.getNodeName()));
		return nextNode;
	}

	/**
	 * Returns the concatenated child values when node's name equals name, for example
	 * <key>ab</key> gives "ab" and an empty element gives "". A plist true or false element gives
	 * its tag name, and any other node gives null, which callers read as "not the wanted element".
	 */
	private String getLineContent(Node node, String name) {
		String content = null;
		String nodeName = node.getNodeName();
		if (name.equals(node.getNodeName())) {
			if (node.hasChildNodes()) {
				NodeList childNodes = node.getChildNodes();
				StringBuffer sb = new StringBuffer();
				for (int n = 0; n < childNodes.getLength(); n++) {
					Node mountNode = childNodes.item(n);
					sb.append(mountNode.getNodeValue());
				}
				content = sb.toString();
			} else {
				content = "";
			}
		} else if ("false".equals(nodeName) || "true".equals(nodeName)) {
			// plist boolean elements carry their value in the tag name
			content = nodeName;
		}
		return content;
	}

	public void setXmlContent(XmlContent xmlContent) {
		mXmlContent = xmlContent;
	}

	public XmlContent getXmlContent() {
		return mXmlContent;
	}
}
