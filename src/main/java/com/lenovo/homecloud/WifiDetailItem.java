package com.lenovo.homecloud;

/**
 * One label and value row of the Wi-Fi detail list. Both fields are null until set.
 */
class WifiDetailItem {
    final SettingWifiDetailActivity activity;
    
    String subject;
    String content;
    
    WifiDetailItem(SettingWifiDetailActivity activity){
       super();
       this.activity = activity;
    }
    /**
     * @return the subject
     */
    public String getSubject() {
        return subject;
    }
    /**
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }
    /**
     * @param content the content to set
     */
    public void setContent(String content) {
        this.content = content;
    }
}
