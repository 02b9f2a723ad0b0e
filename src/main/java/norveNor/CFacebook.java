/*
 * Wraps a Facebook SDK session for login, a user_friends permission request, a feed-post dialog
 * and Graph requests for the user's friends and own profile. Each operation is started by one call
 * and reported through status fields that callers poll. m_login_status, m_permission_status and
 * m_status use 0 for none, 1 for processing, 2 for complete and 3 for failed. They are set to
 * processing when work starts and to complete or failed in SDK callbacks, with m_error giving the
 * reason. Send, RequestUserFriends and RequestMyInfo share m_status, so only one of them is
 * tracked at a time. The constructor installs a new active session and registers with dqActivity
 * so that activity results reach it; Dispose undoes the registration.
 */
package norveNor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CFacebook implements IActivityResultHandler {
	private int m_status;
	private int m_login_status;
	private int m_permission_status;
	private int m_error;
	/**
	 * m_userfriends is refilled on each successful friends response. m_myInfo is a single object
	 * that is overwritten in place.
	 */
	private ArrayList<UserInfo> m_userfriends;
	private UserInfo m_myInfo;
	/**
	 * Holds an id, a name and a square picture URL built from the id.
	 */
	public class UserInfo {
		public String user_id;
		public String user_name;
		public String user_image;
	}
	private static final int STATUS_NONE = 0;
	private static final int STATUS_PROCESSING = 1;
	private static final int STATUS_COMPLETE = 2;
	private static final int STATUS_FAILED = 3;
	private static final int LOGIN_STATUS_NONE = 0;
	private static final int LOGIN_STATUS_PROCESSING = 1;
	private static final int LOGIN_STATUS_COMPLETE = 2;
	private static final int LOGIN_STATUS_FAILED = 3;
    private static final int PERMISSION_STATUS_NONE = 0;
    private static final int PERMISSION_STATUS_PROCESSING = 1;
    private static final int PERMISSION_STATUS_COMPLETE = 2;
    private static final int PERMISSION_STATUS_FAILED = 3;
    /**
     * Permission ids accepted by RequestPermission and HasPermissions.
     */
    private static final int PERMISSIONS_PUBLISH_ACTIONS = 0;
    private static final int PERMISSIONS_USER_FRIENDS = 1;
	/**
	 * Reason codes written to m_error and read through GetError.
	 */
	private static final int ERROR_NONE = 0;
	private static final int ERROR_DISALLOWED = 1;
	private static final int ERROR_HAS_NOT_READ_PERMISSION = 2;
    private static final int ERROR_HAS_NOT_PUBLISH_PERMISSION = 3;
    private static final int ERROR_HAS_NOT_USER_FRIENDS_PERMISSION = 4;
	private static final int ERROR_DUPLICATE_STATUS_MESSAGE = 5;
	private static final int ERROR_UNKNOWN = 6;

	CFacebook() {
		m_status = STATUS_NONE;
		m_login_status = LOGIN_STATUS_NONE;
		m_permission_status = PERMISSION_STATUS_NONE;
		m_error = ERROR_NONE;
		m_userfriends = new ArrayList<UserInfo>();
		m_myInfo = new UserInfo();

		Session session = new Session( dqActivity.activityRef.get() );
		// The new session is still unopened. Every other method finds it through
		// Session.getActiveSession rather than through a field.
		Session.setActiveSession( session );

		// Registration routes activity results to handleActivityResult. Dispose must be called to
		// remove it.
		dqActivity.activityRef.get().AddActivityResultHandler( this );
	}

	void Dispose() {
		dqActivity.activityRef.get().RemoveActivityResultHandler( this );
	}

	@Override
	public boolean handleActivityResult(int reqcode, int result, Intent intent) {
		Session session = Session.getActiveSession();
		if( session != null ) {
			return session.onActivityResult( dqActivity.activityRef.get(), reqcode, result, intent );
		}
		else {
			return false;
		}
	}

	void Login() {
		// Uses the session-derived status, so calling Login while already logged in does nothing.
		if( GetLoginStatus() != LOGIN_STATUS_COMPLETE ) {
			m_login_status = LOGIN_STATUS_PROCESSING;
			m_error = ERROR_NONE;

			Session session = Session.getActiveSession();
        	// The active session is null after Logout, and closed after a failed or cancelled login.
        	// openActiveSession creates and opens a new session and may show login UI.
        	if( session == null || session.isClosed() ) {
    	    	Session.openActiveSession( dqActivity.activityRef.get(), true, new Session.StatusCallback() {
    	    		@Override
    	    		public void call( Session session, SessionState state, Exception exception ) {
    	    			// Any callback with an exception marks the login as failed for lack of
    	    			// read permission. Otherwise the login is marked complete.
    	    			if( exception != null ) {
    	    				m_login_status = LOGIN_STATUS_FAILED;
    	    				m_error = ERROR_HAS_NOT_READ_PERMISSION;
    	            	} else {
    	            		m_login_status = LOGIN_STATUS_COMPLETE;
    	            	}
            		}
            	});
            } else {
            	// An already open or still opening session leaves m_login_status at PROCESSING.
            	// GetLoginStatus still reports the right status because it reads the session itself.
            	if( !session.isOpened() && session.getState() != SessionState.OPENING ) {
		        	// Reached only for a session that is neither opened nor opening and not
		        	// closed, such as the one the constructor creates.
		        	session.openForRead( new Session.OpenRequest(dqActivity.activityRef.get())
		    			.setCallback(new Session.StatusCallback() {
							@Override
							public void call(Session session, SessionState state, Exception exception) {
		    	    			if( exception != null ) {
		    	    				m_login_status = LOGIN_STATUS_FAILED;
		    	    				m_error = ERROR_HAS_NOT_READ_PERMISSION;
		    	            	} else {
		    	            		m_login_status = LOGIN_STATUS_COMPLETE;
		    	            	}
							}
		    			})
		        	);
            	}
        	}
		}
	}

	void Logout() {
		Session session = Session.getActiveSession();
		if( session != null ) {
			// The cached token is also cleared, so the next Login must sign in again. Nulling the
			// active session sends that Login down the openActiveSession path.
			session.closeAndClearTokenInformation();
			Session.setActiveSession( null );
		}
		m_login_status = LOGIN_STATUS_NONE;
	}

	/**
	 * Derives the status from the session. No session gives 0 and an opened session gives 2. A
	 * session that is opening gives 1. Otherwise the stored value is returned, except that a
	 * stored 2 becomes 3. For example, if login completed and the session later closed, this
	 * returns 3.
	 */
	int GetLoginStatus() {
		int result = LOGIN_STATUS_COMPLETE;

		Session session = Session.getActiveSession();
		if( session != null ) {
			if( !session.isOpened() ) {
				if( session.getState() == SessionState.OPENING ) {
					result = LOGIN_STATUS_PROCESSING;
				} else {
					if( m_login_status == LOGIN_STATUS_COMPLETE ) {
						result = LOGIN_STATUS_FAILED; //Paused
					} else {
						result = m_login_status;
					}
				}
			}
		} else {
			result = LOGIN_STATUS_NONE;
		}

		return result;
	}

	void RequestPermission( final int permission ) {
		Session session = Session.getActiveSession();
		// No session, or a closed one, reports ERROR_HAS_NOT_PUBLISH_PERMISSION whichever
		// permission was asked for.
		if( session == null || !session.isOpened() ) {
			m_permission_status = PERMISSION_STATUS_FAILED;
			m_error = ERROR_HAS_NOT_PUBLISH_PERMISSION;
			return;
		}

		m_error = ERROR_NONE;
		// A permission already held completes at once without a request.
		if( HasPermissions( permission ) == true ) {
			m_permission_status = PERMISSION_STATUS_COMPLETE;
			m_error = ERROR_NONE;
			return;
		} else {
			m_permission_status = PERMISSION_STATUS_PROCESSING;
			m_error = ERROR_NONE;
		}

		switch( permission ) {
		case PERMISSIONS_PUBLISH_ACTIONS:
			m_permission_status = PERMISSION_STATUS_COMPLETE;
			break;
		case PERMISSIONS_USER_FRIENDS:
			// The SDK shows a permission dialog. Its result returns through handleActivityResult,
			// and then this callback sets the status.
			session.requestNewReadPermissions( new Session.NewPermissionsRequest( dqActivity.activityRef.get(), Arrays.asList("user_friends") )
        		.setCallback(new Session.StatusCallback() {
					@Override
					public void call(Session session,SessionState state,Exception exception) {
						if( exception != null ) {
		    				m_permission_status = PERMISSION_STATUS_FAILED;
		    				m_error = ERROR_HAS_NOT_USER_FRIENDS_PERMISSION;
		            	} else {
        					m_permission_status = PERMISSION_STATUS_COMPLETE;
		            	}
					}
				})
        	);
			break;
		// An unknown id leaves m_permission_status at 1 and makes no request.
		default:
			break;
		}
	}

	/**
	 * Returns false unless logged in. For user_friends it checks the session's granted list, and
	 * any unknown id gives false.
	 */
	boolean HasPermissions( int permission ) {
		boolean result = false;
		if( GetLoginStatus() == LOGIN_STATUS_COMPLETE ) {
			Session session = Session.getActiveSession();
			switch( permission ) {
			case PERMISSIONS_PUBLISH_ACTIONS:
				// publish permission is always treated as granted
				result = true;
				break;
			case PERMISSIONS_USER_FRIENDS:
				result = session.getPermissions().contains( "user_friends" );
				break;
			default:
				result = false;
			}
		}

		return result;
	}

	int GetPermissionStatus() {
		return m_permission_status;
	}

	void Send( final String msg, final String imagename ) {
		// HasPermissions returns true for publish actions whenever the user is logged in, so this
		// condition reduces to the login check.
		if( (GetLoginStatus()==LOGIN_STATUS_COMPLETE) && HasPermissions( PERMISSIONS_PUBLISH_ACTIONS ) ) {
			m_status = STATUS_PROCESSING;
			m_error = ERROR_NONE;

			dqActivity.activityRef.get().runOnUiThread(new Runnable() {
				public void run() {
					Session session = Session.getActiveSession();

					Activity activity_ = dqActivity.activityRef.get();
					Resources res = activity_.getResources();

					//Set parameters
					Bundle postParams = new Bundle();

					// If the package lookup fails, name stays null, and the post's name and
					// caption are null.
					String name = null;
					final PackageManager mgr = activity_.getPackageManager();
					try {
						ApplicationInfo app_info = mgr.getApplicationInfo( activity_.getPackageName(), 0 );
						name = (String) mgr.getApplicationLabel( app_info );
					} catch ( PackageManager.NameNotFoundException e ) {
					}

					postParams.putString( "name", name );
					postParams.putString( "caption", name );
					// The app_id string resource is looked up by name at runtime. If it is
					// missing, getIdentifier returns 0 and getString throws
					// Resources.NotFoundException.
					postParams.putString( "link", "https://www.facebook.com/games/?app_id=" + res.getString( res.getIdentifier( "app_id", "string", activity_.getPackageName() ) ) );
					postParams.putString( "picture", "http://assets.example/app/dat/Icon@2x.png" );
					postParams.putString( "description", msg );

					WebDialog dialog = new WebDialog.FeedDialogBuilder( activity_, session, postParams )
							.setOnCompleteListener( new WebDialog.OnCompleteListener() {
								@Override
								public void onComplete( Bundle values, FacebookException error ) {
									if( error != null ) {
										m_status = STATUS_FAILED;
										m_error = ERROR_UNKNOWN;
									} else {
										final String postId = values.getString( "post_id" );
										// A completion without an error but also without a post_id
										// counts as a failure.
										if( postId != null ) {
											m_status = STATUS_COMPLETE;
										} else {
											m_status = STATUS_FAILED;
											m_error = ERROR_UNKNOWN;
										}
									}
								}
							})
							.build();

					dialog.show();
				}
            });
		} else {
			m_status = STATUS_FAILED;
			m_error = ERROR_UNKNOWN;
		}
	}

	void RequestUserFriends() {
		// Needs user_friends to have been granted first, for example through RequestPermission(1).
		if( (GetLoginStatus()==LOGIN_STATUS_COMPLETE) && HasPermissions( PERMISSIONS_USER_FRIENDS ) ) {
			m_status = STATUS_PROCESSING;
			m_error = ERROR_NONE;

			dqActivity.activityRef.get().runOnUiThread(new Runnable() {
				public void run() {
					Session session = Session.getActiveSession();
					Request req = Request.newGraphPathRequest( session, "me/friends",
							new Request.Callback() {
								@Override
								public void onCompleted( Response response ) {
									if( response.getError() == null ) {
										GraphMultiResult gmr = response.getGraphObjectAs( GraphMultiResult.class );
										final List<GraphObject> friends = gmr.getData();

										// The list is cleared only on success, so a failed request
										// keeps the previous list, and a refill never duplicates
										// entries.
										m_userfriends.clear();
										for( int i = 0; i < friends.size(); ++i ) {
											GraphObject user = friends.get(i);
											JSONObject jsonUser = user.getInnerJSONObject();

											UserInfo work = new UserInfo();
											// If a field is missing, the JSONException leaves the
											// later fields null, but the entry is still added. For
											// example, a missing name gives an id with a null name
											// and a null image.
											try {
												work.user_id    = jsonUser.getString("id");
												work.user_name  = jsonUser.getString("name");
												work.user_image = "https://graph.facebook.com/" + jsonUser.getString("id")+"/picture?type=square";
											} catch ( JSONException e ) {
												e.printStackTrace();
											}
											m_userfriends.add( work );
										}

							            m_status = STATUS_COMPLETE;
									} else {
										//Error
										m_status = STATUS_FAILED;
										m_error = ERROR_UNKNOWN;
									}
								}
	        		});

					//Requested fields
					Set<String> fields = new HashSet<String>();
					String[] requiredFields = new String[] { "id", "name" };
					fields.addAll( Arrays.asList(requiredFields) );
					Bundle parameters = req.getParameters();
					// Limits the response to id and name, joined with commas, for example
					// "id,name" in set order.
					parameters.putString( "fields", TextUtils.join(",", fields) );
					req.setParameters( parameters );

					//execute
					req.executeAsync();
				}
			});
		}
		else {
			m_status = STATUS_FAILED;
			m_error = ERROR_UNKNOWN;
		}
	}

	/**
	 * toArray returns a new array, so later refills do not change an array already returned.
	 */
	Object[] GetUserFriends() {
		return m_userfriends.toArray();
	}


	void RequestMyInfo() {
		// Like RequestUserFriends, this requires login and the user_friends permission.
		if( (GetLoginStatus()==LOGIN_STATUS_COMPLETE) && HasPermissions( PERMISSIONS_USER_FRIENDS ) ) {
			m_status = STATUS_PROCESSING;
			m_error = ERROR_NONE;

			dqActivity.activityRef.get().runOnUiThread(new Runnable() {
				public void run() {
					Session session = Session.getActiveSession();
					Request req = Request.newGraphPathRequest( session, "me",
							new Request.Callback() {
								@Override
								public void onCompleted( Response response ) {
									if( response.getError() != null ) {
										m_status = STATUS_FAILED;
										m_error = ERROR_UNKNOWN;
									} else {
										GraphObject myinfo = response.getGraphObject();

										// The fields are cleared first, so a failed parse leaves
										// nulls rather than the previous user's values.
										m_myInfo.user_id    = null;
										m_myInfo.user_name  = null;
										m_myInfo.user_image = null;

										JSONObject jsonUser = myinfo.getInnerJSONObject();
										try {
											m_myInfo.user_id    = jsonUser.getString("id");
											m_myInfo.user_name  = jsonUser.getString("name");
											m_myInfo.user_image = "https://graph.facebook.com/" + jsonUser.getString("id")+"/picture?type=square";
										} catch ( JSONException e ) {
											e.printStackTrace();
										}

										m_status = STATUS_COMPLETE;
									}
								}
	        		});

					//Requested fields
					Set<String> fields = new HashSet<String>();
					String[] requiredFields = new String[] { "id", "name" };
					fields.addAll( Arrays.asList(requiredFields) );
					Bundle parameters = req.getParameters();
					parameters.putString( "fields", TextUtils.join(",", fields) );
					req.setParameters( parameters );

					//execute
					req.executeAsync();
				}
			});
		}
		else {
			m_status = STATUS_FAILED;
			m_error = ERROR_UNKNOWN;
		}
	}

	/**
	 * Returns the same UserInfo instance every time, so a caller holding it sees later updates.
	 */
	Object GetMyInfo() {
		return m_myInfo;
	}


	/**
	 * The last value written by Send, RequestUserFriends or RequestMyInfo, whichever ran last.
	 */
	int GetStatus() {
		return m_status;
	}

	int GetError() {
		return m_error;
	}
}
