/*
 * Opens the socket to the camera server, logs in, and reads the camera configuration that the
 * viewer relies on. The data streams it stores in Navigator are the ones the download thread and
 * the PTZ keys use afterwards. Its result is reported by setting Navigator.current and
 * NetworkState and then calling Navigator.flow.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

public class WorkThread extends Thread{
	   String url;
	   StringBuffer line;
	   Display display;
	   public static Image video = null; 
	    public WorkThread(String url, Display display){
	        this.url = url;
	        this.display = display;
	       
	    }
	    /**
	     * Connects, logs in, and parses the server's 32-byte reply; the outcome is reported
	     * through NetworkState: connected for success, idpswerror for a reply not starting with "OK",
	     * connectfailed for any exception.
	     */
	    public void run(){
	       
	        try {
	        	 Navigator.NetworkState=Navigator.connecting;
	            // Open up a connection:
	            Navigator.conn = (SocketConnection)Connector.open(url);
	            Navigator.is    =Navigator.conn.openInputStream();      
	            Navigator.os    =Navigator.conn.openOutputStream(); 
	            Navigator.dis = new DataInputStream(Navigator.is);
	            Navigator.dos = new DataOutputStream(Navigator.os);  
	            
				/*Client send auth cmd to server                                  */
					byte[] bytes;
					bytes=Navigator.LoginCmd.getBytes();
					// Unlike the fixed 32-byte frame and PTZ commands, the login command is sent
					// at its full length.
					Navigator.dos.write(bytes,0,bytes.length);  
					Navigator.dos.flush();                         
					// The reply is a fixed 32-byte block, read fully so that a short socket read
					// cannot split it.
					Navigator.dis.readFully(Navigator.bHeader,0,32);

					String header=new String(Navigator.bHeader,0,32);
					String tag1="OK";
					int match1=header.indexOf(tag1);
					// The reply lists OK, EnablePTZ, EnableCam and CamNum, each followed by a
					// space. For example, "OK 4 5 3 ..." gives EnablePTZ=4, EnableCam=5 and
					// CamNum=3. A missing space makes substring throw, which ends in
					// connectfailed.
					if(match1==0){
						/*************Get Camera Num***********************/
						String space= " ";
						String ptzText="";
						String camText="";
						
						//skip "OK "
						ptzText=header.substring(header.indexOf(space)+1);
						//get EnablePTZ   
						int ptzEnd=ptzText.indexOf(space);
						
						Navigator.EnablePTZ=Integer.valueOf(ptzText.substring(0,ptzEnd)).intValue();
						// Minus binds tighter than <<, so this tests bit CurCamID-1. With
						// CurCamID=3 and EnablePTZ=4, the result is 4&4=4, which marks a PTZ
						// camera.
						Navigator.IsPTZ = Navigator.EnablePTZ & (1<<Navigator.CurCamID-1);
	
						camText=ptzText.substring(ptzEnd+1);
						//Get EnableCamID
						int camEnd=camText.indexOf(space);
						Navigator.EnableCam=Integer.valueOf(camText.substring(0,camEnd)).intValue();
						
					
						
						
						String camNumText=camText.substring(camEnd+1);
						
						//Get camera number
						Navigator.CamNum=Integer.valueOf(camNumText.substring(0,camNumText.indexOf(space))).intValue();
						
						
						
						//connect sucess
						Navigator.current=Navigator.Network_Screen;
						Navigator.NetworkState=Navigator.connected;
						  Navigator.flow("NetState");
												
					}else {
						Navigator.current=Navigator.Network_Screen;
						Navigator.NetworkState=Navigator.idpswerror;
						Navigator.flow("NetState");
					}	
					
	        }catch (Exception e){
	            System.out.println("\u932f\u8aa4\uff1a"+e.getMessage());
	           Navigator.current=Navigator.Network_Screen;
	           Navigator.NetworkState=Navigator.connectfailed;
	            Navigator.flow("NetState");
	        }
	        
	    }
	}
