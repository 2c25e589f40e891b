// Stand-in for KJFrame's HttpConfig: settings of a KJHttp. cacheTime is how many minutes a GET
// reply is served from KJHttp's memory cache (0 = never cached).
package org.kymjs.kjframe.http;

public class HttpConfig {
	public int cacheTime = 5;
	public int timeOut = 10000;
}
