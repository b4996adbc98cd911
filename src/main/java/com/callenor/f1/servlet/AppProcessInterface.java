/*
 * Hook that ContextListener runs with the context event when its class name is in
 * AppProcessManager's start or stop list.
 */
package com.callenor.f1.servlet;

import javax.servlet.ServletContextEvent;

public interface AppProcessInterface {
    public void run(ServletContextEvent sce);
}
