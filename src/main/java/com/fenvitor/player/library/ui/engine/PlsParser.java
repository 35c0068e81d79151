/*
 * Reads playlist text from a URL and returns the first http address found in a line that can
 * itself be opened. The constructor opens the connection, so creating a parser does network I/O
 * and throws on failure. getFirstValidUrl consumes the shared reader, so a second call continues
 * where the first one stopped.
 */
package com.fenvitor.player.library.ui.engine;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class PlsParser {

    private final BufferedReader reader;

    public PlsParser(String url) throws Exception {
        URL codeurl = new URL(url);

        final URLConnection urlcon = codeurl.openConnection();
        reader = new BufferedReader(new InputStreamReader(urlcon.getInputStream()));
    }

    public String getFirstValidUrl() {
        try {
            String pls;
            while ((pls = reader.readLine()) != null) {
                if (pls.contains("http")) {
                    // Keeps the text from the first http onward, dropping a prefix such as File1=.
                    pls = pls.substring(pls.indexOf("http")).trim();
                    if (isValidUrl(pls))
                        return pls;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private boolean isValidUrl(String url) {
        try {
            final URL urlToCheck = new URL(url);
            // A URL counts as valid if a stream to it can be opened; any exception counts as
            // invalid, and each candidate costs one connection.
            urlToCheck.openConnection().getInputStream().close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
