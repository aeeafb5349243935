// Robolectric host part, not the app: what the device gives the app and Robolectric lacks.
// install() teaches Robolectric's MediaPlayer the length of each bundled raw WAV (read from its
// header: data bytes x 1000 / byte rate) and registers the media and contacts providers.
package host;

import android.app.Application;

import com.solvoza.arabicring.bestever.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

public final class Host {
    private Host() {
    }

    public static void install() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            for (Field field : R.raw.class.getFields()) {
                try {
                    int id = field.getInt(null);
                    String uri = "android.resource://" + app.getPackageName() + "/" + id;
                    if (DataSource.toDataSource(uri).equals(source)) {
                        try (InputStream in = app.getResources().openRawResource(id)) {
                            return new ShadowMediaPlayer.MediaInfo(wavMillis(in), 0);
                        }
                    }
                } catch (IllegalAccessException | IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            return null;
        });
        Robolectric.setupContentProvider(HostProviders.Media.class, "media");
        Robolectric.setupContentProvider(HostProviders.Contacts.class, "com.android.contacts");
    }

    /** Walks the RIFF chunks: "fmt " holds the byte rate, "data" the sound bytes. */
    static int wavMillis(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        data.skipBytes(12);
        long byteRate = 0;
        while (true) {
            byte[] id = new byte[4];
            data.readFully(id);
            int size = Integer.reverseBytes(data.readInt());
            String chunk = new String(id, "US-ASCII");
            if (chunk.equals("data")) {
                return (int) (size * 1000L / byteRate);
            }
            if (chunk.equals("fmt ")) {
                data.skipBytes(8);
                byteRate = Integer.reverseBytes(data.readInt());
                size -= 12;
            }
            data.skipBytes(size + (size & 1));
        }
    }
}
