/*
 * Hosts a native engine in an Android activity that is also the GL renderer: the native library
 * draws on the GLSurfaceView's thread, and touch, back-key and lifecycle events are forwarded to
 * native methods. Pausing sets onSuspend so onDrawFrame skips native drawing, and resuming either
 * restarts at once or, while the keyguard is up, waits for mReceiver to see an unlock. Exit is
 * requested on the UI thread by the back-key dialog but carried out on the GL thread after a
 * frame. Other public methods cover HTTP requests, progress dialogs, zip extraction, paths, memory
 * figures, browsing, mail and a root check.
 */
package norveNor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.apache.http.conn.util.InetAddressUtils;

public class dqActivity
extends Activity
implements GLSurfaceView.Renderer
{
	/**
	 * Loads the native library when the class is first initialized, before any native method
	 * declared below can run.
	 */
	static
	{
		System.loadLibrary("norveNorAndroid");
	}

	//****************************************
	//	public
	//****************************************
	public static class Log
	{
	    /**
	     * Each method forwards to android.util.Log only when LOG_ENABLED is true; as that constant
	     * is false, all three write nothing.
	     */
	    public static void d(String tag, String msg)
	    {
	    	if(LOG_ENABLED)
	    	{
	    		android.util.Log.d(tag, msg);
	    	}
	    }
	    public static void i(String tag, String msg)
	    {
	    	if(LOG_ENABLED)
	    	{
	    		android.util.Log.i(tag, msg);
	    	}
	    }
	    public static void e(String tag, String msg)
	    {
	    	if(LOG_ENABLED)
	    	{
	    		android.util.Log.e(tag, msg);
	    	}
	    }
	}
	/**
	 * アクティビティリザルトハンドラを追加する
	 * */
	public void AddActivityResultHandler(IActivityResultHandler handler)
	{
		// The list is created in onCreate, so adding a handler before onCreate has run throws
		// NullPointerException.
		mActivityResultHandlers.add(handler);
	}
	/**
	 * アクティビティリザルトハンドラを削除する
	 * */
	public void RemoveActivityResultHandler(IActivityResultHandler handler)
	{
		mActivityResultHandlers.remove(handler);
	}
	/**
	 * ベースレイアウトを取得する
	 * */
	public RelativeLayout GetViewGroup()
	{
		return mBaseLayout;
	}
	/** アセットマネージャをNativeに渡す */
	public Object GetAssetManager()
	{
		return getAssets();
	}
	/** 自身のアクティビティへの参照 */
	public static WeakReference<dqActivity> activityRef = null;
	/** 公式コミュのカテゴリ */
	private static final String LOBI_CATEGORY_ID = "210991";
	/**
	 * Static, so it reaches the activity through activityRef; if onCreate has not run or the
	 * activity was collected, get() yields null and the call throws.
	 */
	public static void openOfficialCommunity()
	{
		String  communityUri = "https://web.lobi.co/category/" + LOBI_CATEGORY_ID;

		// When that package has a launch intent, the custom-scheme URI replaces the web URL, so
		// the installed app opens instead of a browser.
		if(activityRef.get().getPackageManager().getLaunchIntentForPackage("com.kayac.nakamap") != null)
		{
			communityUri = "lobi://public_groups_tree?category=" + LOBI_CATEGORY_ID;
		}
		activityRef.get().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(communityUri, LOBI_CATEGORY_ID))));
	}
	/** パッケージ名を取得 */
	public String GetPackageName()
	{
		return getPackageName();
	}
	/**ストレージパスを取得 */
	public String GetStoragePath(){
		// The trailing slash lets callers append a relative name directly.
		return Environment.getExternalStorageDirectory().getPath() + "/";
	}

	/** ファイルの存在をチェックする */
	public boolean IsExist( String dname ){
		File file = new File( dname );
		return file.exists();
	}
	/** ディレクトリを作る */
	public boolean makeDir( String dname ){
		try {
			File f = new File(dname);
			// True only when the directory was absent and mkdirs created it; an existing
			// directory, a failed mkdirs or an exception all give false.
			if(!f.exists() && f.mkdirs())
				return true;
		}catch(Exception e){
			return false;
		}
		return false;
	}
	public void makeimage( Bitmap bmp, String fname ){
		// openFileOutput writes into the app's private files directory, so fname must be a plain
		// name, not a path; failures are only printed.
		try( FileOutputStream out = openFileOutput(fname,Activity.MODE_PRIVATE) ){
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	public static final boolean LOG_ENABLED = false;
	/**
	 * Extracts every entry under outPath, which is joined to entry names by plain concatenation
	 * and so normally ends with a separator. Opening or sizing the archive rethrows before any
	 * dialog exists; later failures are collected and rethrown wrapped in IOException after the
	 * dialog is dismissed.
	 */
	public void UnzipDataFile(String zipfile, String outPath, String password) throws IOException {
		/*Zipファイルを開く*/
		final File file = new File(zipfile);
		ZipFile zf = null;
		try{
			// The archive is opened only to count entries for the bar's maximum, then closed;
			// extraction reads the file again as a stream.
			zf = new ZipFile(file);
			final int entryCount = zf.size();
			zf.close();
			// The bar is made on the UI thread, as StartIndicator makes its spinner, and counts
			// every entry in the archive.
			this.runOnUiThread(
					new Runnable(){
						@Override
						public void run() {
							mUnzipProgress = new ProgressDialog( mActivity );
							mUnzipProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							mUnzipProgress.setMax(entryCount);
							mUnzipProgress.setCancelable(false);
							mUnzipProgress.show();
						}
					});
		}catch( ZipException e ){
			throw e;
		}catch( IOException e ){
			throw e;
		}
		/*格納されているファイルをすべて処理する*/
		System.gc();
		// One 512 KiB buffer is reused for every entry.
		final byte[] buff = new byte[1024*512];
		Exception error = null;
		try( final ZipInputStream in=new ZipInputStream(new FileInputStream(zipfile)) ){
			// Computed once so each entry's canonical path can be compared against it.
			final String outDir = getOutputDirPrefix(outPath);
			while(true){
				/*解凍待ちのファイル*/
				final ZipEntry zipe = in.getNextEntry();
				if(zipe==null)break;
				final String out = outPath+zipe.getName();
				// An entry whose resolved path leaves the output directory is skipped without
				// writing; for outPath /d/x/ and entry ../y the canonical path /d/y does not start
				// with /d/x/.
				if(!new File(out).getCanonicalPath().startsWith(outDir)){
					in.closeEntry();
					continue;
				}
				// A folder entry is made as a folder, and a file's missing parent folders first.
				if(zipe.isDirectory()){
					new File(out).mkdirs();
					in.closeEntry();
					continue;
				}
				new File(out).getParentFile().mkdirs();

				try( FileOutputStream fos=new FileOutputStream(out) ){
					while(true){
						// ZipInputStream ends reads at the current entry, so -1 here means this
						// entry is done, not the archive.
						int read_siz =	in.read(buff);
						if(read_siz == -1)break;
						fos.write(buff,0,read_siz);
					}
				}
				in.closeEntry();
				// The bar advances once per extracted file, and skipped entries and folders do not
				// count.
				if(mUnzipProgress != null){
					mUnzipProgress.incrementProgressBy(1);
				}
				System.gc();
			}
			in.close();
		}catch( Exception e ){
			// Handed on once the bar is gone, so the caller learns the data is incomplete.
			error = e;
		}
		// Posted even when extraction failed so the bar never stays on screen; clearing the field
		// lets a later call make a fresh one.
		this.runOnUiThread(
				new Runnable(){
					@Override
					public void run() {
						if( mUnzipProgress != null){
							mUnzipProgress.dismiss();
						}
						mUnzipProgress = null;
					}
				});
		System.gc();
		if( error != null ){
			throw new IOException( error );
		}
	}
	/** 解凍先ディレクトリの正規化パス（末尾区切り付き）を取得する */
	private static String getOutputDirPrefix(String outPath) throws IOException {
		// Appending a character and taking the parent gives the directory that concatenated entry
		// paths land in: outPath /a/b/ yields /a/b, while /a/b yields /a, since /a/b plus a name
		// lands in /a.
		final File dir = new File(outPath + "_").getCanonicalFile().getParentFile();
		// A null parent means the canonical path is a filesystem root, so the root separator is
		// used.
		final String dirPath = (dir != null) ? dir.getPath() : File.separator;
		// The trailing separator stops a sibling such as /a/bc from passing a startsWith check
		// against /a/b.
		return dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
	}
	public String GetDeviceIpAddress()
	{
	    try
	    {
	    	// Returns the first non-loopback IPv4 address in enumeration order; IPv6 addresses are
	    	// passed over, and null is returned when none is found or enumeration throws
	    	// SocketException.
	    	final Enumeration<NetworkInterface> netIFs = NetworkInterface.getNetworkInterfaces();
	        while(netIFs.hasMoreElements()) {
	        	final NetworkInterface netIF = netIFs.nextElement();
	            final Enumeration<InetAddress> ipAddrs = netIF.getInetAddresses();
	            while(ipAddrs.hasMoreElements()) {
	        	    final InetAddress ip = ipAddrs.nextElement();
	                if(ip.isLoopbackAddress()) {
	        		    continue;
	                }
	        	if(InetAddressUtils.isIPv4Address(ip.getHostAddress())) {
	                    return ip.getHostAddress();
	        	}
	            }
	        }
	    }
	    catch(SocketException e)
	    {
	        e.printStackTrace();
	    }
	    return null;
	}
	/** Indicatorをスタートする */
	public void StartIndicator()
	{
		// mProgress is read and written only on the UI thread, so calls from any thread are
		// serialized there; a start while the spinner shows does nothing.
		this.runOnUiThread(
				new Runnable(){
					@Override
					public void run() {
						if( mProgress == null ){
							mProgress = new ProgressDialog( mActivity );
							mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							mProgress.setMessage("通信中");
					        mProgress.setCancelable(false);
							mProgress.show();
						}
					}
				});
	}
	/** Indicatorを終了する */
	public void EndIndicator()
	{
		this.runOnUiThread(
				new Runnable(){
					@Override
					public void run() {
						// Ending when no spinner exists just leaves the field null, so repeated
						// ends are harmless.
						if( mProgress != null){
							mProgress.dismiss();
						}
						mProgress = null;
					}
				});
	}
	/**HTTP通信*/
	public void BeginHttpConnection(int id,String url)
	{
    	// Does exactly what BeginHttpConnection_GET does: CHttpAccess is built and executed on the
    	// UI thread with the id and url.
    	this.runOnUiThread(
    		new Runnable(){

				@Override
				public void run() {
					CHttpAccess asyncGet = new CHttpAccess(id);
			    	asyncGet.execute(url);
				}
    		});
	}
	/** アクティビティリザルト */
	@Override
	public void onActivityResult(int reqcode, int result, Intent intent) {
		super.onActivityResult(reqcode, result, intent);
		// Handlers are asked in the order they were added; the first to return true keeps later
		// handlers from seeing this result.
		for(IActivityResultHandler handler: mActivityResultHandlers) {
			boolean isDone = handler.handleActivityResult(reqcode, result, intent);
			if(isDone) {
				break;
			}
		}
	}
	public void BeginHttpConnection_GET(int id,String url)
	{
		this.runOnUiThread(
			new Runnable(){
				@Override
				public void run() {
					CHttpAccess _asyncGet = new CHttpAccess(id);
					_asyncGet.execute(url);
				}});
    }
	/**
	 * Like the GET variant except the body is passed as a second execute argument.
	 */
	public void BeginHttpConnection_POST(int id,String url, String body)
	{
		this.runOnUiThread(
			new Runnable(){
				@Override
				public void run() {
					CHttpAccess _asyncPost = new CHttpAccess(id);
					_asyncPost.execute(url,body);
				}});

    }
	/** 言語を取得する */
	public String GetCurrentLanguage()
	{
		// Gives the lowercase ISO language code, such as ja, which onKeyDown compares to pick the
		// dialog text.
		return this.getResources().getConfiguration().locale.getLanguage();
	}
	/** 振動させる */
	public void Vibrate(int ms)
	{
		// ms is captured by the runnable, so the vibration starts when the UI thread runs it.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final Vibrator _vibrator =(Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
				_vibrator.vibrate( ms );
			}});
	}
	/** ブラウザを開く */
	public void OpenBrowser(String url)
	{
		// Any exception, such as no app able to view the URI, is swallowed, so the caller gets no
		// signal.
		try{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}catch( Exception e ){

		}
	}
	/** メーラーを開く */
	public void OpenMailer(String mailto, String subject, String text)
	{
		// ACTION_SENDTO uses the mailto URI to offer only mail apps; subject and text go in as
		// extras, and failures are dropped as in OpenBrowser.
		try{
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(mailto));
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			intent.putExtra(Intent.EXTRA_TEXT, text);
			startActivity(intent);
		}catch( Exception e ){

		}
	}
	/** ファイルディレクトリのパスを取得する */
	public String GetFilesDirectory()
	{
		return getFilesDir().getPath();
	}
	//****************************************
	// private / protected
	//****************************************
	private RelativeLayout mBaseLayout;
	/** テクスチャーアップ */
	private native void UploadTexture( int texId,  Bitmap bitmap );
	/** サーフェス作成 */
	private native void onNdkSurfaceCreated();
	/** サーフェス変更 */
	private native void onNdkSurfaceChanged(int width, int height);
	/** フレーム描画 */
	private native void onNdkSurfaceDrawFrame();
	/**終了処理*/
	private native void endActivity();
	/** アプリケーションフォーカス獲得 */
	private native void onApplicationGainedFocus();
	/** アプリケーションフォーカス喪失 */
	private native void onApplicationLostFocus();
	/** アプリケーション終了 */
	private native void onApplicationEnd();
	/** タッチイベント通知：開始 */
	private native void onTouchesBegan(int id, float x, float y);
	/** タッチイベント通知：終了 */
	private native void onTouchesEnded( int id, float x, float y );
	/** タッチイベント通知：移動 */
	private native void onTouchesMoved( int id, float x, float y );
	/** タッチイベント通知：キャンセル */
	private native void onTouchesCancelled( int id, float x, float y );
	/**OpenGLサーフェスを管理するView*/
	GLSurfaceView mGLSurfaceView;
	/**一時停止中か*/
	private volatile boolean onSuspend = false;
	//****************************************
	//	overrides...
	//****************************************
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

	    OutputStream out = null;

	    try{
	        // Rewrites a fixed version string to a file in the app files directory on every
	        // launch; on failure the stream is closed and the error dropped.
	        out = getApplicationContext().openFileOutput("app_version.dat" , MODE_WORLD_READABLE);

	        final String version = "1.0.0";
	        out.write(version.getBytes(), 0, version.getBytes().length);
	        out.close();
	    }catch(Exception e){
	        if(null != out)
	        {
	            try {
	                out.close();
	            } catch(Exception nope) {
	            }
	        }
	    }
		// Reset before the surface exists; the GL thread sets mSurfaceCreated later in
		// onSurfaceCreated.
		mIsInitScreenSize = false;
		mSurfaceCreated = false;
		mApplicationFinish = false;
		// アクティビティリザルトハンドラ
		mActivityResultHandlers = new ArrayList<IActivityResultHandler>();
		// ベースとなるレイアウトの生成
		mBaseLayout = new RelativeLayout( this );
		mBaseLayout.setId(1);
		mBaseLayout.setBackgroundColor( Color.rgb( 0, 0, 0 ) );
		mBaseLayout.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );
		// OpenGLサーフェスを管理するViewをベースレイアウトに追加
		mGLSurfaceView = new GLSurfaceView( this );
		// Setting the renderer starts the GL thread, which calls onSurfaceCreated,
		// onSurfaceChanged and onDrawFrame on this activity.
		mGLSurfaceView.setRenderer( this );
		// 準備されたViewをベースレイアウトに追加
		mBaseLayout.addView( mGLSurfaceView );
		// アクティビティのコンテントとしてベースレイアウトを設定
		this.setContentView( mBaseLayout );
		// Hardware volume keys adjust the music stream while this activity is in front.
		this.setVolumeControlStream( AudioManager.STREAM_MUSIC );
		// Published here for the static helpers such as openOfficialCommunity and CheckSuperUser;
		// the weak reference does not keep the activity alive.
		dqActivity.activityRef = new WeakReference<dqActivity>(this);
		mActivity = this;
		// 署名のハッシュを計算する処理
		try
		{
			// Feeds each signing certificate's bytes to its own SHA digest; a missing package or
			// algorithm only prints the exception.
			final PackageInfo info = getPackageManager().getPackageInfo("jp.co.solbevo.puzzle", PackageManager.GET_SIGNATURES);
			final Signature[] signatures = info.signatures;
			final int length = signatures.length;
			for (int i = 0; i < length; i++)
			{
				final Signature signature = signatures[i];
				MessageDigest md = null;
				md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
			}
		}
		catch(final PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		catch(final NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}

	}
	/** バックキーで終了確認ダイアログを表示する */
	@Override
	public boolean onKeyDown(int keycode, KeyEvent ev)
	{
		// The back key is consumed and a non-cancelable dialog shown; Yes only sets
		// mApplicationFinish, and the exit happens on the next drawn frame.
		if( keycode == KeyEvent.KEYCODE_BACK )
		{
			String mes = "";
			String replyy = "";
			String replyn = "";
			if("ja".equals(this.GetCurrentLanguage()))
			{
				mes = "アプリケーションを終了しますか？";
				replyy = "はい";
				replyn = "いいえ";
			}
			else
			{
				mes = "Do you want to exit ?";
				replyy = "Yes";
				replyn = "No";
			}
			new AlertDialog.Builder(this)
			.setMessage(mes)
			.setCancelable(false)
			.setPositiveButton(replyy, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
					// Set on the UI thread and read on the GL thread, which is why the field is
					// volatile.
					mApplicationFinish = true;
				}})
				.setNegativeButton(replyn, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int id){
						dialog.cancel();
					}
				}).show();
			return true;
		}
		// Other keys return false so default handling still applies.
		return false;
	}
	/** タッチイベントをNativeに通知する */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int eventAction = event.getActionMasked();
		final int count = event.getPointerCount();

		for (int ii = 0; ii < count; ii++)
		{
			final int id = event.getPointerId(ii);
			final float x = event.getX(ii);
			final float y = event.getY(ii);
			// DOWN and UP variants report only the pointer at getActionIndex, so fingers already
			// down are not sent again; MOVE and CANCEL report every pointer. Example: with two
			// fingers down and the second lifting, ACTION_POINTER_UP has action index 1 and only
			// that pointer's id reaches onTouchesEnded.
			switch (eventAction)
			{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_POINTER_DOWN:
					{
							if (id == event.getPointerId(event.getActionIndex()))
							{
									onTouchesBegan(id, x, y);
							}
					}
					break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
					{
							if (id == event.getPointerId(event.getActionIndex()))
							{
									onTouchesEnded(id, x, y);
							}
					}
					break;

					case MotionEvent.ACTION_MOVE:
					{
						onTouchesMoved(id, x, y);
					}			break;

					case MotionEvent.ACTION_CANCEL:
					{
						onTouchesCancelled(id, x, y);
					}break;

					default:break;

			}

		}

		// Returning true keeps the rest of each gesture coming to this activity.
		return true;
	}
	/*スリープ、ロックOFF状態復元ブロードキャスト*/
	BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		// Registered only by onResume while the lock screen shows; on unlock it runs the resume
		// steps onResume skipped.
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction();

			if(action.equals(Intent.ACTION_USER_PRESENT)) 
			{ 
				if(mSurfaceCreated){
					onApplicationGainedFocus();
				}
				onSuspend = false;
				mGLSurfaceView.onResume();

			}
		} 
	}; 
	/**
	 * Lets onPause unregister only a receiver that was registered, since unregistering an unknown
	 * receiver throws IllegalArgumentException.
	 */
	boolean mRegistReceiver = false;
	/* (非 Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause()
	{
		// Native focus loss is sent only after onSurfaceCreated has run.
		if(mSurfaceCreated){
			onApplicationLostFocus();
		}
		// Set before pausing the view so any frame the GL thread starts before it stops skips
		// native drawing.
		onSuspend = true;
		mGLSurfaceView.onPause();
		if(mRegistReceiver){
			unregisterReceiver(mReceiver);
			mRegistReceiver=false;
		}
		CAdMob.Pause();
		CAdjustManager.pause();
		super.onPause();
	}

	/* (非 Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		CAdMob.Resume();
		CAdjustManager.resume();
		final KeyguardManager keyguard = (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
		// While the keyguard is up the GL view stays paused and onSuspend stays true until
		// mReceiver sees ACTION_USER_PRESENT.
		final boolean isScreenLock = keyguard.inKeyguardRestrictedInputMode();
		if(isScreenLock)
		{
			//アンロックブロードキャスト設定
			final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
			registerReceiver(mReceiver, intentFilter);
			mRegistReceiver = true;
		}
		else
		{
			onSuspend = false;
			if(mSurfaceCreated){
				onApplicationGainedFocus();
			}
			mGLSurfaceView.onResume();
		}

		super.onResume();
	}
	/**
	 * Native shutdown runs before super.onDestroy, and the process is then killed, so no static
	 * state such as activityRef outlives the activity.
	 */
	@Override
	public void onDestroy()
	{
		//アプリケーションを終了
		endActivity();
		//CAdMob を破棄
		CAdMob.Destroy();		
		
		super.onDestroy();
		
		//プロセスをキルする
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/** サーフェスが作成された時 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set before the native call; onPause, onResume and mReceiver read it on the UI thread to
		// decide whether focus events may be sent.
		mSurfaceCreated = true;
		onNdkSurfaceCreated();
	}
	/** サーフェスが変更された時 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		onNdkSurfaceChanged( width, height );
	}
	/** サーフェスのフレームが変化した時 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// Native drawing is skipped while onSuspend is set, even if the GL thread still delivers a
		// frame.
		if( !onSuspend )
		{
			onNdkSurfaceDrawFrame();

			// After a completed frame, onApplicationEnd runs on the GL thread, then both flags are
			// cleared so no repeat end or later focus event reaches native code, and finish starts
			// teardown.
			if (mApplicationFinish) {
				// アプリケーション終了を通知
				onApplicationEnd();
				mApplicationFinish = false;
				mSurfaceCreated = false;
				finish();
			}
			

		}

	}
	/**
	 * Same object as this, used as the dialogs' context inside the runnables.
	 */
	private Activity mActivity;
	private ProgressDialog mProgress;
	private ProgressDialog mUnzipProgress;
	private CHttpAccess mAsyncGet;
	private boolean mIsInitScreenSize;
	private volatile boolean mSurfaceCreated;
	private volatile boolean mApplicationFinish;
	private List<IActivityResultHandler> mActivityResultHandlers;

	public int GetTotalMemory()
	{
		// Java heap currently reserved plus native heap size, in bytes, narrowed to int, so a
		// total past 2 GiB wraps to a negative number.
		return (int)(Runtime.getRuntime().totalMemory() + Debug.getNativeHeapSize());
	}
	public int GetUseMemory()
	{
		// Java heap in use plus native heap allocated, each narrowed to int separately before
		// adding.
		return (int)(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) + (int)(Debug.getNativeHeapAllocatedSize());
	}
	public int GetMaxMemory()
	{
		// Largest Java heap the runtime may grow to plus the current native heap size, narrowed as
		// above.
		return (int)(Runtime.getRuntime().maxMemory() + Debug.getNativeHeapSize());
	}
	
	/**
	 * Returns true at the first sign of root: an su command that starts, either of two superuser
	 * packages installed, a superuser APK or su binary at one of four fixed paths, or a
	 * /default.prop line marking the build insecure or debuggable; false only when every check
	 * fails.
	 */
	static boolean CheckSuperUser()
	{
	
	    try
	    {
	        // Success means only that exec did not throw IOException; the process is destroyed at
	        // once and its result never read.
	        Process process = Runtime.getRuntime().exec("su");
	        process.destroy();
	        return true;
	    } catch(IOException e) { }
	    try
	    {
	        // Needs activityRef to hold a live activity, as in openOfficialCommunity.
	        activityRef.get().getPackageManager().getApplicationInfo("eu.chainfire.supersu", PackageManager.GET_META_DATA);
	        return true;
	    } catch (final PackageManager.NameNotFoundException e) { }
	    try
	    {
	        activityRef.get().getPackageManager().getApplicationInfo("com.noshufou.android.su", PackageManager.GET_META_DATA);
	        return true;
	    } catch (final PackageManager.NameNotFoundException e) { }
	    
        File su = new File("/system/app/Superuser.apk");
        if(su.exists())
        {
            return true;
        }
        
        File su1 = new File("/system/bin/su");
        if(su1.exists())
        {
            return true;
        }
        
        File su2 = new File("/system/xbin/su");
        if(su2.exists())
        {
            return true;
        }
        
        File su3 = new File("/sbin/su");
        if(su3.exists())
        {
            return true;
        }
        
        
	    BufferedReader in = null;
	    try
	    {
	        in = new BufferedReader(new FileReader("/default.prop"));
	        // Lines starting with # are skipped; others must match exactly, so spaces around = or
	        // another value do not count.
	        for(String line = in.readLine(); line != null; line = in.readLine())
	        {
	            if(line.startsWith("#"))
	            {
	            }
	            else if(line.equals("ro.secure=0") || line.equals("ro.debuggable=1") || line.equals("persist.service.adb.enable=1"))
	            {
	                return true;
	            }
	        }
	    }
	    catch(IOException e) {}
	    finally
	    {
	    	// Closes the reader whether the loop returned, ended or threw, and any close error is
	    	// dropped.
	    	if(in!=null)
	    	{
		        try
		        {
		            in.close();
		        }
		        catch(IOException e){}
	    	}
	    	in = null;
	    }
	    return false;
	}	
}
