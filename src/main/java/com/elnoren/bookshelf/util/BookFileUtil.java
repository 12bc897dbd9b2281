/*
 * Static helpers for the book library. They locate a book's file, folder and cover under a books
 * directory keyed by ssid, build the intent that opens a book, turn search text into a SQL LIKE
 * pattern, and extract covers and metadata. getBookFile and getCoverFile both build on getBookDir,
 * so a book's file and its Cover.jpg share one folder. exportToTempEpub reads a certificate key
 * through a PdgParserEx and writes a temporary EPUB, which saveCoverFromEpub later reads and
 * deletes. The remaining methods hash a file head, parse server JSON into a Book or a key, and
 * check which activity is in front.
 */
package com.elnoren.bookshelf.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.util.Log;

import com.artifex.mupdf.MuPDFCore;
import com.elnoren.core.ResourceUtils;
import com.elnoren.core.util.BaseUtil;
import com.elnoren.document.Book;
import com.elnoren.document.bookCert;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.util.AppConstants;
import com.elnoren.util.CertHandler;
import com.elnoren.util.EpubParser;
import com.elnoren.util.PathUtil;
import com.elnoren.util.PdgParserEx;
import com.elnoren.util.StringUtils;
import com.fanzhou.util.HashUtil;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@NBSInstrumented
public final class BookFileUtil extends BaseUtil {
    private static final String LOG_TAG = "Util";

    /**
     * The shorter overloads fill in AppConstants.BOOKS_DIR as the folder and false for silent, and
     * all end in the four-argument form.
     */
    public static Intent buildReadIntent(Context context, Book book) {
        return buildReadIntent(AppConstants.BOOKS_DIR, context, book);
    }

    public static Intent buildReadIntent(File folder, Context context, Book book) {
        return buildReadIntent(folder, false, context, book);
    }

    public static Intent buildReadIntent(boolean silent, Context context, Book book) {
        return buildReadIntent(AppConstants.BOOKS_DIR, silent, context, book);
    }

    /**
     * Returns null when the book file is missing; an error dialog is shown first unless silent is
     * true. The file is resolved under folder.
     */
    public static Intent buildReadIntent(File folder, boolean silent, Context context,
                                         Book book) {
        File file = BookFileUtil.getBookFile(folder, book);
        if (!file.exists()) {
            if (!silent) {
                com.elnoren.core.util.DialogUtil.showAlert(context, ResourceUtils.getResourceId(context, "string", "error"),
                        ResourceUtils.getResourceId(context, "string", "file_not_exists"));
            }
            return null;
        }
        // The reader receives fromType 0, the ssid, and the whole Book under bookInfo.
        Intent intent = new Intent().setAction(AppConstants.ACTION_READ_BOOK).putExtra("fromType", 0).putExtra("ssid",
                book.ssid);
        intent.putExtra("bookInfo", book);
        Log.v(LOG_TAG, "--------");
        return intent;
    }

    /**
     * Looks for one specific third-party reader among the activities that can view the file URI.
     * It returns an explicit intent for that reader, or null when none of the resolved activities
     * is it.
     */
    private static Intent buildIReaderIntent(File file, Context context) {
        PackageManager pm = context.getPackageManager();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse("file:///" + file.getAbsolutePath()));
        List<ResolveInfo> activityList = pm.queryIntentActivities(i, PackageManager
                .MATCH_DEFAULT_ONLY);
        for (ResolveInfo ri : activityList) {
            if (ri.activityInfo.name.equals("com.chaozh.iReader.ui.activity.WelcomeActivity")) {
                i.setComponent(new ComponentName("com.chaozh.iReaderFree", "com.chaozh.iReader" +
                        ".ui.activity.WelcomeActivity"));
                return i;
            }
        }
        return null;
    }

    public static File getBookFile(File folder, Book book) {
        // A stored bookPath wins, and the folder argument is then ignored; only books without one
        // are located by ssid and type.
        if (StringUtils.isEmpty(book.bookPath)) {
            String ssid = book.ssid;
            int type = book.bookType;
            return getBookFile(folder, ssid, type);
        } else {
            return new File(book.bookPath);
        }
    }

    public static File getBookFile(File folder, String ssid, int type) {
        String ext = "";
        // Types 0 to 3 pick the extension, and any other type yields a file named just the ssid.
        // Example: folder /books, ssid 123 and type 2 give /books/123/123.pdf.
        switch (type) {
            case 0:
                ext = ".pdz";
                break;
            case 1:
                ext = ".epub";
                break;
            case 2:
                ext = ".pdf";
                break;
            case 3:
                ext = ".pdg";
                break;
            default:
                break;
        }
        File dir = getBookDir(folder, ssid);
        File file = new File(dir, ssid + ext);
        return file;
    }

    public static File getBookFile(Book book) {
        return getBookFile(AppConstants.BOOKS_DIR, book);
    }

    public static File getCoverFile(Book book) {
        return getCoverFile(AppConstants.BOOKS_DIR, book);
    }

    public static File getCoverFile(File folder, Book book) {
        File dir = getBookDir(folder, book);
        // Covers are always named Cover.jpg inside the book's own ssid folder.
        File coverFile = new File(dir, "Cover.jpg");
        return coverFile;
    }

    public static File getCoverFile(String ssid) {
        return getCoverFile(AppConstants.BOOKS_DIR, ssid);
    }

    public static File getCoverFile(File folder, String ssid) {
        File dir = getBookDir(folder, ssid);
        File coverFile = new File(dir, "Cover.jpg");
        return coverFile;
    }

    public static File getBookDir(File folder, Book book) {
        return getBookDir(folder, book.ssid);
    }

    public static File getBookDir(Book book) {
        return getBookDir(AppConstants.BOOKS_DIR, book);
    }

    public static File getBookDir(File folder, String ssid) {
        return new File(folder, ssid);
    }

    public static File getBookDir(String ssid) {
        return getBookDir(AppConstants.BOOKS_DIR, ssid);
    }

    /**
     * These characters are placed inside a regex character class, so the hyphen, brackets and
     * backslash are escaped. The set includes the LIKE wildcards % and _.
     */
    private static final String SPECIAL_CHARS = "!@#$%^&*()_+\\-}{/.,?><~、】【‘；’、。，￥……）（|:\"\\[\\]\\\\";

    public static String toSearchKeyword(String sql) {
        // Every listed character becomes a space, so user input cannot add LIKE wildcards of its
        // own.
        String key = sql.replaceAll("[" + SPECIAL_CHARS + "]", " ");

        key = key.trim();
        // Runs of whitespace collapse to one %. For "Java, 编程" the comma becomes a space, giving
        // "Java%编程" and the result "%Java%编程%". Input made only of listed characters or spaces
        // returns null.
        key = key.replaceAll("\\s+", "%");
        if (StringUtils.isEmpty(key))
            return null;
        return "%" + key + "%";
    }

    public static String exportToTempEpub(PdgParserEx pdgParser, String deviceId, String iuser) {
        bookCert cert = parseBookCert(pdgParser, deviceId, iuser);
        if (cert == null)
            return null;

        String certKey = cert.getBookKey();

        // The output path is fixed, so an earlier temp export is deleted and every call writes the
        // same file.
        String out = AppConstants.BOOKS_DIR + "/pdzx_temp.epub";
        File fout = new File(out);
        if (fout.exists()) {
            fout.delete();
        }
        // The return value of getOutputFile is not checked; the path is returned whether or not a
        // file was written.
        pdgParser.getOutputFile(deviceId, out, certKey);
        return out;
    }

    /**
     * Returns null when no certificate text is available, when parsing throws, or when the parsed
     * certificate has no book key.
     */
    private static bookCert parseBookCert(PdgParserEx pdgParser, String userId, String user) {
        String xml = fetchCertString(pdgParser, userId, user);
        if (xml == null)
            return null;
        bookCert cert = null;
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            // external entities in the certificate are never loaded
            reader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            CertHandler ccHandler = new CertHandler();
            reader.setContentHandler(ccHandler);
            // getBytes turns the XML back into bytes with the platform default charset before
            // parsing.
            InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes()));
            reader.parse(is);
            cert = new bookCert();
            cert = ccHandler.getBookCert();
        } catch (Exception e) {
            return null;
        }
        if (cert != null && !StringUtils.isEmpty(cert.getBookKey()))
            return cert;
        else
            return null;
    }

    private static String fetchCertString(PdgParserEx pdfParser, String deviceId, String user) {
        int[] pCount = new int[1];
        int[] rCount = new int[1];
        pCount[0] = 0;
        rCount[0] = pCount[0];
        // A null or empty certificate string is turned into null, so callers need to check only
        // one case.
        String cert = pdfParser.getCert(deviceId, "0", user);
        if (cert == null || cert.length() <= 0)
            return null;
        return cert;
    }

    public static void saveCoverFromEpub(String epubTempFile, EpubParser epubPaser,
                                         String outputFolder) {
        // A null path does nothing. Otherwise the temp EPUB is deleted at the end, whether or not
        // a cover was found and saved.
        if (epubTempFile != null) {
            // The parser is given the Book class in slash-separated form. The coverData it returns
            // is what BitmapUtil.decode turns into the cover image.
            Book book = (Book) epubPaser.getBookInfo(epubTempFile, "com/elnoren/document/Book");
            Bitmap coverImage = null;

            if (book != null && book.coverData != null) {
                coverImage = BitmapUtil.decode(book.coverData);
            }
            if (coverImage != null) {
                BitmapUtil.save(PathUtil.getBookFolder(outputFolder), "Cover.jpg", coverImage);
            }
            File tempEpub = new File(epubTempFile);
            if (tempEpub.exists()) {
                tempEpub.delete();
            }
        }
    }

    /**
     * 计算文档前1024字节的md5
     *
     * @param file 文档
     * @return 文档MD5值
     */
    public static String computeFileMd5(File file) {
        FileInputStream in;
        MessageDigest digest;
        String val = null;
        try {
            in = new FileInputStream(file);
            digest = MessageDigest.getInstance("MD5");
            byte[] buffer;
            // Only the first 1024 bytes are hashed, or the whole file when it is shorter, so files
            // sharing their first 1024 bytes get the same value. A 500-byte file uses a 500-byte
            // buffer.
            if (file.length() > 1024) {
                buffer = new byte[1024];
            } else {
                buffer = new byte[(int) file.length()];
            }

            in.read(buffer, 0, buffer.length);
            digest.update(buffer, 0, buffer.length);
            in.close();
            // The signum of 1 keeps the digest value positive. toString(16) drops leading zeros,
            // so the result can be shorter than 32 hex digits.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            val = bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            // val is assigned only after every step succeeds, so any failure returns null.
            e.printStackTrace();
        }
        return val;
    }

    public static void saveCoverFromPdf(File pdf, String cover, Context context) {
        try {
            PageInfo pageInfo = new PageInfo();
            pageInfo.pageNo = 1;// use first page as cover
            pageInfo.pageType = 6;
            MuPDFCore core = new MuPDFCore(pdf.getAbsolutePath());
            core.countPages();
            // MuPDFCore page indexes start at zero, so page 1 is index 0.
            PointF pointF = core.getPageSize(pageInfo.pageNo - 1);
            int screenWidth = context.getResources().getDimensionPixelSize(ResourceUtils.getResourceId(context, "dimen",
                    "grid_item_width")) - 2;
            int screenHeight = context.getResources().getDimensionPixelSize(ResourceUtils.getResourceId(context, "dimen",
                    "grid_item_height")) - 2;
            // The page is scaled to fit the grid item, less 2 pixels each way, keeping its aspect
            // ratio. Example: a 600x800 page in a 198x278 box gives scales 0.33 and 0.3475, so the
            // cover is 198x264.
            float scale = Math.min(screenWidth / pointF.x, screenHeight / pointF.y);
            Point pointWH = new Point((int) (pointF.x * scale), (int) (pointF.y * scale));
            Bitmap bmp = null;
            // Nothing is drawn or saved unless both scaled sides are at least one pixel.
            if (pointWH.x > 0 && pointWH.y > 0) {
                bmp = Bitmap.createBitmap(pointWH.x, pointWH.y, Bitmap.Config.ARGB_8888);
                core.drawPage(pageInfo.pageNo - 1, bmp, pointWH.x, pointWH.y, 0, 0, pointWH.x,
                        pointWH.y);
            }
            if (bmp != null) {
                BitmapUtil.save(PathUtil.getBookFolder(cover), "Cover.jpg", bmp);
            }
            core.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Book parseBookFromJson(String json) {
        if (StringUtils.isEmpty(json))
            return null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            // getString and getJSONObject throw when a key is missing, so any missing field leads
            // to a null return.
            String downUrl = jsonObject.getString("downUrl");
            JSONObject jsonSubject = jsonObject.getJSONObject("content");
            String cover = jsonSubject.getString("logopath");
            String title = jsonSubject.getString("appname");

            JSONObject otherConfig = jsonSubject.getJSONObject("otherConfig");
            String author = otherConfig.getString("author");
            // The ssid is derived from downUrl, which is also kept as bookProtocol; the full JSON
            // text is stored in subject.
            String ssid = HashUtil.hash(downUrl);
            Book book = new Book();
            book.author = author;
            book.ssid = ssid;
            book.bookProtocol = downUrl;
            book.cover = cover;
            book.title = title;
            book.subject = json;
            return book;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String parseKeyFromJson(String json) {
        if (StringUtils.isEmpty(json))
            return "";
        // Returns an empty string for empty input or any parse failure, including a missing "key"
        // field.
        String key = "";
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(json);
            key = jsonObject.getString("key");
            key = stripPrefixBeforeUnderscore(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return key;
    }

    private static String stripPrefixBeforeUnderscore(String key) {
        // Only the text up to the first underscore is removed: "a_b_c" becomes "b_c", and a key
        // without one comes back unchanged.
        int index = key.indexOf("_");
        if (index != -1) {
            key = key.substring(index + 1);
        }
        return key;
    }

    public static boolean isTopActivity(Context context, String className) {
        try {
            // A null context or empty class name returns false, and any exception during the
            // lookup is logged and also returns false.
            if (context == null || StringUtils.isEmpty(className)) {
                return false;
            }
            ActivityManager activityManager = (ActivityManager) context.getSystemService
                    (Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager
                    .getRunningTasks(1);
            if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
                if (className.equals(runningTaskInfos.get(0).topActivity.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isAppOnTop(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        try {
            List<ActivityManager.RunningTaskInfo> taskInfos = am
                    .getRunningTasks(1);
            if (null != taskInfos && taskInfos.size() >= 1) {
                // Compares this app's package with the package of the first task's base activity,
                // ignoring case. A SecurityException from getRunningTasks leads to false.
                return context.getPackageName()
                        .equalsIgnoreCase(
                                taskInfos.get(0).baseActivity.getPackageName());
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        return false;
    }
}
