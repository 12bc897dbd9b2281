// Part of the stand-in for the native EPUB engine (not available here): reads an EPUB zip, its
// package document (title, author, cover, manifest, spine), its table of contents (NCX or EPUB 3
// nav) and the text of each spine file as paragraphs and images.
package com.elnoren.reader.epub.nativeapi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EpubPackage {
    private static final Pattern TAG = Pattern.compile("<(/?)([a-zA-Z0-9:]+)([^>]*?)(/?)>|<!--.*?-->|<\\?.*?\\?>|<!DOCTYPE[^>]*>", Pattern.DOTALL);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");

    /** A paragraph of a spine file: text, or an image (its zip entry) when image is set. */
    public static class Block {
        public String text;
        public String image;
    }

    public String title;
    public String author;
    public String coverEntry;
    public final List<String> spine = new ArrayList<>();
    public final List<Catalog> catalogs = new ArrayList<>();
    private final ZipFile zip;

    public EpubPackage(String path) throws IOException {
        zip = new ZipFile(path);
        String container = text("META-INF/container.xml");
        String opfPath = attrs(find(container, "rootfile")).get("full-path");
        String opf = text(opfPath);
        String base = dir(opfPath);
        title = unescape(element(opf, "dc:title"));
        author = unescape(element(opf, "dc:creator"));
        Map<String, String> hrefs = new HashMap<>();
        String ncx = null;
        String nav = null;
        String coverId = null;
        Matcher tags = TAG.matcher(opf);
        while (tags.find()) {
            if (tags.group(2) == null || !tags.group(1).isEmpty()) {
                continue;
            }
            Map<String, String> a = attrs(tags.group(3));
            String name = tags.group(2);
            if (name.equals("item")) {
                String href = resolve(base, a.get("href"));
                hrefs.put(a.get("id"), href);
                String props = a.get("properties") == null ? "" : a.get("properties");
                if ("application/x-dtbncx+xml".equals(a.get("media-type"))) {
                    ncx = href;
                }
                if (props.contains("nav")) {
                    nav = href;
                }
                if (props.contains("cover-image")) {
                    coverEntry = href;
                }
            } else if (name.equals("itemref")) {
                spine.add(a.get("idref"));
            } else if (name.equals("meta") && "cover".equals(a.get("name"))) {
                coverId = a.get("content");
            }
        }
        for (int i = 0; i < spine.size(); i++) {
            spine.set(i, hrefs.get(spine.get(i)));
        }
        if (coverEntry == null && coverId != null) {
            coverEntry = hrefs.get(coverId);
        }
        if (ncx != null) {
            readNcx(ncx);
        } else if (nav != null) {
            readNav(nav);
        }
        if (catalogs.isEmpty()) {
            for (int i = 0; i < spine.size(); i++) {
                addCatalog(unescape(element(text(spine.get(i)), "title")), i, 1);
            }
        }
    }

    private void readNcx(String path) throws IOException {
        String ncx = text(path);
        Matcher m = Pattern.compile("<navLabel>\\s*<text>(.*?)</text>\\s*</navLabel>\\s*<content[^>]*src\\s*=\\s*\"([^\"]*)\"", Pattern.DOTALL).matcher(ncx);
        while (m.find()) {
            addCatalog(unescape(m.group(1)), spine.indexOf(resolve(dir(path), m.group(2))), 1);
        }
    }

    private void readNav(String path) throws IOException {
        Matcher m = Pattern.compile("<a[^>]*href\\s*=\\s*\"([^\"]*)\"[^>]*>(.*?)</a>", Pattern.DOTALL).matcher(text(path));
        while (m.find()) {
            addCatalog(unescape(m.group(2).replaceAll("<[^>]*>", "")), spine.indexOf(resolve(dir(path), m.group(1))), 1);
        }
    }

    private void addCatalog(String title, int fileId, int level) {
        if (fileId >= 0) {
            Catalog catalog = new Catalog();
            catalog.title = title == null ? "" : title.trim();
            catalog.fileId = fileId;
            catalog.level = level;
            catalogs.add(catalog);
        }
    }

    /** The paragraphs and images of a spine file, in reading order. */
    public List<Block> blocks(int fileId) throws IOException {
        String path = spine.get(fileId);
        String html = text(path);
        int body = html.indexOf("<body");
        if (body >= 0) {
            html = html.substring(body);
        }
        List<Block> blocks = new ArrayList<>();
        StringBuilder text = new StringBuilder();
        Matcher m = TAG.matcher(html);
        int last = 0;
        while (m.find()) {
            text.append(html, last, m.start());
            last = m.end();
            String name = m.group(2) == null ? "" : m.group(2).toLowerCase();
            if (name.matches("p|div|h[1-6]|li|br|tr|blockquote")) {
                flush(text, blocks);
            } else if (name.equals("img") || name.equals("image")) {
                flush(text, blocks);
                Map<String, String> a = attrs(m.group(3));
                String src = a.containsKey("src") ? a.get("src") : a.get("xlink:href");
                if (src != null) {
                    Block image = new Block();
                    image.image = resolve(dir(path), src);
                    blocks.add(image);
                }
            }
        }
        text.append(html.substring(last));
        flush(text, blocks);
        return blocks;
    }

    private static void flush(StringBuilder text, List<Block> blocks) {
        String t = unescape(text.toString()).replaceAll("\\s+", " ").trim();
        text.setLength(0);
        if (!t.isEmpty()) {
            Block block = new Block();
            block.text = t;
            blocks.add(block);
        }
    }

    public byte[] bytes(String entry) throws IOException {
        ZipEntry e = entry == null ? null : zip.getEntry(entry);
        if (e == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(e)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private String text(String entry) throws IOException {
        byte[] b = bytes(entry);
        if (b == null) {
            throw new IOException("no entry " + entry);
        }
        return new String(b, StandardCharsets.UTF_8);
    }

    public void close() {
        try {
            zip.close();
        } catch (IOException ignored) {
        }
    }

    private static String find(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\b([^>]*)>").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static String element(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + "\\b[^>]*>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static Map<String, String> attrs(String s) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(s == null ? "" : s);
        while (m.find()) {
            map.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
        }
        return map;
    }

    private static String dir(String path) {
        int slash = path.lastIndexOf('/');
        return slash < 0 ? "" : path.substring(0, slash + 1);
    }

    private static String resolve(String base, String href) {
        int hash = href.indexOf('#');
        if (hash >= 0) {
            href = href.substring(0, hash);
        }
        List<String> parts = new ArrayList<>();
        for (String p : (base + href).split("/")) {
            if (p.equals("..")) {
                if (!parts.isEmpty()) {
                    parts.remove(parts.size() - 1);
                }
            } else if (!p.isEmpty() && !p.equals(".")) {
                parts.add(p);
            }
        }
        return String.join("/", parts);
    }

    private static String unescape(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'")
                .replace("&nbsp;", " ").replace("&#160;", " ").replace("&amp;", "&");
    }
}
