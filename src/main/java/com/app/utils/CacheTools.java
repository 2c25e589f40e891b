/*
 * Picks one cache root directory when the class first loads, then hands out fixed subfolder paths
 * under it for logs, core dumps, images, files and APKs. The static block chooses the root once
 * and shares it through CACHE_ROOT. Every getter appends a subfolder name with a trailing slash,
 * and four of the five create their folder through createDir before returning.
 */
package com.app.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.app.base.AppConfig;
import com.app.log.PLog;

import java.io.File;

public class CacheTools {
    private final static String tag = "CacheTools";
    public static String CACHE_ROOT = "";
    static {
        File sdCardFile = null;  
        if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            sdCardFile = Environment.getExternalStorageDirectory();
        }else{
            sdCardFile = Environment.getDataDirectory();
        }
        // The root always ends in a slash, so the getters can append names such as logs/ directly.
        CACHE_ROOT = String.format("%s/%s/", sdCardFile.getPath(),AppConfig.CACHE_NAME);
        File pFile = new File(CACHE_ROOT);
        if(!pFile.exists()){
            pFile.mkdirs();
        }
        logd("CACHE_ROOT : "+CACHE_ROOT);
    }
    
    private static void logd(String msg){
        PLog.d(tag, "[CacheTools] -- "+msg);
    }
    
    public static String getLogsRootPath(){
        String path = CACHE_ROOT+"logs/";
        createDir(path);
        return path;
    }
    public static String getCoredumpPath(){
        String path = CACHE_ROOT+"coredump/";
        createDir(path);
        return path;
    }
    /**
     * Unlike the other getters, this one does not call createDir, so the folder may not exist yet.
     */
    public static File getImageLoaderCachePath(){
        String path = CACHE_ROOT+"images/";
        logd("getImageCachePath -- image loader cache path : "+path);
        return new File(path);
    }
    
    public static String getFilesCachePath(){
        String path = CACHE_ROOT+"files/";
        createDir(path);
        return path;
    }
    
    public static String getApkPath(){
        String path = CACHE_ROOT+"apks/";
        createDir(path);
        return path;
    }
    
    /**
     * Returns true only when this call creates the folder, so an empty path or an existing folder
     * gives false. A regular file at the path is deleted first so that mkdirs can make the folder
     * in its place.
     */
    public static boolean createDir(String path){
        boolean result = false;
        if(TextUtils.isEmpty(path)){
            result = false;
        }else{
            File cache = new File(path);
            if(cache.isFile()){
                logd("CacheTools -- createDir -- error : "+path+" is a file not cache folder, delete it and reCreate dir ... ");
                cache.delete();
            }
            if(!cache.exists()){
                result = cache.mkdirs();
            }
        }
        return result;
    }
}
