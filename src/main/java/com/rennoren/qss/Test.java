/*
 * Runs as a standalone main that prints StringUtil.md5 of a fixed string, parses a small JSON
 * literal with fastjson, and then streams a remote text file to standard output line by line.
 */
package com.rennoren.qss;

import com.alibaba.fastjson.JSONObject;
import com.rennoren.framework.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

public class Test {

    public static void main(String[] args) {
        String md5 = StringUtil.md5("123456");
        System.out.println(md5);

        String result = " {\"num\":1,\"index\":1}";
        JSONObject jsonObject = JSONObject.parseObject(result);
        int num = jsonObject.getIntValue("num");
        System.out.println("num=" + num);
        // getString is called on a numeric value, so it returns the number 1 as its text form.
        String tabIndex = jsonObject.getString("index");
        System.out.println("tabIndex=" + tabIndex);
        try {
            URL url = new URL("https://storage.example/a.txt");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream()))) {
                String inputLine;
                while ((inputLine = in.readLine()) != null)
                    System.out.println(inputLine);
            }
        } catch (Exception e) {
            // Any failure in opening the URL or reading from it is only printed, and main then
            // returns normally.
            e.printStackTrace();
        }


    }
}
