/*
 * Downloads categories, currencies, preferences, projects, sub-users and a subscription token from
 * the sync server with Volley GET requests, and passes the returned data arrays to the matching DB
 * sync method. Each public fetch first checks state captured in the constructor (the finish value,
 * connectivity, login) and then builds a URL from identifiers held by Utilities. It queues the
 * request and returns at once. The success handler checks the response status and hands the data
 * array to DB, which reports through the caller's listener. Error paths show a dialog or toast and
 * report false. The showDialog flag is shared by the category, project and categories-offline
 * paths, so together they raise at most one dialog per instance.
 */
package mic.app.gastosdecompras.json;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import mic.app.gastosdecompras.R;
import mic.app.gastosdecompras.files.DatabaseV2;
import mic.app.gastosdecompras.utils.CustomDialog;
import mic.app.gastosdecompras.utils.NetworkState;
import mic.app.gastosdecompras.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetData extends Services {

    private static final String TAG = "GET-DATA";
    private final Context context;
    private final RequestQueue queue;
    private final DB db;
    private final Utilities utilities;
    /**
     * Read once in the constructor, so a later change to the stored finish value does not affect
     * this instance.
     */
    private final int finish;
    /**
     * Connectivity is sampled once at construction; create a new GetData to pick up a changed
     * network state.
     */
    private final boolean isOnline;
    private final CustomDialog dialog;
    private final boolean isLogged;
    /**
     * Set after the first dialog on the category and project paths and never cleared, so later
     * failures on those paths only report false through the listener.
     */
    private boolean showDialog = false;

    /**
     * Value that getStatus must return for a response to count as successful; any other status
     * takes the failure branch.
     */
    private static final int SUCCESS = 1;

    public GetData( Context context ) {
        Log.i( TAG, "getData()" );
        this.context = context;
        // HurlStack calls UrlJson.serverUrl on every request URL before opening the connection, so
        // the literal URLs below are what get rewritten, not necessarily what is sent.
        queue = Volley.newRequestQueue( context, new HurlStack(UrlJson::serverUrl) );
        db = new DB( new DatabaseV2( context ), context );
        utilities = new Utilities( context );
        finish = utilities.getFinish();
        isOnline = new NetworkState( context ).isOnline();
        dialog = new CustomDialog( context );
        // Login state is captured here as well as read live through utilities.isLogged() in the
        // fetch methods.
        isLogged = new Utilities( context ).isLogged();
    }

    public void getDataCategories( Services.OnFinished listener ) {
        logInfo( "getDataCategories()" );

        // Both the login snapshot and finish == 0 must hold; otherwise the method returns without
        // calling the listener.
        if ( isLogged && ( finish == 0 ) ) {
            if ( !isOnline ) {
                if ( !showDialog ) {
                    dialog.createDialog( R.string.not_internet, "", R.layout.dialog_attention );
                    showDialog = true;
                }
                listener.onFinish( false );

            } else {
                // Login is checked again live, because the snapshot from the constructor may be
                // out of date.
                if ( utilities.isLogged() ) {
                    String url = "https://sync.example/release/JSON/sync/getData.php?get=categories&fk_subscription=" + utilities.getFkSubscription();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, response -> categoriesSuccess( listener, response ),
                            error -> categoriesError( listener, error ) );

                    queue.add( jsonObjectRequest );
                } else {
                    listener.onFinish( false );
                }

            }
        }
    }

    void categoriesSuccess( Services.OnFinished listener, JSONObject response ) {
        if ( getStatus( response ) == SUCCESS ) {

            JSONArray jsonArray = getDataArray( response );

            // The listener's result comes from DB.syncCategories, not from this class.
            db.syncCategories( jsonArray, listener );

        } else {
            if ( !showDialog ) {
                dialog.createDialog( R.string.server_error, getMessage( response ), R.layout.dialog_attention );
                showDialog = true;
            }
            listener.onFinish( false );
        }
    }

    void categoriesError( Services.OnFinished listener, VolleyError error ) {
        if ( !showDialog ) {
            // String concatenation turns a null Volley message into the text "null" instead of
            // throwing.
            dialog.createDialog( R.string.server_error, "" + error.getMessage(), R.layout.dialog_attention );
            showDialog = true;
        }
        logError( TAG, error );
        listener.onFinish( false );
    }

    /**
     * Unlike the other fetches, this one has no finish or login check and the URL carries no user
     * identifier, so it runs in any state.
     */
    public void getDataCurrencies( Services.OnFinished listener ) {
        logInfo( "getDataCurrencies()" );

        if ( !isOnline ) {
            String message = context.getString( R.string.not_internet );
            // Going offline here shows a toast rather than a dialog and does not touch showDialog.
            showToast( context, message );
            listener.onFinish( false );
        } else {
            String url = "https://sync.example/release/JSON/sync/getData.php?get=currencies";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, response -> currenciesSuccess( listener, response ),
                    error -> currenciesError( listener, error ) );

            queue.add( jsonObjectRequest );
        }

    }

    void currenciesSuccess( Services.OnFinished listener, JSONObject response ) {
        logInfo( "" + response );

        if ( getStatus( response ) == SUCCESS ) {

            JSONArray jsonArray = getDataArray( response );

            db.syncCurrencies( jsonArray, listener );

        } else {
            // A non-success status reports false with no dialog, unlike the category and project
            // paths.
            listener.onFinish( false );
        }
    }

    void currenciesError( Services.OnFinished listener, VolleyError error ) {
        // Always opens a dialog, whatever the value of showDialog, and does not set it.
        dialog.createDialog( R.string.title_error, "" + error.getMessage(), R.layout.dialog_attention );
        logInfo( "" + error.getMessage() );
        listener.onFinish( false );
    }

    public void getDataPreferences( Services.OnFinished listener ) {
        logInfo( "getDataPreferences" );

        // When finish is not 0, nothing is queued and the listener is never called.
        if ( finish == 0 ) {

            if ( !isOnline ) {
                dialog.createDialog( R.string.not_internet, "", R.layout.dialog_attention );
                listener.onFinish( false );

            } else {
                if ( utilities.isLogged() ) {
                    String url;

                    // Owners are looked up by fk_user from getPkUser; every other logged-in user
                    // is looked up by fk_sub_user from getPkSubUser.
                    if ( utilities.isOwner() ) {

                        url = "https://sync.example/release/JSON/sync/getData.php?get=preferences&" + "fk_user=" + utilities.getPkUser();
                    } else {
                        url = "https://sync.example/release/JSON/sync/getData.php?get=preferences&" + "fk_sub_user=" + utilities.getPkSubUser();
                    }

                    logInfo( url );

                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, response -> preferencesSuccess( listener, response ),
                            error -> preferencesError( listener, error ) );

                    queue.add( jsonObjectRequest );
                } else {
                    listener.onFinish( false );
                }
            }
        }
    }

    void preferencesSuccess( Services.OnFinished listener, JSONObject response ) {
        if ( getStatus( response ) == SUCCESS ) {

            JSONArray jsonArray = getDataArray( response );

            // Whatever the sync result, the preferences step reports success
            db.syncPreferences( jsonArray, result -> listener.onFinish( true ) );

        } else {
            listener.onFinish( false );
        }
    }

    void preferencesError( Services.OnFinished listener, VolleyError error ) {
        // Shown every time, without checking or setting showDialog.
        dialog.createDialog( R.string.server_error, "" + error.getMessage(), R.layout.dialog_attention );
        logError( TAG, error );
        listener.onFinish( false );
    }

    public void getDataProjects( Services.OnFinished listener ) {
        logInfo( "getDataProjects()" );

        // As with categories, finish must be 0 or the listener is never called, but there is no
        // login-snapshot check here; only the live isLogged() is consulted.
        if ( finish == 0 ) {

            if ( !isOnline ) {
                if ( !showDialog ) {
                    dialog.createDialog( R.string.not_internet, "", R.layout.dialog_attention );
                    showDialog = true;
                }
                listener.onFinish( false );
            } else {
                if ( utilities.isLogged() ) {
                    String url = "https://sync.example/release/JSON/sync/getData.php?get=projects&fk_subscription=" + utilities.getFkSubscription();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, response -> projectsSuccess( listener, response ),
                            error -> projectsError( listener, error ) );

                    queue.add( jsonObjectRequest );
                } else {
                    listener.onFinish( false );
                }
            }
        }
    }

    void projectsSuccess( Services.OnFinished listener, JSONObject response ) {
        if ( getStatus( response ) == SUCCESS ) {

            JSONArray jsonArray = getDataArray( response );
            // The fixed false is passed as the second argument of syncProjects; getDataSubUsers
            // forwards the caller's own flag in that position instead.
            db.syncProjects( jsonArray, false, listener );

        } else {
            if ( !showDialog ) {
                dialog.createDialog( R.string.server_error, getMessage( response ), R.layout.dialog_attention );
                showDialog = true;
            }
            listener.onFinish( false );
        }
    }

    void projectsError( Services.OnFinished listener, VolleyError error ) {
        if ( !showDialog ) {
            dialog.createDialog( R.string.server_error, "" + error.getMessage(), R.layout.dialog_attention );
            showDialog = true;
        }
        logError( TAG, error );
        listener.onFinish( false );
    }

    /**
     * keepLocal is passed unchanged to DB.syncSubUsers. The listener is not called when finish is
     * not 0.
     */
    public void getDataSubUsers( boolean keepLocal, Services.OnFinished listener ) {
        logInfo( "getDataProjects()" );

        if ( finish == 0 ) {

            if ( !isOnline ) {
                dialog.createDialog( R.string.not_internet, "", R.layout.dialog_attention );
                listener.onFinish( false );
            } else {
                if ( utilities.isLogged() ) {
                    String url = "https://sync.example/release/JSON/sync/getData.php?get=sub_users&fk_subscription=" + utilities.getFkSubscription();
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, response -> subUsersSuccess( keepLocal, listener, response ),
                            error -> subUsersError( listener, error ) );

                    queue.add( jsonObjectRequest );
                } else {
                    listener.onFinish( false );
                }
            }
        }
    }

    void subUsersSuccess( boolean keepLocal, Services.OnFinished listener, JSONObject response ) {
        if ( getStatus( response ) == SUCCESS ) {

            JSONArray jsonArray = getDataArray( response );
            db.syncSubUsers( jsonArray, keepLocal, listener );

        } else {
            // Status failures report false silently, while network errors below show a dialog.
            listener.onFinish( false );
        }
    }

    void subUsersError( Services.OnFinished listener, VolleyError error ) {
        dialog.createDialog( R.string.title_error, "" + error.getMessage(), R.layout.dialog_attention );
        logError( TAG, error );
        listener.onFinish( false );
    }

    /**
     * Runs without checking finish, connectivity or login. The callback gets the token on success
     * and an empty string on a network error. It is not called at all when the server answers with
     * a non-success status.
     */
    public void getDataSubscription( finishRequest callback ) {
        // Logs the user key, while the request below is keyed by the subscription.
        Log.i( TAG, "getDataSubscription() "  + utilities.getPkUser() );

        // The server parameter is pk_subscription, but its value comes from getFkSubscription.
        String url = "https://sync.example/release/JSON/sync/getData.php?get=subscription&pk_subscription=" + utilities.getFkSubscription();

        Log.i( TAG, "url: " + url );

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest( Request.Method.GET, url, null, response -> {

            Log.i( TAG, "getDataSubscription: " + response );

            if ( getStatus( response ) == SUCCESS ) {

                JSONArray jsonArray = getDataArray( response );
                // Only the token field of the first element of the data array is used; any further
                // elements are ignored.
                String token = getStringOfFirst( jsonArray, "token" );
                callback.request( token );
            }

        }, error -> {
            Log.e( TAG, "getDataSubscription: " + error );
            // An empty string signals failure, so callers cannot tell it apart from a server that
            // returned an empty token.
            callback.request( "" );
        } );

        queue.add( jsonObjectRequest );
    }

    /**
     * Single-method callback used only by getDataSubscription to hand back the token string.
     */
    public interface finishRequest {
        void request( String token );
    }
}
