/*
 * Background task that shrinks an image file to 256 px wide, encodes it as JPEG and then Base64,
 * and posts it with a name as a URL-encoded form to an upload API. It returns the response body.
 * Arguments arrive by position: file path, image name, offline flag, debug flag. The flags are
 * stored in static fields shared by every instance, and the host is chosen from the offline flag
 * on each run. A null result means the file could not be decoded or the request threw.
 */
package it.bravetro.cento;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUploader extends AsyncTask<String, Void, String>{

//	 Creating JSON Parser object
	JSONParser jsonParser = new JSONParser();



	public static Boolean offline;
	public static Boolean debug;
	// url to upload image
	private static String url_api_upload = "";

	@Override
	protected String doInBackground(String... args) {
		Log.d("Cento! FILE--","eccomi");

		HttpClient httpclient;
		List<NameValuePair> nameValuePairs;
		String outPut = null;

		// Boolean.valueOf is true only for the text "true" in any letter case; anything else,
		// including null, gives false.
		offline = Boolean.valueOf(args[2]);
		debug = Boolean.valueOf(args[3]);

		url_api_upload = "http://" + (offline ? "192.168.56.1:81" :  "www.upload-host.example") + "/100/app/api.upload.php";	 

		String sdPath = args[0];
		String image_name = args[1];
		Log.d("Cento! FILE--",sdPath);

		Bitmap bitmapOrg =  BitmapFactory.decodeFile(sdPath);
		ByteArrayOutputStream bao = new ByteArrayOutputStream();

		Log.d("Cento! BITMAP--",bitmapOrg+"");
		if (bitmapOrg == null) return outPut; // nessuna immagine leggibile: niente da caricare

		// scale to 256 px wide, keeping the aspect ratio
		double width = bitmapOrg.getWidth();
		double height = bitmapOrg.getHeight();
		// Width is a double, so the division is not truncated. A 1024 x 768 image gives a ratio of
		// 0.25 and a 256 x 192 result.
		double ratio = 256/width;
		int newheight = (int)(ratio*height);
		bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg,256,newheight,true);

		bitmapOrg.compress(Bitmap.CompressFormat.JPEG, 95, bao);

		byte [] ba = bao.toByteArray();
		// DEFAULT mode inserts line breaks into the Base64 text, and the URL-encoded form carries
		// them as part of the value.
		String imageBase64 = Base64.encodeToString(ba, Base64.DEFAULT);

		System.out.println("uploading image now "+imageBase64);

		nameValuePairs = new ArrayList<NameValuePair>();      

		// Image  
		nameValuePairs.add(new BasicNameValuePair("image",imageBase64));   
		nameValuePairs.add(new BasicNameValuePair("image_name",image_name));   

		try{  

			// Default HttpClient

			httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(url_api_upload);  
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs)); 
			HttpResponse response = httpclient.execute(httppost);  

			outPut = EntityUtils.toString(response.getEntity());
			Log.i("GET RESPONSE-", outPut);
			Log.e("log_tag ******","good connection");

			// The scaled bitmap's pixels are freed here, which is reached only after a response
			// has been read.
			bitmapOrg.recycle();	

		}catch(Exception e){
			Log.e("log_tag ******","Error in http connection "+e.toString());
		}
		return outPut;
	}


}
