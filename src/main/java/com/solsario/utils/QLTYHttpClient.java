package com.solsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件服务器（MSFS）客户端：上传图片，取回文件的 URL。
 */
public class QLTYHttpClient {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    public QLTYHttpClient() {
    }

    /**
     * 把图片字节原样作为请求体 POST 到文件服务器。
     * 服务器回答 JSON {"code":0,"url":"..."}。
     * 
     * @param url  文件服务器的上传地址
     * @param data 图片内容
     * @param path 图片的本地路径（调用处传来，上传不用它）
     * @return 上传后文件的 URL；服务器拒绝（code 非 0、非 2xx 或回答不是 JSON）时为 null
     * @throws IOException 连接或传输失败，或 url 不可用
     */
    public String uploadImage3(String url, byte[] data, String path) throws IOException {
        if (url == null || url.length() == 0) {
            throw new IOException("no file server address");
        }
        if (data == null) {
            throw new IOException("no data to upload");
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(data);
            } finally {
                out.close();
            }
            int status = conn.getResponseCode();
            InputStream in = status >= 200 && status < 300 ? conn.getInputStream() : conn.getErrorStream();
            String answer = in == null ? "" : new String(FileUtil.readAll(in), "UTF-8");
            if (status < 200 || status >= 300) {
                System.out.println("上传图片失败 HTTP " + status + ": " + answer);
                return null;
            }
            return urlOf(answer);
        } finally {
            conn.disconnect();
        }
    }

    private static String urlOf(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("code", -1) != 0) {
                System.out.println("上传图片被拒绝: " + answer);
                return null;
            }
            String fileUrl = json.optString("url", "");
            return fileUrl.length() == 0 ? null : fileUrl;
        } catch (JSONException e) {
            System.out.println("上传图片的回答不是JSON: " + answer);
            return null;
        }
    }
}
