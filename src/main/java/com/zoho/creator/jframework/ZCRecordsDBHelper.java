package com.zoho.creator.jframework;

import java.util.HashMap;
import java.util.List;

/**
 * The app's local store: reports saved for offline use, the search and filter history, and form
 * entries submitted while offline. The app hands its implementation to
 * ZOHOCreator.setRecordsDBHelper.
 */
public interface ZCRecordsDBHelper {

	String getSavedViewTableName(String appLinkName, String appOwner, String viewLinkName);

	HashMap<String, HashMap<String, String>> getDownloadedViewDetails(String detailsTableName);

	void updateValuesInOfflineViewsDetailTable(String detailsTableName, String value, String columnName,
			String viewTableName);

	void setIsDownloadCompletionViewedByUserInViewTable(String viewTableName, boolean isViewed);

	HashMap<Integer, HashMap<String, String>> getSearchFilterHistoryInTable(String appLinkName, String appOwner,
			String viewLinkName);

	void insertSearchFilterHistoryInTable(String appLinkName, String appOwner, String viewLinkName,
			String searchCriteria, String filterCriteria, String time);

	void deleteOldEntry(HashMap<String, String> historyDetails);

	HashMap<String, String> readValuesFromOfflineSubmissionsTable(String tableName);

	/** The rows of a report's stored table, by column name, in record order. */
	List<HashMap<String, String>> getRecordsFromTable(String tableName);

	void deleteTable(String tableName);
}
