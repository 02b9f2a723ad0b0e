/*
 * Holds back frame drawing until Google Play services are reported available. onCreate runs the
 * check before setup. A failed check shows an error dialog whose result returns through
 * onActivityResult, which either enables drawing or checks again. Cancelling the dialog closes the
 * activity.
 */
package jp.co.solbevo.puzzle;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import norveNor.CAdjustManager;
import norveNor.dqActivity;

import javax.microedition.khronos.opengles.GL10;

public class AppActivity extends dqActivity
{
	/**
	 * Request code handed to the error dialog, so onActivityResult can tell that dialog's result
	 * apart from others.
	 */
	private static final int REQUEST = 9000;
	/**
	 * Starts false and is only ever set to true, so once drawing is enabled it stays enabled for
	 * this instance.
	 */
	private boolean mGooglePlayServicesAvailable = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		checkServiceAvailable();
		/*
		 * 初期化一式
		 */
		CAdjustManager.Setup();
	}

	@Override
    public void onDrawFrame(GL10 gl)
	{
		// Google Play 開発者サービスが使えるまでは描画しない
		if (mGooglePlayServicesAvailable)
		{
			super.onDrawFrame(gl);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (REQUEST == requestCode)
		{
			if (RESULT_OK == resultCode)
			{
				mGooglePlayServicesAvailable = true;
			}
			else
			{
				// Any result other than OK repeats the check, which may show the dialog again;
				// this repeats until services are available or the dialog is cancelled.
				checkServiceAvailable();
			}
		}
	}

	private void checkServiceAvailable()
	{
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode == ConnectionResult.SUCCESS)
		{
			mGooglePlayServicesAvailable = true;
		}
		else
		{
			final OnCancelListener listener = new OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{
					finish();
				}
			};
			final Dialog dialog = GooglePlayServicesUtil.getErrorDialog(
					resultCode, this, REQUEST, listener);
			dialog.show();
		}
	}
}
