/*
 * Builds the plain-text HTTP request lines sent to a relay, writes them to a SocketChannel and
 * checks the relay's reply. The bind variants put the relay token into a GET request line, and the
 * connect variant puts host:port into a proxy CONNECT request. Each start method takes its values
 * from a P2PMessage, logs the request and writes it once.
 */
package com.lenovo.androidp2p;

import com.lenovo.androidp2p.tools.Debug;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class P2PBindRequest {

	private final static String BIND_REQUEST = 
			"GET /phoneget?relayToken=?? HTTP/1.1";

	private final static String LOCAL_REQUEST_BIND_REQUEST = 
			"GET /pcget?relayToken=?? HTTP/1.1";

	private static final String CONNECT_PROXY = 
			"CONNECT ?? HTTP/1.1\r\n" +
			"User-Agent: Mozilla/4.0\r\n" +
			"Connection: Keep-Alive\r\n\r\n";

	
	/**
	 * Decodes the whole backing array with the platform charset. trim strips characters up to
	 * U+0020, which drops the zero bytes of an unfilled buffer. Upper-casing and DOTALL let the
	 * status match in any case and on any line, so "HTTP/1.1 200 Connection established\r\n\r\n"
	 * returns true.
	 */
	public static boolean confirmResult(ByteBuffer buffer){
		String result = new String(buffer.array()).trim();
		Debug.i("\nConfirm request result : \n" + result + "\n");
		return Pattern.compile(".*200 CONNECTION ESTABLISHED.*", Pattern.DOTALL).matcher(result.toUpperCase()).matches();
	}

	public static String generateBindUrl(String model, 
	        String relayIP, String relayPort, String token, String[] optHeaders){
		
		// A null token becomes an empty string, so its slot is emptied.
		if(token == null){
			token = "";
		}
		StringBuffer sb = new StringBuffer();
		// Each run of two or more question marks is one slot, so the single ? after the path is
		// left alone. Slots take token, relayIP and relayPort in that order, and a value with no
		// slot left is skipped. With BIND_REQUEST and token "abc" the result is "GET
		// /phoneget?relayToken=abc HTTP/1.1" plus CRLF.
		Pattern pattern = Pattern.compile("\\?\\?+");
		ArrayList<String> argList = new ArrayList<String>();
		argList.add(stripLineBreaks(token));
		argList.add(stripLineBreaks(relayIP));
		argList.add(stripLineBreaks(relayPort));
		
		Matcher matcher = pattern.matcher(model);
		for (String s : argList) {
			if(matcher.find()){
				// quoteReplacement makes $ and \ in a value copy literally instead of acting as
				// group references.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(s));
			}
		}
		
		matcher.appendTail(sb);

		// Each optional header goes on its own line after the request line, and the result ends
		// with one CRLF.
		if(optHeaders != null){
			for(int i = 0; i < optHeaders.length; i++){
				sb.append("\r\n").append(optHeaders[i]);
			}
		}
		
		sb.append("\r\n");
		return sb.toString();
	}
	

	/**
	 * Joins address and port as host:port. For example, "relay" and "443" give "CONNECT relay:443
	 * HTTP/1.1" followed by the fixed headers and a blank line. A null address becomes the text
	 * null.
	 */
	public static String generateConnectUrl(String address, String port){
		StringBuffer sb = new StringBuffer();
		Pattern pattern = Pattern.compile("\\?\\?+");
		String addr = stripLineBreaks(address + ":"+ port);
		
		Matcher matcher = pattern.matcher(CONNECT_PROXY);
		if(matcher.find()){
			matcher.appendReplacement(sb, Matcher.quoteReplacement(addr));
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Removes every CR and LF so a value cannot split the request into extra lines; null passes
	 * through.
	 */
	private static String stripLineBreaks(String value){
		if(value == null){
			return null;
		}
		return value.replaceAll("[\\r\\n]", "");
	}
	
	/**
	 * 发起绑定请求
	 * @param rspMsg
	 * @param channel
	 */
	public static void startBind(P2PMessage rspMsg, SocketChannel channel){
		String request = generateBindUrl(BIND_REQUEST, 
		        rspMsg.getRelayIP(), rspMsg.getRelayPort(), rspMsg.getRelayToken(), null);
		
		Debug.i("\n>>>>>>>>>> BindUrl : \n" + request + "\n");
		// A null channel means the request is only logged. An IOException is printed and not
		// rethrown, so the caller gets no failure signal.
		if(channel != null){
			try {
				ByteBuffer requestBuffer = ByteBuffer.wrap(request.getBytes());
				channel.write(requestBuffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 通过CONNECT与代理服务器开始连接
	 * @param rspMsg
	 * @param channel
	 */
	public static void startConnect(P2PMessage rspMsg, SocketChannel channel){
		String request = generateConnectUrl(rspMsg.getRelayIP(), rspMsg.getRelayPort()); 
		
		Debug.i("\n>>>>>>>>>> ConnectUrl : \n" + request + "\n");
		if(channel != null){
			try {
				ByteBuffer requestBuffer = ByteBuffer.wrap(request.getBytes());
				channel.write(requestBuffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 发起绑定请求
	 * @param rspMsg
	 * @param channel
	 */
	public static void startLocalRequestBind(P2PMessage rspMsg, SocketChannel channel){
		// Same flow as startBind, but it uses the pcget request line.
		String request = generateBindUrl(LOCAL_REQUEST_BIND_REQUEST, 
		        rspMsg.getRelayIP(), rspMsg.getRelayPort(), rspMsg.getRelayToken(), null);
		
		Debug.i("\n>>>>>>>>>> BindUrl : \n" + request + "\n");
		if(channel != null){
			try {
				ByteBuffer requestBuffer = ByteBuffer.wrap(request.getBytes());
				channel.write(requestBuffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
