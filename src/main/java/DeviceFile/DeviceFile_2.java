/*
 * Holds one directory or file entry from a device listing: its kind, name encoding, parent, sclust
 * value, decoded name, raw name and extension. JsonFile fills it through the setters, and toString
 * dumps every field on one line.
 */
package DeviceFile;

public class DeviceFile_2 {
	/*
	 * type = 目录 or 文件 format = ASCI or UNICODE2 father = 上层目录
	 * raw = raw format ext = extend file name
	 */
	public static int DIR_TYPE = 0 ;
	/**
	 * Compared against the type field to tell directories from files.
	 */
	public static int FILE_TYPE = 1 ;
	/**
	 * JsonFile.getName hex-decodes the name only when format equals this value; every other format
	 * keeps the name as received.
	 */
	public static int UNIC_FORMAT = 0;
	public static int ASCI_FORMAT = 1;
	public static int DIR_ROOT = 0;//hex0000

	/**
	 * -1 marks an unset value, but JsonFile fills type, format, father and sclust with
	 * optInt/optLong, which give 0 for an absent key, so a missing "format" reads as UNIC_FORMAT.
	 */
	public int type = -1;
	public int format = -1;
	public int father = -1;		
	public long sclust  = -1;
	/**
	 * Display name, decoded from raw when format is UNIC_FORMAT, otherwise equal to raw.
	 */
	public String name  ;
	public String raw;
	public String ext; //判定扩展名
	
	public int MEDIA_MUSIC = 1;
	public int MEDIA_VIDEO = 0 ;
	public void setType(int t){
		this.type = t;
	}
	public int getType(){
		return type;
	}
	public void setFormat(int f){
		this.format = f;
	}
	public int getFormat(){
		return format;
	}
	public void setFather(int f){
		this.father = f;
	}
	public int getFather(){
		return father;
	}
	public void setSclust(long c){
		this.sclust  = c;
	}
	public long getSclust(){
		return sclust ;
	}
	public void setFileName(String n){	
		this.name = n;
	}
	public String getFileName(){
		return name;
	}
	public void setExt(String n){
		this.ext = n;
	}
	public String getExt(){
		return ext;
	}
	public void setRawName(String n){
		this.raw = n;
	}
	public String getRawName(){
		return raw;
	}
	@Override
	public String toString() {
		return "[ type = "+type+",format = "+format+",father = "+father+",sclust = "+sclust+",name = "+name+",raw = "+raw+",ext = "+ext+"]";  
	}

}
