package brasaria.android.chargingItem;

public class Brasaria_SMS_Item_3 
{
	public String mNumber;
	public String mCode;
}
