package com.mirezo.monitoring;

import com.audium.server.session.APIBase;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;

/**
 * Legacy syslog implementation.
 *
 */
public class LegacySyslogLogEventImpl implements Runnable {
	
	private static final String PROPS_HOST = "Host";
	private static final String PROPS_CONNECT_TIMEOUT = "ConnectTimeout";
	private static final String PROPS_PORT = "Port";
	private static final String TRANSPORT_PROTOCOL_TCP = "TCP";
	private static final String PROPS_TRANSPORT_PROTOCOL = "TransportProtocol";
	private static final String VALUE_YES = "YES";
	private static final String PROPS_LOG_TO_FILE = "LogToFile";
	
	// Timeout for Syslog event logging
	private static final String PROPS_EVENT_LOGGING_TIMEOUT = "EventLoggingTimeout";
	
	//allowed threads to serve logging requests
	private static final int MAX_THREADS = 4;
	
	private HashMap<String,String> properties = new HashMap<String,String>();
	
	private String message;
	private static int threadCount = 0;	
	private APIBase apibase = null;	
	private boolean logFlag = false;
	private boolean eventProcessed = false;


	/**
	 * Set properties
	 *
	 * @param hm
	 * @param apiBase
	 */	
	public void setProperties(HashMap<String,String> hm, APIBase apiBase) {
		if ( hm != null ) {
			properties = hm;	
		}
		this.apibase = apiBase;
		
		// LogToFile must be present, because a missing key makes get() return null and this line
		// throws. If hm is null, the previous map is kept, and the initial map is empty. LogToFile
		// only switches DEBUG lines on; errors are always logged.
		if ( properties.get(PROPS_LOG_TO_FILE).equalsIgnoreCase(VALUE_YES) )
			this.logFlag = true;
		
	}

	/**
	 * Logs legacy Syslog event on a separate thread and waits until it has been
	 * processed or the event logging timeout has passed.
	 * 
	 * @param message
	 * @param priority
	 * @throws InterruptedException 
	 */
	public void LogEvent(String message, String priority) throws InterruptedException {
		//add priority information to message
		this.message = "<" + priority + ">" + message;
		this.eventProcessed = false;
									
		addToLog("DEBUG","Message=" + message);	
		// create a new logging thread.
		Thread loggerThread = new Thread(this);
		loggerThread.start();						
		addToLog("DEBUG","LogEvent thread created.");

		// The caller waits in 1000 ms steps, 10000 ms by default when EventLoggingTimeout is
		// absent or not a number. A timeout of 2500 rounds up to 3000 ms, and 0 or less means no
		// wait.
		int waitTime = 10000, waitCount = 0;
		try {
			waitTime = Integer.parseInt(properties.get(PROPS_EVENT_LOGGING_TIMEOUT));
		} catch(Exception e) {
			//keep the default
		}
		// The loop stops early once run() sets eventProcessed. The flag is checked only once per
		// second, so the return can trail the send by up to 1 s. After the timeout the caller
		// returns while the send thread carries on.
		while(waitCount < waitTime && !eventProcessed ) {
			Thread.sleep(1000);
			waitCount+=1000;
		}
	}	
	
	/**
	 * Sends the message on a separate thread.
	 */
	@Override
	public void run() {
				
		long t1 = new Date().getTime();
				
		// threadCount is static, so it counts sends across all instances, under the class's lock. A
		// negative value is reset to 0 before counting.
		synchronized (LegacySyslogLogEventImpl.class) {
			if ( threadCount < 0 ) {
				threadCount = 0;
			}
		
			threadCount++;
			
			//skip if number of threads is greater than limit
			if ( threadCount > MAX_THREADS ) {
				addToLogError("The thread count is greater than "+MAX_THREADS+". Skipping.");
				threadCount--;	
				this.eventProcessed = true;
				return;
			}
		}
							
		try {		
								
			//send syslog message
			boolean isTcp = false;
			if(properties.get(PROPS_TRANSPORT_PROTOCOL).equalsIgnoreCase(TRANSPORT_PROTOCOL_TCP))
				isTcp = true;

			// Port and ConnectTimeout must parse as integers. A missing key or a bad number ends
			// up in the catch below and is logged as an error.
			sendLegacySyslogMsg(properties.get(PROPS_HOST),Integer.valueOf(properties.get(PROPS_PORT)), message, isTcp, Integer.valueOf(properties.get(PROPS_CONNECT_TIMEOUT)));
			long t2 = new Date().getTime();
			addToLog("DEBUG","Syslog Send msg time="+(t2-t1));
				
		} catch (Exception e) {		
			addToLogError("Exception:"+e.toString());			
		}        
	
		//update number of threads in process
		synchronized (LegacySyslogLogEventImpl.class) {
			threadCount--;
		}
		// This is set on every path so the waiting LogEvent can return.
		this.eventProcessed = true;
		return;
	}

	private void sendLegacySyslogMsg( final String host, final Integer port, final String msg , boolean isTcpTransport, int connectTimeOut ) {
		
		
		Socket socketTCP = null;
		DatagramSocket socketUDP = null;
		PrintWriter out = null;
		
		if(isTcpTransport){
			try {
						
				addToLog("DEBUG","Sending TCP Message:"+msg);
						
				byte[] b = null;
				InetAddress ia = null;
						
				try {
					// A dotted IPv4 literal is turned into bytes to avoid a DNS lookup. Any host
					// that fails to parse falls back to getByName.
					b = getIPAddress(host);
					ia = InetAddress.getByAddress(host,b);
							
				} catch (Exception e) {
					ia = InetAddress.getByName(host);
				}
						
				// create a new client connection
				socketTCP = new Socket();

				// put timeout
				InetSocketAddress isa = new InetSocketAddress(ia, port);
				// The timeout is in milliseconds, and 0 waits without limit.
				socketTCP.connect(isa, connectTimeOut);

				// setup our output stream
				out = new PrintWriter(socketTCP.getOutputStream(), true);

				// write output
				out.println(msg);
				// PrintWriter keeps a write error to itself until asked
				if (out.checkError())
					throw new IOException("Write failed");
			
			} catch (Exception e) {
				addToLogError("Exception:" + e.toString());			
				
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
							
		}else{			

		
			try {
								
				addToLog("DEBUG","Sending UDP Message:"+msg);
			
				socketUDP = new DatagramSocket();
				// The packet size is the message length in the platform default charset.
				byte[] buf = msg.getBytes();
	    	    InetAddress address = InetAddress.getByName(host);
	    	    DatagramPacket packet = new DatagramPacket(buf, buf.length,address, port);
	    	    socketUDP.send(packet);
	    	     		    	                
		    } catch (Exception e) {	    	    	
		    	addToLogError("Exception:"+e.toString());	    	    	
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

	/**
	 * Expects four dot-separated decimal parts. Fewer parts throw ArrayIndexOutOfBoundsException,
	 * and a non-number throws NumberFormatException. Values above 127 wrap to negative bytes (200
	 * becomes -56), which getByAddress reads back as 200.
	 */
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
	 * Log message to session.
	 * 
	 * @param key
	 * @param data
	 */
	public void addToLog(String key, String data)
	{
		try
		{
			// Failures of the logger itself, Errors included, are swallowed so logging never
			// breaks a send.
			if(logFlag) {
				if(apibase!=null)
					apibase.addToLog(key, data);
				else
					System.out.println(this.getClass().getName() + ": " + key + "," + data);
			}
		} catch (Exception e) {
		} catch (Error er) {
		}
	}
	
	/**
	 * Log error message to session.
	 * 
	 * @param data
	 */
	public void addToLogError(String data)
	{
		try
		{
			if(apibase!=null)	
				apibase.addToLog("ERROR", data);
			else
				System.out.println(this.getClass().getName() + ": " + "ERROR" + "," + data);
		} catch (Exception e) {
		} catch (Error er) {
		}
	}
	
	/**
	 * @param args
	 * @throws InterruptedException 
	 */
	public static void main(String[] args) throws InterruptedException {

		// Each LogEvent blocks until its send ends or 10 s pass, since no EventLoggingTimeout is
		// set.
		LegacySyslogLogEventImpl le = new LegacySyslogLogEventImpl();
		
		HashMap<String,String> hm = new HashMap<String,String>();
		
		hm.put("Host","192.168.0.90");
		hm.put("Port","111");
		hm.put("TransportProtocol","TCP");
		hm.put("LogToFile","YES");
		hm.put("ConnectTimeout","4000");
		
		le.setProperties(hm, null);
		le.LogEvent("message1","100");
		
		LegacySyslogLogEventImpl le1 = new LegacySyslogLogEventImpl();
		le1.setProperties(hm, null);
		le1.LogEvent("message2","200");
		
		System.out.println("Done main");
	}
}
