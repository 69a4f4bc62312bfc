/*
 * Joins list items with commas, so a and b become a,b; an empty list returns null.
 */
package com.obsalin.core;

import android.text.TextUtils;

import java.util.List;

//字符串扩展类

public class StringExtend {

    public static String join(List<String> list){
        String join=null;
        if(!list.isEmpty())
            join=TextUtils.join(",",list);

        return join;
    }
}
