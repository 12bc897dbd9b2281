// Stand-in for MuPDF's MuPDFCore (a native PDF renderer, not available here): it reads the page
// count and page sizes (MediaBox) from the PDF file's text and draws a page as a white sheet.
package com.artifex.mupdf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
    private final List<PointF> pages = new ArrayList<>();

    public MuPDFCore(String path) throws Exception {
        String pdf = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
        if (!pdf.startsWith("%PDF")) {
            throw new Exception("not a PDF: " + path);
        }
        // Pages inside compressed object streams, or that inherit MediaBox from a parent node, are
        // not found by this stub, whereas MuPDF counts every page.
        Matcher page = Pattern.compile("/Type\\s*/Page(?!s)[^>]*?/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)").matcher(pdf);
        while (page.find()) {
            pages.add(new PointF(Float.parseFloat(page.group(3)) - Float.parseFloat(page.group(1)),
                    Float.parseFloat(page.group(4)) - Float.parseFloat(page.group(2))));
        }
    }

    public int countPages() {
        return pages.size();
    }

    public PointF getPageSize(int page) {
        return pages.get(page);
    }

    public void drawPage(int page, Bitmap bm, int pageW, int pageH, int patchX, int patchY, int patchW, int patchH) {
        bm.eraseColor(Color.WHITE);
    }

    public void onDestroy() {
        pages.clear();
    }
}
