/*
 * Gson-mapped startup payload with the client version for each platform, the API and socket server
 * addresses, and a flag for showing the game.
 */
package ru.briberia.android.models.auth;

import com.google.gson.annotations.SerializedName;

public class StartModel {
    @SerializedName("android_client_version")
    public String androidClientVersion;
    @SerializedName("ios_client_version")
    public String iosClientVersion;
    @SerializedName("windows_client_version")
    public String windowsClienVersion;
    @SerializedName("api_server")
    public String apiServer;
    @SerializedName("socket_server")
    public String socketServer;

    @SerializedName("show_game")
    public boolean showGame;

}
