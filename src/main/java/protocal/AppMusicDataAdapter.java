/*
 * Keeps a device's directory tree as a flat in-memory list of FilePathItem nodes linked by mId and
 * mParentId, mirrors that list in MusicDatabase, and caches ID3 tag buffers per file. A directory
 * listing arrives in batches through addReceivedFilePathItemList, which gives each item a fresh
 * random id under the directory being read. updateReceivedData then merges the batch into the
 * tree, drops subtrees that vanished, saves to the database and reloads the sorted list.
 * Per-directory visit flags and child CRCs let callers tell whether a directory was just read. ID3
 * data arrives as chunks that are assembled and cached once chunks for another file begin.
 */
package protocal;

import android.content.Context;
import android.util.Log;

import db.MusicDatabase;

import hub.FilePathItem;
import hub.Utils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import jieli.kay.devwlanctrl.debug.Jlog;

import pic.ID3v2Info;

public final class AppMusicDataAdapter{

	private static final String TAG = "AppMusicDataAdapter";
	private static final boolean DBG1 = false;

	private Context mContext = null;

	/**
	 * The whole tree as one flat list; a node's children are the entries whose mParentId equals
	 * its mId, and every lookup here scans it linearly.
	 */
	private List<FilePathItem> mFilePathItemList; // mutilpath in memory
	private List<ID3v2Info> mFilesId3InfoList;
	/**
	 * Items of the batch for mReadingPathItem that are not merged yet; commitReceiveFilePathList
	 * removes each matched entry from it.
	 */
	private List<FilePathItem> mReceivedItemList;

	private MusicDatabase mMusicDb = null;

	private Random mRandom = new Random();
	/**
	 * Chunks received for the single file named by mId3InfoFileName and mId3InfoFileId; the first
	 * 4 bytes of each chunk are dropped on assembly.
	 */
	private List<byte[]> mId3InfoBufList;
	private String mId3InfoFileName;
	private int mId3InfoFileId;

	/**
	 * Directory whose listing is being received; looked up again after each reload so it points
	 * into the current list.
	 */
	private FilePathItem mReadingPathItem;

	/**
	 * Set from outside; the next batch then wipes the in-memory tree and the database before it is
	 * added.
	 */
	private boolean mMediaChanged = false; // need clear up the old data
	
	private boolean DBG = false;

	/**
	 * Loads the tree from the database and seeds it with a lone root item, also saved, when it is
	 * empty, so later lookups always have a root to hang children on; visit flags are cleared so
	 * no directory counts as freshly read after start.
	 */
	private void initFilePathList()
	{
		mMusicDb.open();
		mFilePathItemList = mMusicDb.getDBFilePathItemList();
		if (mFilePathItemList == null || mFilePathItemList.size() <= 0) {
			mFilePathItemList = new ArrayList<FilePathItem>();
			FilePathItem item = FilePathItem.getRootFilePathItem();
			mFilePathItemList.add(item);
			mMusicDb.saveFilePathItemList(mFilePathItemList);
		}
		resetVisitFlags();
	}

	public AppMusicDataAdapter(Context context)
	{
		mContext = context;
		mMusicDb = new MusicDatabase(mContext);
		initFilePathList();
	}

	/**
	 * Closes the database when the adapter is garbage-collected; it is opened in initFilePathList
	 * or cleanUpOldData.
	 */
	@Override
	protected void finalize()
	{
		mMusicDb.close();
	}

	/**
	 * Returns a new list of the direct children of pathid in list order, empty when there are none
	 * or the tree is null.
	 */
	public List<FilePathItem> getSubPathFileList(int pathid)
	{
		List<FilePathItem> templist = new ArrayList<FilePathItem>();
		if (mFilePathItemList != null) {
			FilePathItem item;
			for (int i = 0; i < mFilePathItemList.size(); i++) {
				item = mFilePathItemList.get(i);
				if (item.mParentId == pathid) {
					templist.add(item);
				}
			}
		}
		return templist;
	}
	
	/**
	 * Linear search by id; if no node has id 0, a request for 0 still yields a root item from
	 * FilePathItem.getRootFilePathItem instead of null.
	 */
	public FilePathItem getFilePathItem(long pathid)
	{
		if (mFilePathItemList != null) {
			FilePathItem item;
			for (int i = 0; i < mFilePathItemList.size(); i++) {
				item = mFilePathItemList.get(i);
				if (item.mId == pathid) {
					return item;
				}
			}
			
			if(0 == pathid) //如果传进来的pathid为0,返回root 路径
			{
				return FilePathItem.getRootFilePathItem();
			}
			return null;
		} else {
			return null;
		}
	}
	
	/**
	 * Prepends each ancestor's trimmed name with a trailing slash; for c under b under a root
	 * whose mParentId is -1 the result is b/c/, because the loop stops before adding the node
	 * whose parent is -1.
	 */
	public String getShownCompletePath(int pathid) {
		String retval = "";
		FilePathItem proparentitem = getFilePathItem(pathid);
		
		while (proparentitem != null) {
			retval = proparentitem.mShowName.trim() + "/" + retval;
			proparentitem = getFilePathItem(proparentitem.mParentId);

			if (proparentitem == null || proparentitem.mParentId == -1) {
				break;
			}
		}
		return retval;
	}

	/**
	 * Builds the raw path bytes for pathid by filling a 1024-byte buffer from its end backwards,
	 * leaf first, then each ancestor.
	 */
	public byte[] getCompleteFileBuf(int pathid) {
		byte[] tempbuf = new byte[1024];
		// Fallback if UTF-16LE were unavailable; the encoded slash is two bytes either way.
		byte[] backslash = { '/', 0x00 };
		try {
			backslash = new String("/").getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		int index = 1024;
		FilePathItem item = getFilePathItem(pathid);
		while (item != null) {
			// stop before a level that would not fit in front of the buffer
			if (index - backslash.length - (item.mRawDataBuf.length - 6) - 1 < 0) {
				break;
			}
			// Each level is laid out as byte 1 of its raw data, then its name bytes (raw data from
			// offset 6), then a UTF-16LE slash; a 16-byte raw buffer takes 1 + 10 + 2 = 13 bytes.
			System.arraycopy(backslash, 0, tempbuf, index - backslash.length,
					backslash.length);
			index -= backslash.length;
			System.arraycopy(item.mRawDataBuf, 6, tempbuf, index
					- (item.mRawDataBuf.length - 6), item.mRawDataBuf.length - 6);
			index -= item.mRawDataBuf.length - 6;
			tempbuf[index - 1] = item.mRawDataBuf[1];
			index -= 1;
			// walk up to the parent directory
			item = getFilePathItem(item.mParentId);

			if (index < 0) {
				break;
			}
		}
		// Drops the trailing slash of the leaf level; for a 16-byte leaf whose parent lookup
		// returns null, index ends at 1024 - 13 = 1011 and the result is 1024 - 1011 - 2 = 11
		// bytes.
		byte[] completebuf = new byte[1024 - index - backslash.length];
		System.arraycopy(tempbuf, index, completebuf, 0, 1024 - index - backslash.length);

		if(completebuf.length > 500)//如果长度大于500，则截取每个路径的前面一部分和最后的完整文件名部分
		{
			
			int start = 0; //路径其实位置
			for( int i = 0; i < completebuf.length; i++ )
			{
				// Looks for a '...' marker in two-byte characters followed by two zero bytes; the
				// offset i where it starts splits the buffer into a leading part and a tail that
				// is kept whole.
				if( completebuf[i + start] == '.'
					&& completebuf[i + start + 1] == 0
					&& completebuf[i + start + 2] == '.'
					&& completebuf[i + start + 3] == 0
					&& completebuf[i + start + 4] == '.'
					&& completebuf[i + start + 5] == 0
					&& completebuf[i + start + 6] == 0
					&& completebuf[i + start + 7] == 0
					&& (i + start + 10 >= completebuf.length || (completebuf[i + start + 10] == '/' && completebuf[i + start + 10] == 0) )//判断是否为显示路径         end
					) //结束 判断是否为文件的显示名称
				{
					int last_len = completebuf.length - i; //最后的文件显示名称路径的长度
					int left_len = 500 - last_len; //需要保留的路径的长度
					boolean found = false;
					if(left_len > 2)
					{
						// Scans back from the marker toward the budget for a UTF-16LE slash; only
						// when none is found is the buffer cut to the first left_len bytes plus
						// the tail.
						for(int j = i; j > left_len; j-- )
						{
							if(0 == completebuf[j] && '/' == completebuf[j - 1])
							{
								found = true;
								break;
							}
						}
						if(false == found)
						{
							
							if( (i - left_len) % 2 == 1 ) //如果剪切的长度为奇数，则增加一
							{
								left_len++;
							}
							// The new buffer is the first left_len bytes joined to the tail from
							// the marker, 500 bytes in all or 501 after the parity bump.
							byte[] temp = new byte[left_len + last_len];//临时的路径buf
							System.arraycopy(completebuf, 0, temp, 0, left_len);
							System.arraycopy(completebuf, i, temp, left_len, last_len);
							completebuf = temp;
							break;
						}
					}
				}
			}
		} 

		return completebuf;
	}

	public List<FilePathItem> getShownFilePathItemList(int pathid)
	{
		List<FilePathItem> templist = getSubPathFileList(pathid);
		return templist;
	}

	/**
	 * Removes every node in nodeslist and all of its descendants from mFilePathItemList, growing
	 * nodeslist with child ids as they are found and dropping an id once its own node is removed;
	 * the caller's list is modified. Rounds repeat while a round removed a child.
	 */
	private void deleteTree(List<Integer> nodeslist)
	{
		if( nodeslist != null && nodeslist.size() > 0 )
		{
			if( mFilePathItemList.size() > 0 )
			{
				int cycle = mFilePathItemList.size();
				while( true )
				{
					boolean foundchild = false;
					for(int i = 0; i < nodeslist.size(); i++ )
					{
						int pid = nodeslist.get(i);
						boolean foundthis = false;
						for(int j = 0; j < mFilePathItemList.size(); j++ )
						{
							FilePathItem item = mFilePathItemList.get(j);
							if( item.mParentId == pid ) //如果有子节点
							{
								nodeslist.add(item.mId); //加入继续搜索
								mFilePathItemList.remove(j); //删除子节点
								foundchild = true;
								j--; //修正循环标志
							}
							if( item.mId == pid ) //如果找到本身节点
							{
								mFilePathItemList.remove(j); //删除本身节点
								foundthis = true;
								j--; //修正循环标志
							}
						}
						
						if( foundthis ) //找到并删除了本身就删除父节点
						{
							nodeslist.remove(i); //删除父节点
							i--; //修正循环标志
						}
					}
					
					if( foundchild ) //如果这一轮有删除子节点，则检测是否需要再作一轮的数据，不然直接退出
					{
						if(cycle--> 0 ) //安全保证循环不超过文件列表的个数
						{
							continue;
						}
					}
					break;
				}
			}
		}
	}
	
	/**
	 * Merges mReceivedItemList into the children of mReadingPathItem, which must be set. An
	 * existing child whose raw data matches a received item keeps its id, and so its subtree, and
	 * takes the received file number and raw data; children with no match are deleted along with
	 * their subtrees; received items left over are appended as new nodes.
	 */
	public void commitReceiveFilePathList(int pathid)
	{
		if (mReceivedItemList != null ) {
			FilePathItem item_db,item_bt;
				List<Integer> delete_id_list  = new ArrayList<Integer>(); //被删除的可能的节点列表
	        	for(int j = 0; j < mFilePathItemList.size(); j++ )
	        	{
	        		item_db = mFilePathItemList.get(j);
	        		if( item_db.mParentId == mReadingPathItem.mId )
	        		{
	        			boolean isNeedDelete = true;
	        			for (int i = 0; i < mReceivedItemList.size(); i++) {
		        			item_bt = mReceivedItemList.get(i);
	        				if( FilePathItem.isFileItemEqual(item_db.mRawDataBuf, item_bt.mRawDataBuf) )
	        				{
	        					isNeedDelete = false;
	        					item_db.mFileNumber = item_bt.mFileNumber; //replace the number and raw data
	        					item_db.mRawDataBuf = item_bt.mRawDataBuf;
	        					// Removing the matched received item keeps it from being appended
	        					// again below.
	        					mReceivedItemList.remove(i);
	        					i--; //correct the circle
	        				}
	        			}

        				if( isNeedDelete ) //need delete the data     item_db
        				{
        					delete_id_list.add(item_db.mId);
        				}
	        		}
	        	}

				mFilePathItemList.addAll(mReceivedItemList);

	        	deleteTree(delete_id_list);
		}
	}

	public boolean isMediaChanged() {
		return mMediaChanged;
	}

	public synchronized void setMediaChangedFlag(boolean hasChanged) {
		mMediaChanged = hasChanged;
	}
	
	/**
	 * Empties the tree, the pending batch and every database row, reopening the database first if
	 * it was closed, then reseeds the root exactly as initFilePathList does.
	 */
	private void cleanUpOldData(int type)
	{
		mFilePathItemList.clear();
		mReceivedItemList.clear();
		if( !MusicDatabase.isOpen() )
		{
			mMusicDb.open();
		}
		mMusicDb.removeAll();
		mFilePathItemList = mMusicDb.getDBFilePathItemList();
		if (mFilePathItemList == null || mFilePathItemList.size() <= 0) {
			mFilePathItemList = new ArrayList<FilePathItem>();
			FilePathItem item = FilePathItem.getRootFilePathItem();
			mFilePathItemList.add(item);
			mMusicDb.saveFilePathItemList(mFilePathItemList);
		}
		resetVisitFlags();
	}

	private void printLog(List<FilePathItem> itemlist,int num)
	{
		int k = 1;
		Log.i(TAG, "-----------START("+num+")---------------");
		for (FilePathItem item : itemlist) {
			Log.i(TAG, (k++) + "." + item.mShowName);
		}
		Log.i(TAG, "-----------End("+num+")---------------");
	}
	
	/**
	 * Finishes a directory read: marks it just visited, merges the batch, saves, then reloads from
	 * the database through Utils.sortFilePathItemList. mReadingPathItem is looked up again
	 * afterwards so it refers to the entry in the reloaded list; an unknown pathid returns with
	 * nothing merged.
	 */
	public void updateReceivedData(int pathid) {
		if( mReadingPathItem == null || mReadingPathItem.mId != pathid )
		{
			mReadingPathItem = getFilePathItem(pathid);
			if( mReadingPathItem == null )
			{
				return;
			}
		}
		mReadingPathItem.mIsJustVisit = true;

		commitReceiveFilePathList(pathid);
		mMusicDb.saveFilePathItemList(mFilePathItemList);
		List<FilePathItem> templist = mMusicDb.getDBFilePathItemList();
		mFilePathItemList = Utils.sortFilePathItemList(templist);
		mReadingPathItem = getFilePathItem(pathid);
	}
	
	/**
	 * Queues one batch of children for pathid; batches for the same directory accumulate until
	 * updateReceivedData commits them, while a batch for another directory, or an empty buffer,
	 * starts a fresh list.
	 */
	public void addReceivedFilePathItemList(int pathid, List<FilePathItem> itemlist, int lun) 
	{
		if( mReadingPathItem == null || mReadingPathItem.mId != pathid )
		{
			mReadingPathItem = getFilePathItem(pathid);
		}

		if( mReadingPathItem == null || itemlist == null || itemlist.size() <= 0 ) //冗余错误处理
		{
			return;
		}
		
		// The buffer must exist at this point because cleanUpOldData below calls clear on it.
		if( mReceivedItemList == null || mReceivedItemList.size() <= 0 || (mReceivedItemList.get(0).mParentId != mReadingPathItem.mId ))
		{
			mReceivedItemList = new ArrayList<FilePathItem>();
		}

		// clean old data when media storage changed
		if (isMediaChanged()) {
			cleanUpOldData(lun);
			setMediaChangedFlag(false);
		}
		
		for (int i = 0; i < itemlist.size(); i++) {
			FilePathItem item = itemlist.get(i);
			// Each item is reparented to pathid, and whatever id it carried is replaced by one not
			// used as any id or parent id in the tree.
			item.mParentId = pathid;
			item.mId = getNewId();
			mReceivedItemList.add(item);
		}
	}

	/**
	 * Climbs from the first list entry through parents until one has mParentId -1 or its parent
	 * cannot be found; an empty or null list gives null.
	 */
	public FilePathItem getRootPathItem() {
		if (mFilePathItemList != null && mFilePathItemList.size() > 0) {
			//find header path item
			FilePathItem item = mFilePathItemList.get(0);
			Jlog.e(TAG, "item root==1=>"+item);
			while (item.mParentId != -1) {
				FilePathItem temp = getFilePathItem(item.mParentId);
				if( temp == null )
				{
					break;
				}
				Jlog.e("4444", "item root==2=>"+temp);
				item = temp;
			}
			return item;
		} else {
			return null;
		}

	}

	/**
	 * Reports the just-visited flag of the node with this id, or false when no node has it.
	 */
	public boolean isPathJustVisited(int pathid) {
		
		for( int i = mFilePathItemList.size() - 1; i >= 0;i-- )
		{
			FilePathItem item = mFilePathItemList.get(i);
			if(item.mId == pathid) return item.mIsJustVisit;
		}
		return false;
	}

	/**
	 * Clears mIsJustVisit on pathid and all of its descendants without removing anything; flags
	 * marks list positions already handled so a node joins the search at most once.
	 */
	public void resetPathVisitFlag(int pathid){
		if (mFilePathItemList.size() > 0) {
			boolean[] flags = new boolean[mFilePathItemList.size()];
			
			
			int i;
			for (i = 0; i < flags.length; i++) {
				flags[i] = false;
			}
			
			List<Integer> nodeslist = new ArrayList<Integer>();
			nodeslist.add(pathid);

			int cycle = mFilePathItemList.size();
			while( true )
			{
				boolean foundchild = false;
				for(i = 0; i < nodeslist.size(); i++ )
				{
					int pid = nodeslist.get(i);
					boolean foundthis = false;
					for(int j = 0; j < mFilePathItemList.size(); j++ )
					{
						if (flags[j]) {
							continue;
						}
						FilePathItem item = mFilePathItemList.get(j);
						if( item.mParentId == pid ) //如果有子节点
						{
							nodeslist.add(item.mId); //加入继续搜索
							foundchild = true;
							flags[j] = true;
							item.mIsJustVisit = false;
						}
						if( item.mId == pid ) //如果找到本身节点
						{
							flags[j] = true;
							item.mIsJustVisit = false;
							foundthis = true;
						}
					}
					
					if( foundthis ) //找到了本身就从搜索列表中移除
					{
						nodeslist.remove(i);
						i--; //修正循环标志
					}
				}
				
				if( foundchild ) //如果这一轮有找到子节点，则检测是否需要再作一轮的数据，不然直接退出
				{
					if(cycle--> 0 ) //安全保证循环不超过文件列表的个数
					{
						continue;
					}
				}
				break;
			}
		}
		
		
	}
	
	/**
	 * Returns the CRC stored on the last child of pathid in list order, or 0 when it has no
	 * children; a directory's CRC is kept on its children, not on its own node.
	 */
	public short getSubItemsCRC(int pathid)
	{
		for( int i = mFilePathItemList.size() - 1; i >= 0; i-- )
		{
			FilePathItem item = mFilePathItemList.get(i);
			if(item.mParentId == pathid)
			{
				return item.mSubItemsCrc;
			}
		}
		return 0;
	}
	
	/**
	 * Clears visit flags on directory entries only; items for which isPath is false keep theirs.
	 */
	public void resetVisitFlags()
	{
		for( int i = mFilePathItemList.size() - 1; i >= 0;i-- )
		{
			FilePathItem item = mFilePathItemList.get(i);
			if( item.isPath())
			{
				item.mIsJustVisit = false;
			}
		}
	}
	
	/**
	 * Stores crc and the visit mark on one child only, the last in list order, which is where
	 * getSubItemsCRC reads; a directory with no children gives false. The printed stack trace only
	 * logs the caller.
	 */
	public boolean confirmPathCRC( int pathid, short crc )
	{
		new Exception("confirmPathCRC").printStackTrace();
		for( int i = mFilePathItemList.size() - 1; i >= 0;i-- )
		{
			FilePathItem item = mFilePathItemList.get(i);
			if(item.mParentId == pathid)
			{
				item.mSubItemsCrc = crc;
				item.mIsJustVisit = true;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Draws random ints until one matches no mId or mParentId in the tree.
	 */
	private int getNewId() {
		int val;
		boolean found;
		do {
			val = mRandom.nextInt();
			found = false;
			for (int i = 0; i < mFilePathItemList.size(); i++) {
				if( mFilePathItemList.get(i).mId == val || mFilePathItemList.get(i).mParentId == val)
				{
					found = true;
					break;
				}
			}
		} while (found);
		return val;

	}

	/**
	 * Assembles the buffered chunks only when filename and fileid name the file currently
	 * buffered, otherwise returns null. Each chunk loses its first 4 bytes and chunks of 4 bytes
	 * or fewer are skipped, so chunks of 10 and 20 bytes give a 6 + 16 = 22 byte buffer.
	 */
	public byte[] updateId3InfoBufList(String filename,int fileid) {
		byte[] totalbuf = null;
		if (mId3InfoBufList != null && mId3InfoFileName != null
				&& mId3InfoFileName.equals(filename)
				&& mId3InfoFileId == fileid) {
			int totalsize = 0;
			int i;
			for (i = 0; i < mId3InfoBufList.size(); i++) {
				byte[] buf = mId3InfoBufList.get(i);
				if (buf != null && buf.length > 4) {
					totalsize += mId3InfoBufList.get(i).length - 4;
				}
			}

			totalbuf = new byte[totalsize];
			int index = 0;
			for (i = 0; i < mId3InfoBufList.size(); i++) {
				byte[] buf = mId3InfoBufList.get(i);
				if (buf != null && buf.length > 4) {
					System.arraycopy(buf, 4, totalbuf, index, buf.length - 4);
					index += buf.length - 4;
				}
			}

			boolean found = false;
			// A cached entry with the same name and id gets the new buffer.
			if (mFilesId3InfoList != null) {
				for(i = 0; i < mFilesId3InfoList.size(); i++) {
					ID3v2Info info = mFilesId3InfoList.get(i);
					Jlog.e(TAG, "updateId3InfoBufList  info.mFileName ="+info.mFileName);
					if(info.mFileName.equals(filename) && info.mFileId == fileid) {
						info.mInfoBuf = totalbuf;
						break;
					}
				}
			} else {
				mFilesId3InfoList = new ArrayList<ID3v2Info>();
			}

			// A new entry is then appended; when more than 500 are already cached, the oldest, at
			// index 0, is dropped first.
			if (!found) {
				if (mFilesId3InfoList.size() > 500) {
					mFilesId3InfoList.remove(0);
				}
				ID3v2Info info = new ID3v2Info(mId3InfoFileName, mId3InfoFileId,totalbuf);
				mFilesId3InfoList.add(info);
			}
		}

		return totalbuf;
	}

	/**
	 * Appends a chunk for the file being buffered; a chunk for a different file first flushes the
	 * previous file's chunks into the cache and then restarts buffering. A file's data is
	 * therefore cached only when another file's chunk arrives or updateId3InfoBufList is called
	 * for it. On the first call nothing is buffered, so the flush returns null. Returns true in
	 * every case.
	 */
	public boolean addId3InfoReceiveBuf(String filename,int fileid, byte[] buf) {
		if(mId3InfoFileName != null && mId3InfoFileName.equals(filename) && mId3InfoFileId == fileid ) {
			if (mId3InfoBufList == null) {
				mId3InfoBufList = new ArrayList<byte[]>();
			}

			mId3InfoBufList.add(buf);
		} else {
			updateId3InfoBufList(mId3InfoFileName,mId3InfoFileId);
			mId3InfoFileName = filename;
			mId3InfoFileId = fileid;
			mId3InfoBufList = new ArrayList<byte[]>();
			mId3InfoBufList.add(buf);
		}
		return true;
	}

	/**
	 * Returns the buffer of the first matching cached entry, or null before that file has been
	 * flushed.
	 */
	public byte[] getID3v2InfoBuf(String filename,int fileid) {
		if (mFilesId3InfoList != null) {
			for(int i = 0; i < mFilesId3InfoList.size(); i++) {
				ID3v2Info info = mFilesId3InfoList.get(i);
				Jlog.e(TAG, "getID3v2InfoBuf  info.mFileName ="+info.mFileName);
				if(info.mFileName.equals(filename) && info.mFileId == fileid ) {
					return info.mInfoBuf;
				}

			}
		}

		return null;
	}

	public ID3v2Info getID3v2Info(String filename,int fileid) {
		if (mFilesId3InfoList != null) {
			for(int i = 0; i < mFilesId3InfoList.size(); i++) {
				ID3v2Info info = mFilesId3InfoList.get(i);
				if(info.mFileName.equals(filename) && info.mFileId == fileid ) {
					return info;
				}
			}
		}

		return null;
	}

	public void removeID3v2Info(String filename,int fileid) {
		if (mFilesId3InfoList != null) {
			for(int i = 0; i < mFilesId3InfoList.size(); i++) {
				ID3v2Info info = mFilesId3InfoList.get(i);
				if(info.mFileName.equals(filename) && info.mFileId == fileid ) {
					mFilesId3InfoList.remove(i);
				}
			}
		}
	}
	
	/**
	 * Deletes every database row; mFilePathItemList in memory is left as it is.
	 */
	public void cleanMusicDb() {
		mMusicDb.removeAll();
	}

}
