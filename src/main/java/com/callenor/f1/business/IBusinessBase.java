/*
 * Contract for business operations run through process, reporting the outcome via isOk and error
 * getters; setEM and the PU setters choose persistence first.
 */
package com.callenor.f1.business;

import javax.persistence.EntityManager;

public interface IBusinessBase {
    public Object process(Object inobj);
    public boolean isOk();
    public String getErrorcode();
    public String getErrormsg();
    public String getErrormsgdetail();
  
    public void setEM(EntityManager iem);
    public String processBackground(Object inobj);

    public boolean setPUIndex(int puidx);
    public boolean setPUName(String puname);
    
}
