package brasaria.android.chargingItem;

public class Brasaria_SMS_Item 
{
	private long  db_id; 				//SMS记录ID
	private String SMS_SPC;				//计费点
	private String SMS_MSG;				//计费短信内容
	private String SMS_CUE;				//计费短信提示
	private String SMS_IMG;				//计费时Title图片
	private String SMS_NUM;				//计费短信号码
	private String SMS_SYNOK;			//计费成功后标记
	private String SMS_BILLING_ID;		//计费点ID
	private String SMS_SHIELD_SPC;		//屏蔽计费点
	private String SMS_TIP;				//计费过程中提示
	
	public void Set_DB_ID(long id)
	{
		this.db_id =  id;
	}
	
	public long Get_DB_ID()
	{
		return db_id;
	}
	
	public void Set_SMS_Item(String key,String value)
	{
		if(key.equals("SMS_SPC"))
		{
			SMS_SPC = value;
		}else if(key.equals("SMS_MSG"))
		{
			SMS_MSG = value;
		}else if(key.equals("SMS_CUE"))
		{
			SMS_CUE = value;
		}else if(key.equals("SMS_IMG"))
		{
			SMS_IMG = value;
		}else if(key.equals("SMS_NUM"))
		{
			SMS_NUM = value;
		}else if(key.equals("SMS_SYNOK"))
		{
			SMS_SYNOK = value;
		}
		else if(key.equals("SMS_BILLING_ID"))
		{
			SMS_BILLING_ID = value;
		}
		else if(key.equals("SMS_SHIELD_SPC"))
		{
			SMS_SHIELD_SPC = value;
		}
		else if(key.equals("SMS_TIP"))
		{
			SMS_TIP = value;
		}
	}
	
	public String Get_SMS_SPC()
	{
		return SMS_SPC;
	}
	
	public String Get_SMS_MSG()
	{
		return SMS_MSG;
	}
	
	public String Get_SMS_CUE()
	{
		return SMS_CUE;
	}
	
	public String Get_SMS_IMG()
	{
		return SMS_IMG;
	}
	
	public String Get_SMS_NUM()
	{
		return SMS_NUM;
	}
	
	public String Get_SMS_SYNOK()
	{
		return SMS_SYNOK;
	}
	
	public String Get_SMS_BILLING_ID()
	{
		return SMS_BILLING_ID;
	}
	
	public String Get_SMS_SHIELD_SPC()
	{
		return SMS_SHIELD_SPC;
	}
	
	public String Get_SMS_TIP()
	{
		return SMS_TIP;
	}
}
