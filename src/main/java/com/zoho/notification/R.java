package com.zoho.notification;

/**
 * Wrapper class for application resources. Add constant entries for every resource you want to use 
 * in your application modules
 *
 */
public final class R {
    public static final class string {
        public static final int app_name=2131165202;
        public static final int hello_world=2131165635;
        public static final int menu_settings=2131165248;
    }
}
