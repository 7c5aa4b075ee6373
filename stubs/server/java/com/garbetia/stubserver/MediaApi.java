// Stands in for the media host (lesson audio, images and video files the app downloads into its cache): files of stubs/server/data/media.
package com.garbetia.stubserver;

import com.garbetia.stubserver.StubServer.HttpError;
import com.garbetia.stubserver.StubServer.Raw;
import com.garbetia.stubserver.StubServer.Request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * GET /media/{name}: the file's bytes, with no auth (the app downloads media with a client that sends no token).
 * The data files name media by absolute URL, e.g. http://127.0.0.1/media/tone.wav (port 80).
 */
final class MediaApi {

    private final Path dir;

    MediaApi(Store store) {
        this.dir = store.dataDir.resolve("media");
    }

    static void register(StubServer server) {
        MediaApi api = new MediaApi(server.store);
        server.route("GET", "/media/*", api::media);
    }

    private Object media(Request request) {
        String name = request.params.get(0);
        Path file = dir.resolve(name).normalize();
        if (!file.startsWith(dir) || !Files.isRegularFile(file)) throw new HttpError(404, "No media file " + name);
        try {
            return new Raw(contentType(name), Files.readAllBytes(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".wav")) return "audio/wav";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }
}
