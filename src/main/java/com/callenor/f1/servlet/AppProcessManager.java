/*
 * Holds two static lists of class names that ContextListener creates and runs as hooks at context
 * start and at context stop. Entries must be Strings, since ContextListener casts each one, and
 * names added after startup only take effect at stop.
 */
package com.callenor.f1.servlet;

import java.util.ArrayList;

public class AppProcessManager {
    private static ArrayList appstartclass = new ArrayList();
    private static ArrayList appstopclass = new ArrayList();

    /**
     * @return the appstartclass
     */
    public static ArrayList getAppstartclass() {
        // A null given to the setter is replaced here with a fresh empty list, so callers can
        // always iterate the result.
        if (appstartclass == null) {
            appstartclass = new ArrayList();
        }
        return appstartclass;
    }

    /**
     * @param appstartclass the appstartclass to set
     */
    public static void setAppstartclass(ArrayList appstartclass) {
        AppProcessManager.appstartclass = appstartclass;
    }

    /**
     * @return the appstopclass
     */
    public static ArrayList getAppstopclass() {
        if (appstopclass == null) {
            appstopclass = new ArrayList();
        }
        return appstopclass;
    }

    /**
     * @param appstopclass the appstopclass to set
     */
    public static void setAppstopclass(ArrayList appstopclass) {
        AppProcessManager.appstopclass = appstopclass;
    }


}
