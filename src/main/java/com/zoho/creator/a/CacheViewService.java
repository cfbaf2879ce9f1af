package com.zoho.creator.a;

import android.app.IntentService;
import android.content.Intent;

import com.zoho.creator.jframework.ZCView;

/**
 * Keeps a copy of a report opened from its section (user object "CACHEDZCVIEW") in the local
 * database, in the table that the intent's category names, listed in auto_cache_view_details.
 */
public class CacheViewService extends IntentService {

	public CacheViewService() {
		super("CacheViewService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ZCView view = (ZCView) MobileUtil.getUserObject("CACHEDZCVIEW");
		if (view == null || intent.getCategories() == null || intent.getCategories().isEmpty()) {
			return;
		}
		StoreRecordsInDBService.storeRecords(this, new ZCView(view.getAppOwner(), view.getAppLinkName(), view.getType(),
				view.getComponentName(), view.getComponentLinkName()), intent.getCategories().iterator().next(),
				"auto_cache_view_details", Integer.MAX_VALUE);
	}
}
