/*
 * Builds the start screen: a canvas that draws the "Java-Viewer" title and carries Connect and
 * Exit commands. getInstance creates it once and repaints it on later calls, always returning the
 * canvas rather than the Form. Commands reach Navigator.flow by their labels.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class MainScreen extends Form implements CommandListener
    {
     private Command exitCommand;
     private Command ConnectCmd = new Command("Connect",Command.OK, 1);
     private Command LoadPicture;
     private static JAVAViewer canvas;
     private static Displayable instance; 

     public static synchronized Displayable getInstance()
      {
       if(instance == null)
           instance = new MainScreen();
       else
       	OnPaint();
       return canvas;
      }
      
     public static void OnPaint()
     {
     	// Only valid after the first getInstance call, which creates canvas.
     	canvas.repaint();
     }
     
     private MainScreen()
      {
       super("Java-Viewer");
       exitCommand = new Command("Exit",Command.EXIT, 1);
       canvas = new JAVAViewer(this);
       canvas.addCommand(ConnectCmd);
       canvas.addCommand(exitCommand);
       canvas.setCommandListener(this);
      }

     public void commandAction(Command comm,Displayable disp)
      {
        // Forcing current to Main_Screen makes flow handle "Connect" and "Exit" in its Main_Screen
        // case, whatever screen was last recorded.
        Navigator.current = Navigator.Main_Screen;
        Navigator.flow(comm.getLabel());
      }

      static class JAVAViewer extends Canvas {

      private final MainScreen owner;

      JAVAViewer(MainScreen owner) {
        this.owner = owner;
      }

      protected void paint(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x1169ee);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        
        // Anchored at the screen centre by its bottom edge, so the title sits just above the
        // middle.
        g.drawString("Java-Viewer", getWidth()/2, getHeight()/2,
           Graphics.HCENTER | Graphics.BOTTOM);
        
      }
    }

  }
