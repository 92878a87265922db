/*
 * Turns JSON array text into list entries appended to a list the caller supplies. parseFilesJson
 * builds one DeviceFile_2 per element, and parseUsersJson appends each element's "user" string.
 * Text that does not parse as an array adds nothing. For file entries the name is kept twice: once
 * as received and once passed through getName, which hex-decodes it via unicodeToString when the
 * format says so.
 */
package DeviceFile;

import android.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFile {
	private static final String TAG = "JsonFile" ;
	public static void parseFilesJson(String data , List<DeviceFile_2> ls){
		JSONArray ja = null ;
		try {
			// On a parse failure ja stays null, so the list is left exactly as passed in.
			ja = new JSONArray(data);
		} catch (JSONException e) {
		}
		if (ja != null) {
			Log.d(TAG, "jason array len= "+ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				DeviceFile_2 file = new DeviceFile_2() ;
				file.setType(jo.optInt("type"));
				file.setFormat(jo.optInt("format"));
				file.setFather(jo.optInt("father"));
				file.setSclust(jo.optLong("sclust"));
				// The raw name is stored unchanged before decoding, so both forms stay available.
				file.setRawName(jo.optString("name"));		
				file.setFileName(getName(jo.optInt("format"),jo.optString("name")));
				file.setExt(jo.optString("ext"));
				ls.add(file);
			}
		}

	}
	
	public static void parseUsersJson(String data , List<String> ls){
		JSONArray ja = null ;
		try {
			ja = new JSONArray(data);
		} catch (JSONException e) {
		}
		if (ja != null) {
			Log.d(TAG, "jason array len= "+ja.length());
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.optJSONObject(i);
				String usr = jo.optString("user");
				ls.add(usr);
			}
		}
	}
	public static String getName(int format , String dname){
		if(format == DeviceFile_2.UNIC_FORMAT)
			return unicodeToString(dname);
		else
			return dname ;
	}

	public static String unicodeToString(String hex) {
		// Every four hex digits form one 16-bit character, and leftover digits past a multiple of
		// four are dropped; e.g. "00410042" gives t = 2 and yields "AB".
		int t = hex.length() / 4;
		StringBuilder str = new StringBuilder();
		for (int i = 0; i < t; i++) {
			String s = hex.substring(i * 4, (i + 1) * 4);
			// The first two digits are the high byte, shifted left 8, and the last two are ORed in
			// as the low byte; a non-hex digit makes Integer.valueOf throw NumberFormatException.
			int iTmp = (Integer.valueOf(s.substring(0, 2), 16)) << 8;
			iTmp |= Integer.valueOf(s.substring(2), 16);
			str.append(new String(Character.toChars(iTmp)));
		}
		return str.toString();
	}

}
