package com.fenrotro.cloudmusic.network;

import com.squareup.otto.Bus;
import com.fenrotro.cloudmusic.Config;
import com.fenrotro.cloudmusic.network.model.ResponseBaseApi;
import com.fenrotro.cloudmusic.network.model.ResponseError;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseMetadataDropBox;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseDeltaGoogleDrive;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseFilesGoogleDrive;
import com.fenrotro.cloudmusic.network.model.googledrive.ResponseStartPageTokenGoogleDrive;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseDeltaOneDrive;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseMetadataOneDrive;
import com.fenrotro.cloudmusic.network.model.onedrive.ResponseRefreshTokenOneDrive;
import com.fenrotro.cloudmusic.ui.listeners.DropboxDeltaListeners;
import com.fenrotro.cloudmusic.ui.listeners.DropboxMetaListeners;
import com.fenrotro.cloudmusic.ui.listeners.GoogleDriveFilesListeners;
import com.fenrotro.cloudmusic.ui.listeners.GoogleDriveTokenListeners;
import com.fenrotro.cloudmusic.ui.listeners.OneDriveDeltaListeners;
import com.fenrotro.cloudmusic.ui.listeners.OneDriveMetaListeners;
import com.fenrotro.cloudmusic.ui.listeners.OneDriveRefreshTokenListeners;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Wraps the Retrofit services for each cloud store. Results reach callers in one of two ways:
 * through a listener passed per call, or, for NetworkCallback calls, as events posted on the bus.
 */
public class ApiManager {

    private Bus mBus;
    private DropboxNetworkService mDropboxNetworkService;
    private OneDriveNetworkService mOneDriveNetworkService;
    private OneDriveAuthenticationService mOneDriveAuthenticationService;
    private GoogleDriveNetworkService mGoogleDriveNetworkService;
    private DropboxDownloadNetworkService downloadDropboxNetworkService;
    private BoxDownloadNetworkService downloadBoxNetworkService;



    /**
     * These getters let callers start download calls directly, so those results bypass both the
     * listeners and the bus.
     */
    public DropboxDownloadNetworkService getDownloadDropboxNetworkService() {
        return downloadDropboxNetworkService;
    }

    public GoogleDriveNetworkService getmGoogleDriveNetworkService() {
        return mGoogleDriveNetworkService;
    }

    public OneDriveNetworkService getmOneDriveNetworkService() {
        return mOneDriveNetworkService;
    }

    public BoxDownloadNetworkService getDownloadBoxNetworkService() {
        return downloadBoxNetworkService;
    }



    /**
     * The services are built and configured elsewhere. The bus is used only by NetworkCallback.
     */
    public ApiManager(DropboxNetworkService mDropboxNetworkService,
                      OneDriveNetworkService mOneDriveNetworkService,
                      OneDriveAuthenticationService mOneDriveAuthenticationService,
                      GoogleDriveNetworkService mGoogleDriveNetworkService,
                      DropboxDownloadNetworkService downloadDropboxNetworkService,
                      BoxDownloadNetworkService downloadBoxNetworkService,
                      Bus bus) {

        this.mDropboxNetworkService = mDropboxNetworkService;
        this.mOneDriveNetworkService = mOneDriveNetworkService;
        this.mOneDriveAuthenticationService = mOneDriveAuthenticationService;
        this.mGoogleDriveNetworkService = mGoogleDriveNetworkService;
        this.downloadDropboxNetworkService = downloadDropboxNetworkService;
        this.downloadBoxNetworkService = downloadBoxNetworkService;
        this.mBus = bus;
    }

    public void getDropBoxDelta(String tag) {

        DropBoxDelta dropBoxDelta = new DropBoxDelta();
        dropBoxDelta.setPath("");

        Call<ResponseDeltaDropBox> call = mDropboxNetworkService.delta(dropBoxDelta);

        call.enqueue(new NetworkCallback<ResponseDeltaDropBox>(tag));
    }

    public void getDropBoxDownloadFile(String tag) {
    }


    public interface DropboxNetworkService{

        /**
         * Paths have no leading slash, so Retrofit resolves them under each service's base URL,
         * which must end in a slash.
         */
        @POST("2/files/list_folder")
        Call<ResponseDeltaDropBox> delta(@Body DropBoxDelta dropBoxDelta);

        @POST("2/files/list_folder/continue")
        Call<ResponseDeltaDropBox> deltaWithCursor(@Body DropBoxDeltaCursor dropBoxDelta);

        @POST("2/files/get_temporary_link")
        Call<ResponseMetadataDropBox> metadata(@Body DropBoxDelta path);


    }

    public interface OneDriveNetworkService {

        @GET("v1.0/drive/root/children")
        Call<ResponseDeltaOneDrive> delta();

        /**
         * A null token is left out of the query entirely.
         */
        @GET("v1.0/drive/root:/:/view.delta")
        @Headers("Accept: application/json")
        Call<ResponseDeltaOneDrive> delta(@Query("token") String token);


        /**
         * Despite the name, this takes a folder item id and lists that folder's children. It is
         * the same request as getfolderitems, parsed as a delta response.
         */
        @GET("v1.0/drive/items/{itemId}/children")
        Call<ResponseDeltaOneDrive> deltaWithCursor(@Path("itemId") String itemId);

        @GET("v1.0/drive/items/{itemId}/children")
        @Headers("Accept: application/json")
        Call<ResponseMetadataOneDrive> getfolderitems(@Path("itemId") String itemId);


        @GET("v1.0/drive/items/{itemId}")
        @Headers("Accept: application/json")
        Call<ResponseMetadataOneDrive> metadata(@Path("itemId") String itemId);



        @GET("v1.0/drive/items/{itemId}/content")
        Call<ResponseBody> downloadOneDriveFile(@Path("itemId") String itemId);




    }

    /**
     * This request has no body. The caller supplies every header the download needs, including the
     * one carrying its arguments.
     */
    public interface DropboxDownloadNetworkService {
        @POST("2/files/download")
        Call<ResponseBody> downloadFiles(@HeaderMap Map<String, String> headers);
    }

    public interface BoxDownloadNetworkService {
        @GET("2.0/files/{file_id}/content")
        Call<ResponseBody> downloadFiles(@Path("file_id") String fileid);
    }



    public void getDropBoxDeltaNew(String path, final DropboxDeltaListeners callback) {

        DropBoxDelta dropBoxDelta = new DropBoxDelta();
        dropBoxDelta.setPath(path);

        Call<ResponseDeltaDropBox> call = mDropboxNetworkService.delta(dropBoxDelta);
        call.enqueue(new Callback<ResponseDeltaDropBox>() {
            @Override
            public void onResponse(Call<ResponseDeltaDropBox> call, Response<ResponseDeltaDropBox> response) {
                // The listener gets both bodies and must check which one is null. On a 2xx reply
                // errorBody() is null; on any other status body() is null. HTTP errors therefore
                // arrive here, not in onDataFailure.
                callback.onDatSuccess(response.body(),response.errorBody());
            }

            @Override
            public void onFailure(Call<ResponseDeltaDropBox> call, Throwable t) {
                // Only transport, cancellation and parse failures land here, and getMessage() can
                // be null.
                callback.onDataFailure(t.getMessage());
            }
        });
    }



    public void getDropBoxDeltaWithCursor(String path, final DropboxDeltaListeners callback){

        DropBoxDeltaCursor dropBoxDelta = new DropBoxDeltaCursor();
        // The argument named path is sent as a cursor returned by an earlier list_folder or
        // continue call, not as a folder path.
        dropBoxDelta.setCursor(path);

        Call<ResponseDeltaDropBox> call = mDropboxNetworkService.deltaWithCursor(dropBoxDelta);
        call.enqueue(new Callback<ResponseDeltaDropBox>() {
            @Override
            public void onResponse(Call<ResponseDeltaDropBox> call, Response<ResponseDeltaDropBox> response) {
                callback.onDatSuccess(response.body(),response.errorBody());

            }

            @Override
            public void onFailure(Call<ResponseDeltaDropBox> call, Throwable t) {

                callback.onDataFailure(t.getMessage());
            }
        });

    }

    public void getDropBoxDelta(String tag, String cursor) {


        DropBoxDeltaCursor dropBoxDelta = new DropBoxDeltaCursor();
        dropBoxDelta.setCursor(cursor);

        Call<ResponseDeltaDropBox> call = mDropboxNetworkService.deltaWithCursor(dropBoxDelta);

        call.enqueue(new NetworkCallback<ResponseDeltaDropBox>(tag));

    }


    private class DropBoxDeltaCursor {
        private String cursor  = "";

        public void setCursor(String cursor) {
            this.cursor = cursor;
        }
    }

    private class DropBoxDelta {
        private String path  = "";

        public void setPath(String path) {
            this.path = path;
        }
    }


    public void getDropBoxStreamableUrl(String tag, String path) {

        DropBoxDelta dropBoxDelta = new DropBoxDelta();
        dropBoxDelta.setPath(path);


        Call<ResponseMetadataDropBox> call = mDropboxNetworkService.metadata(dropBoxDelta);

        // The result goes to bus subscribers, not a listener. They match it by type and by this
        // tag.
        call.enqueue(new NetworkCallback<>(tag));

    }

    public void getStreamForDropbox( String path,final DropboxMetaListeners callback) {

        DropBoxDelta dropBoxDelta = new DropBoxDelta();
        dropBoxDelta.setPath(path);

        Call<ResponseMetadataDropBox> call = mDropboxNetworkService.metadata(dropBoxDelta);

        call.enqueue(new Callback<ResponseMetadataDropBox>() {
            @Override
            public void onResponse(Call<ResponseMetadataDropBox> call, Response<ResponseMetadataDropBox> response) {
                callback.onDatSuccess(response.body(),response.errorBody());
            }

            @Override
            public void onFailure(Call<ResponseMetadataDropBox> call, Throwable t) {
                    callback.onDataFailure(t.getMessage());
            }
        });

    }

    /**
     * Lists the children of the drive root; no token is sent.
     */
    public void getOneDriveDeltaNew(String tag, final OneDriveDeltaListeners callback) {

        Call<ResponseDeltaOneDrive> call = mOneDriveNetworkService.delta();

        call.enqueue(new Callback<ResponseDeltaOneDrive>() {
            @Override
            public void onResponse(Call<ResponseDeltaOneDrive> call, Response<ResponseDeltaOneDrive> response) {
                callback.onDatSuccess(response.body(),response.errorBody());
            }

            @Override
            public void onFailure(Call<ResponseDeltaOneDrive> call, Throwable t) {
                callback.onDataFailure(t.getMessage());
            }
        });

    }

    /**
     * The cursor argument is used as a folder item id. A null value makes Retrofit throw from the
     * service call, before anything is enqueued.
     */
    public void getOneDriveDeltaWithCursor(String cursor, final OneDriveDeltaListeners callback) {

        Call<ResponseDeltaOneDrive> call = mOneDriveNetworkService.deltaWithCursor(cursor);

        call.enqueue(new Callback<ResponseDeltaOneDrive>() {
            @Override
            public void onResponse(Call<ResponseDeltaOneDrive> call, Response<ResponseDeltaOneDrive> response) {

                callback.onDatSuccess(response.body(),response.errorBody());

            }

            @Override
            public void onFailure(Call<ResponseDeltaOneDrive> call, Throwable t) {

                callback.onDataFailure(t.getMessage());
            }
        });

    }

    public void getOneDriveDelta(String tag, String token, final OneDriveDeltaListeners callback) {

        Call<ResponseDeltaOneDrive> call = mOneDriveNetworkService.delta(token);

        call.enqueue(new Callback<ResponseDeltaOneDrive>() {
            @Override
            public void onResponse(Call<ResponseDeltaOneDrive> call, Response<ResponseDeltaOneDrive> response) {

                callback.onDatSuccess(response.body(),response.errorBody());

            }

            @Override
            public void onFailure(Call<ResponseDeltaOneDrive> call, Throwable t) {

                callback.onDataFailure(t.getMessage());
            }
        });

    }




    /**
     * Requests a new token with the refresh_token grant. All values travel as query parameters.
     */
    public interface OneDriveAuthenticationService {
        @Headers("Content-Type: application/x-www-form-urlencoded")
        @GET("oauth20_token.srf")
        Call<ResponseRefreshTokenOneDrive> refreshToken(
                @Query("client_id") String clientId,
                @Query("scope") String scope,
                @Query("redirect_uri") String redirectUri,
                @Query("refresh_token") String refreshToken,
                @Query("grant_type") String grantType
        );

    }

    public interface GoogleDriveNetworkService {

        /**
         * alt=media asks Drive for the file bytes instead of its metadata. The ResponseBody is
         * handed back unparsed.
         */
        @GET("v3/files/{fileid}?alt=media")
        Call<ResponseBody> downloadFiles( @Path("fileid") String fileid);

        //Files

        @GET("v2/files/{fileid}/children")
        Call<ResponseFilesGoogleDrive> foldersandchildrens(@Path("fileid") String fileid);

        @GET("v3/files")
        Call<ResponseFilesGoogleDrive> files();

        @GET("v3/files/")
        Call<ResponseFilesGoogleDrive> files(@Query("pageToken") String pagetoken);


        /**
         * The token obtained here is the starting point for changes(), which then reports edits
         * made after it was issued.
         */
        @GET("v3/changes/startPageToken")
        Call<ResponseStartPageTokenGoogleDrive> getStartPageToken();


        //poll for Changes

        @GET("v3/changes")
        Call<ResponseDeltaGoogleDrive> changes(@Query("pageToken") String pagetoken);


    }

    /**
     * Each call creates a fresh Call, since a Retrofit Call can be enqueued only once.
     */
    public void getOneDriveRefreshToken(String tag, String clientId, String refreshToken, final OneDriveRefreshTokenListeners callback) {

        Call<ResponseRefreshTokenOneDrive> call = mOneDriveAuthenticationService.refreshToken(Config.OneDrive.CLIENT_ID, clientId, "https://login.live.com/oauth20_desktop.srf", refreshToken, "refresh_token");

        call.enqueue(new Callback<ResponseRefreshTokenOneDrive>() {
            @Override
            public void onResponse(Call<ResponseRefreshTokenOneDrive> call, Response<ResponseRefreshTokenOneDrive> response) {
                // A reply that parses but lacks an access token counts as a failure. The listener
                // only ever receives the fixed text, never the status or the cause.
                if (response.body() != null && response.body().getAccessToken() != null)
                    callback.onTokenRetrieved(response.body());
                else callback.onTokenRetrievedFailure("failed");

            }

            @Override
            public void onFailure(Call<ResponseRefreshTokenOneDrive> call, Throwable t) {
                    callback.onTokenRetrievedFailure("failed");
            }
        });

    }

    public void getOneDriveRefreshTokenWithExtra(String tag, String clientid, String refreshToken, Object extra) {

        Call<ResponseRefreshTokenOneDrive> call = mOneDriveAuthenticationService.refreshToken(Config.OneDrive.CLIENT_ID, clientid, "https://login.live.com/oauth20_desktop.srf", refreshToken, "refresh_token");

        // The extra object rides back on a successful response so the subscriber can recover its
        // context.
        call.enqueue(new NetworkCallback<>(tag,extra));

    }

    /**
     * A null item id makes Retrofit throw here, synchronously, instead of reaching onDataFailure.
     */
    public void getOneDriveStreamableUrl(String tag,String itemid, final OneDriveMetaListeners callback) {

        Call<ResponseMetadataOneDrive> call = mOneDriveNetworkService.metadata(itemid);

        call.enqueue(new Callback<ResponseMetadataOneDrive>() {
            @Override
            public void onResponse(Call<ResponseMetadataOneDrive> call, Response<ResponseMetadataOneDrive> response) {

               callback.onDatSuccess(response.body(),response.errorBody());


            }

            @Override
            public void onFailure(Call<ResponseMetadataOneDrive> call, Throwable t) {
              callback.onDataFailure(t.getMessage());

            }
        });


    }

    public void getGoogleDriveFolderAndChildrens(String fileid, final GoogleDriveFilesListeners callback) {

        Call<ResponseFilesGoogleDrive> call = mGoogleDriveNetworkService.foldersandchildrens(fileid);

        call.enqueue(new Callback<ResponseFilesGoogleDrive>() {
            @Override
            public void onResponse(Call<ResponseFilesGoogleDrive> call, Response<ResponseFilesGoogleDrive> response) {

                callback.onDatSuccess(response.body(),response.errorBody());
            }

            @Override
            public void onFailure(Call<ResponseFilesGoogleDrive> call, Throwable t) {

                callback.onDataFailure(t.getMessage());
            }
        });
    }

    public void getGoogleDriveFiles(final GoogleDriveFilesListeners callback) {

        Call<ResponseFilesGoogleDrive> call = mGoogleDriveNetworkService.files();

        call.enqueue(new Callback<ResponseFilesGoogleDrive>() {
            @Override
            public void onResponse(Call<ResponseFilesGoogleDrive> call, Response<ResponseFilesGoogleDrive> response) {
                callback.onDatSuccess(response.body(),response.errorBody());
            }

            @Override
            public void onFailure(Call<ResponseFilesGoogleDrive> call, Throwable t) {
                callback.onDataFailure(t.getMessage());

            }
        });
    }


    /**
     * The page token comes from an earlier listing. The same null-body and errorBody rules apply
     * as in the other listener calls.
     */
    public void getGoogleDriveFiles(  String pagetoken,final GoogleDriveFilesListeners callback) {

        Call<ResponseFilesGoogleDrive> call = mGoogleDriveNetworkService.files(pagetoken);

        call.enqueue(new Callback<ResponseFilesGoogleDrive>() {
            @Override
            public void onResponse(Call<ResponseFilesGoogleDrive> call, Response<ResponseFilesGoogleDrive> response) {
                callback.onDatSuccess(response.body(),response.errorBody());
            }

            @Override
            public void onFailure(Call<ResponseFilesGoogleDrive> call, Throwable t) {
                callback.onDataFailure(t.getMessage());
            }
        });
    }

    /**
     * Callbacks run asynchronously after this method has already returned.
     */
    public void getGoogleDriveStartPageToken(String tag, final GoogleDriveTokenListeners callback){
        Call<ResponseStartPageTokenGoogleDrive> call = mGoogleDriveNetworkService.getStartPageToken();
        call.enqueue(new Callback<ResponseStartPageTokenGoogleDrive>() {
            @Override
            public void onResponse(Call<ResponseStartPageTokenGoogleDrive> call, Response<ResponseStartPageTokenGoogleDrive> response) {

                callback.onDatSuccess(response.body(),response.errorBody());

            }

            @Override
            public void onFailure(Call<ResponseStartPageTokenGoogleDrive> call, Throwable t) {
                callback.onDataFailure(t.getMessage());
            }
        });

    }




    /**
     * Bridges a Retrofit call onto the Otto bus and posts every outcome exactly once: the typed
     * response on success, ResponseError otherwise. The bound on T lets the body carry the page
     * tag and extra, which subscribers use to tell apart responses of the same type.
     */
    public class NetworkCallback<T extends ResponseBaseApi>  implements Callback<T>   {

        private String tag;
        private Object extra;

        public NetworkCallback(String tag) {
            this.tag = tag;
        }

        public NetworkCallback(String tag, Object extra) {
            this.tag = tag;
            this.extra = extra;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {

            // Retrofit fills body() only for 2xx replies that carry content. Error statuses and
            // empty 204/205 replies both fall to the else branch and reach subscribers as
            // ResponseError.
            if (response.body() != null) {
                response.body().setPageTag(tag);
                response.body().setExtra(extra);
                // Given the null check above, this is true whenever it is set. Subscribers that
                // want the failure case listen for ResponseError instead.
                response.body().setSuccess(response.isSuccessful());
                mBus.post(response.body());
            }else {

                // This is the URL of the request that actually produced the response, so after a
                // redirect it can differ from the one the service method built.
                String url = response.raw().request().url().toString();
                String responsemessage = response.message();
                int responsecode = response.code();

                ResponseError responseError = new ResponseError(url,responsemessage,responsecode);
                // Only the tag is copied onto errors, not extra, so a subscriber cannot recover
                // its extra from a failed call.
                responseError.setPageTag(tag);
                mBus.post(responseError);

            }

        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {

            // Reached for I/O errors, cancellation and bodies the converter could not parse. The
            // tag lets each subscriber pick out its own failures.
            ResponseError responseError = new ResponseError(t);
            responseError.setPageTag(tag);
            mBus.post(responseError);

        }
    }

}
