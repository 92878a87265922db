/*
 * Static helpers for re-encoding text, joining map lists into slash paths, comparing strings when
 * either may be null, copying map lists, and sorting FilePathItem lists with directories first. No
 * state is kept between calls. getGBK is the only instance method.
 */
package hub;

import java.io.UnsupportedEncodingException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Utils {
    
    private static final String TAG = "Utils";
    
    public byte[] getGBK(byte[] data){
        byte[] bstr = null;
        // Decodes the input with the platform default charset, then re-encodes it as GBK. Returns
        // null if GBK is unavailable.
        String str = new String(data);
        try {
            bstr = str.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bstr;
    }
    
    public static String getUnicodeString(String str){
        try {
            // Decodes the UTF-16LE bytes with the platform default charset, so the characters
            // change. Under UTF-8, "A" becomes A followed by a NUL character.
            byte[] bytestr = str.getBytes("UTF-16LE");
            str = new String(bytestr);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    public static String getPathFromPathinfo(List<Map<String, String>> pathinfo){
        String path = null;
        // A null or empty list gives null. Otherwise the _name values are joined with a slash and
        // no leading slash, so a, b, c gives a/b/c.
        if(pathinfo!=null && pathinfo.size()>0){
            int start = 0;
            path = pathinfo.get(start).get(Flags.STR_FILE_PATH_NAME);
            for(start=1;start<pathinfo.size();start++){
                path += "/"+pathinfo.get(start).get(Flags.STR_FILE_PATH_NAME);
            }
        }
        return path;
    }
    
    public static boolean isStringEquals(String str1, String str2){
        return (str1==null && str2==null) || (str1!=null && str1.equals(str2));
    }
    
    public static List<Map<String, String>> cloneMapList(List<Map<String, String>> source){
        List<Map<String, String>> dest = null;
        if (source == null)
            dest = null;
        else {
            // Each map is copied into a new HashMap. The list and maps are new, but keys and
            // values are shared.
            dest = new ArrayList<Map<String, String>>();
            for (int ii=0; ii<source.size(); ii++) {
                Map<String, String> maps = source.get(ii);
                Map<String, String> mapd = new HashMap<String, String>();
                mapd.putAll(maps);
                dest.add(mapd);
            }
        }
        return dest;
    }
    
    // Directories first, then files, each sorted by name; matched items are removed from sourceList
    public static List<FilePathItem> sortFilePathItemList(List<FilePathItem> sourceList){
        List<FilePathItem> destList = sourceList;
        // A null or one-element list is returned as the same object, unchanged. A larger list gets
        // a new list, and the caller's list is emptied as items move into it.
        if (sourceList != null && sourceList.size() > 1) {
            Collator cmp = Collator.getInstance(Locale.CHINESE);
            List<String> dirNames = new ArrayList<String>();
            List<String> fileNames = new ArrayList<String>();
            destList = new ArrayList<FilePathItem>();
            for (int ii = 0; ii < sourceList.size(); ii++) {
                FilePathItem item = sourceList.get(ii);
                if (item.isPath()){
                    dirNames.add(item.mShowName);
                } else {
                    fileNames.add(item.mShowName);
                }
            }
            if (dirNames.size() > 0) {
                String strDirs[] = new String[dirNames.size()];
                dirNames.toArray(strDirs);
                Arrays.sort(strDirs, cmp);
                for (int ii = 0; ii < strDirs.length; ii++) {
                    // Each sorted name pulls every item of the same kind with that name. jj--
                    // re-checks the index the removal shifted. A repeated name moves all its items
                    // on the first pass, in their original order, and finds nothing on later
                    // passes.
                    for (int jj = 0; jj < sourceList.size(); jj++) {
                        FilePathItem item = sourceList.get(jj);
                        if (item.mIsPath && strDirs[ii].equals(item.mShowName)) {
                            destList.add(item);
                            sourceList.remove(jj);
                            jj--;
                        }
                    }
                }
            }
            if (fileNames.size() > 0) {
                String strFiles[] = new String[fileNames.size()];
                fileNames.toArray(strFiles);
                Arrays.sort(strFiles, cmp);
                for (int ii = 0; ii < strFiles.length; ii++) {
                    for (int jj = 0; jj < sourceList.size(); jj++) {
                        FilePathItem item = sourceList.get(jj);
                        if (!item.mIsPath && strFiles[ii].equals(item.mShowName)) {
                            destList.add(item);
                            sourceList.remove(jj);
                            jj--;
                        }
                    }
                }
            }
        }
        return destList;
    }
    
}
