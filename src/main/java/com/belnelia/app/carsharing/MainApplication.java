package com.belnelia.app.carsharing;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.belnelia.app.carsharing.util.FileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: holds the session cookie and the screen flags for the whole process.
 */
public class MainApplication extends Application {

    // "" while logged out, never null: screens call getCookie().isEmpty()
    private String cookie = "";
    private int LOGIN_FLAG;
    private int CURRENT_TAB_FLAG;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        FileUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /** The one request queue that every screen sends through, started with the first request. */
    public synchronized RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie == null ? "" : cookie;
    }

    public int getLOGIN_FLAG() {
        return LOGIN_FLAG;
    }

    public void setLOGIN_FLAG(int LOGIN_FLAG) {
        this.LOGIN_FLAG = LOGIN_FLAG;
    }

    public int getCURRENT_TAB_FLAG() {
        return CURRENT_TAB_FLAG;
    }

    public void setCURRENT_TAB_FLAG(int CURRENT_TAB_FLAG) {
        this.CURRENT_TAB_FLAG = CURRENT_TAB_FLAG;
    }
}
