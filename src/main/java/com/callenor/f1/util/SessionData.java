/*
 * Holds the id, local and remote addresses, names and ports, validity, and creation and destroy
 * times of one session as plain properties with no logic between them.
 */
package com.callenor.f1.util;

public class SessionData {
    
    private String id;
    /**
     * The creation and destroy times are plain longs that stay 0 until set; the code gives them no
     * unit.
     */
    private long creationtime;
    private String localaddr;
	private String localname;
	/**
	 * Ports are kept as text, like the addresses and names, and stay null until set.
	 */
	private String localport;
    private String remoteaddr;
    private String remotename;
    private String remoteport;
    /**
     * Defaults to false, so a new instance counts as not valid until setValid(true) is called.
     */
    private boolean valid;
    private long destroytime;
    
    public long getCreationtime() {
        return creationtime;
    }

    public void setCreationtime(long creationtime) {
        this.creationtime = creationtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLocaladdr() {
        return localaddr;
    }

    public void setLocaladdr(String localaddr) {
        this.localaddr = localaddr;
    }

    public String getLocalname() {
        return localname;
    }

    public void setLocalname(String localname) {
        this.localname = localname;
    }

    public String getLocalport() {
        return localport;
    }

    public void setLocalport(String localport) {
        this.localport = localport;
    }

    public String getRemoteaddr() {
        return remoteaddr;
    }

    public void setRemoteaddr(String remoteaddr) {
        this.remoteaddr = remoteaddr;
    }

    public String getRemotename() {
        return remotename;
    }

    public void setRemotename(String remotename) {
        this.remotename = remotename;
    }

    public String getRemoteport() {
        return remoteport;
    }

    public void setRemoteport(String remoteport) {
        this.remoteport = remoteport;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public long getDestroytime() {
        return destroytime;
    }

    public void setDestroytime(long destroytime) {
        this.destroytime = destroytime;
    }
    
}
