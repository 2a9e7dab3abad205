package com.tordano.netticket.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtil {
    public static final Gson gson = new GsonBuilder().create();

    /**
     * 解析json字符串
     *
     * @param json  json字符串
     * @param clazz 目标类型
     * @param <T>   目标类型
     * @return 解析得到的对象
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

}
