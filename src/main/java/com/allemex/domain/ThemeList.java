/*
 * Ordered list of themes that can find one theme by its name.
 */
package com.allemex.domain;

import java.util.ArrayList;
import java.util.Iterator;

public class ThemeList extends ArrayList<ThemeContent>{
	
	private static final long serialVersionUID = 1907783293157204856L;
	
	public ThemeList(){
	}
	
	/**
	 * Return a theme that matches theme name.
	 */	
	public ThemeContent getThemeContent(String themeName){
		ThemeContent themeContent, ret = null;
		for (Iterator<ThemeContent> iterator = this.iterator(); iterator.hasNext(); ) {
			themeContent = (ThemeContent) iterator.next();
			// Null entries and unnamed themes are skipped. With duplicate names the earliest match
			// wins, and null comes back when nothing matches or themeName is null.
			if (themeContent != null && themeContent.getThemeName() != null && themeContent.getThemeName().equalsIgnoreCase(themeName)){
				ret = themeContent;
				break;
			}
		}		
		return ret;
	}
}
