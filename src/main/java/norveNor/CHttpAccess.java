package norveNor;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request off the UI thread: execute(url) sends a GET, execute(url, body) a POST with
 * that body. The engine gets the request's id, the HTTP status and the response body, or a status
 * of -1 and no body when the request fails.
 */
public class CHttpAccess extends AsyncTask<String, Void, String> {
	private final int mId;
	private int mStatus = -1;

	public CHttpAccess(int id) {
		mId = id;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(params[0]).openConnection();
			if( params.length > 1 ) {
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				final OutputStream out = con.getOutputStream();
				out.write(params[1].getBytes("UTF-8"));
				out.close();
			}
			final int status = con.getResponseCode();
			// Error statuses still carry a body, which the engine gets as well.
			final InputStream in = (status < HttpURLConnection.HTTP_BAD_REQUEST) ? con.getInputStream() : con.getErrorStream();
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			if( in != null ) {
				final byte[] buff = new byte[4096];
				for( int read_siz = in.read(buff); read_siz != -1; read_siz = in.read(buff) ) {
					body.write(buff, 0, read_siz);
				}
				in.close();
			}
			mStatus = status;
			return body.toString("UTF-8");
		} catch( IOException e ) {
			dqActivity.Log.e("norveNor", "HTTP request failed : " + e);
			return null;
		} finally {
			if( con != null ) {
				con.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String body) {
		onHttpResponse(mId, mStatus, body);
	}

	/** 通信結果をNativeに渡す */
	private native void onHttpResponse(int id, int status, String body);
}
