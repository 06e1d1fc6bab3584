/*
 * Process-wide settings held in static fields. currentAPI defaults to SCRIVE, and ElementService
 * reads it to pick its insert statement. The ONEFLOW strings start empty and can be reassigned at
 * runtime.
 */
package com.velrerio.imcms.addon.imsurvey;

import com.velrerio.imcms.addon.imsurvey.utils.API;

public class SystemProperties {
	
	public static final int IMSURVEY_TEXTFIELD_OFFSET = 6000;
	
	//global variables for forms window
	public static final int FORM_WIDTH = 300;
	public static final int FORM_HEIGHT = 200;
	
	public static API currentAPI = API.SCRIVE;

	// oneflow specific
	public static String ONEFLOW_SECURITY_TOKEN = "";
	public static String ONEFLOW_CURRENT_POSITION = "";
	public static String ONEFLOW_SYSTEM_POSITION = "";
	public static String ONEFLOW_CREATOR_POSITION = "";
	public static String ONEFLOW_CREATOR_TYPE = "";

}
