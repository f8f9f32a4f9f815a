package ixtazo.hubedition.runtimeplatform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Echo {

	public static final int ECHO_PORT = 7;
	public static final String ECHO_TEXT = "ECHO";
	
	public static final int TRY_NUMBER = 4;
	public static final long TIME_BETWEEN_TRIES = 500;
	public static final int CONNECT_TIME_OUT = 1000;
	
	/**
	 * This functions tries several times to connect and get the ECHO response, to make sure there is something listening
	 * in ECHO_PORT and the response is ECHO_TEXT
	 * @param ipAddress
	 * @return true if it was possible to get the expected response
	 */
	public static boolean echoHost(String ipAddress) {
        // Up to 4 attempts. Each allows 1000 ms to connect and 1000 ms to read, then pauses 500
        // ms, so an unresponsive host takes at most about 4 × 2.5 s = 10 s.
        for(int i = 0; i < TRY_NUMBER; i++) {
	        Socket socket = new Socket();
	        try {
	        	// A read timeout keeps readLine from blocking forever. The timeout exception is an
	        	// IOException, so it counts as a failed attempt.
	        	socket.setSoTimeout(CONNECT_TIME_OUT);
				socket.connect(new InetSocketAddress(ipAddress, ECHO_PORT), CONNECT_TIME_OUT);
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		    	PrintStream out = new PrintStream(socket.getOutputStream());
		    	out.println(ECHO_TEXT);
		    	// readLine returns null at end of stream, which does not match and counts as a
		    	// failed attempt.
		    	if(ECHO_TEXT.equals(in.readLine())) {
		    		try {
		    			in.close();
		    			socket.close();
		    		}catch(IOException e) {
		    			e.printStackTrace();
		    		}
		    		//Got the expected response
		    		return true;
		    	}
		    	
		    	//did not get the expected response
		    	in.close();
		    	socket.close();
			} catch (IOException e) {
				//something went wrong. Let's try again
				e.printStackTrace();
				try { socket.close(); } catch (IOException ce) { }
			}
	        try {
				// The pause also runs after the last attempt.
				Thread.sleep(TIME_BETWEEN_TRIES);
			} catch (Throwable t) {
				t.printStackTrace();
			}
        }
        return false;
	}
}
