/*
 * Response message carrying an optional m_pAppParams string plus positional string arguments
 * stored in the inherited m_args list.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.framework;

public class SFRespMsg extends SFBaseMsg {
    /**
     * Null after construction until a caller sets it.
     */
    public String m_pAppParams;

    public SFRespMsg() {
        this.m_pAppParams = null;
    }

    public void addArg(String pArg) {
        this.m_args.add(pArg);
    }

    public String getArg(int position) {
        // An index at or past the size yields null instead of throwing; removeArg and setArg pass
        // the index straight to the list.
        if (this.m_args.size() > position) {
            return (String) this.m_args.get(position);
        }
        return null;
    }

    public void removeArg(int position) {
        this.m_args.remove(position);
    }

    public void setArg(String arg, int position) {
        this.m_args.set(position, arg);
    }
}
