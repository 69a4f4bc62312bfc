/*
 * Collects string key/value pairs in dict, while fields keeps each key once, in insertion order
 * unless sort is called. join walks fields to build a key=value text. md5sign hashes that text
 * with a private key appended, so calling sort first gives a signature that does not depend on
 * insertion order.
 */
package com.obsalin.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//数据字典扩展类
public class DictionaryExtend {
    public Map<String, String> dict = new HashMap<String, String>();
    public List<String> fields=new ArrayList<String>();

    public String get(String key) {
        return dict.get(key);
    }
    //添加成员
    public DictionaryExtend keyvalue(String key, String value) {
        dict.put(key, value);
        // A repeated key overwrites its value but keeps its original place in fields.
        if(!fields.contains(key))
            fields.add(key);
        return this;
    }

    public DictionaryExtend keyvalue(String key, Object value) {
        // A null value throws NullPointerException from toString.
        return this.keyvalue(key, value.toString());
    }

    public DictionaryExtend keyvalue(JSONObject jsondict) {
        try {
            Iterator<?> it = jsondict.keys();
            String key;
            while (it.hasNext()) {
                // Keys follow the JSONObject's own iteration order; an exception stops the loop,
                // keeping the keys added so far.
                key = String.valueOf(it.next());
                this.keyvalue(key, jsondict.get(key));
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return this;
    }

    //对索引进行排序
    public DictionaryExtend sort(){
        Collections.sort(fields);
        return this;
    }

    //移除成员
    public DictionaryExtend clear(String key) {
        fields.remove(key);
        dict.remove(key);
        return this;
    }

    public DictionaryExtend clear(String[] keys) {
        for (int i=0;i<keys.length;i++)
            this.clear(keys[i]);
        return this;
    }

    public DictionaryExtend clear(List<String> fields) {

        for (int i=0,len=fields.size();i<len;i++)
            this.clear(fields.get(i));

        return this;
    }

    //转到Map集合
    public Map<String, String> toMap() {
        // Returns dict itself; keys put into it directly bypass fields, so join leaves them out.
        return dict;
    }


    //FORM模式连接
    public String join() {
        return this.join("&");
    }
    public String join(String split) {
        int len=fields.size();
        String key;
        StringBuilder builder = new StringBuilder();
        for (int i=0;i<len;i++){
            key=fields.get(i);
            builder.append(key + "=" + dict.get(key) + split);
        }
        // Example: fields a and b with values 1 and 2 give a=1&b=2 after the trailing separator is
        // cut; no fields give null. Values are not escaped.
        return builder.length()>0?builder.toString().substring(0, builder.length() - split.length()):null;
    }

    //签名
    public String md5sign(String prikey) {
        return this.md5sign(prikey,"&");
    }

    public String md5sign(String prikey,String split) {
        return EncryptHelper.Md5(this.join(split) + prikey);
    }

    /** 打印所有字段*/
    public void print(){
        String key;
        // Follows HashMap order, unlike printfields, which follows fields.
        for (Map.Entry<String,String> entity :dict.entrySet()){
            key=entity.getKey();
            PrintMessage.Print(key, dict.get(key));
        }
    }

    public void printfields(){
        for (int i=0,len=fields.size();i<len;i++){
            String key=fields.get(i);
            PrintMessage.Print(key,dict.get(key));
        }
    }

}
