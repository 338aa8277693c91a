/*
 * Carries one proxy-control message and the relay details it names. The action decides which
 * fields matter. Init carries relay IP, port, token and the remote task id. Accept carries the
 * local task id and the target port used to find a local server. Terminate adds an error code and
 * reason. The device id set by initHeadField is where sendMessage delivers a reply.
 */
package com.lenovo.androidp2p;

/**
 * p2p代理通信请求消息的封装类
 *
 */
public class P2PMessage{
	/**
	 * The dispatch code and toString both match these action strings exactly.
	 */
	public final static String ACTION_INIT = "init";
	public final static String ACTION_ACCEPT = "accept";
	public final static String ACTION_TERMINATE = "terminate";
	private String action;
	private String remoteTaskSid;
	private String localTaskSid;
	
	private String relayIP;
	private String relayPort;
	private String relayToken;
	
	/**
	 * Stays 0 until set; for accept messages it is the key passed to P2PInit.getServer.
	 */
	private int targetPort;
	
	/**
	 * Destination device for sendMessage. The listeners set it to the id of the sending device, so
	 * replies go back to the sender.
	 */
	private String toDevID;
	
	private String errnum;  //保存出错代码，string类型
    private String reason;
    
    public P2PMessage(String action){
    	this.action = action;
    }
    
    /**
     * Builds an init-style message with relay details; local task id, target port, device id and
     * error fields stay unset.
     */
    public P2PMessage(String action, String relayIP, String relayPort, String relayToken, String remoteTaskSid){
    	this.action = action;
    	this.relayIP = relayIP;
    	this.relayPort = relayPort;
    	this.relayToken = relayToken;
    	this.remoteTaskSid = remoteTaskSid;
    }
    
    public String getAction() {
        return action;
    }

    public String getErrnum() {
        return errnum;
    }

    public String getLocalTaskSid() {
        return localTaskSid;
    }

    public String getReason() {
        return reason;
    }

    public String getRelayIP() {
        return relayIP;
    }

    public String getRelayPort() {
        return relayPort;
    }

    public String getRelayToken() {
        return relayToken;
    }

    public String getRemoteTaskSid() {
        return remoteTaskSid;
    }

    public int getTargetPort() {
        return targetPort;
    }

    public String getToDevID() {
        return toDevID;
    }

    public void initHeadField(String devID){
		this.toDevID = devID;
    }
    
    public void setAction(String action) {
        this.action = action;
    }

    /**
     * Stores the code as decimal text, for example 404 becomes "404", so both overloads keep
     * errnum as a string.
     */
    public void setError(int errnum_, String reason_) {
    	this.errnum = "" + errnum_;
        this.reason = reason_;
    }
    
    public void setError(String errnum_, String reason_) {
        this.errnum = errnum_;
        this.reason = reason_;
    }

    public void setLocalTaskSid(String localTaskSid) {
        this.localTaskSid = localTaskSid;
    }

    public void setRelayIP(String relayIP) {
        this.relayIP = relayIP;
    }

    public void setRelayPort(String relayPort) {
        this.relayPort = relayPort;
    }

    public void setRelayToken(String relayToken) {
        this.relayToken = relayToken;
    }

    public void setRemoteTaskSid(String remoteTaskSid) {
        this.remoteTaskSid = remoteTaskSid;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    public void setToDevID(String toDevID) {
        this.toDevID = toDevID;
    }

    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("\naction : "+action+"\n");
        sb.append("fromsid : "+remoteTaskSid+"\n");
        // Output depends on the action. remoteTaskSid is printed as fromsid and localTaskSid as
        // tosid, and an unknown action prints only action and fromsid.
        if("init".equals(action)){
            sb.append("relayIP : "+relayIP+"\n");
            sb.append("relayPort : "+relayPort+"\n");
            sb.append("relayToken : "+relayToken+"\n");
        }else if("accept".equals(action)){
            sb.append("tosid : "+localTaskSid+"\n\n");
        }else if("terminate".equals(action)){
            sb.append("tosid : "+localTaskSid+"\n\n");
            sb.append("errnum : "+errnum+"\n\n");
            sb.append("reason : "+reason+"\n\n");
        }
        return sb.toString();
    }
}
