/*
 * Converts between JSON text and Java objects with one shared Gson instance, strips a top-level
 * key from a JSON object, and writes JSON text to a file. Each method catches its parse and file
 * errors instead of throwing them, and shows failure through its return value. json2BeanObject
 * returns null, removeJsonData returns the unchanged input, and saveJson2Local returns -1.
 */
package com.app.utils;

import android.text.TextUtils;

import com.app.log.PLog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Type;

public class JsonTools {
    private static final String TAG = "JsonTools";
    private static Gson gs = new Gson();
    
    private static void logd(String log){
        PLog.i(TAG, log);
    }
    
    /**
     * The type is passed straight to Gson, and any error is only logged, so callers must check the
     * result for null.
     */
    public static <T> T json2BeanObject(String json,Type type){
        T bean = null;
        if(gs == null){
            gs = new Gson();
        }
        try{
            bean = gs.fromJson(json, type);
        }catch (JsonSyntaxException e) {
            logd("json2BeanObject -- JsonSyntaxException : "+e.getMessage());
        }catch (Exception e) {
            logd("json2BeanObject -- Exception : "+e.getMessage());
        }
        return bean;
    }
    
    public static <T> String bean2Json(T bean){
        if(gs == null){
            gs = new Gson();
        }
        return gs.toJson(bean);
    }
    
    /**
     * 方法描述： 去除 json 数据中的 某个字段;
     * @param jsonData : json 格式的数据；
     * @param key : 需要去除的key值；
     */
    public static String removeJsonData(String jsonData,String key){
        try{
            JsonParser jsonParser = new JsonParser();
            // Input that is not a JSON object throws here, and the method then returns the
            // original text. A missing key leaves the object unchanged but still re-serialized.
            JsonObject json = jsonParser.parse(jsonData).getAsJsonObject();
            json.remove(key);
            return json.toString();
        }catch(Exception e){
            e.printStackTrace();
            return jsonData;
        }
    }
    /**
     * 方法描述： 将json格式的字符串 保存到本地；
     * @param filePath
     * @param srcData
     * @return 0, or -1 when the file cannot be written
     */
    public static int saveJson2Local(String filePath,String srcData){
        int ret = 0;
        // Empty data writes nothing and still returns 0.
        if(!TextUtils.isEmpty(srcData)){
            try{
                String path = filePath;
                logd("saveMonitorData -- path = "+path);
                if(!TextUtils.isEmpty(path)){  
                    File file = new File(path);
                    if(file.exists()){
                        file.delete();
                    }
                }
                // An empty path string skips the delete above and makes this constructor throw,
                // which the catch turns into -1.
                FileOutputStream fos = new FileOutputStream(path,false);  
                try{
                    // The bytes use the platform default charset, and the finally block closes the
                    // stream even when writing fails.
                    fos.write(srcData.getBytes());  
                    fos.flush();
                }finally{
                    fos.close();  
                }
            }catch(IOException e){  
                e.printStackTrace();  
                ret = -1;
            }
        }
        return ret;
    }
}
