/*
 * Queues HTTP requests and runs them in the background, with a synchronous path for callers that
 * want to wait. execute puts each request on a blocking queue. A single worker thread takes
 * requests in FIFO order and hands each to a pool of three threads. Each pool task builds a GET or
 * POST with Apache HttpClient, maps the outcome to a Result code and passes it to the request's
 * callback. The queue and the pendingRequests map are shared by these threads and are used to
 * reject duplicate requester ids and to abort requests that are running. executeSync uses the same
 * processRequest path, but on the caller's thread.
 */
package com.calvodor.sdkbase.http;

import android.content.Context;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.calvodor.android.http.mime.content.FilePart;
import com.calvodor.android.http.mime.content.StringPart;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.RKCloudLog;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.common.ErrorCodeHandler;
import com.calvodor.sdkbase.util.WorkCounter;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * 同步的HTTP请求异步线程，支持有序排列 
 */
@NBSInstrumented
final class RequestDispatcher {
    /**
     * Created by the first getInstance call and never reset in this class, so later calls reuse
     * the first context passed in.
     */
    private static RequestDispatcher instance;

    /**
     * Created without a capacity, so its bound is Integer.MAX_VALUE and put in execute does not
     * wait for space in practice.
     */
    private final LinkedBlockingQueue<Request> requestQueue = new LinkedBlockingQueue<Request>();
    /**
     * Shared client used only for GET requests; each POST builds its own client in processRequest.
     */
    private DefaultHttpClient httpClient = null;
    private RequestWorkerThread workerThread;
    /**
     * Acquired and released around every pooled task in RequestTask.run.
     */
    private WorkCounter tracker;
    /**
     * Fixed at three threads, so at most three queued requests are on the network at once; the
     * rest wait in the pool's own queue.
     */
    private ExecutorService threadPool=Executors.newFixedThreadPool(3);
    
    /**
     * Maps a requester id to its request once the worker has taken it from the queue. The value is
     * null until processRequest has built the request. execute checks this map to drop duplicates,
     * and abortRequest uses it.
     */
    private HashMap<String,HttpRequestBase> pendingRequests=new HashMap<String,HttpRequestBase>(); 

    private Context context;

    /**
     * Hiding default constructor
     */
    private RequestDispatcher(Context context) {
        this.context = context;
        tracker = new WorkCounter(context);
        httpClient=HttpClientHelper.createHttpClient(30);
        // The worker starts here, so one thread is draining the queue as soon as the singleton
        // exists.
        workerThread = new RequestWorkerThread();
        workerThread.start();
    }

    /**
     * 获取实例
     * 
     * @param context 上下文
     */
    public static RequestDispatcher getInstance(Context context) {
        if (null == instance) {
            instance = new RequestDispatcher(context);
        }

        return instance;
    }
    
	/**
	 * 终止正在执行的请求
	 * @param requestId
	 */
	public synchronized void abortRequest(String requestId){
		// The entry is removed before aborting, so the removeRequest call after processRequest
		// finds nothing. If the entry is still the worker's null placeholder, nothing is aborted.
		HttpRequestBase htb = pendingRequests.remove(requestId);
		RKCloudLog.d("SynRequest", "abortRequest--requestId="+requestId);
		if(htb != null && !htb.isAborted()){
			RKCloudLog.d("SynRequest", "abortRequest--call htb.abort()");
			htb.abort();
		}
	}
	
	/**
	 * 移除请求
	 * @param requestId
	 */
	private synchronized void removeRequest(String requestId) {
		// A null or empty id is never stored, so it is ignored here as well.
		if(!TextUtils.isEmpty(requestId)){
			RKCloudLog.d("SynRequest", "removeRequest--requestId="+requestId);
			pendingRequests.remove(requestId);
		}
	}
	
	/**
	 * 添加请求
	 * @param requestId
	 * @param htb
	 */
	private synchronized void addRequest(String requestId, HttpRequestBase htb) {
		// Requests without an id (null or empty) are not tracked and cannot be aborted.
		if(!TextUtils.isEmpty(requestId)){
			RKCloudLog.d("SynRequest", "addRequest--requestId="+requestId);
			pendingRequests.put(requestId,htb);
		}
	}
	
	public synchronized void execute(Request input) {
		RKCloudLog.d("SynRequest", "execute--begin ");
		RKCloudLog.d("SynRequest", String.format("execute--requestBufferSize=%s, requestId=%s",
						requestQueue.size(), input.requesterId));
		
		// A request with a null or empty id is never found by either check, because hasRequest
		// returns false and addRequest never stores such ids. Such requests are therefore always
		// queued, even when identical.
		try {
			// 如果已经存在，那么就返回
			if (!hasRequest(input.requesterId) && !pendingRequests.containsKey(input.requesterId)) {
				// 阻塞的，满了，不能放入
				requestQueue.put(input);
			} else {
				RKCloudLog.w("SynRequest", "execute--request has been exist, so ignore this request.");
			}
		} catch (InterruptedException e) {
            // On interruption the request is not queued; only thread details are logged.
            RKCloudLog.w("SynRequest",
                    String.format("execute--exception info--thread id:%s, thread running:%s, thread state:%s",
                    		workerThread.getId(), workerThread.isAlive(),workerThread.getState()));

			RKCloudLog.w("SynRequest", "thread id = "+workerThread.getId());
			
		}
	}
	
	/**
	 * Drops every waiting request whose type matches. For example, with queued B (type 5) and C
	 * (type 7), after the worker takes A (type 5), B is removed and C stays.
	 */
	private synchronized void removeRequestsByType(int type) {
		for (Iterator<Request> iterator = requestQueue.iterator(); iterator.hasNext();) {
			Request hi = iterator.next();
			if (hi != null && type == hi.type) {
				RKCloudLog.d("SynRequest", "removeMoreGetMessageRequest--remove more getMessage rquest.");
				iterator.remove();
			}
		}
	}
	
	/**
	 * A linear scan of the waiting queue only; requests already taken by the worker are checked
	 * through pendingRequests in execute.
	 */
	private synchronized boolean hasRequest(String requesterId) {
		if (TextUtils.isEmpty(requesterId)) {
			return false;
		}
		for (Iterator<Request> iterator = requestQueue.iterator(); iterator.hasNext();) {
			Request hi = iterator.next();
			if (hi != null && requesterId.equals(hi.requesterId)) {
				return true;
			}
		}
		return false;
	}
	
    /**
     * 处理请求
     * 
     * @param request 待处理的请求
     */
	private Result processRequest(Request request,Result result) {
		// Stays null unless a response arrives, so the finally block only closes an entity that
		// exists.
		HttpResponse httpResp = null;
		try {
			RKCloudLog.d("SynRequest",
					String.format("processRequest--url:%s%s", request.host.toHostString(), request.url));
			// 判断请求方式
			if (request.method == Request.Method.POST) { // 如果是POST请求
				// 创建POST请求对象
				HttpPost httpPost = new HttpPost(request.url);

				// The timeouts, 30 s for reads and 10 s for connecting, are written into the
				// object HttpParamsHolder returns, before it is attached to this POST.
				HttpParams httpParams =HttpParamsHolder.getInstance().getHttpParams();
				int connectionSocketTimeout = 30 * 1000;
				int connectionTimeout = 10 * 1000;
				HttpConnectionParams.setSoTimeout(httpParams, connectionSocketTimeout);
				HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
				httpPost.setParams(httpParams);

				// 判断是否需要上传下载
				if (request.files == null || request.files.size() == 0) {
					// 创建POST请求内容对象
					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					// With no files, the params are sent as a URL-encoded UTF-8 form.
					Iterator<String> it = request.params.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						String value = request.params.get(key);
						RKCloudLog.d("SynRequest",
								String.format("processRequest--%s/%s:%s", request.url, key, value));
						nvps.add(new BasicNameValuePair(key, value));
					}
					// 设置POST请求内容对象
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
				} else {
					// Reset before the entity is built; it is set to the real multipart length
					// further down, before the request is sent.
					request.totalUploadFilesSize = 0;
					ProgressListener progressListenner = new ProgressListener() {
						@Override
						public final void onProgress(long l) {
							if(request.mHttpCallback != null){
								// Integer percentage of bytes sent, capped at 100. For example,
								// with a total of 2000, l=500 gives 25, and l=510 also gives 25
								// (51000/2000), so no second callback is fired.
								int value = (int) Math.floor(l * 100 / request.totalUploadFilesSize);
								if(value > 100){
									value = 100;
								}
								// Only a change in percentage reaches the callback, which keeps
								// progress events to at most about one per percent.
								if (value != request.processValue) {
									request.processValue = value;
									request.mHttpCallback.onThreadProgress(new Progress(request.type, request.requesterId, value));
								}
							}
						}
					};
					UploadEntity entity = new UploadEntity(progressListenner);

					Iterator<String> it = request.params.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						String value = request.params.get(key);
						RKCloudLog.d("SynRequest",
								String.format("processRequest--%s/%s:%s", request.url, key, value));
						entity.addPart(key, new StringPart(value, Charset.forName(HTTP.UTF_8)));
					}

					it = request.files.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						File value = request.files.get(key);
						entity.addPart(key, new FilePart(value));
					}
					// 获取总文件大小
					request.totalUploadFilesSize = entity.getContentLength();
					RKCloudLog.d("SynRequest",
							String.format("processRequest--totalFileSize=%s", request.totalUploadFilesSize));
					httpPost.setEntity(entity);
				}
				// Replaces the worker's null placeholder with the real request, so abortRequest
				// can now abort it.
				addRequest(request.requesterId, httpPost);
				// 执行请求
				HttpClient tempClient = HttpClientHelper.createHttpClient(30);
				// A DefaultHttpClient goes through NBSInstrumentation.execute; any other client is
				// called directly. The same request and host are used either way.
				httpResp = (tempClient instanceof DefaultHttpClient) ? NBSInstrumentation.execute((DefaultHttpClient)tempClient,request.host,httpPost)
						: tempClient.execute(request.host, httpPost);
				RKCloudLog.d("SynRequest", "processRequest--httpResp.getStatusLine=" + httpResp.getStatusLine());
				// 解析返回参数
				result = processHttpResponse(request, httpResp);

			} else if (request.method == Request.Method.GET) { // 如果是GET请求
				HttpGet httpGet = new HttpGet(request.url);
				addRequest(request.requesterId, httpGet);
				// 执行请求
				HttpClient tempClient = httpClient;
				httpResp = (tempClient instanceof DefaultHttpClient) ? NBSInstrumentation.execute((DefaultHttpClient)tempClient,request.host,httpGet)
						: tempClient.execute(request.host, httpGet);
				// 解析返回参数
				result = processHttpResponse(request, httpResp);
			}
		} catch (ClientProtocolException e) {
			// ClientProtocolException and NumberFormatException both map to code 2.
			RKCloudLog.e("SynRequest", "processRequest--ClientProtocolException info=" + e.getMessage(), e);
			result = new Result(request.type);
			result.setResultCode(2);
		} catch (NumberFormatException ne) {
			RKCloudLog.e("SynRequest", "processRequest--NumberFormatException info=" + ne.getMessage(), ne);
			result = new Result(request.type);
			result.setResultCode(2);
		} catch (Exception e) {
			// Any other exception, such as an I/O error, maps to code 1.
			RKCloudLog.e("SynRequest", "processRequest--Exception info=" + e.getMessage(), e);
			result = new Result(request.type);
			result.setResultCode(1);
		} finally {
			if (httpResp != null) {
				RKCloudLog.d("SynRequest", "processRequest--close http entity");
				// Runs whether parsing succeeded or threw, so the response entity is closed on
				// every path where a response came back.
				HttpClientHelper.closeEntity(httpResp.getEntity());
			}
		}
		// Also clears the null placeholder when the method is neither POST nor GET; in that case
		// the Result passed in is returned unchanged.
		removeRequest(request.requesterId);

		return result;
	}
	   
    /**
     * Maps the HTTP status to a result code: 200 parses the JSON body, 404 gives 4, 408 gives 5
     * and any other status gives 1.
     */
    private static Result processHttpResponse(Request request,HttpResponse httpResp) {
        //初始化返回结果
        Result resultObj = new Result(request.type);

        int httpCode = httpResp.getStatusLine().getStatusCode();

        if (HttpStatus.SC_OK == httpCode) {
            // 没有异常，继续处理
            try {
                resultObj = HttpClientHelper.parserJsonRespone(request, httpResp);
            } catch (Exception e) {
                // If parsing throws, resultObj is still the fresh Result created above, so only
                // its code is set to 3.
                resultObj.setResultCode(3);
                
                RKCloudLog.w("SynRequest", "processHttpResponse -- Exception info=" + e.getMessage());
            }
        } else if (HttpStatus.SC_NOT_FOUND == httpCode) {
            resultObj.setResultCode(4);
        } else if (HttpStatus.SC_REQUEST_TIMEOUT == httpCode) {
            resultObj.setResultCode(5);
        } else {
            resultObj.setResultCode(1);
        }

        RKCloudLog.d("SynRequest", String.format("processHttpResponse--%s/result recode=%s", 
        		resultObj.type, resultObj.getResultCode()));
        
        return resultObj;
    }

    

    private final class RequestWorkerThread extends Thread {
        RequestWorkerThread() {
            super("SynHTTPRequestThread");
        }

        @Override
        public final void run() {
            super.run();
            try {
                while (!isInterrupted()) {
                    // Waits up to 30 s for a request. A timeout returns null and the loop polls
                    // again, so only an interrupt ends the thread.
                    Request request = requestQueue.poll(30, TimeUnit.SECONDS);//从队列中取出FIFO
                    if (request != null) {
                    	// Only MESSAGE requests trigger the removal of queued requests of the same
                    	// type; other request types stay queued.
                    	if (Request.RequestType.MESSAGE == request.requestType) {
							RKCloudLog.w("SynRequest", "SendRequestThread--run--remove more request,type="+ request.type);
							// 移除队列中同类型的其他请求
							removeRequestsByType(request.type);
						}

						// Requests leave the queue in FIFO order, but the pool runs up to three at
						// once, so they can finish out of order.
						// Recorded as under way from here, so a second request of the same
						// requester is dropped while this one waits for a pool thread.
						addRequest(request.requesterId, null);
						threadPool.submit(new RequestTask(request));
								
                    }
                }
            } catch (InterruptedException e) {
                RKCloudLog.w("SynRequest", "SendRequestThread--run--exception info=" + e.getMessage());
            }
        } 

    }

    /**
     * Runs one request on a pool thread and delivers its Result. The tracker is held for the whole
     * task and released in finally.
     */
    final class RequestTask implements Runnable{
    	private Request request;
    	public RequestTask(Request request) {
    		this.request=request;
    	}
    	
		@Override
		public final void run() {
			RKCloudLog.d("SynRequest", String.format("DoRquestThread--run--start new DoRquestThread url=%s", request.host.getHostName()+request.url));
			tracker.acquire();
			  try {
				  Result result = new Result(request.type);
				  result = processRequest(request,result);
				  // Cancellation is checked only after the network call has finished, so a
				  // cancelled request still runs, but its callback is skipped.
				  if(request.isCanceled()){
					  RKCloudLog.w("SynRequest", "processRequest--the request was canceled , url = " + request.url);
						return;
				  }
				  // Copies the caller's id and extra arguments onto the Result so the callback can
				  // match it to its request.
				  result.requesterId = request.requesterId;
				  result.arg0 = request.arg0;
				  result.arg1 = request.arg1;
				  result.obj = request.obj;

				  // Codes 1011 and 1999 go only to ErrorCodeHandler; the callback is not called
				  // for them.
				  if ( result.getResultCode() == 1011    ||     result.getResultCode() == 1999     ) {
					      ErrorCodeHandler.handle(result.getResultCode());
				  } else {
					  request.mHttpCallback.onThreadResponse(result);
				  }

			  } finally {
				  tracker.release();
			  }
			
		};
    }

    /**
     * Empties only the waiting queue; requests already handed to the pool and their
     * pendingRequests entries are unaffected.
     */
    public void clearQueue(){
    	requestQueue.clear();
    }
    
    /**
     * 发起同步请求
     * 
     * @param request
     */
    public  Result executeSync(Request request) {
		Result result = new Result(request.type);
		result = processRequest(request,result);
		
		if(request.isCanceled()){
			RKCloudLog.w("SynRequest", "processRequest--the request was canceled , url = " + request.url);
			return null;
		}

		// Unlike the pooled path, the Result is still returned to the caller after
		// ErrorCodeHandler has handled codes 1011 and 1999.
		if (result.getResultCode() == 1011 || result.getResultCode() == 1999) {
			ErrorCodeHandler.handle(result.getResultCode());
		}
		
		result.requesterId = request.requesterId;
		result.arg0 = request.arg0;
		result.arg1 = request.arg1;
		result.obj = request.obj;
		return result;
	}

}
