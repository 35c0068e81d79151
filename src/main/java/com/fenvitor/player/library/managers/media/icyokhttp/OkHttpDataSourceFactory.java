/*
 * Builds one ExoPlayer DataSource per playback that fetches the URI through the given
 * OkHttpClient, asking for ICY metadata on every request and adding the User-Agent, the extra
 * headers and, for partial reads, a Range. open() runs the request, takes the metadata interval
 * from the icy-metaint response header and reports start or failure to the PlayerCallback. read()
 * then passes audio bytes on while counting down to each metadata block, which readMetadata()
 * consumes and parseMetadata() turns into name/value callbacks. open() must come before read(),
 * and close() releases the response.
 */
package com.fenvitor.player.library.managers.media.icyokhttp;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * DataSource.Factory for HTTP audio streams read with OkHttp. Each data source asks the server for
 * ICY metadata (Icy-MetaData: 1); when the response carries icy-metaint, the metadata block that follows
 * every icy-metaint audio bytes is taken out of the stream and its fields (StreamTitle, ...) are handed
 * to the PlayerCallback, so the player only gets audio bytes.
 */
public class OkHttpDataSourceFactory implements DataSource.Factory {

    /**
     * The lazy (.*?) stops at the first "';", so an apostrophe inside a value survives:
     * "StreamTitle='Rock 'n' Roll';" gives StreamTitle and Rock 'n' Roll. DOTALL lets a value span
     * line breaks.
     */
    private static final Pattern METADATA_FIELD = Pattern.compile("(\\w+)='(.*?)';", Pattern.DOTALL);

    private final OkHttpClient client;
    private final String userAgent;
    /** Not notified: ExoPlayer passes it to its own sources; the app passes none. */
    private final TransferListener listener;
    private final PlayerCallback callback;
    /** Headers sent with every request. */
    private final Map<String, String> requestHeaders;

    public OkHttpDataSourceFactory(OkHttpClient client, String userAgent, TransferListener listener, PlayerCallback callback,
                                   Map<String, String> requestHeaders) {
        this.client = client;
        this.userAgent = userAgent;
        this.listener = listener;
        this.callback = callback;
        this.requestHeaders = requestHeaders;
    }

    @Override
    public DataSource createDataSource() {
        return new IcyDataSource();
    }

    /**
     * Splits one ICY metadata block ("StreamTitle='Artist - Title';StreamUrl='';") into its fields.
     */
    static void parseMetadata(String metadata, PlayerCallback callback) {
        Matcher matcher = METADATA_FIELD.matcher(metadata);
        while (matcher.find()) {
            callback.playerMetadata(matcher.group(1), matcher.group(2));
        }
    }

    private class IcyDataSource implements DataSource {

        private Uri uri;
        private Response response;
        private InputStream stream;
        /** Audio bytes between two metadata blocks; 0 when the server sends no metadata. */
        private int metaInt;
        /** Audio bytes left before the next metadata block. */
        private int untilMetadata;

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            Request.Builder builder = new Request.Builder()
                    .url(dataSpec.uri.toString())
                    .header("Icy-MetaData", "1");
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            // These are applied after the defaults, and header() replaces values of the same name,
            // so an entry here overrides User-Agent or even Icy-MetaData. The map must not be
            // null.
            for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            // Both ends of the range are inclusive: position 1000 with length 500 gives
            // bytes=1000-1499, and an unset length gives bytes=1000-. A read from 0 with no length
            // sends no Range at all.
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                String range = "bytes=" + dataSpec.position + "-";
                if (dataSpec.length != C.LENGTH_UNSET) {
                    range += dataSpec.position + dataSpec.length - 1;
                }
                builder.header("Range", range);
            }
            try {
                response = client.newCall(builder.build()).execute();
                if (!response.isSuccessful() || response.body() == null) {
                    // The code is read before closeQuietly() clears response. The IOException
                    // thrown here then passes through the catch below, so the callback hears of it
                    // too.
                    int code = response.code();
                    closeQuietly();
                    throw new IOException("Response code " + code + " for " + uri);
                }
                // A missing, non-numeric or negative icy-metaint leaves metadata handling off,
                // since every later check asks for metaInt > 0.
                metaInt = parseInt(response.header("icy-metaint"));
                untilMetadata = metaInt;
                ResponseBody body = response.body();
                stream = body.byteStream();
                callback.playerStarted();
                if (dataSpec.length != C.LENGTH_UNSET) {
                    return dataSpec.length;
                }
                long contentLength = body.contentLength();
                // With metadata interleaved, the body length also counts metadata bytes, so it is
                // not the audio length and is reported as unknown. A response without a known
                // length gives -1, which is also reported as unknown.
                return metaInt > 0 || contentLength < 0 ? C.LENGTH_UNSET : contentLength;
            } catch (IOException e) {
                callback.playerException(e);
                throw e;
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // Under the DataSource contract, a request for zero bytes returns 0 without touching
            // the stream.
            if (readLength == 0) {
                return 0;
            }
            try {
                // A block is consumed only when audio is next wanted, so a read that ends exactly
                // at the boundary leaves the block in the stream until the following call.
                if (metaInt > 0 && untilMetadata == 0) {
                    if (!readMetadata()) {
                        return C.RESULT_END_OF_INPUT;
                    }
                    untilMetadata = metaInt;
                }
                // Capping at untilMetadata keeps metadata bytes out of the player's buffer: with
                // 100 bytes left before a block, a 4096-byte request reads at most 100.
                int toRead = metaInt > 0 ? Math.min(readLength, untilMetadata) : readLength;
                int read = stream.read(buffer, offset, toRead);
                if (read == -1) {
                    return C.RESULT_END_OF_INPUT;
                }
                if (metaInt > 0) {
                    untilMetadata -= read;
                }
                return read;
            } catch (IOException e) {
                callback.playerException(e);
                throw e;
            }
        }

        /**
         * Reads one metadata block: a length byte (in units of 16 bytes), then the text padded with zeros.
         *
         * @return false at the end of the stream
         */
        private boolean readMetadata() throws IOException {
            int lengthByte = stream.read();
            if (lengthByte == -1) {
                return false;
            }
            // A length byte of 2 means 32 bytes of text. A length byte of 0 means an empty block,
            // which carries no fields.
            int length = lengthByte * 16;
            if (length == 0) {
                return true;
            }
            byte[] block = new byte[length];
            int done = 0;
            // InputStream.read may return fewer bytes than asked, so the block is filled in a
            // loop. A stream that ends mid-block counts as end of input.
            while (done < length) {
                int read = stream.read(block, done, length - done);
                if (read == -1) {
                    return false;
                }
                done += read;
            }
            int end = length;
            // Drops the zero bytes that pad the text up to a multiple of 16, so they do not reach
            // the parser.
            while (end > 0 && block[end - 1] == 0) {
                end--;
            }
            parseMetadata(new String(block, 0, end, Charset.forName("UTF-8")), callback);
            return true;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        @Override
        public void close() {
            closeQuietly();
        }

        /**
         * Closing the Response frees its body and connection. The null check lets close() run
         * after a failed open() has already closed it.
         */
        private void closeQuietly() {
            if (response != null) {
                response.close();
                response = null;
            }
            stream = null;
        }

        /**
         * Whitespace is trimmed before parsing. Null or non-numeric text gives 0, which read()
         * treats as a stream without metadata.
         */
        private int parseInt(String value) {
            if (value == null) {
                return 0;
            }
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }
}
