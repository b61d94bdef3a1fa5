package com.allemex.data.xml;

/**
 * Target contract for Parser: names which tags to look for, receives each key/value through
 * handleElement and marks the end of one item with setMainLeafItems.
 */
public interface XmlContent {
	/**
	 * Get XML-root.
	 * 
	 * @return The main string for XML parsing.
	 */
	public String getRoot();

	/**
	 * Get XML-key for first-node.
	 * 
	 * @return The first node-element of the xml-document.
	 */
	public String getFirstNode();

	/**
	 * Get the key for the information-leaf.
	 * 
	 * @return The name of the information-element, if has child.
	 */
	public String getMainLeaf();

	/**
	 * Create an object/string from given values.
	 * 
	 * @param attrKey
	 * @param attrValue
	 */
	public void handleElement(String attrKey, String attrValue);

	/**
	 * Get the values for the information items in a leaf.
	 * 
	 */
	public void setMainLeafItems();
}
