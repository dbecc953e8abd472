/*
 * Sends HTTP GET and POST requests asynchronously through OkHttp and hands each result back to
 * native code on the UI thread, tagged with the caller's request number. ProcessRequest builds and
 * queues the call and reports only whether queuing worked. The response arrives later on an OkHttp
 * worker thread, where the headers are flattened into parallel name and value arrays and passed to
 * ProcessResponse. Failures are reported as status 0 with one empty header and an empty body, so a
 * failed request still produces a callback.
 */
package com.belterex.MOMGame;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class UE3JavaHttpRequestHandler
{
	 public static UE3JavaHttpRequestHandler Instance = null;
	 private OkHttpClient client;
	 private static UE3JavaApp mContext		= null;
	 private	static	boolean		bAppShutdown	= false;

	 public UE3JavaHttpRequestHandler(UE3JavaApp InContext)
	 {
		 mContext = InContext;
		 client = new OkHttpClient();
	 }
	 
	 public void OnDestroy()
	 {
		 //Mark that we are shutting down
		 bAppShutdown = true;
	 }
	 
	 /**
	  * HeaderNames and HeaderValues are parallel arrays, and HeaderValues must be at least as long
	  * as HeaderNames. Returns false for an unsupported verb or if building the request throws,
	  * for example on a malformed URL; otherwise the result comes later through ProcessResponse
	  * with the same RequestNumber.
	  */
	 public boolean ProcessRequest(String UrlStr, String Verb, String Content, final String[] HeaderNames, final String[] HeaderValues, final int RequestNumber)
	 {
		 try
		 {
			 Request.Builder request = new Request.Builder();
			 request.url(UrlStr);

			 for(int i =0; i < HeaderNames.length; ++i)
			 {
				 request.addHeader(HeaderNames[i], HeaderValues[i]);
			 }
			 
			 // Verb matching ignores case, so "GET" and "get" both work.
			 if(Verb.equalsIgnoreCase("get"))
			 {
				 request.get();
			 }
			 else if(Verb.equalsIgnoreCase("post"))
			 {
    			 MediaType mediaType = MediaType.parse("text");
    			 RequestBody body = RequestBody.create(mediaType, Content);
				 request.post(body);
			 }
			 else
			 {
				Logger.LogOut("Unknown/unhandled HTTP request type: " + Verb);
				return false; 
			 }
			 
			 // enqueue returns at once, and both callbacks below run on OkHttp's own threads, not
			 // the caller's.
			 client.newCall(request.build()).enqueue(new Callback() {
				    public void onFailure(Call call, IOException e) {
						Logger.LogOut("HTTP request failed: " + e);
						ProcessResponse(0, new String[] {""}, new String[] {""}, "", RequestNumber);
				    }	

				    public void onResponse(Call call, Response response) throws IOException 
				    {
				    	// try-with-resources closes the body on every path, including the
				    	// exception thrown just below.
				    	try (ResponseBody responseBody = response.body())
				    	{
				    		
				    		// A non-2xx status is turned into an exception so it takes the catch
				    		// path, which reports code 0 rather than the server's status.
				    		if (!response.isSuccessful())
				    		{
				    			throw new IOException("Unexpected code: " + response); 
				    		}
				    		
				    		Headers responseHeaders = response.headers();
				    		String[] ResponseHeaderNames	= new String[responseHeaders.size()];
				    		String[] ResponseHeaderValues	= new String[responseHeaders.size()];
				    		
				    		for(int i=0; i< responseHeaders.size(); ++ i)
				    		{
				    			ResponseHeaderNames[i] = responseHeaders.name(i); 
				    			ResponseHeaderValues[i] = responseHeaders.value(i);
				    		}
				    		
							// Reading the body can itself throw, and that also lands in the catch.
							ProcessResponse(response.code(), ResponseHeaderNames, ResponseHeaderValues, responseBody.string(), RequestNumber);
				    		
				    	}
				    	catch(Exception e)
				    	{
				    		String[] ResponseHeaderNames	= new String[1];
				    		String[] ResponseHeaderValues	= new String[1];
				    		
				    		ResponseHeaderNames[0]	= "";
				    		ResponseHeaderValues[0]	= "";
				    		Logger.LogOut("Error: HTTPRequest failed: " + e);
				    		ProcessResponse(0, ResponseHeaderNames, ResponseHeaderValues, "", RequestNumber);
				    	}
				    }
			 });
			
			 return true;

		 }
		 catch(Exception e)
		 {
			 Logger.LogOut("Exception creating http request: " + e);
			 return false;
		 } 
	 }
	 
	 /**
	  * Posting to the UI thread through mContext means native code receives every response on that
	  * one thread, whichever worker delivered it.
	  */
	 private void ProcessResponse(final int code, final String[] headerNames, final String[] headerValues, final String content, final int requestNumber)
	 {
		 mContext.runOnUiThread(new Runnable()
		 {
			 public void run()
			 {
				 UE3JavaApp.NativeCallback_ProcessHttpResponse(code, headerNames, headerValues, content, requestNumber);
			 }
		 });
	 }
}
