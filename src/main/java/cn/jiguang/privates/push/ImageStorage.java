package cn.jiguang.privates.push;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where a rich message's images are stored: a folder per message id under the app's files.
 */
public class ImageStorage {

    /** The message's image folder, ending with a separator. */
    public static String getImageDir(Context context, String msgId) {
        // E.g. msgId "42" gives <files>/rich/42/ with a trailing separator, so a file name can be
        // appended directly.
        return new File(new File(context.getFilesDir(), "rich"), msgId).getPath() + File.separator;
    }

    public static void writeFile(String path, byte[] data) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        // isDirectory is checked first, because mkdirs returns false when the folder already
        // exists.
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        // An existing file is overwritten.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
