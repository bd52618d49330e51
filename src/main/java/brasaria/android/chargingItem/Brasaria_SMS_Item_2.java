package brasaria.android.chargingItem;

//2个短信点
public class Brasaria_SMS_Item_2 
{
	public String mNumber_1;
	public String mCode_1;
	public String mNumber_2;
	public String mCode_2;
}
