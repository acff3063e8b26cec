/*
 * Holds a DVR's IP, port and user name as strings and turns them into bytes and back for storage.
 * serialize writes the three fields with writeUTF in that order, and deserialize must read them in
 * the same order. matches reads only the first field.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//儲存DVR資訊
public class DVRInfo {
	private String DvrIP="";
	private String Port="";
	private String UserName="";
	
	public String getIP(){
		return DvrIP;
	}
	
	public void setIP(String _DvrIP){
		DvrIP = _DvrIP;
	}
	
	public String getPort(){
		return Port;
	}
	
	public void setPort(String _Port){
		Port = _Port;
	}
	
	public String getUserName(){
		return UserName;
	}
	
	public void setUserName(String _UserName){
		UserName = _UserName;
	}
	
	public byte[] serialize() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		dos.writeUTF(DvrIP);
		dos.writeUTF(Port);
		dos.writeUTF(UserName);

        // Closing a byte-array stream keeps its buffer, so toByteArray still returns everything
        // written.
        baos.close();
        dos.close();
		
       return baos.toByteArray();
          
    }
    public static DVRInfo deserialize(byte[] raw) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(bais);
        DVRInfo dvrInfo = new DVRInfo();
        
        dvrInfo.DvrIP = dis.readUTF();
        dvrInfo.Port = dis.readUTF();
        dvrInfo.UserName = dis.readUTF();
        
        bais.close();
        dis.close();
        
        return dvrInfo;
          
    }
    /**
     * Compares name with the stored IP only. A record too short or malformed to read prints the
     * trace and yields false.
     */
    public static boolean matches(byte[] raw, String name) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(raw);
        DataInputStream dis = new DataInputStream(bais);
        try{
	        if (dis.readUTF().equals(name))
	        	return true;
	        else 
	        	return false;
        } catch(IOException ex){
        	ex.printStackTrace();
        }
        return false;
          
    }
}
