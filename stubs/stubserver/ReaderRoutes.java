// Stand-in for the reader's font server https://reader.elnoren.com/ (the font list and the font
// files that EpubReaderActivity and its FontAdapter fetch, and their previews). It holds its fonts in memory: each
// has a name, an id, a suffix and the file's bytes; the list gives each font's sizes and its
// download link, which serves those bytes.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Serves two fixed fonts made when the routes are registered, and answers the font list, the
 * previews and the files from memory.
 */
class ReaderRoutes {
    static final String FONTS = "https://reader.elnoren.com/fonts/";

    private static final Map<String, Map<String, Object>> fonts = new LinkedHashMap<>();
    private static final Map<String, byte[]> files = new LinkedHashMap<>();

    static void register(StubServer server) {
        addFont("f1", "楷体", "ttf", 48 * 1024);
        addFont("f2", "宋体", "ttf", 64 * 1024);

        server.route("/fonts/list", request -> {
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("result", 1);
            answer.put("data", new ArrayList<>(fonts.values()));
            return StubServer.Response.json(answer);
        });
        // The id and scale parameters are ignored, so every font's preview is the same solid 120
        // by 24 PNG, even though the list gives each font its own preview links.
        server.route("/fonts/preview", request -> new StubServer.Response(200, "image/png", preview(120, 24, 0x333333)));
        server.route("/fonts/file", request -> {
            byte[] file = files.get(request.param("id"));
            return file == null ? new StubServer.Response(404, "text/plain", "no font")
                    : new StubServer.Response(200, "application/octet-stream", file);
        });
    }

    /** A font whose file is size bytes (its content is not a real font: the reader then keeps its default face). */
    private static void addFont(String id, String name, String suffix, int size) {
        byte[] file = new byte[size];
        for (int i = 0; i < size; i++) {
            file[i] = (byte) (i * 31 + id.hashCode());
        }
        files.put(id, file);
        Map<String, Object> font = new LinkedHashMap<>();
        font.put("objectId", id);
        font.put("name", name);
        font.put("suffix", suffix);
        font.put("size", size);
        font.put("fileSize", size);
        font.put("image_2x", FONTS + "preview?id=" + id + "&scale=2");
        font.put("image_3x", FONTS + "preview?id=" + id + "&scale=3");
        font.put("downloadLink", FONTS + "file?id=" + id);
        fonts.put(id, font);
    }

    /** A solid PNG of colour rgb: a font's preview (the server draws no glyphs), a portrait. */
    static byte[] preview(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put(new byte[]{8, 2, 0, 0, 0}).array());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(raw.toByteArray());
        }
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        png.write(typeBytes);
        png.write(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
