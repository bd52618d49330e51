package brasaria.android.https;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

import tools.android.logs.Logs;
import tools.android.secret.DK_CreateSecret;

public class Brasaria_Go_Cmwap 
{
	private final int  Times = 3;  //尝试联网次数
	private Brasaria_ClientProxy_Dk mClient;
	private int Try_index = 0;  //尝试次数
	private int Charging_index = 1; //充值索引ID
	
	public Brasaria_Go_Cmwap(String proxy_server)  //设置代理服务器地址
	{
		mClient = new Brasaria_ClientProxy_Dk();
		if(proxy_server != null){
			mClient.setProxy(proxy_server,80);
		}
	}
	
	private void Update(String url,String http_client)
	{
		this.Try_index = 0;
		if(url!=null)
			mClient.update(url);
	}
	
	public String Get_Protocol(String mUrl,String mHttpClient,byte[] b_info)
	{
		if(mUrl == null || mUrl.equals(""))
		{
			Logs.i("info", "Get_Protocol url is null");
			return null;
		}
		String res = null;
		
		//提交计费参数
		Update(mUrl,null);
		//设置Post
		mClient.setPostValue(b_info);
		mClient.setHeader("isJFClient", "1");
		mClient.setHeader("HClient", mHttpClient);
		mClient.setHeader("Content-Type", "application/x-www-form-urlencoded");
		byte[] b=null;
		while(Connect_End() == false)   //直到成功或达到尝试次数
		{
			Try_index++;
			try {
				b = mClient.call();
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			} catch(Exception ex)
			{
				Logs.i("exception", "Exception ex == " + ex);
			}
		}
		if(Connect_Ok())
		{
			if(b!=null){
				try {
					res = new String(b,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			Logs.i("info", "::::::::::::::::Get_Protocol res start:::::::::::::::");
			Logs.i("info", res+"");
			Logs.i("info", "::::::::::::::::Get_Protocol res end:::::::::::::::::");
		}
		
		return res;
	}
	
	public String Send_Result(String mUrl,String mUserAgent,String mHttpClient)
	{
		if(mUrl == null)
		{
			Logs.i("info", "Send_Result url is null");
			return "";
		}
		String res = "";
		Update(mUrl,null);
		mClient.SetGet();
		mClient.setHeader("isJFClient", "1");
		if(mHttpClient != null)
			mClient.setHeader("HClient", mHttpClient);
		if(mUserAgent != null)
			mClient.setHeader("User-Agent", mUserAgent);
		else
			mClient.setHeader("User-Agent", "Nokia7370/SymbianOS/9.1 Series60/3.0 UNTRUSTED/1.0");
		mClient.setHeader("Accept", "*/*");
	
		byte[] b = null;
		while(Connect_End()==false) //直到成功或达到尝试次数
		{
			Try_index++;
			try {
				b=mClient.call();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch(Exception ex)
			{
				Logs.i("exception", "Exception ex == " + ex);
			}
		}
		if(b!=null){
			try {
				res = new String(b,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		Logs.i("info", "::::::::::::::::Send_Result res start:::::::::::::::");
		Logs.i("info", res);
		Logs.i("info", "::::::::::::::::Send_Result res end:::::::::::::::");
		return res;
	}
	
	public String[] Get_Http_State()
	{
		return mClient.GetState();
	}
	
	//判断是否成功或达到尝试次数
	private boolean Connect_End()
	{
		boolean isok = false;
		if(Try_index < Times)
		{
			if(Get_Http_State()!= null){
				 if(Get_Http_State()[0].equals("200") && Get_Http_State()[1].indexOf("OK") > -1)
				 {
					 
					 isok = true;
				 }
				 
				 if(Get_Http_State()[0].equals("204"))
				 {
					 isok = true;
				 }
			}
		}else
		{
			isok = true;
		}
		
		return isok;
	}
	
	private boolean Connect_Ok()
	{
		boolean isok = false;
		if(Get_Http_State()!= null){
			 if(Get_Http_State()[0].equals("200") && Get_Http_State()[1].indexOf("OK") > -1)
			 {
				 
				 isok = true;
			 }
			 
			 if(Get_Http_State()[0].equals("204"))
			 {
				 isok = true;
			 }
		}
		return isok;
	}
	
	public String GetHost(String Url)
	{
		String tmpUrl = Url;

		if (tmpUrl.toUpperCase().startsWith("HTTP://"))
			tmpUrl = tmpUrl.substring(7);
		int indeof = tmpUrl.indexOf("/");
		if (indeof <= 0)
			indeof = tmpUrl.length();
		return tmpUrl.substring(0, indeof);
	}
	
	public int Get_Charging_Index()
	{
		return Charging_index;
	}
	
	//查充值结果
	public String Query_Charging_result(String mUrl,String mHttpClient)
	{
		String res = "";
		byte[] b = null;
		if(mUrl == null || mUrl.equals(""))
		{
			return res;
		}
	
		Logs.i("info", "Query_Charging_result Url == " + mUrl);
		mClient.update(mUrl);
		mClient.SetGet();
		mClient.setHeader("isJFClient", "1");
		mClient.setHeader("HClient", mHttpClient);
	
		try {
			b=mClient.call();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if(b!=null){
			try {
				res = new String(b,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(res != null)
		{
			Logs.i("info", "**************************支付查询结果*************************");
			Logs.i("info", res+"");
			Logs.i("info", "**************************************************************");
		}
		
		return res;
	}
	
	//数据上传
	public String UploadData(String mUrl,String postdate,String mHttpClient,boolean encrypt)
	{
		String res = "";
		byte[] b = null;
		if(mUrl == null || mUrl.equals(""))
		{
			return res;
		}
	
		Logs.i("info", "UploadData Url == " + mUrl);
		
		String tmpdata = "";
		if(encrypt)
			tmpdata = DK_CreateSecret.EncryptByDESFromStringKey(postdate, "DES_KEY_PLACEHOLDER");
		
		mClient.update(mUrl);
		
		if(encrypt)
			mClient.setPostValue(tmpdata.getBytes());
		else
			mClient.setPostValue(postdate.getBytes());
		mClient.setHeader("isJFClient", "1");
		mClient.setHeader("HClient", mHttpClient);
		mClient.setHeader("Content-Type", "text/plain");
	
		try {
			b=mClient.call();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		if(b!=null){
			try {
				res = new String(b,"UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		if(res != null)
		{
			Logs.i("info", "**************************上传数据结果*************************");
			Logs.i("info", res+"");
			Logs.i("info", "**************************************************************");
		}
		
		return res;
	}

	
	public String Go_HttpConnect(String mUrl,String postdate,String httpclient,boolean encrypt,String mSecretKey)
	{
		byte[] b = null;
		if(mUrl == null || mUrl.equals(""))
		{
			return null;
		}
		
		Logs.i("info", "Go_HttpConnect Url == " + mUrl);
		
		
		if(postdate != null)
		{
			Logs.i("msg", "*********************Go_HttpConnect data*******************************");
			Logs.i("msg", postdate+"");
			Logs.i("msg", "************************************************************");
		}
		
		String tmpdata= "";
		if(postdate != null)
		{
			if(encrypt)
			{
				tmpdata = DK_CreateSecret.EncryptByDESFromStringKey(postdate, mSecretKey);
				Logs.i("msg", "************************Go_HttpConnect tmpdata****************************");
				Logs.i("msg", tmpdata + "");
				Logs.i("msg", "************************************************************");
			}
			
			
		}

		String res = null;
		mClient.update(mUrl);
		if(postdate == null)
		{
			mClient.SetGet();
		}else
		{
			try {
				if(encrypt){
					mClient.setPostValue(tmpdata.getBytes("UTF-8"));
					mClient.setHeader("Content-Type", "text/plain");
				}else
				{
					mClient.setPostValue(postdate.getBytes("UTF-8"));
					mClient.setHeader("Content-Type", "application/x-www-form-urlencoded");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
	
		mClient.setHeader("isJFClient", "1");
		if(httpclient != null)
			mClient.setHeader("HClient", httpclient);
		
		try {
			b=mClient.call();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(Exception e)
		{
			e.printStackTrace(); 
		}
		if(b!=null){
			try {
				res = new String(b,"UTF-8").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				res = null;
			}
		}
		
		if(res != null)
		{
			Logs.i("info", "**************************Go_HttpConnect结果*************************");
			Logs.i("info", res + "");
			Logs.i("info", "**************************************************************");
		}else
		{
			Logs.i("info","Go_HttpConnect,未获取到数据...");
		}
		
		return res;
	}
}
