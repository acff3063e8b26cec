/*
 * Shows the single static Message string centred on a white canvas that carries a "Done" command.
 * getInstance builds the Form once and afterwards only repaints. It always returns the canvas
 * rather than the Form, so callers set Message first and then display the result. "Done" is passed
 * to Navigator.flow by its label.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

public class CenterString extends Form implements CommandListener
{
    private static CenterStringCanvas canvas;
    private Command exitCommand = new Command("Done",Command.EXIT, 1);
    private static Displayable instance; 
    
    public static Display display;
    /**
     * Read at paint time, so a change appears only after the next repaint.
     */
    public static String Message = "";
    
    public static synchronized Displayable getInstance()
    {
      if(instance == null)
          instance = new CenterString();
      else
    	  OnPaint();
      return canvas;
    }

    private CenterString()
    {
      super("Message");
      canvas = new CenterStringCanvas(this);
      canvas.addCommand(exitCommand);
      canvas.setCommandListener(this);
    }
    
    public static void OnPaint()
    {
    	canvas.repaint();
    }
    
    public void commandAction(Command com,Displayable disp)
    {
      Navigator.flow(com.getLabel());
    }

    static class CenterStringCanvas extends Canvas
    {
      private final CenterString owner;
      
      CenterStringCanvas(CenterString owner)
      {
        this.owner = owner;
      }
      
      protected void paint(Graphics g)
      {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x1169ee);
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
        // The text is anchored HCENTER|BOTTOM at the screen centre, so the single line sits just
        // above the middle. drawString does not wrap long text.
        g.drawString(Message,getWidth() / 2, getHeight() / 2,Graphics.HCENTER | Graphics.BOTTOM);
      }
    }
}
