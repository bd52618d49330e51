/*
 * Turns a key/value protocol reply into shared static state that other charging classes read, such
 * as mMobile_Item and mMapSMS_2 in Brasaria_ShowDialog. Resolve_Protocol loads the text into
 * Properties and reads each value through getString, which re-decodes it as UTF-8. Scalar values
 * go into this class's fields or into Brasaria_Statics, and three sync values are also persisted
 * with SaveData. Numbered MOBILE_* and SMS_* keys are then grouped into Brasaria_Mobile_Item
 * objects, each holding its Brasaria_SMS_Item array. Resolve_Protocol has to run before any UI
 * reads these arrays, and Clean drops the arrays afterwards.
 */
package brasaria.android.charging;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Vector;

import brasaria.android.chargingItem.Brasaria_ChargType_Item;
import brasaria.android.chargingItem.Brasaria_Mobile_Item;
import brasaria.android.chargingItem.Brasaria_SMS_Item;
import brasaria.android.chargingItem.Brasaria_SMS_Item_2;

import tools.android.logs.Logs;

public class Brasaria_Resolve_Protocol
{
	public static String Status_Text;
	public static String CUE_Text;
	public static String IMG_Text;
	public static String CHARG_TYPE_Text;
	/**
	 * IMG_Bitmap is the only one of these two that Clean resets.
	 */
	public static String[] IMG_URL;
	public static byte[][] IMG_Bitmap;
	
	/**
	 * Working counters for the numbered keys; Resolve_Protocol zeroes them at its start and end,
	 * so they mean nothing between calls.
	 */
	private static int ChargType_index = 0;
	private static int Item_index = 0;
	/**
	 * Key prefixes completed with "_" and the group number, e.g. MOBILE_TITLE for group 2 reads
	 * MOBILE_TITLE_2.
	 */
	private static String[] Mobile_Key = {"MOBILE_CUE","MOBILE_TITLE"};
	private static String[] SMS_Key = {"SMS_SPC","SMS_MSG","SMS_CUE","SMS_IMG","SMS_NUM","SMS_SYNOK","SMS_BILLING_ID","SMS_SHIELD_SPC","SMS_TIP"};
	
	/**
	 * Replaced only when CHARG_TYPE is non-empty, so otherwise the array from an earlier call
	 * stays until Clean.
	 */
	public static Brasaria_ChargType_Item[] mChargType_Item;
	public static Brasaria_Mobile_Item[] mMobile_Item;
	/**
	 * When this map holds entries, the dialog tip uses Brasaria_Statics.SMS_2_Tip instead of a
	 * mobile item's cue.
	 */
	public static HashMap<String,Brasaria_SMS_Item_2> mMapSMS_2;
	
	@SuppressWarnings("unchecked")
	public static void Resolve_Protocol(String protocol_text ,Context context)
	{
		Logs.i("msg", "*************************************************************************");
		int module_index = -1;
		
		ChargType_index = 0;
		Item_index = 0;
		Vector cv = new Vector();
		Vector v = new Vector();
		Properties p = new Properties();
		try 
		{
			// Properties.load(InputStream) reads bytes as ISO-8859-1 and handles backslash
			// escapes; getString undoes the charset side afterwards.
			ByteArrayInputStream bi = new ByteArrayInputStream(protocol_text.getBytes());
			p.load(bi);
		} catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		
		Status_Text = getString(p, "status");
		Logs.i("msg", "status: " + Status_Text);
		
		CUE_Text = getString(p, "CUE");
		Logs.i("msg", "CUE: " + CUE_Text);
		
		String pbname = getString(p, "PBNAME");
		// PbName keeps its previous value when the key is absent, unlike PRICE, SSID and USERID,
		// which are overwritten even with null.
		if(pbname != null)
		{
            Brasaria_Statics.PbName = pbname;
			Logs.i("msg", "PBNAME: " + pbname);
		}
		
		Brasaria_Statics.PRICE = getString(p, "PRICE");
		Logs.i("msg", "PRICE: " + Brasaria_Statics.PRICE);
		
		Brasaria_Statics.SSID = getString(p, "SSID");
		Logs.i("msg", "SSID: " + Brasaria_Statics.SSID);

		IMG_Text = getString(p, "IMG");
		Logs.i("msg", "IMG: " + IMG_Text);

		Brasaria_Statics.USERID = getString(p, "USERID");
		Logs.i("msg", "USERID: " + Brasaria_Statics.USERID);
		
		CHARG_TYPE_Text = getString(p, "CHARG_TYPE");
		Logs.i("msg", "CHARG_TYPE: " + CHARG_TYPE_Text);
		// Entries have the form name(id) separated by "|", e.g. "A(1)|B(2)" gives names A, B and
		// ids 1, 2; an entry with no "(" or ")" makes substring throw
		// StringIndexOutOfBoundsException.
		if(CHARG_TYPE_Text != null && CHARG_TYPE_Text.equals("") == false)
		{
			String charg_item[] = CHARG_TYPE_Text.split("\\|");
			mChargType_Item = new Brasaria_ChargType_Item[charg_item.length];
			for(int i=0;i<charg_item.length;i++)
			{
				Brasaria_ChargType_Item item = new Brasaria_ChargType_Item();
				String name = charg_item[i].substring(0, charg_item[i].indexOf("("));
				String id = charg_item[i].substring(charg_item[i].indexOf("(")+1, charg_item[i].indexOf(")"));
				item.Set_ChargType_Name(name);
				item.Set_ChargType_Id(id);
				mChargType_Item[i] = item;
			}
		}
		
		Brasaria_Statics.SYNOK = getString(p, "SYNOK");
		Logs.i("msg", "SYNOK: " + Brasaria_Statics.SYNOK);
		if(Brasaria_Statics.SYNOK != null)
		{
			Brasaria_Statics.SaveData(context, "record_synok", Brasaria_Statics.SYNOK, Brasaria_Statics.Brasaria_kkey);
		}
		
		Brasaria_Statics.SYNERR = getString(p, "SYNERR");
		Logs.i("msg", "SYNERR: " + Brasaria_Statics.SYNERR);
		if(Brasaria_Statics.SYNERR != null)
		{
			Brasaria_Statics.SaveData(context, "record_synerr", Brasaria_Statics.SYNERR, Brasaria_Statics.Brasaria_kkey);
		}
		
		Brasaria_Statics.SYNQUERY = getString(p, "SYNQUERY");
		Logs.i("msg", "SYNQUERY: " + Brasaria_Statics.SYNQUERY);
		if(Brasaria_Statics.SYNQUERY != null)
		{
			// Keeps the prefix up to and including "&ssid=", e.g. "q?x=1&ssid=abc" stores
			// "q?x=1&ssid="; if the marker is missing, indexOf gives -1 and the first 5 characters
			// are kept.
			String savequery = Brasaria_Statics.SYNQUERY.substring(0,Brasaria_Statics.SYNQUERY.indexOf("&ssid=") + "&ssid=".length());
			Logs.i("info", "savequery == " + savequery);
			Brasaria_Statics.SaveData(context, "record_synquery", savequery, Brasaria_Statics.Brasaria_kkey);
		}
		
		
		/****************************** 解析循环部分  开始******************************/
		while(true)
		{
			String modulename = "MOBILE_CUE_" + ChargType_index + ": ";
			module_index = protocol_text.indexOf(modulename);
			if(module_index <= -1)
			{
				break;
			}
			
			Brasaria_Mobile_Item m_item = new Brasaria_Mobile_Item();
			for(int i=0;i<Mobile_Key.length;i++)
			{
				String key = Mobile_Key[i] + "_" + ChargType_index;
				String value = getString(p, key);
				m_item.Set_Mobile_Item(Mobile_Key[i], value);
				Logs.i("msg", Mobile_Key[i] + ": " + value);
			}
			
			// Item_index returns to 0 after each group, so every group reads the same contiguous
			// SMS_*_0, SMS_*_1, ... keys.
			while (true) 
			{
				String module = "SMS_SPC_" + Item_index + ": ";
				module_index = protocol_text.indexOf(module);
				if(module_index <= -1)
				{
					break;
				}
				
				Brasaria_SMS_Item item = new Brasaria_SMS_Item();
				for(int i=0;i<SMS_Key.length;i++)
				{
					String key = SMS_Key[i] + "_" + Item_index;
					String value = getString(p, key);
					item.Set_SMS_Item(SMS_Key[i], value);
					Logs.i("msg", SMS_Key[i] + ": " + value);
				}
				v.add(item);
				Item_index ++;
				Logs.i("info", "Item_index == " + Item_index);
			}
			// A group with no SMS entries leaves m_item.SMS_Item untouched.
			if(v.size() > 0)
			{
				m_item.SMS_Item = new Brasaria_SMS_Item[v.size()];
				v.copyInto(m_item.SMS_Item);
				// Emptied so the next group starts with no items.
				v.clear();
			}
			Item_index = 0;
			cv.add(m_item);
			ChargType_index ++;
			Logs.i("info", "ChargType_index == " + ChargType_index);
		}
		// With no groups found, mMobile_Item keeps its earlier value, or null after Clean.
		if(cv.size() > 0)
		{
			mMobile_Item = new Brasaria_Mobile_Item[cv.size()];
			cv.copyInto(mMobile_Item);
			cv.clear();
		}
		ChargType_index = 0;
		/****************************** 解析循环部分 结束 ******************************/


		
		Logs.i("msg", "*********************************************************************************");
	}
	
	/**
	 * Returns null for a missing key. Otherwise it re-encodes the Latin-1 characters to bytes and
	 * decodes them as UTF-8, e.g. "é" stored as bytes C3 A9 loads as "Ã©" and comes back as "é".
	 * On an encoding error the undecoded value is returned.
	 */
	private static String getString(Properties p,String key)
	{
		String res = p.getProperty(key);
		if(res == null)
		{
			res = null;
		}
		else
		{
			try 
			{
				res = new String(res.getBytes("ISO-8859-1"),"UTF-8");
			} catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
			}
		}
		return res;
	}
	
	/**
	 * Only the three arrays are dropped; the text fields, mMapSMS_2 and the Brasaria_Statics
	 * values stay. Init_UI_Mobile needs mMobile_Item again afterwards.
	 */
	public static void Clean()
	{
		if (IMG_Bitmap != null) {
			IMG_Bitmap = null;
		}
		if (mChargType_Item != null) {
			mChargType_Item = null;
		}
		if (mMobile_Item != null) {
			mMobile_Item = null;
		}
	}
	
}
