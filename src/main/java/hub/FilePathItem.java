/*
 * Turns one raw listing entry into a path-or-file record with a decoded display name. It also
 * carries tree bookkeeping (id, parent id, child CRC, visit flag) that other code sets through
 * public fields and setters. The constructor and create use the same length test, but for short
 * input create returns null while the constructor returns an item with default fields.
 * getRootFilePathItem builds its fixed entry through the same parser. isFileItemEqual works on raw
 * entries directly.
 */
package hub;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public class FilePathItem implements Cloneable {

    private static final String TAG = "FilePathItem";
    
    public static final String STR_VISIT_FLAG = "_visit";
    
    public static final String STR_PARENT_ID = "_parent_id";
    
    public static final String STR_SUBITEM_CRC = "_subitem_crc";
    
    public static final String STR_RECEIVED_RAWDATA = "_rawdata";
    
    public static final String STR_ITEM_ID = "_id";
    
    public static final byte FILE_PATH_CODE_UNICODE = 0;
    
    public static final byte FILE_PATH_CODE_ASCII = 1;
    
    public static final byte FILE_PATH_FLAG_PATH = 0;

    public static final byte FILE_PATH_FLAG_FILE = 1;
    
    public static final int FILE_PATH_PARENT_ID_INVALID = -1;
    
    public static final short FILE_PATH_CRC_INVALID = 0;
    
    public int mId;
    
    public int mParentId = FILE_PATH_PARENT_ID_INVALID;
    
    public boolean mIsPath;
    
    public byte mNameCode = FILE_PATH_CODE_UNICODE;
    
    public int mFileNumber = 0;
    
    public String mShowName = null;
    
    public byte[] mRawDataBuf = null;
    
    public boolean mIsLongName = false;
    
    /**
     * Only set for long names. Otherwise it stays 0.
     */
    public short mNameCrc;
    
    public boolean mIsJustVisit = false;
    
    public short mSubItemsCrc = FILE_PATH_CRC_INVALID;
    
    // Layout: [0] path flag, [1] name code, [2..5] file number (big endian), [6..] name
    public FilePathItem(byte[] data) {
        mIsJustVisit = false;
        // A null array, or one of 7 bytes or fewer, leaves every field at its default: no raw
        // copy, mShowName null, mIsPath false.
        if (data != null && data.length > 7){
            mRawDataBuf = data.clone();
            mIsPath = mRawDataBuf[0] == FILE_PATH_FLAG_PATH;
            mNameCode = mRawDataBuf[1];
            // The top byte is shifted by 24, so its sign extension falls off the top; the other
            // bytes are masked. Example: 00 00 01 02 gives 258.
            mFileNumber = (mRawDataBuf[2] << 24) | 
                    ((mRawDataBuf[3] << 16) & 0x00FF0000) | 
                    ((mRawDataBuf[4] << 8) & 0x0000FF00) | 
                    (mRawDataBuf[5] & 0x000000FF);
            try {
                // Long names carry two zero bytes followed by a 2-byte name CRC at the end
                if (data.length > 100 && 
                        mRawDataBuf[mRawDataBuf.length - 4] == 0x00 && 
                        mRawDataBuf[mRawDataBuf.length - 3] == 0x00) {
                    mIsLongName = true;
                    // The name runs from byte 6 to length-5, leaving out the two zero bytes and
                    // the CRC, so a 120-byte entry gives a 110-byte name. Name code 0 decodes as
                    // UTF-16LE and any other code as GBK. The CRC is read big endian.
                    mShowName = new String(mRawDataBuf, 
                            6, 
                            mRawDataBuf.length - 6 - 4, 
                            mNameCode == FILE_PATH_CODE_UNICODE ? "UTF-16LE" : "GBK");
                    mNameCrc = (short) ((mRawDataBuf[mRawDataBuf.length - 2] << 8) & 0xFF00 | (mRawDataBuf[mRawDataBuf.length - 1]) & 0x00FF);
                } else {
                    mIsLongName = false;
                    mShowName = new String(mRawDataBuf, 
                            6, 
                            mRawDataBuf.length - 6, 
                            mNameCode == FILE_PATH_CODE_UNICODE ? "UTF-16LE" : "GBK");
                }
            } catch (UnsupportedEncodingException e) {
                // If the charset is missing, only the stack trace is printed and mShowName stays
                // null.
                e.printStackTrace();
            }
        }
    }
    
    public static FilePathItem create(byte[] data){
        FilePathItem item = null;
        if (data != null && data.length > 7)
            item = new FilePathItem(data);
        return item;
    }
    
    public static FilePathItem getRootFilePathItem(){
    	// These 14 bytes pass the length test but are under 100, so the short-name branch decodes
    	// the 8 name bytes as UTF-16LE to ROOT. File number is 0, mIsPath is true and mParentId
    	// stays FILE_PATH_PARENT_ID_INVALID.
    	byte [] data={FILE_PATH_FLAG_PATH,FILE_PATH_CODE_UNICODE,
    			(byte) 0,(byte) 0,(byte) 0,(byte) 0,
    			'R',0,'O',0,'O',0,'T',0};
    	FilePathItem rootItem=new FilePathItem(data);
        return rootItem;
	}
    
    public void setParentId(int id){
        mParentId = id;
    }

    public boolean isPath(){
        return mIsPath;
    }
    
    public void setSubItemsCrc(short crc){
        mSubItemsCrc = crc;
    }
    
    // Compares two raw items while ignoring the file number field
    public static boolean isFileItemEqual(byte[] item1, byte[] item2){
        boolean result = false;
        // Both arrays must be the same length and longer than 7 bytes; otherwise the result is
        // false. The zeroing is done on clones, so the callers' arrays are left unchanged.
        if (item1 != null && item2 != null && item1.length > 7 && 
                item1.length == item2.length){
            byte[] data1 = item1.clone();
            byte[] data2 = item2.clone();
            data2[2] = 0;
            data2[3] = 0;
            data2[4] = 0;
            data2[5] = 0;
            data1[2] = 0;
            data1[3] = 0;
            data1[4] = 0;
            data1[5] = 0;
            result = Arrays.equals(data1, data2);
        }
        return result;
    }
    
    @Override
    public String toString() {
        return "{mId=" + mId + ",mParentId=" + mParentId + 
                ",mIsPath=" + mIsPath + ",mNameCode=" + mNameCode +
                ",mFileNumber=" + mFileNumber + ",mIsLongName=" + mIsLongName + 
                ",mShowName=" + mShowName + ",mIsJustVisit=" + mIsJustVisit + 
                ",mSubItemsCrc=" + mSubItemsCrc + "}";
    }
}
