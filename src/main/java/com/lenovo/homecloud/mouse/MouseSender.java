/*
 * Turns touch input into short text commands and sends each one as a single UDP datagram to host.
 * The port comes from the system property homecloud.mouse.port, or 1980 if it is unset. The
 * UdpSender is taken from ConnectionManager once, at construction, so connect must have run
 * before. Sensitivity comes from the "progress" preference and is reloaded on every move.
 */
package com.lenovo.homecloud.mouse;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class MouseSender {
	
	// Context
	private Context context;

	
	// the socket connection
	private UdpSender connection;
	// remote host name or ip
	private String host;
	
	private int sensitivity = 60;
	private int scroll = 60;
	
	// Create new mouse sender
	public MouseSender(Context context, String host) {
		this.context = context;
		this.setConnection(ConnectionManager.getInstance().getConnection());
		this.host = host;
		loadSettings();
	}
	
	//载入配置
	public void loadSettings() {
		SharedPreferences settings = context.getSharedPreferences("com.neusoft.wifimouse", 0);
		sensitivity = settings.getInt("progress", 60);
		scroll = settings.getInt("scroll", 60);
	}
	
	//发送滚轮离开指令
	public void sendScrollOff(int y) {
		byte[] packet = "mos  3w 0".getBytes();
		sendBytes(packet);
	}
	
	//发送鼠标移动位置
	public void sendMouseMove(int x, int y) {
		// A (0, 0) move sends nothing and skips the preference read.
		if (x != 0 || y != 0) {
			loadSettings();
			//坐标乘以 (sensitivity + 100) / 100 后发送
			int cur_x = x*(sensitivity + 100) / 100;
			int cur_y = y*(sensitivity + 100) / 100;
			
			String msg = "m " + String.valueOf(cur_x) + " " + String.valueOf(cur_y);
			String packet = "mos  " + msg.length() + msg;
			
			Log.i("send_mouse_mv", "x="+x);
			Log.i("send_mouse_mv", "cur_progress= "+sensitivity);
			sendBytes(packet.getBytes());
		}
	}
	
	public void setConnection(UdpSender connection) {
		this.connection = connection;
	}
	
	public void sendUtf8(String message) {
		String packet = "utf8 " + message + "\n";
		try {
			sendBytes(packet.getBytes("UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	public void sendBytes(byte[] bytes) {
		try {
			connection.send(host, Integer.getInteger("homecloud.mouse.port", 1980), bytes);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void sendClick() {
		byte[] packet = "mos  1c".getBytes();
		sendBytes(packet);
	}
	
	public void sendKey(String message) {
		// The length prefix counts the chars of message, not the UTF-8 bytes that are sent.
		String code = "key  " + message.length();
		String packet = code + message;
		try {
			sendBytes(packet.getBytes("UTF8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Log.i("send key", message);
	}
	
	public void sendScrollOn() {
		byte[] packet = "mos  3w 1".getBytes();
		sendBytes(packet);
	}
	
	public void sendTap() {
		// Down is sent before up, in two separate datagrams.
		byte[] packetd = "mos  5R r d".getBytes();
		byte[] packetu = "mos  5R r u".getBytes();
		sendBytes(packetd);
		sendBytes(packetu);
	}
	
	public void disconnect() {
		ConnectionManager.getInstance().disconnect();
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
