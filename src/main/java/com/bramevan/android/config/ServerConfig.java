/*
 * Chooses the server endpoints for update checks, feedback, recommendations and nearby lookups
 * once, in the static initializer, based on the build's publish mode.
 */
package com.bramevan.android.config;

import com.bramevan.android.VersionPublish;

/**
 * Default server configuration.
 *
 */
public class ServerConfig {

    public static String URL_FEEDBACK = null;
    public static String URL_RECOMMEND = null;
    public static String BRAMEVAN_UPDATE_URL = null;
    public static String URL_NEARBY = null;
    
    static {
	    // DEBUG selects the test servers and every other mode selects the production ones. The
	    // fields are not final, so other code can still reassign them afterwards.
	    if (VersionPublish.PUBLISH_MODE == VersionPublish.PublishMode.DEBUG) {
	    	BRAMEVAN_UPDATE_URL = "http://test.api.appserver.example/client/apk/get.do";
	    	URL_FEEDBACK = "http://10.127.129.88:8000/mobo/client/typefeedback/add.do";
		URL_RECOMMEND = "http://10.127.129.88:9080/clauncherapi/client/bramevan/recommend.do";
		URL_NEARBY = "http://test.api.appserver.example/client/bramevan/geoRecommend.do";
	    } else {
		BRAMEVAN_UPDATE_URL = "http://api.appserver.example/client/apk/get.do";
		URL_FEEDBACK = "http://receive.client.appserver.example/mobo/client/typefeedback/add.do";
		URL_RECOMMEND = "http://api.appserver.example/client/bramevan/recommend.do";
		URL_NEARBY = "http://api.appserver.example/client/bramevan/geoRecommend.do";
    }
    }

    
}
