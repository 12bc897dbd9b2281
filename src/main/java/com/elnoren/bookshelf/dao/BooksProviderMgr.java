/*
 * Supplies the content provider's database and the models that handle its URIs, and serves book
 * files by relative path. createDatabase opens one SQLite file through BookDatabaseHelper at
 * schema version 12. addProviderModel registers four table models. openFile maps a URI path onto
 * AppConstants.BOOKS_DIR and, when the file is missing, first copies it from the bundled asset
 * with the same relative name.
 */
package com.elnoren.bookshelf.dao;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

import com.elnoren.core.provider.BaseProviderMgr;
import com.elnoren.core.provider.ProviderModel;
import com.elnoren.util.AppConstants;

public class BooksProviderMgr extends BaseProviderMgr {
    @Override
    protected SQLiteDatabase createDatabase() throws SQLiteException {
        // A change to this version number makes SQLiteOpenHelper run the helper's upgrade or
        // downgrade handling on the next open.
        BookDatabaseHelper dbHelper = new BookDatabaseHelper(getContext(),
                "ssreader_db_sqlite.sqlite", null, 12);
        return dbHelper.getWritableDatabase();
    }

    @Override
    protected void addProviderModel(List<ProviderModel> models) {
        models.add(new BookDataModel());
        models.add(new BookmarkDataModel());
        models.add(new ClassifyDataModel());
        models.add(new ShelfDataModel());
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Stripping the leading slash keeps the path relative. It then resolves under BOOKS_DIR,
        // and the same string serves as an asset name.
        String subPath = uri.getPath().replaceFirst("^/", "");
        File file = new File(AppConstants.BOOKS_DIR, subPath);
        // The containment check runs before any file or asset access, so a path containing ".."
        // that resolves outside the books directory is refused.
        if (!isInsideBooksDir(file)) {
            throw new FileNotFoundException(uri.toString());
        }
        if (!file.exists()) {
            InputStream in = null;
            try {
                in = getContext().getAssets().open(subPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (in != null) {
                File parent = file.getParentFile();
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                // The asset is copied onto disk once; later calls find the file and skip straight
                // to opening it.
                FileOutputStream out = new FileOutputStream(file);
                try {
                    IOUtils.copy(in, out);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    IOUtils.closeQuietly(in);
                    IOUtils.closeQuietly(out);
                }
                // Files are opened read-only whatever mode the caller passed.
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            }
            // When there is neither a file nor an asset, the base class decides.
            return super.openFile(uri, mode);
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    private static boolean isInsideBooksDir(File file) {
        try {
            String base = AppConstants.BOOKS_DIR.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The trailing separator rules out sibling prefixes. With base /data/books, the path
            // /data/booksX/a starts with the base string but not with /data/books/, so it is
            // rejected.
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }
}
