/*
 * Builds absolute image and web URLs by prefixing fixed hosts to a path, adding a "/" when the
 * path lacks one.
 */
package com.welvolio.util;

/**
 * <p>
 * 描述：资源URL
 * </p>
 */
public class ResourceUrls {
    //资源URL
    public static String imageUrl(String uri){
        // Example: "a.jpg" and "/a.jpg" both become the image host followed by "/a.jpg".
        return "https://image.wedding-app.example" + (StringUtil.startsWith(uri, "/")?uri:"/"+uri);
    }
    //WEB URL
    public static String webUrl(String uri){
        return "https://www.wedding-app.example" + (StringUtil.startsWith(uri, "/")?uri:"/"+uri);
    }
}
