package brasaria.android.chargingItem;

public class Brasaria_Mobile_Item 
{
	private String MOBILE_CUE;
	private String MOBILE_TITLE;
	public Brasaria_SMS_Item[] SMS_Item;
	
	public void Set_Mobile_Item(String key,String value)
	{
		if(key.equals("MOBILE_CUE"))
		{
			MOBILE_CUE = value;
		}
		else if(key.equals("MOBILE_TITLE"))
		{
			MOBILE_TITLE = value;
		}
	}
	

	public String Get_MOBILE_CUE()
	{
		return  MOBILE_CUE;
	}
	
	public String Get_MOBILE_TITLE()
	{
		return MOBILE_TITLE;
	}
}
