/*
 * Builds one Retrofit client for the back-end server when constructed, then creates the
 * BackServerApi proxy after injection, so backServerApi is null until init has run. Every request
 * passes through an interceptor that adds the client type and, once login has succeeded, the
 * session token. login trades the configured token for that session token and stores it in
 * tokenAuth, which isLogin checks. Calls made before login go out without a token header.
 */
package ru.cyratia.programagent.lib.back.api;

import jakarta.annotation.PostConstruct;

import java.io.IOException;
import java.security.KeyStore;
import java.time.Duration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import ru.cyratia.programagent.lib.back.BackClientProperty;
import ru.cyratia.programagent.lib.model.request.LoginRequest;
import ru.cyratia.programagent.lib.model.response.LoginResponse;

@Service
@Slf4j
public class RetrofitClient {

    public static final String HEADER_TYPE_CLIENT = "type-client";
    public static final String HEADER_TYPE_CLIENT_VALUE = "programAgent";
    public static final String HEADER_TOKEN = "token";

    private final BackClientProperty clientProperty;

    @Getter
    private BackServerApi backServerApi;
    private final Retrofit retrofit;
    /**
     * Null until a successful login. The interceptor reads it on each request, so a new value
     * applies from the next call on.
     */
    private String tokenAuth = null;

    public RetrofitClient(BackClientProperty clientProperty) {
        this.clientProperty = clientProperty;
        // Built in the constructor from the bound host. Retrofit's builder rejects a base URL that
        // does not end in a slash, so a bad host fails bean creation.
        retrofit = createRetrofit();
    }

    public boolean isLogin(){
        return tokenAuth != null;
    }

    @PostConstruct
    public void init(){
        log.info("Init retrofit client");
        backServerApi = retrofit.create(BackServerApi.class);
    }

    /**
     * Blocks the calling thread until the reply arrives. Only status 200 with a body counts as
     * success, so a 201 reply also throws. An I/O failure is rethrown unchecked. In every failing
     * case tokenAuth keeps its previous value.
     */
    public void login(){
        LoginRequest request = new LoginRequest();
        request.setToken(clientProperty.getToken());
        Call<LoginResponse> call = backServerApi.login(request);
        try {
            Response<LoginResponse> response = call.execute();
            if (response.code() == HttpStatus.OK.value() && response.body() != null){
                tokenAuth = response.body().getToken();
            } else
                throw new RuntimeException("Не вошли... " + response.code());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Retrofit createRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(clientProperty.getHost())
                .addConverterFactory(GsonConverterFactory.create())
                .client(createClient())
                .build();
    }

    private OkHttpClient createClient() {
        // Checks the server certificate against the JVM's trusted certificates and the host name
        // with OkHttp's default verifier.
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory use the JVM's default trust store.
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new java.security.SecureRandom());
            // The first trust manager is cast to X509TrustManager, which the default factory
            // provides for X.509. The one-minute call timeout bounds the whole call, from
            // connecting to reading the body.
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                    .addInterceptor(this::httpHeaderAdd)
                    .callTimeout(Duration.ofMinutes(1L))
                    .build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @NotNull
    private okhttp3.Response httpHeaderAdd(Interceptor.Chain chain) throws IOException {
        Request original = chain.request();
        Request.Builder builder = original.newBuilder()
                .header(HEADER_TYPE_CLIENT, HEADER_TYPE_CLIENT_VALUE);
        // Before login the token header is left out rather than sent empty.
        if (tokenAuth != null)
            builder.header(HEADER_TOKEN, tokenAuth);

        return chain.proceed(builder.build());
    }
}
