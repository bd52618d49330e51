/*
 * A dialog that shows the mobile charging choice built from Brasaria_Resolve_Protocol data.
 * showDialog sets the layout, records the UI and animation types, and wires the spinner, tip text
 * and two buttons. It then places the window and shows it. Tip_index links the parts: the spinner
 * sets it, the tip text reads it, and the confirm button broadcasts it with
 * ACTION_SEND_CHARGING_ACTIVITY. Back and exit both open the Type_Tip_CancelCharging prompt, while
 * menu and search are swallowed.
 */
package brasaria.android.charging;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_ShowDialog extends Dialog 
{
	private Context mContext;
	private int UIType = 0;
	private Window window = null;
	/**
	 * Must be set before windowDisplay runs; values other than the three AnimType constants leave
	 * the window's default animation.
	 */
	private int AnimType = 0;
	
	
	/**
	 * The only UI type showDialog initialises; any other value shows the bare layout.
	 */
	public static final int UI_Mobile = 1001;
	
	public static final int AnimType_Show = 1;
	public static final int AnimType_Left = 2;
	public static final int AnimType_Right = 3;

	/**
	 * Protected, so only this package or subclasses can create the dialog.
	 */
	protected Brasaria_ShowDialog(Context context, int theme) 
	{
		super(context, theme);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		Logs.i("info", "dialog is oncreate!!!");
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean flag = false;
		// Returning true consumes the key, so back never dismisses the dialog directly.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(UIType == UI_Mobile)
			{
				Brasaria_Statics.SetDialog(mContext, "\u4ed8\u8d39\u63d0\u793a\uff01", "\u786e\u5b9a\u53d6\u6d88\u652f\u4ed8\uff1f", "\u662f", "\u5426", Brasaria_Statics.Type_Tip_CancelCharging);
			}
			else
			{
				Brasaria_Statics.SetDialog(mContext, "\u4ed8\u8d39\u63d0\u793a\uff01", "\u786e\u5b9a\u53d6\u6d88\u652f\u4ed8\uff1f", "\u662f", "\u5426", Brasaria_Statics.Type_Tip_CancelCharging);
			}
			flag = true;
			Logs.i("info", "Brasaria_ShowDialog is onKeyDown   code == back");
		}
		else if(keyCode == KeyEvent.KEYCODE_MENU)
		{
			flag = true;
		}
		else if(keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			flag = true;
		}
		else
		{
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	public void showDialog(int layoutResID,int x,int y,int uitype,int animtype)
	{
		// The layout must be set first, because Init_UI_Mobile looks its views up with
		// findViewById.
		setContentView(layoutResID);
		UIType = uitype;
		AnimType = animtype;
		switch (uitype) 
		{
		case UI_Mobile:
			Init_UI_Mobile();
			break;

		default:
			break;
		}
		windowDisplay(x, y);
		// Along with the back handling, this means the dialog closes only through closeDialog or
		// code reached from its buttons.
		setCanceledOnTouchOutside(false);
		Logs.i("info", "dialog is show!!!");
		show();
	}
	
	public void closeDialog()
	{
		dismiss();
	}
	
	public void windowDisplay(int x,int y)
	{
		window = getWindow();
		if(AnimType == AnimType_Show)
		{
			// Styles are looked up by name at run time through Brasaria_GetResId.
			window.setWindowAnimations(Brasaria_GetResId.GetId(mContext, "dialogWindowAnim", "style"));//添加动画
		}else if(AnimType == AnimType_Left)
		{
			window.setWindowAnimations(Brasaria_GetResId.GetId(mContext, "dialogWindowAnim_left", "style"));//添加动画
		}
		else if(AnimType == AnimType_Right)
		{
			window.setWindowAnimations(Brasaria_GetResId.GetId(mContext, "dialogWindowAnim_right", "style"));//添加动画
		}
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = x;
		wl.y = y;
		window.setAttributes(wl);
	}
	
	/**
	 * Position of the selected mobile item; it must stay within mMobile_Item's bounds.
	 */
	private int Tip_index = 0;
	/**
	 * Tag passed to Init_UI_Spinner so its listener knows to refresh the mobile tip.
	 */
	private static final int type_m = 2001;
	private int chargtype_list_type;
	//Mobile
	private void Init_UI_Mobile()
	{
		// Reset so the first tip shows item 0 before the spinner reports a selection.
		Tip_index = 0;
		Init_UI_Mobile_Tip();
		
		// Needs mMobile_Item to be non-null and gives one 1-based label per group, so three groups
		// end in 1, 2 and 3.
		String[] list = new String[Brasaria_Resolve_Protocol.mMobile_Item.length];
		for(int i=0;i<list.length;i++)
		{
			list[i] = "\u8bdd\u8d39\u652f\u4ed8" + (i+1);
		}
		
		chargtype_list_type = type_m;

		Init_UI_Spinner(Brasaria_GetResId.GetId(mContext,"spinner_mobile", "id"), list, chargtype_list_type);
		
		
		Button b_charging = (Button) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_mobile_button_confirm", "id"));
		b_charging.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Logs.i("info", "Mobile go charging");
				Intent intent = new Intent();
				intent.setAction(Brasaria_Statics.ACTION_SEND_CHARGING_ACTIVITY);
				// The receiver gets the spinner position current at the time of the click.
				intent.putExtra("index", Tip_index);
				intent.putExtra("action", Brasaria_Statics.ACTION_GO_MOBILE_CHARGING);
				mContext.sendBroadcast(intent);
				// 统计
				Brasaria_StartCharging.getInstance().mTongJi.Charg_Confirm_Number++;
				Brasaria_StartCharging.getInstance().mTongJi.UpdateGameInfo(mContext, "game_stime", Brasaria_StartCharging.getInstance().mTongJi.EnterGameTime, "game_go_charg_confirm", "" + Brasaria_StartCharging.getInstance().mTongJi.Charg_Confirm_Number);
			}
		});
	
		Button b_exit = (Button) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_mobile_button_exit", "id"));
		b_exit.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				Brasaria_Statics.SetDialog(mContext, "\u4ed8\u8d39\u63d0\u793a\uff01", "\u786e\u5b9a\u53d6\u6d88\u652f\u4ed8\uff1f", "\u662f", "\u5426", Brasaria_Statics.Type_Tip_CancelCharging);
			}
		});
	}
	private void Init_UI_Mobile_Tip() 
	{
		String smstip = "";
		// PRICE holds DES-encrypted text and is decrypted with Brasaria_Statics.SecretKey only for
		// display.
		String price = DK_CreateSecret.DecryptByDESFromStringKey(Brasaria_Statics.PRICE, Brasaria_Statics.SecretKey);
		// A non-empty mMapSMS_2 overrides the per-item cue, so spinner changes then leave the tip
		// unchanged.
		if(Brasaria_Resolve_Protocol.mMapSMS_2!=null&&Brasaria_Resolve_Protocol.mMapSMS_2.size()>0)
		{
			smstip = Brasaria_Statics.SMS_2_Tip;
		}
		else
		{
			smstip = Brasaria_Resolve_Protocol.mMobile_Item[Tip_index].Get_MOBILE_CUE();
		}
		String tip = "\u6e29\u99a8\u63d0\u793a\uff1a\u60a8\u672c\u6b21\u5c06\u4f7f\u7528" + smstip + "\u8ba1\u8d39\u4ee3\u7801\u8d2d\u4e70\u9053\u5177["+Brasaria_Statics.PbName+"]\uff0c\u6263\u9664\u4fe1\u606f\u8d39" + price + "\u5143";
		TextView mobile_tip = (TextView) findViewById(Brasaria_GetResId.GetId(mContext,"brasaria_textView_mobile_tip", "id"));
		mobile_tip.setText(tip);
	}
	
	private void Init_UI_Spinner(int resid,final String[] list,final int type)
	{
		// The closed spinner uses a layout resolved by name, and the open list uses the platform
		// dropdown layout.
		ArrayAdapter<String> chargtypeAdapter = new ArrayAdapter<String>(mContext, Brasaria_GetResId.GetId(mContext, "brasaria_chargtype_list_item", "layout"),list);
		Spinner s = (Spinner) findViewById(resid);

		chargtypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		s.setAdapter(chargtypeAdapter);
		
		// Android normally reports the initial position 0 once the adapter is set, which triggers
		// this listener.
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int index, long arg3)
			{
				Logs.i("info", "Spinner index == "+index);
				Tip_index = index;
				if(type == type_m)
				{
					Init_UI_Mobile_Tip();
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
				Logs.i("info", "onNothingSelected");
			}
		});
		
	}

	
	@Override
	protected void onStop() 
	{
		Logs.i("info", "dialog is onStop!!!");
		// Only a request to the runtime; it does not force a collection.
		System.gc();
		super.onStop();
	}
}
