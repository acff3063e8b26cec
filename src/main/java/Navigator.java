/*
 * Holds the application's shared state and decides which screen is shown. Screens pass their
 * command labels to flow, which branches first on current (the screen last recorded) and then on
 * the label. flow updates the static connection, camera and message fields, then calls show, which
 * maps a screen constant to that screen's singleton. Callers set current before calling show,
 * because show does not record it.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.SocketConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//控制各個類別間的切換
public class Navigator{
  //目前使用的螢幕
  public static final int Main_Screen=1;
  /**
   * Together with Main_Screen, these are the keys used by show and flow and the targets stored in
   * MsgToForm.
   */
  public static final int Network_Screen=2;
  public static final int Load_Picture=3;
  public static final int Show_Image=4;
  public static final int Show_Msg=5;
  
  public static final String ConnectingMsg = "Connecting . . .";
  public static final String ConnectFailedMsg = "Connectd Failed!!";
  public static final String DisConnectdMsg = "Disconnectd!!";
  public static final String IdPswWrongMsg = "User ID or Password is error!!";
  public static final String VideoLossMsg = "Video Loss"; 
  public static final String HelpMsg = "PTZ Controls:\r\n\r\n"+
 									   " Press \"2\" to move UP, \r\n"+
 									   "Press \"8\" to move Dwon, \r\n"+
 									   "Press \"4\" to move Left, \r\n"+ 
 									   "Press \"6\" to move Right, \r\n"+
 									   "Press \"1\" to Zoom In, \r\n"+ 
 									   "Press \"3\" to Zoom Out, \r\n"+
 									   "Press \"7\" to Focus In, \r\n"+ 
 									   "Press \"9\" to Focus Out.";
  
   

  public static final String COMMAND_PTZFocusIn = "PTZ_FocusIn ";
  public static final String COMMAND_PTZFocusOut = "PTZ_FocusOut ";  
  public static final String COMMAND_PTZZoomIn = "PTZ_ZoomIn ";
  public static final String COMMAND_PTZZoomOut = "PTZ_ZoomOut ";
  public static final String COMMAND_PTZUp = "PTZ_Up ";
  public static final String COMMAND_PTZDown = "PTZ_Down ";
  public static final String COMMAND_PTZLeft = "PTZ_Left ";
  public static final String COMMAND_PTZRight = "PTZ_Right ";
  public static final String COMMAND_PTZSTOP = "PTZ_STOP ";
  
  public static MIDlet midlet;
  public static Display display;  //目前的螢幕

  /**
   * The screen whose branch in flow handles the next command.
   */
  public static int current;

  public static String ip="";
  /**
   * Default for the port field when no saved record supplies one.
   */
  public static String port="5550";
  public static String user="";
  public static String password="";
  public static String serverip="";
  public static String basePsw="";
  public static String CamID= "1";
  
  public static byte[] bCmd;
  public static byte[] bPTZCmd;
  public static int change = 0;
  
  /**
   * Next caps it at CamNum and Prev floors it at 1.
   */
  public static int CurCamID=1;
  public static int StopGet = 0;
  public static int IsPTZ=0;
  /**
   * The screen that the message screen's Done command returns to.
   */
  public static int MsgToForm = Main_Screen;
  public static String szCurCamID="1";
  
  public static int EnableCam=0;
  public static int CamNum=0;
  public static int EnablePTZ=0;
  
  /**
   * Values of NetworkState; flow reads them when it receives the "NetState" label.
   */
  public static int stop = 0;
  public static int connecting = 1;
  public static int connected = 2;
  public static int connectfailed = 3;
  public static int idpswerror = 4;
  public static int disconnect = 5;
  public static int NetworkState = stop;
  
  public static SocketConnection conn = null;
  public static InputStream is = null;
  public static OutputStream os = null;
  public static DataInputStream dis = null;
  public static DataOutputStream dos = null;
  
  public static String LoginCmd="";
  public static String GetJPEGCmd="";
  public static String PTZCmd="";
  
  public static int VideoLoss = 0;
  
  public static byte[] bHeader = new byte[32];
  public static byte[] bImage = new byte[256000];
  
  public Navigator(){ }
  
  /**
   * A value outside the five constants selects nothing and leaves the display as it was.
   */
  public static void show(int screen){  switch(screen){
      case Navigator.Main_Screen:
          Navigator.display.setCurrent(MainScreen.getInstance());
          break;
      case Navigator.Network_Screen:
          Navigator.display.setCurrent(NetworkScreen.getInstance());
          break;
      case Navigator.Load_Picture:
          Navigator.display.setCurrent(LoadPicture.getInstance());
          break;
      case Navigator.Show_Image:
          Navigator.display.setCurrent(ShowImage.getInstance());
          break;
      case Navigator.Show_Msg:
     	  Navigator.display.setCurrent(CenterString.getInstance());
     	  
          break;
     }
  }
  
  /**
   * Closes and clears each stream, then the connection, in this order. The first close that throws
   * skips the rest; the exception is dropped and the later fields stay set.
   */
  public static void CleanSocket()
  {
  	try
  	{
    if(is!=null){is.close();is=null;}
    if(os!=null){os.close();os=null;}
    if(dis!=null){dis.close();dis=null;}
    if(dos!=null){dos.close();dos=null;}
    if(conn!=null){conn.close();conn=null;}
  }
  catch(IOException e){}
}
  
  public static void flow(String com){
   switch(current){
     case Navigator.Network_Screen:
       if(com.equals("Exit")){
        current = Navigator.Main_Screen;
        Navigator.show(Main_Screen);
       }else if(com.equals("Connect")){
         	ip = NetworkScreen.IP.getString();
         	port = NetworkScreen.PORT.getString();
         	user = NetworkScreen.NAME.getString();
         	password = NetworkScreen.PSW.getString();
           //Format: socket://<IP or DomainName>:<port>
           serverip = "socket://"+ip+":"+port;
           //Encode Password;
           basePsw = Base64.encode( password.getBytes() );
           //Make Login command
           LoginCmd = "MOBILE_JAVA_STREAM "+user+" "+basePsw;
           //Each connection starts on CamID: title, IsPTZ (set by WorkThread) and PTZ target
           CurCamID = Integer.valueOf(CamID).intValue();
           szCurCamID = CamID;
           
           // Clears the shared connection fields before a new WorkThread is started.
           conn = null;
	    	is = null;
	    	os = null;
	    	dis = null; 
	    	dos = null;
	
	   		// While the thread starts, the user sees "Connecting . . .", and Done on that message
	   		// returns to the main screen.
	   		new WorkThread(serverip,display).start();
     	  	CenterString.Message = ConnectingMsg;
     	  	MsgToForm=Main_Screen;
     	  	current = Show_Msg;
	      	Navigator.show(Show_Msg);
	      
       }else if(com.equals("NetState")){
       	// NetworkState holds one value, so at most one of these separate ifs runs. Each failure
       	// state closes the socket and shows its own message, with Done leading back to the main
       	// screen.
       	if(NetworkState == connecting){
	     	current = Main_Screen;
	     	CleanSocket();
	        Navigator.show(Main_Screen);
       	}
       	if(NetworkState == connectfailed){
	     	CleanSocket();
	     	CenterString.Message = ConnectFailedMsg;
	     	MsgToForm = Navigator.Main_Screen;
	        current = Navigator.Show_Msg;
	      	Navigator.show(Navigator.Show_Msg);
       	}
       	if(NetworkState == idpswerror){
	     	CleanSocket();
	     	CenterString.Message = IdPswWrongMsg;
	     	MsgToForm = Navigator.Main_Screen;
	        current = Navigator.Show_Msg;
	      	Navigator.show(Navigator.Show_Msg);
       	}
       	if(NetworkState == disconnect){
	     	CleanSocket();
	     	CenterString.Message = DisConnectdMsg;
	     	current = Navigator.Show_Msg;
	     	MsgToForm = Navigator.Main_Screen;
	      	Navigator.show(Navigator.Show_Msg);
       	}
       	// On success the image screen starts on CamID. StopGet and VideoLoss are cleared, and
       	// change is raised for the new GetJPEGCmd.
       	if(NetworkState == connected){
	    	StopGet=0;
	    	VideoLoss = 0;
	     	current = Navigator.Show_Image;
			//Get New Image
	      	GetJPEGCmd = "GET_JPEG_FRAME "+CamID+"                         ";
	    	change = 1;
	     	Navigator.show(Navigator.Show_Image);
       }
   }
   break;
   
    case Navigator.Load_Picture:
      if(com.equals("Exit")){
       current = Navigator.Main_Screen;
       Navigator.show(Navigator.Main_Screen);
      }
    break;

    case Navigator.Main_Screen:
       if(com.equals("Connect")){
         current = Navigator.Network_Screen;
         Navigator.show(Navigator.Network_Screen);
       }
	   if(com.equals("Show Image")){
          current = Navigator.Show_Image;
	      Navigator.show(Navigator.Show_Image);
	    }
	    
       if(com.equals("Exit")){
        // Ends the MIDlet through the instance that FlowControl2 stored; notifyDestroyed does not
        // call destroyApp.
        midlet.notifyDestroyed();
       }
       if(com.equals("Load Picture")){
         current = Navigator.Load_Picture;
         Navigator.show(Navigator.Load_Picture);
       }
       break;

   case Navigator.Show_Image:{
      if(com.equals("Stop"))
      {
	    // flow clears StopGet again only on a successful connect.
	    StopGet = 1;
      	current = Navigator.Main_Screen;
      	Navigator.show(Navigator.Main_Screen);
      }
      else if(com.equals("Next"))
      {
      	// Example: CurCamID 4 with CamNum 4 becomes 5 and is capped back to 4. Unlike a camera
      	// label, this leaves IsPTZ and szCurCamID unchanged.
      	CurCamID = CurCamID + 1;
      	if(CurCamID>CamNum)
      		CurCamID = CamNum;
      	String temp1 = Integer.toString(CurCamID);	
        
		GetJPEGCmd = "GET_JPEG_FRAME "+temp1;
    	change = 1;
      }
	  else if(com.equals("Prev"))
      {
      	// Example: from 1 it drops to 0 and is raised back to 1.
      	CurCamID = CurCamID - 1; 
		if(CurCamID <= 0)
			CurCamID = 1;
      	String temp = Integer.toString(CurCamID);
        
		GetJPEGCmd = "GET_JPEG_FRAME "+temp;
    	change = 1;
      }
      else if(com.equals("Help"))
      {
      	Alert alert2 = new Alert("Message");
      	alert2.setType(AlertType.WARNING);
      	alert2.setTimeout(Alert.FOREVER);
    	alert2.setString(HelpMsg);
   		// When setCurrent is given a single Alert, the previous screen returns once the alert is
   		// dismissed.
   		display.setCurrent(alert2);
      	
      }
      else
      {
      	// Any other label is read as a camera choice. The camera number is the text after the
      	// first space, cut at the next space when the label contains "(PTZ)". For example, "Cam 3
      	// (PTZ)" gives temp "3 (PTZ)" and szCurCamID "3", while "Cam 2" gives "2".
      	String searchfor = " ";
      	String PTZ = "(PTZ)";
      	int e=com.length();
      	int n=0;
      	int ptznotify=com.indexOf(PTZ);
      	int j = com.indexOf(searchfor);
      	if(ptznotify!=-1)
      	{
      		String temp = com.substring(j+1,e);
      		int x = temp.indexOf(searchfor);
      		szCurCamID = temp.substring(0,x);
      		System.out.println("PTZ Parase");
      		System.out.println(szCurCamID);
      	}else{
      		szCurCamID = com.substring(j+1,e);
      		System.out.println("PTZ Parase");
      		System.out.println(szCurCamID);
      	}
      		// Text that is not a number makes Integer.valueOf throw NumberFormatException. A
      		// number outside 1..CamNum leaves CurCamID and GetJPEGCmd unchanged, though szCurCamID
      		// keeps the parsed text.
      		n = Integer.valueOf(szCurCamID).intValue();
      		System.out.println(szCurCamID);
      	if( 0 < n && n <= CamNum )
      	{
			CurCamID = n;
			IsPTZ=EnablePTZ;
   			// Subtraction binds tighter than <<, so this keeps bit CurCamID-1 of EnablePTZ. For
   			// example, EnablePTZ 5 (binary 101) leaves IsPTZ 4 for camera 3 and 0 for camera 2.
   			IsPTZ = IsPTZ&(1<<CurCamID-1); 	//根據該channel是否有設定PTZ功能致能來判斷
			GetJPEGCmd = "GET_JPEG_FRAME "+szCurCamID+"                    ";
    		change = 1;
		}
	}
	  
	 }
	 break;


  case Navigator.Show_Msg:
   if(com.equals("Done"))
   {
    // Other MsgToForm values and other labels do nothing here.
    if(MsgToForm==Navigator.Show_Image)
    {
    	current = Navigator.Show_Image;
    	Navigator.show(Navigator.Show_Image);
    }
    else if(MsgToForm==Navigator.Main_Screen)
    {
    	current = Navigator.Main_Screen;
    	Navigator.show(Navigator.Main_Screen);
    }
   }
   
   break;
 }
}

}
