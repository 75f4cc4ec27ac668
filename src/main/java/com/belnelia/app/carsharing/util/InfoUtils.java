/*
 * Caches key/value text in a local file laid out as key*value#key*value#. prepareCacheInfo reads
 * the file and splits it into infoMap, getCacheValue reads from that map, and writeCacheInfo
 * serialises a map back over cacheFile. Until prepareCacheInfo has run, getCacheValue returns an
 * empty string.
 */
package com.belnelia.app.carsharing.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class InfoUtils {


    protected String infoEntity;//保存的信息实体
    protected Map<String, String> infoMap;//保存的信息集合
    /**
     * Replaced by every getInfoFromFile call, so writeCacheInfo writes to the file most recently
     * read.
     */
    protected File cacheFile;
    protected String fileName;



    public InfoUtils() {



    }

    public InfoUtils(String fileName) {

        this.fileName = fileName;
        cacheFile= FileUtil.openCacheFile(this.fileName);

    }

    public void prepareCacheInfo(String fileName){
        infoEntity=getInfoFromFile(fileName);
        // getInfoFromFile returns a string rather than null, so even an empty file builds a map,
        // holding one entry with an empty key and an empty value.
        if (infoEntity!=null){
            LogUtil.i(infoEntity);
            infoMap=buildInfoMap(infoEntity);
        }else{
            Log.i("aasd","not buildMap");
        }

    }


    /**
     * 读取指定缓存文件的缓存信息
     * @param message 缓存文件名
     * @return 含有String 信息的StringBulider
     */
    public String getInfoFromFile(String message) {


        StringBuilder builder = new StringBuilder();

        cacheFile =FileUtil.openCacheFile(message);


        if (cacheFile!=null){
            try {
                FileInputStream in=new FileInputStream(cacheFile);
                BufferedReader reader=new BufferedReader(new InputStreamReader(in));
                String tmpStr;
                while((tmpStr=reader.readLine())!=null){
                    // readLine drops line breaks, so lines are joined directly; the format relies
                    // on # and * rather than newlines.
                    builder.append(tmpStr);
                    Log.e("读出来的数据",builder.toString());
                }
                in.close();
                reader.close();

                return builder.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.getMessage();
            }
        }

        // After a FileNotFoundException or IOException, whatever text was read so far is returned.
        return builder.toString();

    }


    /**
     * 把实体类中的信息填入Map便于存取
     * @param infoEntity 缓存信息实体
     * @return 含有缓存信息的Map
     */
    protected Map<String,String> buildInfoMap(String infoEntity){
        Map<String,String> tmpMap=new HashMap<String, String>();

        if (infoEntity==null){
            return tmpMap;
        }
        // Example: "a*1#b*2*3#c#" yields a=1, b=23 and c with an empty value. A record with extra
        // * keeps its first part as the key and joins the rest with the * dropped. The trailing #
        // adds no record, because split discards trailing empty strings.
        String[] messages=infoEntity.split("\\#");

        StringBuffer tmpBuilder;
        for (String message : messages) {

            try {

                String[] messageInfos = message.split("\\*");

                if (messageInfos.length == 2) {
                    tmpMap.put(messageInfos[0], messageInfos[1]);
                } else {

                    tmpBuilder=new StringBuffer();
                    for (int i=1;i<messageInfos.length;i++){
                        tmpBuilder.append(messageInfos[i]);

                    }

                    tmpMap.put(messageInfos[0], tmpBuilder.toString());
                }
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return tmpMap;
            }
        }

        return tmpMap;
    }


    /**
     * 获取指定key在Map信息中缓存的value值
     */
    public String getCacheValue(String cacheKeyName){
        // Returns an empty string, never null, both before the map exists and for keys missing
        // from it.
        String tmpValue="";
        if (infoMap!=null){
            tmpValue=infoMap.get(cacheKeyName);
            if (tmpValue==null){
                tmpValue="";
            }
        }
        return tmpValue;
    }

    /**
     * 把修改过后的Map重新写入到本地文件中
     * @param infoMap 保存了用户信息的Map
     */
    public void writeCacheInfo(Map<String,String> infoMap){
        StringBuilder stringBuilder=new StringBuilder();
        for (Map.Entry<String, String> entry : infoMap.entrySet()) {
            // Keys and values must not contain # or *, because buildInfoMap splits on them when
            // the file is read back.
            stringBuilder.append(entry.getKey() + "*" +entry.getValue() +"#");
            Log.e("StringBuilder",stringBuilder.toString());
        }
        try {
            // Opening the stream truncates the file, so the map replaces the previous contents
            // entirely.
            FileOutputStream out=new FileOutputStream(cacheFile);
            out.write(stringBuilder.toString().getBytes());
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void clearCacheInfo(){
        // Clears the file named logininfo whatever file this instance was opened on;
        // LoginInfoUtils overrides this to clear its own file.
        initialInfo(FileUtil.openCacheFile("logininfo"), "");
    }

    public void  initialInfo(File cacheFile,String initStr){
        try {
            FileOutputStream out = new FileOutputStream(cacheFile);

            out.write(initStr.getBytes());

            out.flush();

            out.close();
            LogUtil.i("initial finish");


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
