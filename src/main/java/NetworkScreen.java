/*
 * Lets the user enter DVR IP, port, user ID and password, and keeps the first three in the
 * "DVRInfo" record store. Building the form loads record 1 into Navigator's ip, port and user,
 * which prefill the fields. Connect checks that IP, port and user are non-empty and saves them,
 * then passes the label to Navigator.flow, which reads the static text fields. Clean empties the
 * fields and stays on the form.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class NetworkScreen extends Form implements CommandListener
    {
 private static Displayable instance; 
 /**
  * Static so that Navigator.flow can read them; each new form replaces them.
  */
 static TextField IP;
 static TextField PORT;
 static TextField NAME;
 static TextField PSW;
 private Command ConnectCmd, exitCommand ,MsgOkCommand,CleanCmd;
 public static Display display;
 
 static byte[] rec=null;
 /**
  * 0 means no record could be read, so the next save adds a record instead of overwriting record
  * 1.
  */
 static int recordId=1;
 private RecordStore rs = null;
 private RecordEnumeration re = null;
 

 /**
  * Later calls close the previous form's store and build a fresh form, so the fields are reloaded
  * from storage and lose unsaved edits.
  */
 public static synchronized Displayable getInstance()
  {
   if(instance == null)
       instance = new NetworkScreen();
   else
   {
   	try{
   	   ((NetworkScreen)instance).rs.closeRecordStore();
   	}catch(Exception rse){
   	   System.out.println("close error!!");
   	}
   	instance = null;
   	instance = new NetworkScreen();
   }
   return instance;
  }

 private NetworkScreen()
  {
   super("Network Information");
      try{
       rs = RecordStore.openRecordStore("DVRInfo", true);
      }
      catch(Exception rse)
      { 
      	// With no store, getRecord below throws, and the next catch turns that into recordId 0.
      	rs=null;
        System.out.println("open error!!");
      }
      try{
         DVRInfo dvrinfo = DVRInfo.deserialize(rs.getRecord(1));
         Navigator.ip = dvrinfo.getIP();
      	 Navigator.port = dvrinfo.getPort();
      	 Navigator.user = dvrinfo.getUserName();
		System.out.println(Navigator.ip);
		System.out.println(Navigator.port);
		System.out.println(Navigator.user);
      }
      catch(Exception rse)
      {
        System.out.println("read error");
        recordId = 0;
      }
   // The password field is filled from Navigator.password, which is held in memory only and never
   // written to the store.
   IP = new TextField("DVR IP ", Navigator.ip , 64, TextField.URL);
   // Five digits cover any TCP port, and NUMERIC rejects other characters.
   PORT = new TextField("PORT ", Navigator.port, 5, TextField.NUMERIC);
   NAME = new TextField("User ID ", Navigator.user, 16, TextField.ANY);
   PSW = new TextField("Password ", Navigator.password, 16, TextField.PASSWORD);
   append(IP);
   append(PORT);
   append(NAME);
   append(PSW);
   ConnectCmd =new Command("Connect", Command.OK, 1);
   CleanCmd =new Command("Clean", Command.OK, 2);
   exitCommand = new Command("Exit", Command.EXIT, 1);
   addCommand(ConnectCmd);
   addCommand(CleanCmd);
   addCommand(exitCommand);
   setCommandListener(this);
  }

 public void commandAction(Command comm,Displayable disp)
  {
    if(comm==ConnectCmd)
    {
    	int a=0;
    	    	
    	// Each check shows an alert on the display that FlowControl2 shared, then returns without
    	// saving or connecting. The password may be empty.
    	String ip = IP.getString();
    	a=ip.length();
    	if(a==0)
    	{
			
			Alert alert2 = new Alert("Message");
			alert2.setType(AlertType.WARNING);
			alert2.setTimeout(Alert.FOREVER);
			alert2.setString("    Please input DVR IP");
    		
		    display.setCurrent(alert2);
			
			return;
		}
    	
    	
    	String port = PORT.getString();
    	
    	a=port.length();
    	if(a==0)
    	{
			
			Alert alert2 = new Alert("Message");
			alert2.setType(AlertType.WARNING);
			alert2.setTimeout(Alert.FOREVER);
			alert2.setString("    Please input DVR PORT");
    		
		    display.setCurrent(alert2);
					
			return;
		}
    	
    	String user = NAME.getString();
        a=user.length();
    	if(a==0)
    	{
			
			Alert alert2 = new Alert("Message");
			alert2.setType(AlertType.WARNING);
			alert2.setTimeout(Alert.FOREVER);
			alert2.setString("    Please input User ID");
    		
		    display.setCurrent(alert2);
					
			return;
		}
		
		
		DVRInfo temp = new DVRInfo();
		temp.setIP(IP.getString());
		temp.setPort(PORT.getString());
		temp.setUserName(NAME.getString());
	
    	// recordId 0 adds a new record and keeps its id; otherwise record 1 is overwritten. A
    	// failed save is only printed, and the connect still goes ahead.
    	if(recordId==0)
    	{

		 try{
		   byte[] b = temp.serialize();
		   recordId=rs.addRecord(b,0,b.length);
		   String showText =Integer.toString(recordId);
		   System.out.println("Write I:");
		   System.out.println(showText);
		 }catch(Exception rse){
		   System.out.println("add error!!");
		 }
		}
		else
		{
		
		try{
		   byte[] b = temp.serialize();
		   rs.setRecord(1,b,0, b.length);
		 }catch(Exception rse){
		   System.out.println("edit error!!");
		 }
	 
	    }
    	
    	
    }
    else if(comm==CleanCmd)
    {
    	// Deletes each field's whole content and returns, so Clean never reaches Navigator.flow.
    	int a=0;
    	String ip = IP.getString();
    	a=ip.length();
    	IP.delete(0,a);
    	
    	String port = PORT.getString();	
    	a=port.length();
    	PORT.delete(0,a);
    	
    	String user = NAME.getString();	
    	a=user.length();
    	NAME.delete(0,a);
		
		String psw = PSW.getString();
		a=psw.length();
    	PSW.delete(0,a);
    	return;
    }
    // Reached by Connect after saving and by Exit; flow acts on them according to
    // Navigator.current.
    Navigator.flow(comm.getLabel());
  }

}
