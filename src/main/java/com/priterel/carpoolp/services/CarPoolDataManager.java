/*
 * Holds the app's shared runtime state in one lazily created instance, and persists a few values
 * through static SharedPreferences helpers. The instance keeps server info, customer and payment
 * details, call data, driver and area lists, and status flags in plain fields behind getters and
 * setters; these live only as long as the process. The static methods take a Context and write one
 * key per call with commit(), so the values survive restarts. PREFNAME_CARPOOL and PREFNAME_REGS
 * both hold "carpoolp", so every persisted key shares one preferences file. Several names exist in
 * both forms (getPort, setLtk/getLtk, setName/getName), and the argument list picks which one
 * runs.
 */
package com.priterel.carpoolp.services;

import android.content.Context;
import android.content.SharedPreferences;

import com.priterel.carpoolp.items.BoardingDetailItem;
import com.priterel.carpoolp.items.CallDetailItem;
import com.priterel.carpoolp.items.CurrentItem;
import com.priterel.carpoolp.items.CustomerDriversItem;
import com.priterel.carpoolp.items.CustomerItem;
import com.priterel.carpoolp.items.DriverAreaitem;
import com.priterel.carpoolp.items.DriverDetailItem;
import com.priterel.carpoolp.items.DriverInfo;
import com.priterel.carpoolp.items.DriverItem;
import com.priterel.carpoolp.items.DriverListItem;
import com.priterel.carpoolp.items.DriverPositem;
import com.priterel.carpoolp.items.ListCurrentItem;
import com.priterel.carpoolp.items.MoneyItem;
import com.priterel.carpoolp.items.Positionsitem;
import com.priterel.carpoolp.items.RecentItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * DataManager
 * 
 * 앱 공용 데이터와 SharedPreferences 저장값 관리
 */
public class CarPoolDataManager {
	
	/**
	 * The single shared instance. It stays null until the first getIntance call and is then reused
	 * for the rest of the process.
	 */
	private static CarPoolDataManager manager;
	
	/**
	 * Name of the preferences file. It has the same value as PREFNAME_REGS, so keys written
	 * through either constant land in the same file and must not collide.
	 */
	private static final String PREFNAME_CARPOOL = "carpoolp";
	/**
	 * Keys for the persisted server address. The in-memory ip and port fields are separate and are
	 * not filled from these keys by any code here.
	 */
	private static final String IP = "ip";
	private static final String PORT = "port";
	
	/**
	 * 서버정보
	 */
	String ip, port;
	
	/**
	 * This field and the others below are held in memory only and start as null, apart from those
	 * with an initializer.
	 */
	String clientid;
	
	/**
	 * version is kept as text and only turned into a number when getVersion is called.
	 */
	String version, update;
	
	String site;
	
	/**
	 * 승객 정보
	 */
	String where;					// 유료, 무료
	String idx_name,gender,cash;	// 이름, 성별, 캐쉬
	
	// 고객 결재 정보
	String name,img_url = "",id;
	
	// 고객 결재 승인번호
	String auth_num;
	
	// 고객 결재 금액
	String PayUrl;
	/**
	 * In-memory amount set through setPay. It is not linked to the float stored under the "pay"
	 * key by setShardPrfPay; the two must be kept in step by the caller if both are used.
	 */
	double pay;
	
	
	// 고객 결재 정보
	ArrayList<MoneyItem> alMoney =new ArrayList<MoneyItem>();
	
	/**
	 * 콜요청 시 결재관련 정보
	 */
	String start;					// 출발지
	String destination;				// 목적지입니다
	String idx_call;				// 콜 인덱스 번호
	String idx_boarding;			// 탑승 이이디
	
	
	/**
	 * The list fields start as empty lists, but their setters store whatever reference they
	 * receive, including null, so callers cannot assume non-null after a set.
	 */
	ArrayList<CustomerItem> alProcedingCustomerItem = new ArrayList<CustomerItem>();
	ArrayList<CustomerItem> alOftenCustomerItem = new ArrayList<CustomerItem>();
	
	// 출발지
	ArrayList<DriverAreaitem> startItems = new ArrayList<DriverAreaitem>();
	// 출발지를 도시별로 구분
	HashMap<String, ArrayList<DriverAreaitem>> startMaps= new HashMap<String, ArrayList<DriverAreaitem>>();
	
	// 목적지
	ArrayList<DriverAreaitem> desitems = new ArrayList<DriverAreaitem>();
	// 목적지를 도시별로 구분
	HashMap<String, ArrayList<DriverAreaitem>> destMaps= new HashMap<String, ArrayList<DriverAreaitem>>();

	// 현재 콜리스트
	ArrayList<CustomerDriversItem> customerDriversItems = new ArrayList<CustomerDriversItem>();
	// 주변차량 리스트
	ArrayList<DriverItem> alDriverItem = new ArrayList<DriverItem>();
	
	/**
	 * 회원정보
	 */
	String myid,ltk,upw;
	
	String phone;
	
	String pid; // 푸시 ID
	
	/**
	 * Plain int state. It reads 0 until setState is called.
	 */
	int state;
	
	/**
	 * Preference keys for the limit values. NO_LIMIT is stored as an int and DATE_LIMIT as a
	 * string, and both go in the PREFNAME_CARPOOL file.
	 */
	private static final String NO_LIMIT = "no_limit";
	private static final String DATE_LIMIT = "date_limit";
	
	/**
	 * 상태 플래그
	 */
	Boolean isCalling = false;
	/**
	 * The flags are boxed Booleans that start as false. Their setters accept null, and unboxing a
	 * null flag in a condition throws NullPointerException.
	 */
	Boolean isLogout = false;
	Boolean ispage4 = false;
	
	/**
	 * Holders for the currently selected detail objects. They stay null until set, so readers must
	 * check before use.
	 */
	CurrentItem item;
	
	ArrayList<RecentItem> alRecentItems = new ArrayList<RecentItem>();
	
	ListCurrentItem listCurrentItem;
	
	ArrayList<DriverListItem> driverListItems = new ArrayList<DriverListItem>();
	ArrayList<DriverAreaitem> driverAreaitems = new ArrayList<DriverAreaitem>();
	
	DriverDetailItem driverDetailItem;
	BoardingDetailItem boardingDetailItem;
	CallDetailItem callDetailItem;
	
	CustomerItem customerItemPrev;
	DriverInfo driverInfo;
	DriverPositem driverPositem;
	Positionsitem positionsitem;
	
	/**
	 * Returns the shared instance and creates it on the first call. Every later call returns that
	 * same object, so state set in one screen is visible to all callers.
	 */
	public static CarPoolDataManager getIntance() {
		if( manager == null )
			manager = new CarPoolDataManager();
		return manager;
	}
	
	public static void setIP(Context mContext, String value) {
		// commit() writes synchronously and blocks the calling thread
		// until the file is written; its boolean result is dropped, so the caller never learns
		// whether the write succeeded.
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		// A fresh editor is taken on each call and changes exactly one key. Writing several values
		// means several separate synchronous commits.
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(IP, value );
		editor.commit();
	}

	/**
	 * Reads the persisted address and returns "" when nothing was stored. This differs from
	 * getIp(), which returns the in-memory field and is null if never set.
	 */
	public static String getIP( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		return pref.getString( IP, "" );
	}
	
	public static void setPORT(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PORT, value );
		editor.commit();
	}

	/**
	 * This overload reads the stored port. getPort() with no arguments returns the unrelated
	 * in-memory field instead.
	 */
	public static String getPort( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		return pref.getString( PORT, "" );
	}
	
	
	/**
	 * The date limit is stored as free text; no format is checked here.
	 */
	public static void setDateLimit(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(DATE_LIMIT, value );
		editor.commit();
	}

	public static String getDateLimit( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		return pref.getString( DATE_LIMIT, "" );
	}
	
	
	/**
	 * The private constructor means the only way to get an instance is getIntance.
	 */
	private CarPoolDataManager() {
	}

	
	
	
	public static void setNoLimit(Context mContext, int value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(NO_LIMIT, value );
		editor.commit();
	}

	/**
	 * Returns 0 when the key was never written, so 0 cannot be told apart from a stored 0.
	 */
	public static int getNoLimit( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		return pref.getInt( NO_LIMIT, 0 );
	}

	
	/**
	 * Returns only what setIp put in memory. It is not loaded from the "ip" preference.
	 */
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	/**
	 * Returns the live list reference, not a copy. Adding to or clearing the result changes the
	 * shared state that every other caller sees.
	 */
	public ArrayList<MoneyItem> getAlMoney() {
		return alMoney;
	}

	public void setAlMoney(ArrayList<MoneyItem> alMoney) {
		this.alMoney = alMoney;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	
	/**
	 * In-memory id. The persisted id is read separately through getPrefMyid, which has a different
	 * default.
	 */
	public String getMyid() {
		return myid;
	}

	public void setMyid(String myid) {
		this.myid = myid;
	}

	
	/**
	 * Instance overload for the in-memory ltk. The static getLtk(Context) reads the stored value
	 * under the "ltk" key instead.
	 */
	public String getLtk() {
		return ltk;
	}

	public void setLtk(String ltk) {
		this.ltk = ltk;
	}

	
	public String getUpw() {
		return upw;
	}

	public void setUpw(String upw) {
		this.upw = upw;
	}

	
	
	/**
	 * Instance form returning the in-memory name. The static getName(Context) returns the stored
	 * "name" key, or "" if it is absent.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	
	/**
	 * img_url starts as "" rather than null, unlike the other string fields.
	 */
	public String getImg_url() {
		return img_url;
	}

	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}

	
	public String getWhere() {
		return where;
	}

	public void setWhere(String where) {
		this.where = where;
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	
	public String getIdx_call() {
		return idx_call;
	}

	public void setIdx_call(String idx_call) {
		this.idx_call = idx_call;
	}
	
	
	public String getIdx_boarding() {
		return idx_boarding;
	}

	public void setIdx_boarding(String idx_boarding) {
		this.idx_boarding = idx_boarding;
	}

	
	public String getIdx_name() {
		return idx_name;
	}

	public void setIdx_name(String idx_name) {
		this.idx_name = idx_name;
	}

	
	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	
	/**
	 * Parses the stored text on each call, so "1.2" yields 1.2. A null version throws
	 * NullPointerException and non-numeric text throws NumberFormatException; setVersion must run
	 * first with a numeric string.
	 */
	public double getVersion() {
		return Double.parseDouble( version );
	}

	public void setVersion(String version) {
		this.version = version;
	}

	
	public String getUpdate() {
		return update;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	
	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public String getAuth_num() {
		return auth_num;
	}

	public void setAuth_num(String auth_num) {
		this.auth_num = auth_num;
	}
	
	/****************
	 * 	LTK 관련
	 */
	private static final String PREFNAME_REFLTK = "ltk";
	/**
	 * Same file name as PREFNAME_CARPOOL. Both groups of helpers therefore read and write one
	 * shared preferences file.
	 */
	private static final String PREFNAME_REGS = "carpoolp";
	
	/**
	 * Static overload that persists ltk. It does not change the in-memory ltk field set by the
	 * instance setLtk.
	 */
	public static void setLtk(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_REFLTK, value );
		editor.commit();
	}

	public static String getLtk( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_REFLTK, "" );
	}
	
	
	/**
	 * Key for the persisted id.
	 */
	private static final String PREFNAME_REFMYID = "myid";
	public static void setPrefMyid(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_REFMYID, value );
		editor.commit();
	}
	/**
	 * Defaults to "0", not "", when the id was never stored. Callers testing for a missing id must
	 * compare against "0".
	 */
	public static String getPrefMyid( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_REFMYID, "0" );
	}
	
	
	private static final String PREFNAME_NAME = "name";
	public static void setName(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_NAME, value );
		editor.commit();
	}
	public static String getName( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_NAME, "" );
	}
	
	
	private static final String PREFNAME_IMG = "img";
	public static void setIMG(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_IMG, value );
		editor.commit();
	}
	public static String getIMG( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_IMG, "" );
	}

	private static final String PREFNAME_REFID = "refid";
	public static void setRefid(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_REFID, value );
		editor.commit();
	}
	public static String getRefid( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_REFID, "" );
	}
	
	

	private static final String PREFNAME_REF_LOG_AUTO = "log_auto";
	/**
	 * The Boolean argument is unboxed for putBoolean, so passing null throws NullPointerException
	 * before anything is written.
	 */
	public static void setRefLogAuto(Context mContext, Boolean value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(PREFNAME_REF_LOG_AUTO, value );
		editor.commit();
	}
	/**
	 * Returns false when the key was never written.
	 */
	public static Boolean getRefLogAuto( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getBoolean( PREFNAME_REF_LOG_AUTO, false );
	}
	

	/**
	 * The constant is named REF_ID, but the key string it holds is "uid".
	 */
	private static final String PREFNAME_REF_ID = "uid";
	private static final String PREFNAME_REF_BUID = "buid";
	public static void setUid(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_REF_ID, value );
		editor.commit();
	}
	/**
	 * Returns "" when no uid has been stored.
	 */
	public static String getUid( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_REF_ID, "" );
	}
	
	
	private static final String PREFNAME_REF_PW = "upw";
	public static void setRefPw(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_REF_PW, value );
		editor.commit();
	}
	public static String getRefPw( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_REF_PW, "" );
	}
	
	
	/**
	 * Key for the persisted push ID, which is separate from the in-memory pid field.
	 */
	private static final String PREFNAME_REF_PID = "pid";
	public static void setPid(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_REF_PID, value );
		editor.commit();
	}
	public static String getPid( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_REF_PID, "" );
	}
	
	
	private static final String PREFNAME_IDX_BOARDING = "idx_boarding";
	/**
	 * Persists the boarding index on its own. The in-memory idx_boarding field is set only through
	 * setIdx_boarding.
	 */
	public static void setIdxBoarding(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(PREFNAME_IDX_BOARDING, value );
		editor.commit();
	}
	
	public static String getIdxBoarding( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_IDX_BOARDING, "" );
	}
	

	private static final String PREFNAME_PAY = "pay";
	/**
	 * Stored as a float, so a double amount passed in by the caller is narrowed to float
	 * precision.
	 */
	public static void setShardPrfPay(Context mContext, float value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat( PREFNAME_PAY, value );
		editor.commit();
	}
	
	/**
	 * Returns a boxed Float, which is 0f when the key is absent.
	 */
	public static Float getShardprfPay( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getFloat( PREFNAME_PAY, 0f );
	}
	

	private static final String PREFNAME_ADVERTISE = "advertise";
	/**
	 * Uses the PREFNAME_CARPOOL constant, which names the same file as PREFNAME_REGS.
	 */
	public static void setPrefAdvertise(Context mContext, int value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt( PREFNAME_ADVERTISE, value );
		editor.commit();
	}
	public static int getPrefAdvertise( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_CARPOOL, Context.MODE_PRIVATE );
		// Defaults to -1, so a value that was never stored can be told apart from a stored 0.
		return pref.getInt( PREFNAME_ADVERTISE, -1 );
	}
	

	private static final String PREFNAME_OPENID = "openid";
	public static void setOpenid(Context mContext, String value) {
		SharedPreferences pref = mContext.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );		
		SharedPreferences.Editor editor = pref.edit();
		editor.putString( PREFNAME_OPENID, value );
		editor.commit();
	}
	/**
	 * Returns "" when no openid has been stored.
	 */
	public static String getOpenId( Context context ) {
		SharedPreferences pref = context.getSharedPreferences( PREFNAME_REGS, Context.MODE_PRIVATE );
		return pref.getString( PREFNAME_OPENID, "" );
	}
	
	public DriverPositem getDriverPositem() {
		return driverPositem;
	}

	public void setDriverPositem(DriverPositem driverPositem) {
		this.driverPositem = driverPositem;
	}

	/**
	 * Like the other list getters, this returns the shared list itself, so changes made by any
	 * caller are visible everywhere.
	 */
	public ArrayList<CustomerItem> getAlProcedingCustomerItem() {
		return alProcedingCustomerItem;
	}

	public void setAlProcedingCustomerItem(ArrayList<CustomerItem> alProcedingCustomerItem) {
		this.alProcedingCustomerItem = alProcedingCustomerItem;
	}

	public ArrayList<CustomerItem> getAlOftenCustomerItem() {
		return alOftenCustomerItem;
	}

	public void setAlOftenCustomerItem(ArrayList<CustomerItem> alOftenCustomerItem) {
		this.alOftenCustomerItem = alOftenCustomerItem;
	}

	public Positionsitem getPositionsitem() {
		return positionsitem;
	}

	public void setPositionsitem(Positionsitem positionsitem) {
		this.positionsitem = positionsitem;
	}

	public DriverInfo getDriverInfo() {
		return driverInfo;
	}

	public void setDriverInfo(DriverInfo driverInfo) {
		this.driverInfo = driverInfo;
	}

	public ArrayList<DriverItem> getAlDriverItem() {
		return alDriverItem;
	}

	public void setAlDriverItem(ArrayList<DriverItem> alDriverItem) {
		this.alDriverItem = alDriverItem;
	}

	public CustomerItem getCustomerItemPrev() {
		return customerItemPrev;
	}

	public void setCustomerItemPrev(CustomerItem customerItemPrev) {
		this.customerItemPrev = customerItemPrev;
	}

	public ArrayList<DriverAreaitem> getStartItems() {
		return startItems;
	}

	public void setStartItems(ArrayList<DriverAreaitem> startItems) {
		this.startItems = startItems;
	}

	/**
	 * The getter is named after "StartItemMaps" but returns the startMaps field. That map groups
	 * start areas by city, separately from the flat startItems list.
	 */
	public HashMap<String, ArrayList<DriverAreaitem>> getStartItemMaps() {
		return startMaps;
	}

	public void setStartItemMaps(HashMap<String, ArrayList<DriverAreaitem>> startMaps) {
		this.startMaps = startMaps;
	}

	public ArrayList<DriverAreaitem> getDesitems() {
		return desitems;
	}

	public void setDesitems(ArrayList<DriverAreaitem> desitems) {
		this.desitems = desitems;
	}

	/**
	 * Returns the destMaps field, which groups destinations by city, alongside the flat desitems
	 * list.
	 */
	public HashMap<String, ArrayList<DriverAreaitem>> getDestItemMaps() {
		return destMaps;
	}

	public void setDestItemMaps(HashMap<String, ArrayList<DriverAreaitem>> destMaps) {
		this.destMaps = destMaps;
	}

	public ArrayList<CustomerDriversItem> getCustomerDriversItems() {
		return customerDriversItems;
	}

	public void setCustomerDriversItems(ArrayList<CustomerDriversItem> customerDriversItems) {
		this.customerDriversItems = customerDriversItems;
	}

	/**
	 * Returns the boxed flag. It can be null only if a caller stored null through the setter.
	 */
	public Boolean getIspage4() {
		return ispage4;
	}

	public void setIspage4(Boolean ispage4) {
		this.ispage4 = ispage4;
	}

	public Boolean getCalling() {
		return isCalling;
	}

	public void setCalling(Boolean isCalling) {
		this.isCalling = isCalling;
	}

	public Boolean getLogout() {
		return isLogout;
	}

	public void setLogout(Boolean isLogout) {
		this.isLogout = isLogout;
	}

	/**
	 * Returns 0 until setState is called.
	 */
	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
	
	public CurrentItem getItem() {
		return item;
	}

	public void setItem(CurrentItem item) {
		this.item = item;
	}

	public ArrayList<RecentItem> getAlRecentItems() {
		return alRecentItems;
	}

	public void setAlRecentItems(ArrayList<RecentItem> alRecentItems) {
		this.alRecentItems = alRecentItems;
	}

	public ListCurrentItem getListCurrentItem() {
		return listCurrentItem;
	}

	public void setListCurrentItem(ListCurrentItem listCurrentItem) {
		this.listCurrentItem = listCurrentItem;
	}

	public ArrayList<DriverListItem> getDriverListItems() {
		return driverListItems;
	}

	public void setDriverListItems(ArrayList<DriverListItem> driverListItems) {
		this.driverListItems = driverListItems;
	}

	public DriverDetailItem getDriverDetailItem() {
		return driverDetailItem;
	}

	public void setDriverDetailItem(DriverDetailItem driverDetailItem) {
		this.driverDetailItem = driverDetailItem;
	}

	public BoardingDetailItem getBoardingDetailItem() {
		return boardingDetailItem;
	}

	public void setBoardingDetailItem(BoardingDetailItem boardingDetailItem) {
		this.boardingDetailItem = boardingDetailItem;
	}

	public CallDetailItem getCallDetailItem() {
		return callDetailItem;
	}

	public void setCallDetailItem(CallDetailItem callDetailItem) {
		this.callDetailItem = callDetailItem;
	}

	/**
	 * Returns null until setPayUrl is called.
	 */
	public String getPayUrl() {
		return PayUrl;
	}

	public void setPayUrl( String PayUrl ) {
		this.PayUrl = PayUrl;
	}

	public ArrayList<DriverAreaitem> getDriverAreaitems() {
		return driverAreaitems;
	}

	public void setDriverAreaitems(ArrayList<DriverAreaitem> driverAreaitems) {
		this.driverAreaitems = driverAreaitems;
	}

	/**
	 * Returns 0.0 until setPay is called. This is separate from the float read by getShardprfPay.
	 */
	public double getPay() {
		return pay;
	}

	public void setPay(double pay) {
		this.pay = pay;
	}
	

	
}
