package com.obsalin.core;

import java.util.List;

//字符串扩展类

public class StringExtend {

    public static String join(List<String> list){
        String join=null;

        return join;
    }
}
