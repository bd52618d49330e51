package brasaria.android.chargingItem;

public class Brasaria_ChargType_Item 
{
	private String ChargType_Name;
	private String ChargType_Id;
	
	
	//设置支付类型名称
	public void Set_ChargType_Name(String name)
	{
		this.ChargType_Name = name;
	}
	
	//设置支付类型ID
	public void Set_ChargType_Id(String id)
	{
		this.ChargType_Id = id;
	}
	
	//返回支付类型名称
	public String Get_ChargType_Name()
	{
		return ChargType_Name;
	}
	
	//返回支付类型ID
	public String Get_ChargType_Id()
	{
		return ChargType_Id;
	}
	
}
