/*
 * Acts as the app's one shared gateway to the recipe web service: it builds HTTP requests, reads
 * the text replies, checks them for success markers and turns them into model objects. Every
 * network method funnels through webService, which returns "" on any transport failure; each
 * caller treats "" as a connection error and raises WSException with a localized message from the
 * Activity set through setActivity. Recipe and search-parameter replies are XML, read with a pull
 * parser into Receta, Receta_comments or a map of option lists. Login, rating and comment replies
 * are key=value text cut apart with split. The two sync methods also run SQL batches from the
 * server through DataBaseManager and keep their progress in SharedPreferences.
 */
package com.pelvenix.cocina.webservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Xml;
import android.widget.Toast;

import com.pelvenix.cocina.CanalCocinaActivity;
import com.pelvenix.cocina.DataBaseManager;
import com.pelvenix.cocina.R;
import com.pelvenix.cocina.listener.AdvancedParametresListener;
import com.pelvenix.cocina.model.Receta;
import com.pelvenix.cocina.model.Receta_comments;
import com.pelvenix.cocina.model.Usuario;
import com.pelvenix.cocina.utils.LogCanal;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;

public class WSManager {

	/**
	 * Created lazily by getInstance; all screens share its fields (user, activity, pending image,
	 * cached lists) through this one object.
	 */
	private static WSManager instance;
	
	/**
	 * Sent as the local database version when no version has been stored yet under DB_SHARED.
	 */
	public static final String DB_FIRST_VERSION = "171673";
	
	/**
	 * SharedPreferences key under which updateDB stores the last applied database version, as a
	 * string.
	 */
	public static final String DB_SHARED = "cc_db_version_18092014";
	
	/**
	 * Static, unlike the other fields; updateDB checks its size to decide whether to keep syncing
	 * or to re-arm the update alert, so it must be set before updateDB runs.
	 */
	private static ArrayList<Activity> openAcitivities;
	
	/**
	 * Makes the instance on the first call and returns that same object on every later call.
	 */
	public static WSManager getInstance(){ 
		if(instance==null){
			instance = new WSManager();
		}
		return instance;
	}
	
	public WSManager(){
		
	}
	
	private Boolean firstTime;
	
	/**
	 * API
	 */
	
	public static final String API_KEY = "YOUR_API_KEY";
	
	/**
	 * Urls
	 */
	
	public static final String URL_DESTACADOS = "http://android.recipes-app.example/api/android-items";
	public static final String URL_SYNC_DB = "http://android.recipes-app.example/api/android-sync";
	public static final String URL_SYNC_PARAMETROS = "http://android.recipes-app.example/api/android-sync-parameters";
	public static final String URL_LOGIN = "http://android.recipes-app.example/api/android-app-login?all=1";
	public static final String URL_DETALLE_RECETA = "http://android.recipes-app.example/api/android-items";
	public static final String URL_REGISTRO = "http://android.recipes-app.example/api/android-register";
	public static final String URL_PROGRAMAS_COCINEROS ="http://android.recipes-app.example/block/api/android-search-advanced-parameters2";
	public static final String URL_ADD_RATING = "http://android.recipes-app.example/api/android-add-rating";
	public static final String URL_ADD_COMMENT = "http://android.recipes-app.example/api/android-add-comment";
	public static final String URL_ADD_RECIPES = "http://android.recipes-app.example/api/android-add-recipe";
	public static final String URL_DELETE_RECIPE = "http://android.recipes-app.example/api/android-delete-recipe";
	/**
	 * Types
	 */
	
	public static final int TYPE_POST = 0;
	public static final int TYPE_GET = 1;
	public static final int TYPE_IMAGE = 2;
	
	/**
	 * Last database version applied by updateDB, taken from actualVersion= or, when that is
	 * missing, from version=.
	 */
	private Integer dbVersion = 0;
	private Integer currentDBVersion = 99400;
	/**
	 * Image waiting to be uploaded; when it is non-null, register and addReceta send multipart
	 * requests, and both set it back to null afterwards so a later call does not reuse it.
	 */
	private Bitmap rec_thumbnail;
	
	/**
	 * Logged-in user; its mail and password feed the user and key parameters, so it must be set
	 * before any authenticated call.
	 */
	private Usuario usuario;
	private ArrayList<Receta> destacados;
	private ArrayList<Receta> favoritosSinLogin;
	
	private String startDB;
	/**
	 * Only read and replaced through its getter and setter.
	 */
	private ArrayList<String> sentencesToMake = new ArrayList<String>(); 
	
	/**
	 * Builds a client whose thread-safe connection manager serves plain http on port 80 and https
	 * on port 443 with HTTP/1.1 and UTF-8 content. If building it throws, the error is printed and
	 * a default client is returned, so callers always get a client.
	 */
	public HttpClient getNewHttpClient() {
	    try {
	        // default factory: verifies certificates and host names
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, "UTF-8");

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        // Protocol version and charset live in params; the per-request timeouts are set later
	        // by webService on each request.
	        return new DefaultHttpClient(ccm, params);
	    } catch (Exception e) {
	        e.printStackTrace();
	        return new DefaultHttpClient();
	    }
	}

	
	/**
	 * Generic call function 
	 * @param url
	 * @param params
	 * @param REQUEST_TYPE
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String webService(String url, List<NameValuePair> params, int REQUEST_TYPE) throws ClientProtocolException, IOException{
		
		// The setting "cocina.server" points the calls at another host (e.g. the replacement service in stubs/)
		url = url.replace("http://android.recipes-app.example", System.getProperty("cocina.server", "http://android.recipes-app.example"));
		
		// webService does one HTTP call of the chosen type and returns the whole body as text, or
		// "" if the call fails at the transport level. First the cocina.server system property can
		// replace the default host. The 20-second connect and read timeouts are kept in their own
		// params object and attached to the request further down, not to the client.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 20 * 1000);
		// Keep-alive is turned off process-wide through the system property, so HTTP connections
		// opened elsewhere in the process are affected as well.
		System.setProperty("http.keepAlive", "false");
		
		
		HttpClient httpclient = getNewHttpClient();
		
		// Worked example: on a device with release R and model M the agent set below reads
		// "Android; Android; Android R; M", because both strings start with "Android; ".
		String system = "Android; Android " + Build.VERSION.RELEASE+ "; " + android.os.Build.MODEL;
		
		httpclient.getParams().setParameter("http.useragent", "Android; " + system);
		
		HttpUriRequest request = null;
		
		String respuesta= "";
		
		ResponseHandler<String> handler = new ResponseHandler<String>(){

			@Override
			public String handleResponse(HttpResponse response) {
				return __getCompressed(response);
			}

			private String __getCompressed(HttpResponse r){
				try {
					InputStream in = r.getEntity().getContent();
					Header contentEncoding = r.getFirstHeader("Content-Encoding");
					if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
						in = new GZIPInputStream(in);
					}
					BufferedReader br = new BufferedReader(new InputStreamReader(in));
					StringBuilder sb=new StringBuilder();
					String read = br.readLine();
					while(read != null) {
						sb.append(read);
						read = br.readLine();
					}
					br.close();
					
					return sb.toString();
		        } catch (ParseException e) {
		            e.printStackTrace();
		        } catch (IOException e) {
		            e.printStackTrace();
		        } catch (OutOfMemoryError e) {
		            e.printStackTrace();
		        } catch (Exception e) {
		            e.printStackTrace();
		        }

		        return null;
			}
		};
		
		// Any REQUEST_TYPE other than the three constants leaves request null, and
		// request.setParams then throws NullPointerException, which the caller sees because it
		// happens outside the try.
		switch (REQUEST_TYPE) {
						
		// POST sends params as a UTF-8 url-encoded form; with null params it sends no body.
		case TYPE_POST:
			request = new HttpPost(url);
			HttpPost httpPost = (HttpPost)request;
			
			if(params != null){
				httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
			}
					
			
		break;
			
		case TYPE_GET:
			// GET adds the encoded params as a query string; an empty list still adds a bare "?".
			url += "?"+URLEncodedUtils.format(params, "UTF-8");
			
			request = new HttpGet(url);
			
		break;
		
						
			// Multipart upload: rec_thumbnail must be non-null. It is encoded as a quality-100
			// JPEG and sent as part "foto" with file name user.jpg, and every param becomes a
			// UTF-8 text part.
			case TYPE_IMAGE:
						
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				rec_thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, bos);
				byte[] data = bos.toByteArray();
				HttpPost httppost = new HttpPost(url);
				MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

				for(int i=0;i<params.size();i++){
					reqEntity.addPart(params.get(i).getName(),new StringBody(params.get(i).getValue(), Charset.forName( "utf-8" )));
					
				}
				
				ByteArrayBody bab = new ByteArrayBody(data, "user.jpg");
				reqEntity.addPart("foto",bab);
				
				httppost.setEntity(reqEntity);
				request = httppost;

			break;
			
		}
				
		// setParams replaces the request's own params with the timeout params built above.
		request.setParams(httpParameters);
		
		try{
			// The body is read whatever the HTTP status code is, so an error page comes back as
			// ordinary text and the callers' marker checks decide whether it counts as success.
			InputStream is = httpclient.execute(request).getEntity().getContent();
			
			BufferedInputStream bis = new BufferedInputStream(is, 8192);
			// The buffer starts at 20 bytes and grows as bytes are added one at a time from the
			// buffered stream.
			ByteArrayBuffer baf = new ByteArrayBuffer(20);

			int current = 0;
				while((current = bis.read()) != -1){
					baf.append((byte)current);
			}

			// Decoded with the platform default charset, not the UTF-8 set on the client.
			respuesta = new String(baf.toByteArray());
			is.close();
		}catch(UnknownHostException e1) {
			LogCanal.d("WebServiceManager", "UnknownHostException");
		}catch(SocketTimeoutException e1){
			LogCanal.d("WebServiceManager", "ScoketTimeoutException");
		}catch(ClientProtocolException e){
			LogCanal.d("WebServiceManager", "ClientProtocolException" + e.getMessage());
		}catch(SocketException se){
			LogCanal.d("WebServiceManager", "SocketException");
		}catch(IOException e){
			LogCanal.d("WebServiceManager", "IOException"+e.getMessage());
		}catch(Exception e){
			e.printStackTrace();
			LogCanal.d("WebServiceManager", "Exception "+e.getMessage());
		}
		
		LogCanal.w("RECIPES APP", "RESPONSE - "+respuesta);
		
		return respuesta;
	}
	
	
	/**
	 * Fetches one recipe for the logged-in user and fills a new Receta with parseOneReceta. The
	 * key is the MD5 of the password followed by API_KEY, unlike the mail-based key of the other
	 * user calls.
	 */
	public Receta getRecetaFavorita(String id) throws ClientProtocolException, IOException, WSException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
		nameValuePairs.add(new BasicNameValuePair("user", usuario.getMail()));
		nameValuePairs.add(new BasicNameValuePair("key", md5(usuario.getPass().replace("ñ", "ñ")+API_KEY)));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		
		String response = webService(URL_DESTACADOS, nameValuePairs, TYPE_POST);
		
		// Success needs an uppercase "OK" anywhere in the body, checked with a case-sensitive
		// contains.
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));
		} else if(!response.contains("OK")){
			
			// Worked example: a body "result=fail&error=Not found" gives the message "Not found";
			// with no "&error=" the generic connection error is used.
			throw new WSException(response.split("&error=").length > 1 ? response.split("&error=")[1] : getActivity().getResources().getString(R.string.error_conection));
		}
		
		return parseOneReceta(response, new Receta());

	}
	
	/**
	 * Logs in with the MD5 of the password and sends along the ids of recipes saved as favorites
	 * while logged out, then builds the Usuario from the reply with parseLogin.
	 */
	public Usuario login(String name, String pass) throws ClientProtocolException, IOException, WSException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				
		nameValuePairs.add(new BasicNameValuePair("user", name));	
		nameValuePairs.add(new BasicNameValuePair("password", md5(pass.replace("ñ", "ñ"))));
		
		String rec = "";
		
		// Builds the id list with a trailing comma: favorites with ids 3 and 7 give "3,7,", and
		// none gives "".
		if(getFavoritosSinLogin()!=null){
			for(int i=0;i<getFavoritosSinLogin().size();i++){
				rec+=getFavoritosSinLogin().get(i).getId() + ",";
			}
		}
		
		nameValuePairs.add(new BasicNameValuePair("recipes", rec));

		String response = webService(URL_LOGIN, nameValuePairs, TYPE_POST);
		
		LogCanal.d("", "LOGIN RESPONSE - "+response);
		
		// As with getRecetaFavorita, success needs an uppercase "OK" and the message comes from
		// after "&error=".
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));			
		} else if(!response.contains("OK")){
			
			throw new WSException(response.split("&error=").length > 1 ? response.split("&error=")[1] : getActivity().getResources().getString(R.string.error_conection));
		}

		return parseLogin(response);
	}
	
	

	
	
	/**
	 * Cuts the login text apart with split and fills a Usuario. Each step has its own try, so one
	 * missing marker leaves only that field unset or empty, not the whole user.
	 */
	public Usuario parseLogin(String response){
		
		Usuario user = new Usuario();
		
		ArrayList<String> idFav = new ArrayList<String>();
		ArrayList<String> idMR = new ArrayList<String>();
		
		try{
			// The nick runs from "&nick=" up to the next "&"; if the marker is missing the name
			// becomes "".
			user.setName(response.split("&nick=")[1].split("&")[0]);			
		}catch(Exception e){
			user.setName("");
		}
		
		try{							
			// The image URL is the cocina.server base, or this method's own default, followed by
			// everything after "&url=", including any later pairs.
			user.setImage(System.getProperty("cocina.server", "http://recipes-app.example")+response.split("&url=")[1]);		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		String recetas = "";
		
		try{
			
			// The recipes segment ends before "&commented" when that marker is present, otherwise
			// before "&nick"; if "&recipes=" is missing, recetas stays "".
			if(response.contains("&commented")){
				recetas = response.split("&recipes=")[1].split("&commented")[0];	

			}else{
				recetas = response.split("&recipes=")[1].split("&nick")[0];				
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
		try{

			// Favorites are the ids before ",#,". Example: "4,9,#,,12,15" gives favorites [4, 9].
			// An empty segment gives a list holding a single "", because "".split(",") returns one
			// empty element.
			String[] favoritas = recetas.split(",#,")[0].split(",");
			
			for(int i=0;i<favoritas.length;i++){
				idFav.add(favoritas[i]);
			}
			
			user.setIdFavoritas(idFav);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		try{
			
			// Own recipes are the ids after ",#,", and the loop starts at index 1. In the example
			// ",12,15" splits to ["", "12", "15"], giving [12, 15]. With no ",#," the index throws
			// and setIdMisRecetas is never called.
			String[] misRecetas = recetas.split(",#,")[1].split(",");
			
			for(int i=1;i<misRecetas.length;i++){
				idMR.add(misRecetas[i]);
			}
			
			user.setIdMisRecetas(idMR);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return user;
	}
	
	/**
	 * Registers an account, as multipart when a profile image is pending and as a plain form
	 * otherwise. The key is the MD5 of the mail alone.
	 */
	public Void register(String mail, String pass, String name) throws ClientProtocolException, IOException, WSException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("user", mail));
		nameValuePairs.add(new BasicNameValuePair("pass", pass.replace("ñ", "ñ")));
		nameValuePairs.add(new BasicNameValuePair("nick", name.replace("ñ", "ñ")));
		nameValuePairs.add(new BasicNameValuePair("key", md5(mail)));
		
		String response = "";
		if(rec_thumbnail==null){
			response = webService(URL_REGISTRO, nameValuePairs, TYPE_POST);
		}else{
			response = webService(URL_REGISTRO, nameValuePairs, TYPE_IMAGE);
		}
		
		// The pending image is cleared before the reply is checked, so it is gone after both
		// success and failure.
		setRec_thumbnail(null);
		
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));
		}else if(!response.contains("ok")){
			
			// Success needs a lowercase "ok". Worked example: a body "result=fail\nmsg=Mail in
			// use" gives the message "Mail in use", which is the text after the first "=" on the
			// second line.
			throw new WSException(response.split("\n").length > 1 && response.split("\n")[1].split("=").length > 1 ? response.split("\n")[1].split("=")[1] : getActivity().getResources().getString(R.string.error_conection));
		}
		return null;
	}
	
	/**
	 * Uploads a new recipe for the logged-in user and returns the id the server gives it.
	 * Ingredients are sent as indexed fields ingredientes[0], ingredientes[1] and so on, in list
	 * order.
	 */
	public String addReceta(String nombre, String preparation, String tiempo, String precio, String dificult, String ingrediente, String plato, String comensales, ArrayList<String> ingr) throws ClientProtocolException, IOException, WSException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("user", usuario.getMail()));
		// The key for write calls is the MD5 of mail followed by API_KEY.
		nameValuePairs.add(new BasicNameValuePair("key", md5(usuario.getMail()+API_KEY)));
		
		nameValuePairs.add(new BasicNameValuePair("nombre", nombre.replace("ñ", "ñ")));
		nameValuePairs.add(new BasicNameValuePair("preparacion", preparation.replace("ñ", "ñ")));
		nameValuePairs.add(new BasicNameValuePair("tiempo", tiempo));
		nameValuePairs.add(new BasicNameValuePair("precio", precio));
		nameValuePairs.add(new BasicNameValuePair("dificultad", dificult));
		nameValuePairs.add(new BasicNameValuePair("plato", plato));
		nameValuePairs.add(new BasicNameValuePair("ingrediente", ingrediente));
		
		for(int i=0; i<ingr.size(); i++){
			String in = ingr.get(i);
			nameValuePairs.add(new BasicNameValuePair("ingredientes["+i+"]", in.replace("ñ", "ñ")));
			LogCanal.w("", "AD RECETA - "+in);
		}
		nameValuePairs.add(new BasicNameValuePair("comensales", ""+comensales));

		
		String response = "";
		// A pending image switches the upload to multipart, where every field, indexed ingredients
		// included, becomes a text part next to the photo.
		if(rec_thumbnail == null){
			response = webService(URL_ADD_RECIPES, nameValuePairs, TYPE_POST);
		}else{
			response = webService(URL_ADD_RECIPES, nameValuePairs, TYPE_IMAGE);
		}
		
		rec_thumbnail = null;
		
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));
		}else if(!response.contains("ok")){
			
			throw new WSException(response.split("\n").length > 1 && response.split("\n")[1].split("=").length > 1 ? response.split("\n")[1].split("=")[1] : getActivity().getResources().getString(R.string.error_conection));
		}
		// Returns everything after the first "id=", so a body ending "id=321" gives "321". With no
		// "id=" the index throws ArrayIndexOutOfBoundsException, which the throws clause does not
		// declare.
		return response.split("id=")[1];
	}
	/**
	 * Deletes a recipe of the logged-in user by id and type through a GET; the ok check and error
	 * message work the same as in register.
	 */
	public Void deleteReceta(String idReceta, String type) throws ClientProtocolException, IOException, WSException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

		nameValuePairs.add(new BasicNameValuePair("user", usuario.getMail()));
		nameValuePairs.add(new BasicNameValuePair("key", md5(usuario.getMail()+API_KEY)));
		nameValuePairs.add(new BasicNameValuePair("id", idReceta));
		nameValuePairs.add(new BasicNameValuePair("type", type));


		String response = webService(URL_DELETE_RECIPE, nameValuePairs, TYPE_GET);
				
		
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));			
		}else if(!response.contains("ok")){
			throw new WSException(response.split("\n").length > 1 && response.split("\n")[1].split("=").length > 1 ? response.split("\n")[1].split("=")[1] : getActivity().getResources().getString(R.string.error_conection));
		}

		return null;
	}

	/**
	 * Posts a comment through a GET, so the text travels URL-encoded in the query string.
	 */
	public Void addComment(String id, String coment) throws WSException, ClientProtocolException, IOException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("user", usuario.getMail()));
		nameValuePairs.add(new BasicNameValuePair("key", md5(usuario.getMail()+API_KEY)));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("comment", coment.replace("ñ", "ñ")));


		String response = webService(URL_ADD_COMMENT, nameValuePairs, TYPE_GET);
		
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));			
		}else if(!response.contains("ok")){
			// The message is the text after "&msg=" minus its last character: "&msg=Too long."
			// gives "Too long".
			throw new WSException(response.split("&msg=").length > 1 ? response.split("&msg=")[1].substring(0, response.split("&msg=")[1].length()-1) : getActivity().getResources().getString(R.string.error_conection));
		}
		
		return null;
	}
	/**
	 * Loads the featured recipe list with a bare GET and parses it with parseRecetas.
	 */
	public ArrayList<Receta> getDestacados() throws ClientProtocolException, IOException, WSException{

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String response = webService(URL_DESTACADOS, nameValuePairs, TYPE_GET);
		
		// The only check is for a <code> tag, so an empty body, like any reply without recipes,
		// raises errordestacados and not the connection error.
		if(!response.contains("<code>")){
			
			throw new WSException(getActivity().getResources().getString(R.string.errordestacados));	
		}
		
		return parseRecetas(response);
	}
	
	/**
	 * Sends a rating for a recipe; the error message runs from "&msg=" up to the next "&".
	 */
	public Void addRating(String id, String rating) throws ClientProtocolException, IOException, WSException{
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("user", usuario.getMail()));
		nameValuePairs.add(new BasicNameValuePair("key", md5(usuario.getMail()+API_KEY)));
		nameValuePairs.add(new BasicNameValuePair("id", id));
		nameValuePairs.add(new BasicNameValuePair("rating", rating));
		String response = webService(URL_ADD_RATING, nameValuePairs, TYPE_GET);
		
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));
		}else if(!response.contains("ok")){
			throw new WSException(response.split("&msg=").length > 1 ? response.split("&msg=")[1].split("&")[0] : getActivity().getResources().getString(R.string.error_conection));
		}
		return null;
	}
	
	/**
	 * Reloads one recipe by id and fills the Receta passed in, which is also returned.
	 */
	public Receta getDetalleReceta(Receta rec) throws ClientProtocolException, IOException, WSException{

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("id", rec.getId().toString()));
		
		String response = webService(URL_DETALLE_RECETA, nameValuePairs, TYPE_GET);
						
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));
		}else{
			System.out.print(response);
		}

		// Any non-empty body is parsed; a body that is not XML leaves rec as it was, because
		// parseOneReceta catches the parse error.
		return parseOneReceta(response, rec);
	}

	/**
	 * Adds favorites by calling the login endpoint again with the stored password hash and a
	 * recipe id list.
	 */
	public Void addToFavoritos(String recipes)throws ClientProtocolException, IOException, WSException {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("user", usuario.getMail()));
		nameValuePairs.add(new BasicNameValuePair("password", md5(usuario.getPass().replace("ñ", "ñ"))));
		nameValuePairs.add(new BasicNameValuePair("recipes", recipes));

		String response = webService(URL_LOGIN, nameValuePairs, TYPE_POST);
		
		// Success needs an uppercase "OK" and no "W3C" anywhere in the body, so a body holding
		// both counts as a failure.
		if(response.contains("OK")&&!response.contains("W3C")){
			return null;			
		}else {
			try{
				// The message is whatever follows the first "error="; when that marker is absent,
				// the index exception is turned into the generic favorites error.
				throw new WSException(response.split("error=")[1]);
			}catch(ArrayIndexOutOfBoundsException e){
				throw new WSException(getActivity().getResources().getString(R.string.errorfavoritos));
			}
		} 
	}

	
	/**
	 * ACTUALIZAR LA VERSION DE LA BASE DE DATOS
	 * @throws ClientProtocolException 
	 * @throws IOException 
	 * @throws WSException 
	 */
	public Void updateDB(DataBaseManager dbm, Context activity) throws ClientProtocolException, IOException, WSException{
				
		// updateDB brings the local database up to the server's version in steps. Each pass sends
		// the stored version, runs the SQL batch the server returns and stores the new version.
		// When activities are open it calls itself again until the server stops reporting a new
		// version.
		SharedPreferences sp = activity.getSharedPreferences("com.pelvenix.cocina", Activity.MODE_PRIVATE);		
		
		// Falls back to DB_FIRST_VERSION on first run, when nothing is stored under DB_SHARED.
		String currentVersion = sp.getString(DB_SHARED,DB_FIRST_VERSION);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("count", 0+""));
		nameValuePairs.add(new BasicNameValuePair("v", currentVersion));
		
		// count=0 asks for the statements themselves; checkDBUpdate sends count=1 to get only the
		// number of pending recipes.
		String response = webService(URL_SYNC_DB, nameValuePairs, TYPE_POST);
		
		if(response.equals("")){
			throw new WSException(getActivity().getResources().getString(R.string.error_conection));
		}else if(!response.contains("ok")){
			throw new WSException(getActivity().getResources().getString(R.string.errordb));
		}
		
		int ver=0;
		try{
			// A missing or non-numeric actualVersion= leaves ver at 0, which makes the code below
			// use vers.
			ver = Integer.parseInt(response.split("actualVersion=")[1].split("\n")[0]);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Unlike ver, a missing or non-numeric version= here throws an unchecked exception
		// straight to the caller.
		int vers = Integer.parseInt(response.split("version=")[1].split("\n")[0]);
		
		LogCanal.w("RECIPES APP", "version from server "+vers + " mine "+dbVersion);

		// New statements are applied only when the reply contains this exact Spanish marker text.
		if(response.contains("hay una nueva version")){
			
			String[] sentences;
			
			try{
				// Takes the text between "BEGIN TRANSACTION;\n" and "COMMIT;" and splits it on
				// ";\n", so each statement must end its line with a semicolon. Example: "A;\nB;\n"
				// gives "A" and "B" plus a trailing empty piece that is also passed to
				// makeSentence.
				sentences = response.split("BEGIN TRANSACTION;\n")[1].split("COMMIT;")[0].split(";\n");
								
				for(int i=0; i<sentences.length;i++){
					dbm.makeSentence(sentences[i]);
				}	
					
				// The version is stored only after every statement has run; if one throws, the
				// catch below skips the save and the same batch is requested again next time.
				if(ver!=0){
					dbVersion = ver;
				}else{
					dbVersion = vers;
				}
				
				SharedPreferences.Editor edit = sp.edit();
				edit.putString(DB_SHARED,dbVersion.toString());
				edit.commit();
				
				// Recursion stops when a reply has no new-version marker or when an exception is
				// caught; if getOpenActivities() returns null, the exception is caught and nothing
				// more happens.
				if(getOpenActivities().size()>0){
					updateDB(dbm,activity);
				}else{
					// Re-arms the one-shot alert shown by showUpdatesAlert.
					showUdpateAlert = true;
				}
				
			}catch(Exception e){
				e.printStackTrace();
			}						
		}
		return null;
	}
	
/**
 * Asks how many recipes are pending for the stored database version and returns that number, or 0
 * for no reply, a failed reply, no update or a count that cannot be read.
 */
public Integer checkDBUpdate(Context activity) throws IOException{
				
		SharedPreferences sp = activity.getSharedPreferences("com.pelvenix.cocina", Activity.MODE_PRIVATE);		
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("count", 1+""));
		nameValuePairs.add(new BasicNameValuePair("v", sp.getString(DB_SHARED,DB_FIRST_VERSION)));
		
		String response = webService(URL_SYNC_DB, nameValuePairs, TYPE_POST);
		
		// Needs the exact substring "result=ok", which is stricter than the plain "ok" used by
		// updateDB.
		if(!response.contains("result=ok")){
			return 0;
		}else{
			
			if(response.contains("hay una nueva version")){
				try{
					// Reads the number that follows "count=" up to the end of that line.
					return Integer.parseInt(response.split("count=")[1].split("\n")[0]);
				}catch(Exception e){
					e.printStackTrace();
					return 0;
				} 
			}else{
				return 0;
			}
		}
	}
	

	/**
	 * Fills the given Receta in place from recipe XML and returns it. Each known start tag sets
	 * one field from its text through nextText; list tags open a new collection that is attached
	 * to the recipe at the matching end tag. Any exception, such as a non-numeric code, evaluation
	 * or persons value, ends parsing and returns the recipe filled that far.
	 */
	public Receta parseOneReceta(String response, Receta rec){
		
		ArrayList<String> ingredientes =  new ArrayList<String>();
		ArrayList<Receta_comments> comentarios = new ArrayList<Receta_comments>();
		Receta_comments coment = new Receta_comments();
		
		// receta is never replaced, so if the XML holds several recipes the later values overwrite
		// the earlier ones in this one object.
		Receta receta = rec;
		
		XmlPullParser parser = Xml.newPullParser();
		
		LogCanal.w("", "RESPONSE RECETA - " +response);
		
		int eventType;
		try {
			
			// Each tag is matched by name wherever it appears, with no check of the parent
			// element.
			parser.setInput(new StringReader(response));

			eventType=parser.getEventType();

			while (eventType!=XmlPullParser.END_DOCUMENT){
				String name;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					
					name=parser.getName();
					
					if(name.equals("recipes_list")){
						
					}if(name.equals("code")){						
						// Integer.valueOf throws on empty or non-numeric text, which ends the
						// parse through the outer catch.
						Integer i = Integer.valueOf(parser.nextText());
						receta.setId(i);
					}else if(name.equals("version")){
						String s = parser.nextText();
						receta.setVersion(s);
					}else if(name.equals("title")){
						String s = parser.nextText();
						receta.setName(s);
					}else if(name.equals("link")){
						String s = parser.nextText();
						receta.setLink(s);
					}else if(name.equals("author")){
						String s = parser.nextText();
						receta.setAutor(s);
					}else if(name.equals("author_user")){
						String s = parser.nextText();
						receta.setAutor_user(s);
					}else if(name.equals("price")){
						String s = parser.nextText();
						receta.setPrice(s);
					}else if(name.equals("evaluation")){
						Float f = Float.valueOf(parser.nextText());
						receta.setEvaluation(f);
					}else if(name.equals("evaluation_number")){
						Integer in = Integer.valueOf(parser.nextText());
						receta.setEvaluation_number(in);
					}else if(name.equals("evaluation_date")){
						String s = parser.nextText();
						receta.setEvaluatioc_date(s);
					}else if(name.equals("principal_ingredient")){
						String s = parser.nextText();
						receta.setPrincipal_ingriedient(s);
					}else if(name.equals("dish_type")){
						String s = parser.nextText();
						receta.setDish_type(s);
					}else if(name.equals("style")){
						String s = parser.nextText();
						receta.setStyle(s);
					}else if(name.equals("ambient")){
						String s = parser.nextText();
						receta.setAmbient(s);
					}else if(name.equals("time")){
						String s = parser.nextText();
						receta.time = s;
					}else if(name.equals("difficulty")){
						String s = parser.nextText();
						receta.difficulty = s;
					}else if(name.equals("persons")){
						Integer i = Integer.valueOf(parser.nextText());
						receta.persons = i;
					}else if(name.equals("preparation")){
						String s = parser.nextText();
						receta.preparation = s;
					}else if(name.equals("urlMP4")){
						String s = parser.nextText();
						receta.setVideo(s);
					}else if(name.equals("thumbnail")){
						String s = parser.nextText();
						receta.setImage(s);
					}else if(name.equals("ingredients")){				
						ingredientes = new ArrayList<String>();						
					}else if(name.equals("ingredient")){
						String ing = parser.nextText();
						
						if(ingredientes == null){
							ingredientes = new ArrayList<String>();
						}
						ingredientes.add(ing);
						
					}else if(name.equals("media")){
						 // A media entry sets the video only when it contains ".mp4"; other media
						 // text is ignored here.
						 String s = parser.nextText();
						 if(s.contains(".mp4")){
							 receta.setVideo(s);
						 }
						
					}else if(name.equals("tips")){
						String s = parser.nextText();
						// This parser reads tips from <tips>, whereas parseRecetas reads them from
						// <tricks>.
						receta.setTricks(s);
					}else if(name.equals("commentaries")){
						comentarios = new ArrayList<Receta_comments>();
					}else if(name.equals("commentary")){
						// Each <commentary> starts a new comment object; the author, date,
						// valoration and comm tags fill whichever object was opened last.
						coment = new Receta_comments();						
					}else if(name.equals("author_comm")){
						coment.comm_autor = parser.nextText();						
					}else if(name.equals("date_comm")){
						coment.comm_date = parser.nextText();;						
					}else if(name.equals("valoration_comm")){
						String v = parser.nextText();
						// An empty valoration becomes 0, but other non-numeric text throws and
						// ends the parse.
						if(v.equals("")){
							coment.comm_evaluation = 0;
						}else{
							coment.comm_evaluation = Integer.valueOf(v);
						}
					}else if(name.equals("comm")){
						coment.comm_coment = parser.nextText();
					}					
					
			        break;
				case XmlPullParser.END_TAG:
					name=parser.getName();
					
					if(name.equals("recipe")){
					}
					if(name.equals("recipes_list")){
						if(receta != null){
						}
					}
					else if(name.equals("ingredients")){
						receta.setIngredients(ingredientes);
					}else if(name.equals("commentary")){
						// The finished comment is added to the list at </commentary>, and the
						// whole list is attached at </commentaries>.
						comentarios.add(coment);
					}else if(name.equals("commentaries")){
						receta.setComments(comentarios);
					}
										
					break;
				}
				eventType=parser.next();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}

		return receta;
	}
	
	
	/**
	 * Builds a list of recipes from XML. A new Receta starts at each <code> and is appended at
	 * </recipe>; the other tags fill the current recipe the same way parseOneReceta does. Any
	 * exception stops parsing and returns the recipes finished so far.
	 */
	public ArrayList<Receta> parseRecetas(String response){
		
		ArrayList<Receta> arrayRecetas = new ArrayList<Receta>();		
		ArrayList<String> ingredientes = new ArrayList<String>();
		ArrayList<Receta_comments> comentarios = new ArrayList<Receta_comments>();
		Receta_comments coment = new Receta_comments();
		
		System.out.println("response1:"+response);
				
		// Starts as null, so <code> must come before every other field of the first recipe; an
		// earlier field throws NullPointerException and the result is an empty list.
		Receta receta = null;
		
		XmlPullParser parser = Xml.newPullParser();
		
		
		int eventType;
		try {
			parser.setInput(new StringReader(response));

			eventType=parser.getEventType();

			while (eventType!=XmlPullParser.END_DOCUMENT){
				String name;
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					name=parser.getName();
					
					if(name.equals("recipes_list")){
						
					}if(name.equals("code")){
						// A recipe begins at <code>, so fields placed before <code> inside a
						// recipe go to the blank Receta made at the previous </recipe>, which
						// <code> then throws away.
						receta = new Receta();

						Integer i = Integer.valueOf(parser.nextText());
						receta.setId(i);
					}else if(name.equals("version")){
						String s = parser.nextText();
						receta.setVersion(s);
					}else if(name.equals("title")){
						String s = parser.nextText();
						receta.setName(s);
					}else if(name.equals("link")){
						String s = parser.nextText();
						receta.setLink(s);
					}else if(name.equals("author")){
						String s = parser.nextText();
						receta.setAutor(s);
					}else if(name.equals("author_user")){
						String s = parser.nextText();
						receta.setAutor_user(s);
					}else if(name.equals("price")){
						String s = parser.nextText();
						receta.setPrice(s);
					}else if(name.equals("evaluation")){
						Float f = Float.valueOf(parser.nextText());
						receta.setEvaluation(f);
					}else if(name.equals("evaluation_number")){
						Integer in = Integer.valueOf(parser.nextText());
						receta.setEvaluation_number(in);
					}else if(name.equals("evaluation_date")){
						String s = parser.nextText();
						receta.setEvaluatioc_date(s);
					}else if(name.equals("principal_ingredient")){
						String s = parser.nextText();
						receta.setPrincipal_ingriedient(s);
					}else if(name.equals("dish_type")){
						String s = parser.nextText();
						receta.setDish_type(s);
					}else if(name.equals("style")){
						String s = parser.nextText();
						receta.setStyle(s);
					}else if(name.equals("ambient")){
						String s = parser.nextText();
						receta.setAmbient(s);
					}else if(name.equals("time")){
						String s = parser.nextText();
						receta.time = s;
					}else if(name.equals("difficulty")){
						String s = parser.nextText();
						receta.difficulty = s;
					}else if(name.equals("persons")){
						Integer i = Integer.valueOf(parser.nextText());
						receta.persons = i;
					}else if(name.equals("preparation")){
						String s = parser.nextText();
						receta.preparation = s;
					}else if(name.equals("urlMP4")){
						String s = parser.nextText();
						receta.setVideo(s);
						// A recipe with a urlMP4 entry is also given type 2.
						receta.setType(2);
					
					}else if(name.equals("thumbnail")){
						// The thumbnail is stored as both image and thumb, whether or not an image
						// was already set.
						String s = parser.nextText();
						
						if(receta.getImage()!=null){
							receta.setImage(s);
							receta.setThumb(s);
						}else{
							receta.setImage(s);
							receta.setThumb(s);
						}						
					}else if(name.equals("ingredients")){				
						ingredientes = new ArrayList<String>();						
					}else if(name.equals("ingredient")){
						String ing = parser.nextText();
						
						if(ingredientes == null){
							ingredientes = new ArrayList<String>();
						}
						ingredientes.add(ing);
						
					}else if(name.equals("media")){
						 // Here media always becomes the image and also becomes the video when it
						 // contains ".mp4"; a later media or thumbnail tag overwrites the image.
						 String s = parser.nextText();
						 if(s.contains(".mp4")){
							 receta.setVideo(s);
						 }
						 receta.setImage(s);
						
					}else if(name.equals("tricks")){
						String s = parser.nextText();
						receta.setTricks(s);
					}else if(name.equals("commentaries")){
						comentarios = new ArrayList<Receta_comments>();
					}else if(name.equals("commentary")){
						coment = new Receta_comments();						
					}else if(name.equals("author_comm")){
						coment.comm_autor = parser.nextText();						
					}else if(name.equals("date_comm")){
						coment.comm_date = parser.nextText();;						
					}else if(name.equals("valoration_comm")){
						String v = parser.nextText();
						if(v.equals("")){
							coment.comm_evaluation = 0;
						}else{
							coment.comm_evaluation = Integer.valueOf(v);
						}
					}else if(name.equals("comm")){
						coment.comm_coment = parser.nextText();
					}
						
					
					
			        break;
				case XmlPullParser.END_TAG:
					name=parser.getName();
					
					if(name.equals("recipe")){
						// Appends the current recipe and replaces it with a blank one for the next
						// <recipe>.
						arrayRecetas.add(receta);
						receta = new Receta();
					}if(name.equals("recipes_list")){
						if(receta != null){							
						}
					}
					else if(name.equals("ingredients")){
						receta.setIngredients(ingredientes);
					}else if(name.equals("commentary")){
						comentarios.add(coment);
					}else if(name.equals("commentaries")){
						receta.setComments(comentarios);
					}
										
					break;
				}
				eventType=parser.next();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}

		// An empty or unparsable response returns an empty list, never null.
		return arrayRecetas;
	}
	
	/**
	 * Gets the advanced search options with a parameterless POST; the reply is parsed without any
	 * "" or success check.
	 */
	public HashMap<String, ArrayList<String>> getAdvancedParameters() throws ClientProtocolException, IOException, Resources.NotFoundException, WSException{

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String response = webService(URL_PROGRAMAS_COCINEROS, nameValuePairs, TYPE_POST);

		return parseAdvancedParameters(response);
	}
	
	/**
	 * Groups option labels under field names: each <name> sets the current key, each <value> adds
	 * a label taken from its desc attribute, and </field> stores the list under that key. An empty
	 * or broken response gives an empty or partial map.
	 */
	public HashMap<String, ArrayList<String>> parseAdvancedParameters(String resp){
		
		HashMap<String, ArrayList<String>> params = new HashMap<String,  ArrayList<String>>();
		
		
		XmlPullParser parser = Xml.newPullParser();

		String key = "";
		// Replaced with a new list at each </field> so entries stored earlier are not changed
		// later.
		ArrayList<String> value = new ArrayList<String>();

		int eventType;
		try {
			parser.setInput(new StringReader(resp));

			eventType=parser.getEventType();

			while (eventType!=XmlPullParser.END_DOCUMENT){
				String name;				
				// Declared inside the loop, so a <value> without desc yields "" and one without
				// numrecetas yields 0.
				String txt = "";
				int num = 0;
				
				switch (eventType){
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					
					name=parser.getName();					
					
					if(name.equals("name")){
						String s = parser.nextText();
						key = s;
					}else if(name.equals("value")){					
						for(int i=0; i<parser.getAttributeCount(); i++){
							if(parser.getAttributeName(i).equalsIgnoreCase("desc")){								
								txt = parser.getAttributeValue(i);
								
								// Capitalizes the first letter: "pollo" becomes "Pollo".
								// replaceFirst treats that letter as a regular expression, so a
								// leading regex symbol can throw, which ends parsing.
								if(txt.length() > 0){
									char first = txt.charAt(0);
									String st= first+"";
									txt = txt.replaceFirst(st, st.toUpperCase());
								}
							}
							if(parser.getAttributeName(i).equalsIgnoreCase("numrecetas")){
								try{
									// A non-numeric count is printed and leaves num at 0.
									num = Integer.parseInt(parser.getAttributeValue(i));									
								}catch(Exception e){
									e.printStackTrace();
								}
							}
							
						}	

						if(key.equalsIgnoreCase("cocinero") || key.equalsIgnoreCase("programa")){							
							if(num>0 && !txt.equalsIgnoreCase("todos") && !txt.equalsIgnoreCase("")){
								value.add(txt.replace("-", " "));
							}							
						}else{
							value.add(txt.replace("-", " "));
						}						
					}					
			        break;
				case XmlPullParser.END_TAG:
					name=parser.getName();
					if(name.equals("field")){
						// A repeated field name replaces the earlier list with the new one.
						params.put(key, value);
						key = "";
						value = new ArrayList<String>();
						
					}
										
					break;
				}
				eventType=parser.next();
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}		
		
		
		return params;
	}

	
	/**
	 * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, always
	 * 32 characters for the 16-byte digest.
	 */
	public static final String md5(final String s) {
		final String MD5 = "MD5";
		try {
			// Create MD5 Hash
			MessageDigest digest = MessageDigest.getInstance(MD5);
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++) {
				// Masking with 0xFF keeps negative bytes from turning into long negative hex; a
				// single digit is padded, so 0x0A gives "0a".
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only when the MD5 algorithm is unavailable, so callers would then send "" as the
		// key.
		return "";
	}
	
	/**
	 * Shows a non-cancelable dialog with the message and an OK button that only dismisses it; any
	 * failure while building or showing it is printed, not thrown.
	 */
	public void showError(Activity a, String error){
		try{
			AlertDialog.Builder guardar = new AlertDialog.Builder(a);
			guardar.setMessage(error);
			guardar.setCancelable(false);
			guardar.setPositiveButton("OK", new DialogInterface.OnClickListener() {		
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();					
					}
				});		
			
			AlertDialog alert = guardar.create();
			alert.show();
		}catch(Exception e){
			e.printStackTrace();
		}
	
	}
	
	
	private int numRecetas = 0;
	
	private Receta_comments rc = null;

	private String[] st;

	/**
	 * One-shot flag for showUpdatesAlert; updateDB sets it back to true when no activity is open.
	 */
	private boolean showUdpateAlert = true;
	
	/**
	 * Shows the pending-update dialog on the stored activity when the flag allows, then always
	 * clears the flag, so later calls show nothing until it is set true again. The title reads the
	 * hay string, the count, then the nuevasrecetas string.
	 */
	public void showUpdatesAlert(Integer num){
		
		if(showUdpateAlert){
			AlertDialog.Builder guardar = new AlertDialog.Builder(activity);
			guardar.setTitle(activity.getResources().getString(R.string.hay) + " " + num + " "+activity.getResources().getString(R.string.nuevasrecetas));
			guardar.setMessage(activity.getResources().getString(R.string.deseairopciones));
			guardar.setCancelable(false);
			guardar.setPositiveButton(activity.getResources().getString(R.string.continuarsinactualizar), new DialogInterface.OnClickListener() {		
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					// Continuing without updating only closes the dialog and shows a toast.
					Toast.makeText(activity, activity.getResources().getString(R.string.text_update_by_menu), Toast.LENGTH_LONG).show();
				}
			});		
			// This button casts the stored activity to CanalCocinaActivity, so the dialog must be
			// shown from that activity.
			guardar.setNegativeButton(activity.getResources().getString(R.string.iropciones), new DialogInterface.OnClickListener() {		
				
				@Override
				public void onClick(DialogInterface dialog, int id) {
					((CanalCocinaActivity)activity).optionsFragmentOnTheTop();					
				}
			});
			
			
			AlertDialog alert = guardar.create();
			alert.show();	
		}
		showUdpateAlert = false;
	}
	

	/**
	 * Syncs the search-parameter tables the same way updateDB syncs the database: it runs the
	 * returned SQL, stores the new version and calls itself again until the server's version
	 * matches the stored one.
	 */
	public Void sincroBDSearchParametres(DataBaseManager dbm, Context activity) throws IOException{
		
		SharedPreferences sp = activity.getSharedPreferences("com.pelvenix.cocina", Activity.MODE_PRIVATE);		
		
		// Kept as an int under its own key, separate from the string stored under DB_SHARED.
		Integer currentVersion = sp.getInt("searchParamsVersion",0);

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("count", 0+""));
		nameValuePairs.add(new BasicNameValuePair("v", currentVersion.toString()));
		
		String response = webService(URL_SYNC_PARAMETROS, nameValuePairs, TYPE_POST);
		
		int ver = 0;
		
		try{
			// If the version cannot be read, ver stays 0.
			ver = Integer.parseInt(response.split("version=")[1].split("\n")[0]);
			
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			// Unlike updateDB, the batch is split on line breaks only, so each SQL statement must
			// fit on one line; a reply without the transaction block throws here and ends the
			// sync.
			String[] inserts = response.split("BEGIN TRANSACTION;")[1].split("COMMIT;")[0].split("\n");	
			
			// ver is compared with the unboxed stored value, so equal numbers stop the recursion.
			if(ver != currentVersion){
				for(int i=0;i<inserts.length;i++){
					dbm.makeSentence(inserts[i]);
					
				}
				SharedPreferences.Editor edit = sp.edit();
				edit.putInt("searchParamsVersion", ver);
				edit.commit();
				 return sincroBDSearchParametres(dbm, activity);
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		return null;
	}
	
	

	public int getNumRecetas() {
		return numRecetas;
	}

	public void setNumRecetas(int numRecetas) {
		this.numRecetas = numRecetas;
	}

	
	// FLURRY EVENT TRACKING
	
	public void trackEvent(String screen){
		
		// Logs the screen name alone, with no parameters.
		trackEvent(screen, null);
	}
	
	/**
	 * With an event, logs the screen together with a one-entry map under the key "event".
	 */
	public void trackEvent(String screen, String event){
		if(event!=null){
			HashMap<String, String> fl = new HashMap<String, String>();
			fl.put("event", event);
			FlurryAgent.logEvent(screen, fl);
		}else{
			FlurryAgent.logEvent(screen);
		}
		
	}
	
	public Bitmap getRec_thumbnail() {
		return rec_thumbnail;
	}

	public void setRec_thumbnail(Bitmap rec_thumbnail) {
		this.rec_thumbnail = rec_thumbnail;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}
	
	public Integer getDbVersion() {
		return dbVersion;
	}

	public void setDbVersion(Integer dbVersion) {
		this.dbVersion = dbVersion;
	}


	private Boolean sdCard;
	public Boolean getSdCard() {
		return sdCard;
	}

	public void setSdCard(Boolean sdCard) {
		this.sdCard = sdCard;
	}
	

	public ArrayList<Receta> getArrayDestacados() {
		return destacados;
	}

	public void setDestacados(ArrayList<Receta> destacados) {
		this.destacados = destacados;
	}
	
	public String getStartDB() {
		return startDB;
	}

	public void setStartDB(String startDB) {
		this.startDB = startDB;
	}

	public ArrayList<String> getSentencesToMake() {
		return sentencesToMake;
	}

	public void setSentencesToMake(ArrayList<String> sentencesToMake) {
		this.sentencesToMake = sentencesToMake;
	}


	public Integer getCurrentDBVersion() {
		return currentDBVersion;
	}

	public void setCurrentDBVersion(Integer currentDBVersion) {
		this.currentDBVersion = currentDBVersion;
	}

	/**
	 * Supplies the Resources for every WSException message and the context for showUpdatesAlert,
	 * so it must be set before any network method can report an error.
	 */
	private Activity activity;
	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public static final String DB_OLD_NAME = "canalcocinadatabase.sqlite";
	public static final String DB_NAME = "canalcocinadatabase191113.sqlite";


	/**
	 * Returns the shared static list, which is null until setOpenActivities is called.
	 */
	public ArrayList<Activity> getOpenActivities() {
		return openAcitivities;
	}

	public void setOpenActivities(ArrayList<Activity> openAcitivities) {
		WSManager.openAcitivities = openAcitivities;
	}

	
	public boolean isShowUdpateAlert() {
		return showUdpateAlert;
	}

	public void setShowUdpateAlert(boolean showUdpateAlert) {
		this.showUdpateAlert = showUdpateAlert;
	}
	
	public ArrayList<Receta> getFavoritosSinLogin() {
		return favoritosSinLogin;
	}

	public void setFavoritosSinLogin(ArrayList<Receta> favoritosSinLogin) {
		this.favoritosSinLogin = favoritosSinLogin;
	}

	public Receta_comments getRc() {
		return rc;
	}

	public void setRc(Receta_comments rc) {
		this.rc = rc;
	}

	public Boolean getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(Boolean firstTime) {
		this.firstTime = firstTime;
	}
	public static final int ADSERVER_HOME_BANNER = 7747;
	public static 	final String ADSERVER_HOME_PAGE_ID ="YOUR_HOME_PAGE_ID";
	public static 	final int ADSERVER_HOME_VIDEO = 7749;
	public static final int ADSERVER_HOME_INTERSTICIAL = 7750;
	public static 	final int ADSERVER_RECETARIO_BANNER = 7747;
	public static 	final String ADSERVER_RECETARIO_PAGE_ID ="YOUR_RECETARIO_PAGE_ID";
	public static 	final int ADSERVER_RECETARIO_VIDEO = 7749;
	public static 	final int ADSERVER_RECETARIO_INTERSTICIAL = 7750;
	public static 	final int ADSERVER_RESULTADOS_BANNER = 7747;
	public static 	final String ADSERVER_RESULTADOS_PAGE_ID ="YOUR_RESULTADOS_PAGE_ID";
	public static 	final int ADSERVER_RESULTADOS_VIDEO = 7749;
	public static 	final int ADSERVER_RESULTADOS_INTERSTICIAL = 7750;
	public static 	final int ADSERVER_OTROS_BANNER = 7747;
	public static 	final String ADSERVER_OTROS_PAGE_ID ="YOUR_OTROS_PAGE_ID";
	public static 	final int ADSERVER_OTROS_VIDEO = 7749;
	public static 	final int ADSERVER_OTROS_INTERSTICIAL = 7750;
	// ad server site id
	public static		final int ADSERVER_WEBSITE_ID = 0;
	
	private ArrayList<Bitmap> itemsIngredientesSelected;
	public ArrayList<Bitmap> getItemsIngredientesSelected() {
		return itemsIngredientesSelected;
	}

	public void setItemsIngredientesSelected(
			ArrayList<Bitmap> itemsIngredientesSelected) {
		this.itemsIngredientesSelected = itemsIngredientesSelected;
	}

	private ArrayList<Bitmap> itemsIngredientes;
	public ArrayList<Bitmap> getItemsIngredientes() {
		return itemsIngredientes;
	}

	public void setItemsIngredientes(ArrayList<Bitmap> itemsIngredientes) {
		this.itemsIngredientes = itemsIngredientes;
	}

	private ArrayList<Bitmap> itemsPlatosSelected;
	public ArrayList<Bitmap> getItemsPlatosSelected() {
		return itemsPlatosSelected;
	}

	public void setItemsPlatosSelected(ArrayList<Bitmap> itemsPlatosSelected) {
		this.itemsPlatosSelected = itemsPlatosSelected;
	}

	private ArrayList<Bitmap> itemsPlatos;
	public ArrayList<Bitmap> getItemsPlatos() {
		return itemsPlatos;
	}

	public void setItemsPlatos(ArrayList<Bitmap> itemsPlatos) {
		this.itemsPlatos = itemsPlatos;
	}

	private ArrayList<Bitmap> itemsTiempoSelected;
	public ArrayList<Bitmap> getItemsTiempoSelected() {
		return itemsTiempoSelected;
	}

	public void setItemsTiempoSelected(ArrayList<Bitmap> itemsTiempoSelected) {
		this.itemsTiempoSelected = itemsTiempoSelected;
	}

	private ArrayList<Bitmap> itemsTiempo;
	public ArrayList<Bitmap> getItemsTiempo() {
		return itemsTiempo;
	}

	public void setItemsTiempo(ArrayList<Bitmap> itemsTiempo) {
		this.itemsTiempo = itemsTiempo;
	}

	private ArrayList<String> programas;

	public ArrayList<String> getProgramas() {
		return programas;
	}

	public void setProgramas(ArrayList<String> programas) {
		this.programas = programas;
	}

	private ArrayList<String> cocineros;
	public ArrayList<String> getCocineros() {
		return cocineros;
	}

	public void setCocineros(ArrayList<String> cocineros) {
		this.cocineros = cocineros;
	}

	private ArrayList<String> ingredientes;
	public ArrayList<String> getIngredientes() {
		return ingredientes;
	}

	public void setIngredientes(ArrayList<String> ingredientes) {
		this.ingredientes = ingredientes;
	}

	private ArrayList<String> platos;
	public ArrayList<String> getPlatos() {
		return platos;
	}

	public void setPlatos(ArrayList<String> platos) {
		this.platos = platos;
	}

	private ArrayList<String> ambientes;
	public ArrayList<String> getAmbientes() {
		return ambientes;
	}

	public void setAmbientes(ArrayList<String> ambientes) {
		this.ambientes = ambientes;
	}

	private ArrayList<String> cocinas;
	public ArrayList<String> getCocinas() {
		return cocinas;
	}

	public void setCocinas(ArrayList<String> cocinas) {
		this.cocinas = cocinas;
	}
	
	private AdvancedParametresListener parametresListener;
	public AdvancedParametresListener getParametresListener() {
		return parametresListener;
	}

	public void setParametresListener(AdvancedParametresListener parametresListener) {
		this.parametresListener = parametresListener;
	}

	private int numRecetasToUpdate = 0;
	
	public int getNumRecetasToUpdate() {
		return numRecetasToUpdate;
	}

	public void setNumRecetasToUpdate(int numRecetasToUpdate) {
		this.numRecetasToUpdate = numRecetasToUpdate;
	}

	/**
	 * True only when the publicidad string resource is exactly "true".
	 */
	public boolean hasPubli(Context c){
		return c.getString(R.string.publicidad).equals("true");
	}
	
}
