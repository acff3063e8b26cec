/*
 * Starts the application. The constructor hands the Display and this MIDlet to Navigator and
 * NetworkScreen before any screen is built, and every startApp call returns to the main screen.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

//使用FLOW CONTROL切換顯示螢幕
public class FlowControl2 extends MIDlet
{
	public FlowControl2()
  	{
		Navigator.display = Display.getDisplay(this);
		NetworkScreen.display = Navigator.display; //設訂NetworkScreen的Display物件，以便將訊息印到網路畫面上
		Navigator.midlet = this;
	}
	
	public void startApp() 
	{
	  //Display main screen
	  Navigator.current = Navigator.Main_Screen;
	  Navigator.show(Navigator.current);
	}
	
	public void pauseApp() { }
	 
	public void destroyApp(boolean unconditional) { }
}
