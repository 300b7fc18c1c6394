package com.solsario.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
    private static final String BOUNDARY_PREFIX = "----solsarioUpload";

    public QLTYHttpClient() {
    }

    /**
     * 把图片字节以 multipart/form-data 的一个文件部分 POST 到文件服务器。
     * 服务器回答 JSON {"code":0,"url":"..."}。
     * 
     * @param url  文件服务器的上传地址
     * @param data 图片内容
     * @param path 图片的本地路径（只取文件名和扩展名）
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
        String fileName = path == null ? "image" : new File(path).getName();
        String boundary = BOUNDARY_PREFIX + System.currentTimeMillis();

        ByteArrayOutputStream body = new ByteArrayOutputStream(data.length + 512);
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\""
                + fileName.replace("\"", "_") + "\"\r\n"
                + "Content-Type: " + contentType(data, path) + "\r\n\r\n";
        body.write(head.getBytes("UTF-8"));
        body.write(data);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        byte[] bytes = body.toByteArray();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(bytes);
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

    /** 按内容判断图片类型（非 GIF 的图片已被重新编码，扩展名可能不符），判断不出时按扩展名 */
    private static String contentType(byte[] d, String path) {
        if (d.length >= 4 && (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G') {
            return "image/png";
        }
        if (d.length >= 3 && (d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 && (d[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (d.length >= 4 && d[0] == 'G' && d[1] == 'I' && d[2] == 'F' && d[3] == '8') {
            return "image/gif";
        }
        String ext = FileUtil.getExtensionName(path).toLowerCase();
        if (ext.equals(".gif")) {
            return "image/gif";
        } else if (ext.equals(".png")) {
            return "image/png";
        } else if (ext.equals(".jpg") || ext.equals(".jpeg")) {
            return "image/jpeg";
        } else if (ext.equals(".webp")) {
            return "image/webp";
        }
        return "application/octet-stream";
    }
}
