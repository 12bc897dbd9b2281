/*
 * Parses a note's stored content string into a list of text and image items, and writes the list
 * back to the string form. The setContentText overloads scan for IMG_PREFIX…IMG_SUFFIX markers. A
 * marker whose inner code is 32 to 65 characters long becomes a NoteImage, looked up through
 * NoteImageDao. All other text, rejected markers included, becomes NoteText. After a parse the
 * list alternates text and image, starting and ending with a NoteText, and list_all_note_image is
 * refilled with the same images. getContentText reverses the parse, and updateItems runs both to
 * normalise the list after edits.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.mobile.note.dao.NoteImageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only NoteText and NoteImage items; getContentType reports any element that is not a
 * NoteText as an image.
 */
public class ContentItems extends ArrayList<Parcelable> {
    public static final int CONTENT_TYPE_TEXT = 1;
    public static final int CONTENT_TYPE_IMAGE = 2;
    /**
     * Opening marker of an image reference in stored content; the characters between it and
     * IMG_SUFFIX are the image code.
     */
    private static final String IMG_PREFIX = "（№♂◎┟ξψ╽";
    private static final String IMG_SUFFIX = "）";
    private Context mContext;
    private NoteImageDao sqliteNoteImgDao;
    //内容中解析出的所有NoteImage对象
    private List<NoteImage> list_all_note_image = new ArrayList<>();

    public ContentItems(Context context) {
        this.mContext = context;
        sqliteNoteImgDao = NoteImageDao.getInstance(context);
    }

    /**
     * An out-of-range index throws from ArrayList.get, as for any list.
     */
    public int getContentType(int index) {
        if (get(index) instanceof NoteText) {
            return CONTENT_TYPE_TEXT;
        } else {
            return CONTENT_TYPE_IMAGE;
        }
    }

    /**
     * Example: "ab" + prefix + a 40-char code + suffix + "cd" yields NoteText("ab"),
     * NoteImage(code), NoteText("cd"). Content with no valid marker yields one NoteText holding
     * all of it, and null or empty content yields one empty NoteText.
     */
    public void setContentText(String contentText) {
        clear();
        list_all_note_image.clear();
        if (TextUtils.isEmpty(contentText)) {
            NoteText noteText = new NoteText("");
            add(noteText);
        } else {
            int searchStart = 0;
            // itemStart is where the pending text run began, while searchStart moves past every
            // marker. A rejected marker therefore stays inside the next text item.
            int itemStart = 0;
            int foundStartIndex = contentText.indexOf(IMG_PREFIX, searchStart);

            while (foundStartIndex != -1) {
                int foundLastIndex = contentText.indexOf(IMG_SUFFIX, foundStartIndex);
                // A marker that is never closed, and every one after it, stays text.
                if (foundLastIndex == -1) {
                    break;
                }
                // Counts only the characters between the end of the prefix and the suffix. A
                // marker holding "1" gives 1 and is rejected, and the 32 and 65 bounds are
                // inclusive.
                int codeLength = foundLastIndex - foundStartIndex - IMG_PREFIX.length();
                //因为要处理的内容存在如下的假图片标识
                //（№♂◎┟ξψ╽1） - （№♂◎┟ξψ╽2）
                //所以加入codeLength的判断
                if (codeLength >= 32 && codeLength <= 65) {
                    String text = contentText.substring(itemStart, foundStartIndex);
                    String code = contentText.substring(foundStartIndex + IMG_PREFIX.length(), foundLastIndex);
                    NoteImage noteImage = sqliteNoteImgDao.findByCode(code);
                    // A missing record, or one with neither a local path nor a URL, is replaced by
                    // a new NoteImage holding only the code, so getContentText can still write the
                    // marker back.
                    if (noteImage == null || (TextUtils.isEmpty(noteImage.getLocalPath()) && TextUtils.isEmpty(noteImage.getImgUrl()))) {
                        noteImage = new NoteImage();
                        noteImage.setCode(code);
                    }
                    list_all_note_image.add(noteImage);
                    searchStart = foundLastIndex + IMG_SUFFIX.length();

                    NoteText noteText = new NoteText(text);
                    add(noteText);
                    add(noteImage);
                    // The next text run starts just after this marker's suffix.
                    itemStart = searchStart;
                } else {
                    searchStart = foundLastIndex + IMG_SUFFIX.length();
                }

                foundStartIndex = contentText.indexOf(IMG_PREFIX, searchStart);
            }

            // Added even when empty, so the list always ends with a NoteText.
            String text = contentText.substring(itemStart, contentText.length());
            NoteText noteText = new NoteText(text);
            add(noteText);
        }
    }

    /**
     * Same parse as the String overload. A null note returns without clearing the items. When the
     * database has no record for a code, the note's own imgs list is searched before a placeholder
     * is made.
     */
    public void setContentText(Note note) {
        if (note == null) return;
        clear();
        list_all_note_image.clear();
        String contentText = note.getContent();
        if (TextUtils.isEmpty(contentText)) {
            NoteText noteText = new NoteText("");
            add(noteText);
        } else {
            int searchStart = 0;
            int itemStart = 0;
            int foundStartIndex = contentText.indexOf(IMG_PREFIX, searchStart);

            while (foundStartIndex != -1) {
                int foundLastIndex = contentText.indexOf(IMG_SUFFIX, foundStartIndex);
                if (foundLastIndex == -1) {
                    break;
                }
                int codeLength = foundLastIndex - foundStartIndex - IMG_PREFIX.length();
                //因为要处理的内容存在如下的假图片标识
                //（№♂◎┟ξψ╽1） - （№♂◎┟ξψ╽2）
                //所以加入codeLength的判断
                if (codeLength >= 32 && codeLength <= 65) {
                    String text = contentText.substring(itemStart, foundStartIndex);
                    String code = contentText.substring(foundStartIndex + IMG_PREFIX.length(), foundLastIndex);
                    NoteImage noteImage = sqliteNoteImgDao.findByCode(code);
                    if (noteImage == null) {
                        noteImage = getNoteImage(note.getImgs(), code);
                    }
                    if (noteImage == null || (TextUtils.isEmpty(noteImage.getLocalPath())
                            && TextUtils.isEmpty(noteImage.getImgUrl()))) {
                        noteImage = new NoteImage();
                        noteImage.setCode(code);
                    }
                    list_all_note_image.add(noteImage);
                    searchStart = foundLastIndex + IMG_SUFFIX.length();

                    NoteText noteText = new NoteText(text);
                    add(noteText);
                    add(noteImage);
                    itemStart = searchStart;
                } else {
                    searchStart = foundLastIndex + IMG_SUFFIX.length();
                }

                foundStartIndex = contentText.indexOf(IMG_PREFIX, searchStart);
            }

            String text = contentText.substring(itemStart, contentText.length());
            NoteText noteText = new NoteText(text);
            add(noteText);
        }
    }

    /**
     * Returns the first image whose code matches; null for a null or empty list, an empty code, or
     * no match.
     */
    private NoteImage getNoteImage(List<NoteImage> noteImages, String code) {
        if (noteImages == null || noteImages.isEmpty() || TextUtils.isEmpty(code)) {
            return null;
        }
        for (NoteImage noteImage : noteImages) {
            if (TextUtils.equals(noteImage.getCode(), code))
                return noteImage;
        }
        return null;
    }

    /**
     * Inverse of setContentText: text is appended as is, and each image is re-wrapped as prefix +
     * code + suffix. Rejected markers were kept as text, so they come back unchanged.
     */
    public String getContentText() {
        StringBuilder builder = new StringBuilder();
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                builder.append(((NoteText) item).getText());
            } else {
                NoteImage image = (NoteImage) item;
                builder.append(IMG_PREFIX);
                builder.append(image.getCode());
                builder.append(IMG_SUFFIX);
            }
        }
        return builder.toString();
    }

    /**
     * More than one item is never empty, even if every text is blank. A single item is empty only
     * when it is a NoteText that is blank after trimming, which is what parsing empty content
     * produces.
     */
    @Override
    public boolean isEmpty() {
        if (this.size() > 1)
            return false;
        if (this.size() == 0)
            return true;
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                String text = ((NoteText) item).getText();
                return TextUtils.isEmpty(text.trim());
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Joins the non-empty text items with "\n" and drops images; ["a", image, "b"] gives "a\nb".
     * Only the separator added after the last text is removed.
     */
    public String getTxtContentText() {
        StringBuilder builder = new StringBuilder();
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                String text = ((NoteText) item).getText();
                if (!TextUtils.isEmpty(text)) {
                    builder.append(text);
                    builder.append("\n");
                }
            }
        }
        if (builder.length() > 0) {
            char ch = builder.charAt(builder.length() - 1);
            if (ch == '\n') {
                builder.deleteCharAt(builder.length() - 1);
            }
        }

        return builder.toString();
    }

    /**
     * Takes the first non-blank line of the first text item that has one, trimmed. Over 30
     * characters it is cut to 28 plus "...". When no text is found and images exist, the result is
     * "[图片]".
     */
    public String createTitle() {
        String contentTxt = "";
        for (Parcelable item : this) {
            if (item instanceof NoteText) {
                contentTxt = ((NoteText) item).getText().trim();
                String[] contentTxts = contentTxt.split("\n");
                for (String string : contentTxts) {
                    if (!"".equals(string.trim())) {
                        contentTxt = string.trim();
                        break;
                    }
                }
                if (!TextUtils.isEmpty(contentTxt)) {
                    if (contentTxt.length() > 30) {
                        contentTxt = contentTxt.substring(0, 28) + "...";
                    }
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(contentTxt) && !getNoteImages().isEmpty()) {
            contentTxt = contentTxt + "[图片]";
        }
        return contentTxt;
    }

    /**
     * Builds a new list from the current items on each call.
     */
    public List<NoteImage> getNoteImages() {
        List<NoteImage> images = new ArrayList<>();
        for (Parcelable item : this) {
            if (item instanceof NoteImage) {
                images.add((NoteImage) item);
            }
        }
        return images;
    }

    /**
     * Returns the field itself, as filled by the last setContentText.
     */
    public List<NoteImage> getAllNoteImages() {
        return list_all_note_image;
    }

    /**
     * 更新表中的note图片记录
     */
    public void updateNoteImgDb() {
        // Writes every image item through the DAO, placeholders made during parsing included.
        for (Parcelable item : this) {
            if (item instanceof NoteImage) {
                NoteImage note_image = (NoteImage) item;
                sqliteNoteImgDao.update(note_image);
            }
        }
    }

    /**
     * Serialises and re-parses, so the items and list_all_note_image reflect current database
     * image records again.
     */
    public void updateItems() {
        setContentText(getContentText());
    }
}
