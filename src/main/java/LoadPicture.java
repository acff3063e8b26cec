/*
 * Provides a single "Load Picture" form that holds only an Exit command. getInstance creates it on
 * first use and returns the same Form afterwards. Exit is passed to Navigator.flow by its label,
 * and flow's Load_Picture case returns to the main screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class LoadPicture extends Form implements CommandListener
    {

     private static Displayable instance;
     Image img=null;
     Image img2=null;
     Image img3=null;
     byte[] imgbuf;

     public static synchronized Displayable getInstance()
      {
       if(instance == null)
           instance = new LoadPicture();
       return instance;
      }

     private LoadPicture()
      {
       super("Load Picture");
       // Form.append takes no null Image, and no picture is loaded into img3 yet
       if(img3 != null)
           append(img3);
       addCommand(new Command("Exit", Command.EXIT, 1));
       setCommandListener(this);
      }

     public void commandAction(Command comm,Displayable disp)
      {
       Navigator.flow(comm.getLabel());
      }

    }
