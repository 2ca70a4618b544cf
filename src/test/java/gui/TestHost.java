/*
 * Builds the AppletStub a test hands an applet out of two dynamic proxies, one for the stub and
 * one for the context it returns, both answering by method name.
 */
package gui;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Toolkit;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

// the applet container's part in tests: parameters, the document base, images, and the pages the
// applet asks to show (as "URL TARGET")
public class TestHost
{
	public static AppletStub Host(Map<String, String> params, URL base, List<String> shown)
	{
		AppletContext context = (AppletContext)Proxy.newProxyInstance(TestHost.class.getClassLoader(),
				new Class<?>[] { AppletContext.class }, (proxy, method, args) -> {
					// Nothing is shown; the call is only recorded into the caller's list.
					if(method.getName().equals("showDocument"))
						shown.add(args[0] + " " + args[1]);
					// Images are loaded from their URL through the default toolkit.
					if(method.getName().equals("getImage"))
						return Toolkit.getDefaultToolkit().getImage((URL)args[0]);
					return null;
				});
		return (AppletStub)Proxy.newProxyInstance(TestHost.class.getClassLoader(),
				new Class<?>[] { AppletStub.class }, (proxy, method, args) -> {
					switch(method.getName())
					{
						case "getParameter": return params.get(args[0]);
						case "getAppletContext": return context;
						// The code base is the same URL as the document base.
						case "getDocumentBase": case "getCodeBase": return base;
						case "isActive": return true;
						// Every other method answers null.
						default: return null;
					}
				});
	}
}
