/*
 * Sends the app's HTTP traffic to the event API: form-encoded POSTs through Apache HttpClient,
 * query-string GETs through OkHttp, and a multipart image upload. Paths without a scheme are
 * expanded by UrlUtil.apiUrl, and authenticated calls add a login, a timestamp and an MD5 hash
 * built from login, time, password hash and salt. The favorite and conference bag syncs read
 * unsynced rows from local storage on a background thread. They post each row to
 * addToPersonalProgramme or deleteFromPersonalProgramme and mark rows synced only when the server
 * returned a non-empty body. Every request method catches its own exceptions and returns an empty
 * string or null instead of throwing.
 */
package com.melvovio.app.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.melvovio.app.interfaces.LoadingInterfaces;
import com.melvovio.app.modules.conferencebag.util.FavoriteV2DBHelper;
import com.melvovio.app.utils.database.DB;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.usermodule.UserModule;
import com.melvovio.nbcuus300000594.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Internet {
	/**
	 * Set by synchConferencebag to whether any personal row has synced <> 1; being static, it is
	 * shared by all calls and is read again inside the worker thread before the handler is
	 * notified.
	 */
	static boolean sync = false;
	
	/**
	 * Only shows a long toast when offline; it neither blocks nor returns a result, so callers
	 * still have to check connectivity themselves.
	 */
	public static void required(Context c) {
		if(!Check.isConnectedToInternet(c)) {
			Toast.makeText(c, R.string.internetrequired, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Does nothing when offline or when no email is stored under the "melvovio" + App.id
	 * preferences; rows whose table_value is "other" are skipped and do not count against allOk.
	 */
	public static void syncFavorites(final Context c) {
		if(Check.isConnectedToInternet(c)) {
			(new Thread(new Runnable() {
				@Override
				public void run() {
					SharedPreferences settings = c.getSharedPreferences("melvovio" + App.id, 0);
					String email = settings.getString("email", "");
					if (!email.equals("")) {
						List<TCObject> unsynced = FavoriteV2DBHelper.getUnsyncedItems();
						boolean allOk = true;
						for (TCObject tco : unsynced) {
							if (tco.get("table_value").equals("other")) continue;
							List<NameValuePair> param = getFavParameters(tco, email);
							String res;
							// A row without an isDeleted value defaults to "0" and is therefore
							// added rather than deleted.
							if (tco.get("isDeleted", "0").equals("0")) {
								res = request("addToPersonalProgramme", param, c);	
							} else {
								res = request("deleteFromPersonalProgramme", param, c);
							}
							// One empty response keeps every row unsynced, because setSynced runs
							// only if all requests in this pass returned a body; rows the server
							// already accepted are then sent again next time.
							if (res.equals("")) allOk = false;
						}
						if (allOk) FavoriteV2DBHelper.setSynced();						
					}
				}
			})).start();
		}
	}	
	
	/**
	 * Moves favorites to another account: every local favorite is deleted on the server under
	 * oldEmail (responses ignored), all rows are marked unsynced, and syncFavorites re-adds them
	 * under the email now stored in preferences.
	 */
	public static void updateFavorites(final String oldEmail, final Context c) {
		if(Check.isConnectedToInternet(c)) {
			(new Thread(new Runnable() {
				@Override
				public void run() {
					List<TCObject> favItems = FavoriteV2DBHelper.getAll();
					for (TCObject tco : favItems) {
						List<NameValuePair> param = getFavParameters(tco, oldEmail);
						request("deleteFromPersonalProgramme", param, c);
					}
					FavoriteV2DBHelper.unSynced();
					// syncFavorites checks connectivity again and starts its own thread, so this
					// thread ends before the re-add finishes.
					syncFavorites(c);
				}
			})).start();
		}
	}
	
	private static List<NameValuePair> getFavParameters(TCObject tco, String email) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// The key is the MD5 of "tcadm" + id + table_value, e.g. id "42" with table "session"
		// hashes "tcadm42session".
		param.add(new BasicNameValuePair("key", Converter.md5("tcadm" + tco.get("id", "") + tco.get("table_value"))));		
		param.add(new BasicNameValuePair("id", tco.get("id")));
		param.add(new BasicNameValuePair("appid", App.id));
		param.add(new BasicNameValuePair("eventid", tco.get("eventid", "")));
		param.add(new BasicNameValuePair("email", email));	
		param.add(new BasicNameValuePair("table", tco.get("table_value")));	
		param.add(new BasicNameValuePair("tableid", tco.get("tableid")));
		param.add(new BasicNameValuePair("type", "confbag"));
		return param;		
	}
	
	/**
	 * The count runs on the calling thread; only when unsynced rows exist does it start the upload
	 * thread (online) or show a toast (offline). Any exception, including one from the count, is
	 * swallowed.
	 */
	public static void synchConferencebag(final Context c, final Handler h) {
		try {
			sync = DB.getSize("personal WHERE synced <> 1") > 0;
						
			if(sync) {
				if(Check.isConnectedToInternet(c)) {
					(new Thread(new Runnable() {
						public void run() {			
							SharedPreferences settings = c.getSharedPreferences("melvovio" + App.id, 0);
							String email = settings.getString("email", "");
							
							List<TCObject> unsynced = DB.getQueryFromDb("SELECT * FROM personal WHERE synced <> 1");
							for(TCObject u: unsynced) {
								List<NameValuePair> param = new ArrayList<NameValuePair>();	
								// Unlike getFavParameters, this key hashes only "tcadm" + id, and
								// every missing field is sent as "".
								param.add(new BasicNameValuePair("key", Converter.md5("tcadm" + u.get("id", ""))));		
								param.add(new BasicNameValuePair("id", u.get("id", "")));
								param.add(new BasicNameValuePair("appid", App.id));
								param.add(new BasicNameValuePair("eventid", u.get("eventid", "")));
								param.add(new BasicNameValuePair("email", email));	
								param.add(new BasicNameValuePair("table", u.get("table_value", "")));	
								param.add(new BasicNameValuePair("tableid", u.get("tableid", "")));	
								param.add(new BasicNameValuePair("extra", u.get("extra", "")));	
								param.add(new BasicNameValuePair("type", u.get("type", "")));
								
								//add userid if available
								String uid = UserModule.getUserId(c);
								// userid is sent only when UserModule returns a value; the literal
								// text "null" is sent as an empty userid.
								if(uid != null) {
									uid = uid.equals("null") ? "" : uid;
									param.add(new BasicNameValuePair("userid", uid));
								}

								String res;
								if(u.get("deleted", "0").equals("0")) {
									res = request("addToPersonalProgramme", param, c);	
								} else {
									res = request("deleteFromPersonalProgramme", param, c);
								}
								
								// Each row is marked synced on its own as soon as its request
								// returns a body, so a failure leaves only the failed rows for the
								// next pass.
								if (!res.equals("")) {
									ContentValues cv = new ContentValues();
									cv.put("synced", "1");
									// escape quotes so the id cannot break out of the SQL literal
									DB.update("personal", cv, "id == '" + String.valueOf(u.get("id", "")).replace("'", "''") + "'");
								}
							}

							// The handler gets message 0 once after the loop, whether or not any
							// row succeeded.
							if(sync && h != null) h.sendEmptyMessage(0);
						}
					})).start();
				} else {
					if(sync) Toast.makeText(c, "Connect to the internet to sync your conference bag...", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {	}
	}
	
	/**
	 * Credentials are attached by default.
	 */
	public static String request(String path, List<NameValuePair> param, Context context) {
		return request(path, param, context, true);
	}
	
	/**
	 * Unlike request, adds no credentials or devicelang; each pair becomes an encoded query
	 * parameter. Returns "" when context is null or anything fails, including a URL that
	 * HttpUrl.parse cannot read (null builder).
	 */
	public static String getRequest(String path, List<NameValuePair> nameValuePairs, Context context) {
		String result = "";
        
        if(context == null) return result;
        if(nameValuePairs == null) nameValuePairs = new ArrayList<NameValuePair>();
        if (!path.contains("http://") && !path.contains("https://")) path = UrlUtil.apiUrl(context, path);
        
		try {

			OkHttpClient client = new OkHttpClient();
			HttpUrl.Builder urlBuilder = HttpUrl.parse(path).newBuilder();
						
			for(NameValuePair nvp : nameValuePairs) {
				urlBuilder.addQueryParameter(nvp.getName(), nvp.getValue());
			}
			path = urlBuilder.build().toString();
			if (App.Dev.logRequests) {
				App.Dev.log("GET_REQ", path);
			}
			
			Request request = new Request.Builder()
					.url(path)
					.build();

			Response response = client.newCall(request).execute();
			// The body is read whatever the status code, so an error page is returned like any
			// other result.
			result = response.body().string();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Posts the parameters as a UTF-8 form body and returns the response text, or "" on null
	 * context or any exception. The status code is not checked, so the sync methods treat any
	 * non-empty body as success.
	 */
	public static String request(String path, List<NameValuePair> param, Context context, boolean withCredentials) {
		String result = "";
        
        if(context == null) return result;
        if(param == null) param = new ArrayList<NameValuePair>();
        if (!path.contains("http://") && !path.contains("https://")) path = UrlUtil.apiUrl(context, path);
        
		try
        {
			
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(path);
	        
	        // Always true here, because a null list was replaced above.
	        if(param != null) {
	           
	             
	            if (withCredentials) {
	            	
	            	String salt = "YOUR_API_SALT";
	            	String login = UserModule.getUserName(context);
	            	String passhash = UserModule.getPasswordHash(context);
	             	// Seconds since the epoch, cast to int; the hash is md5(login + curtime +
	             	// passhash + salt), e.g. login "ann", time "100" and passhash "p" hash
	             	// "ann100p" followed by the salt.
	             	String curtime = String.valueOf((int) (System.currentTimeMillis() / 1000));
	 				String hash = Converter.md5(login + curtime	+ passhash + salt);

					// When the URL already has a query string, credentials are appended to it
					// unencoded; otherwise they go into the form body.
					if (path.contains("?")) {
						path += "&login=" + login + "&hash=" + hash + "&currenttimestamp=" + curtime;
					} else {
			            param.add(new BasicNameValuePair("login", login));
			            param.add(new BasicNameValuePair("hash", hash));
			            param.add(new BasicNameValuePair("currenttimestamp", curtime));
					}
	            }

	            if (path.contains("?")) {
					// The language code is cut at the first underscore, so only the base language
					// is sent.
					path += "&devicelang=" + Locale.getDefault().getLanguage().split("_")[0];
					// setURI is needed because the HttpPost was built from the path before these
					// parameters were appended.
					httppost.setURI(new URI(path));
	            } else {
					param.add(new BasicNameValuePair("devicelang", Locale.getDefault().getLanguage().split("_")[0]));
	            }

	        	UrlEncodedFormEntity ent = new UrlEncodedFormEntity(param, "UTF-8");
	        	httppost.setEntity(ent);
	    	}		        
        
	        if(App.Dev.logRequests) {
	        	// The logged line only approximates the request: parameters are joined by "&" and
	        	// spaces replaced, not encoded as the real body.
	        	App.Dev.log("REQ", path + "?" + param.toString().replace("[", "").replace("]", "").replaceAll(", ", "&").replaceAll(" ", "%20"));
	        }
	        
	        BasicHttpResponse httpResponse = (BasicHttpResponse) httpclient.execute(httppost);
	        
	        result = EntityUtils.toString(httpResponse.getEntity());
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	    return result;

	}
	/**
	 * Returns true only when login, hash and currenttimestamp all appear; entries with a null name
	 * are skipped, and each element is cast to BasicNameValuePair, so another NameValuePair type
	 * throws ClassCastException.
	 */
	private boolean hasCredentials(List<NameValuePair> param) {
		
		boolean
			try_login = false,
			try_hash = false,
			try_currenttimestamp = false;
		
		for(final Object vp: param) {
			final BasicNameValuePair p = (BasicNameValuePair) vp;
			
			String name = p.getName();
			if(name == null)
				continue;
			
			else if( name.equals("login")) try_login = true;
			else if( name.equals("hash")) try_hash = true;
			else if( name.equals("currenttimestamp")) try_currenttimestamp = true;
		}
		
		return (
			try_login && 
			try_hash && 
			try_currenttimestamp
		);
	}

	/**
	 * Returns the raw response stream, or null on failure; the caller reads and closes it. The
	 * parameters are copied into a new list first, so the fields appended here never change the
	 * caller's list.
	 */
	public static InputStream requestInputstream(String path, List<NameValuePair> param1, Context context, boolean withCredentials) {
        
        if(param1 == null) param1 = new ArrayList<NameValuePair>();
        else {
        	ArrayList<NameValuePair> temp = new ArrayList<NameValuePair>();
        	for(int i=0;i<param1.size();i++){
        		temp.add(new BasicNameValuePair(param1.get(i).getName(),param1.get(i).getValue()));
        	}
        	param1 = temp;
        }

        if (!withCredentials) {
        	String salt = "YOUR_API_SALT";
        	String login = UserModule.getUserName(context);
        	String passhash = UserModule.getPasswordHash(context);
         	String curtime = String.valueOf((int) (System.currentTimeMillis() / 1000));
			String hash = Converter.md5(login + curtime	+ passhash + salt);
			
			param1.add(new BasicNameValuePair("login", login));
			param1.add(new BasicNameValuePair("hash", hash));
			param1.add(new BasicNameValuePair("currenttimestamp", curtime));
        }
        
		param1.add(new BasicNameValuePair("devicelang", Locale.getDefault().getLanguage().split("_")[0]));

		if (!path.contains("http://") && !path.contains("https://")) {
			path = UrlUtil.apiUrl(context, path);
		}

        InputStream instream = null;
		try
        {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(path);
	        // Asks for gzip; the stream is wrapped in GZIPInputStream only when the response's
	        // Content-Encoding says gzip, so callers always read plain bytes.
	        httppost.addHeader("Accept-Encoding", "gzip");
	        
	        if(param1 != null) {
	        	UrlEncodedFormEntity ent = new UrlEncodedFormEntity(param1, "UTF-8");
	        	httppost.setEntity(ent);
	    	}
	        
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    instream = new GZIPInputStream(instream);
			}
			
			if(App.Dev.logRequests){
				App.Dev.log("REQ", path + "?" + param1.toString().replace("[", "").replace("]", "").replaceAll(", ", "&").replace(" ", "%20"));
			}
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	    return instream;

	}
	
	/**
	 * Posts to the getApp endpoint with gzip accepted and returns the possibly unzipped stream, or
	 * null on failure.
	 */
	public static InputStream getApp(Context c, List<NameValuePair> param) {
        
        if(param == null) param = new ArrayList<NameValuePair>();
        
        String path = UrlUtil.apiUrl(c, "getApp");
		// Logged regardless of App.Dev.logRequests and before the status parameter is added, so
		// the log never shows it.
		App.Dev.log("REQ", path + "?" + param.toString().replace("[", "").replace("]", "").replaceAll(", ", "&").replace(" ", "%20"));
        
        if(c != null) {
        	String pkgName = c.getPackageName();
        	// Packages whose name contains ".demoapp" request the app with status "pre-event".
        	if(pkgName != null && pkgName.contains(".demoapp")) param.add(new BasicNameValuePair("status", "pre-event"));
        }
        
        InputStream instream = null;
		try
        {
	        HttpClient httpclient = new DefaultHttpClient();
	        HttpPost httppost = new HttpPost(path);
	        httppost.addHeader("Accept-Encoding", "gzip");
	        
	        if(param != null) {
	        	UrlEncodedFormEntity ent = new UrlEncodedFormEntity(param, "UTF-8");
	        	httppost.setEntity(ent);
	    	}
	        
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			instream = entity.getContent();
			
			Header contentEncoding = response.getFirstHeader("Content-Encoding");
			if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
			    instream = new GZIPInputStream(instream);
			}   			
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
	    return instream;

	}
	
	/**
	 * Scales the image to fit 1000x1000, writes it as a JPEG temp file and posts it as multipart
	 * with event id and credentials. The callback runs on the UI thread: loadingStarted first,
	 * then loadingCompleted with the server's data string or uploadError. A null context returns
	 * without any callback.
	 */
	public static void uploadFile(final Context context, final String path, final LoadingInterfaces.ImageUploadCallback imageUploadCallback) {		
		if (context == null)
			return;
		
		(new AsyncTask<Void, Void, String>() {
			protected void onPostExecute(String imgpath) {
				super.onPostExecute(imgpath);
				if(imgpath != null && !imgpath.equals("")) {
					imageUploadCallback.loadingCompleted(imgpath);					
				} else {
					imageUploadCallback.uploadError("Something went wrong uploading the picture");
				}
			};

			protected void onPreExecute() {
				super.onPreExecute();

				imageUploadCallback.loadingStarted();
			};
			
			protected String doInBackground(Void... params) {
				String result = null;
				
				Bitmap b = null;
				try {
					// centerInside keeps the aspect ratio and onlyScaleDown leaves images already
					// within 1000x1000 at their size.
					b = Picasso.with(context).load(new File(path)).resize(1000, 1000).centerInside().onlyScaleDown().get();
				} catch (Exception e) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
					      options.inJustDecodeBounds = false;			      
						Bitmap bm = BitmapFactory.decodeFile(new File(path).getAbsolutePath(), options);
						// If decoding fails b stays null; compress then throws, null is returned
						// and the callback gets uploadError.
						if (bm != null) { 
						  // The fallback fits the longer side to 1000, e.g. 4000x3000 gives ratio
						  // min(0.25, 0.333) = 0.25 and 1000x750; it also enlarges, so 500x250
						  // gives ratio 2 and 1000x500.
						  float ratio = Math.min(
						       (float) 1000 / bm.getWidth(),
						       (float) 1000 / bm.getHeight());

						  int width = Math.round((float) ratio * bm.getWidth());
						  int height = Math.round((float) ratio * bm.getHeight());

						  b = Bitmap.createScaledBitmap(bm, width, height, true);
						}
						 
					} catch (Exception e2) {
						e2.printStackTrace();
						return result;
					}
				}
				
				try {
					// The temp name comes from FastImageLoader.getPath on "tmp_" + path with
					// ".jpg" appended; the JPEG is written at quality 100.
					String tmpPath = new FastImageLoader(context).getPath("tmp_" + path) + ".jpg";
					File tmpFile = new File(tmpPath);
					
						OutputStream fOut = null;
					
						try {
							fOut = new FileOutputStream(tmpFile);
							b.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
				            fOut.flush();
				            fOut.close();
						} catch (Exception e) {
							e.printStackTrace();
							if (fOut != null) {
								try { fOut.close(); } catch (Exception e3) { }
							}
							return result;
						}
							
					HttpPost post = new HttpPost(UrlUtil.apiUrl(context, "image/upload"));
					post.addHeader("Accept", "text/plain");
					
					MultipartEntity entity = new MultipartEntity();
					
					String salt = "YOUR_API_SALT";
					String login = UserModule.getUserName(context);
					String passhash = UserModule.getPasswordHash(context);
					String curtime = String.valueOf((int) (System.currentTimeMillis() / 1000));
					String hash = Converter.md5(login + curtime + passhash + salt);												
					
					entity.addPart("eventid", new StringBody(Event.getInstance().getId()));
					entity.addPart("login", new StringBody(login));
					entity.addPart("hash", new StringBody(hash));
					entity.addPart("currenttimestamp", new StringBody(curtime));
					entity.addPart("image", new FileBody(tmpFile));
					
					post.setEntity(entity);
					
					HttpEntity response = new DefaultHttpClient().execute(post).getEntity();
					String r = EntityUtils.toString(response);
					JSONObject json = new JSONObject(r);
					Log.v("FRD_UPLOAD", r);
					// Success requires the JSON status to read "200" and a data field; otherwise
					// result stays null and onPostExecute reports an error.
					if (json.has("status") && json.getString("status").equals("200")) {
						if (json.has("data")) {
							result  = json.getString("data");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			};
			
		}).execute();
	}
}
