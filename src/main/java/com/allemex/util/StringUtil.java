/*
 * Stateless text helpers for version strings, vector serialization, time and date formatting and
 * color parsing. vectorToString and stringToVector form a pair that shares one delimiter.
 */
package com.allemex.util;

import android.graphics.Color;

import com.allemex.io.Connector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.http.impl.cookie.DateUtils;

public final class StringUtil
{
	private static String VECTOR_DELIMITER="VVVVV";
	public static int versionStringToInteger(String appversion)
	{
		
		int ver=0;
		if (appversion==null)
		{
			return 0;
		}
		for(int i=0;i<appversion.length();i++)
		{
			if(Character.isDigit(appversion.charAt(i)))
			{
				// Digits are summed, not concatenated, so "1.2.3" gives 6 and "1.5" also gives 6.
				// Non-digit characters are skipped.
				ver+=Integer.parseInt(""+appversion.charAt(i));
			}
		}
		return ver;
	}
	public static String getVersionString()
	{
		String ver="v";
		String appversion=Connector.APP_VERSION;
		for(int i=0;i<appversion.length();i++)
		{
			if(Character.isDigit(appversion.charAt(i)))
			{
				ver+=appversion.charAt(i);
			}
		}
		return ver;
	}
	public static String vectorToString(Vector<String>v)
	{
		StringBuffer sb=new StringBuffer();
		
		for(int i=0;i<v.size();i++)
		{
			sb.append(v.elementAt(i));
			// The delimiter also follows the last element, so ["a","b"] becomes "aVVVVVbVVVVV",
			// and an empty vector gives "".
			sb.append(VECTOR_DELIMITER);
		}
		
		return sb.toString();
	}
	public static Vector<String> stringToVector(String text)
	{
		Vector<String>v=null;
		
		if(text==null)
		{
			return v;
		}
		// split drops trailing empty strings, so the trailing delimiter adds no extra element,
		// while an empty input still yields a one-element vector holding "".
		String []values=text.split(VECTOR_DELIMITER);
		v=new Vector<String>();
		if(values!=null)
		{
			for(int i=0;i<values.length;i++)
			{
				v.add(values[i]);
			}
		}
		return v;
	}
	public static boolean isBinaryData(String data)
	{
		boolean ret=false;
		
		try
		{
			for(int i=0;i<data.length();i++)
			{
				// Any character above 127 counts as binary, and so does a null argument, because
				// its length call throws.
				if(data.charAt(i)>127)
				{
					ret=true;
					break;
				}
			}
		}
		catch(Exception e)
		{
			ret=true;
		}
		
		return ret;
	}
	public static String convertTimeStampToDateFormattedInHourMinute(String timeStamp)
	{
		Calendar calendar=Calendar.getInstance(TimeZone.getDefault());
		Date date=new Date();
		// The timestamp is in seconds and is scaled to milliseconds. Non-numeric input throws
		// NumberFormatException to the caller.
		date.setTime(1000l*Long.parseLong(timeStamp));
		calendar.setTime(date);
		StringBuffer sb=new StringBuffer();
		
		String hh=String.valueOf(calendar.get(Calendar.HOUR));
		String mn=String.valueOf(calendar.get(Calendar.MINUTE));
		String AM_PM=" ";
		
		if(calendar.get(Calendar.AM_PM)==Calendar.AM)
		{
			AM_PM=" AM";
		}
		else if(calendar.get(Calendar.AM_PM)==Calendar.PM)
		{
			AM_PM=" PM";
		}
		
		if(hh!=null && hh.length()==1)
		{
			hh="0"+hh;
        }
		if(mn!=null && mn.length()==1)
		{
			mn="0"+mn;
        }
		
		// Calendar.HOUR reports noon as 0, so "00" with PM becomes "12", as in "12:05 PM", while
		// midnight stays "00:05 AM".
		if(hh.indexOf("00")>=0 && AM_PM.indexOf("PM")>=0)
		{
			hh="12";
		}
		
		sb.append(hh);
		sb.append(":");
		sb.append(mn);
		sb.append(AM_PM);
		
		return sb.toString();
	}
	public static String StringToDate(String dateToParse)
    {
		try
		{
            // Any parse or format failure is swallowed, and the input string is returned
            // unchanged.
            Date d=DateUtils.parseDate(dateToParse);
            SimpleDateFormat dfa=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
            dateToParse=dfa.format(d);
            
		}catch(Exception e)
        {
        }
        
        return dateToParse;
    }
	public static int stringColorToIntColor(String color)
	{
		int c=0;
		
		if(color!=null)
		{
			// default value
			c=0xFF000000;
			
			// A null color gives 0, while text that fails to parse, such as "255,0" with no third
			// part, keeps the opaque black default.
			try
			{
				String [] rgb=color.split(",");
				int r=Integer.parseInt(rgb[0]);
				int g=Integer.parseInt(rgb[1]);
				int b=Integer.parseInt(rgb[2]);
				c=Color.rgb(r, g, b);
			}
			catch(Exception e)
			{
				
			}
		}
		return c;
	}
	
	public static String replaceAll(String src,char tobeReplaced,char replacedBy)
	{
		if(src!=null)
		{
			StringBuffer ret=new StringBuffer(src);
			
			for(int i=0;i<ret.length();i++)
			{
				if(ret.charAt(i)==tobeReplaced)
				{
					ret.setCharAt(i, replacedBy);
				}
			}
			src=ret.toString();
		}
		return src;
	}
}
