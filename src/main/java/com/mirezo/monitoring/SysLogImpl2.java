/*
 * Formats a syslog line from a priority, message and detail, then sends it over TCP or UDP on its
 * own thread. The host, port, timeout, protocol, interval and thread limit are static and shared
 * by every instance, and setProps overwrites them. LogEvent counts the call, applies per-message
 * throttling through the shared maps, then calls start, which runs run and the send. LogEvent
 * returns without waiting for the send. A Thread can be started only once, so each event needs a
 * new instance; a second LogEvent on the same object that gets past throttling would fail in
 * start.
 */
package com.mirezo.monitoring;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SysLogImpl2 extends Thread {
	
	//This map includes the error message and the time when the error was sent.
	private static final ConcurrentHashMap<String, Long> errorFreqMap = new ConcurrentHashMap<String, Long>();

	//This map includes the error message and its count.
	private static ConcurrentHashMap<String, Long> errorCountMap = new ConcurrentHashMap<String, Long>();
	
	public static Logger log = Logger.getLogger("SysLogImpl2");
	/**
	 * Incremented under sync for every LogEvent call, including calls that are later ignored.
	 */
	public static long totalMessageCount = 0;
	/**
	 * Incremented for each event dropped: over the distinct-message limit, within the message
	 * interval, or skipped because too many sends are running.
	 */
	public static long ignoredMessageCount = 0;
	
	private static final String TRANSPORT_PROTOCOL_TCP = "TCP";
	private static final int MAX_MESSAGE_DETAIL_LEN = 250;
	
	public static String host = "127.0.0.1";
	public static int connectTimeout = 2000;
	public static int port = 1234;
	public static String transportProtocol = "TCP";
	/**
	 * Milliseconds, compared against the difference between two Date.getTime values in LogEvent.
	 */
	public static int messageInterval = 300000;
	public static int maxThreads = 25;
	
	private static final int DISTINCT_ERROR_MESSAGE_LIMIT = 250;
				
	private String message;
	private static int threadCount = 0;	
	/**
	 * Guards threadCount and both message counters across all instances.
	 */
	private static Object sync = new Object();
	
	public void decThreadCount() {
		
		synchronized(sync) {
			threadCount--;
		}
		
	}
	
	//Parses a dotted IPv4 address so it can be used without a DNS lookup.
	byte[] getIPAddress(String ipStr) throws Exception{
		
		byte ip[] = null;  
		String bytes[] = ipStr.split("\\.");
		ip = new byte[4];
		ip[0] = (byte) Integer.valueOf(bytes[0]).intValue();
		ip[1] = (byte) Integer.valueOf(bytes[1]).intValue();
		ip[2] = (byte) Integer.valueOf(bytes[2]).intValue();
		ip[3] = (byte) Integer.valueOf(bytes[3]).intValue();
		return ip;
		
	}
	
	/**
	 * Returns the count after incrementing, so the check and the increment are one locked step.
	 */
	public int incThreadCount() {
		
		synchronized(sync) {
			threadCount++;
			return threadCount;
		}
		
	}

	/**
	 * Logs syslog event.
	 * 
	 * @param message
	 * @param detail
	 * @param priority
	 * @throws InterruptedException 
	 */
	public void LogEvent(String message, String detail, String priority)	throws InterruptedException {
	
		LogEvent(message, detail, priority, false);
		
	}

	/**
	 * Logs syslog event.
	 * 
	 * @param message
	 * @param detail
	 * @param priority
	 * @param sendAlways		send irrespective of message interval
	 * @throws InterruptedException 
	 */
	public void LogEvent(String message, String detail, String priority, boolean sendAlways) throws InterruptedException {
		
		synchronized(sync) {
			totalMessageCount++;
		}
				
		// Counting happens before throttling, so errorCountMap also counts messages that are not
		// sent.
		updateErrorCountMap(message);
		
		if ( detail != null && detail.length() > MAX_MESSAGE_DETAIL_LEN )
		    detail = detail.substring(0, MAX_MESSAGE_DETAIL_LEN);

		//add priority information to message
		this.message = "<" + priority + ">" + message + " [" + detail + "]";
									
		long t = new Date().getTime();

		// Throttling is keyed on message alone; detail and priority do not matter. The check and
		// the store are one step under the map's lock.
		synchronized(errorFreqMap) {
			Long lastSent = errorFreqMap.get(message);
			
			
			if ( lastSent == null ) {
			
				log.info(getName()+", new event logging message: '" + message + "'" );
				
				// Only a message not yet in the map is refused here, and sendAlways does not
				// bypass this. A refused message is not stored, so it is checked again on every
				// call.
				if ( errorFreqMap.size() >= DISTINCT_ERROR_MESSAGE_LIMIT ) {
					log.error(getName()+"-"+message+", exceeded distinct error message limit.");
					synchronized(sync) {
						ignoredMessageCount++;
					}
					return;
				}
	
			} else if ( !sendAlways ) {
			
				// For example, with an interval of 2000 and a last send at 10000, a call at 11500
				// is dropped, while a call at 12001 is sent and stores 12001.
				if ( (t-lastSent) <= messageInterval ) {
					synchronized(sync) {
						ignoredMessageCount++;
					}
					return;
				}
				
			}
			
			errorFreqMap.put(message, t);
		}
		// Runs run on a new thread and returns at once.
		this.start();
								
	}
	
	/**
	 * Sends the message on this thread.
	 */
	@Override
	public void run() {
				
		long t1 = new Date().getTime();
				
		synchronized(sync) {
			// A negative count is logged and reset before counting this send.
			if ( threadCount < 0 ) {
				
				log.error(getName()+", c="+threadCount+", Invalid thred count.");
				
				threadCount = 0;
				
			}
		}
	
		//skip if number of threads is greater than limit
		if ( incThreadCount() > maxThreads ) {
			log.info(getName()+"-"+message+", The thread count is greater than "+maxThreads+". Skipping...");
			synchronized(sync) {
				ignoredMessageCount++;
			}
			decThreadCount();				
			return;
		}
							
		try {	
								
			//send syslog message
			boolean isTcp = false;
			
			if(transportProtocol.equalsIgnoreCase(TRANSPORT_PROTOCOL_TCP))
				isTcp = true;

			sendLegacySyslogMsg(host,port,message,isTcp,connectTimeout);
			
			long t2 = new Date().getTime();
			
			log.info(getName()+"-"+"Syslog Send msg time="+(t2-t1));
				
		} catch (Exception e) {		
			
			log.error(getName()+"-"+"Exception:"+e.toString());
						
		}        
	
		//update number of threads in process
		decThreadCount();				
		return;
		
	}
	
	private void sendLegacySyslogMsg( final String host, final Integer port, final String msg , boolean isTcpTransport, int connectTimeOut ) {
		
		Socket socketTCP = null;
		DatagramSocket socketUDP = null;
		PrintWriter out = null;
		
		if(isTcpTransport){
			
			try {
															
				byte[] b = null;
				InetAddress ia = null;
						
				try {
					
					b = getIPAddress(host);
					ia = InetAddress.getByAddress(host,b);
							
				} catch (Exception e) {
					// Reached for host names and badly formed addresses; this does a name lookup.
					ia = InetAddress.getByName(host);
				}
						
				// Create a client connection
				socketTCP = new Socket();

				// Timeout
				InetSocketAddress isa = new InetSocketAddress(ia, port);
				socketTCP.connect(isa, connectTimeOut);

				// Setup output stream
				out = new PrintWriter(socketTCP.getOutputStream(), true);

				// Write output
				out.println(msg);
				// PrintWriter keeps a write error to itself until asked
				if (out.checkError())
					throw new IOException("Write failed");
				
				log.info(getName()+"-"+"TCP Message sent:"+msg);

			} catch (Exception e) {
			
				log.error(getName()+"- TCP send Message: "+ "Exception:" + e.toString()+", msg="+msg);				
				
			} finally {
			
				// cleanup our connections
				if (out != null)
					try {
						out.close();
					} catch (Exception e) {
					}
				if (socketTCP != null)
					try {
						socketTCP.close();
					} catch (Exception e) {
					}
			
			}
							
		} else {

			try {
			
				socketUDP = new DatagramSocket();
				// The packet size is the message length in the platform default charset.
				byte[] buf = msg.getBytes();
	    	    InetAddress address = InetAddress.getByName(host);
	    	    DatagramPacket packet = new DatagramPacket(buf, buf.length,address, port);
	    	    socketUDP.send(packet);
	    	    
	    	    log.info(getName()+"-"+"UDP Message sent:"+msg);				    	     		    	                
		    	    	
		    } catch (Exception e) {		
		    	
		    	log.error(getName()+"- UDP send Message: "+ "Exception:" + e.toString()+", msg="+msg);				

		    } finally {									    		
		    	
		        if (socketUDP != null) {
		        
					try {
						socketUDP.close();
					} catch (Exception e) {
					}
		        
		        }
		        
		    }
		
		}
		
	}

	private void updateErrorCountMap(String errorMsg) {
	
		// Locks the map object that is current at the time of the call, which can differ after
		// setErrorCountMap replaces it.
		synchronized(errorCountMap) {
		
			if (errorCountMap.containsKey(errorMsg)) {
			
				long count = errorCountMap.get(errorMsg) + 1;
				
				errorCountMap.put(errorMsg, count);
			
			} else {
	
				errorCountMap.put(errorMsg, 1L);
				
			}
			
		}
		
	}
	
	/**
	 * After this, every message counts as new again: its interval starts over and it takes a slot
	 * under the distinct-message limit.
	 */
	public static void clearErrorMaps() {
		
		errorCountMap.clear();
		errorFreqMap.clear();
		
	}

	public static void setErrorCountMap(ConcurrentHashMap<String, Long> errorCountMap) {
		SysLogImpl2.errorCountMap = errorCountMap;
	}

	public static ConcurrentHashMap<String, Long> getErrorCountMap() {
		return errorCountMap;
	}

	/**
	 * Missing keys fall back to the defaults given here; for example, the port default is 30188,
	 * not the field's initial 1234. A non-numeric value throws NumberFormatException. Settings
	 * assigned before that value keep their new values, and later ones are left unchanged.
	 */
	public static void setProps(Properties prop) {
		
		host = prop.getProperty("SYS_LOG_HOST","127.0.0.1");
		port = Integer.valueOf(prop.getProperty("SYS_LOG_PORT","30188"));
		connectTimeout = Integer.valueOf(prop.getProperty("SYS_LOG_CONNECT_TIMEOUT","2000"));
		transportProtocol = prop.getProperty("SYS_LOG_TRANSPORT_PROTOCOL","TCP");
		messageInterval = Integer.valueOf(prop.getProperty("SYS_LOG_MESSAGE_INTERVAL","2000"));
		maxThreads = Integer.valueOf(prop.getProperty("SYS_LOG_MAX_THREADS","26"));
		
	}
	
}
