/*
 * Login-state cache built on InfoUtils. When its file does not exist yet, the constructor creates
 * it holding "loginstate*unlogin#". It then loads the file so that isLogin and getUserName can
 * read the map.
 */
package com.belnelia.app.carsharing.util;

import java.io.File;
import java.io.IOException;

public class LoginInfoUtils extends InfoUtils {

    public LoginInfoUtils(String fileName) {
        super(fileName);


        if (!cacheFile.exists()){
            try {
                LogUtil.i("want to create file");
                cacheFile.createNewFile();
                String initStr = "loginstate*unlogin#";
                initialInfo(cacheFile, initStr);


            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        prepareCacheInfo(fileName);

    }





    @Override
    public void initialInfo(File cacheFile, String initStr) {
        super.initialInfo(cacheFile, initStr);
    }

    public boolean isLogin(){
        boolean isLogin=false;
        // Only the exact values "login" and "unlogin" are recognised. A missing key or any other
        // value counts as logged out.
        String loginstate=infoMap.get("loginstate");
        if (loginstate!=null){
            if (loginstate.equals("unlogin")){
                isLogin=false;
            }else if (loginstate.equals("login")){
                isLogin=true;
            }
        }
        return isLogin;
    }


    @Override
    public void clearCacheInfo() {
        // Empties this instance's own file; infoMap keeps its old entries until prepareCacheInfo
        // runs again.
        initialInfo(cacheFile, "");
    }



    public String getUserName(){

        return getCacheValue("loginusername");
    }

}
