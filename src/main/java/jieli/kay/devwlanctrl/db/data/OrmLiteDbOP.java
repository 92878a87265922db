/*
 * Wraps DeviceDao and UsersDao so callers can work with users and devices by (version, username,
 * uuid) instead of row ids. Most device calls first turn (version, username) into a user id
 * through UsersDao.queryName, which gives -1 when no user matches. They then query DeviceDao with
 * that id. Updates read the DbDevices record, change fields and pass it back to DeviceDao.update.
 * The fields device, devChange and listUser only hold the last record fetched, and every call
 * overwrites them.
 */
package jieli.kay.devwlanctrl.db.data;

import android.content.Context;
import android.util.Log;

import java.util.List;

import jieli.kay.devwlanctrl.db.DeviceDao;
import jieli.kay.devwlanctrl.db.UsersDao;
import jieli.kay.devwlanctrl.db.bean.DbDevices;
import jieli.kay.devwlanctrl.db.bean.DbUsers;

public class OrmLiteDbOP {

	private Context ctx;

	private DeviceDao mDeviceDao;

	private UsersDao mUsersDao;

	/**
	 * Id counter for new DbDevices rows; it starts at 0 for every OrmLiteDbOP, so two instances
	 * hand out the same ids.
	 */
	private int i = 0;
	private DbUsers userll;
	private DbDevices device;
	private DbUsers listUser;
	private DbDevices devChange;

	private String TAG = "QueryDB";
	
	public OrmLiteDbOP(Context context) {
		ctx = context;
		mDeviceDao = new DeviceDao(ctx);
		mUsersDao = new UsersDao(ctx);
	}


	/**
	 * Takes uuid before name, unlike most methods here, which take username before uuid; it also
	 * builds a fresh DeviceDao rather than using mDeviceDao.
	 */
	public DbDevices queryDevice(int version,String uuid,String name){
		int userid = queryUserId(version, name);
		device =  new DeviceDao(ctx).queryDevice(version,userid,uuid);	
		return device;
	}
	
	public List<DbDevices> queryDevices(int version,String name){
		int userid = queryUserId(version, name);
		List<DbDevices> devs = mDeviceDao.queryDevices(version,userid);
		return devs;
	}

	/**
	 * Stores the one key as both dkey and ekey, the same as addDownloadDevice with a different
	 * argument order.
	 */
	public void addDeviceWlantest(String username,String uui,int version,String key){
		DbDevices dev  = new DbDevices();
		dev.setId(i++);
		dev.setDBuuid(uui);
		dev.setDBversion(version);
		dev.setUserid(queryUserId(version,username));
		dev.setDBdkey(key);
		dev.setDBekey(key);
		mDeviceDao.add(dev);
	}

	/** 更新设备的类型、键值及名称信息 */
	public void insertDeviceMsg(int version,String username,String uuid,int type,String classBuf,
			String numBuf,String deviceName) 
	{
		// If no record matches, queryDevice returns null and the next line throws
		// NullPointerException, so the device must have been added first.
		device = queryDevice(version,uuid, username);
		device.setDevicesMsg(type, classBuf, numBuf,deviceName);
		mDeviceDao.update(device);
	}

	/**
	 * Sets no keys, so dkey and ekey keep whatever defaults DbDevices gives them.
	 */
	public void addDeviceWlan(String username,String uuid,int version)
	{
		DbDevices dev  = new DbDevices();
		dev.setId(i++);
		dev.setDBuuid(uuid);
		dev.setDBversion(version);
		dev.setUserid(queryUserId(version,username));
		mDeviceDao.add(dev);
	}

	/** 向数据库中添加设备信息 */
	public void addDownloadDevice(int version,String username,String uuid,String key) 
	{
		DbDevices dev  = new DbDevices();
		dev.setId(i++);
		dev.setDBuuid(uuid);
		dev.setDBversion(version);
		dev.setUserid(queryUserId(version,username));
		dev.setDBdkey(key);
		dev.setDBekey(key);
		mDeviceDao.add(dev);
	}


	/**根据用户名查询SRID*/
	public int queryUserSrid(int version,String name)
	{
		// The queryName result is used without a null check, so an unknown user throws here.
		listUser = mUsersDao.queryName(version,name);
		return listUser.getDBSrid();
	}

	/**根据用户名和uuid查询DRID*/
	public int queryDeviceDrid(int version,String uuid,String name)
	{
		// Gives -1 both when no record exists and when the stored DRID is not positive, e.g. a
		// stored DRID of 0 also yields -1.
		device = queryDevice(version, uuid, name);
		if(device != null &&device.getDBDrid() > 0)
		{
		return device.getDBDrid();
		}
		else
		{
			return -1;
		}
	}


	/**查询最后使用的用户*/
	public int queryLastUser()
	{
		return mUsersDao.queryLastUser();
	}

	public DbUsers queryUser(int userId)
	{
		return mUsersDao.queryUser(userId);
	}

	/** 添加用户信息到数据库*/
	public void addUserInform(String username,String pwd,int version)
	{
		// Upsert keyed on (version, username): an existing row is updated through updategrade,
		// otherwise a new row is added, and both paths stamp lastUser with the current time in
		// milliseconds.
		DbUsers u = queryUser(version,username);

		if(u != null){
			u.setDBUname(username);
			u.setDBpwd(pwd);
			u.setUversion(version);
			u.setLastUser(System.currentTimeMillis());
			mUsersDao.updategrade(u);
		}
		else
		{
			DbUsers user  = new DbUsers();
			user.setDBUname(username);
			user.setDBpwd(pwd);
			user.setUversion(version);
			user.setLastUser(System.currentTimeMillis());
			mUsersDao.add(user);
		}
	}



	/**动态更新Srid*/
	public void UpDateUserRID(int version,String name,int newSrid)
	{
		listUser = mUsersDao.queryName(version,name);
		// Only positive SRIDs are written; 0, a negative value or an unknown user only logs.
		if(newSrid > 0 && listUser != null)
		{
			listUser.setDBSrid(newSrid);
			mUsersDao.updategrade(listUser);
		}
		else
		{
			Log.d(TAG,"=====> list user == null ");
		}

	}

	/**动态更新Drid*/
	public void UpDateDeviceDRID(int version,String name,String uuid,int newDrid)
	{
		device = queryDevice(version, uuid,name);
		if(newDrid > 0 && device!= null)
		{
			device.setDBDrid(newDrid);
		}
		// Runs whether or not the DRID was changed, so with newDrid <= 0 the record is written
		// back unchanged.
		mDeviceDao.update(device);
	}


	/**动态更新设备表*/
	public void UpDateDevice(int version,String name,String uuid,String initKey)
	{
		devChange = queryDevice(version,uuid, name);
		devChange.setDBdkey(initKey);
		devChange.setDBekey(initKey);
		mDeviceDao.update(devChange);
	}

	/**动态更新设备表 修改键值时调用*/
	public void UpDateDeviceNewKey(int version,String username,String uuid ,String new_codekey)
	{
		// Changes only dkey, so dkey and ekey differ afterwards until a call that sets both, such
		// as UpDateDevice.
		devChange = queryDevice(version,uuid, username);
		devChange.setDBdkey(new_codekey);
		mDeviceDao.update(devChange);
	}

	/**动态更新设备表*/
	public void UpDateDevice(DbDevices devChange)
	{
		mDeviceDao.update(devChange);
	}

	/*动态更新设备表*/
	public void UpDateDevice(int version,int userid,String uuid ,String initKey)
	{
		// Takes the user id directly and skips the name lookup the String overload performs.
		devChange = mDeviceDao.queryDevice(version,userid,uuid);
		devChange.setDBdkey(initKey);
		devChange.setDBekey(initKey);
		mDeviceDao.update(devChange);
	}


	/**根据userName查userId*/
	public int queryUserId(int version,String username)
	{
		// Calls queryName twice, once to test for null and once to read the id; callers pass the
		// -1 for an unknown user on to DeviceDao unchanged.
		return (mUsersDao.queryName(version,username) !=null)? mUsersDao.queryName(version,username).getId():(-1);
	}

	/**根据userName查user*/
	public DbUsers queryUser(int version,String username)
	{
		return mUsersDao.queryName(version,username);
	}

	/**根据rid查user*/
	private DbUsers queryUser(int version,int srSrid)
	{
		return mUsersDao.query(version,srSrid);
	}

	/**查询设备的版本号*/
	public int queryDeviceVersion(int version,String username,String uuid)
	{
		return  queryDevice(version,uuid, username).getDBversion();
	}

	/**查询设备的dkey*/
	public String queryDeviceDekey(int version,String username,String uuid)
	{
		return queryDevice(version,uuid, username).getDBdkey();
	}

	/**查询设备的ekey*/
	public String queryDeviceEnkey(int version,String username,String uuid)
	{
		return queryDevice(version,uuid, username).getDBekey();
	}

	/*查询设备的Dekey*/
	public String queryDeviceDekey(int version,String name,int srDrid)
	{
		// The int third argument selects queryDevice(int, String, int), which looks the device up
		// by DRID rather than by uuid.
		return queryDevice(version, name,srDrid).getDBdkey();
	}

	/**根据DRID查设备*/
	public DbDevices queryDevice(int version,String name,int srDrid)
	{
		// Only the user lookup uses version; DeviceDao.query matches on user id and DRID alone.
		int userid = queryUser(version,name).getId();
		return mDeviceDao.query(userid,srDrid);
	}


	/**根据DRID查设备*/
	public DbDevices queryDevice(int version,int srSrid,int srDrid)
	{
		// Resolves the user by SRID through the private queryUser overload before querying by
		// DRID.
		int userid = queryUser(version,srSrid).getId();
		return mDeviceDao.query(userid,srDrid);
	}

	//查询数据库所有用户
	public void queryallUser()
	{
		List<DbUsers> userll = mUsersDao.queryAll();
		Log.i(TAG,userll.toString()+"\n");
	}

	//查询数据库Device全部数据
	public void queryallTBDevice()
	{
		List<DbDevices> devll = mDeviceDao.queryAll();
		Log.i(TAG,devll.toString()+"\n");
	}

	//删除数据库User全部数据
	public void delallUser()
	{
		mUsersDao.deleteAll();
	}

	//删除数据库Device全部数据
	public void delallDevices()
	{
		mDeviceDao.deleteAll();
	}

	//删除指定用户下指定uuid的设备
	public void delDevices(int version,String username,String uuid)
	{
		int userid = queryUserId(version,username);
		mDeviceDao.delete(version,userid,uuid);
	}


	/**根据uuid查询设备*/
	public DbDevices queryDevice(int version,int userid,String uuid)
	{
		return mDeviceDao.queryDevice(version,userid,uuid);
	}

	//清除全局的rid
	public void clearSridDrid()
	{
		// Clears the rid columns of both tables; what a cleared value is depends on the two DAO
		// methods.
		mUsersDao.updateSrid();
		mDeviceDao.updateDrid();
	}

	/**查询对用户下所有的uuid信息*/
	public List<DbDevices> queryListDevices(int version,String name)
	{
		int userid = queryUserId(version,name);
		// Passes only the user id, so version affects just the user lookup.
		return mDeviceDao.queryAllUUID(userid);
	}

	/**删除指定用户下所有的设备(根据userName删除用户及下面的设备信息)*/
	public void delUserAndDevs(int version,String username)
	{
		// The id is resolved once, before either delete, so the device rows and the user row are
		// removed under the same id, devices first.
		int userid = queryUserId(version,username);
		//删除指定用户下所有的设备
		mDeviceDao.deleteDevs(version,userid);
		//删除USERS中用户
		new UsersDao(ctx).deleteUser(version,userid);
	}

	/**删除指定用户下所有的设备(根据userName删除用户下面的设备信息)*/
	public void delDevsOfUser(int version,String username)
	{
		// Keeps the user row and removes only its devices.
		int userid = queryUserId(version,username);
		mDeviceDao.deleteDevs(version,userid);
	}
	
}
