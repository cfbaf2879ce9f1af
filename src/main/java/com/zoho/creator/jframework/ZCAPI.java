package com.zoho.creator.jframework;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Object of this class will hold the information about the API and save error log required information by Zoho Creator apis.
 * Also used to get the error log file.
 */
public class ZCAPI {

    /*
    Constants from API names which shall be used while setting the api name to ZCAPI object
     */
    public static final String APPLICATION_LIST_API = "Application List";
    public static final String SHARED_APPS_LIST_API = "Shared Application List";
    public static final String FORM_LOAD_API = "Load Form";
    public static final String REPORT_LOAD_API = "Load Report";
    public static final String NAVIGATION_LIST_API = "Navigation List";
    public static final String SECTION_LIST_API = "Section List";
    public static final String FORM_SUBMIT_API = "Submit Form";
    public static final String FORM_EDIT_API = "Edit Form";
    public static final String FILE_UPLOAD_API = "File Upload";
    public static final String DOWNLOAD_FILE_API = "Download File";
    public static final String LOOKUP_API = "Lookup";
    public static final String GLOBAL_SEARCH_API = "Global Search";
    public static final String GLOBAL_SEARCH_LOAD_MORE_API = "Global Search Load More";
    public static final String PIVOT_VIEW_API = "Pivot View";
    public static final String REPORT_SUB_FORM_API = "Subform View";
    public static final String RECORD_COUNT_API = "Record Count";
    public static final String HTML_VIEW_API = "Html View";
    public static final String EXPORT_DATA_API = "Export Data";
    public static final String CRM_LOOKUP_API = "CRM Lookup";
    public static final String CRM_LOOKUP_BY_RECORD_ID_API = "CRM Lookup By Record ID";
    public static final String SHARE_COMPONENTS_API = "Share Components";
    public static final String CUSTOM_ACTION_API = "Custom Action";
    public static final String FORM_BULK_EDIT_API = "Bulk Edit Form";
    public static final String DELUGE_API = "Deluge";
    public static final String PUSH_NOTIFICATION_API = "Push Notification";
    public static final String ENABLE_DISABLE_PUSH_NOTIFICATION_API = "Enable/Disable Push Notification";
    public static final String XML_WRITE_API = "Xml Write";

    /*
   Log directory and final file names
    */
    public static final String USER_ACCESSED_INFO_STORED_DIRECTORY = "zcUserAccessedInfo";
    /**
     * Only the base name below is matched, as a prefix, to tell the merged file apart. Per-request
     * log names must never start with it.
     */
    public static final String USER_ACCESSED_INFO_FINAL_FILE_FILENAME_WITH_EXTENSION = "Error_Logs.txt";
    public static final String USER_ACCESSED_INFO_FINAL_FILE_FILENAME = "Error_Logs";


    /*Name of the API which was called*/
    private String apiName = null;

    /*App Link Name of the API */
    private String appLinkName = null;

    /*App Owner of the used API */
    private String appOwner = null;

    /*Component type of the component used in the API. Example Form. */
    private String componentType = null;

    /*Component Link Name of the component used in the API */
    private String componentLinkName = null;

    /*In Some cases, extra information will be used to provide as a part of log file. So, need to store the information so that can be written into the file*/
    private String extraInfo = null;

    /**
     * Constructor which initializes the necessary details of the API
     * @param apiName
     * @param appLinkName
     * @param appOwner
     * @param componentType
     * @param componentLinkName
     * @param extraInfo
     */
    public ZCAPI(String apiName,String appLinkName,String appOwner,String componentType,String componentLinkName,String extraInfo) {
        this.apiName = apiName;
        this.appLinkName = appLinkName;
        this.appOwner = appOwner;
        this.componentType = componentType;
        this.componentLinkName = componentLinkName;
        this.extraInfo = extraInfo;
    }

    /**
     * Used to set the name of the API
     *
     * @param apiName
     */
    public void setApiName(String apiName){
        this.apiName = apiName;
    }

    /**
     * Used to set the app link name of the app
     * @param appLinkName
     */
    public void setAppLinkName(String appLinkName){
        this.appLinkName = appLinkName;
    }

    /**
     * Used to set the app owner of the app
     * @param appOwner
     */
    public void setAppOwner(String appOwner){
        this.appOwner = appOwner;
    }

    /**
     * Used to set the component type of the component used in the API
     * @param componentType
     */
    public void setComponentType(String componentType){
        this.componentType = componentType;
    }

    /**
     * Used to set the component link name of the component used in the API
     * @param componentLinkName
     */
    public void setComponentLinkName(String componentLinkName){
        this.componentLinkName = componentLinkName;
    }

    /**
     * Used to get the name of the API
     */
    public String getApiName(){
        return apiName;
    }

    /**
     * Used to get the app link name of the app
     */
    public String getAppLinkName(){
        return appLinkName;
    }

    /**
     * Used to get the app owner of the app
     */
    public String getAppOwner(){
        return appOwner;
    }

    /**
     * Used to get the component type of the component
     */
    public String getComponentType(){
        return componentType;
    }

    /**
     * Used to get the component link name of the component
     */
    public String getComponentLinkName(){
        return componentLinkName;
    }

    /**
     * Used to get the details which will be present in the log file
     */
    public String getZCAPIDetails(){
        // "API" is always written, and shows "null" when apiName is unset. Every other field is
        // added only when it is non-null. extraInfo is appended last with no trailing newline.
        String apiDetails = "-----SUPPORT INFORMATION-----\n";
        apiDetails += "API: " + apiName + "\n";
        if(appLinkName != null){
            apiDetails += "APP LINK NAME: " + appLinkName + "\n";
        }

        if(appOwner != null){
            apiDetails += "APP OWNER: " + appOwner + "\n";
        }

        if(componentType != null){
            apiDetails += "COMPONENT TYPE: " + componentType + "\n";
        }

        if(componentLinkName != null){
            apiDetails += "COMPONENT LINK NAME: " + componentLinkName + "\n";
        }

        if(extraInfo != null){
            apiDetails += "EXTRA INFORMATION:\n" + extraInfo;
        }

        return apiDetails;
    }

    /**
     * Used to get the message which will be written into a user accessed info log file
     * @param url
     * @param response
     * @param responseObtainedTime
     * @param responseStatusCode
     */
    public static String getUserAccessedInfoStringToWrite(String url,String response,String responseObtainedTime,int responseStatusCode){
        String messageToWrite = "--------------LOG DETAILS---------------\n\n";

        // Layout is the URL, the time, the status code, then a marker line, followed by the raw
        // response body.
        messageToWrite += url + "\n\n Occurred time "+responseObtainedTime+" \n Status Code:" + responseStatusCode + " \n\n -----OBTAINED RESPONSE----- \n";

        messageToWrite += response;

        return messageToWrite;
    }

    /**
     * Used to write the message into a new timestamped log file in the user accessed info directory
     * @param messageToWrite
     */
    public static void writeUserAccessedInfoInFile(String messageToWrite){
        // When the files directory is "/", nothing is written. Every file method in this class
        // uses the same guard.
        if(!ZOHOCreator.getFilesDir().equals("/")){
            FileOutputStream fileOutputStream = null;
            try{
                File zcUserAccessedInfoDirectory = new File(ZOHOCreator.getFilesDir(),USER_ACCESSED_INFO_STORED_DIRECTORY);
                if(!zcUserAccessedInfoDirectory.exists()){
                    zcUserAccessedInfoDirectory.mkdirs();
                }

                // Pruning runs before the new file exists, so the log about to be written is never
                // the one removed.
                deleteUserAccessedInfoFilesIfLimitCrossed();

                // The millisecond timestamp in the name is what the prune and merge code parse
                // back to find the oldest file. Two writes in the same millisecond share a name,
                // and the second replaces the first because append is false.
                String fileName = "zcuser_errorlog_" + System.currentTimeMillis()+".txt";

                File fileToWrite = new File(ZOHOCreator.getFilesDir(),USER_ACCESSED_INFO_STORED_DIRECTORY + File.separator + fileName);
                fileOutputStream = new FileOutputStream(fileToWrite,false);
                // getBytes() encodes with the platform default charset.
                fileOutputStream.write(messageToWrite.getBytes());
                // The finally block closes again so the stream is released when write throws. A
                // second close on a closed stream has no effect.
                fileOutputStream.close();

            }catch (Exception exception){

                exception.printStackTrace();

            }finally {

                if(fileOutputStream != null){
                    try{
                        fileOutputStream.close();
                    }catch (Exception exception){
                        //nothing
                    }
                }
            }
        }

    }

    /**
     * delete the oldest created file if directory contains 10 or more files
     */
    public static void deleteUserAccessedInfoFilesIfLimitCrossed(){
        if(!ZOHOCreator.getFilesDir().equals("/")){
            try{
                File zcUserAccessedInfoFile = new File(ZOHOCreator.getFilesDir(),USER_ACCESSED_INFO_STORED_DIRECTORY);
                if(zcUserAccessedInfoFile.exists()){
                    File listOfFiles[] = zcUserAccessedInfoFile.listFiles();
                    File fileToDelete = null;
                    long acceptableTime = -1;
                    // The threshold counts every entry, including Error_Logs.txt and any
                    // subdirectory, although only timestamped regular files can be deleted.
                    if(listOfFiles.length >= 10){
                        for(int i=0;i<listOfFiles.length;i++){
                            File fileToRead = listOfFiles[i];
                            if(fileToRead.isFile()){
                                String name = fileToRead.getName();
                                // Error_Logs.txt carries no timestamp and is kept out of the
                                // oldest-file search.
                                if(!name.startsWith(USER_ACCESSED_INFO_FINAL_FILE_FILENAME)){//final logs file present in the directory to be neglected
                                    // For "zcuser_errorlog_12345.txt" this takes the text between
                                    // the last "_" and the first ".", giving "12345". Any name not
                                    // in this form makes parseLong throw, which ends the scan in
                                    // the catch below with nothing deleted.
                                    String timeInMilliSec = name.substring(name.lastIndexOf("_")+1,name.indexOf("."));
                                    long timeInMilliSecLong = Long.parseLong(timeInMilliSec);
                                    // The null check seeds the minimum with the first candidate,
                                    // because acceptableTime starts at -1.
                                    if(fileToDelete == null || timeInMilliSecLong < acceptableTime){
                                        acceptableTime = timeInMilliSecLong;
                                        fileToDelete = fileToRead;
                                    }

                                }
                            }
                        }
                        if(fileToDelete != null && fileToDelete.exists()){
                            // At most one file is removed per call.
                            fileToDelete.delete();
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


    }

    /**
     * delete all the files in the zcUserAccessedInfo directory
     */
    public static void deleteAllUserAccessedInfoFiles(){
        if(!ZOHOCreator.getFilesDir().equals("/")){
            try{
                File zcUserAccessedInfoFile = new File(ZOHOCreator.getFilesDir(),USER_ACCESSED_INFO_STORED_DIRECTORY);
                if(zcUserAccessedInfoFile.exists()){
                    File listOfFiles[] = zcUserAccessedInfoFile.listFiles();
                    // This also removes Error_Logs.txt. Subdirectories are left in place.
                    for(int i=0;i<listOfFiles.length;i++){
                        File fileToRead = listOfFiles[i];
                        if(fileToRead.isFile()){
                            fileToRead.delete();
                        }
                    }
                }
            }catch (Exception exception){
                exception.printStackTrace();
            }

        }
    }

    /**
     * Return the absolute path of the filepath where the user accessed informations are present
     */
    public static String getFilePathOfUserAccessedInformations(){
        if(!ZOHOCreator.getFilesDir().equals("/")){

            try{
                File zcUserAccessedInfoFile = new File(ZOHOCreator.getFilesDir(),USER_ACCESSED_INFO_STORED_DIRECTORY);
                if(zcUserAccessedInfoFile.exists()){
                    // Each pass rebuilds Error_Logs.txt from every remaining request log. If the
                    // result is 5 MB or more, the oldest log is deleted and the file is built
                    // again.
                    while (true){//used because when the file size of the final file is greater than 5mb then the final file will get regenerated and steps repeated until the final file size is less than 5MB

                        File fileToReturn = new File(ZOHOCreator.getFilesDir(),USER_ACCESSED_INFO_STORED_DIRECTORY + File.separator + USER_ACCESSED_INFO_FINAL_FILE_FILENAME_WITH_EXTENSION);
                        // Listing may or may not include Error_Logs.txt depending on the pass. It
                        // is skipped by name either way.
                        File listOfFiles[] = zcUserAccessedInfoFile.listFiles();
                        // append false truncates, so the merged file never accumulates content
                        // from earlier passes.
                        PrintWriter pw = new PrintWriter(new FileWriter(fileToReturn, false));

                        File oldestFile = null;
                        long oldFileTime = -1;

                        for(int i=0;i<listOfFiles.length;i++){
                            File fileToWrite = listOfFiles[i];
                            if(fileToWrite.isFile()){
                                String name = fileToWrite.getName();
                                if(!name.startsWith(USER_ACCESSED_INFO_FINAL_FILE_FILENAME)){
                                    String responseDataReadFromFileToWrite = ZOHOCreator.readResponseFromFile(fileToWrite);
                                    // Each log is preceded by three newlines to separate entries
                                    // in the merged file.
                                    pw.append("\n\n\n");
                                    pw.append(responseDataReadFromFileToWrite);
                                    String timeInMilliSec = name.substring(name.lastIndexOf("_")+1,name.indexOf("."));
                                    long timeInMilliSecLong = Long.parseLong(timeInMilliSec);
                                    // The oldest file is tracked only among logs merged in this
                                    // pass. That is the one dropped if the size check fails.
                                    if(oldestFile == null || timeInMilliSecLong < oldFileTime){
                                        oldFileTime = timeInMilliSecLong;
                                        oldestFile = fileToWrite;

                                    }
                                }

                            }
                        }
                        pw.close();

                        //checking the file size as we are collecting all the error log files(whose size is less) and pasting them in to one final file (i.e. Error_Logs.txt). So it is possible that the size increases more than the limit. So making sure that it will be less than 5MB
                        if(fileToReturn.exists()){
                            // Integer division rounds down: 4,999,999 bytes gives 4 and the path
                            // is returned, while 5,000,000 bytes gives 5 and triggers another
                            // pass.
                            long fileSizeInMB = fileToReturn.length()/(1000000); //megabyte can be 1024*1024 bytes. But can avoid and directly use 1000.000
                            if(fileSizeInMB < 5) {
                                return fileToReturn.getAbsolutePath();
                            }else{
                                //If greater than 5 MB then the oldest file will get deleted and then the 'while(true)' loop will get continued.
                                if (oldestFile != null && oldestFile.exists()) {
                                    // The next pass regenerates Error_Logs.txt without the deleted
                                    // log.
                                    oldestFile.delete();
                                }

                            }
                        }else{
                            // If the merged file is missing after writing, the result is null.
                            return null;
                        }
                    }


                }
            }catch (Exception exception){
                exception.printStackTrace();
            }

        }
        // Also reached when the files directory is "/", when the log directory does not exist, or
        // after a caught exception.
        return null;
    }
}
