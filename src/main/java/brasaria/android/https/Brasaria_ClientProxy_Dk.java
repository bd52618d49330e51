package brasaria.android.https;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import tools.android.logs.Logs;

public class Brasaria_ClientProxy_Dk
{
	// 基本变量
	private String URL;		//发送内容
	private String Host;	//HOST地址
	private String Referer;
	private String LastURL;	//上一次地址
	private Socket socket;
	private String proxy;   //代理服务器地址
	private int port;		//代理服务器端口号
	private boolean isProxy;//是否启用代理服务器
	public Hashtable<String, String> ht;		//发送HTTP头
	public Hashtable<String, String> htRep;	//收到的HTTP头
	private final int TimeOut = 15000; //默认15秒
	private  String Type = "GET";// post  get
	private byte[] postData = null; //上传
	private String Urlpath;
	private String[] HttpState = null;

	public Brasaria_ClientProxy_Dk()
	{}

	public void update(String url)
	{
		HttpState = null;
		this.LastURL = url;
		init(url);
	}

	private void init(String url)
	{
		//提出主机名
		url = url.replaceAll("&amp;", "&");
		if (url.toUpperCase().startsWith("HTTP://"))
			url = url.substring(7);

		if (url.indexOf("/") > -1)
		{
			Urlpath = url.substring(0, url.lastIndexOf("/"));
		}
		else
		{
			Urlpath = "";
		}
		Logs.i("info", "init :: Urlpath  ==  " + Urlpath);
		int indeof = url.indexOf("/");
		if (indeof <= 0)
			indeof = url.length();
		Host = url.substring(0, indeof);
		Logs.i("info", "init :: Host  ==  " + Host);

		if (!isProxy)
		{
			// 主机名无端口号
			proxy = Host;
			port = 80;
			// 有端口号
			if (Host.indexOf(":") > -1)
			{
				proxy = Host.substring(0, Host.indexOf(":"));
				port = Integer.parseInt(Host.substring(Host.indexOf(":") + 1));
			}
		}

		URL = url.substring(indeof);
		Logs.i("info", "init :: URL == " + URL);
		if (ht == null) ht = new Hashtable<String, String>();
		if (Referer != null)
		{
			Referer = Referer.replaceAll("&amp;", "&");
			Logs.i("info", "init :: Referer == " + Referer);
			ht.put("Referer", Referer);
		}
		ht.put("Host", Host);
	}

	public void setPostValue(byte[] pval)
	{
		this.postData = pval;
		this.Type = "POST";
	}

	public void SetGet()
	{
		this.postData = null;
		this.Type = "GET";
	}

	/**
	 * 设置代理服务器端口号
	 * 
	 * @param String
	 *            proxy 服务器地址
	 * @param String
	 *            port 端口号
	 */
	public void setProxy(String proxy, int port)
	{
		this.port = port;
		this.proxy = proxy;
		this.isProxy = true;
	}

	/**
	 * 设置HTTP头
	 * 
	 * @param String
	 *            key
	 * @param String
	 *            value
	 */
	public void setHeader(String key, String value)
	{
		ht.put(key, value);
	}

	/**
	 * 生成HTTP请求头内容
	 * 
	 * @return String
	 */
	public String getHeader()
	{
		String key;
		String value;

		if (isProxy)
		{
			setHeader("X-Online-Host", Host);
		}

		StringBuffer sb = new StringBuffer(Type).append(" ").append(URL).append(" HTTP/1.0").append("\r\n");

		Enumeration<String> en = ht.keys();
		while (en.hasMoreElements())
		{
			key = en.nextElement();
			value = ht.get(key);
			sb.append(key).append(": ").append(value).append("\r\n");
		}

		if (postData != null)
		{
			sb.append("Content-length").append(": ").append(postData.length).append("\r\n");
		}
		else
		{
			sb.append("Content-length").append(": ").append(0).append("\r\n");
		}

		

		sb.append("\r\n");

		String str = sb.toString();
		Logs.i("info", "//////////////////set header start///////////////////");
		Logs.i("info", str);
		Logs.i("info", "//////////////////set header end///////////////////");
		return str;
	}

	public void isClose()
	{
		if (!socket.isClosed())
		{
			try
			{
				socket.close();
			}
			catch (IOException e)
			{}
		}
	}

	/**
	 * 连接服务器
	 * 
	 * @return byte[]
	 */
	public byte[] call() throws UnknownHostException, IOException, SocketTimeoutException, Exception
	{
		InputStream is;
		OutputStream os;

		int iss;
		byte[] body = null;
		StringBuffer headerLine;
		boolean b = true;
		Vector<String> v;
		v = new Vector<String>();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// 建立连接
		Logs.i("info", "create new socket");
		socket = new Socket();
		socket.setTcpNoDelay(true);
		socket.setSoTimeout(TimeOut);
		socket.connect(new InetSocketAddress(proxy, port), TimeOut);
		// 输入流
		is = socket.getInputStream();
		// 输出流
		os = socket.getOutputStream();

		byte[] bs = getHeader().getBytes();
		os.write(bs, 0, bs.length);

		if(postData != null){
			os.write(postData, 0, postData.length);
		}
		
		os.flush();

		headerLine = new StringBuffer();
		while (b)
		{
			iss = is.read();

			if (iss <= -1)
			{
				break;
			}
			if (iss == 13)
			{
				continue;
			}
			if (iss == 10)
			{
				if (headerLine.toString().equals(""))
				{
					b = false;

					setRepHeader(v);
					continue;
				}
				b = true;
				v.addElement(headerLine.toString());
				headerLine = new StringBuffer();
			}
			else
			{
				headerLine.append((char) iss);
			}
		}

		HttpState = getState(v);

		// 判断重定向
		if (getCode(v) == 301 || getCode(v) == 302)
		{
			Logs.i("info", "302 moved");
			// a Location that starts with "/" is a path on the same host
			String location = htRep.get("LOCATION");
			init(location.startsWith("/") ? Host + location : location);
			body = call();
		}
		else
		{

			String len = htRep.get("Content-Length".toUpperCase());
			if (len == null)
			{
				bs = new byte[512];
				while ((iss = is.read(bs)) > -1)
				{
					baos.write(bs, 0, iss);
				}

			}
			else
			{
				int remaining = Integer.parseInt(len);
				bs = new byte[512];
				while (remaining > 0 && (iss = is.read(bs, 0, Math.min(bs.length, remaining))) > -1)
				{
					baos.write(bs, 0, iss);
					remaining -= iss;
				}
				body = baos.toByteArray();
			}
		}
		
		os.close();
		is.close();
		isClose();

		if (baos.size() > 0)
			body = baos.toByteArray();
		Logs.i("info", "http call() bytes len == " + (body == null ? 0 : body.length));
		baos.close();
		Referer = LastURL;
		return body;
	}

	private int getCode(Vector<String> v)
	{
		int code = 404;
		if (v == null || v.size() < 1)
		{
			code = 404;
		}
		else
		{
			String[] str = v.elementAt(0).split(" ");
			code = Integer.parseInt(str[1]);
		}
		return code;
	}

	private String[] getState(Vector<String> v)
	{
		String[] str = new String[2];
		if (v == null || v.size() < 1)
		{
			str[0] = "404";
			str[1] = null;
		}
		else
		{
			// the reason phrase may hold spaces or be left out
			String[] temp = v.elementAt(0).split(" ", 3);
			str[0] = temp[1];
			str[1] = temp.length > 2 ? temp[2] : "";
		}
		return str;
	}

	public String[] GetState()
	{
		return this.HttpState;
	}
	
	public String GetUrlPath()
	{
		return this.Urlpath;
	}

	private void setRepHeader(Vector<String> v)
	{

		boolean issetcookie = false;
		String key;
		String value;

		htRep = new Hashtable<String, String>();

		Logs.i("info", "////////////////////setRepHeader is start///////////////");
		Logs.i("info", v.elementAt(0));
		for (int i = 1; i < v.size(); i++)
		{
			String line = v.elementAt(i);
			int indexs = 0;
			Logs.i("info", line);

			indexs = line.indexOf(": ");
			if (indexs > -1)
			{
				key = line.substring(0, indexs).toUpperCase();
				value = line.substring(indexs + 2);
				htRep.put(key, value);
				if (key.equals("Set-Cookie".toUpperCase()))
				{
					ht.put("Cookie", value);
					Logs.i("info2", "Set-Cookie put");
					issetcookie = true;
				}
			}
		}

		if (!issetcookie)
		{
			this.ht.remove("Cookie");
			Logs.i("info2", "Set-Cookie remove");
		}
		Logs.i("info", "///////////////////setRepHeader is end//////////////////");
	}
}
