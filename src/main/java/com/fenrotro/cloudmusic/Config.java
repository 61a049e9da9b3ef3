package com.fenrotro.cloudmusic;

/**
 * Every value here is a static final String constant, so the compiler copies it into each class
 * that uses it. After changing one, rebuild every user.
 */
public class Config {

    /**
     * Names the cloud server every cloud URL goes to, as scheme and host (for example
     * http://127.0.0.1:8080). When it is set, url() puts it in place of each real host.
     */
    public static final String SERVER_PROPERTY = "cloudmusic.server";

    /**
     * The given cloud URL, or the same path on the server that SERVER_PROPERTY names.
     */
    public static String url(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        return server == null ? url : server + url.substring(url.indexOf('/', "https://".length()));
    }

    /**
     * Dropbox uses two hosts. API_URL serves metadata calls and CONTENT_API_URL serves file
     * transfers, so each request must be built on the matching host.
     */
    public static class DropBox {

        // Update API Name
        public static final String API_URL = "https://api.dropboxapi.com/";

        // Update API Name
        public static final String CONTENT_API_URL = "https://content.dropboxapi.com/";

        // Update Application keys here
        public static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";

        // Update Application secrets here
        public static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    }

    public static class AdMob {

        // Update Application keys here
        public static final String BANNER_APP_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";


        public static final String INDUS_APP_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
        // Update Application keys here
        public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";


    }

    public static class BOX {

        public static final String API_URL = "https://api.box.com/";
    }

    public static class OneDrive {

        public static final String API_URL = "https://api.onedrive.com/";
        /**
         * Sign-in goes to a different host than API_URL, so the token request and the data calls
         * use separate base URLs.
         */
        public static final String AUTHENTICATION_API_URL = "https://login.live.com/";

        // Application keys for OneDrive
        public static final String CLIENT_ID = "YOUR_ONEDRIVE_CLIENT_ID";

    }

    public static class GoogleDrive {

        public static final String API_URL = "https://www.googleapis.com/drive/"; //for Google Drive
    }
}
