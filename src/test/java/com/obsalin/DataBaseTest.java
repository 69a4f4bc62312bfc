/*
 * Drives the database feature through the page bridge with single-quoted JSON. It checks append,
 * update, select and delete, plus the error reply for a request without an adapter name.
 */
package com.obsalin;

import static com.obsalin.TestApp.adapter;
import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataBaseTest {

    @Test
    public void databaseAppendsSelectsUpdatesAndDeletesThroughTheBridge() throws Exception {
        MainActivity app = TestApp.start();
        // Every request shares this prefix and adds its action, keyvalue and an optional where
        // clause.
        String table = "{'adapter':'database','table':'LoginUser','fields':'*',";
        assertEquals("1", adapter(app, table + "'action':'append','keyvalue':{'myid':7,'usertoken':'t1','account':'ann'}}"));
        adapter(app, table + "'action':'append','keyvalue':{'myid':8,'usertoken':'t2','account':'bob'}}");
        adapter(app, table + "'action':'update','keyvalue':{'usertoken':'t3'},'where':'myid=7'}");
        // Select returns rows as a JSON-like array with string values in column order.
        assertEquals("[{myid:\"7\", usertoken:\"t3\", account:\"ann\"}]",
                adapter(app, table + "'action':'select','keyvalue':{},'where':'account=\"ann\"'}"));
        adapter(app, table + "'action':'delete','keyvalue':{},'where':'myid=7'}");
        assertEquals("[{myid:\"8\", usertoken:\"t2\", account:\"bob\"}]", adapter(app, table + "'action':'select','keyvalue':{}}"));
        adapter(app, table + "'action':'append','keyvalue':{'myid':9,'account':'say \"hi\" [1]'}}");
        // Quotes and brackets in a value survive the round trip, which the test checks by parsing
        // the reply.
        assertEquals("say \"hi\" [1]", new JSONArray(adapter(app, table + "'action':'select','keyvalue':{},'where':'myid=9'}"))
                .getJSONObject(0).getString("account"));
        assertEquals("No value for adapter", adapter(app, "{}"));
    }
}
