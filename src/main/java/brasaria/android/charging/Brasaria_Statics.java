/*
 * Static helpers and shared state for an SMS charging flow on Android: network and SIM checks,
 * confirmation and progress dialogs, reading encrypted assets, building a device-info query
 * string, and encrypted record files on external storage. Many public static fields hold session
 * values that these methods read and write. getPhoneInfo records Pdid and Cdid, and GetDefaultP
 * later copies them back into PdId and CdId when no default mapping applies, so getPhoneInfo is
 * expected to run first. GetNetState combines WifiNetIsEnable, MobileNetIsEnable and IsNET into
 * one state code. Dialog results leave through broadcasts with action
 * ACTION_SEND_CHARGING_ACTIVITY rather than through callbacks.
 */
package brasaria.android.charging;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.chargingItem.Brasaria_SMS_Item_3;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;
import tools.android.sqlite.DK_UseSqlLite;

public class Brasaria_Statics {
	/**
	 * Operator kinds returned by getSimType; Type_NONE also covers unknown operator codes and any
	 * failure while reading the operator.
	 */
	public final static int Type_NONE = 0;
	public final static int Type_CMCC = 1;
	public final static int Type_CUTC = 2;
	public final static int Type_CTC  = 3;
    /**
     * Codes returned by GetNetState; a result of 0, which has no named constant, means neither
     * Wi-Fi nor mobile data is connected.
     */
    public final static int NetWifi = 1;
    public final static int NetCmnet = 2;
    public final static int NetCmwap = 3;
	
	/**
	 * alerttype values for SetDialog; only Type_Tip_Charging_Success and Type_Tip_CancelCharging
	 * make its confirm button send a broadcast.
	 */
	public final static int Type_Tip_CancelCharging = 3;
	public final static int Type_Tip_GetProtocolFail = 4;
	public final static int Type_Tip_Charging_Success = 5;
	public final static int Type_Tip_Charging_Fail = 6;
	public final static String Brasaria_kkey = "ourpalm^-^%2012%";
	/**
	 * Broadcast action strings; SetDialog sends ACTION_SEND_CHARGING_ACTIVITY and puts
	 * ACTION_CLOSE_ACTIVITY in the "action" extra.
	 */
	public final static String ACTION_SEND_SMS = "brasaria.android.action.SEND_SMS";
	public final static String ACTION_SMS_SEND_FAIL = "brasaria.android.action.SMS_SEND_FAIL";
	public final static String ACTION_CHARGING_SUCCESS = "brasaria.android.action.CHARGING_SUCCESS";// 被监听的Activity需要处理的动作
	public final static String ACTION_SEND_CHARGING_ACTIVITY = "brasaria.android.action.SEND_CHARGING_ACTIVITY";// 给出广播，由监听给出。
	public final static String ACTION_START_GETPROTOCOL = "brasaria.android.action.START_GETPROTOCOL";// 获取协议
	public final static String ACTION_CLOSE_ACTIVITY = "brasaria.android.action.CLOSE_ACTIVITY";
	public final static String ACTION_GO_MOBILE_CHARGING = "brasaria.android.action.GO_MOBILE_CHARGING";

	public final static String Button_Confirm = "确定";
	public final static String Button_Cancel = "取消";
	public final static String Button_Retry = "重试";
	public final static String Button_Back = "返回";
	public final static String Button_Set = "设置";
	public final static String Button_YES = "是";
	public final static String Button_NO = "否";

	public final static String Title_Charging = "付费提示！";// 支付
	public final static String Title_SimError = "SIM卡错误！";// SIM
	public final static String Title_NetFail = "网络错误！";

	public final static String Tip_SetNetwork = "移动网络不存在！请开启WIFI或开启移动网络数据访问功能！";
	public final static String Tip_SetApnCmnetFail = "请您手动开启移动网络并将APN接入点设置成NET！";
	public final static String Tip_SetApnCmwapFail = "请您手动开启移动网络并将APN接入点设置成WAP！";
	public final static String Tip_SimError = "您手机中无SIM卡，或者您处于飞行模式，请检查！";
	public final static String Tip_GetProtocolFail = "初始化失败，请稍后重试！";
	public final static String Tip_ChargingSuccess = "支付成功！";
	public final static String Tip_ChargingSuccess_back = "支付进行中，请您继续游戏！";

	public final static String Tip_SmsChargintFail = "支付过程中有短信未发送成功，您可以返回后重试！";
	public final static String Tip_ChargingFail = "支付失败，请稍后重试！";
	public final static String Tip_CancelCharging = "确定取消支付？";

	/**
	 * When true, GetDefaultP replaces the product id with a PdId-based code looked up in the
	 * res_dp asset; when false it returns the id unchanged.
	 */
	public static boolean UseDefaultP;
	public static boolean IsRoot = false;
	public static boolean IsWifiNet = false;
	public static Brasaria_SMS_Item_3 mBrasaria_SMS_Item_3;
	public static boolean IsDefaultProtocol = false;
	public static String PRICE;
	public static String PbName = "测试道具";
	public static String PbId = "";
	public static String CHARG_TYPE;

	public static String SMS_2_Tip;
	/**
	 * PdId and CdId are the working values; Pdid and Cdid are the copies getPhoneInfo stores and
	 * GetDefaultP restores from, so the two spellings are separate fields.
	 */
	public static String PdId = null;
	public static String Pdid = null;
	public static String CdId = null;
	public static String Pbid = null;
	public static String Cdid = null;

	public static String SecretKey;
	public static String SSID;
	public static int NetState = 0;

	public static int Screen_w;
	public static int Screen_h;
	public static String USERID;
	public static String SYNOK;
	public static String SYNERR;
	public static String SYNQUERY;
    public static String PhoneInfo;
    public static String SimOperator;
    public static String PhoneIMEI;
    public static String PhoneNumber;
    public static String PhoneMAC;

	public static int SimType;

	/**
	 * True only when the mobile network reports CONNECTED; connecting or disconnected states, or a
	 * device without mobile NetworkInfo, give false.
	 */
	public static boolean MobileNetIsEnable(Context context) {
		boolean ok = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_mob = cm
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// mobile 3G
																	// Data
																	// Network
		// null on a device with no mobile radio
		if (network_mob != null && network_mob.getState() == NetworkInfo.State.CONNECTED) {
			ok = true;
			Logs.i("info", "MobileNetIsEnable is ok = " + ok);
		}
		return ok;
	}

	/**
	 * True only when the Wi-Fi NetworkInfo reports CONNECTED.
	 */
	public static boolean WifiNetIsEnable(Context context) {
		boolean ok = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network_wif = cm
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);// wifi
		if (network_wif.getState() == NetworkInfo.State.CONNECTED) {
			ok = true;
			Logs.i("info", "WifiNetIsEnable is ok = " + ok);
		}
		return ok;
	}

	/**
	 * Starts from true and turns false only for the four listed WAP APN names, so a missing mobile
	 * NetworkInfo or an unknown APN counts as a direct NET connection.
	 */
	public static boolean IsNET(Context context) {
		boolean ok = true;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);// mobile
																				// 3G
																				// Data
																				// Network
		String apnname = info == null ? null : info.getExtraInfo();
		if (apnname != null) {
			// Lower-casing makes the match case-insensitive: an APN reported as "CMWAP" becomes
			// "cmwap" and yields false.
			apnname = apnname.toLowerCase();
		}
		Logs.i("info", "IsNET apnname    =   " + apnname);
		if ("cmwap".equals(apnname) || "uniwap".equals(apnname)
				|| "3gwap".equals(apnname) || "ctwap".equals(apnname)) {
			ok = false;
		}
		return ok;
	}

	/**
	 * Shows a two-button dialog whose left button may close the charging screen by broadcast,
	 * depending on alerttype; the right button only closes the dialog.
	 */
	public static void SetDialog(final Context context, String title,
			String message, String leftbutton, String rightbutton,
			final int alerttype) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(leftbutton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Intent intent;
				// Types other than the two cases close the dialog without sending anything.
				switch (alerttype) {
				case Type_Tip_Charging_Success:
					intent = new Intent();
					intent.setAction(ACTION_SEND_CHARGING_ACTIVITY);
					intent.putExtra("action", ACTION_CLOSE_ACTIVITY);
					// The success path sends charging_res 10000 and the cancel path 10001, so a
					// receiver tells the two apart by this extra alone.
					intent.putExtra("charging_res", 10000);
					context.sendBroadcast(intent);
					break;
				case Type_Tip_CancelCharging:
					intent = new Intent();
					intent.setAction(ACTION_SEND_CHARGING_ACTIVITY);
					intent.putExtra("action", ACTION_CLOSE_ACTIVITY);
					intent.putExtra("charging_res", 10001);
					context.sendBroadcast(intent);
					break;
				}
			}

		});
		// An empty listener still closes the dialog, because AlertDialog dismisses itself after
		// any button click.
		alert.setNegativeButton(rightbutton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// Returning true consumes search, back and menu presses, so the back key cannot dismiss
		// the dialog and the user must pick a button.
		alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean ok = false;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
				case KeyEvent.KEYCODE_BACK:
				case KeyEvent.KEYCODE_MENU:
					ok = true;
					break;

				default:
					break;
				}
				return ok;
			}
		});
		alert.show();
	}

	/**
	 * Reads the "Hclient" asset as UTF-8 with CR and LF bytes dropped and outer whitespace
	 * trimmed; any open, read or close failure returns PdId followed by "(DEFAULT_OR_TEST)", which
	 * becomes "null(DEFAULT_OR_TEST)" while PdId is unset.
	 */
	public static String GetChId(Context context) {
		String info = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is;
		try {
			is = context.getAssets().open("Hclient");
		} catch (IOException e) {
			e.printStackTrace();
			info = PdId + "(DEFAULT_OR_TEST)";
			return info;
		}
		while (true) {
			int value;
			try {
				value = is.read();
				if (value == -1) {
					break;
				}
				// Byte 13 is CR and 10 is LF; skipping them also joins a multi-line file into one
				// line.
				if (value != 13 && value != 10) {
					bos.write(value);
				}
			} catch (IOException e) {
				e.printStackTrace();
				info = PdId + "(DEFAULT_OR_TEST)";
				return info;
			}
		}
		try {
			info = new String(bos.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (info != null) {
			info = info.trim();
		}
		try {
			bos.close();
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			// A close failure replaces even a successfully read value with the fallback.
			info = PdId + "(DEFAULT_OR_TEST)";
		}
		return info;
	}

	/**
	 * Loads a whole asset as UTF-8, trims it and decrypts it with the given key through
	 * DK_CreateSecret; returns null when the asset cannot be opened, read or closed.
	 */
	public static String GetInfoFromAssets(Context context, String pathname,
			String ourpalmkey) {
		String info = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is;
		try {
			is = context.getAssets().open(pathname);
		} catch (IOException e) {
			e.printStackTrace();
			return info;
		}
		while (true) {
			int value;
			try {
				value = is.read();
				if (value == -1) {
					break;
				}
				bos.write(value);
			} catch (IOException e) {
				e.printStackTrace();
				return info;
			}
		}
		try {
			info = new String(bos.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (info != null) {
			info = info.trim();
			info = DK_CreateSecret.DecryptByDESFromStringKey(info, ourpalmkey);
		}
		try {
			bos.close();
			is.close();
		} catch (IOException e1) {
			e1.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * Maps the SIM operator code (country code plus network code) to a Type_ constant, e.g.
	 * "46001" gives Type_CUTC; a null code makes equals throw, which the empty catch turns into
	 * Type_NONE.
	 */
	public static int getSimType(Context context) {
		int simtype = Type_NONE;
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			String sim_IMSI = telephonyManager.getSimOperator();
			Logs.i("info", "SimOperator == " + sim_IMSI);
			if (sim_IMSI.equals("46000") || sim_IMSI.equals("46002")
					|| sim_IMSI.equals("46007")) {
				simtype = Type_CMCC;
			} else if (sim_IMSI.equals("46001")) {
				simtype = Type_CUTC;
			} else if (sim_IMSI.equals("46003")) {
				simtype = Type_CTC;
			} else {
				simtype = Type_NONE;
			}
		} catch (Exception e1) {
		}
		return simtype;
	}

	/**
	 * Only SIM_STATE_READY counts; absent, locked or unknown SIM states and any exception all
	 * return false.
	 */
	public static boolean IsCanUseSim(Context context) {
		boolean ok = false;
		try {
			TelephonyManager telephonyManager = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
			int sim_state = telephonyManager.getSimState();
			if (sim_state == TelephonyManager.SIM_STATE_READY) {
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * Builds an &-separated key=value string of device data with each value Base64-encoded and
	 * then URL-encoded, and records SimOperator, PhoneMAC, Pdid and Cdid as side effects.
	 */
	public static String getPhoneInfo(Context context, String pdid, String cdid) {
		StringBuilder builder = new StringBuilder();
        String temp;
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		// Key lists the field names the receiver may expect; only some of them are appended below,
		// so absent names simply have no entry.
		builder.append("Key=i_sct|c_s_v|cd|ud|ptm|ptmi|p_c_l|s_o|ptsi|icid|ptu|s_v|f_os|h_u|j_c_u|j_c_m&");
		builder.append("KKey=ptm|ptmi&");
		builder.append("i_sct=1&");
		builder.append("c_s_v=" + base64encode("1.3.0") + "&");

		// The cd field uses the static CdId, not the cdid argument, which is only stored after the
		// string is built.
		if (CdId == null) {
			builder.append("cd=&");
		} else {
			builder.append("cd=" + base64encode(CdId) + "&");
		}
		// Each source sits in its own try block, so one failing lookup drops only its own field
		// and the rest of the string is still built.
		try {
			temp = telephonyManager.getSimOperator();
			SimOperator = temp;
			if (temp == null) {
				builder.append("s_o=&");
			} else {
				builder.append("s_o=" + base64encode(temp) + "&");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
			Logs.i("info", "SimOperator is err, e1 = " + e1);
		}

		try {
			temp = Build.MODEL; // 手机型号
			builder.append("ptu="
					+ base64encode(temp) + "&");

			temp = Build.VERSION.SDK; // SDK版本
			builder.append("s_v=" + base64encode(temp) + "&");

			temp = Build.VERSION.RELEASE; // firmware版本
			builder.append("f_os=" + base64encode(temp) + "&");
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			temp = getLocalMacAddress(context);
			PhoneMAC = temp;
			if (temp == null) {
				// j_c_m is the last field and carries no trailing &.
				builder.append("j_c_m=");
			} else {
				builder.append("j_c_m=" + base64encode(temp));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logs.i("info", "mac is error, e = " + e);
		}

		// These copies are what GetDefaultP falls back to when its lookup gives no mapping.
		Pdid = pdid;
		Cdid = cdid;
		return builder.toString();
	}

	/**
	 * Base64-encodes the platform-default bytes of data, then URL-encodes the result so '+', '/'
	 * and '=' survive in a query: "1.3.0" becomes "MS4zLjA=" and then "MS4zLjA%3D". Returns null
	 * if encoding throws.
	 */
	private static String base64encode(String data) {
		Logs.i("msg", data);
		String data_ = null;
		try {

			data_ = URLEncoder.encode(new String(
					Base64.encodeBase64(data.getBytes())), "UTF-8");

		} catch (Exception e) {
			Logs.i("info", data + " base64encode is err, e == " + e);
		}
		return data_;
	}

	/**
	 * Returns whatever MAC text WifiInfo reports for the current connection.
	 */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	/**
	 * Delegates deletion of the named database to DK_UseSqlLite.
	 */
	public static void DeletePayDB(Context context, String filename) {
		DK_UseSqlLite sqllite = new DK_UseSqlLite(context);
		sqllite.DeleteDB(filename);
	}

	/**
	 * Returns the external storage root only in MEDIA_MOUNTED state; read-only or absent storage
	 * gives null, which SaveData and GetData treat as no storage.
	 */
	public static String GetSDCardPath() {
		// 判断 sd 卡是否存在
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			return Environment.getExternalStorageDirectory().toString();// 获取根目录
		} else {
			return null;
		}
	}

	/**
	 * Matches digits only, and because of '*' the empty string also returns true.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * Wi-Fi takes priority; otherwise a connected mobile network becomes NetCmnet or NetCmwap by
	 * its APN, and with neither connected the result stays 0.
	 */
	public static int GetNetState(Context context) {
		int state = 0;
		if (WifiNetIsEnable(context)) {// WIFI网络可用
			state = NetWifi;
		} else {// 非wifi网络
			if (MobileNetIsEnable(context)) {// 当前可利用的是非WIFI网络，检查GPRS网络是否可用
				if (IsNET(context)) {// 如果为net，则说明可用。
					state = NetCmnet;
				} else {
					state = NetCmwap;
				}
			} else {// gprs网络不可用
			}
		}
		return state;
	}

	/**
	 * Draws 8 characters independently from the 29-character KeyItem alphabet with SecureRandom,
	 * giving 29^8 (about 5.0e11) possible keys; repeats are allowed.
	 */
	public static String CreateSecretKey() {
		int number = KeyItem.length;
		StringBuffer sb = new StringBuffer();
		SecureRandom random = new SecureRandom();
		for (int i = 0; i < 8; i++) {
			char item = KeyItem[random.nextInt(number)];
			sb.append(item);
		}
		return sb.toString();
	}

	/**
	 * Thirteen lowercase letters, ten digits and six symbols, 29 characters in all; uppercase and
	 * the other lowercase letters never appear in keys.
	 */
	private static final char[] KeyItem = { 'a', 'c', 'e', 'g', 'i', 'k', 'm',
			'o', 'q', 's', 'u', 'w', 'y', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '*', '#', '^', '&', '$', '@' };


	/**
	 * Records pbid in Pbid and, when UseDefaultP is set, decrypts the res_dp asset with the
	 * brasaria_sk string resource as key, parses it as JSON and looks up pbid's value there.
	 */
	public static String GetDefaultP(Context context, String pbid) {
		String p = pbid;
		Pbid = pbid;
		if (UseDefaultP) {
			String res = context.getString(Brasaria_GetResId.GetId(context,
					"brasaria_sk", "string"));
			String res_dp = GetInfoFromAssets(context, "res_dp", res);
			JSONObject jsons;
			try {
				jsons = new JSONObject(res_dp);
				String msg = jsons.getString(pbid);
				// Values "2", "4", "6" and "8" map to suffixes 01 to 04, e.g. PdId "X" with value
				// "4" gives "X02".
				if ("2".equals(msg)) {
					p = PdId + "01";
				} else if ("4".equals(msg)) {
					p = PdId + "02";
				} else if ("6".equals(msg)) {
					p = PdId + "03";
				} else if ("8".equals(msg)) {
					p = PdId + "04";
				} else {
					// Any other value, and a missing key (getString throws JSONException), keeps p
					// as pbid and restores PdId and CdId from the getPhoneInfo copies.
					PdId = Pdid;
					CdId = Cdid;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				PdId = Pdid;
				CdId = Cdid;
			}
		}
		return p;
	}

	/**
	 * Tests whether an asset exists by opening and immediately closing it; a failure to close
	 * still counts as present.
	 */
	public static boolean HavePK(Context context, String pathname) {
		boolean have = false;
		InputStream is;
		try {
			is = context.getAssets().open(pathname);
			if (is == null) {
				return have;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return have;
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		have = true;
		return have;
	}

	/**
	 * Encrypts filedata with the key and writes it to brasaria/record/filename under external
	 * storage, creating the folder and file as needed; without mounted storage nothing is written,
	 * and errors are only logged.
	 */
	public static void SaveData(Context context, String filename,
			String filedata, String ourpalmkey) {
		String SDCardPath = GetSDCardPath();
		if (SDCardPath != null) {
			String tmpdata = DK_CreateSecret.EncryptByDESFromStringKey(
					filedata, ourpalmkey);
			String DataFilePath = SDCardPath + "/brasaria/record/";
			Logs.i("info", "SaveData, DataFilePath == " + DataFilePath);
			File f = new File(DataFilePath);
			File f_data = new File(f, filename);
			try {
				if (!f.exists()) {
					Logs.i("info", "create DataFilePath == " + DataFilePath);
					f.mkdirs();
				}
				if (!f_data.exists()) {
					Logs.i("info", "create DataFilePath/filename == "
							+ DataFilePath + filename);
					f_data.createNewFile();
				}
				// A FileOutputStream opened without append truncates, so each save replaces the
				// previous contents.
				FileOutputStream fout = new FileOutputStream(f_data);
				try {
					fout.write(tmpdata.getBytes());
				} finally {
					fout.close();
				}
			} catch (Exception e) {
				Logs.i("info", "SaveData is err,e == " + e);
			}
		}
	}

	/**
	 * Reads the file SaveData writes and decrypts it with the key; returns null when storage is
	 * not mounted or on any exception, such as a missing file.
	 */
	public static String GetData(Context context, String filename,
			String ourpalmkey) {
		String info = null;
		String SDCardPath = GetSDCardPath();
		try {
			if (SDCardPath != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				String DataFilePath = SDCardPath + "/brasaria/record/";
				File f_data = new File(DataFilePath + filename);
				FileInputStream fis = new FileInputStream(f_data);
				int value;

				while (true) {
					value = fis.read();
					if (value == -1) {
						break;
					}
					bos.write(value);
				}

				byte[] b = bos.toByteArray();
				if (b != null) {
					// Decoding with the platform default charset mirrors the getBytes call in
					// SaveData, so both sides use the same charset.
					String tmpdata = new String(b);
					info = DK_CreateSecret.DecryptByDESFromStringKey(tmpdata,
							ourpalmkey);
				}

				bos.close();
				fis.close();
			}
		} catch (Exception e) {
			Logs.i("info", "GetData is err,e == " + e);
			info = null;
		}
		return info;
	}

	/**
	 * Builds a timestamp id from local time as year, then month, day, hour, minute and second each
	 * padded to two digits, then milliseconds padded to four; with a four-digit year that is 18
	 * digits, e.g. month 3 becomes "03" and millisecond 7 becomes "0007".
	 */
	public static String CreateSSID() {
		StringBuffer sb = new StringBuffer();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		sb.append(year);
		int month = calendar.get(Calendar.MONTH) + 1;
		String month_insert = month < 10 ? "0" : "";
		sb.append(month_insert + month);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		String day_insert = day < 10 ? "0" : "";
		sb.append(day_insert + day);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		String hour_insert = hour < 10 ? "0" : "";
		sb.append(hour_insert + hour);
		int minute = calendar.get(Calendar.MINUTE);
		String minute_insert = minute < 10 ? "0" : "";
		sb.append(minute_insert + minute);
		int second = calendar.get(Calendar.SECOND);
		String second_insert = second < 10 ? "0" : "";
		sb.append(second_insert + second);
		String millisecond = calendar.get(Calendar.MILLISECOND) + "";
		String ms = format(millisecond, 4, '0', true);
		sb.append(ms);
		String ssid = sb.toString();
		Logs.i("info", "CreateSSID, ssid == " + ssid);

		return ssid;
	}

	/**
	 * Pads string with pChar up to pLength, on the left when pShiftL is true, e.g. ("7", 4, '0',
	 * true) gives "0007".
	 */
	public static String format(String string, int pLength, char pChar,
			boolean pShiftL) {
		char[] cs = { '0' };
		int lgC = pLength;
		if (string != null) {
			cs = string.toCharArray();
			// A string already at or over pLength gets a zero or negative count, so the loop adds
			// nothing and the string is returned untruncated; a null string yields pLength pad
			// characters alone.
			lgC = lgC - cs.length;
		} else {
			string = "";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lgC; i++) {
			sb.append(pChar);
		}
		return pShiftL ? sb.toString() + string : string + sb.toString();
	}

	/**
	 * One shared progress dialog for the whole process; StartProgress and StopProgress are
	 * expected to be called on the UI thread.
	 */
	private static ProgressDialog mProgressDialog;

	public static void StartProgress(Context context, String title,
			String message, boolean canCancel) {
		// While a dialog is showing, further calls are ignored, so its title and message do not
		// change until it is stopped.
		if (mProgressDialog == null || !mProgressDialog.isShowing()) {
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setTitle(title);
			mProgressDialog.setMessage(message);
			mProgressDialog.setIndeterminate(true);
			if (canCancel) {
				mProgressDialog.setCancelable(true);
				mProgressDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								dialog.dismiss();
								Logs.i("info", "mProgressDialog is onCancel");
							}
						});
			} else {
				mProgressDialog.setCancelable(false);
			}
			mProgressDialog.show();
		}
	}

	/**
	 * Setting the field to null after dismissing lets the next StartProgress create a fresh
	 * dialog.
	 */
	public static void StopProgress() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	
	/**
	 * Runs one command in a su shell and waits for the shell to end; returns false only if an
	 * exception is thrown, and the shell and its stream are always closed afterwards.
	 */
	public static boolean runRootCommand(String command) {
		Process process = null;
		DataOutputStream os = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes(command + "\n");
			// Writing exit ends the su shell after the command, so waitFor returns instead of
			// blocking on an open shell.
			os.writeBytes("exit\n");
			os.flush();
			process.waitFor();
		} catch (Exception e) {
			Logs.i("info", "Exception, e == " + e);
			return false;
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (process != null) {
					process.destroy();
				}
			} catch (Exception e) {
			}
		}
		// The exit code of the process is not examined, so a command that runs but fails still
		// returns true.
		return true;
	}
}
