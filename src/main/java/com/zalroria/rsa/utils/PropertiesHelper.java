package com.zalroria.rsa.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 *  读取资源中的属性文件的工具类
 *
 */
public final class PropertiesHelper {
    
    /**property data*/
    private static Map<String, Properties> sdata = new LinkedHashMap<String, Properties>();
    private static Context sContext;
    private static PropertiesHelper sInstance;
    /**
     * 此方法为单例模式
     */
    private PropertiesHelper() {
        
    }
    
    /**
     * 初始化并得到PropertiesHelper单例
     * @param ctx Context
     * @return PropertiesHelper
     */
    public static PropertiesHelper getInstance(Context ctx) {
        // Only the first call stores a context; later calls ignore their ctx argument, so the
        // first one decides which assets are read.
        if (sInstance == null) {
            sInstance = new PropertiesHelper();
            sContext = ctx;
        }
        return sInstance;
    }
    
    /**
     *  
     * @param fileName 文件名
     * @param key 属性的键
     * @param defVal 属性的缺省值
     * @return 属性的值
     */
    public String getProperty(String fileName, String key, String defVal) {
        // Each file is loaded once and cached for the process lifetime; a failed load is not
        // cached, so it is retried on the next call.
        if(sdata.containsKey(fileName)) {
            return sdata.get(fileName).getProperty(key, defVal);
        } else {
            Properties p = new Properties();
            try {
                AssetManager assetManager = sContext.getAssets();
                // The stream from the asset manager is closed after loading, whether or not it loads.
                try (InputStream in = assetManager.open(fileName)) {
                    p.load(in);
                }
            } catch (IOException e) {
                LogTool.e("load property error", fileName, e);
                // On a missing or unreadable file the default is returned.
                return defVal;
            }
            sdata.put(fileName, p);
            return p.getProperty(key, defVal);
        }
    }
    
}
