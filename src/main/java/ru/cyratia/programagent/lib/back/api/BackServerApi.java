/*
 * Declares the three JSON POST calls the agent makes to the back-end server, each resolved against
 * the configured host. RetrofitClient builds the implementation and adds the client-type and token
 * headers.
 */
package ru.cyratia.programagent.lib.back.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

import ru.cyratia.programagent.lib.model.Health;
import ru.cyratia.programagent.lib.model.NewNotificationModel;
import ru.cyratia.programagent.lib.model.request.LoginRequest;
import ru.cyratia.programagent.lib.model.response.LoginResponse;
import ru.cyratia.programagent.lib.model.response.ModelResponse;

public interface BackServerApi {

    /**
     * Exchanges the configured token for the session token that later calls carry.
     */
    @POST("agent/login")
    Call<LoginResponse> login(@Body LoginRequest loginRequest);

    @POST("agent/health")
    Call<ModelResponse> health(@Body Health health);

    @POST("agent/notification/new")
    Call<ModelResponse> newNotification(@Body NewNotificationModel model);
}
