/*
 * Reads query parameters by plain splitting on '?', '&' and '=', with no percent-decoding, and
 * extracts a URL's scheme-and-host prefix by regular expression.
 */
package com.rennoren.framework.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtil {
	public static void main(String[] args) {
		String url="success=true&result_code=200&app_id=YOUR_APP_ID&auth_code=YOUR_AUTH_CODE&scope=id_verify&alipay_open_id=YOUR_OPEN_ID&user_id=YOUR_USER_ID&target_id=YOUR_TARGET_ID";
		String param = UrlUtil.getParam(url, "auth_code");
		System.out.println(param);
	}
	/**
	 * Uses the text after the first '?', or else the whole string; a segment without '=' yields
	 * "", so key b in "a=1&b" gives "", and an absent key gives null.
	 */
	public static String getParam(String url,String key){
		String killurl=url;
		if(url.indexOf("?")!=-1){
			killurl=url.substring(url.indexOf("?") + 1);
		}
		String urlstring[] = killurl.split("&");
		for (int i = 0; i < urlstring.length; i++) {
			String itemstr = urlstring[i];
			String itemField[] = itemstr.split("=");
			String name=itemField[0];
			String value=itemField.length>1?itemField[1]:"";
			if(key.equals(name)){
				return value;
			}
		}
		return null;
	}
	/**
	 * Later duplicates overwrite earlier ones; an empty segment, as in "a=1&&b=2", is stored under
	 * the key "".
	 */
	public static Map<String, String> parseUrlParam(String url) {
		Map<String, String> kv = new HashMap<String, String>();
		String killurl = url;
		if(url.indexOf("?")!=-1){
			killurl=url.substring(url.indexOf("?") + 1);
		}
		String urlstring[] = killurl.split("&");
		for (int i = 0; i < urlstring.length; i++) {
			String itemstr = urlstring[i];
			String itemField[] = itemstr.split("=");
			kv.put(itemField[0], itemField.length>1?itemField[1]:"");
		}
		return kv;
	}
    public static String getDomainHost(String mURL) {
        String result = null;

        String regex = "^((http://)|(https://))?([a-zA-Z0-9]([a-zA-Z0-9\\-]{0,61}[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,6}(/)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(mURL);
        if (matcher.find()) {
            result = matcher.group().replace("https", "http");
        }
        return result;
    }
    
    /**
     * Returns at the first match that has a value; valueless keys seen before it are kept with "",
     * so "?x&y=2&k=3" with k yields {x="", k="3"}, and a string with no '?' yields an empty map.
     */
    public static Map<String,String> parseURLParam(String url,String parameName) {
    	Map<String,String> result = new HashMap<String,String>();
    	
    	String truncateURL = TruncateUrlPage(url);
    	
    	if(truncateURL==null) return result;
    	
    	String params[] = truncateURL.split("[&]");
    	for(String param: params) {
    		String keyValue[] = param.split("[=]");

    		
    		if(keyValue.length>1) {
        		if(parameName.equals(keyValue[0])) {
        			result.put(keyValue[0],keyValue[1]);
        			return result;
        		}
    		}
    		else {
    			if(!"".equals(keyValue[0])) result.put(keyValue[0],"");
    		}

    	}
    	
    	return result;
    }
    
    /**
     * Returns the text between the first and second '?', or null when there is no '?' or nothing
     * follows it, as in "a?".
     */
    private static String TruncateUrlPage(String url) {
        String params = url.trim();
        String truncate[] = params.split("[?]");

        if(params.length()>1&&truncate.length>1&&truncate[1]!=null) return truncate[1];
        else return null;

    }
}
