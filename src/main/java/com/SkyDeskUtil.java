/*
 * Loads the zc raw resource into a Properties object and copies its URLs, service names and prefix
 * into ZOHOCreator's static settings, along with fixed CRM and contacts hosts. It returns the
 * loaded properties to the caller. The three logging methods have empty bodies, so calls to them
 * do nothing.
 */
package com;

import android.content.res.Resources;

import com.zoho.creator.a.R;
import com.zoho.creator.jframework.ZOHOCreator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SkyDeskUtil
{
	public static boolean supportGlobalSearch = false;
	public static boolean supportPushNotificationList = false;
	
	
	public static Properties initialization(Resources c)
	{
		Properties zcProps = new Properties();

		InputStream zcinputStream = c.openRawResource(R.raw.zc);
		// If load throws, only a stack trace is printed and the properties stay empty, so each
		// getProperty below returns null and that null is passed to the setter.
		try
		{
			zcProps.load(zcinputStream);
			zcinputStream.close();
		}
		catch (IOException e1)
		{
			e1.printStackTrace();
		}

		String CreatorURL = zcProps.getProperty("CreatorURL");

		Log(CreatorURL);
		
		
		ZOHOCreator.setCrmServiceName("SkyDeskCRM");
		
		ZOHOCreator.setCrmURL("crm.skydesk.jp");
		ZOHOCreator.setContactsURL("contacts.skydesk.jp");

		ZOHOCreator.setAccountsURL(zcProps.getProperty("AccountsURL"));
		ZOHOCreator.setCreatorURL(CreatorURL);
		// The condition compares two literals and is always true, so the export URL is always set
		// to CreatorURL.
		if("skydesk.jp".contains("skydesk"))
		{
			ZOHOCreator.setCreatorExportURL(CreatorURL);
		}
		ZOHOCreator.setServiceName(zcProps.getProperty("ServiceName"));
		ZOHOCreator.setServiceNameInUrl(zcProps.getProperty("ServiceDomainName"));
		ZOHOCreator.setPrefix(zcProps.getProperty("prefix"));
		return zcProps;
	}
	
	
	public static void Log(String string)
	{
	}
	
	public static void LogWebView(String string)
	{
	}
	
	
	public static void LogApi(String string)
	{
	}
}
