/*
 * Shows a live JPEG stream from a camera server on a canvas and sends pan/tilt/zoom commands over
 * the same socket. Building the holder creates the canvas, adds one command per enabled channel,
 * and starts a DownLoadImage thread. That thread loops: it sends a 32-byte request, reads a
 * 32-byte header, reads the JPEG body into Navigator.bImage, decodes it, shrinks it into the
 * shared 176x144 thumbnail if larger, then repaints and waits for the paint. The canvas draws the
 * latest frame or a Video Loss notice, plus the camera name. Number keys write PTZ commands to the
 * same Navigator.dos from the event thread.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

/**
 * Screen holder for the camera viewer; the actual drawing surface is the nested JAVA_Show canvas
 * held in canvas, and all image state is static so the download thread and the canvas share it.
 */
public class ShowImage extends Form implements CommandListener{
	private static Form mainForm;
	public static ImageItem imgItem;
	private Command exitCommand;
	private Command stopCommand;
	private Command nextCommand;
	private Command PrevCommand;
	private static Displayable instance;
	private static JAVA_Show canvas;
	private static Image img = null;
	static Image src;
	public static String CameraName ="";
	
	static int dstWidth = 176;
	static int dstHeight = 144;
	
	static Image thumb = Image.createImage(dstWidth, dstHeight);
	static Graphics g = thumb.getGraphics();
	
	
	/**
	 * The first call builds a holder; each later call drops the previous one and builds a fresh
	 * holder, which starts another download thread. The value returned is the new canvas rather
	 * than the holder.
	 */
	public static Displayable getInstance(){
		 	if(instance==null)
		 	{instance=new ShowImage();}
		 	else
		 	{instance=null;
		 	canvas=null;
		 	instance=new ShowImage();
		 	}
		return canvas;
	}
	
	private ShowImage() {
		super("JAVA-Viewer"); 
		canvas=new JAVA_Show(this);
		canvas.Item();
		canvas.setCommandListener(this);
		// The thread starts inside DownLoadImage's own constructor, so the canvas must already be
		// assigned, since the thread's OnPaint calls use it.
		new DownLoadImage();
	}
	
	// Waits for the paint, so the next frame is not scaled into the thumbnail while it is drawn.
	public static void OnPaint(){
				canvas.repaint();
				canvas.serviceRepaints();
	}
	
	// Nearest-neighbour scaling into the shared thumbnail buffer
	public static Image createThumbnail(Image image) {
        int sourceWidth = image.getWidth();
        int sourceHeight = image.getHeight();
        
        for (int y = 0; y < dstHeight; y++) {
            for (int x = 0; x < dstWidth; x++) {
                // Clipping to one pixel and offsetting the whole source by (dx, dy) copies exactly
                // source pixel (dx, dy) to (x, y). For example, a 352x288 frame at x=10 gives
                // dx=20, so the image is drawn at -10 and its column 20 lands on column 10.
                g.setClip(x, y, 1, 1);
                int dx = x * sourceWidth / dstWidth;
                int dy = y * sourceHeight / dstHeight;
                g.drawImage(image, x - dx, y - dy, Graphics.LEFT|Graphics.TOP);
            }
        }
        // The same thumb object comes back on every call, so each new frame overwrites the
        // previous result in place.
        return thumb;
    }
	
	public void commandAction(Command c, Displayable d){
		// Every command, whether a channel entry, Help or Stop, is routed to Navigator.flow by its
		// label text alone.
		Navigator.flow(c.getLabel());
	}
	
	public static class PTZCtrl extends Thread{
		/**
		 * Called directly rather than through start(), so the write runs on the caller's thread,
		 * which is the key event thread.
		 */
		public void PTZ_CTR(){
			try
			{				
					System.out.println("Send PTZ Cmd: ");
					System.out.println(Navigator.PTZCmd);
				Navigator.bPTZCmd=Navigator.PTZCmd.getBytes();
				// Exactly 32 bytes are sent, which is why the key handlers pad PTZCmd with
				// trailing spaces.
				Navigator.dos.write(Navigator.bPTZCmd,0,32);  
				Navigator.dos.flush();  
			}catch (Exception e){
				System.out.println("\u932f\u8aa4\uff1a"+e.getMessage());
			}
		}
	}
	
	public static class DownLoadImage extends Thread{

		private String imageURL ;
		  /**
		   * As a field, this keeps the last frame's length between loop passes and stays zero only
		   * until the first frame is read.
		   */
		  int JpegLen=0;
		  int sepIndex =0;
		  String lengthText="";
		  int endIndex=0;
		  String lengthDigits="";
		  int jpegMatch=0;
		  int videoLossMatch=0;
		  String header="";
		  

		public DownLoadImage(){
			start();
		}
		public void run(){
			try {
				getJPEGImage();
			}catch (Exception e) {
			}
		}
		
		public void getJPEGImage() {
			try {
			String tag1="JPEGLength:";
			String tag2="Video Loss";
			String space= " ";
			
			// Each pass is one request and reply; the loop ends only when another thread sets
			// StopGet nonzero.
			while (Navigator.StopGet == 0)
			{
				// The camera name and request bytes are rebuilt only when change is set; otherwise
				// the cached bCmd is resent.
				if(Navigator.change==1){
					
					String camid= Integer.toString(Navigator.CurCamID);
					if(Navigator.IsPTZ !=0)
						{CameraName = "PTZ Camera " +camid;}
					else
						{CameraName = "Camera " +camid;}
						
					Navigator.bCmd=Navigator.GetJPEGCmd.getBytes();
					Navigator.change=0;
				}
				//Send GetJPEG cmd
				Navigator.dos.write(Navigator.bCmd,0,32);  
				Navigator.dos.flush();  
				
				Navigator.dis.readFully(Navigator.bHeader,0,32);
				header=new String(Navigator.bHeader,0,32);
				jpegMatch=header.indexOf(tag1);
				videoLossMatch = header.indexOf(tag2);
				// A header starting with "Video Loss" only sets the flag, and no body is read for
				// it.
				if (videoLossMatch == 0)
				{Navigator.VideoLoss=1;
				}
				if(jpegMatch == 0){
					Navigator.VideoLoss=0;

					// For a header such as "JPEGLength: 5120 ...", the first space is at 11,
					// lengthText starts at "5120 ...", endIndex is 4 and the digits are "5120". A
					// header lacking a second space makes substring throw, which ends the loop
					// through the outer handler.
					sepIndex=header.indexOf(space); 

					lengthText=header.substring(sepIndex+1);
					endIndex=lengthText.indexOf(space); 

					lengthDigits= lengthText.substring(0,endIndex);
	
					JpegLen=Integer.valueOf(lengthDigits).intValue();
					// Keeps the body within bImage; the thrown IOException reaches the outer
					// handler and is reported as a disconnect.
					if(JpegLen<0 || JpegLen>Navigator.bImage.length){
						throw new IOException("JPEGLength out of range: "+JpegLen);
					}
					Navigator.dis.readFully(Navigator.bImage,0,JpegLen);
					}
					
					// When no frame has arrived yet, the canvas is painted with only the name and
					// the thread waits a second.
					if(JpegLen!=0){
		    								
						try {
						src = Image.createImage(Navigator.bImage,0,JpegLen);
			
						}catch (Exception e){
							System.out.println("\u932f\u8aa4\uff1a"+e.getMessage());
							// A frame that fails to decode is skipped, and the next one is
							// requested at once.
							continue;
						}
						
						// Only frames larger than 176x144 in either dimension are scaled; smaller
						// ones are shown as they are, followed by a one-second pause.
						if(src.getWidth() > dstWidth || src.getHeight() > dstHeight)
							{
							
							img=createThumbnail(src);}
						else
							{img=src;
							sleep(1000);}
						OnPaint();
					}
					else
					{
					OnPaint();
						Thread.sleep(1000);}
					}
			// Reached only after StopGet becomes nonzero; an exception skips this and reports
			// the disconnect network state instead.
			Navigator.CleanSocket();
			}catch (Exception e) {
				System.out.println("\u932f\u8aa4\uff1a"+e.getMessage());
				Navigator.current=Navigator.Network_Screen;
				Navigator.NetworkState=Navigator.disconnect;
				Navigator.flow("NetState");
			}
	}
		}
	

	static class JAVA_Show extends Canvas{
		private final ShowImage outer;
		
		JAVA_Show(ShowImage outer){
			this.outer = outer;
			}
		
		protected void paint(Graphics g) {
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, getWidth(), getHeight());
			
			g.setColor(0xFF0000);
			g.setFont(Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE));
			// Anchoring the bottom centre at half the height plus half the image height centres
			// the frame vertically.
			if(img!=null&&Navigator.VideoLoss==0)
				g.drawImage(img, getWidth()/2, getHeight()/2 + img.getHeight()/2, Graphics.BOTTOM|Graphics.HCENTER);
			else if (Navigator.VideoLoss==1)
			g.drawString("Video Loss", getWidth()/2, getHeight()/2, Graphics.BOTTOM|Graphics.HCENTER);
			g.drawString(CameraName, getWidth()/2, 30, Graphics.BOTTOM|Graphics.HCENTER);
			// Clearing img makes each frame draw once, so a repaint with no new frame shows only
			// the background and name.
			img=null;
		}
		
		public void Item() {
			outer.exitCommand = new Command("Stop",Command.EXIT,1);
			String ChNo="";
			String Cmd="";
			int CheckCam=0;
			int CheckPTZ=0;
			
			// Bit i of EnableCam enables channel i+1. For example, with EnableCam=5 (binary 101),
			// EnablePTZ=4 and CamNum=3, the commands are "CH 1" and "CH 3  (PTZ)".
			for (int i=0 ; i<Navigator.CamNum ; i++){
				
				CheckCam=Navigator.EnableCam & (1<<i);
				if(CheckCam!=0){
				CheckPTZ=Navigator.EnablePTZ & (1<<i);
					ChNo=Integer.toString(i+1);
					if(CheckPTZ==0)
						{Cmd="CH "+ChNo;
						
						
					}else {Cmd="CH "+ChNo+"  (PTZ)";
				
					}
					addCommand (new Command(Cmd, Command.OK, 1));   
				}
						
						
			}
			
			addCommand(new Command("Help", Command.OK, 1));
			addCommand(outer.exitCommand);
			}

		protected void keyPressed(int keyCode) {
			// In MIDP, positive key codes are character codes, so the digit keys can be matched as
			// chars.
			if (keyCode > 0) {
				char keyChar = (char) keyCode;
					if (keyChar == '2') {
						System.out.println("Press 2 UP");
						  
						if(Navigator.IsPTZ!=0)
						{ Navigator.PTZCmd="PTZ_Up "+Navigator.szCurCamID+"                                ";
						  new PTZCtrl().PTZ_CTR();}
					} else if (keyChar == '8') {
						System.out.println("Press 8 Down");
						if(Navigator.IsPTZ!=0)
						{ Navigator.PTZCmd="PTZ_Down "+Navigator.szCurCamID+"                                ";
						  new PTZCtrl().PTZ_CTR();}
					}else if (keyChar == '4') {
						System.out.println("Press 4 Left");
						 	if(Navigator.IsPTZ!=0)
							{ Navigator.PTZCmd="PTZ_Left "+Navigator.szCurCamID+"                                ";
							  new PTZCtrl().PTZ_CTR();}
							
					} else if (keyChar == '6') {
						System.out.println("Press 4 Right");
						 	if(Navigator.IsPTZ!=0)
							{ Navigator.PTZCmd="PTZ_Right "+Navigator.szCurCamID+"                                ";
							  new PTZCtrl().PTZ_CTR();}
							
					}else if (keyChar == '1') {
						System.out.println("Press 1 Zoom In");
						 	if(Navigator.IsPTZ!=0)
							{ Navigator.PTZCmd="PTZ_ZoomIn "+Navigator.szCurCamID+"                                ";
							  new PTZCtrl().PTZ_CTR();}
							
					}else if (keyChar == '3') {
						System.out.println("Press 1 Zoom Out");
						 	if(Navigator.IsPTZ!=0)
							{ Navigator.PTZCmd="PTZ_ZoomOut "+Navigator.szCurCamID+"                                ";
							  new PTZCtrl().PTZ_CTR();}
							
					}else if (keyChar == '7') {
						System.out.println("Press 7 Focus In");
						 	if(Navigator.IsPTZ!=0)
							{ Navigator.PTZCmd="PTZ_FocusIn "+Navigator.szCurCamID+"                                ";
							  new PTZCtrl().PTZ_CTR();}
							
					}else if (keyChar == '9') {
						System.out.println("Press 9 Focus Out");
						 	if(Navigator.IsPTZ!=0)
							{ Navigator.PTZCmd="PTZ_FocusOut "+Navigator.szCurCamID+"                                ";
							  new PTZCtrl().PTZ_CTR();}
							
					}
				}
			}
		protected void KeyRepeated(int keyCode) {
			System.out.println("Repeated");				
			
		}
			
	}
}
