/*
 * Supplies the app's shared singletons to Dagger: a Gson with a custom Dropbox delta deserializer,
 * an Otto event Bus, a SharedPreferencesManager built on the application context, and an
 * ApiManager that bundles six Retrofit service proxies. provideApiManager receives the Bus, Gson
 * and preferences manager from the graph and builds each proxy through a private helper, each with
 * its own OkHttpClient. Five of the six helpers add an interceptor that reads that provider's
 * access token from SharedPreferencesManager on every request. A token saved after startup is
 * therefore picked up without rebuilding any client, and while the token is null requests go out
 * without an Authorization header.
 */
package com.fenrotro.cloudmusic.injector.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.otto.Bus;
import com.fenrotro.cloudmusic.CloudJukeApplication;
import com.fenrotro.cloudmusic.Config;
import com.fenrotro.cloudmusic.CustomGDriveResponseInterceptor;
import com.fenrotro.cloudmusic.network.ApiManager;
import com.fenrotro.cloudmusic.network.model.dropbox.ResponseDeltaDropBox;
import com.fenrotro.cloudmusic.utils.SharedPreferencesManager;

import dagger.Module;
import dagger.Provides;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

@Module
public class InjectionModule {


    /**
     * Held only to reach the application Context when SharedPreferencesManager is built.
     */
    private final CloudJukeApplication mCloudJukeApplication;

    public InjectionModule(CloudJukeApplication cloudJukeApplication) {
        this.mCloudJukeApplication = cloudJukeApplication;
    }

    @Singleton
    @Provides
    Gson provideGson() {
        // Only the Dropbox API client is built with this instance; the other Retrofit clients call
        // GsonConverterFactory.create() with no argument, which uses a plain Gson without this
        // deserializer.
        return new GsonBuilder().registerTypeAdapter(ResponseDeltaDropBox.DropboxDeltaData.class, new ResponseDeltaDropBox.DropboxDeltaDataDeserializer()).create();
    }



    @Singleton
    @Provides
    Bus provideBus() {
        // Because of @Singleton scope, every injection point, ApiManager included, gets this same
        // Bus, so posters and subscribers share one event stream.
        return new Bus();
    }


    @Singleton
    @Provides
    ApiManager provideApiManager(Bus bus,Gson gson,SharedPreferencesManager sharedPreferencesManager) {
        ApiManager.DropboxNetworkService dropboxService = getDropboxNetworkService(sharedPreferencesManager, gson);
        ApiManager.OneDriveNetworkService oneDriveService = getOneDriveNetworkService(sharedPreferencesManager);
        ApiManager.OneDriveAuthenticationService oneDriveAuthService = getOneDriveAuthenticationService(sharedPreferencesManager);
        ApiManager.GoogleDriveNetworkService googleDriveNetworkService = getGoogleDriveNetworkService(sharedPreferencesManager);
        ApiManager.DropboxDownloadNetworkService dropboxDownloadService = getDownloadDropboxNetworkService(sharedPreferencesManager);
        ApiManager.BoxDownloadNetworkService boxDownloadNetworkService = getDownloadBoxNetworkService(sharedPreferencesManager);
        return new ApiManager(dropboxService, oneDriveService, oneDriveAuthService, googleDriveNetworkService,dropboxDownloadService,boxDownloadNetworkService,bus);
    }

    private ApiManager.BoxDownloadNetworkService getDownloadBoxNetworkService(final SharedPreferencesManager sharedPreferencesManager) {
        // Both the connect and read timeouts are 100 seconds here, as in every client this module
        // builds.
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // The token is read on each call rather than captured when the client is built, so
                // a Box token stored after login applies from the next request.
                String accessToken = sharedPreferencesManager.getBoxDriveAccessToken();
                // With a null token the original request proceeds untouched, with no Authorization
                // header added.
                if (accessToken != null) {
                    Request.Builder builder = originalRequest.newBuilder();
                    builder.addHeader("Authorization", "Bearer " + accessToken);
                    originalRequest = builder.build();
                }
                return chain.proceed(originalRequest);
            }
        }).readTimeout(100, TimeUnit.SECONDS).build();
        // Box JSON is parsed with a default Gson, not the injected one.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.url(Config.BOX.API_URL)).client(httpClient).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(ApiManager.BoxDownloadNetworkService.class);
    }

    private ApiManager.DropboxDownloadNetworkService getDownloadDropboxNetworkService(SharedPreferencesManager sharedPreferencesManager) {
        // Unlike the other helpers, this client has no interceptor, so its requests carry only the
        // headers the service method sets itself.
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.url(Config.DropBox.CONTENT_API_URL)).client(httpClient).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(ApiManager.DropboxDownloadNetworkService.class);
    }

    private ApiManager.DropboxNetworkService getDropboxNetworkService(final SharedPreferencesManager sharedPreferencesManager,final Gson gson) {
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Reads the Dropbox token on every request, so a refreshed token takes effect
                // without a new client.
                String accessToken = sharedPreferencesManager.getDropboxAccessToken();
                if (accessToken != null) {
                    Request.Builder builder = originalRequest.newBuilder();
                    // addHeader appends rather than replaces, and both headers are added only when
                    // a token exists; without a token, Content-Type is not set here either.
                    builder.addHeader("Authorization", "Bearer " + accessToken);
                    builder.addHeader("Content-Type", "application/json");
                    originalRequest = builder.build();
                }
                return chain.proceed(originalRequest);
            }
        }).readTimeout(100, TimeUnit.SECONDS).build();
        // Passing the injected Gson routes DropboxDeltaData through DropboxDeltaDataDeserializer
        // when responses are converted.
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.url(Config.DropBox.API_URL)).client(httpClient).addConverterFactory(GsonConverterFactory.create(gson)).build();
        return retrofit.create(ApiManager.DropboxNetworkService.class);
    }

    private ApiManager.OneDriveNetworkService getOneDriveNetworkService(final SharedPreferencesManager sharedPreferencesManager) {
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                String accessToken = sharedPreferencesManager.getOneDriveAccessToken();
                if (accessToken != null) {
                    Request.Builder builder = originalRequest.newBuilder();
                    // The scheme is written as lowercase "bearer" here, whereas the Box, Dropbox
                    // and Google Drive clients use "Bearer".
                    builder.addHeader("Authorization", "bearer " + accessToken);
                    originalRequest = builder.build();
                }
                return chain.proceed(originalRequest);
            }
        }).readTimeout(100, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.url(Config.OneDrive.API_URL)).client(httpClient).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(ApiManager.OneDriveNetworkService.class);
    }

    private ApiManager.OneDriveAuthenticationService getOneDriveAuthenticationService(final SharedPreferencesManager sharedPreferencesManager) {
        OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Sends the same OneDrive access token as the API client, but against the
                // authentication base URL.
                String accessToken = sharedPreferencesManager.getOneDriveAccessToken();
                if (accessToken != null) {
                    Request.Builder builder = originalRequest.newBuilder();
                    builder.addHeader("Authorization", "bearer " + accessToken);
                    originalRequest = builder.build();
                }
                return chain.proceed(originalRequest);
            }
        }).readTimeout(100, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(Config.url(Config.OneDrive.AUTHENTICATION_API_URL)).client(httpClient).addConverterFactory(GsonConverterFactory.create()).build();
        return retrofit.create(ApiManager.OneDriveAuthenticationService.class);
    }

    private ApiManager.GoogleDriveNetworkService getGoogleDriveNetworkService(final SharedPreferencesManager sharedPreferencesManager) {
        CustomGDriveResponseInterceptor downloadInterceptor = new CustomGDriveResponseInterceptor();

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(100, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originalRequest = chain.request();
                        // Each request reads the current Google Drive token, falling through
                        // unchanged when it is null.
                        String accessToken = sharedPreferencesManager.getGoogleDriveAccessToken();
                        if (accessToken != null) {
                            Request.Builder builder = originalRequest.newBuilder();
                            builder.addHeader("Authorization", "Bearer " + accessToken);
                            originalRequest = builder.build();
                        }
                        return chain.proceed(originalRequest);
                    }
                })
                .readTimeout(100, TimeUnit.SECONDS)
                .build();

        // Responses are converted with a default Gson, so only the fields mapped by plain
        // reflection are filled.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.url(Config.GoogleDrive.API_URL))
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(ApiManager.GoogleDriveNetworkService.class);
    }

    @Singleton
    @Provides
    SharedPreferencesManager provideSharedPreferencesManager() {
        // The application context lives as long as the process, so this singleton holds no
        // reference to a short-lived screen.
        return new SharedPreferencesManager(mCloudJukeApplication.getApplicationContext());
    }

}
