/*
 * Carries a device bus's requests, responses, pushes, chat messages and wake-up calls over a Smack
 * XMPP connection. xmppInit creates the two thread pools and registers IQ providers, so that
 * incoming custom elements parse into RequestIQ, ResponseIQ, PushIQ or WakeUpIQ. setConnection
 * attaches packet listeners that turn parsed packets into SF*Msg objects and pass them to the
 * SFMessageCallback. The outgoing methods complete the target address with the connection's
 * service name, build the matching IQ and send it while holding mConnection's monitor. Chat
 * messages go out through Chat objects kept in chatMap, which presence packets fill and empty, so
 * setCallback and setConnection must run before any traffic.
 */
package com.lenovo.meplus.deviceservice.superdevicelink.service.xmpp;

import android.content.Context;
import android.text.TextUtils;

import com.lenovo.meplus.deviceservice.SFDeviceInfo;
import com.lenovo.meplus.deviceservice.superdevicelink.LogUtils;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFBaseBus;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFChatMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFMessageCallback;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFPushMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFReqMsg;
import com.lenovo.meplus.deviceservice.superdevicelink.service.framework.SFRespMsg;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.debugger.Logger;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.search.UserSearch;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SFXmppBus extends SFBaseBus {
    private static final String CLS = "xmppBUS: ";
    /**
     * Presence senders whose text after "@" contains this marker are left out of discovery, so
     * they never get a Chat in chatMap and never reach mCallback.discovery.
     */
    private static final String P2P_PREFIX = "P2P_";
    /**
     * Resource name that splits incoming chat messages between two paths: the connection-wide
     * message listener forwards only senders with this resource, and the per-peer chat listeners
     * drop them, so the callback gets each message through one path.
     */
    private static final String SERVER_CHAT = "lums";
    private static final String TAG = "superdevicelink1";
    /**
     * Namespace shared by the five chat-state extension providers that configure registers, one
     * per state element name.
     */
    private static final String XMPPEXT_CHATSTATS = "http://jabber.org/protocol/chatstates";


    /**
     * Thread pool that processes incoming requests.
     */
    ExecutorService requestThreadPool;

    /**
     * Thread pool used by SFXmppBus.sendMessage(...) to send chat messages.
     */
    private ExecutorService sendThreadPool;

    /**
     * Shared logger; the nested IQ and provider classes reach it through their bus field, so it
     * must be set before any packet is parsed.
     */
    LogUtils mLog = LogUtils.getLogUtils();

    /**
     * Stays null until setConnection. Every outgoing method synchronizes on it, and synchronizing
     * on null throws NullPointerException, so those methods fail before sending if no connection
     * has been set.
     */
    Connection mConnection = null;


    /**
     * Open chats of online devices
     * String: userName (full JID)
     * Chat: session of the chat message
     */
    HashMap chatMap = new HashMap();

    /**
     * Receives every converted incoming message and every discovery event. It is read on Smack
     * listener threads and pool threads, so set it before setConnection attaches the listeners.
     */
    SFMessageCallback mCallback = null;

    /**
     * Performs the actual connect and teardown: xmmpBusConnect hands it the filled configuration,
     * and xmppBusExit calls destroy on it.
     */
    private Smackable mSmackable;
    /**
     * Filled by xmmpBusConnect with server, domain, ports and credentials before
     * mSmackable.doConnect is called with it.
     */
    private XmppConfiguration mXmppConfig;

    /**
     * Defaults that xmmpBusConnect uses when the server, port, BOSH port or domain argument is
     * null. The ports go through Integer.valueOf there, so they must stay decimal strings.
     */
    private String defServer = "203.0.113.10";
    private String defPort = "5222";
    private String defBOSHPort = "7070";
    private String defDomain = "meplus";

    /**
     * ctx is not kept. Only the Smackable and the object returned by
     * XmppConfiguration.getInstance() are stored, and no pools or listeners exist until xmppInit
     * and setConnection run.
     */
    public SFXmppBus(Context ctx, Smackable smackable) {
        mSmackable = smackable;
        mXmppConfig = XmppConfiguration.getInstance();
    }

    /**
     * Replaces each "&" with "&amp;", because request, push and response bodies are appended to
     * the XML unescaped and a bare ampersand would make the stanza malformed. For example, "a&b"
     * becomes "a&amp;b", and an already escaped "&amp;" becomes "&amp;amp;".
     */
    private String ConvertCharacter(String logmessage) {
        logmessage = logmessage.replace("&", "&amp;");
        return logmessage;
    }


    /**
     * attach all listeners
     */
    private void addRosterAndListenners() {

        //add message listener for messages coming from the server chat
        mConnection.addPacketListener(new PacketListener() {
            // Registered with a Message type filter, so every incoming chat message reaches this
            // method, including those also handled by the per-peer Chat listeners.
            @Override
            public void processPacket(Packet packet) {
                try {
                    if (packet instanceof Message) {
                        mLog.printAndSave(TAG, "message receiver:" + packet.toXML());
                        Message message = (Message) packet;
                        SFChatMsg msg = new SFChatMsg();
                        // Keeps only the text after the last "/", which is the resource. For
                        // example, "dev1@meplus/lums" yields "lums"; a JID without "/" is kept
                        // whole.
                        msg.m_from = message.getFrom().split("/")[message.getFrom().split("/").length - 1];
                        // Non-server senders return here because the per-peer Chat listener
                        // created on presence delivers their messages instead.
                        if(!msg.m_from.equals(SERVER_CHAT)){
                            return;
                        }
                        msg.m_to = message.getTo().split("/")[message.getTo().split("/").length - 1];
                        // Every message object built in this file gets msgType "1".
                        msg.msgType = "1";
                        msg.m_body = message.getBody();
                        mLog.printAndSave(TAG, "xmppBUS: receive message ~~ " + msg.m_body);
                        mLog.printAndSave(TAG, "xmppBUS: message is from " + msg.m_from);


                        // Any exception here, including a NullPointerException from an unset
                        // mCallback, is caught below and only logged, so the message is dropped.
                        mCallback.onRecvMessage(msg);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "failed to process packet:");
                    e.printStackTrace();
                }
            }
        }, new PacketTypeFilter(Message.class));

        //add discovery listener
        mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {
                // The Presence type filter restricts this listener to Presence packets, so the
                // cast holds.
                Presence mPresence = (Presence) packet;
                mLog.printAndSave(TAG, "xmppBUS: " + mPresence.getFrom() + "--->" + mPresence.getType() + " " + toString());
                // The local part before "@", passed to discovery as the device name. For example,
                // "dev1@meplus/res" gives "dev1".
                String name = packet.getFrom().split("@")[0];
                if (mPresence.getType() == Presence.Type.subscribe) {
                    mLog.printAndSave(TAG, "xmppBUS: " + mPresence.getFrom() + " suscribe packet");
                } else if (mPresence.getType() == Presence.Type.unsubscribe) {
                    mLog.printAndSave(TAG, "xmppBUS: " + mPresence.getFrom() + " unsuscribe packet");
                } else if (mPresence.getType() == Presence.Type.available) {
                    mLog.printAndSave(TAG, "xmppBUS: discover ---->" + packet.getFrom() + " online");
                    //callback discover information
                    if (!packet.getFrom().split("@")[1].contains(P2P_PREFIX)) {
                        // One Chat per online peer, keyed below by the full JID. Its listener
                        // forwards the peer's messages except those whose resource is the server
                        // chat name, which the connection-wide listener handles.
                        Chat chat = mConnection.getChatManager().createChat(packet.getFrom(), new MessageListener() {

                            @Override
                            public void processMessage(Chat mChat, Message message) {
                                SFChatMsg msg = new SFChatMsg();
                        msg.m_from = message.getFrom().split("/")[message.getFrom().split("/").length - 1];
                        if(msg.m_from.equals(SERVER_CHAT)){
                            return;
                        }
                        msg.m_to = message.getTo().split("/")[message.getTo().split("/").length - 1];
                        msg.msgType = "1";
                        msg.m_body = message.getBody();
                        mLog.printAndSave(TAG, "xmppBUS: receive message ~~ " + msg.m_body);
                        mLog.printAndSave(TAG, "xmppBUS: message is from " + msg.m_from);


                        mCallback.onRecvMessage(msg);
                            }
                        });

                        mLog.printAndSave("lock", "xmppBUS: before lock online");
                        // A repeated available presence from the same full JID replaces the stored
                        // Chat, so chatMap keeps at most one Chat per JID.
                        synchronized (chatMap) {
                            int count = 0;
                            chatMap.put(packet.getFrom(), chat);
                            count = chatMap.size();
                            mLog.printAndSave(TAG, "xmppBUS: $$$$$$$$$$$$$$$$$$$$$$$$$$$$add " + packet.getFrom() + " to chat " + "group" + "count: " + count);
                        }
                        // The online callback runs after the lock is released, so the Chat is
                        // already in the map when a callback tries sendMessage to that device.
                        mCallback.discovery(name, packet.getFrom(), "1", "online");
                        mLog.printAndSave("lock", "xmppBUS: exit lock online");
                    }
                } else if (mPresence.getType() == Presence.Type.unavailable) {
                    mLog.printAndSave(TAG, "xmppBUS: discover ---->" + packet.getFrom() + " offline");
                    if (!packet.getFrom().split("@")[1].contains(P2P_PREFIX)) {
                        // The offline callback runs before the Chat is removed, so sendMessage can
                        // still find the Chat during the callback.
                        mCallback.discovery(name, packet.getFrom(), "1", "offline");
                        synchronized (chatMap) {
                            int count = 0;
                            chatMap.remove(packet.getFrom());
                            count = chatMap.size();
                            mLog.printAndSave(TAG, "xmppBUS: %%%%%%%%%%%%%%%%%%%%%%%%%%%%remove " + packet.getFrom() + "to chat " + "group" + "count: " + count);
                        }
                    }
                }
            }
        }, new PacketTypeFilter(Presence.class));


        //add request listener for new incoming request message
        mConnection.addPacketListener(new PacketListener() {
            // Gets only RequestIQ packets, because RequestIQProvider builds that class for the
            // request element and namespace registered in xmppInit.
            public void processPacket(Packet packet) {
                mLog.printAndSave("xmpptest", "xmppBUS: recv request packet from : " + packet.getFrom());
                RequestIQ request = (RequestIQ) packet;
                // Resource parts of sender and receiver. These replace the full JIDs in the
                // message except for launch_service requests, which keep the full JIDs.
                String from = packet.getFrom().split("/")[packet.getFrom().split("/").length - 1];
                String to = packet.getTo().split("/")[packet.getTo().split("/").length - 1];
                SFReqMsg msg = new SFReqMsg();
                msg.msgType = "1";
                msg.m_pServiceName = request.servicename;
                msg.m_pClientName = request.clientname;
                if (request.servicename.equals("launch_service")) {
                    msg.m_from = packet.getFrom();
                    msg.m_to = packet.getTo();
                } else {
                    msg.m_from = from;
                    msg.m_to = to;
                }
                // request is set from the collected body when parsing reaches the closing request
                // element; parsing turns entities such as "&amp;" back into "&", undoing the
                // sender's ConvertCharacter step.
                msg.m_args.add(new String(request.getRequest()));

                mLog.printAndSave(TAG, "xmppBUS: .......... Recv Request IQ: " + from + "  " + to);
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv Request IQ service name :" + request.getServiceName());
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv Request IQ client name :" + request.getClientName());
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv Request IQ: " + request.getRequest());
                requestThread t = new requestThread(msg);
                // onRequest runs on the three-thread pool so a slow handler does not hold up the
                // thread that delivers packets. After xmppBusExit has shut the pool down, execute
                // throws RejectedExecutionException.
                requestThreadPool.execute(t);
                mLog.printAndSave("xmpptest", "xmppBUS: .......... After detach request: " + t.toString());
            }
        }, new PacketTypeFilter(RequestIQ.class));


        //add response listener for new incoming response message
        mConnection.addPacketListener(new PacketListener() {
            // Unlike requests, responses and pushes go to mCallback directly on the listener
            // thread, so a slow onResponse or onPush delays later packets.
            public void processPacket(Packet packet) {
                mLog.printAndSave(TAG, "xmppBUS: recv response packet from " + packet.getFrom());
                ResponseIQ res = (ResponseIQ) packet;
                String from = packet.getFrom().split("/")[packet.getFrom().split("/").length - 1];
                String to = packet.getTo().split("/")[packet.getTo().split("/").length - 1];
                SFRespMsg msg = new SFRespMsg();
                msg.msgType = "1";
                msg.m_pServiceName = res.serviceName;
                msg.m_pClientName = res.clientName;
                msg.m_from = from;
                msg.m_to = to;
                // Built the same way as a request, but always with resource-only from and to,
                // whatever the service name.
                msg.m_args.add(new String(res.getResponse()));

                mLog.printAndSave(TAG, "xmppBUS: ............ Recv Response IQ: " + from + "  " + to);
                mLog.printAndSave(TAG, "xmppBUS: .................... Recv Response IQ service name :" + res.getServiceName());
                mLog.printAndSave(TAG, "xmppBUS: .................... Recv Response IQ client name :" + res.getClientName());
                mLog.printAndSave(TAG, "xmppBUS: .................... Recv Response IQ:" + res.getResponse());
                mCallback.onResponse(msg);
            }
        }, new PacketTypeFilter(ResponseIQ.class));


        //add push listener for new incoming push message
        mConnection.addPacketListener(new PacketListener() {
            public void processPacket(Packet packet) {
                mLog.printAndSave(TAG, "xmppBUS: recv push packet from : " + packet.getFrom());
                PushIQ push = (PushIQ) packet;
                String from = packet.getFrom().split("/")[packet.getFrom().split("/").length - 1];
                String to = packet.getTo().split("/")[packet.getTo().split("/").length - 1];
                SFPushMsg msg = new SFPushMsg();
                msg.msgType = "1";
                msg.m_pServiceName = push.getServiceName();
                msg.m_pClientName = push.getClientName();
                msg.m_from = from;
                msg.m_to = to;
                msg.m_args.add(new String(push.getPush()));
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv PUSH IQ: " + from + "  " + to);
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv PUSH IQ service name :" + push.getServiceName());
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv PUSH IQ client name :" + push.getClientName());
                mLog.printAndSave(TAG, "xmppBUS: .......... Recv PUSH IQ: " + push.getPush());
                mCallback.onPush(msg);
            }
        }, new PacketTypeFilter(PushIQ.class));

        // Incoming wake-up IQs carry no parsed fields (WakeUpIQProvider returns an empty object),
        // so this listener only logs them and passes nothing to mCallback.
        mConnection.addPacketListener(new PacketListener() {
            @Override
            public void processPacket(Packet packet) {

            	// A packet carrying an error element is logged as dropped; one without is only
            	// printed.
            	if(packet.getError() == null){
            		WakeUpIQ mWakeupIQ = (WakeUpIQ) packet;
            		mLog.printAndSave(TAG, mWakeupIQ.toString());
            	}else {
					mLog.printAndSave(TAG, "xmppBUS: RECVED PACKET ---- WakeUpIQ ERROR, drop it!");
				}

            }
        }, new PacketTypeFilter(WakeUpIQ.class));

    }


    /**
     * Registers stock Smack providers on the ProviderManager singleton. xmppInit calls it after
     * the custom providers, and entries are keyed by element name plus namespace, so the many
     * "query" entries with different namespaces do not collide.
     */
    @SuppressWarnings("unchecked")
    private void configure(ProviderManager pm) {

        pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

        // Message Events
        pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());

        // Chat State
        pm.addExtensionProvider("active", XMPPEXT_CHATSTATS, new ChatStateExtension.Provider());
        pm.addExtensionProvider("composing", XMPPEXT_CHATSTATS, new ChatStateExtension.Provider());
        pm.addExtensionProvider("paused", XMPPEXT_CHATSTATS, new ChatStateExtension.Provider());
        pm.addExtensionProvider("inactive", XMPPEXT_CHATSTATS, new ChatStateExtension.Provider());
        pm.addExtensionProvider("gone", XMPPEXT_CHATSTATS, new ChatStateExtension.Provider());

        // Service Discovery # Items
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#items",
                new DiscoverItemsProvider());

        // Service Discovery # Info
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());

        // Delayed Delivery
        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

        // Version
        try {
            // The provider class is looked up by name at run time, so a missing class skips this
            // one entry without stopping the others.
            pm.addIQProvider("query", "jabber:iq:version", Class
                    .forName("org.jivesoftware.a.b.bd"));
        } catch (ClassNotFoundException e) {
            // version provider is skipped when the class is missing
        }

        // Offline Message Requests
        pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());
        // Offline Message Indicator
        pm.addExtensionProvider("offline",
                "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

        // Last Activity
        pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());

        // User Search
        pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

    }

    /**
     * True when the text contains "&", which is the only character push, request and response
     * escape before embedding. A null argument throws NullPointerException.
     */
    private boolean isInvalidIQ(String msg) {
        if (msg.contains("&")) {
            return true;
        }
        return false;
    }

    /**
     * Must run before a connection is used. It resets chatMap, makes sure both pools are live, and
     * registers the element and namespace pairs that the IQ classes here emit, so incoming custom
     * IQs parse into those classes and match the listeners' type filters.
     */
    private void xmppInit() {
        synchronized (chatMap) {
            chatMap.clear();
        }

        //define thread pool sizes for incoming requests and outgoing chat messages
        if (requestThreadPool == null || requestThreadPool.isShutdown()) {
            // Pools are made only when absent or shut down, so a reconnect after xmppBusExit gets
            // fresh pools and a reconnect without exit reuses the running ones.
            requestThreadPool = Executors.newFixedThreadPool(3);
        }
        if (sendThreadPool == null || sendThreadPool.isShutdown()) {
            sendThreadPool = Executors.newFixedThreadPool(20);
        }


        // A static flag in Smack, so it turns on debugging for every connection created after this
        // point.
        XMPPConnection.DEBUG_ENABLED = true;
        // Each provider gets this bus so that the IQ objects it builds can log through mLog.
        ProviderManager.getInstance().addIQProvider("RequestIQ", "RequestIQ.com", new RequestIQProvider(this));
        ProviderManager.getInstance().addIQProvider("LenovoResponse", "LenovoResponse.com", new ResponseIQProvider(this));
        ProviderManager.getInstance().addIQProvider("PushIQ", "PushIQ.com", new PushIQProvider(this));
        ProviderManager.getInstance().addIQProvider("wakeup", "http://meplus.lenovo.com/protocol/wakeup", new WakeUpIQProvider(this));

        ProviderManager pm = ProviderManager.getInstance();
        configure(pm);
    }

    @Override
    public void doCommand(String commandline) {

    }

    @Override
    public void exit(boolean isQuitServer) {
        // isQuitServer is passed through but not used by xmppBusExit.
        xmppBusExit(isQuitServer);
    }

    /**
     * Reads the roster presence for jid and returns its from value; mConnection must already be
     * set.
     */
    public String getFullyQualifiedJID(String jid) {
        Roster r = mConnection.getRoster();
        Presence mpresence = r.getPresence(jid);
        return mpresence.getFrom();
    }

    /**
     * Sends a fixed request to testuser1 with resource "Smack". Because the request text is
     * embedded unescaped, "<function>" arrives as a nested element, and RequestIQProvider rebuilds
     * it as "<function>get_userinfo</function>".
     */
    public void iqTest() {
        RequestIQ rp = new RequestIQ(this);
        rp.setServiceName("GET");
        rp.setClientName("123456");
        rp.setRequest("<function>get_userinfo</function>");
        rp.setTo("testuser1@" + mConnection.getServiceName() + "/Smack");
        mConnection.sendPacket(rp);
    }

    /**
     * Depends on the roster's stored presence for jid and on mConnection being set.
     */
    public boolean isOnline(String jid) {
        Roster r = mConnection.getRoster();
        Presence mpresence = r.getPresence(jid);
        return mpresence.isAvailable();
    }

    /**
     * Drops the resource: "a@b/c" gives "a@b", and a string without "/" comes back unchanged.
     */
    public String parseBareAddress(String jid) {
        String jid_array[] = jid.split("/");
        return jid_array[0];
    }


    /**
     * Push message to the target client
     * msg.m_to is completed to a full JID (user@service/resource) if needed
     */
    @Override
    public int push(SFPushMsg msg) {
        // Holding the connection's monitor serializes this send with request, response,
        // sendMessage and the wake-up sender thread.
        synchronized (mConnection) {
            String mConstrainedArg = null;
            // Only the first argument is sent; any further entries in m_args are ignored. A null
            // first argument throws NullPointerException in isInvalidIQ, outside the try below.
            if (msg.m_args.size() > 0) {
                mConstrainedArg = (String) msg.m_args.get(0);
                if (isInvalidIQ((String) msg.m_args.get(0))) {
                    mConstrainedArg = ConvertCharacter((String) msg.m_args.get(0));
                }
            }

            mLog.printAndSave(TAG, "xmppBUS:  ==============> push msg: " + mConstrainedArg);
            String tmp_arr[] = msg.m_to.split("@");

            // Completes the address when it lacks "<service>/". With service "meplus", "dev1@res"
            // becomes "dev1@meplus/res". A target without "@" throws
            // ArrayIndexOutOfBoundsException, which is not caught.
            if (!msg.m_to.contains(mConnection.getServiceName() + "/")) {
                msg.m_to = tmp_arr[0] + "@" + mConnection.getServiceName() + "/" + tmp_arr[1];
            }
            mLog.printAndSave(TAG, "xmppBUS: push to (fullJID) ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
                    + msg.m_to);
            PushIQ mpush = new PushIQ(this);
            mpush.setTo(msg.m_to);
            mpush.setServiceName(msg.m_pServiceName);
            mpush.setClientName(msg.m_pClientName);
            // With no arguments the body stays null, and StringBuffer appends null as the text
            // "null" inside the push element.
            if (msg.m_args.size() > 0) {

                mpush.setPush(mConstrainedArg);
                ;
            } else {
                mLog.printAndSave(TAG, "xmppBUS: push param is null!!!!!!!!!!!!!!!");
            }

            // Returns -1 only for a NullPointerException or IllegalStateException from sendPacket.
            // 0 means the packet was handed to Smack, not that it was delivered.
            try {
                mConnection.sendPacket(mpush);
            } catch (NullPointerException exc) {
                exc.printStackTrace();
                return -1;
            } catch (IllegalStateException exc) {
                mLog.printAndSave(TAG, "xmppBUS: XXXXXXXXXXXXXX >> Have disconnect from Server while push................connection: "
                        + mConnection.getConnectionID());
                exc.printStackTrace();
                return -1;
            }
            return 0;
        }
    }

    @Override
    public int request(SFReqMsg msg) {
        // Works the same way as push: first argument only, "&" escaped, address completed, -1 on
        // the two caught send exceptions, and 0 otherwise.
        synchronized (mConnection) {
            String mConstrainedArg = null;
            if (msg.m_args.size() > 0) {
                mConstrainedArg = (String) msg.m_args.get(0);
                if (isInvalidIQ((String) msg.m_args.get(0))) {
                    mConstrainedArg = ConvertCharacter((String) msg.m_args.get(0));
                }
            }

            mLog.printAndSave(TAG, "xmppBUS: ==============> request msg: " + mConstrainedArg);
            String tmp_arr[] = msg.m_to.split("@");

            if (!msg.m_to.contains(mConnection.getServiceName() + "/")) {
                // Same completion as in push. For example, "dev1@res" becomes
                // "dev1@<service>/res".
                msg.m_to = tmp_arr[0] + "@" + mConnection.getServiceName() + "/" + tmp_arr[1];
            }
            mLog.printAndSave(TAG, "xmppBUS: request to (fullJID) ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~"
                    + msg.m_to);
            RequestIQ mrequest = new RequestIQ(this);
            mrequest.setTo(msg.m_to);
            mrequest.setServiceName(msg.m_pServiceName);
            mrequest.setClientName(msg.m_pClientName);
            if (msg.m_args.size() > 0) {

                // Left unset when there are no arguments, so the request element then carries the
                // text "null".
                mrequest.setRequest(mConstrainedArg);
            } else {
                mLog.printAndSave(TAG, "xmppBUS: request param is null!!!!!!!!!!!!!!!");
            }

            try {
                mConnection.sendPacket(mrequest);
            } catch (NullPointerException exc) {
                exc.printStackTrace();
                return -1;
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
                mLog.printAndSave(TAG, "xmppBUS: XXXXXXXXXXXXXX >> Have disconnect from Server while request................connection: "
                        + mConnection.getConnectionID());
                return -1;
            }
            return 0;
        }
    }

    @Override
    public SFDeviceInfo request(SFReqMsg msg, String deviceId) {

        // This overload always returns null and sends nothing.
        return null;
    }

    @Override
    public int response(SFRespMsg msg) {
        // Unlike push and request, m_args must not be empty: get(0) throws
        // IndexOutOfBoundsException before anything is sent.
        synchronized (mConnection) {
            String mConstrainedArg = (String) msg.m_args.get(0);
            if (isInvalidIQ((String) msg.m_args.get(0))) {
                mConstrainedArg = ConvertCharacter((String) msg.m_args.get(0));
            }

            mLog.printAndSave(TAG, "xmppBUS: ==============> response msg: " + mConstrainedArg);


            if (!msg.m_to.contains(mConnection.getServiceName() + "/")) {
                String tmp_arr[] = msg.m_to.split("@");
                msg.m_to = tmp_arr[0] + "@" + mConnection.getServiceName() + "/" + tmp_arr[1];
            }
            ResponseIQ mResponse = new ResponseIQ(this);
            mResponse.setTo(msg.m_to);
            mResponse.setClientName(msg.m_pClientName);
            mResponse.setServiceName(msg.m_pServiceName);
            mResponse.setResponse(mConstrainedArg);
            // Send failures are only logged; the method returns 0 either way.
            try {
                mConnection.sendPacket(mResponse);
            } catch (NullPointerException exc) {
                exc.printStackTrace();
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
                mLog.printAndSave(TAG, "xmppBUS: XXXXXXXXXXXXXX >> Have disconnect from Server while response................connection: "
                        + mConnection.getConnectionID());
            }
        }

        return 0;
    }

    /**
     * 检查成员直接发消息
     */
    @Override
    public int sendMessage(SFChatMsg msg) {
        // Wraps the body in a JSON envelope and sends it through the peer's Chat on the send pool.
        // It returns -1 when no chats are open or the target has no Chat, and 0 once the message
        // is queued.
        boolean isJson = true;
        JSONObject tempJSON = null;
        synchronized (mConnection) {
            Chat mChat;
            synchronized (chatMap) {
                // An empty map means no device is online, so the method fails early, even before
                // address completion.
                if (chatMap.isEmpty()) {
                    mLog.printAndSave(TAG, "xmppBUS: the chat map is already empty!");
                    return -1;
                }
                // Completed under the chatMap lock so the lookup key matches the full JID that the
                // presence listener stored. For example, "dev1@res" becomes "dev1@<service>/res",
                // and the resource must match exactly.
                if (!msg.m_to.contains(mConnection.getServiceName() + "/")) {
                    String tmp_arr[] = msg.m_to.split("@");
                    msg.m_to = tmp_arr[0] + "@" + mConnection.getServiceName() + "/" + tmp_arr[1];
                }

                mChat = (Chat) chatMap.get(msg.m_to);
                mLog.printAndSave(TAG, "$$$$$$$$$$$$$$$$$$$$$$count: " + chatMap.size());
            }
			/*
             * add some head before send message 
			 */
            org.json.JSONObject msgJson = null;
            try {
                msgJson = new org.json.JSONObject();
                try {
                    // A body that parses as a JSON object is nested as an object; anything else is
                    // nested as a plain string. For example, "{\"a\":1}" gives "body":{"a":1},
                    // while "hi" gives "body":"hi".
                    tempJSON = new JSONObject(msg.m_body);
                } catch (JSONException e) {
                    e.printStackTrace();
                    tempJSON = null;
                    isJson = false;
                }
                msgJson.put("client_name", msg.m_pClientName);
                msgJson.put("service_name", msg.m_pServiceName);
                // hash_code is always sent as an empty string.
                msgJson.put("hash_code", "");
                if (isJson) {
                    msgJson.put("body", tempJSON);
                } else {
                    msgJson.put("body", msg.m_body);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // If building the envelope fails, sendmsg stays null and is still passed to the
                // sending thread when a Chat exists.
                msgJson = null;
            }
            String sendmsg = null;
            if (msgJson != null) {
                sendmsg = msgJson.toString();
            }
            // Sending happens on sendThreadPool, so a send failure is only logged by sendingThread
            // and never changes this return value.
            if (mChat != null) {
                mLog.printAndSave(TAG, "xmppBUS: ready to send msg : " + sendmsg + " to online device: " + msg.m_to);
                sendingThread t = new sendingThread(mChat, sendmsg);
                sendThreadPool.execute(t);
                return 0;
            } else {
                mLog.printAndSave(TAG, "xmppBUS: The corresponding device: " + msg.m_to + " is unavailable, cancel send");
                return -1;
            }
        }
    }

    @Override
    public int sendWakeUpMessage(final SFReqMsg msg) {

        // Returns 10010 without sending when no connection is set or it is not connected. This is
        // the only outgoing method that checks the connection state first.
        if(this.mConnection == null || !this.mConnection.isConnected())
        {
            mLog.printAndSave(TAG, "sendWakeUpMessage..failed .. not connected to XMPP server");
            return 10010;
        }

        mLog.printAndSave(TAG, "sendWakeUpMessage............BeforeSendmy service name is " + "sendWakeUpMessage");
        synchronized (mConnection) {

            final WakeUpIQ miq = new WakeUpIQ(SFXmppBus.this);
            // The split uses the original target. When the target lacks "<service>/" it becomes
            // the bare "local@<service>", and the part after "@" becomes the device id. For
            // example, "abc@dev42" gives to "abc@<service>" and deviceId "dev42".
            String tmp_arr[] = msg.m_to.split("@");
            if (!msg.m_to.contains(mConnection.getServiceName() + "/")) {
                msg.m_to = tmp_arr[0] + "@" + mConnection.getServiceName();
            }

            miq.setType(IQ.Type.SET);
            // The first argument is embedded as the raw JSON value of "body", so it must already
            // be valid JSON.
            miq.setData(msg.getArg(0));

            miq.setTo(msg.m_to);

            miq.setAppId(msg.m_appId);
            miq.setServiceName(msg.m_pServiceName);
            miq.setDeviceId(tmp_arr[1]);
            // The send runs on a new thread that takes the connection lock itself. It cannot send
            // until this method leaves its synchronized block, and the method returns 0 before the
            // packet goes out.
            new Thread(new Runnable(){
                @Override
                public void run() {
                    synchronized (mConnection) {
                        mConnection.sendPacket(miq);
                    }
                }
            }).start();

            return 0;
        }
    }

    /**
     * A thread to process request message in a non-blocking way
     */
    class requestThread implements Runnable {
        /**
         * The request to hand to mCallback.onRequest on a pool thread.
         */
        private SFReqMsg msg;

        requestThread(SFReqMsg msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            mLog.printAndSave(TAG, "xmppBUS: requestThread --- ");
            mCallback.onRequest(msg);
        }
    }

    @Override
    public void setCallback(SFMessageCallback callback) {
        // Read by listener and pool threads without synchronization, so set it before
        // setConnection attaches the listeners.
        mCallback = callback;
    }

    /**
     * Sets the connection and attaches the packet listeners to it.
     */
    public void setConnection(Connection connection) {
        // Listeners are only added here, never removed, so each call attaches another full set to
        // the given connection, and calling it twice on one connection delivers every packet to
        // the callback twice.
        mConnection = connection;
        mLog.printAndSave(TAG, "recevie new connections: " + mConnection.getConnectionID());
        addRosterAndListenners();

    }


    /**
     * Runs xmppInit first, so chats are cleared and pools and providers are ready before the
     * connect. The connect result is not reported: 11111 is returned whatever doConnect does. A
     * non-numeric port throws NumberFormatException.
     */
    public int xmmpBusConnect(String server, String port, String boshPort, String domain, String username, String password, String resource) {
        mLog.printAndSave(TAG, "enter xmmpBusConnect");
        xmppInit();
        if (server == null)
            server = defServer;
        if (port == null)
            port = defPort;
        if (boshPort == null)
            boshPort = defBOSHPort;
        if (domain == null)
            domain = defDomain;

        mXmppConfig.init(server,domain,Integer.valueOf(port),Integer.valueOf(boshPort),username,password,resource);
        mSmackable.doConnect(mXmppConfig);
        return 11111;
    }

    /**
     * Reports every open chat as offline, clears the chats and destroys the connection.
     */
    public int xmppBusExit(boolean isQuitServer) {
        // Reports each open chat's JID offline, using its local part as the name; for example,
        // "dev1@meplus/res" is reported as "dev1". It then clears the map, so a later presence has
        // to rebuild it.
        synchronized (chatMap) {
            String temp = "";
            for (Iterator<String> i = chatMap.keySet().iterator(); i.hasNext(); ) {
                temp = i.next();
                mLog.printAndSave(TAG, "xmppBUS: be offline... " + temp);
                mCallback.discovery(temp.split("@")[0], temp, "1", "offline");
            }
            chatMap.clear();
        }
        // shutdown stops new tasks but lets queued requests and sends finish. The next xmppInit
        // sees isShutdown and creates new pools.
        mSmackable.destroy();
        if (requestThreadPool != null) {
            requestThreadPool.shutdown();
        }
        if (sendThreadPool != null) {
            sendThreadPool.shutdown();
        }
        mLog.printAndSave(TAG, "xmppBUS: finish disconnect from xmpp server");
        return 0;
    }

    /**
     * IQ that carries a request. Service and client names are XML-escaped, but the request body is
     * embedded raw, so the body may hold nested markup and callers must escape "&" first, as
     * request does.
     */
    class RequestIQ extends IQ {
        public static final String ELEMENT = "RequestIQ";
        public static final String NAMESPACE = "RequestIQ.com";


        /**
         * Package-private so the request listener can read the names directly.
         */
        String servicename = null;
        private String request = null;
        String clientname = null;
        final SFXmppBus bus;

        RequestIQ(SFXmppBus mbus) {
            bus = mbus;
        }

        public String getServiceName() {
            return servicename;
        }

        public void setServiceName(String servicename) {
            this.servicename = servicename;
        }

        public String getRequest() {
            return request;
        }

        public void setRequest(String request) {
            this.request = request;
        }

        public String getClientName() {
            return clientname;
        }

        public void setClientName(String clientname) {
            this.clientname = clientname;
        }

        /**
         * Produces the element and namespace registered for RequestIQProvider in xmppInit, so a
         * bus on the other side parses it back into a RequestIQ.
         */
        public String getChildElementXML() {
            StringBuffer b = new StringBuffer();
            b.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">").append("\n");
            b.append("<service_name>").append(StringUtils.escapeForXML(getServiceName())).append("</service_name>").append("\n");
            b.append("<client_name>").append(StringUtils.escapeForXML(getClientName())).append("</client_name>").append("\n");
            b.append("<request>").append(getRequest()).append("</request>").append("\n");
            b.append("</").append(ELEMENT).append(">");
            return b.toString();
        }
    }

    public class RequestIQProvider implements IQProvider {
        final SFXmppBus bus;

        public RequestIQProvider(SFXmppBus mbus) {
            bus = mbus;
        }


        /**
         * Walks pull events until the closing RequestIQ tag. Names come from the text right after
         * their start tags, and the body is rebuilt into temp as markup without attributes. Text
         * events at the outer level are ignored, so only text right after an opening tag is kept.
         */
        public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
            RequestIQ re = new RequestIQ(bus);
            StringBuffer temp = new StringBuffer();
            int eventType;
            while (true) {
                eventType = parser.next();
                bus.mLog.printAndSave("xmpptest", "parse" + parser.getText());
                if (eventType == XmlPullParser.START_TAG) {
                    if ("service_name".equals(parser.getName())) {
                        // nextToken moves to the name's text. For an empty element it lands on the
                        // end tag, getText returns null, and the name becomes "".
                        parser.nextToken();
                        String value = parser.getText() == null ? "" : parser.getText();
                        // Strips one leading newline so a sender that puts a line break after the
                        // opening tag still matches names such as "launch_service".
                        if (value.startsWith("\n")) {
                            value = value.substring(1);
                        }
                        re.setServiceName(value);
                    } else if ("client_name".equals(parser.getName())) {
                        parser.nextToken();
                        String value = parser.getText() == null ? "" : parser.getText();

                        if (value.startsWith("\n")) {
                            value = value.substring(1);
                        }
                        re.setClientName(value);
                    } else if ("request".equals(parser.getName())) {
                        // A text body is appended as is. A nested element is rebuilt as its start
                        // tag plus its first text or end tag, and later closing tags are added by
                        // the END_TAG branch below.
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            temp.append(parser.getText());
                        } else if (type == XmlPullParser.START_TAG) {
                            temp.append("<" + parser.getName() + ">");
                            while (true) {
                                int stype = parser.next();
                                if (stype == XmlPullParser.TEXT) {
                                    temp.append(parser.getText());
                                    break;
                                } else if (stype == XmlPullParser.START_TAG) {
                                    temp.append("<" + parser.getName() + ">");
                                    continue;
                                } else if (stype == XmlPullParser.END_TAG) {
                                    temp.append("</" + parser.getName() + ">");
                                    break;
                                }
                            }
                        }
                        continue;
                    } else if (!("RequestIQ".equals(parser.getName()))) {
                        temp.append("<" + parser.getName() + ">");
                        while (true) {
                            int stype = parser.next();
                            if (stype == XmlPullParser.TEXT) {
                                temp.append(parser.getText());
                                break;
                            } else if (stype == XmlPullParser.START_TAG) {
                                temp.append("<" + parser.getName() + ">");
                                continue;
                            } else if (stype == XmlPullParser.END_TAG) {
                                temp.append("</" + parser.getName() + ">");
                                break;
                            }
                        }
                        continue;
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("service_name".equals(parser.getName())) {
                        // value already taken at the start tag
                    } else if ("client_name".equals(parser.getName())) {
                        // value already taken at the start tag
                    } else if ("request".equals(parser.getName())) {
                        // request body is collected in temp
                    } else if ("RequestIQ".equals(parser.getName())) {
                        bus.mLog.printAndSave("xmpptest", "request is ------------" + temp.toString());
                        // The collected body is stored only here, so parsing always returns a
                        // request string, "" if nothing was collected.
                        re.setRequest(temp.toString());
                        bus.mLog.printAndSave("xmpptest", "result ------------" + re.getError());
                        break;
                    } else {
                        // Closing tags of rebuilt elements are appended to restore nesting. For
                        // example, "</function>" completes "<function>x".
                        temp.append("</" + parser.getName() + ">");
                    }
                }
            }
            return re;
        }
    }


    /**
     * IQ that carries a response, built like RequestIQ: the names are escaped and the response
     * body is raw.
     */
    public class ResponseIQ extends IQ {
        String serviceName = null;
        String clientName = null;

        private String resp = null;
        public static final String NAMESPACE = "LenovoResponse.com";
        public static final String ELEMENT = "LenovoResponse";
        final SFXmppBus bus;

        /**
         * The bus is kept only for symmetry with the other IQ types; getChildElementXML does not
         * use it.
         */
        public ResponseIQ(SFXmppBus mbus) {
            bus = mbus;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getResponse() {
            return resp;
        }

        public void setResponse(String resp) {
            this.resp = resp;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        /**
         * Uses ELEMENT and NAMESPACE, which match the ResponseIQProvider registration in xmppInit.
         */
        public String getChildElementXML() {
            StringBuffer b = new StringBuffer();
            b.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">").append("\n");
            b.append("<service_name>").append(StringUtils.escapeForXML(getServiceName())).append("</service_name>").append("\n");
            b.append("<client_name>").append(StringUtils.escapeForXML(getClientName())).append("</client_name>").append("\n");
            b.append("<response>").append(getResponse()).append("</response>").append("\n");
            b.append("</").append(ELEMENT).append(">");
            return b.toString();
        }
    }


    public class ResponseIQProvider implements IQProvider {
        final SFXmppBus bus;

        public ResponseIQProvider(SFXmppBus mbus) {
            bus = mbus;
        }

        /**
         * Parses a LenovoResponse IQ, collecting the response body as text
         */
        public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
            // Follows RequestIQProvider, but its inner loops keep reading past end tags until the
            // next text event, and the response body is stored only at the closing
            // ResponseIQ.ELEMENT tag.
            ResponseIQ re = new ResponseIQ(bus);
            StringBuffer temp = new StringBuffer();
            int eventType;
            while (true) {
                eventType = parser.next();

                if (eventType == XmlPullParser.START_TAG) {

                    if ("service_name".equals(parser.getName())) {
                        // Same name handling as in the request parser: an empty element gives ""
                        // and one leading newline is stripped.
                        parser.nextToken();
                        String value = parser.getText() == null ? "" : parser.getText();

                        if (value.startsWith("\n")) {
                            value = value.substring(1);
                        }
                        re.setServiceName(value);
                    } else if ("client_name".equals(parser.getName())) {
                        parser.nextToken();
                        String value = parser.getText() == null ? "" : parser.getText();

                        if (value.startsWith("\n")) {
                            value = value.substring(1);
                        }
                        re.setClientName(value);
                    } else if ("response".equals(parser.getName())) {
                        // Tracing "<response><a>x</a></response>": "<a>" and "x" are collected
                        // here, "</a>" is added by the END_TAG branch, and the result is
                        // "<a>x</a>".
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            temp.append(parser.getText());
                        } else if (type == XmlPullParser.START_TAG) {
                            temp.append("<" + parser.getName() + ">");
                            while (true) {
                                int stype = parser.next();
                                if (stype == XmlPullParser.TEXT) {
                                    temp.append(parser.getText());
                                    break;
                                } else if (stype == XmlPullParser.START_TAG) {
                                    temp.append("<" + parser.getName() + ">");
                                    continue;
                                } else if (stype == XmlPullParser.END_TAG) {
                                    temp.append("</" + parser.getName() + ">");
                                }
                            }
                        } else if (type == XmlPullParser.ENTITY_REF) {
                            temp.append(parser.getText());
                        }
                        continue;
                    } else if (!(ResponseIQ.ELEMENT.equals(parser.getName()))) {
                        temp.append("<" + parser.getName() + ">");
                        while (true) {
                            int stype = parser.next();
                            if (stype == XmlPullParser.TEXT) {
                                temp.append(parser.getText());
                                break;
                            } else if (stype == XmlPullParser.START_TAG) {
                                temp.append("<" + parser.getName() + ">");
                                continue;
                            } else if (stype == XmlPullParser.END_TAG) {
                                temp.append("</" + parser.getName() + ">");
                            }
                        }
                        continue;
                    }

                } else if (eventType == XmlPullParser.END_TAG
                        && !"service_name".equals(parser.getName())
                        && !"client_name".equals(parser.getName())
                        && !"response".equals(parser.getName())) {

                    if (ResponseIQ.ELEMENT.equals(parser.getName())) {
                        re.setResponse(temp.toString());
                        break;
                    } else {

                        temp.append("</" + parser.getName() + ">");
                    }

                }

            }
            return re;
        }
    }

    /**
     * IQ that carries a push, built the same way as the request and response IQs, with the body
     * raw in the push element.
     */
    public class PushIQ extends IQ {
        private String serviceName = null;
        private String push = null;
        private String clientName = null;
        public static final String NAMESPACE = "PushIQ.com";
        public static final String ELEMENT = "PushIQ";
        final SFXmppBus bus;

        public PushIQ(SFXmppBus mbus) {
            bus = mbus;
        }

        public String getServiceName() {
            return serviceName;
        }

        public void setServiceName(String serviceName) {
            this.serviceName = serviceName;
        }

        public String getClientName() {
            return clientName;
        }

        public void setClientName(String clientName) {
            this.clientName = clientName;
        }

        public String getPush() {
            return push;
        }

        public void setPush(String push) {
            this.push = push;
        }

        /**
         * The element and namespace match the PushIQProvider registration, so the receiving side's
         * push listener gets a PushIQ.
         */
        public String getChildElementXML() {
            StringBuffer b = new StringBuffer();
            b.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">")
                    .append("\n");
            b.append("<service_name>").append(StringUtils.escapeForXML(getServiceName())).append("</service_name>").append("\n");
            b.append("<client_name>").append(StringUtils.escapeForXML(getClientName())).append("</client_name>").append("\n");
            b.append("<push>").append(getPush()).append("</push>").append("\n");
            b.append("</").append(ELEMENT).append(">");
            return b.toString();
        }
    }

    public class PushIQProvider implements IQProvider {
        final SFXmppBus bus;

        public PushIQProvider(SFXmppBus mbus) {
            bus = mbus;
        }

        /**
         * Same walk as ResponseIQProvider, with push as the body element and PushIQ.ELEMENT as the
         * terminating tag. Its result feeds mCallback.onPush directly on the listener thread.
         */
        public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
            PushIQ re = new PushIQ(bus);
            StringBuffer temp = new StringBuffer();
            int eventType;
            while (true) {
                eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    if ("service_name".equals(parser.getName())) {
                        parser.nextToken();
                        String value = parser.getText() == null ? "" : parser.getText();

                        if (value.startsWith("\n")) {
                            value = value.substring(1);
                        }
                        re.setServiceName(value);
                    } else if ("client_name".equals(parser.getName())) {
                        parser.nextToken();
                        String value = parser.getText() == null ? "" : parser.getText();

                        if (value.startsWith("\n")) {
                            value = value.substring(1);
                        }
                        re.setClientName(value);
                    } else if ("push".equals(parser.getName())) {
                        // Entities inside the text come back already resolved, so a body sent as
                        // "a&amp;b" is delivered as "a&b".
                        int type = parser.next();
                        if (type == XmlPullParser.TEXT) {
                            temp.append(parser.getText());
                        } else if (type == XmlPullParser.START_TAG) {
                            temp.append("<" + parser.getName() + ">");
                            while (true) {
                                int stype = parser.next();
                                if (stype == XmlPullParser.TEXT) {
                                    temp.append(parser.getText());
                                    break;
                                } else if (stype == XmlPullParser.START_TAG) {
                                    temp.append("<" + parser.getName() + ">");
                                    continue;
                                } else if (stype == XmlPullParser.END_TAG) {
                                    temp.append("</" + parser.getName() + ">");
                                }
                            }
                        } else if (type == XmlPullParser.ENTITY_REF) {
                            temp.append(parser.getText());
                        }
                        continue;
                    } else if (!(PushIQ.ELEMENT.equals(parser.getName()))) {
                        temp.append("<" + parser.getName() + ">");
                        while (true) {
                            int stype = parser.next();
                            if (stype == XmlPullParser.TEXT) {
                                temp.append(parser.getText());
                                break;
                            } else if (stype == XmlPullParser.START_TAG) {
                                temp.append("<" + parser.getName() + ">");
                                continue;
                            } else if (stype == XmlPullParser.END_TAG) {
                                temp.append("</" + parser.getName() + ">");
                            }
                        }
                        continue;
                    }

                } else if (eventType == XmlPullParser.END_TAG
                        && !"service_name".equals(parser.getName())
                        && !"client_name".equals(parser.getName())
                        && !"push".equals(parser.getName())) {
                    if (PushIQ.ELEMENT.equals(parser.getName())) {
                        // Stored only at the closing PushIQ tag, which also ends the loop.
                        re.setPush(temp.toString());
                        break;
                    } else {

                        temp.append("</" + parser.getName() + ">");

                    }
                }
            }
            return re;
        }

    }

    class sendingThread implements Runnable {

        /**
         * The Chat found in chatMap when the message was queued. If the peer goes offline in the
         * meantime, the send still uses this Chat.
         */
        private Chat chat;
        private String msg;
        final SFXmppBus bus;

        sendingThread(Chat thisChat, String thisString) {
            bus = SFXmppBus.this;
            msg = thisString;
            chat = thisChat;
        }

        /**
         * Errors are only logged: XMPPException and IllegalStateException from a lost connection
         * are caught, and nothing reaches the caller of sendMessage.
         */
        public void run() {
            try {
                this.chat.sendMessage(msg);
                bus.mLog.printAndSave(TAG, "xmppBUS:  !! msg sent");
            } catch (XMPPException e) {
                bus.mLog.printAndSave(TAG, "xmppBUS: send message error due to xmpp exception");
                e.printStackTrace();
            } catch (IllegalStateException exc) {
                exc.printStackTrace();
                bus.mLog.printAndSave(TAG, "xmppBUS: XXXXXXXXXXXXXX >> Have disconnect from Server while sendmsg................connection: "
                        + bus.mConnection.getConnectionID());
            }
        }
    }

    /**
     * Outgoing wake-up IQ. sendWakeUpMessage sets its type to SET and its fields; received ones
     * are created empty by WakeUpIQProvider.
     */
    class  WakeUpIQ extends IQ{

        private String data = null;
        private String appid = null;
        private String servicename = null;
        private String deviceId = null;

        public static final String ELEMENT = "wakeup";
        public static final String NAMESPACE = "http://meplus.lenovo.com/protocol/wakeup";

        final SFXmppBus bus;

        WakeUpIQ(SFXmppBus mbus)
        {
            super();
            bus = mbus;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public void setServiceName(String servicename) {
            this.servicename = servicename;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setAppId(String appId){
            this.appid = appId;
        }

        /*
         * Builds <wakeup xmlns="..."><deviceid>...</deviceid><data>{json}</data></wakeup>,
         * where the JSON holds appid, serviceid, action "wakeup" and the optional body.
         */

        public String getChildElementXML() {
            // appid and servicename go inside quotes without JSON escaping, and null becomes
            // "null". With appid "a", service "s" and data "{\"k\":1}", the JSON is {
            // "appid":"a","serviceid":"s","action":"wakeup","body":{"k":1}  }.
            StringBuilder bodyBuilder = new StringBuilder();
            bodyBuilder.append("{ ");
            bodyBuilder.append("\"appid\":").append("\"" + appid + "\"").append(",");
            bodyBuilder.append("\"serviceid\":").append("\"" + servicename + "\"").append(",");
            bodyBuilder.append("\"").append("action").append("\":").append("\"wakeup\"");

            // TextUtils.isEmpty treats null and "" alike, so with no data the body key is left
            // out.
            if (!TextUtils.isEmpty(data)) {
                bodyBuilder.append(",").
                        append("\"body\":").
                        append(data);
            }
            bodyBuilder.append(" ").append(" }");
            String wakeupData = bodyBuilder.toString();

            StringBuffer b = new StringBuffer();
            b.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
            b.append("<deviceid>").append(StringUtils.escapeForXML(deviceId)).append("</deviceid>").append("\n");
            // The whole JSON text is XML-escaped here, unlike the raw bodies of the other IQ
            // types.
            b.append("<data>").append(StringUtils.escapeForXML(wakeupData)).append("</data>").append("\n");
            b.append("</").append(ELEMENT).append(">");

            bus.mLog.printAndSave("WakeUpIQ.............Format", b.toString());
            return b.toString();
        }

    }

    public class WakeUpIQProvider implements IQProvider
    {
        final SFXmppBus bus;

        public WakeUpIQProvider(SFXmppBus mbus)
        {
            bus = mbus;
        }

        /**
         * Reads nothing from the element and returns an empty WakeUpIQ, which the wake-up listener
         * only logs.
         */
        public IQ parseIQ(XmlPullParser parser) throws IOException, XmlPullParserException {
            bus.mLog.printAndSave(TAG, "public class WakeUpIQProvider");
            WakeUpIQ re = new WakeUpIQ(bus);

            // skip everything up to the closing wakeup tag
            int eventType;
            while(true)
            {
                eventType = parser.next();
                if(eventType == XmlPullParser.END_TAG) {

                    if (WakeUpIQ.ELEMENT.equals(parser.getName())) {
                        break;
                    }
                }
            }
            return re;
        }
    }
}
