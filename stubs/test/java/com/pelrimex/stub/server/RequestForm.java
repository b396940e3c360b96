/*
 * Part of the stand-in for the app's backend (EtcServer): reads the body of a form POST the way
 * the backend's web container would, application/x-www-form-urlencoded (MyHttpManager.post) or
 * multipart/form-data (MyHttpManager.uploadFile: key/business/version parts and the file part).
 */
package com.pelrimex.stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds a form through parse, which picks multipart or URL-encoded parsing from the content type
 * and fills the field and file maps that field and file read back, a repeated name keeping only
 * its last value. Multipart bodies are split on the boundary bytes, and a part whose
 * Content-Disposition carries a filename becomes a file, any other named part a UTF-8 field.
 */
class RequestForm {

    private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern FILE_NAME = Pattern.compile(";\\s*filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final Pattern BOUNDARY = Pattern.compile(";\\s*boundary=(\"[^\"]*\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE);

    private final Map<String, String> mFields = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();

    String field(String name) {
        return mFields.get(name);
    }

    /** The data of the file part name, or null. */
    byte[] file(String name) {
        return mFiles.get(name);
    }

    static RequestForm parse(String contentType, byte[] body) {
        RequestForm form = new RequestForm();
        String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/form-data")) {
            form.parseMultipart(contentType, body);
        } else {
            form.parseUrlEncoded(new String(body, StandardCharsets.US_ASCII));
        }
        return form;
    }

    private void parseUrlEncoded(String body) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            mFields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private void parseMultipart(String contentType, byte[] body) {
        Matcher boundaryMatcher = BOUNDARY.matcher(contentType);
        if (!boundaryMatcher.find()) {
            return;
        }
        String boundary = boundaryMatcher.group(1);
        if (boundary.startsWith("\"")) {
            boundary = boundary.substring(1, boundary.length() - 1);
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // "--" after the delimiter closes the body
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                break;
            }
            start += 2;
            int headersEnd = indexOf(body, headerEnd, start);
            if (headersEnd < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
            int dataStart = headersEnd + headerEnd.length;
            int dataEnd = indexOf(body, nextDelimiter, dataStart);
            if (dataEnd < 0) {
                break;
            }
            addPart(headers, Arrays.copyOfRange(body, dataStart, dataEnd));
            pos = dataEnd + 2;
        }
    }

    private void addPart(String headers, byte[] data) {
        for (String header : headers.split("\r\n")) {
            int colon = header.indexOf(':');
            if (colon < 0 || !header.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                continue;
            }
            String disposition = header.substring(colon + 1);
            Matcher nameMatcher = NAME.matcher(disposition);
            if (!nameMatcher.find()) {
                return;
            }
            String name = nameMatcher.group(1);
            if (FILE_NAME.matcher(disposition).find()) {
                mFiles.put(name, data);
            } else {
                mFields.put(name, new String(data, StandardCharsets.UTF_8));
            }
            return;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
