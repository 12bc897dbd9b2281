/*
 * Lists the books stored by the bookshelf content provider in a ListView. onResume fills the books
 * list and the adapter's strings side by side, so one position indexes both: the adapter shows the
 * string and draws the cover from books, and a tap builds the reader intent from books. Reloading
 * on every resume shows books that were added or changed while another screen was in front.
 */
package com.elnoren.bookshelf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.bookshelf.util.BookFileUtil;
import com.elnoren.document.Book;
import com.elnoren.mobile.R;
import com.elnoren.util.AppConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * The bookshelf: the books of the bookshelf provider, newest first, each with its cover when the
 * book's folder has one; a tap opens one in the reader. The title comes from the extra "title".
 */
public class BookShelf extends AppCompatActivity {
    static final Uri BOOKS_URI = Uri.parse("content://" + AppConstants.AUTHORITY + "/books");

    private final List<Book> books = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_shelf);
        String title = getIntent().getStringExtra("title");
        setTitle(title != null ? title : getString(R.string.bookshelf_title));
        ListView list = findViewById(R.id.lv_books);
        list.setEmptyView(findViewById(R.id.tv_empty));
        // Each row is the default one-line text view with the book's cover added as a left
        // compound drawable.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                // decodeFile returns null when the cover file is missing or cannot be decoded,
                // which leaves the row without a picture.
                Bitmap cover = BitmapFactory.decodeFile(BookFileUtil.getCoverFile(books.get(position)).getPath());
                Drawable drawable = cover == null ? null : new BitmapDrawable(getResources(), cover);
                if (drawable != null) {
                    // setCompoundDrawables uses the bounds as given, so they must be set; the
                    // cover is drawn at half a grid item's width and height.
                    drawable.setBounds(0, 0, getResources().getDimensionPixelSize(R.dimen.grid_item_width) / 2,
                            getResources().getDimensionPixelSize(R.dimen.grid_item_height) / 2);
                }
                // Set even when null, so a recycled row does not keep the cover of the book it
                // showed before.
                row.setCompoundDrawables(drawable, null, null, null);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = BookFileUtil.buildReadIntent(this, books.get(position));
            // When buildReadIntent gives null, the tap does nothing.
            if (intent != null) {
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both lists are cleared together so that their positions keep matching.
        books.clear();
        adapter.clear();
        // Sorted by _id descending, so the most recently inserted row comes first;
        // try-with-resources closes the cursor, and a null cursor gives no books.
        try (Cursor c = getContentResolver().query(BOOKS_URI, null, null, null, "_id desc")) {
            while (c != null && c.moveToNext()) {
                Book book = new Book();
                book.ssid = c.getString(c.getColumnIndex("ssid"));
                book.title = c.getString(c.getColumnIndex("title"));
                book.author = c.getString(c.getColumnIndex("author"));
                book.bookType = c.getInt(c.getColumnIndex("bookType"));
                book.bookPath = c.getString(c.getColumnIndex("bookPath"));
                book.cover = c.getString(c.getColumnIndex("cover"));
                books.add(book);
                // Row text is "title · author", or the title alone when author is null.
                adapter.add(book.author == null ? book.title : book.title + " · " + book.author);
            }
        }
    }
}
