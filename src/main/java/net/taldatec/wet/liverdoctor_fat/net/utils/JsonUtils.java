/*
 * Parses server JSON into BaseResponse objects with one shared Gson instance.
 */
package net.taldatec.wet.liverdoctor_fat.net.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import net.taldatec.wet.liverdoctor_fat.response.BaseResponse;

/**
 * JSON解析
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * 按TypeToken解析服务器返回的BaseResponse。
     * 代码里有三种写法：fromJson(s, TypeToken<BaseResponse<X>>)、JsonUtils.<X>fromJson(s, TypeToken<BaseResponse<X>>)
     * 和fromJson(s, TypeToken<BaseResponse>)，所以参数写成TypeToken<? extends BaseResponse>、返回BaseResponse<T>。
     */
    @SuppressWarnings("rawtypes")
    public static <T> BaseResponse<T> fromJson(String json, TypeToken<? extends BaseResponse> typeToken) {
        // getType carries the full generic type, so nested fields such as RESULTLIST.RESULT are
        // built as their declared classes; the conversion to BaseResponse<T> is unchecked.
        return gson.fromJson(json, typeToken.getType());
    }

}
