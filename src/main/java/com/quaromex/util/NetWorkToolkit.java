/*
 * Reports on the host's network interfaces and checks whether a TCP endpoint accepts connections.
 * Each interface query enumerates NetworkInterface.getNetworkInterfaces afresh and builds its
 * result keyed by interface name, in enumeration order. getMtu and getFirstNonLocalhostInetAddress
 * both go through getFirstNonLocalhostNetworkInterface, which picks the first non-loopback IPv4
 * address. Instances come from builder.newInstance, which creates one toolkit on first use and
 * keeps returning it; the toolkit holds no state besides its logger.
 */
package com.quaromex.util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class NetWorkToolkit {

    /**
     * The builder instance from once() is passed to the private toolkit constructor, which does
     * not use it; newInstance is the way callers obtain a toolkit.
     */
    public static class builder {
    	
    	private static builder builder = null;
    	private static NetWorkToolkit toolkit = null;
    	
    	private static builder once() {
    		if(builder == null)
    			builder = new builder();
    		return builder;
    	}
    	
    	public static NetWorkToolkit newInstance() {
    		if(toolkit == null)
    			toolkit = new NetWorkToolkit(once());
    		return toolkit;
    	}
    }

    /**
     * getMtu returns this value when no non-loopback IPv4 interface is found or the interface
     * query fails.
     */
    public static final int defaultMtu = 1500;

    private Logger logger = Logger.getLogger(NetWorkToolkit.class.getName());
    
    private NetWorkToolkit(NetWorkToolkit.builder builder) {
    	
    }
    
    /**
     * Returns true only when connect completes. Any exception, such as an unknown host, a refused
     * connection, the timeout or a port out of range, is logged as a warning and gives false, and
     * the finally block closes the socket, including on the early return.
     */
    public boolean checkAlive(String host,int port) {
    	Socket socket = null;
    	boolean isAlive = false;
    	try {
    		// connect either connects or throws; a host that does not answer within three seconds
    		// counts as not alive.
    		socket = new Socket();
    		socket.connect(new InetSocketAddress(host,port), 3000);
    		isAlive = socket.isConnected();
    		if(isAlive)
    			return isAlive;
    	}catch(Exception e) {
    		logger.warning(e.getMessage() + ", check your host.");
    	}finally {
    		if(socket != null)
				try {
					socket.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
    	}
    	
    	return isAlive;
    }
	
    /**
     * 获取网卡关联的第一个非回环IP地址。
     * @return
     * @throws SocketException InetAddress
     */
    public InetAddress getFirstNonLocalhostInetAddress() throws SocketException {
		// Gives null when no interface qualifies, since the pair then holds two nulls.
		return getFirstNonLocalhostNetworkInterface().getSecond();
    }
    
    /**
     * 从系统中获取第一个非本地的回环地址和ip地址并封装到元组 对象中，第一个值是该网卡对象。
     * @return
     * @throws SocketException
     * Pair<NetworkInterface,InetAddress>
     */
    public Pair<NetworkInterface,InetAddress> getFirstNonLocalhostNetworkInterface() throws SocketException{
		Enumeration<NetworkInterface> netInterfaces = NetworkInterface.getNetworkInterfaces();
		NetworkInterface networkInterface = null;
		InetAddress tempInetAddress;
		while(netInterfaces.hasMoreElements()){
			networkInterface = netInterfaces.nextElement();
			Enumeration<InetAddress> loopInetAddress = networkInterface.getInetAddresses();
			while(loopInetAddress.hasMoreElements()){
				tempInetAddress = loopInetAddress.nextElement();
				// Loopback addresses are skipped and non-loopback IPv6 addresses pass over to the
				// next, so the first IPv4 address in interface-then-address order wins.
				if(tempInetAddress.isLoopbackAddress()){
					continue;
				}
			    if(tempInetAddress instanceof Inet4Address){
			    	return new Pair<>(networkInterface,tempInetAddress);
			    }
			}
		}
		
		// A pair of nulls rather than null lets callers call getFirst or getSecond without
		// checking the pair.
		return new Pair<>(null,null);
    }

    public int getMtu(){
	try{
		NetworkInterface ni = getFirstNonLocalhostNetworkInterface().getFirst();
		// A null interface here means no non-loopback IPv4 address was found, so the default
		// applies.
		return ni == null ? defaultMtu : ni.getMTU();
			    
   }catch(SocketException se){
		logger.warning("Failed to retrieve the MTU. Assuming " + defaultMtu + ", " + se.getMessage());
			    
		return defaultMtu;
  }
    }
    
	/**
	 * 名称和ip视图
	 * Map<String,List<String>>
	 */
	public Map<String,List<String>> ipView(){
		
		// Maps each interface name to its IPv4 and IPv6 host addresses; an interface with no
		// addresses gets no key, and a SocketException returns whatever was built so far.
		List<String> ips = null;
		Map<String,List<String>> view = new LinkedHashMap<>();
		try {
			Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
			while(enumeration.hasMoreElements()) {
				NetworkInterface networkInterface = enumeration.nextElement();
				if (networkInterface != null) {
					String key = networkInterface.getName();
					Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
					while(addresses.hasMoreElements()) {
						InetAddress addr = addresses.nextElement();
						String value = addr.getHostAddress();
				    	if(view.containsKey(key)) {
				    		List<String> stored = view.get(key);
				    		stored.add(value);
				    		view.put(key,ips);
				    	}else {
				    		ips = new ArrayList<>();
				    		ips.add(value);
				    		view.put(key, ips);
				    	}
					}
				}
			}
			
			return view;
		}catch(SocketException e) {
			e.printStackTrace();
		}
		
		return view;
	}
	
	/**
	 * 返回所有的名称与地址的视图。
	 * @return
	 * @throws SocketException
	 * Map<String,List<String>>
	 */
	public Map<String,List<String>> allAddress() throws SocketException{
		
		// Unlike ipView, every interface gets a key, with an empty list when it has no addresses,
		// and a SocketException reaches the caller.
		Map<String,List<String>> alladdrs = new LinkedHashMap<>();
		List<String> addrs = new ArrayList<>();
		Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
		
		while(enumeration.hasMoreElements()) {
			NetworkInterface interf = enumeration.nextElement();
			String key = interf.getName();
			Enumeration<InetAddress> eaddrs = interf.getInetAddresses();
			while(eaddrs.hasMoreElements()) {
				
				InetAddress addr = eaddrs.nextElement();
				String addrname = addr.getHostAddress();
				
				addrs.add(addrname);
			}
			
			alladdrs.put(key, addrs);
			// A new list after each put keeps interfaces from sharing one list.
			addrs = new ArrayList<>();
		}
		
		return alladdrs;
	}
  
	/**
	 * 以网卡名称和mac地址的视图列表。
	 * @return 
	 * Map<String,List<String>>
	 */
	public Map<String,List<String>> macView(){
		
		List<String> macs = null;
		Map<String,List<String>> view = new LinkedHashMap<>();
	    try {  
	    	Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
	    	while(enumeration.hasMoreElements()) {
		        StringBuffer stringBuffer = new StringBuffer();  
		        NetworkInterface networkInterface = enumeration.nextElement();  
		        if (null != networkInterface) {  
		            // Interfaces whose hardware address is null are left out of the view.
		            byte[] bytes = networkInterface.getHardwareAddress();  
		            if (bytes != null) {  
		                // Bytes 0x0a and -1 become "0a" (padded to two digits) and "ff" (masked to
		                // 255), joined with "-" and upper-cased to "0A-FF".
		                for (int i = 0; i < bytes.length; i++) {  
		                    if (i != 0) {  
		                        stringBuffer.append("-");  
		                    }  
		                    /*将无符号字节（0~255）转化成16进制的整数*/    
		                    int tmp = bytes[i] & 0xff;  
		                    String str = Integer.toHexString(tmp);  
		                    if (str.length() == 1) {  
		                        stringBuffer.append("0" + str);  
		                    } else {  
		                        stringBuffer.append(str);  
		                    }  
		                }     
		                String mac = stringBuffer.toString().toUpperCase();
		                String key = networkInterface.getName();
	    		    	if(view.containsKey(key)) {
	    		    		List<String> stored = view.get(key);
	    		    		stored.add(mac);
	    		    		view.put(key,macs);
	    		    	}else {
	    		    		macs = new ArrayList<>();
	    		    		macs.add(mac);
	    		    		view.put(key, macs);
	    		    	}
		            }  
		        }  
	    	}
	    }catch(SocketException e) {
	    	e.printStackTrace();
	    }  
	    
	    return view;
	}
	
}
