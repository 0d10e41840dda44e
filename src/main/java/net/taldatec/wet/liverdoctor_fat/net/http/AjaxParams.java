/*
 * Holds the body of a POST and writes it to a connection in one of two forms: a raw JSON string
 * set by puts, or multipart form data built from put fields and files. writeTo picks the form from
 * whether any field or file was added, so once put is called the JSON string is ignored. File
 * streams are opened in put and closed by writeTo, so an instance that carries files can be
 * written only once.
 */
package net.taldatec.wet.liverdoctor_fat.net.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：puts放入JSON请求体；put放入表单字段和文件（multipart/form-data）
 */
public class AjaxParams {

    /**
     * Defaults to empty, so a JSON-mode write with no puts call sends an empty body.
     */
    private String json = "";
    /**
     * LinkedHashMap keeps parts in put order; putting a key again replaces its value but keeps its
     * first position.
     */
    private Map<String, String> urlParams = new LinkedHashMap<String, String>();
    private Map<String, InputStream> fileParams = new LinkedHashMap<String, InputStream>();
    private Map<String, String> fileNames = new LinkedHashMap<String, String>();

    public AjaxParams() {
    }

    /**
     * JSON请求体
     */
    public void puts(String json) {
        this.json = json;
    }

    /**
     * 表单字段
     */
    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /**
     * 表单文件，文件打不开时抛出FileNotFoundException
     */
    public void put(String key, File file) throws FileNotFoundException {
        // The file is opened here, not at send time, so a missing file fails at put.
        fileParams.put(key, new FileInputStream(file));
        fileNames.put(key, file.getName());
    }

    /**
     * 写出请求体：有表单字段或文件时用multipart/form-data，否则为JSON
     */
    public void writeTo(HttpURLConnection conn) throws IOException {
        if (urlParams.isEmpty() && fileParams.isEmpty()) {
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = conn.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            return;
        }
        // Boundary comes from the current time; it is not checked against the content.
        String boundary = "----AjaxParams" + System.currentTimeMillis();
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        try {
        // Text fields are written before any file, whatever order the two put methods were called
        // in.
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n"
                    + "Content-Type: text/plain; charset=utf-8\r\n\r\n"
                    + entry.getValue() + "\r\n").getBytes("UTF-8"));
        }
        for (Map.Entry<String, InputStream> entry : fileParams.entrySet()) {
            out.write(("--" + boundary + "\r\n"
                    + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
                    + fileNames.get(entry.getKey()) + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            InputStream in = entry.getValue();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.write("\r\n".getBytes("UTF-8"));
        }
        // The boundary followed by two dashes ends the body.
        out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } finally {
            // Closes every file stream even if writing failed partway; streams already closed in
            // the loop are closed again, which has no effect on a closed stream.
            for (InputStream stream : fileParams.values()) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            out.close();
        }
    }

}
