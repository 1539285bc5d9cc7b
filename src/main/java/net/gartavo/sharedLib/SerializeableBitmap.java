/*
 * Makes a Bitmap serializable by having the custom writeObject store only its PNG-compressed
 * bytes, which readObject then decodes back into a Bitmap.
 */
package net.gartavo.sharedLib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SerializeableBitmap implements Serializable {
    private static final long serialVersionUID = 5672040757241745015L;
    public Bitmap bitmap;

    public SerializeableBitmap(Bitmap b) {
        bitmap = b;
    }

    private void writeObject(ObjectOutputStream s) throws IOException {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 0 is ignored.
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bas);
        byte[] b = bas.toByteArray();
        s.write(b, 0, b.length);
    }

    private void readObject(ObjectInputStream s) throws IOException,
            ClassNotFoundException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        // No length is written, so bytes are read one at a time until -1 marks the end of this
        // object's custom data.
        while ((nRead = s.read()) != -1) {
            buffer.write(nRead);
        }

        byte[] b = buffer.toByteArray();
        // decodeByteArray yields null when the bytes don't form a decodable image.
        bitmap = BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
