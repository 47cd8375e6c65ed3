package median.mediaevalist.mellifluen;

import android.os.AsyncTask;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base of the mod screen: copies a mod's file out of the assets into the cache dir, where
 * ModInstallActivity later hands it to Minecraft.
 */
public class OASV_ACT_COPY_FILE extends AppCompatActivity {

    public class OAVS_COPY_TASK extends AsyncTask<String, Void, Void> {

        // name of the mod file, both in the assets and in getCacheDir()
        public String modFileName;

        @Override
        protected Void doInBackground(String... oavs_files) {
            try (InputStream oavs_in = getAssets().open(modFileName);
                 OutputStream oavs_out = new FileOutputStream(new File(getCacheDir(), modFileName))) {
                byte[] oavs_buffer = new byte[8192];
                int oavs_read;
                while ((oavs_read = oavs_in.read(oavs_buffer)) != -1) {
                    oavs_out.write(oavs_buffer, 0, oavs_read);
                }
            } catch (Exception e) {
                Log.d("oasv_err", e.toString());
            }
            return null;
        }
    }
}
